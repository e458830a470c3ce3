/*
 * Posts every notification under one id, so each progress update replaces the previous one and the
 * finished entry replaces the progress bar. On Android 8 and later, the constructor creates the
 * low-importance channel and builder uses the channel-aware constructor; earlier versions use the
 * plain one.
 */
package com.draretia.huiyanshihuo.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

/**
 * The notification of a new version's download: its progress while it runs, then a "tap to
 * install" entry; a finished download also opens the package installer at once.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "download";
    private static final int NOTIFY_ID = 1001;

    private Context mContext;
    private NotificationManager manager;

    public NotificationHelper(Context context) {
        mContext = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新",
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    private Notification.Builder builder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(mContext, CHANNEL_ID);
        }
        return new Notification.Builder(mContext);
    }

    /**
     * @param percent 0 to 100
     */
    public void refreshProgress(float percent) {
        // The percent is shown with one decimal, so 42.57 appears as 42.6%, while the bar gets the
        // truncated int 42 out of 100. setOngoing keeps the entry from being swiped away while the
        // download runs.
        Notification.Builder builder = builder()
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("正在下载新版本")
                .setContentText("当前进度：" + String.format("%.1f", percent) + "%")
                .setProgress(100, (int) percent, false)
                .setOngoing(true);
        manager.notify(NOTIFY_ID, builder.build());
    }

    public void notifyDownloadFinish(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // The same intent backs both the notification tap and the immediate start below.
        // FLAG_UPDATE_CURRENT makes an earlier pending intent with request code 0 take this
        // intent's data.
        PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = builder()
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle("下载完成")
                .setContentText("点击安装")
                .setContentIntent(pi)
                .setAutoCancel(true);
        manager.notify(NOTIFY_ID, builder.build());
        // Opens the installer right away; NEW_TASK is set because mContext need not be an
        // Activity.
        mContext.startActivity(intent);
    }
}
