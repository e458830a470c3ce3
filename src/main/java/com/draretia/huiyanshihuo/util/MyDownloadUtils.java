/*
 * Compresses each local image into the cache directory and posts them all in one signed request as
 * file0, file1 and so on, then returns the server's list of paths through OnFinishUpload, or null
 * on any failure. A respCode of "-1" triggers DownloadUtils.secretLogin, and when that reports
 * "success" the whole upload reruns from the original list.
 */
package com.draretia.huiyanshihuo.util;

import android.app.Activity;
import android.graphics.Bitmap;

import com.draretia.huiyanshihuo.base.ResponseList;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.draretia.huiyanshihuo.widget.photoview.Bimp;
import com.draretia.huiyanshihuo.widget.photoview.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDownloadUtils {

	public static void uploadPics(final Activity context,
			final List<String> list, final OnFinishUpload onFinishUpload) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		// Each path becomes a cache file named by its index; for example, "/a/x.jpg" and
		// "/b/x.jpg" become "0_x.jpg" and "1_x.jpg", so equal names never collide, and a later
		// call overwrites them.
		for (int i = 0; i < list.size(); i++) {
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			Bitmap bitmap = bitmapUtils.decodeFile(list.get(i));
			File file = new File(context.getCacheDir(), i + "_" + new File(list.get(i)).getName());
			Bimp.compressBmpToFile(bitmap, file);
			params.addBodyParameter("file" + i, file);
		}
		String url = NetConstant.UPLOAD_GOODS_IMAGE;
		HttpUtils utils = XutilsHttpClient.getInstance(context);
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				System.out.println("上传图片onFailure：" + message);
				CommonUtils.showToast(context, "无法加载图片，请稍后重试");
				// Only the success branch checks onFinishUpload for null; every other branch calls
				// it directly, so callers must pass a listener.
				onFinishUpload.finishUpload(null);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					ResponseList<String> data = ResponseList.fromJson(
							responseInfo.result, String.class);
					if ("1".equals(data.getRespCode())) {
						List<String> paths = data.getDataResult();
						if (onFinishUpload != null) {
							onFinishUpload.finishUpload(paths);
						}
					} else if ("-1".equals(data.getRespCode())) {
						DownloadUtils.secretLogin(context,
								new DownloadUtils.OnSecretSuccess() {
									@Override
									public void secretSuccess(String status) {
										if ("success".equals(status)) {
											uploadPics(context, list,
													onFinishUpload);
										} else {
											onFinishUpload.finishUpload(null);
										}
									}
								});
					} else {
						onFinishUpload.finishUpload(null);
						CommonUtils.showToast(context, data.getRespMsg());
					}
				} catch (Exception e) {
					// Parse errors are reported to the listener as null too.
					onFinishUpload.finishUpload(null);
					e.printStackTrace();
				}
			}
		});
	}

	public interface OnFinishUpload {
		void finishUpload(List<String> list);
	}

}
