/*
 * Turns an incoming push into either an in-app win dialog or a system notification. show tries the
 * dialog only for type 2 when an activity is in the foreground, and if showWinDialog succeeds it
 * tracks the click and does nothing else. Otherwise the message is kept in AppConfig and a
 * notification is built with a custom layout and fallback strings. buildPendingIntent then
 * supplies the tap action that opens MainActivity with the push data.
 */
package com.obtavan.auction.push;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.common.log.AppLogger;
import com.google.gson.Gson;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;
import com.obtavan.auction.CustomApplication;
import com.obtavan.auction.R;
import com.obtavan.auction.config.AppConfig;
import com.obtavan.auction.ui.view.MainActivity;
import com.obtavan.auction.util.AppUtils;
import com.obtavan.auction.widget.dialog.WinDialog;

public class PushNotifier {

    public static void show(UMessage umsg, PushBean bean) {
        // Only type 2 can skip the notification. If no activity is in front or the dialog
        // conditions fail, it falls through to a normal notification.
        if (bean.type == 2) {
            Activity activity = CustomApplication.getInstance().getForeGroundActivity();
            AppLogger.e("CustomApplication", "showNotice activity = " + activity);
            if (activity != null &&  showWinDialog(activity, bean)) {
                // Showing the dialog is recorded as a click on the push message.
                UTrack.getInstance(CustomApplication.getContext()).trackMsgClick(umsg);
                return;
            }
        }
        // A null message leaves any earlier pendingPushMessage in place.
        if (umsg != null) {
            AppConfig.pendingPushMessage = umsg;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(CustomApplication.getContext());
        String title = bean.getTitle(); // 标题
        String content = bean.getContent(); // 内容

        // TextUtils.isEmpty treats null and empty alike, so either case gets the app name or the
        // default push text.
        if (TextUtils.isEmpty(title)) {
            title = CustomApplication.getContext().getResources().getString(R.string.app_name);
        }

        if (TextUtils.isEmpty(content)) {
            content = CustomApplication.getContext().getResources().getString(R.string.auction_push_content);
        }


        builder.setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.ic_launcher) // 设置通知小ICON
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        // The custom view shows the same title and content beside the launcher icon, replacing the
        // default content layout.
        RemoteViews rv = new RemoteViews(AppUtils.getPackageName(),
                R.layout.auction_push_layout);
        rv.setTextViewText(R.id.auction_push_title, title);
        rv.setTextViewText(R.id.auction_push_content, content);
        rv.setImageViewResource(R.id.auction_push_image, R.mipmap.ic_launcher);
        builder.setCustomContentView(rv);
        PendingIntent contentIntent = buildPendingIntent(bean);
        // Types other than 0, 1 and 2 get no PendingIntent, so tapping opens no screen.
        if (contentIntent != null)
            builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        // Every call passes the fixed id 100.
        PushNotificationManager.getInstance().showNotification(100, notification);

    }

    private static boolean showWinDialog(Activity activity, PushBean pushBean) {
        Log.e("CustomApplication", "AppConfig.openId = " + AppConfig.openId + " bean.if_show = " + pushBean.if_show + " WinDialog.isShowing = " + WinDialog.isShowing );

        // Needs a logged-in openId, the if_show flag, and no win dialog already open.
        if (!TextUtils.isEmpty(AppConfig.openId) && pushBean.if_show && !WinDialog.isShowing) {

            WinDialog winDialog = new WinDialog(activity, pushBean);
            winDialog.setCanceledOnTouchOutside(false);
            // Neither an outside touch nor the back key closes the dialog.
            winDialog.setCancelable(false);
            winDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Types 0 and 1 send getData as the "url" extra, and type 2 sends the whole bean as JSON in
     * "push"; both add "type". Because request code 0 and the same MainActivity target are always
     * used, FLAG_CANCEL_CURRENT cancels the PendingIntent held by any earlier such notification.
     */
    private static PendingIntent buildPendingIntent(PushBean bean) {
        PendingIntent pendingIntent = null;
        switch (bean.getType()) {
            case 0:
            case 1:
                Intent intent = new Intent(CustomApplication.getContext(), MainActivity.class);
                intent.putExtra("url", bean.getData());
                intent.putExtra("type", bean.getType());
                pendingIntent = PendingIntent.getActivity(CustomApplication.getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                break;

            case 2:
                String json = new Gson().toJson(bean);
                Intent winIntent = new Intent(CustomApplication.getContext(), MainActivity.class);
                winIntent.putExtra("push", json);
                winIntent.putExtra("type", bean.getType());
                pendingIntent = PendingIntent.getActivity(CustomApplication.getContext(), 0, winIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                break;

        }
        return pendingIntent;
    }



}
