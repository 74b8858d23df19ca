/*
 * Stand-in for the Weibo SDK's SsoHandler (Weibo sign-in, not rebuilt): authorize starts the Weibo
 * app's sign-in screen for a result; authorizeCallBack turns the answer into the listener's calls:
 * RESULT_CANCELED -> cancel; an extra "error" (with "error_code") -> onFailure; else the token in
 * the extras "uid", "access_token", "expires_in" -> onSuccess.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {

    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final int REQUEST_CODE_SSO_AUTH = 0x7201;

    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        this.listener = listener;
        AuthInfo info = WbSdk.getAuthInfo();
        Intent intent = new Intent(WEIBO_PACKAGE + ".authorize");
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra("appKey", info.appKey);
        intent.putExtra("redirectUri", info.redirectUrl);
        intent.putExtra("scope", info.scope);
        activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null || data.getExtras() == null) {
            listener.cancel();
        } else if (data.hasExtra("error")) {
            listener.onFailure(new WbConnectErrorMessage(data.getStringExtra("error_code"),
                    data.getStringExtra("error")));
        } else {
            listener.onSuccess(new Oauth2AccessToken(data.getExtras()));
        }
    }
}
