/*
 * Stand-in for the QQ SDK's Tencent (QQ sign-in and share, a sign-in service that is not rebuilt).
 * login, shareToQQ and shareToQzone start the QQ app's screen for a result; the result intent the
 * QQ app hands back goes through onActivityResultData to the listener:
 * RESULT_CANCELED -> onCancel; an int extra "error_code" (with "error_msg", "error_detail") ->
 * onError; else the JSON text in the extra "response" -> onComplete(JSONObject).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_LOGIN = 0x7101;
    public static final int REQUEST_QQ_SHARE = 0x7102;
    public static final int REQUEST_QZONE_SHARE = 0x7103;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = request("login");
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    public void logout(Context context) {
        token.accessToken = null;
        token.openId = null;
        token.expiresAt = 0;
    }

    /** expiresIn: seconds from now. */
    public void setAccessToken(String accessToken, String expiresIn) {
        token.accessToken = accessToken;
        token.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {
        token.openId = openId;
    }

    public QQToken getQQToken() {
        return token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivityForResult(request("shareToQQ").putExtras(params), REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivityForResult(request("shareToQzone").putExtras(params), REQUEST_QZONE_SHARE);
    }

    /** Holds no resources beyond the session, which stays for the next request. */
    public void releaseResource() {
    }

    /**
     * Hands a QQ result to the listener; false when the request code is not one of QQ's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
                                               IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE
                && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
        } else if (data.hasExtra("error_code")) {
            listener.onError(new UiError(data.getIntExtra("error_code", -1),
                    data.getStringExtra("error_msg"), data.getStringExtra("error_detail")));
        } else {
            try {
                listener.onComplete(new JSONObject(String.valueOf(data.getStringExtra("response"))));
            } catch (JSONException e) {
                listener.onError(new UiError(-1, "bad response", e.getMessage()));
            }
        }
        return true;
    }

    private Intent request(String action) {
        Intent intent = new Intent(QQ_PACKAGE + "." + action);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra("appid", token.appId);
        return intent;
    }
}
