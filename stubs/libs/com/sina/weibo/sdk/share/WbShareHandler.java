/*
 * Stand-in for the Weibo SDK's WbShareHandler (Weibo share, not rebuilt): shareMessage starts the
 * Weibo app's share screen with the text and image; the Weibo app answers by opening the calling
 * activity again with an int extra "share_result" (0 done, 1 cancelled, other failed), which
 * doResultIntent turns into the callback's calls.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private final Activity activity;
    private String appKey;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    /** Takes the app key that WbSdk.install was given. */
    public void registerApp() {
        appKey = WbSdk.getAuthInfo().appKey;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Intent intent = new Intent("com.sina.weibo.share");
        intent.setPackage("com.sina.weibo");
        intent.putExtra("appKey", appKey);
        intent.putExtra("callerPackage", activity.getPackageName());
        intent.putExtra("callerActivity", activity.getClass().getName());
        if (message.textObject != null) {
            intent.putExtra("text", message.textObject.text);
        }
        if (message.imageObject != null) {
            intent.putExtra("image", message.imageObject.imageData);
        }
        activity.startActivity(intent);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra("share_result")) {
            return;
        }
        switch (intent.getIntExtra("share_result", -1)) {
            case 0:
                callback.onWbShareSuccess();
                break;
            case 1:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
