/*
 * Downloads a URL on a background thread and hands back either UTF-8 text or a decoded Bitmap
 * through OnDownCompelet; it also sends two xUtils POSTs, a silent re-login with stored
 * credentials and a signed image upload. The synchronous chain getByteByURL, then getJSON or
 * getBitmap, returns null on any failure instead of throwing. secretLogin reports through
 * OnSecretSuccess, passing "success" or an empty string.
 */
package com.draretia.huiyanshihuo.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.draretia.huiyanshihuo.base.ResponseData;
import com.draretia.huiyanshihuo.main.model.LoginResponseModel;
import com.draretia.huiyanshihuo.network.MyApp;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DownloadUtils {

	/**
	 * The type value selects the helper in download; any value other than these two matches no
	 * case and leaves the result null.
	 */
	public static final int TYPE_JSON = 0;
	public static final int TYPE_IAMGE = 1;

	public static void download(final int type, final String url,
			final OnDownCompelet onDownCompelet) {
		// The callback runs on this new thread, not the UI thread, so listeners that touch views
		// must post back themselves.
		new Thread() {
			public void run() {
				Object result = null;
				switch (type) {
				case TYPE_JSON:
					result = getJSON(url);
					break;
				case TYPE_IAMGE:
					result = getBitmap(url);
					break;
				}
				// The listener is called on every path, including failures, and receives null in
				// that case.
				onDownCompelet.downCompelet(url, result);
			};
		}.start();
	}

	// 同步下载
	private static byte[] getByteByURL(String url){
		// out stays null if any step throws, which is how getJSON and getBitmap detect failure.
		byte[] out = null;
		HttpURLConnection conn = null;
		try {
			URL downloadUrl = new URL(url);
			conn = (HttpURLConnection) downloadUrl
					.openConnection();
			// If more than 5 s pass between reads, a timeout exception is thrown, caught below,
			// and the method returns null.
			conn.setReadTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			InputStream inputStream = conn.getInputStream();
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[2 * 1024];
			int len;
			// The body is copied in 2 KB chunks until read returns -1; for example, a 5000-byte
			// body arrives as reads of 2048, 2048 and 904 bytes.
			while ((len = inputStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			out = outStream.toByteArray();
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Disconnecting in finally releases the connection whether the read finished or threw.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return out;
	}

	public static String getJSON(String url) {
		byte[] buffer = getByteByURL(url);
		if (buffer != null) {
			try {
				// The bytes are always decoded as UTF-8, whatever charset the response declares.
				return new String(buffer, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static Bitmap getBitmap(String url) {
		Bitmap bm = null;
		byte[] buffer = getByteByURL(url);
		if (buffer != null) {
			// decodeByteArray yields null for bytes that are not a decodable image, so null covers
			// both network failure and bad data.
			bm = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
		}
		return bm;
	}

	public interface OnDownCompelet {
		void downCompelet(String url, Object result);
	}

	// 暗中登录
	public static void secretLogin(final Activity context,
			final OnSecretSuccess onLoginSuccess) {
		String url = NetConstant.URL_LOGIN;
		// The shared editor is committed on success, which writes any edits other code left
		// pending on it; this method adds none itself.
		final SharedPreferences.Editor editor = MyApp.editor;
		final RequestParams params = new RequestParams("utf-8");
		// Missing stored credentials are sent as empty strings.
		params.addBodyParameter("username",
				MyApp.sp.getString("username", ""));
		params.addBodyParameter("password",
				MyApp.sp.getString("password", ""));
		params.addBodyParameter("returnUrl", "mobile");
		params.addBodyParameter("platform", "1");
		params.addBodyParameter("version", "1");
		params.addBodyParameter("teminal", "1");

		HttpUtils client = XutilsHttpClient.getInstance(context);
		client.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Failure and rejection both pass "", so callers can only tell success apart by
				// comparing with "success".
				onLoginSuccess.secretSuccess("");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				editor.commit();
				ResponseData<LoginResponseModel> data = ResponseData.fromJson(responseInfo.result, LoginResponseModel.class);
				// A respCode of "1" means accepted; the token is stored in MyApp before the
				// callback fires, so a retry made in the callback already sees it.
				if ("1".equals(data.getRespCode())) {
					MyApp.getInstance().setLoginToken(data.getDataResult().getLoginToken());
					onLoginSuccess.secretSuccess("success");
				} else {
					onLoginSuccess.secretSuccess("");
				}
			}
		});
	}

	public static void uploadPics(final Activity activity, File file,
			final int i, final UploadSuccess uploadSuccess) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		// The signed parameters are built from version=1 first, and the image file is added
		// afterwards; the index i is passed back unchanged so the caller can match the result to
		// its upload.
		RequestParams params = CommonUtils.getSignRequest(map);
		params.addBodyParameter("image", file);
		String url = NetConstant.UPLOAD_GOODS_DETAIL_IMAGE;
		HttpUtils utils = XutilsHttpClient
				.getInstance(activity);
		utils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure the listener gets the same index, an empty URL and false; a
						// null listener is allowed here.
						CommonUtils.showToast(activity, "请检查网络或联系客服");
						if (uploadSuccess != null) {
							uploadSuccess
									.uploadSuccess(i, "", false);
						}
					}
				});
	}

	public interface UploadSuccess {
		void uploadSuccess(int i, String url, boolean success);
	}

	public interface OnSecretSuccess {
		void secretSuccess(String status);
	}
}
