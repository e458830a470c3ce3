/*
 * Shows the installed version, asks the server for the latest version when the screen opens, and
 * lets the user read release notes or download a newer package. getNewVersion fills newVersion,
 * apkName, baseUrl, notes and the target file, and sets isNew. onClick reads that shared state to
 * decide whether to offer the update dialog or the notes dialog. A download goes to a temporary
 * path, gets its file modes set by running chmod in a child process, and is renamed to the final
 * package path. It is then handed to NotificationHelper, which also receives progress while bytes
 * arrive.
 */
package com.draretia.huiyanshihuo.personal.view;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.base.NotificationHelper;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.draretia.huiyanshihuo.util.AppUtils;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.draretia.huiyanshihuo.util.IntentUtil;
import com.draretia.huiyanshihuo.widget.photoview.AlertView.AlertView;
import com.draretia.huiyanshihuo.widget.photoview.AlertView.OnItemClickListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AboutUsActivity extends BaseActivity {
    @ViewInject(R.id.curVerName)
    private TextView curVerName;
    @ViewInject(R.id.tv_mostNew)
    private TextView tv_mostNew;

    private String newVersion;
    private String oldVersion;

    private String apkName, baseUrl;

    private Dialog versionDialog;
    private TextView tv_content;
    private String notes;
    private NotificationHelper mNotificationHelper;
    /**
     * Final package path for newVersion, set only when the server reports a newer version;
     * showUpdateDialog checks whether it already exists so it can skip a second download.
     */
    private File file;
    /**
     * Same path as file, rebuilt by downLoadApk; chmod renames the temporary download to it, and
     * the download success callback passes it to the notification.
     */
    private String newFile;
    /**
     * Stays false until a successful check finds a newer version, so tapping the update row does
     * nothing before the response arrives or when no update exists.
     */
    private boolean isNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        mNotificationHelper = new NotificationHelper(this);
        //获取当前 的版本号
        oldVersion = AppUtils.getVersionName(this);
        curVerName.setText("版本号 " + oldVersion);
        getNewVersion();
    }

    //获取最新版本号
    private void getNewVersion() {

        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = NetConstant.UPDATE_VERSION;
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        // Failures are ignored, leaving the latest-version label in its layout state and isNew
        // false.
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String error) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jb = new JSONObject(responseInfo.result);
                    String respCode = jb.getString("respCode");
                    // Only respCode "1" touches the UI; any other code, like a JSON error caught
                    // below, leaves all update fields unset.
                    if ("1".equals(respCode)) {
                        tv_mostNew.setVisibility(View.VISIBLE);
                        JSONObject jsonObject = jb.getJSONObject("dataResult");
                        newVersion = jsonObject.getString("newVercode");
                        apkName = jsonObject.getString("apkName");
                        baseUrl = jsonObject.getString("baseUrl");
                        notes = jsonObject.getString("notes");

                        // A positive result from compareVersion is taken to mean the server
                        // version is newer; equal or older versions fall to the up-to-date branch.
                        if (AppUtils.compareVersion(newVersion, oldVersion) > 0) {
                            isNew = true;
                            //有新版本
                            tv_mostNew.setText("检查更新");
                            // The path is cacheDir/Downloads/ plus a fixed prefix, the version and
                            // .apk, the same name downLoadApk renames to, so a completed earlier
                            // download of the same version is found here and reused.
                            AboutUsActivity.this.file = new File(activity.getCacheDir().getAbsoluteFile() + File.separator + "Downloads" + File.separator + "huiyanshihuo_" + newVersion + ".apk");

                        } else {
                            //已是最新版本
                            tv_mostNew.setText("已是最新版本");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //显示版本更新说明对话框
    private void showVersionInstrPd() {
        // The dialog and its view are built once and reused; later calls only refresh the text and
        // show it again.
        if (versionDialog == null) {
            versionDialog = new Dialog(this, R.style.mydialog);
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.dialog_version_instr, null);
            tv_content = (TextView) v.findViewById(R.id.tv_content);
            v.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    versionDialog.dismiss();
                }
            });

            versionDialog.setContentView(v);
        }

        // Set on every show, so the dialog follows the current notes value.
        tv_content.setText(notes);
        versionDialog.show();
    }

    @OnClick({R.id.back, R.id.layout_updateVersion, R.id.btn_versionInstr, R.id.aboutApp})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.layout_updateVersion://更新版本

                if (isNew) {
                    showUpdateDialog();
                }
                break;

            case R.id.btn_versionInstr:

                // notes stays empty until a check succeeds, so a failed or pending request shows a
                // toast instead of an empty dialog.
                if (TextUtils.isEmpty(notes)) {
                    CommonUtils.showMyToast(activity, "请检查网络或联系客服");
                } else {
                    showVersionInstrPd();
                }
                break;

            case R.id.aboutApp:
                //关于APP
                IntentUtil.start_activity(activity, AboutAppActivity.class);
                break;
        }
    }


    private void showUpdateDialog() {
        new AlertView("最新版本：" + newVersion,
                null, null, new String[]{"以后再说", "立即更新"}, null,
                activity,
                AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {

                // Position follows the button array: 0 is the postpone button and has no case
                // here, and 1 starts the update.
                switch (position) {

                    case 1:
                        // If the final package is already on disk, it is announced directly
                        // without downloading again.
                        if (!file.exists()) {
                            String url = "http://" + baseUrl + "/" + apkName;
                            downLoadApk(url);
                        } else {
                            mNotificationHelper.notifyDownloadFinish(file);
                        }
                        break;
                }
            }
        }).show();
    }

    //下载安装包
    private void downLoadApk(String url) {
        HttpUtils http = XutilsHttpClient.getInstance(activity);
        // Bytes are written to a .tmp file first; only a finished download is renamed to the .apk
        // path.
        String tmpFile = getDownfilePath(newVersion);
        newFile = activity.getCacheDir().getAbsoluteFile() + File.separator + "Downloads" + File.separator + "huiyanshihuo_" + newVersion + ".apk";
        http.download(url, tmpFile, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // While nothing has arrived yet, no progress update is sent.
                if (0 == current) {
                    return;
                }
                BigDecimal bdTotal = new BigDecimal(total);
                BigDecimal bdCurrent = new BigDecimal(current);
                // The ratio is kept to 8 decimal places and then scaled to a percentage: total
                // 2000000 and current 500000 give 0.25000000, sent as 25.0.
                BigDecimal percent = bdCurrent.divide(bdTotal, 8, BigDecimal.ROUND_HALF_EVEN);
                float per = percent.floatValue();
                mNotificationHelper.refreshProgress(per * 100F);
            }

            @Override
            public void onSuccess(ResponseInfo<File> fileResponseInfo) {
                // chmod also renames the temporary file, so the notification must come after it
                // and must use newFile rather than the result path.
                chmod(fileResponseInfo.result);
                mNotificationHelper.notifyDownloadFinish(new File(newFile));
            }

            @Override
            public void onFailure(HttpException e, String s) {
                CommonUtils.showToast(activity, "下载失败");
            }
        });
    }

    //文件
    private String getDownfilePath(String versionName) {
        // For example, version 2.1.0 gives <cacheDir>/Downloads/2.1.0.tmp.
        String dir = activity.getCacheDir().getAbsoluteFile() + File.separator + "Downloads" + File.separator + versionName + ".tmp";
        File file = new File(dir);
        // A temporary file left by an earlier attempt is removed so the download starts over;
        // otherwise the Downloads folder is created so the download can write into it.
        if (file.exists()) {
            file.delete();
        } else {
            file.getParentFile().mkdirs();
        }
        return dir;
    }

    //赋予权限
    private void chmod(File apkFile) {
        // Mode 705 gives the owner full access and others read and execute on the folder, and 604
        // lets others read the file, so processes outside this app's user can reach the package in
        // the private cache.
        String[] parentFolderMod = new String[]{"chmod", "705", apkFile.getParent()};
        exec(parentFolderMod);
        String[] apkFileMod = new String[]{"chmod", "604", apkFile.getAbsolutePath()};
        exec(apkFileMod);

        //改名
        File file = new File(apkFile.getAbsolutePath());
        // The rename happens after the mode change and stays in the same directory, so the file
        // keeps its 604 mode under the new name.
        file.renameTo(new File(newFile));
    }

    /**
     * Runs the command without a shell and returns its error output, then a newline, then its
     * standard output as one string; any exception leaves the result empty.
     */
    private String exec(String[] args) {
        String result = "";
        ProcessBuilder processBuilder = new ProcessBuilder(args);
        Process process = null;
        InputStream errIs = null;
        InputStream inIs = null;
        try {
            int read;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            process = processBuilder.start();
            errIs = process.getErrorStream();
            // Error output is drained completely before standard output is read.
            while ((read = errIs.read()) != -1) {
                baos.write(read);
            }
            baos.write('\n');
            inIs = process.getInputStream();
            while ((read = inIs.read()) != -1) {
                baos.write(read);
            }
            byte[] data = baos.toByteArray();
            result = new String(data);
        } catch (IOException e) {
            e.printStackTrace();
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
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The child process is destroyed on every path, after its streams are closed.
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }
}
