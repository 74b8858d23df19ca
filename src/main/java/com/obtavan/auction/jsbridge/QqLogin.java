/*
 * Runs QQ sign-in for a web page and reports the outcome through WebJsInterface.callJs: 1 with a
 * JSON profile on success, -1 on error and -2 on cancel. login() opens the QQ authorization
 * screen, and the hosting activity passes its results to the static onActivityResult, which hands
 * them to the shared auth listener. That listener sends the token response to handleTokenResponse,
 * which stores the token and openid and calls fetchUserInfo. A successful profile reply then goes
 * to onUserInfoReceived, which builds the JSON. Each failure along the way also shows a toast and
 * logs a statistics event.
 */
package com.obtavan.auction.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.common.log.AppLogger;
import com.google.gson.Gson;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.obtavan.auction.config.AuthConfig;
import com.obtavan.auction.model.AccountModel.QQUserInfoModel;
import com.obtavan.auction.model.AccountModel.ThirdPartModel;
import com.obtavan.auction.model.AccountModel.UserInfoModel;
import com.obtavan.auction.statistics.StatisticsTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class QqLogin {

    /**
     * Static, so the page callback of the most recently constructed instance receives every
     * result, including those reached through the static onActivityResult.
     */
    private static WebJsInterface callback;
    private Context context;

    /**
     * Created only in the constructor and set to null by any of its three outcomes, after which
     * onActivityResult stops forwarding results.
     */
    private static QqAuthListener authListener;
    private Tencent tencent;

    /**
     * The context must be an Activity, since login() casts it to one for the Tencent calls.
     */
    public QqLogin(Context context, WebJsInterface callback) {
        this.context = context;
        QqLogin.callback = callback;

        QqLogin.authListener = new QqAuthListener();
        tencent = Tencent.createInstance(AuthConfig.qqAppId,this.context);
    }

    public void login() {
        // A session that is still valid is logged out first, so every call goes through a fresh
        // authorization with the "all" scope.
        if (!tencent.isSessionValid()) {
            tencent.login((Activity) context, "all", authListener);
        } else {
            tencent.logout(context);
            tencent.login((Activity) context, "all", authListener);
        }
    }

    /**
     * getString throws when a key is missing, which lands in the catch and reports -1. If all
     * three keys are present but one value is empty, nothing is fetched and the page gets no
     * reply.
     */
    public void handleTokenResponse(JSONObject values) {
        try {
            String accessToken = values.getString("access_token");
            String expires = values.getString("expires_in");
            final String openId = values.getString("openid");

            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                // Token and openid are set before fetchUserInfo because that method proceeds only
                // while the session is valid and builds its request from getQQToken().
                tencent.setAccessToken(accessToken, expires);
                tencent.setOpenId(openId);
                fetchUserInfo(openId);
            }
        } catch (Exception e) {
            AppLogger.e("QQ数据解析异常");
            QqLogin.callback.callJs(-1, "QQ数据解析异常");

            Toast.makeText(context, "QQ数据解析异常", Toast.LENGTH_SHORT).show();

            StatisticsTracker.trackButtonClick("100055", "QQ登录失败", "");
        }
    }

    /**
     * Does nothing when there is no valid session; otherwise the profile arrives asynchronously in
     * the listener below.
     */
    public void fetchUserInfo(final String openId) {
        if (tencent != null && tencent.isSessionValid()) {
            UserInfo userInfo = new UserInfo(context, tencent.getQQToken());

            userInfo.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    if (response != null) {
                        JSONObject result = (JSONObject) response;
                        try {
                            // A ret of 0 means the profile request succeeded. Any other value, or
                            // a reply without ret, is reported to the page as -1.
                            if (result.getInt("ret") == 0) {//success
                                onUserInfoReceived(response, openId);
                            } else {
                                AppLogger.e("QQ异常，请检查后重试");
                                QqLogin.callback.callJs(-1, "QQ异常，请检查后重试");

                                Toast.makeText(context, "QQ异常，请检查后重试", Toast.LENGTH_SHORT).show();

                                StatisticsTracker.trackButtonClick("100055", "QQ登录失败", "");
                            }
                        } catch (JSONException e) {
                            AppLogger.e("QQ异常，请检查后重试");
                            QqLogin.callback.callJs(-1, "QQ异常，请检查后重试");

                            Toast.makeText(context, "QQ异常，请检查后重试", Toast.LENGTH_SHORT).show();

                            StatisticsTracker.trackButtonClick("100055", "QQ登录失败", "");
                        }
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    AppLogger.e("获取用户信息失败");
                    QqLogin.callback.callJs(-1, "获取用户信息失败");

                    Toast.makeText(context, "获取用户信息失败", Toast.LENGTH_SHORT).show();

                    StatisticsTracker.trackButtonClick("100055", "QQ登录失败", "");
                }

                @Override
                public void onCancel() {
                    AppLogger.e("获取用户信息取消");
                    QqLogin.callback.callJs(-2, "获取用户信息取消");

                    Toast.makeText(context, "获取用户信息取消", Toast.LENGTH_SHORT).show();

                    StatisticsTracker.trackButtonClick("100054", "QQ登录取消", "");
                }
            });


        }
    }

    public void onUserInfoReceived(Object response, String openId) {
        final Gson gson = new Gson();
        // Gson fills QQUserInfoModel from the reply's JSON text by field name, so fields such as
        // figureurl_qq_2 must match the reply's keys.
        QQUserInfoModel info = gson.fromJson(response.toString(), QQUserInfoModel.class);

        //third part data
        ThirdPartModel thirdPartModel = new ThirdPartModel();
        thirdPartModel.setOpenid(openId);
        // The openid also fills unionid, so the page sees the same value in both.
        thirdPartModel.setUnionid(openId);

        // Maps gender text to a number: "男" gives 1, "女" gives 2, and empty or any other text
        // gives 0. trim() lets padded text such as " 男" still match.
        if (!TextUtils.isEmpty(info.gender) && info.gender.trim().equals("男")) {
            thirdPartModel.setSex(1);
        } else if (!TextUtils.isEmpty(info.gender) && info.gender.trim().equals("女")) {
            thirdPartModel.setSex(2);
        } else {
            thirdPartModel.setSex(0);
        }
        thirdPartModel.setHeadimgurl(info.figureurl_qq_2);
        thirdPartModel.setNickname(info.nickname);

        UserInfoModel model = new UserInfoModel();
        model.setThirddata(thirdPartModel);
        model.setOauth_from(info.oauth_from);

        String json = gson.toJson(model);
        AppLogger.a(json);
        // Every double quote becomes a single quote before the string reaches the page, e.g.
        // {"openid":"abc"} becomes {'openid':'abc'}.
        json = json.replace("\"", "'");

        QqLogin.callback.callJs(1, json);

        StatisticsTracker.trackButtonClick("100053", "QQ登录成功", "");
    }


    private class QqAuthListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // Cleared on every outcome, so later activity results are not forwarded to this
            // listener.
            authListener = null;
            handleTokenResponse((JSONObject) response);
        }

        @Override
        public void onError(UiError uiError) {
            authListener = null;
            AppLogger.e("QQ登录失败");
            QqLogin.callback.callJs(-1, "QQ登录失败");

            Toast.makeText(context, "QQ登录失败", Toast.LENGTH_SHORT).show();

            StatisticsTracker.trackButtonClick("100055", "QQ登录失败", "");
        }

        @Override
        public void onCancel() {
            authListener = null;
            AppLogger.e("QQ登录取消");
            QqLogin.callback.callJs(-2, "QQ登录取消");

            Toast.makeText(context, "QQ登录取消", Toast.LENGTH_SHORT).show();

            StatisticsTracker.trackButtonClick("100054", "QQ登录取消", "");
        }
    }

    /**
     * Static, so the activity can forward results without holding a QqLogin; results are dropped
     * once authListener is null.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (authListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, authListener);
        }
    }

}
