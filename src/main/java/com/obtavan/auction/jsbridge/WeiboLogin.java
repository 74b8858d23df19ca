/*
 * Runs Weibo sign-in for a web page and reports through WebJsInterface.callJs: 1 with a JSON
 * profile on success, -1 on failure and -2 on cancel. The constructor installs the Weibo SDK with
 * the configured key, redirect URL and scopes, and creates a shared SsoHandler. login() starts
 * authorization, and the hosting activity must hand its results to the static onActivityResult so
 * they reach that handler. A valid token leads to a profile request through AuctionRequestManager,
 * whose result becomes the same UserInfoModel JSON the QQ and WeChat flows send.
 */
package com.obtavan.auction.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.common.log.AppLogger;
import com.google.gson.Gson;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.obtavan.auction.config.AuthConfig;
import com.obtavan.auction.net.AuctionRequestManager;
import com.obtavan.auction.net.ResultCallback;
import com.obtavan.auction.model.AccountModel.ThirdPartModel;
import com.obtavan.auction.model.AccountModel.UserInfoModel;
import com.obtavan.auction.model.AccountModel.WBUserInfoModel;
import com.obtavan.auction.statistics.StatisticsTracker;

public class WeiboLogin {
    private Context context;
    /**
     * Static so that onActivityResult can reach it. The failure and cancel paths set it to null,
     * after which results are no longer forwarded.
     */
    private static SsoHandler ssoHandler;
    private WebJsInterface callback;

    public WeiboLogin(Context context, WebJsInterface callback) {
        this.context = context;
        this.callback = callback;
        WbSdk.install(this.context, new AuthInfo(this.context, AuthConfig.weiboAppKey,
                AuthConfig.weiboRedirectUrl, AuthConfig.weiboScopes));
        // The context must be an Activity for this cast to succeed.
        ssoHandler = new SsoHandler((Activity) this.context);
    }

    public void login() {
        ssoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
                // An invalid token ends the flow without any message to the page.
                if (oauth2AccessToken.isSessionValid()) {
                    String uid = oauth2AccessToken.getUid();
                    String token = oauth2AccessToken.getToken();
                    AppLogger.e("uid = " + uid);
                    // The uid and token from the Weibo token go to the request manager, which
                    // returns the profile as a WBUserInfoModel.
                    AuctionRequestManager.getInstance().getWeiboUserInfo(token, uid, new ResultCallback<WBUserInfoModel>() {
                        @Override
                        public void onSuccess(WBUserInfoModel model) {
                            if (model != null) {
                                //third part data
                                ThirdPartModel thirdPartModel = new ThirdPartModel();
                                // idstr serves as both openid and unionid.
                                thirdPartModel.setOpenid(model.idstr);
                                thirdPartModel.setUnionid(model.idstr);

                                // Gender codes are mapped the same way as the QQ text: "m" gives
                                // 1, "f" gives 2, and empty or other values give 0.
                                if (!TextUtils.isEmpty(model.gender) && model.gender.trim().equals("m")) {
                                    thirdPartModel.setSex(1);
                                } else if (!TextUtils.isEmpty(model.gender) && model.gender.trim().equals("f")) {
                                    thirdPartModel.setSex(2);
                                } else {
                                    thirdPartModel.setSex(0);
                                }
                                thirdPartModel.setHeadimgurl(model.profile_image_url);
                                thirdPartModel.setNickname(model.name);

                                UserInfoModel userInfoModel = new UserInfoModel();
                                userInfoModel.setThirddata(thirdPartModel);
                                userInfoModel.setOauth_from(model.oauth_from);

                                final Gson gson = new Gson();
                                String json = gson.toJson(userInfoModel);
                                AppLogger.a(json);
                                // Double quotes become single quotes before the JSON is sent, as
                                // in the QQ and WeChat flows.
                                json = json.replace("\"", "'");

                                callback.callJs(1, json);

                                StatisticsTracker.trackButtonClick("100056", "微博登录成功", "");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Only the error, cancel and failure paths clear the handler; a
                            // successful profile leaves it set.
                            ssoHandler = null;
                            AppLogger.e("获取用户信息失败");

                            e.printStackTrace();

                            callback.callJs(-1, "获取用户信息失败");

                            Toast.makeText(context, "获取用户信息失败", Toast.LENGTH_SHORT).show();

                            StatisticsTracker.trackButtonClick("100058", "微博登录失败", "");
                        }
                    });
                }

            }

            @Override
            public void cancel() {
                ssoHandler = null;
                AppLogger.e("微博登录取消");
                callback.callJs(-2, "微博登录取消");

                Toast.makeText(context, "微博登录取消", Toast.LENGTH_SHORT).show();

                StatisticsTracker.trackButtonClick("100057", "微博登录取消", "");
            }

            @Override
            public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
                ssoHandler = null;
                AppLogger.e("微博登录失败");
                callback.callJs(-1, "微博登录失败");

                Toast.makeText(context, "微博登录失败", Toast.LENGTH_SHORT).show();

                StatisticsTracker.trackButtonClick("100058", "微博登录失败", "");
            }
        });
    }

    /**
     * Ignored when ssoHandler is null, which is the case before any instance exists and after a
     * failed or cancelled attempt.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
