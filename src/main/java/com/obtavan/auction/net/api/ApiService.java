/*
 * Declares the Retrofit endpoints as typed calls. Relative paths resolve against the base URL
 * given when the client is first built, @Query parameters are appended to the query string, and
 * responses are parsed into the model classes.
 */
package com.obtavan.auction.net.api;

import com.obtavan.auction.model.AccountModel.WBUserInfoModel;
import com.obtavan.auction.model.AccountModel.WXUserInfoModel;
import com.obtavan.auction.model.AccountModel.WxTokenModel;
import com.obtavan.auction.model.AreaModel;
import com.obtavan.auction.model.HomeModel;
import com.obtavan.auction.model.ReGoodsModel;
import com.obtavan.auction.model.StartUpModel;
import com.obtavan.auction.model.StateModel;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    @GET ("Frame/startbanner")
    Call<StartUpModel> fetchStartBanner (
            @Query ("channel") String channel,
            @Query ("verCode") int verCode
            );

    /**
     * There is no path here; the caller passes an absolute URL, and Retrofit uses it in place of
     * the base URL.
     */
    @GET
    Call<WxTokenModel> fetchWxToken (@Url String url);

    @GET
    Call<WXUserInfoModel> fetchWxUserInfo (@Url String url);

    @GET
    Call<WBUserInfoModel> fetchWbUserInfo (@Url String url);

    /**
     * A boolean query is sent as the text true or false, and Retrofit leaves a null String query
     * out of the URL.
     */
    @GET ("Frame/loanFrame")
    Call<HomeModel> fetchLoanFrame (
            @Query ("deviceInfo") String deviceInfo,
            @Query ("channel") String channel,
            @Query ("verCode") int verCode,
            @Query ("openid") String openId,
            @Query ("isEnter") boolean isEnter,
            @Query ("inviteCode") String inviteCode
    );

    @GET ("Frame/getActArea")
    Call<AreaModel> fetchActArea (
            @Query ("chanel") String channel,
            @Query ("verCode") int verCode,
            @Query ("uuid") String uuid,
            @Query ("openid") String openId
    );

    @GET ("Frame/hotGoods")
    Call<ReGoodsModel> fetchHotGoods (
            @Query ("chanel") String channel,
            @Query ("verCode") int verCode,
            @Query ("openid") String openId,
            @Query ("uuid") String uuid,
            @Query ("isNew") boolean isNew
    );

    @Multipart
    @POST ("Ordershowlist/doShow")
    Call<StateModel> uploadOrderShow (@PartMap Map<String, RequestBody> requestMap);

}
