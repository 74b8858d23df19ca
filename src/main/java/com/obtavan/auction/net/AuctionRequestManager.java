/*
 * Sends the app's API requests through one lazily created singleton. Each method builds a Retrofit
 * call from ApiService, records it in the inherited pendingCalls under its model class, and
 * enqueues it with an ApiCallback. That callback removes the entry on completion and forwards the
 * result to the caller's ResultCallback. Because the key is the model class, starting a second
 * request of the same type replaces the tracked call, so cancelCall and hasPendingCall see only
 * the newest one. The third-party sign-in calls pass full URLs instead of relative paths.
 */
package com.obtavan.auction.net;

import android.content.ClipboardManager;
import android.content.Context;

import com.google.gson.Gson;
import com.obtavan.auction.CustomApplication;
import com.obtavan.auction.net.api.ApiService;
import com.obtavan.auction.config.AppConfig;
import com.obtavan.auction.config.AuthConfig;
import com.obtavan.auction.model.AccountModel.WBUserInfoModel;
import com.obtavan.auction.model.AccountModel.WXUserInfoModel;
import com.obtavan.auction.model.AccountModel.WxTokenModel;
import com.obtavan.auction.model.AreaModel;
import com.obtavan.auction.model.DeviceInfoModel;
import com.obtavan.auction.model.HomeModel;
import com.obtavan.auction.model.ReGoodsModel;
import com.obtavan.auction.model.StartUpModel;
import com.obtavan.auction.model.StateModel;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;

import com.common.log.AppLogger;

public class AuctionRequestManager extends BaseRetrofitClient {

    private static volatile AuctionRequestManager instance;

    /**
     * Double-checked lazy init; the field is volatile, so the outer null check sees a fully built
     * instance on every thread.
     */
    public static AuctionRequestManager getInstance () {
        if (instance == null) {
            synchronized (AuctionRequestManager.class) {
                if (instance == null) {
                    instance = new AuctionRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * createService reuses the client's single Retrofit instance, so each call only builds a new
     * service proxy; the base URL counts only on the very first call.
     */
    private ApiService getApiService () {
        return createService (ApiService.class, AppConfig.baseUrl);
    }

    public void getStartUpInfo (ResultCallback<StartUpModel> callback) {
        Call<StartUpModel> call = getApiService ().fetchStartBanner (AppConfig.channel, AppConfig.verCode);
        pendingCalls.put (StartUpModel.class, call);
        call.enqueue (new ApiCallback<> (pendingCalls, StartUpModel.class, callback));
    }

    public void requestHomeData (ResultCallback<HomeModel> callback) {
        String deviceInfo = "";
        // Device info is sent as JSON only when AppConfig.isEnter is set; otherwise the query
        // carries an empty string.
        if (AppConfig.isEnter) {
            DeviceInfoModel deviceInfoModel = new DeviceInfoModel ();
            deviceInfo = new Gson().toJson (deviceInfoModel);
        }
        AppLogger.log (deviceInfo);

        ClipboardManager clipboardManager = (ClipboardManager)
                CustomApplication.getContext ().getSystemService (Context.CLIPBOARD_SERVICE);
        // If getText returns null because the clipboard holds no text, the invite code stays
        // empty.
        CharSequence clipText = clipboardManager.getText ();
        String inviteCode = "";
        if (clipText != null) {
            inviteCode = clipText.toString ().trim ();
            // Accepts 7 or 8 letters and digits with at least one of each: "ab12cd3" passes, while
            // "1234567" and "abcdefg" fail and are sent as an empty code.
            boolean matches = inviteCode.matches ("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{7,8}$");
            AppLogger.e ("matches = " + matches);
            inviteCode = matches ? inviteCode : "";
            AppLogger.e ("inviteCode = " + inviteCode);
        }

        Call<HomeModel> call = getApiService ().fetchLoanFrame (deviceInfo,
                AppConfig.channel, AppConfig.verCode, AppConfig.openId, AppConfig.isEnter, inviteCode);
        pendingCalls.put (HomeModel.class, call);
        call.enqueue (new ApiCallback<> (pendingCalls, HomeModel.class, callback));
    }

    public void requestAreaData (ResultCallback<AreaModel> callback) {
        Call<AreaModel> call = getApiService ().fetchActArea (AppConfig.channel, AppConfig.verCode, AppConfig.uuid, AppConfig.openId);
        pendingCalls.put (AreaModel.class, call);
        call.enqueue (new ApiCallback<> (pendingCalls, AreaModel.class, callback));
    }

    public void requestRecommendGoods (ResultCallback<ReGoodsModel> callback) {
        Call<ReGoodsModel> call = getApiService ().fetchHotGoods (AppConfig.channel,
                AppConfig.verCode, AppConfig.openId, AppConfig.uuid, true);
        pendingCalls.put (ReGoodsModel.class, call);
        call.enqueue (new ApiCallback<> (pendingCalls, ReGoodsModel.class, callback));
    }

    public void getWxAccessToken (String code, ResultCallback<WxTokenModel> callback) {
        // The whole token URL, including the code and grant type, goes through @Url, so the
        // Retrofit base URL is not used.
        String url = AuthConfig.weixinTokenUrl + "?appid=" + AuthConfig.wxAppId
                + "&secret=" + AuthConfig.wxAppSecret + "&code=" + code + "&grant_type=authorization_code";

        Call<WxTokenModel> call = getApiService ().fetchWxToken (url);
        pendingCalls.put (WxTokenModel.class, call);
        call.enqueue (new ApiCallback<> (pendingCalls, WxTokenModel.class, callback));
    }

    public void getWxUserInfo (String access_token, String openid, ResultCallback<WXUserInfoModel> callback) {
        // Uses the WeChat user-info endpoint as an absolute URL, which likewise bypasses the base
        // URL.
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;

        Call<WXUserInfoModel> call = getApiService ().fetchWxUserInfo (url);
        pendingCalls.put (WXUserInfoModel.class, call);
        call.enqueue (new ApiCallback<> (pendingCalls, WXUserInfoModel.class, callback));
    }
    
    public void getWeiboUserInfo (String access_token, String uid, ResultCallback<WBUserInfoModel> callback) {
        // Built the same way as the other sign-in URLs; access_token and uid are joined in without
        // encoding, so they must already be URL-safe.
        String url = AuthConfig.weiboUserInfoUrl + "?access_token=" + access_token + "&uid=" + uid;

        Call<WBUserInfoModel> call = getApiService ().fetchWbUserInfo (url);
        pendingCalls.put (WBUserInfoModel.class, call);
        call.enqueue (new ApiCallback<> (pendingCalls, WBUserInfoModel.class, callback));
    }

    public void uploadOrderShow (Map<String, RequestBody> params, ResultCallback<StateModel> callback) {
        // Sent as a multipart request, with one part per map entry named by its key.
        Call<StateModel> call = getApiService ().uploadOrderShow (params);
        pendingCalls.put (StateModel.class, call);
        call.enqueue (new ApiCallback<> (pendingCalls, StateModel.class, callback));
    }
}
