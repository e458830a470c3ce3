/*
 * Checks the server for a newer app version and offers to download and install it.
 * showVersionToast posts the version request; on a usable answer it sets the local apk path, then
 * fetches the remote apk size on a background AsyncTask. That size goes to a Handler, which picks
 * the download dialog (showPdialog) or the install dialog (showDownFinishDg). downLoadApk drives
 * the progress bar and notification, then sets file modes and checks the package signature before
 * offering installation. filePath, updateFlag, handler, pd, progressBar and tv_progress are
 * written by earlier steps and read by later ones.
 */
package com.draretia.huiyanshihuo.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.network.MyApp;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.util.AppUtils;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.draretia.huiyanshihuo.util.SPUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class UpdateManager {

	/**
	 * Receives download progress percentages and the finished file.
	 */
	private NotificationHelper notiHelper;
	private Activity mContext;
	private Handler handler;

	/**
	 * Takes an Activity rather than a plain Context because showPdialog reads its WindowManager to
	 * size the dialog.
	 */
	public UpdateManager(Activity context) {
		mContext = context;
		notiHelper = new NotificationHelper(mContext);
		deleteApkFile();
	}
	
	/**
	 * Copied from the server answer. With "1" the dialogs can be closed; with "2" cancel or any
	 * key press exits the app. It stays null until a check succeeds.
	 */
	private String updateFlag;
	/**
	 * Starts the check and returns at once, doing all work in callbacks. A network failure is
	 * ignored, and any respCode other than "1" ends the check without a dialog.
	 */
	public void showVersionToast() {
		Map<String, String> datas = new HashMap<String, String>();
		datas.put("version", "1");

		RequestParams params = CommonUtils.getSignRequest(datas);

		HttpUtils httpUtils = new HttpUtils();
		String url = NetConstant.UPDATE_VERSION;
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// Any exception while parsing or reading the answer is printed, and its
						// message is stored in preferences under "apkSize"; no dialog is shown
						// then.
						try {
							final String oldVersion = AppUtils.getVersionName(mContext);
							ResponseData<VersionInfo> data = ResponseData.fromJson(response.result,VersionInfo.class);
							if("1".equals(data.getRespCode())){
								VersionInfo vi = data.getDataResult();
								final String newVersion = vi.getNewVercode();
								final String apkName = vi.getApkName();
								final String baseUrl = vi.getBaseUrl();
								final String notes = vi.getNotes();
								updateFlag = vi.getUpdateFlag();//1:提示更新,2:强制更新
								
								// Path of the cached package; newVercode "2.1.0" gives
								// <cacheDir>/Downloads/huiyanshihuo_2.1.0.apk. The handler checks
								// this file and downLoadApk writes to it.
								filePath = mContext.getCacheDir().getAbsoluteFile() + File.separator + "Downloads" + File.separator + "huiyanshihuo_" + newVersion + ".apk";
								
								// The size is fetched off the main thread. The handler assigned
								// next receives it and makes the decision, so it is set
								// before the fetch starts.
								handler = new Handler(){
									@Override
									public void handleMessage(Message msg) {
										// Boxed long from getFileSize: the Content-Length, 0 on a
										// non-200 reply, or -1 when no length is sent.
										long apkSize = (Long) msg.obj;
										String size = CommonUtils.getFileSize(apkSize);
										// Compared part by part as numbers: "1.10" is newer
										// than "1.9".
										if (AppUtils.compareVersion(newVersion, oldVersion) > 0) {
											//服务器版本高
											File file = new File(filePath);
											// A cached file is reused only if it is exactly
											// apkSize bytes and signed like the installed app. A
											// shorter or longer file leads back to the download
											// dialog, and a right-sized file with another
											// signature is deleted first.
											if(!file.exists()){
												//文件不存在，弹出下载框
												showPdialog(updateFlag, newVersion, notes, baseUrl, apkName, size);
											}else{
												if(file.length() == apkSize){
													if(hasSameSignature(file)){
														//已经下载，就弹出安装框
														showDownFinishDg(file);
													}else{
														file.delete();
														showPdialog(updateFlag, newVersion, notes, baseUrl, apkName, size);
													}
												}else{
													//没有下载完，弹出下载框
													showPdialog(updateFlag, newVersion, notes, baseUrl, apkName, size);
												}
											}
										}
									}
								};
								new GetFileSize().execute("http://"+baseUrl+"/"+apkName);
							}
						} catch (Exception e) {
							e.printStackTrace();
							SPUtils.put(mContext, "apkSize", e.getMessage());
						}
					}
				});

	}
	
	/**
	 * 提示下载完成后安装的对话框
	 * @param file
	 */
	private void showDownFinishDg(final File file) {
		// The dialog is not cancelable, so back does not close it. Its cancel button closes it for
		// flag "1", exits for "2" and does nothing for any other value.
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_custom,
				null);
		downFinishDg = new Dialog(mContext);
		downFinishDg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		downFinishDg.setContentView(view);
		downFinishDg.show();
		downFinishDg.setCancelable(false);
		//安装
		view.findViewById(R.id.install).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Install leaves the dialog open and only passes the file to notiHelper.
				notiHelper.notifyDownloadFinish(file);
			}
		});
		//取消
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("1".equals(updateFlag)) {// 关闭对话框
					downFinishDg.cancel();
				} else if ("2".equals(updateFlag)) {// 退出程序
					MyApp.getInstance().exit();
				}
			}
		});
	}

	/**
	 * Views of the latest download dialog, updated by the download callbacks.
	 */
	private TextView tv_progress;
	private ProgressBar progressBar;
	private String filePath;
	/**
	 * Latest download dialog, replaced on each showPdialog call. onFailure and onLoading check it
	 * for null.
	 */
	public Dialog pd;
	private Dialog downFinishDg;
	/**
	 * The updateFlag parameter shadows the field, so the layout follows the value passed in. For
	 * "1", update and cancel buttons show and back cannot close the dialog. For "2", a single
	 * update button shows, and back or any other key exits the app through onKeyListener. For any
	 * other value, the inflated layout is left unchanged.
	 */
	private void showPdialog(final String updateFlag, final String newVersion,String note,
			final String baseUrl, final String apkName,String size) {
		pd = new Dialog(mContext, R.style.mydialog);
		View view = View.inflate(mContext, R.layout.download_progress_dialog,null);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView tv_version = (TextView) view.findViewById(R.id.tv_version);
		TextView tv_large = (TextView) view.findViewById(R.id.tv_large);
		TextView updateNote = (TextView) view.findViewById(R.id.updateNote);
		final TextView btn_updateOnly = (TextView) view.findViewById(R.id.btn_updateOnly);
		tv_version.setText("版本："+newVersion);
		tv_large.setText("版本大小："+size);
		updateNote.setText(note);
		progressBar = (ProgressBar) view.findViewById(R.id.pb);
		tv_progress = (TextView) view.findViewById(R.id.tv_progress);
		final LinearLayout btnlayout = (LinearLayout) view.findViewById(R.id.btnlayout);
		
		
		if("1".equals(updateFlag)){
			title.setVisibility(View.INVISIBLE);
			btn_updateOnly.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			tv_progress.setVisibility(View.GONE);
			btnlayout.setVisibility(View.VISIBLE);
			pd.setCancelable(false);
		}else if("2".equals(updateFlag)){
			btn_updateOnly.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tv_progress.setVisibility(View.GONE);
			btnlayout.setVisibility(View.GONE);
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
			pd.setOnKeyListener(onKeyListener);
		}
		
		view.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The download starts before the progress views appear. The dialog then
						// becomes non-cancelable, so back cannot close it mid-download.
						downLoadApk("http://"+baseUrl + "/" + apkName);
						progressBar.setVisibility(View.VISIBLE);
						tv_progress.setVisibility(View.VISIBLE);
						btnlayout.setVisibility(View.GONE);
						pd.setCancelable(false);
					}
				});

		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						pd.dismiss();
					}
				});
		
		btn_updateOnly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				downLoadApk("http://"+baseUrl + "/" + apkName);
				btn_updateOnly.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				tv_progress.setVisibility(View.VISIBLE);
				btnlayout.setVisibility(View.GONE);
				pd.setCancelable(false);
				// Removes onKeyListener so a key press during a forced download no longer exits;
				// downLoadApk's success callback attaches it again.
				pd.setOnKeyListener(null);
			}
		});

		pd.setContentView(view);
		Window window = pd.getWindow();
		Display d = mContext.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		// Width is 80% of the display width, so 1080 px gives 864 px; height wraps the content.
		p.width = (int) (d.getWidth() * 0.8);
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(p);
		pd.show();
	}

	/**
	 * 删除apk文件
	 */
	private void deleteApkFile() {
		// Deletes cacheDir/Downloads/circle_<installed version name>.apk if it exists; a failed
		// delete is ignored.
		String apkPath = mContext.getCacheDir().getAbsoluteFile()
					   + File.separator 
					   + "Downloads"
					   + File.separator 
					   + "circle_"
					   + AppUtils.getVersionName(mContext) + ".apk";
		File apk = new File(apkPath);
		if (apk.exists()) {
			apk.delete();
		}
	}
	
	/**
	 * 下载apk
	 */
	private void downLoadApk(String url) {
		// Writes to filePath, so showVersionToast must have set it before any download dialog
		// exists.
		HttpUtils http = new HttpUtils();
		http.download(url, filePath, true, true, new RequestCallBack<File>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CommonUtils.showToast(mContext,"下载失败");
						if (pd != null) {
							pd.dismiss();
						}
					}

					@Override
					public void onLoading(long total, long current,boolean isUploading) {
						
						// Nothing updates until the first bytes arrive. With total 2,000,000 and
						// current 500,000 the ratio is 0.25000000 at scale 8, so the bar shows 25
						// and the text 25.0%.
						if (current != 0) {
							BigDecimal bdTotal = new BigDecimal(total);
							BigDecimal bdCurrent = new BigDecimal(current);
							BigDecimal percent = bdCurrent.divide(bdTotal, 8,BigDecimal.ROUND_HALF_EVEN);
							float per = percent.floatValue();
							if (pd != null) {
								// The ProgressBar takes a whole percent, while the text keeps one
								// decimal.
								progressBar.setProgress((int) (per * 100));
								tv_progress.setText("当前进度："+ String.format("%.1f", (per * 100)) + "%");
							}
							notiHelper.refreshProgress(per*100);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						//修改文件权限
						File file = chmod(arg0.result);
						// A file that does not parse as a package, has another package name or is
						// signed differently is deleted and reported as a failed download.
						if (!hasSameSignature(file)) {
							file.delete();
							CommonUtils.showToast(mContext,"下载失败");
							if (pd != null) {
								pd.dismiss();
							}
							return;
						}
						//下载完成提示通知点击安装
						notiHelper.notifyDownloadFinish(file);
						pd.setCanceledOnTouchOutside(false);
						if ("2".equals(updateFlag)) {
							pd.setOnKeyListener(onKeyListener);
						} else {
							// An optional update's dialog closes on back, as its finish dialog's cancel does.
							pd.setCancelable(true);
						}
					}
				});
	}
	
	/**
	 * Returns true only when the archive parses and carries at least one signature, has this app's
	 * package name, and its signature array equals the installed one element by element in order.
	 * Any other case, including a failed lookup of the installed package, returns false.
	 */
	private boolean hasSameSignature(File apkFile) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			return mContext.getPackageName().equals(archive.packageName)
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 修改文件权限
	 * @param apkFile
	 */
	private File chmod(File apkFile){
		String[] parentFolderMod = new String[]{
					"chmod",
					"705",
					apkFile.getParent()
					};
		exec(parentFolderMod);
		String[] apkFileMod = new String[]{
					"chmod",
					"604",
					apkFile.getAbsolutePath()
					};
		exec(apkFileMod);
		
		return apkFile;
	}
	
	/**
	 * Runs the command and joins all of stderr, a newline, then all of stdout into one string. If
	 * starting or reading throws, it returns an empty string. The streams are closed and the
	 * process destroyed in every case.
	 */
	private String exec(String[] args) {
		String result = "";
		ProcessBuilder processBuilder = null;
		InputStream inIs = null;
		InputStream errIs = null;
		Process process = null;
		try {
			processBuilder = new ProcessBuilder(args);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			process = processBuilder.start();
			errIs = process.getErrorStream();
			int read;
			while ((read = errIs.read()) != -1) {
				baos.write(read);
			}
			baos.write("\n".getBytes());
			inIs = process.getInputStream();
			while ((read = inIs.read()) != -1) {
				baos.write(read);
			}
			result = new String(baos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (errIs != null) {
					errIs.close();
				}
				if (inIs != null) {
					inIs.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (process != null) {
				process.destroy();
			}
		}
		return result;
	}
	
	/**
	 * Consumes every key, back included, and exits the app; it is attached only for flag "2".
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
			//按任意键退出程序
			MyApp.getInstance().exit();
			return true;
		}
	};
	
	/**
	 * Sends a GET only to read the Content-Length header, and the body is never read. Asking for
	 * identity encoding stops the server compressing, so the length is the raw size compared with
	 * file.length(). It returns 0 for any status other than 200 and -1 when no length is sent. The
	 * connect timeout is 5 seconds.
	 */
	private long getFileSize(String url) throws IOException, Exception{
		
		long lenght = 0;
		
       URL mUrl = new URL(url);
       HttpURLConnection conn =(HttpURLConnection) mUrl.openConnection();
       conn.setConnectTimeout(5 * 1000);
       conn.setRequestMethod("GET");
       conn.setRequestProperty("Accept-Encoding", "identity");
       conn.setRequestProperty("Referer", url);
       conn.setRequestProperty("Charset", "UTF-8");
       conn.setRequestProperty("Connection", "Keep-Alive");
       conn.connect();
       if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
           lenght = conn.getContentLength();
       }
       return lenght;
	}
	
	/**
	 * Runs getFileSize off the main thread and posts the result to handler. On an exception no
	 * message is posted, so no dialog appears. The String result is always null.
	 */
	private class GetFileSize extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... arg0) {
			try {
				Message msg = Message.obtain();
				msg.obj = getFileSize(arg0[0]);
				handler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
}
