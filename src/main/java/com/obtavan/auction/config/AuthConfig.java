package com.obtavan.auction.config;

/**
 * 授权相关的数据, 如APP id, secret等
 */
public class AuthConfig {

    /**
     * Endpoint that exchanges a WeChat OAuth code for an access token.
     */
    public static final String weixinTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token";

    /**
     * App ids and keys that the QQ, WeChat and Weibo SDKs and the WeChat token call are given.
     */
    public static String qqAppId = "";
    public static String wxAppId = "";
    public static String wxAppSecret = "";

    public static String weiboAppKey = "";

    public static final String weiboUserInfoUrl = "https://api.weibo.com/2/users/show.json";
    public static final String weiboRedirectUrl = "https://api.weibo.com/oauth2/default.html";
    public static final String weiboScopes =
            "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";

    /**
     * Keys for the push and analytics service and for the vendor push channel.
     */
    public static final String umengAppKey = "YOUR_UMENG_APP_KEY";
    public static final String umengAppSecret = "YOUR_UMENG_APP_SECRET";

    public static final String xiaomiAppId = "YOUR_XIAOMI_APP_ID";
    public static final String xiaomiAppKey = "YOUR_XIAOMI_APP_KEY";
}
