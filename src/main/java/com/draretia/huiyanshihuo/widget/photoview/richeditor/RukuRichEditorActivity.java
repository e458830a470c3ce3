/*
 * Rich-text editor screen that loads HTML from the "description" extra, lets the user style text
 * and add pictures, and returns the edited HTML. Pictures come from the camera, after a permission
 * check, or from the photo picker. onActivityResult hands their paths to uploadPic, which
 * compresses each one into the cache directory and starts one upload per file, all at once. Each
 * successful upload adds its URL, tagged with its list index, to the shared numlist. When every
 * file of the batch has answered, the URLs are sorted by index and inserted into the editor, and
 * the progress dialog is closed.
 */
package com.draretia.huiyanshihuo.widget.photoview.richeditor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.RelativeLayout;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.base.ResponseData;
import com.draretia.huiyanshihuo.home.model.NumStr;
import com.draretia.huiyanshihuo.home.model.ShiTuImgBig;
import com.draretia.huiyanshihuo.home.model.ShituImg;
import com.draretia.huiyanshihuo.home.view.PhotoClipActivity;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.draretia.huiyanshihuo.util.CameraUtils;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.draretia.huiyanshihuo.util.DownloadUtils;
import com.draretia.huiyanshihuo.util.KeyBoardUtils;
import com.draretia.huiyanshihuo.widget.photoview.Bimp;
import com.draretia.huiyanshihuo.widget.photoview.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;

/**
 * 描述：drawerLayout的入库富文本编辑
 */

public class RukuRichEditorActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.editor)
    private RichEditor mEditor;
    @ViewInject(R.id.iv_bold)
    private View iv_bold;
    @ViewInject(R.id.color_view)
    private View color_view;
    @ViewInject(R.id.bottomLayout)
    private RelativeLayout bottomLayout;
    /**
     * The Intent that started this screen; btn_save writes the new HTML into it and returns it, so
     * any other extras the caller put in go back unchanged.
     */
    private Intent intent;
    private String description;
    private ProgressDialog pdDialog;
    /**
     * Shared by all upload callbacks of one batch. It is cleared when uploadPic starts, and its
     * size is compared with the batch size to tell when every answer has arrived.
     */
    private List<NumStr> numlist = new ArrayList<NumStr>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_richeditor);
        ViewUtils.inject(this);
        intent = getIntent();
        description = intent.getStringExtra("description");
        mEditor.focusEditor();
        mEditor.setHtml(description);
        mEditor.setEditorHeight(200);
        mEditor.setEditorFontSize(30);
        mEditor.setEditorFontColor(Color.BLACK);
        mEditor.setPadding(10, 10, 10, 10);
        mEditor.setPlaceholder("请输入文本或图片...");
        mEditor.getSettings().setUseWideViewPort(true);//关键点
        mEditor.getSettings().setLoadWithOverviewMode(true);
        // Keeps the bold button in step with the caret: it is first cleared, then selected only if
        // BOLD appears among the reported styles.
        mEditor.setOnDecorationChangeListener(new RichEditor.OnDecorationStateListener() {
            @Override
            public void onStateChangeListener(String text, List<RichEditor.Type> types) {

                iv_bold.setSelected(false);
                for (RichEditor.Type type :
                        types) {
                    if (type == RichEditor.Type.BOLD) {
                        iv_bold.setSelected(true);
                    }
                }
            }
        });
    }


    @OnClick({R.id.btn_keyboard, R.id.btn_pic, R.id.iv_color, R.id.iv_bold, R.id.btn_save, R.id.back,
            R.id.tv_color1, R.id.tv_color2, R.id.tv_color3, R.id.tv_color4, R.id.tv_color5, R.id.tv_color6, R.id.tv_color7})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回
                finish();
                break;
            case R.id.btn_save://保存
                String html = mEditor.getHtml();
                intent.putExtra("description", html);
                // The result code 1005 and the "description" extra are what the calling screen
                // receives.
                setResult(1005, intent);
                finish();
                break;
            case R.id.iv_bold://右边字体
                mEditor.setBold();
                // The button is flipped at once; the next decoration report from the editor may
                // overwrite it with the real state.
                iv_bold.setSelected(iv_bold.isSelected() ? false : true);
                break;
            case R.id.iv_color://右边字体颜色
                // Opens the palette; each tv_color button below hides it again and applies its own
                // color to the text.
                color_view.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_pic://相册中选图/拍照
                getPictureDialog();
                break;
            case R.id.btn_keyboard:
                KeyBoardUtils.openOrClose(this);
                break;
            case R.id.tv_color1:
                color_view.setVisibility(View.GONE);
                mEditor.setTextColor(Color.parseColor("#343434"));
                break;
            case R.id.tv_color2:
                color_view.setVisibility(View.GONE);
                mEditor.setTextColor(Color.parseColor("#808080"));
                break;
            case R.id.tv_color3:
                color_view.setVisibility(View.GONE);
                mEditor.setTextColor(Color.parseColor("#da3b26"));
                break;
            case R.id.tv_color4:
                color_view.setVisibility(View.GONE);
                mEditor.setTextColor(Color.parseColor("#ef9034"));
                break;
            case R.id.tv_color5:
                color_view.setVisibility(View.GONE);
                mEditor.setTextColor(Color.parseColor("#5cb652"));
                break;
            case R.id.tv_color6:
                color_view.setVisibility(View.GONE);
                mEditor.setTextColor(Color.parseColor("#2f62f1"));
                break;
            case R.id.tv_color7:
                color_view.setVisibility(View.GONE);
                mEditor.setTextColor(Color.parseColor("#9c5baf"));
                break;
        }
    }

    /**
     * 弹窗选择拍照或从相册选择
     */
    private void getPictureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择照片来源");//设置主题
        String[] items = {"拍照" , "相册中选"};
        //设置内容
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {//拍照
                    if (!CommonUtils.booleanisCameraUseable()) {
                        // The request code 33 is matched in onRequestPermissionsResult, which
                        // opens the camera once CAMERA is granted.
                        ActivityCompat.requestPermissions(RukuRichEditorActivity.this, new String[]{Manifest.permission.CAMERA , Manifest.permission.WRITE_EXTERNAL_STORAGE},33);
                    } else {
                        // The camera writes to filePath, and the result comes back to
                        // onActivityResult under HEAD1_RESULT_FOR_CAMERA (0).
                        CameraUtils.openCamera(activity, tempPictureFile, filePath, HEAD1_RESULT_FOR_CAMERA);
                    }
                } else {//相册中选
                    // Allows up to 9 pictures; the selection returns under request code 233 with
                    // the paths in "SELECTED_PHOTOS".
                    PhotoPicker.builder()
                            .setPhotoCount(9)
                            .setShowCamera(false)
                            .setShowGif(false)
                            .setPreviewEnabled(true)
                            .start(RukuRichEditorActivity.this, 233);
                }

            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 33) {

            // Only the first permission, CAMERA, is checked; storage permission is not required to
            // proceed. An interrupted request answers empty arrays and counts as refused.
            if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CameraUtils.openCamera(activity, tempPictureFile, filePath, HEAD1_RESULT_FOR_CAMERA);
            } else {
                CommonUtils.showMyToast(this, "请先授权摄像头权限");
            }
        }
    }

    //打开裁剪界面
    public void startClipActivity(String imgPath) {
        // The picked image path goes to the clipping screen as the "path" extra, with request code
        // 200.
        Intent intent = new Intent(this, PhotoClipActivity.class);
        intent.putExtra("path", imgPath);
        startActivityForResult(intent, 200);
    }

    /**
     * The request code of the photo taken with the camera, handled in onActivityResult.
     */
    private final int HEAD1_RESULT_FOR_CAMERA = 0;
    /**
     * Computed once, when the activity instance is created, before onCreate runs; the timestamp
     * gives each instance its own file name on external storage. The camera writes here and
     * compressImageByCamera reads the same path.
     */
    private final String filePath = Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis() + "circle.jpg";
    private File tempPictureFile = new File(filePath);

    /**
     * 在Activity里的下面这个系统回调方法里实现调用相机完成
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled camera or picker starts no upload and shows no
        // dialog.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case HEAD1_RESULT_FOR_CAMERA:
                    // The camera photo is compressed first; uploadPic then compresses the
                    // resulting file again into the cache directory.
                    uploadPictureFile = Bimp.compressImageByCamera(filePath);
                    List<String> imgsc = new ArrayList<>();
                    imgsc.add(uploadPictureFile.getAbsolutePath());
                    uploadPic(imgsc);
                    break;
                case 666:
                case 233:
                    ArrayList<String> photos = null;
                    if (data != null) {
                        photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    }
                    // A missing Intent or an empty selection skips the upload entirely.
                    if (photos != null && photos.size() > 0) {
                        uploadPic(photos);
                    }
                    break;
            }
        }
    }

    private void uploadPic(List<String> list) {
        // The dialog can't be cancelled by the user; it is closed by the upload callbacks, on the
        // final success or on any failure.
        pdDialog = ProgressDialog.show(this, "", "正在上传图片，请稍后……", true, false);
        numlist.clear();
        if (list.size() > 0) {//对图片进行压缩
            List<File> filelist = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                BitmapUtils bp = new BitmapUtils(this);
                Bitmap bitmap = bp.decodeFile(list.get(i));
                // The index prefix keeps names apart. Example: two picks both named IMG.jpg become
                // 0_IMG.jpg and 1_IMG.jpg, so the second does not overwrite the first.
                File fImage = new File(getCacheDir(), i + "_" + new File(list.get(i)).getName());
                // Each image is compressed into a copy in the cache directory before upload; the
                // picked file stays as it was.
                Bimp.compressBmpToFile(bitmap, fImage);
                filelist.add(fImage);
            }
            if (filelist.size() > 0) {//上传图片
                for (int i = 0; i < filelist.size(); i++) {
                    // Every upload carries its own index and the batch size, because answers can
                    // arrive in any order.
                    uploadPics(filelist.get(i), i, filelist.size());
                }
            }
        }
    }

    private File uploadPictureFile;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEditor.destroy();
    }

    /**
     * Sends one compressed image as a signed POST with version "1"; the file goes in the "image"
     * body part.
     */
    private void uploadPics(final File imgfile, final int index, final int size) {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(map);
        params.addBodyParameter("image", imgfile);
        String url = NetConstant.UPLOAD_GOODS_IMAGE;
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure shows the shared network message and closes the progress
                // dialog.
                CommonUtils.showToast(activity, checkNetword);
                pdDialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<ShiTuImgBig> dataBigResponse = ResponseData.fromJson(responseInfo.result, ShiTuImgBig.class);
                    // "1" means success. Example: with size 3 and answers arriving for indices 2,
                    // 0, 1, nothing is inserted until the third answer; the sort then puts them
                    // back as 0, 1, 2, so images appear in pick order.
                    if ("1".equals(dataBigResponse.getRespCode())) {
                        ShituImg image = dataBigResponse.getDataResult().getImage();
                        numlist.add(new NumStr(index, image.getUrl()));
                        if (numlist.size() == size) {
                            Collections.sort(numlist);//将获取的图片地址按在列表中的位置进行排序0-1-2-3...
                            //添加图片到编辑器
                            for (int i = 0; i < numlist.size(); i++) {
                                mEditor.insertImage(numlist.get(i).getUrl(), "");
                            }
                            pdDialog.dismiss();
                        }
                    } else if ("-1".equals(dataBigResponse.getRespCode())) {
                        // "-1" triggers a secret login; on "success" the same file is uploaded
                        // again with the same index and size, so it still fills its own slot.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String what) {
                                if ("success".equals(what)) {
                                    uploadPics(imgfile, index, size);
                                }
                            }
                        });
                    } else if ("-4".equals(dataBigResponse.getRespCode())) {
                        // "-4" closes the dialog and logs the user out.
                        pdDialog.dismiss();
                        CommonUtils.logout(activity);
                    } else {
                        pdDialog.dismiss();
                        CommonUtils.showToast(activity, dataBigResponse.getRespMsg());
                    }
                } catch (Exception e) {
                    // Any exception while parsing or handling the answer closes the dialog, so the
                    // screen is not left blocked.
                    pdDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }
}
