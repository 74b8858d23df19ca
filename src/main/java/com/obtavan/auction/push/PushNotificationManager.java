/*
 * Posts notifications through the system NotificationManager, held by a lazily created single
 * instance. On Android 8.0 and later, a notification built without a channel is rebuilt onto the
 * "push" channel, which is created on demand, before it is posted.
 */
package com.obtavan.auction.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.obtavan.auction.CustomApplication;
import com.obtavan.auction.R;

/**
 * 发出推送通知
 */
public class PushNotificationManager {

    private static final String CHANNEL_ID = "push";

    private static PushNotificationManager instance;

    private NotificationManager notificationManager;

    /**
     * Uses the application context, so CustomApplication must have been created first.
     */
    private PushNotificationManager() {
        notificationManager = (NotificationManager) CustomApplication.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized PushNotificationManager getInstance() {
        if (instance == null) {
            instance = new PushNotificationManager();
        }
        return instance;
    }

    /**
     * 相同id的通知会替换已显示的那条
     */
    public void showNotification(int id, Notification notification) {
        // Android 8.0起通知必须属于一个渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notification.getChannelId() == null) {
            Context context = CustomApplication.getContext();
            // Creating a channel whose id already exists does not add a second channel, so calling
            // this for each notification is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
            // recoverBuilder copies the notification into a builder, so only the channel id
            // changes.
            notification = Notification.Builder.recoverBuilder(context, notification)
                    .setChannelId(CHANNEL_ID).build();
        }
        notificationManager.notify(id, notification);
    }
}
