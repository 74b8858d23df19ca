/*
 * Runs WeChat sign-in for a web page and reports through WebJsInterface.callJs: 1 with a JSON
 * profile on success, -1 on failure and -2 on cancel. The constructor registers a receiver for
 * ACTION_WX_LOGIN, and login() sends the authorization request through the application's shared
 * WeChat API object. The outcome arrives as a broadcast whose "code" extra is "error", "cancel" or
 * an authorization code. A code is exchanged first for an access token and then for a profile,
 * both through AuctionRequestManager. The receiver unregisters itself on the first broadcast, so
 * each instance handles one login result.
 */
package com.obtavan.auction.jsbridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.common.log.AppLogger;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.obtavan.auction.CustomApplication;
import com.obtavan.auction.net.AuctionRequestManager;
import com.obtavan.auction.net.ResultCallback;
import com.obtavan.auction.model.AccountModel.ThirdPartModel;
import com.obtavan.auction.model.AccountModel.UserInfoModel;
import com.obtavan.auction.model.AccountModel.WXUserInfoModel;
import com.obtavan.auction.model.AccountModel.WxTokenModel;
import com.obtavan.auction.statistics.StatisticsTracker;

public class WxLogin {
    /**
     * Guards register and unregister so each runs at most once per instance; unregistering a
     * receiver that is not registered would throw.
     */
    private boolean registered = false;
    /**
     * Action of the broadcast that carries the WeChat result back to this receiver.
     */
    public static final String ACTION_WX_LOGIN = "com.obtavan.auction.WX_LOGIN";

    private WebJsInterface callback;
    private Context context;

    public WxLogin(Context context, WebJsInterface callback) {
        this.context = context;
        this.callback = callback;
        // The receiver field is initialized before the constructor body runs, so register() sees a
        // non-null receiver.
        register();
    }

    private void register() {
        if (!registered) {
            registered = true;
            final IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_WX_LOGIN);
            context.registerReceiver(receiver, filter);
        }
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistered before handling, so a second broadcast is not delivered to this
            // instance.
            unregister();
            String action = intent.getAction();
            switch (action) {
                case ACTION_WX_LOGIN:
                    String code = intent.getStringExtra("code");
                    if (code.equals("error")) {
                        callback.callJs(-1, "微信登录失败");

                        Toast.makeText(WxLogin.this.context, "微信登录失败", Toast.LENGTH_SHORT).show();
                    } else if (code.equals("cancel")) {
                        callback.callJs(-2, "微信登录取消");

                        Toast.makeText(WxLogin.this.context, "微信登录取消", Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other value is treated as the authorization code to exchange for a
                        // token.
                        fetchAccessToken(code);
                    }
                    break;
            }
        }
    };

    public void login() {
        final SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo requests profile access, which the later getWxUserInfo call depends on.
        req.scope = "snsapi_userinfo";
        req.state = "QMAuction";
        CustomApplication.mWXApi.sendReq(req);
    }

    public void fetchAccessToken(String code) {
        AuctionRequestManager.getInstance().getWxAccessToken(code, new ResultCallback<WxTokenModel>() {
            @Override
            public void onSuccess(WxTokenModel model) {
                final String openid = model.openid;
                // The openid and access_token from the token reply pass straight on to the profile
                // request.
                String token = model.access_token;

                AuctionRequestManager.getInstance().getWxUserInfo(token, openid, new ResultCallback<WXUserInfoModel>() {
                    @Override
                    public void onSuccess(WXUserInfoModel model) {
                        if (model != null) {
                            //third part data
                            ThirdPartModel thirdPartModel = new ThirdPartModel();
                            thirdPartModel.setOpenid(model.openid);
                            // Unlike the QQ and Weibo flows, unionid comes from the profile
                            // itself, and sex is passed through without mapping.
                            thirdPartModel.setUnionid(model.unionid);
                            thirdPartModel.setSex(model.sex);
                            thirdPartModel.setHeadimgurl(model.headimgurl);
                            thirdPartModel.setNickname(model.nickname);

                            UserInfoModel userInfoModel = new UserInfoModel();
                            userInfoModel.setThirddata(thirdPartModel);
                            userInfoModel.setOauth_from(model.oauth_from);

                            final Gson gson = new Gson();
                            String json = gson.toJson(userInfoModel);
                            AppLogger.a(json);
                            // Double quotes become single quotes, e.g. {"sex":1} becomes
                            // {'sex':1}.
                            json = json.replace("\"", "'");

                            callback.callJs(1, json);

                            StatisticsTracker.trackButtonClick("100050", "微信登录成功", "");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.e("获取用户信息失败");

                        e.printStackTrace();

                        callback.callJs(-1, "获取用户信息失败");

                        Toast.makeText(WxLogin.this.context, "获取用户信息失败", Toast.LENGTH_SHORT).show();

                        StatisticsTracker.trackButtonClick("100052", "微信登录失败", "");
                    }
                });
            }

            // A failed token exchange is reported to the page, toast and statistics exactly like a
            // failed profile request.
            @Override
            public void onError(Throwable e) {
                AppLogger.e("获取用户信息失败");

                e.printStackTrace();

                callback.callJs(-1, "获取用户信息失败");

                Toast.makeText(WxLogin.this.context, "获取用户信息失败", Toast.LENGTH_SHORT).show();

                StatisticsTracker.trackButtonClick("100052", "微信登录失败", "");
            }
        });
    }

    /**
     * Called only from onReceive, so the receiver is removed after its first broadcast.
     */
    private void unregister() {
        if (registered && receiver != null) {
            registered = false;
            context.unregisterReceiver(receiver);
        }
    }
}
