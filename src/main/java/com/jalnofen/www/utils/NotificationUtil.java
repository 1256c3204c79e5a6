/*
 * Posts one ongoing, low-importance download notification and then updates it in place. The
 * constructor shows 0%, upDateProgress rewrites the bar and the percentage text, and
 * failNotification turns it into a dismissible failure message. All calls share the same builder,
 * so settings from earlier calls carry over.
 */
package com.jalnofen.www.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * 下载进度通知
 */
public class NotificationUtil {

    private static final String CHANNEL_ID = "xz_download";
    /**
     * A fixed id makes each notify replace the current notification instead of stacking new ones.
     */
    private static final int NOTIFY_ID = 0x1001;

    private final NotificationManager manager;
    private final NotificationCompat.Builder builder;

    public NotificationUtil(Context context, int icon, String title) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; there the builder's channel id must name a channel that
        // has been created, and this one is named after the title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
        }
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText("开始下载")
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setProgress(100, 0, false);
        manager.notify(NOTIFY_ID, builder.build());
    }

    /** progress 为 0~100 的百分比 */
    public void upDateProgress(int progress) {
        builder.setProgress(100, progress, false).setContentText("已下载 " + progress + "%");
        manager.notify(NOTIFY_ID, builder.build());
    }

    public void failNotification() {
        // A max of 0 removes the bar; clearing ongoing and setting auto-cancel lets the user swipe
        // or tap the notification away.
        builder.setProgress(0, 0, false).setOngoing(false).setAutoCancel(true).setContentText("下载失败");
        manager.notify(NOTIFY_ID, builder.build());
    }
}
