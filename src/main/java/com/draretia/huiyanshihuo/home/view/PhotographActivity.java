/*
 * Runs a portrait camera screen that captures one or two photos of a product, posts them for
 * recognition and shows the attributes that come back. Each shot, from the live camera or the
 * single-photo picker, goes through PhotoClipActivity under request code 200. The cropped file
 * becomes the product image in step 1 or the tag image in step 2, as tracked by currStep; the
 * ELEGANT type starts directly at step 2. When the tag is taken, or the finish button is confirmed
 * without one, a bottom dialog shows both images and uploads them to an endpoint chosen by type.
 * The camera opens in surfaceCreated, is configured and previewed in surfaceChanged and is
 * released in surfaceDestroyed, while a sensor listener restarts autofocus when the device moves.
 */
package com.draretia.huiyanshihuo.home.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.base.CommonAdapter;
import com.draretia.huiyanshihuo.base.ResponseData;
import com.draretia.huiyanshihuo.base.ViewHolder;
import com.draretia.huiyanshihuo.home.model.ModelBean;
import com.draretia.huiyanshihuo.home.model.ShiHuoEntity;
import com.draretia.huiyanshihuo.home.model.ShiTuType;
import com.draretia.huiyanshihuo.home.model.ShituAttrValue;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.draretia.huiyanshihuo.util.CameraFileUtil;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.draretia.huiyanshihuo.util.DownloadUtils;
import com.draretia.huiyanshihuo.util.SensorUtil;
import com.draretia.huiyanshihuo.widget.photoview.Bimp;
import com.draretia.huiyanshihuo.widget.photoview.PhotoUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

/**
 * Serves as its own surface callback, sensor listener and click listener; the buttons inside both
 * dialogs are also routed to this onClick.
 */
public class PhotographActivity extends BaseActivity implements
        SurfaceHolder.Callback, SensorEventListener, OnClickListener {

    /**
     * Message code the shutter thread sends to handler; handleMessage acts on no other value.
     */
    private static final int PHOTOGRAPH = 1;
    private static final int TEMPLATE = 2;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int GALLERY_REQUEST_CODE = 0;
    /**
     * Folder name handed to CameraFileUtil.getOutputMediaFile for the rotated JPEG written after
     * each capture.
     */
    private static final String IMG_PATH = "CameraPhoto";
    private final int HEAD1_RESULT_FOR_GALLERY = 2;

    private SurfaceHolder mHolder;
    private Camera mCamera;
    private Bitmap mBitmap;
    private SensorManager sensorMag = null;
    private boolean flashlight = false;
    /**
     * Set true by autoFocusCB when focus succeeds and reset whenever a new focus run starts or the
     * surface is recreated.
     */
    public boolean bIsFocus = false;
    public boolean bIsEditBySensor = false;
    /**
     * True from the moment onSensorChanged starts a focus run until autoFocusCB fires, so movement
     * during a pending run does not stack further autoFocus calls.
     */
    public boolean bIsFocusing = false;
    int[] infoData = new int[6];
    /**
     * Guards takePicture: set when the capture is issued and cleared at the start of the JPEG
     * callback once image data arrives, so a second PHOTOGRAPH message in between is ignored.
     */
    private boolean takingPicture = false;

    @ViewInject(R.id.surface_view)
    private SurfaceView surface_view;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.btn_imgFinish)
    private TextView btn_imgFinish;
    private BitmapUtils bitmapUtils;
    /**
     * Built while the activity is created on the main thread, so messages posted from the
     * shutter's worker thread run takePicture on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PHOTOGRAPH:
                    if (!takingPicture) {
                        mCamera.takePicture(null, null, myJpegCallback);
                        takingPicture = true;
                    }
                    break;
            }
        }
    };
    private ListView lv;
    /**
     * Optional extra; when present its URL seeds imageFile and its id is sent with the upload.
     */
    private ModelBean modelBean;
    private ShiTuType type;
    private List<ShituAttrValue> list;
    private CommonAdapter<ShituAttrValue> adapter;
    /**
     * Result dialog that lists recognised attributes; built once in preAttrialog and shown after a
     * successful upload.
     */
    private Dialog pd;
    /**
     * Path of the cropped tag photo; null means no tag has been taken for the current round.
     */
    private String tagImageFile;
    private ImageView iv_image;
    private ImageView iv_tagImage;
    @ViewInject(R.id.btn_paizhao)
    private ImageView btn_paizhao;

    private PhotoUtil photoUtil;
    protected Dialog pushDialog;
    private TextView btn_confirmUploadsImg;
    /**
     * Bottom dialog showing the product and tag images with the upload button; built once in
     * showTwoImgdialog.
     */
    private Dialog twoPd;
    private String imageFile;
    int currStep;// 1. 商品图  2.吊牌
    private String categoryID;
    private ProgressDialog pdDialog;
    private ShiHuoEntity entity;
    /**
     * Set in onCreate and used as the Context inside network and dialog callbacks, where this
     * would refer to the anonymous class.
     */
    public static BaseActivity activity;
    /**
     * Index passed to Camera.open; switchCamera flips it between 0 and 1, and the JPEG callback
     * rotates id 1 the opposite way.
     */
    private int cameraId = 0;

    @ViewInject(R.id.tv_gallery)
    private ImageView tv_gallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_photograph);
        ViewUtils.inject(this);
        activity = this;
        bitmapUtils = new BitmapUtils(this);
        // The category id is optional and only sent when non-empty; type decides the starting
        // step, the dialog label and the upload endpoint.
        categoryID = getIntent().getStringExtra("categoryID");
        type = (ShiTuType) getIntent().getSerializableExtra("type");
        modelBean = (ModelBean) getIntent().getSerializableExtra("modelBean");
        if (modelBean != null) {
            // For ELEGANT this URL stays as imageFile, because step 2 clears only the tag file,
            // and it is shown in the first slot of twoPd.
            imageFile = modelBean.getUrl();
        }
        photoUtil = new PhotoUtil(this);
        WindowManager WM = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        WM.getDefaultDisplay().getMetrics(outMetrics);
        // init only registers the surface callback and sensor; the two dialogs are built before
        // initShowView so the step logic can rely on them, and showTwoImgdialog needs type already
        // read.
        init();
        preAttrialog();
        showTwoImgdialog();
        initShowView();
    }

    /**
     * 判断从哪一步开始显示
     */
    private void initShowView() {
        // ELEGANT skips the product shot and starts at the tag step; every other type, including
        // null, starts at step 1.
        if (type == ShiTuType.ELEGANT) {// 精致型
            showView(2);
        } else {
            showView(1);
        }
    }

    /**
     * 显示对应的步骤
     */
    private void showView(int step) {
        // onActivityResult reads currStep to decide whether a cropped photo is the product image
        // or the tag image.
        currStep = step;
        switch (step) {
            case 1:// 商品图
                tv_title.setText("请拍摄商品");
                btn_imgFinish.setVisibility(View.GONE);
                btn_paizhao.setImageResource(R.drawable.icon02);
                // Returning to step 1 deletes any earlier product and tag files and clears both
                // paths, so a retake starts from nothing.
                if (imageFile != null) {
                    File file = new File(imageFile);
                    if (file.exists()) {
                        file.delete();
                    }
                    imageFile = null;
                }
                if (tagImageFile != null) {
                    File file = new File(tagImageFile);
                    if (file.exists()) {
                        file.delete();
                    }
                    tagImageFile = null;
                }
                CommonUtils.showMyToast(this, "建议拍摄时距离商品2米左右");
                break;
            case 2:// 吊牌
                tv_title.setText("请拍摄吊牌");
                // The finish button shows only in step 2, letting the user upload without a tag
                // photo.
                btn_imgFinish.setVisibility(View.VISIBLE);
                btn_paizhao.setImageResource(R.drawable.icon12);
                CommonUtils.showMyToast(this, "请拍摄商品吊牌");
                // 清空原有照片
                if (tagImageFile != null) {
                    File file = new File(tagImageFile);
                    if (file.exists()) {
                        file.delete();
                    }
                    tagImageFile = null;
                }
                break;
        }
    }

    private void init() {
        // The camera itself is opened, previewed and released by the surface callbacks registered
        // here, not by init.
        mHolder = surface_view.getHolder();
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mHolder.addCallback(this);
        restartSensor();
        updateCameraParameters();
    }

    private void SensorCancellation() {
        // Unregisters only when SensorUtil reports it running, and clears that flag so a repeat
        // call does nothing.
        if (SensorUtil.isStart()) {
            SensorUtil.setIsStart(false);
            sensorMag.unregisterListener(this);
        }
    }

    /**
     * Closes the result dialog, stops sensor and preview through onPause, re-enables the shutter
     * and restarts the preview on the same surface.
     */
    private void rePicIni() {
        pd.dismiss();
        onPause();
        btn_paizhao.setEnabled(true);
        if (mHolder != null && mCamera != null) {
            mCamera.stopPreview();
            try {
                // The display is reattached after stopPreview; if that or startPreview throws, the
                // camera is released and mCamera stays null, so later shutter taps do nothing.
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
            } catch (Exception e) {
                if (mCamera != null) {
                    mCamera.release();
                    mCamera = null;
                }
            }
        }

    }

    /**
     * 保存图片，压缩到2M以内
     */
    private void compressBmpToFile(Bitmap bmp, File file) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bmp.compress(CompressFormat.JPEG, options, baos);
        while (baos.toByteArray().length / 1024 > 2 * 1024) { // 循环判断压缩后图片是否超过2M,如果大于2M,再次压缩
            baos.reset();// 重置baos即清空baos
            options -= 10;// 每次都减少10
            bmp.compress(CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            if (options <= 10) {
                break;
            }
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCon() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_title_cancel_confirm, null);
        // Confirmation dialog for finishing without a tag photo; confirming shows the product
        // image, resets the tag slot to its add icon and opens twoPd.
        pushDialog = new Dialog(this, R.style.mydialog);
        pushDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pushDialog.setContentView(view);
        pushDialog.setCancelable(true);
        view.findViewById(R.id.btn_confirm).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        pushDialog.dismiss();
                        bitmapUtils.display(iv_image, imageFile);
                        iv_tagImage.setImageResource(R.drawable.monitor_add1);
                        tagImageFile = null;
                        twoPd.show();
                    }
                });
        view.findViewById(R.id.btn_cancel).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        pushDialog.dismiss();
                    }
                });
        pushDialog.show();
    }

    @Override
    @OnClick({R.id.back, R.id.btn_imgFinish, R.id.flashlightBtn,
            R.id.btn_paizhao, R.id.tv_gallery, R.id.tv_reverse})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_imgFinish:
                setCon();
                break;
            case R.id.flashlightBtn:
                openFlashLamp();
                break;
            case R.id.tv_gallery:
                // Lets the user pick exactly one still image; the chosen path returns through
                // onActivityResult and is sent to cropping like a camera shot.
                PhotoPicker.builder().setPhotoCount(1).setShowCamera(false).setShowGif(false).setPreviewEnabled(true)
                        .start(this, PhotoPicker.REQUEST_CODE);
                break;
            case R.id.btn_paizhao:// 拍照
                if (mCamera != null) {
                    // Stopping the sensor first keeps onSensorChanged from cancelling and
                    // restarting autofocus while the capture runs.
                    SensorCancellation();// 取消注册传感器
                    // The worker thread only posts PHOTOGRAPH; the capture itself runs in handler
                    // on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = PHOTOGRAPH;
                            handler.sendMessage(message);
                        }
                    }).start();
                }
                break;
            case R.id.tv_reverse:
                switchCamera();
                break;
            // Tapping the empty tag slot closes twoPd with currStep still 2, so the next capture
            // fills the tag image.
            case R.id.iv_tagImage:// 吊牌据需拍摄
                if (tagImageFile == null) {
                    twoPd.dismiss();
                }
                break;
            case R.id.btn_confirmUploadsImg:
                // The progress dialog cannot be cancelled by the user; it is dismissed only by the
                // upload callbacks.
                pdDialog = ProgressDialog.show(this, "", "正在识别", true, false);
                // Earlier results are cleared before uploading, because a successful reply appends
                // its attributes to list.
                list.clear();
                adapter.notifyDataSetChanged();
                // Disabled until the request fails or succeeds, which blocks a second upload of
                // the same images.
                btn_confirmUploadsImg.setEnabled(false);
                uploadImg();
                break;

            case R.id.tv_guanBi:
                pd.dismiss();
                break;
            case R.id.btn_rePaizhao:
                // Retake: clears both image views, resets the step (deleting the saved files) and
                // brings back the live preview.
                twoPd.dismiss();
                iv_image.setImageResource(-1);
                iv_tagImage.setImageResource(-1);
                initShowView();
                rePicIni();
                break;
            case R.id.btn_newGoods:// 新品入库
                // entity is set only by a successful recognition, so the button does nothing
                // before one.
                if (entity != null) {
                    Intent mIntent = new Intent(activity,
                            ShituFastRukuActivity.class);
                    mIntent.putExtra("type", type);
                    mIntent.putExtra("", entity);
                    startActivity(mIntent);
                }
                break;
        }
    }

    private void pickFromGallery() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(pickIntent, GALLERY_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker and preview results carry the chosen paths in a list; only the first is cropped,
        // and an empty or missing list is ignored.
        if (resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE)) {
            List<String> photos = null;
            if (data != null) {
                photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            }
            if (photos != null && photos.size() > 0) {
                startClipActivity(photos.get(0));
            }
        } else if (100 == requestCode) {
            if (resultCode == RESULT_OK) {
                String photoPath = photoUtil.getPhotoPath();
                startClipActivity(photoPath);
            }
        } else if (200 == requestCode) {// 裁剪的图片
            if (RESULT_OK == resultCode) {
                String path = data.getStringExtra("path");
                com.draretia.huiyanshihuo.widget.photoview.BitmapUtils bitmapUtils = new com.draretia.huiyanshihuo.widget.photoview.BitmapUtils(activity);
                Bitmap bitmap = bitmapUtils.decodeFile(path);
                File file = new File(path);
                Bimp.compressBmpToFile(bitmap, file);
                if (currStep == 1) {// 商品图
                    imageFile = path;
                    // Moving to step 2 keeps imageFile and only clears any old tag file, so the
                    // product photo survives the tag shot.
                    showView(2);
                } else if (currStep == 2) {// 吊牌
                    tagImageFile = path;
                    // Both images are loaded into twoPd so the user can review them before
                    // uploading.
                    this.bitmapUtils.display(iv_image, imageFile);
                    this.bitmapUtils.display(iv_tagImage, tagImageFile);
                    twoPd.show();
                }
            }
        }
    }

    /**
     * 切换摄像头
     */
    private void switchCamera() {
        // With fewer than two cameras the current preview is left untouched.
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }

        // The open camera is released before the other is opened, so the two ids are never held at
        // the same time.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }

        // Flips between ids 0 and 1; any value other than 1 becomes 1.
        if (cameraId == 1) {
            cameraId = 0;
        } else {
            cameraId = 1;
        }

        try {
            mCamera = Camera.open(cameraId);
        } catch (Exception e) {
            // A busy camera opens nothing here; the next preview surface opens the chosen one.
            return;
        }
        // A 90 degree display rotation matches the portrait orientation fixed in onCreate.
        mCamera.setDisplayOrientation(90);
        try {
            mCamera.setPreviewDisplay(mHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCamera.startPreview();
    }

    private void uploadImg() {
        // The request always carries version 1, plus categoryID and the model id when available;
        // the map is turned into signed RequestParams by CommonUtils.getSignRequest.
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        if (!TextUtils.isEmpty(categoryID)) {
            map.put("categoryID", categoryID);
        }
        if (modelBean != null) {
            map.put("id", modelBean.getId());
        }
        RequestParams params = CommonUtils.getSignRequest(map);
        // 吊牌
        if (tagImageFile != null) {
            // The tag photo is optional for every type and is attached only when one was taken or
            // picked.
            params.addBodyParameter("tagImage", new File(tagImageFile));
        }
        String url = null;
        // BASIC and STANDARD attach the product photo to their own endpoints; ELEGANT posts only
        // the tag and the model id.
        switch (type) {
            case BASIC:// 基本型
                url = NetConstant.SIMPLE_TEMPLATE_CREATE;
                if (imageFile != null) {// 基本型，传图；精致型无需传图
                    params.addBodyParameter("image", new File(imageFile));
                }
                break;
            case STANDARD:// 标准型
                url = NetConstant.STANDARD_SIMPLE_TEMPLATE_CREATE;
                if (imageFile != null) {// 基本型，传图；精致型无需传图
                    params.addBodyParameter("image", new File(imageFile));
                }
                break;
            case ELEGANT:// 精致型
                url = NetConstant.ELEGANT_SIMPLE_TEMPLATE_CREATE;
                break;

            default:
                // Any other type returns before a request is sent.
                return;
        }
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        CommonUtils.showToast(activity, "请检查网络或联系客服");
                        btn_confirmUploadsImg.setEnabled(true);
                        pdDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            pdDialog.dismiss();
                            btn_confirmUploadsImg.setEnabled(true);
                            // 转换jsonbean
                            ResponseData<ShiHuoEntity> data = ResponseData
                                    .fromJson(arg0.result, ShiHuoEntity.class);
                            String respCode = data.getRespCode();
                            // Response codes: 1 shows the attributes, -1 runs a silent login and
                            // retries, -4 logs out, and any other code shows the server message.
                            if ("1".equals(respCode)) {
                                tv_title.setText("识别成功");
                                entity = data.getDataResult();
                                List<ShituAttrValue> attributes = entity
                                        .getAttributes();
                                // Attributes are appended to the list backing adapter, which was
                                // emptied when the upload began.
                                list.addAll(attributes);
                                adapter.notifyDataSetChanged();
                                pd.show();
                            } else if ("-1".equals(respCode)) {
                                // After a successful silent login uploadImg runs again, rebuilding
                                // its parameters from the current fields.
                                DownloadUtils.secretLogin(activity,
                                        new DownloadUtils.OnSecretSuccess() {
                                            @Override
                                            public void secretSuccess(
                                                    String loginStatus) {
                                                if ("success"
                                                        .equals(loginStatus)) {
                                                    uploadImg();
                                                }
                                            }
                                        });
                            } else if ("-4".equals(respCode)) {
                                CommonUtils.logout(activity);
                            } else {
                                CommonUtils.showMyToast(activity,
                                        data.getRespMsg());
                            }

                        } catch (Exception e) {

                        }
                    }
                });
    }

    private void showTwoImgdialog() {
        twoPd = new Dialog(this, R.style.mydialog);
        View view = View.inflate(this, R.layout.item_show_image, null);
        TextView goodsImgText = (TextView) view.findViewById(R.id.tv_goodsImgText);
        // The first image slot is labelled as a 3D model for ELEGANT, since that slot shows the
        // model URL instead of a product photo.
        if (type == ShiTuType.ELEGANT) {
            goodsImgText.setText(CommonUtils.change("3D模型*", 0, 4, "#000000"));
        } else {
            goodsImgText.setText(CommonUtils.change("商品图*", 0, 3, "#000000"));
        }
        btn_confirmUploadsImg = (TextView) view
                .findViewById(R.id.btn_confirmUploadsImg);
        btn_confirmUploadsImg.setOnClickListener(this);
        iv_image = (ImageView) view.findViewById(R.id.iv_image1);
        iv_tagImage = (ImageView) view.findViewById(R.id.iv_tagImage);
        iv_tagImage.setOnClickListener(this);
        twoPd.setContentView(view);
        // Touching outside does not close the dialog; it closes only through its own controls or
        // the tag slot.
        twoPd.setCanceledOnTouchOutside(false);
        Window window = twoPd.getWindow();
        getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // Full screen width and content height, anchored to the bottom of the window.
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
        window.setGravity(Gravity.BOTTOM);
    }

    private void preAttrialog() {
        pd = new Dialog(this, R.style.mydialog);
        View view = View.inflate(this, R.layout.shitu_popup_layout, null);
        view.findViewById(R.id.tv_guanBi).setOnClickListener(this);
        view.findViewById(R.id.btn_rePaizhao).setOnClickListener(this);
        view.findViewById(R.id.btn_newGoods).setOnClickListener(this);
        lv = (ListView) view.findViewById(R.id.lv);
        list = new ArrayList<ShituAttrValue>();
        // Each row shows one attribute's name and value; rows come from list, which uploadImg
        // fills.
        adapter = new CommonAdapter<ShituAttrValue>(this, list,
                R.layout.item_shitu) {
            @Override
            public void convert(ViewHolder helper, ShituAttrValue item) {
                helper.setText(R.id.tv_name, item.getAttributeName());
                helper.setText(R.id.tv_value, item.getValue());
            }
        };
        lv.setAdapter(adapter);
        pd.setContentView(view);
        Window window = pd.getWindow();
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // Sized from the display, e.g. a 1080x1920 display gives an 864x1344 dialog, raised 60
        // pixels from the bottom edge because gravity is BOTTOM.
        p.width = (int) (d.getWidth() * 0.8);
        p.height = (int) (d.getHeight() * 0.7);
        p.y = 60;
        window.setAttributes(p);
        window.setGravity(Gravity.BOTTOM);
    }

    private static boolean flagOnce = false;

    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 1001);
    }

    public void restartSensor() {
        // The SensorManager is fetched once and reused; SensorUtil.startSensor registers this
        // activity as the listener.
        if (sensorMag == null) {
            sensorMag = (SensorManager) getSystemService(SENSOR_SERVICE);
        }
        if (sensorMag != null) {
            SensorUtil.startSensor(sensorMag, this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera chosen by cameraId; if opening throws, mCamera stays null and the later
        // camera calls are skipped or caught.
        bIsEditBySensor = false;
        try {
            // 默认情况下打开相机
            mCamera = Camera.open(cameraId);
            bIsFocus = false;
        } catch (Exception e) {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Order matters: orientation, surface and parameters are set before startPreview, and
        // autoFocus is requested only once the preview is running.
        try {
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mHolder);
            // Preview and picture sizes are chosen here, where mCamera is open, and applied before
            // the preview starts.
            updateCameraParameters();

            // Sensor listening resumes whenever the surface changes, including after the shutter
            // turned it off.
            restartSensor();

            mCamera.startPreview();
            mCamera.autoFocus(autoFocusCB);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera stays open here; only the sensor and preview stop, and release happens in
        // surfaceDestroyed.
        sensorMag.unregisterListener(this);
        stopPreview();
    }

    private void stopPreview() {
        if (mCamera != null) {
            try {
                // Detaching the display before stopping the preview; any exception is ignored so
                // pausing always completes.
                mCamera.setPreviewDisplay(null);
                mCamera.stopPreview();
            } catch (Exception ex) {
            }
        }
    }

    private void openFlashLamp() {
        // With no camera open, the no-argument Camera.open opens the first back-facing camera.
        if (mCamera == null) {
            mCamera = getCameraInstance();
        }
        // getCameraInstance returns null while the camera is busy; there is no flash to toggle then.
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        // The device feature check decides whether to toggle at all; without a flash only a toast
        // is shown and the parameters are left alone.
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH)) {
            Toast.makeText(this, "哎呀！你的手机没有闪光灯哦！", Toast.LENGTH_LONG).show();
        } else {
            // Switches between TORCH and OFF, with flashlight recording which mode was set last.
            if (flashlight) {
                params.setFlashMode(Parameters.FLASH_MODE_OFF);
                flashlight = false;
            } else {
                params.setFlashMode(Parameters.FLASH_MODE_TORCH);
                flashlight = true;
            }
            mCamera.setParameters(params);
        }

    }

    public Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(); // 试图获取Camera实例
        } catch (Exception e) {
            // Camera是不可用的 (正在被使用或不存在)
        }

        return c; // 如果相机不可用, 返回null
    }

    AutoFocusCallback autoFocusCB = new AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Clears the pending flag on every result so the next sensor event can start a new
            // focus run.
            bIsFocusing = false;
            if (success) {
                bIsFocus = true;
            } else {
                bIsFocus = false;
            }
        }
    };

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The torch flag is reset so the next toggle after the surface returns turns the torch on.
        if (flashlight) {
            if (mCamera != null) {
                mCamera.getParameters().setFlashMode(Parameters.FLASH_MODE_OFF);
            }
            flashlight = false;
        }
        if (mCamera != null) {
            // The preview callback is cleared and the preview stopped before release, then mCamera
            // is set to null so other methods see no camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Sensor listening stops with the surface, since refocusing needs an open camera.
        SensorCancellation();
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A new focus run starts only with an open camera, the sensor running, movement past
        // SensorUtil's range and no run already pending.
        if (mCamera != null && SensorUtil.isStart() && SensorUtil.isOverRange(event)
                && !bIsFocusing) {
            bIsFocus = false;
            bIsFocusing = true;
            // The current focus run is cancelled first so the new autoFocus call starts from the
            // moved position.
            mCamera.cancelAutoFocus();
            mCamera.autoFocus(autoFocusCB);
        }
    }

    PictureCallback myJpegCallback = new PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            // Empty data is ignored; for real data the guard is cleared before decoding so the
            // shutter works again.
            if (data != null && data.length > 0) {
                takingPicture = false;
                mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Matrix matrix = new Matrix();
                // Camera 1 rotates by -90 degrees and every other id by 90, turning landscape
                // sensor output upright for portrait.
                if (cameraId == 1) {
                    matrix.setRotate(-90);// 逆时针旋转90
                } else {
                    matrix.setRotate(90);// 顺时针旋转90
                }
                // 对原始图片进行旋转处理
                mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
                        mBitmap.getHeight(), matrix, true);
                tempPictureFile = CameraFileUtil.getOutputMediaFile(activity, IMG_PATH);
                // Without an output file or bitmap nothing is written and no crop starts.
                if (tempPictureFile == null || mBitmap == null) {
                    return;
                }
                try {
                    FileOutputStream fout = new FileOutputStream(tempPictureFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fout);
                    // Written at full JPEG quality; the cropped result is passed through
                    // Bimp.compressBmpToFile later in onActivityResult.
                    mBitmap.compress(CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The saved path goes to the crop screen, whose result returns under code 200 like
                // a picked photo.
                startClipActivity(tempPictureFile.getAbsolutePath());
            }
        }
    };
    private File tempPictureFile;

    /**
     * Chooses the widest supported preview size that is exactly 16:9 and has a width or height
     * strictly between 1600 and 4000; returns null if none matches.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, double targetRatio) {

        if (sizes == null) {
            return null;
        }
        // Sorting the list by width in ascending order and scanning it from the end visits the
        // widest sizes first.
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                return new Double(lhs.width).compareTo(new Double(rhs.width));
            }
        });
        Camera.Size size = null;
        for (int i = sizes.size() - 1; i >= 0; i--) {
            Camera.Size candidate = sizes.get(i);
            // Because && binds tighter than ||, either dimension in range qualifies the size.
            if (candidate.width > 1600 && candidate.width < 4000
                    || candidate.height > 1600 && candidate.height < 4000) {

                // Integer cross-multiplication tests exact 16:9, e.g. 1920x1080 gives 17280 on
                // both sides.
                if (candidate.width * 9 == candidate.height * 16) {
                    return candidate;
                }
            }
        }
        return size;
    }

    /**
     * Same scan as the preview helper with a 3000 to 4000 range, e.g. 3840x2160 matches; if
     * nothing matches it falls back to the ratio nearest 16:9.
     */
    private Camera.Size getOptimalPictureSize(List<Camera.Size> sizes, double targetRatio) {
        if (sizes == null) {
            return null;
        }
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                return new Double(lhs.width).compareTo(new Double(rhs.width));
            }
        });
        Camera.Size size = null;
        for (int i = sizes.size() - 1; i >= 0; i--) {
            Camera.Size candidate = sizes.get(i);

            if (candidate.width > 3000 && candidate.width < 4000
                    || candidate.height > 3000 && candidate.height < 4000) {

                if (candidate.width * 9 == candidate.height * 16) {
                    size = candidate;
                    break;
                }
            }
        }

        // 没有合适尺寸时，取最接近16:9的尺寸
        if (size == null) {
            // The starting distance of 100 is beaten by any real ratio, so a non-empty list always
            // yields a size; an empty list yields null.
            double dMin = 100.0, fDistance;
            Camera.Size RightSize = null;
            for (Camera.Size sz : sizes) {
                // Distance from 16:9, e.g. 2560x1440 scores 0 while 4000x3000 scores about 0.44;
                // on a tie the narrower size, met first, is kept.
                fDistance = Math.abs((float) sz.width / (float) sz.height - 16.0 / 9);
                if (fDistance < dMin) {
                    dMin = fDistance;
                    RightSize = sz;
                }
            }
            size = RightSize;
        }

        return size;
    }

    /**
     * Does nothing without an open camera; it has effect once surfaceChanged calls it after the
     * camera has been opened.
     */
    private void updateCameraParameters() {
        Camera.Size optimalPicSize = null;
        if (mCamera != null) {
            Camera.Parameters p = mCamera.getParameters();

            p.setPictureFormat(ImageFormat.JPEG);
            p.setJpegQuality(100);

            Camera.Size picSize = p.getPreviewSize();
            double fReqRatio = (double) picSize.width / (double) picSize.height;
            optimalPicSize = getOptimalPreviewSize(p.getSupportedPreviewSizes(), fReqRatio);
            // When no size qualifies, the camera keeps its current preview size.
            if (optimalPicSize != null) {
                p.setPreviewSize(optimalPicSize.width, optimalPicSize.height);
            }
            picSize = p.getPictureSize();
            fReqRatio = (double) picSize.width / (double) picSize.height;
            optimalPicSize = getOptimalPictureSize(p.getSupportedPictureSizes(), fReqRatio);
            if (optimalPicSize != null) {
                p.setPictureSize(optimalPicSize.width, optimalPicSize.height);
            }
            // All choices are applied together in one setParameters call.
            mCamera.setParameters(p);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.onPause();
        finish();
    }

    /**
     * Request code 200 is the one onActivityResult treats as a finished crop carrying a path
     * extra.
     */
    public void startClipActivity(String path) {
        Intent intent = new Intent(this, PhotoClipActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, 200);
    }

}
