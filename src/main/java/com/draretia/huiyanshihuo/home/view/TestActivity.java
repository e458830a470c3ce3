/*
 * Lets the user build an illustrated description: titled groups of images are edited in a
 * ListView, images are uploaded one request each, and their returned URLs are appended to the
 * group that asked for them. On confirm, the groups and the item's attributes are posted to a
 * create endpoint chosen by the type extra. The returned HTML is loaded into the RichEditor, and
 * view1 and view2 switch between the group panel and the HTML panel. Pressing OK posts the HTML,
 * the template id and the groups on the default EventBus, then finishes. A "-1" response code runs
 * DownloadUtils.secretLogin and repeats the same request once login reports "success".
 */
package com.draretia.huiyanshihuo.home.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.base.ResponseData;
import com.draretia.huiyanshihuo.home.adapter.TitlePicAdapter;
import com.draretia.huiyanshihuo.home.model.CreateEntity;
import com.draretia.huiyanshihuo.home.model.NumStr;
import com.draretia.huiyanshihuo.home.model.ShiHuoEntity;
import com.draretia.huiyanshihuo.home.model.ShiTuEditHtmlBean;
import com.draretia.huiyanshihuo.home.model.ShiTuImgBig;
import com.draretia.huiyanshihuo.home.model.ShiTuType;
import com.draretia.huiyanshihuo.home.model.ShituAttrValue;
import com.draretia.huiyanshihuo.home.model.ShituImg;
import com.draretia.huiyanshihuo.home.model.TitlePic;
import com.draretia.huiyanshihuo.network.GetMessage;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.draretia.huiyanshihuo.util.CameraUtils;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.draretia.huiyanshihuo.util.DownloadUtils;
import com.draretia.huiyanshihuo.widget.photoview.richeditor.RichEditor;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the adapter's listener so the adapter can report which group's add-image icon was
 * tapped; that index decides where uploaded URLs go.
 */
public class TestActivity extends BaseActivity implements TitlePicAdapter.OnLastPicListener {
	@ViewInject(R.id.editor)
	private RichEditor editor;
	@ViewInject(R.id.listview)
	private ListView listview;
	private TitlePicAdapter adapter;
	private Intent intent;
	/**
	 * The adapter receives this same list object, so adding groups or URLs and then calling
	 * notifyDataSetChanged refreshes the rows. The same list is serialized for the create request
	 * and carried in the EventBus message.
	 */
	private List<TitlePic> list;
	@ViewInject(R.id.tv_add)
	private TextView tv_add;
	@ViewInject(R.id.btn_confirm)
	private TextView btn_confirm;
	/**
	 * Selects the upload and create endpoints, and hides the template selection button when it is
	 * BASIC.
	 */
	private ShiTuType type;
	/**
	 * Taken from the intent and replaced by the result from ShituStandardActivity. It is sent to
	 * the create endpoint only when non-empty.
	 */
	private String descriptionTemplateId;
	private String description;
	@ViewInject(R.id.btn_select)
	private TextView btn_select;
	private ShiHuoEntity shitu;
	@ViewInject(R.id.btn_edit)
	private TextView btn_edit;
	@ViewInject(R.id.btn_ok)
	private TextView btn_ok;
	@ViewInject(R.id.view1)
	private View view1;
	@ViewInject(R.id.view2)
	private View view2;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		ViewUtils.inject(this);
		intent = getIntent();
		type = (ShiTuType) intent.getSerializableExtra("type");
		shitu = (ShiHuoEntity) intent.getSerializableExtra("ShiHuoEntity");
		descriptionTemplateId = intent.getStringExtra("descriptionTemplateId");
		description = intent.getStringExtra("description");
		// Without passed-in groups, the screen starts with one empty group so there is a row to
		// fill.
		list = intent.getParcelableArrayListExtra("list");
		if (list == null) {
			list = new ArrayList<TitlePic>();
			TitlePic title = new TitlePic();
			title.setTitle("");
			List<String> piclist = new ArrayList<String>();
			title.setList(piclist);
			list.add(title);
		}
		adapter = new TitlePicAdapter(this, list);
		listview.setAdapter(adapter);
		adapter.setonLastPicListener(this);
		editor.focusEditor();
		editor.setEditorHeight(200);
		editor.setEditorFontSize(30);
		editor.setEditorFontColor(Color.BLACK);
		editor.setPadding(10, 10, 10, 10);
		editor.setPlaceholder("请输入文本或图片...");
		editor.getSettings().setUseWideViewPort(true);
		editor.getSettings().setLoadWithOverviewMode(true);
		if (type == ShiTuType.BASIC) {
			btn_select.setVisibility(View.GONE);
		} else {
			btn_select.setVisibility(View.VISIBLE);
		}
		// An existing description opens straight into the HTML panel. Otherwise the group panel is
		// shown first.
		if (TextUtils.isEmpty(description)) {
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.GONE);
		} else {
			editor.setHtml(description);
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.VISIBLE);
		}
	}

	@OnClick({ R.id.back, R.id.btn_confirm, R.id.tv_add, R.id.btn_select,
			R.id.btn_edit, R.id.btn_ok })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_confirm:
			// The last argument makes the dialog non-cancelable. It is closed by getBasicCreate's
			// failure or success callback.
			creatingDialog = ProgressDialog.show(TestActivity.this, "", "正在生成图文详情",
					true, false);
			getBasicCreate();
			break;
		case R.id.tv_add:
			// A new group is added only when every existing group has a title and at least one
			// image. For example, groups ("A",[u1]) and ("",[]) stop at the second group with a
			// toast, and nothing is added.
			for (int i = 0; i < list.size(); i++) {
				TitlePic item = list.get(i);
				// 没有标题，不允许再添加
				if (TextUtils.isEmpty(item.getTitle())) {
					CommonUtils.showMyToast(activity, "请完善数据");
					return;
				}
				// 标题下，没有图片，不允许再添加
				if (item.getList().size() == 0) {
					CommonUtils.showMyToast(activity, "请完善数据");
					return;
				}
			}
			TitlePic title = new TitlePic();
			title.setTitle("");
			List<String> piclist = new ArrayList<String>();
			title.setList(piclist);
			list.add(title);
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_select:
			// The chosen template comes back through onActivityResult under REQUEST_CODE_STANDARD
			// and regenerates the HTML.
			Intent intent = new Intent(activity, ShituStandardActivity.class);
			intent.putExtra("ShiHuoEntity", shitu);
			intent.putExtra("entrance", 1);
			intent.putExtra("type", type);
			startActivityForResult(intent, REQUEST_CODE_STANDARD);
			break;
		case R.id.btn_edit:
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.GONE);
			break;
		case R.id.btn_ok:
			// A picker instance held statically by ShituStandardActivity is finished first, so
			// that screen closes along with this one.
			if (ShituStandardActivity.picker != null) {
				ShituStandardActivity.picker.finish();
			}
			Message message = Message.obtain();
			message.what = GetMessage.PICK_TUWEN;
			message.obj = new ShiTuEditHtmlBean(editor.getHtml(),
					descriptionTemplateId, list);
			EventBus.getDefault().post(message);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a signed POST whose map holds version, the three entity ids and an optional template
	 * id. Attributes go in jsonStr and groups in jsonDescriptionMultiImageParts. For example,
	 * group "A" with u1 and u2 becomes [{"title":"A","images":[{"url":"u1"},{"url":"u2"}]}].
	 */
	private void getBasicCreate() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		JSONArray attrArr = new JSONArray();
		// With no entity, the id fields are omitted and jsonStr is sent as "[]".
		if (shitu != null) {
			map.put("recogniseID", shitu.getRecogniseID());
			map.put("categoryID", shitu.getCategoryID());
			map.put("articleNumber", shitu.getArticleNumber());
			List<ShituAttrValue> attributes = shitu.getAttributes();
			for (int i = 0; i < attributes.size(); i++) {
				ShituAttrValue item = attributes.get(i);
				// Each attribute has its own try, so a failed put drops only that attribute and
				// the rest are still sent.
				try {
					JSONObject jb = new JSONObject();
					jb.put("attributeID", item.getAttributeID());
					jb.put("attributeName", item.getAttributeName());
					jb.put("isCustom", item.isCustom());
					jb.put("value", item.getValue());
					jb.put("valueID", item.getValueID());
					attrArr.put(jb);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (!TextUtils.isEmpty(descriptionTemplateId)) {
			map.put("descriptionTemplateId", descriptionTemplateId);
		}
		JSONArray arr = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			TitlePic item = list.get(i);
			List<String> small = item.getList();
			JSONObject jb = new JSONObject();
			try {
				jb.put("title", item.getTitle());
				JSONArray littleArr = new JSONArray();
				for (int j = 0; j < small.size(); j++) {
					JSONObject obj = new JSONObject();
					obj.put("url", small.get(j));
					littleArr.put(obj);
				}
				jb.put("images", littleArr);
				arr.put(jb);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// CommonUtils.getSignRequest builds the request from the map. The two JSON strings are
		// added to it afterwards as body parameters.
		RequestParams params = CommonUtils.getSignRequest(map);
		params.addBodyParameter("jsonStr", attrArr.toString());
		params.addBodyParameter("jsonDescriptionMultiImageParts",
				arr.toString());
		String url = null;
		// The type value picks which of the three create endpoints receives the request.
		switch (type) {
		case BASIC:
			url = NetConstant.BASIC_TEMPLATE_CREATE;
			break;
		case STANDARD:
			url = NetConstant.STANDARD_TEMPLATE_CREATE;
			break;
		case ELEGANT:
			url = NetConstant.ELEGANT_TEMPLATE_CREATE;
			break;
		default:
			break;
		}
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CommonUtils.showMyToast(activity, "请检查网络或联系客服");
						creatingDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							// The dialog closes before the response code is checked. A retry after
							// secretLogin therefore runs without a progress dialog.
							creatingDialog.dismiss();
							ResponseData<CreateEntity> data = ResponseData
									.fromJson(arg0.result, CreateEntity.class);
							if ("1".equals(data.getRespCode())) {
								CreateEntity item = data.getDataResult();
								view1.setVisibility(View.GONE);
								view2.setVisibility(View.VISIBLE);
								// Keeping the returned HTML in description lets a later
								// edit-and-return start from the generated text.
								description = item.getDescription();
								editor.setHtml(item.getDescription());
							} else if ("-1".equals(data.getRespCode())) {
								DownloadUtils.secretLogin(activity,
										new DownloadUtils.OnSecretSuccess() {
											@Override
											public void secretSuccess(
													String loginStatus) {
												if ("success"
														.equals(loginStatus)) {
													getBasicCreate();
												}
											}
										});
							} else {
								CommonUtils.showMyToast(activity,
										data.getRespMsg());
							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * The image list of the group whose add icon was tapped last. Every URL from the next upload
	 * batch is appended here.
	 */
	private List<String> currentlist;

	/** 上传图片最后一个图标事件 */
	@Override
	public void onLastPicListener(int index) {
		// 获取当前可以编辑项
		TitlePic tp = list.get(index);
		currentlist = tp.getList();
		// Clearing numlist stops results from an earlier batch from counting toward the next
		// batch's total.
		numlist.clear();
		getPictureDialog();
	}

	/**
	 * Request code for the camera capture. REQUEST_CODE_STANDARD is the code for the template
	 * screen, and 33 is the code for the permission request.
	 */
	private final int HEAD1_RESULT_FOR_CAMERA = 22;
	private final int REQUEST_CODE_STANDARD = 333;
	private File uploadPictureFile;
	/**
	 * Built once, when the activity is created, from the current time. Every capture in this
	 * activity writes to this same path.
	 */
	private final String filePath = Environment.getExternalStorageDirectory()
			+ "/" + String.valueOf(System.currentTimeMillis())
			+ "haipi_shitu.jpg.jpg";
	private File tempPictureFile = new File(filePath);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the thumbnail prepared for the last camera upload, if one exists.
		loadingBitmap();
		if (uploadPictureFile != null && uploadPictureFile.exists()) {
			uploadPictureFile.delete();
		}
	}

	/**
	 * Item 0 opens the camera. The other item opens a multi-picker limited to 9 photos, with its
	 * own camera and GIFs off and preview on; its result arrives under PhotoPicker.REQUEST_CODE.
	 */
	private void getPictureDialog() {
		AlertDialog.Builder d = new AlertDialog.Builder(this);
		d.setTitle("选择照片来源");
		d.setItems(new String[] {
				"拍照",
				"相册中选" }, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					if (!CommonUtils.booleanisCameraUseable()) {
						// When the camera check fails, CAMERA and WRITE_EXTERNAL_STORAGE are
						// requested under code 33, and onRequestPermissionsResult opens the
						// camera.
						ActivityCompat.requestPermissions(TestActivity.this,
								new String[] { Manifest.permission.CAMERA,
										Manifest.permission.WRITE_EXTERNAL_STORAGE },
								33);
					} else {
						CameraUtils
								.openCamera(activity, tempPictureFile, filePath,
										HEAD1_RESULT_FOR_CAMERA);
					}
				} else {
					// 多图片获取
					PhotoPicker.builder().setPhotoCount(9).setShowCamera(false)
							.setShowGif(false).setPreviewEnabled(true)
							.start(TestActivity.this, PhotoPicker.REQUEST_CODE);
				}
			}
		}).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 33:
			// Only the first entry, which is CAMERA, decides the outcome. The storage result is
			// not consulted.
			if (permissions.length > 0 && grantResults.length > 0
					&& permissions[0].equals(Manifest.permission.CAMERA)
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				CameraUtils.openCamera(activity, tempPictureFile, filePath,
						HEAD1_RESULT_FOR_CAMERA);
			} else {
				CommonUtils.showMyToast(this, "请先授权摄像头权限");
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are dropped without changing any state.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Request code 1 only refreshes the list through the handler.
			case 1:
				loadingBitmap();
				break;
			// Picker and preview both return paths under SELECTED_PHOTOS. Paths whose file no
			// longer exists are dropped before upload, so 3 selected with 1 missing gives a batch
			// of 2.
			case PhotoPicker.REQUEST_CODE:
			case PhotoPreview.REQUEST_CODE:
				numlist.clear();
				List<String> photos = null;
				if (data != null) {
					photos = data
							.getStringArrayListExtra("SELECTED_PHOTOS");
				}
				if (photos != null && photos.size() > 0) {
					// 用户点击确定之后 获取选中信息
					List<File> filelist = new ArrayList<File>();
					for (int i = 0; i < photos.size(); i++) {
						String path = photos.get(i);
						File file = new File(path);
						if (file.exists()) {
							filelist.add(file);
						}
					}
					if (filelist.size() > 0) {
						uploadImg(filelist);
					}
				}
				break;
			case HEAD1_RESULT_FOR_CAMERA:// 相机
				numlist.clear();
				// The file to send is derived from the capture at filePath. It is kept in
				// uploadPictureFile so onDestroy can delete it.
				uploadPictureFile = CommonUtils.getThumbUploadPath(filePath,
						TestActivity.this);
				List<File> list = new ArrayList<File>();
				list.add(uploadPictureFile);
				uploadImg(list);
				break;
			case REQUEST_CODE_STANDARD:
				if (data != null) {
					descriptionTemplateId = data
							.getStringExtra("descriptionTemplateId");
					// A new template id triggers regeneration straight away, with the same
					// non-cancelable dialog that btn_confirm shows.
					creatingDialog = ProgressDialog.show(TestActivity.this, "",
							"正在生成图文详情", true, false);
					getBasicCreate();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * One progress dialog covers a whole upload batch. It closes when the last URL arrives, or on
	 * any failing response.
	 */
	private ProgressDialog pdDialog;
	private ProgressDialog creatingDialog;

	/**
	 * Starts one request per file, all at once. Each request carries its position and the batch
	 * size so the callbacks can put the URLs back together.
	 */
	private void uploadImg(List<File> filelist) {
		pdDialog = ProgressDialog.show(TestActivity.this, "", "正在上传图片，请稍后……",
				true, false);
		for (int i = 0; i < filelist.size(); i++) {
			uploadPic(filelist.get(i), i, filelist.size());
		}
	}

	/**
	 * Collects index and URL pairs from upload callbacks. The batch counts as complete when its
	 * size equals the batch size.
	 */
	private List<NumStr> numlist = new ArrayList<NumStr>();

	/**
	 * The upload endpoint follows the same type switch as getBasicCreate, and the file is sent as
	 * the "image" body part.
	 */
	private void uploadPic(final File file, final int i, final int size) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		params.addBodyParameter("image", file);

		String url = null;
		switch (type) {
		case BASIC:
			url = NetConstant.BASIC_UPLOAD_IMAGE;
			break;
		case STANDARD:
			url = NetConstant.STANDARD_UPLOAD_IMAGE;
			break;
		case ELEGANT:
			url = NetConstant.ELEGANT_UPLOAD_IMAGE;
			break;
		default:
			break;
		}

		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CommonUtils.showToast(activity, checkNetword);
						pdDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("TestActivity上传图片onSuccess："
								+ arg0.result);
						try {
							ResponseData<ShiTuImgBig> data = ResponseData
									.fromJson(arg0.result, ShiTuImgBig.class);
							if ("1".equals(data.getRespCode())) {
								ShituImg img = data.getDataResult().getImage();
								// Responses may arrive in any order, so nothing is appended until
								// all have arrived. For example, with a batch of 3 answering as 2,
								// 0, 1, the third response triggers the sort and appends all three
								// URLs. The order comes from Collections.sort over NumStr, which
								// is built with index i.
								numlist.add(new NumStr(i, img.getUrl()));
								if (numlist.size() == size) {
									Collections.sort(numlist);
									for (int j = 0; j < numlist.size(); j++) {
										currentlist.add(numlist.get(j).getUrl());
									}
									adapter.notifyDataSetChanged();
									pdDialog.dismiss();
								}
							} else if ("-1".equals(data.getRespCode())) {
								// The retry reuses the same file, index and size, so its URL still
								// counts toward the same batch while the dialog stays up.
								DownloadUtils.secretLogin(activity,
										new DownloadUtils.OnSecretSuccess() {
											@Override
											public void secretSuccess(
													String loginStatus) {
												if ("success"
														.equals(loginStatus)) {
													uploadPic(file, i, size);
												}
											}
										});
							} else if ("-4".equals(data.getRespCode())) {
								pdDialog.dismiss();
								CommonUtils.logout(activity);
							} else {
								pdDialog.dismiss();
								CommonUtils.showToast(activity, "上传图片失败，请重试");
							}
						} catch (Exception e) {
							pdDialog.dismiss();
							e.printStackTrace();
						}
					}
				});
	}

	/** 通知列表刷新 */
	public void loadingBitmap() {
		// Posting what=1 sends the refresh through the handler below rather than calling the
		// adapter directly.
		Message message = handler.obtainMessage();
		message.what = 1;
		handler.sendMessage(message);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};
}
