/*
 * Stand-in for the QQ SDK's UserInfo (QQ sign-in): asks QQ's open API for the signed-in user's
 * profile (GET {API_URL}/user/get_user_info, through OkHttp) and hands the JSON answer to the
 * listener on the main thread; a failed request goes to onError.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UserInfo {

    /** Where QQ's open API is; a test points it at its own server. */
    public static String API_URL = "https://graph.qq.com";

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        HttpUrl url = HttpUrl.get(API_URL + "/user/get_user_info").newBuilder()
                .addQueryParameter("access_token", token.accessToken)
                .addQueryParameter("oauth_consumer_key", token.appId)
                .addQueryParameter("openid", token.openId)
                .build();
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(listener, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    JSONObject result = new JSONObject(r.body().string());
                    ThreadManager.getMainHandler().post(() -> listener.onComplete(result));
                } catch (IOException | JSONException e) {
                    fail(listener, e);
                }
            }
        });
    }

    private static void fail(IUiListener listener, Exception e) {
        ThreadManager.getMainHandler().post(
                () -> listener.onError(new UiError(-1, "get_user_info failed", String.valueOf(e))));
    }
}
