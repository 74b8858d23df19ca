/*
 * Holds settings and runtime state for the whole process as mutable static fields: server and page
 * addresses, app and device identifiers, login ids, home-page flags and push state. Fields built
 * from baseUrl or channel are computed once when the class loads, so later assignments to baseUrl
 * or channel do not change logUrl, selfUpdateUrl, the tab page addresses or extraBuildInfo.
 */
package com.obtavan.auction.config;

import android.net.Uri;
import android.text.TextUtils;

import com.umeng.message.entity.UMessage;

/**
 * 应用的配置和运行状态：服务器地址、页面地址、应用标识、登录信息、首页状态和推送消息
 */
public class AppConfig {

    /**
     * 服务器地址，默认指向本机的替身服务器，可用系统属性 auction.server 修改（以 / 结尾）
     */
    public static String baseUrl = System.getProperty("auction.server", "http://127.0.0.1:8360/");
    public static String logUrl = baseUrl + "log";
    public static String selfUpdateUrl = baseUrl + "selfUpdate";

    /**
     * 地址是否在应用服务器（baseUrl 的主机）上；只有这样的页面在带 js 桥的 WebView 里打开
     */
    public static boolean isAppPage(String url) {
        // Compares only the host, so scheme, port and path are ignored. A relative address such as
        // "a.html" has no host and does not match, while an address on baseUrl's host with another
        // port does.
        return TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(baseUrl).getHost());
    }

    /**
     * 底部标签的页面地址，首页数据返回后由 UrlConfigUpdater 替换为服务器下发的地址
     */
    public static String newDealUrl = baseUrl + "newdeal.html";     // 最新成交
    public static String relationUrl = baseUrl + "relation.html";   // 分享
    public static String goodsListUrl = baseUrl + "goodsList.html"; // 商品列表
    public static String myUrl = baseUrl + "my.html";               // 我的
    public static String loginUrl = baseUrl + "login.html";         // 登录（未登录时的我的）
    /**
     * Detail and record addresses start empty; no default is built from baseUrl.
     */
    public static String goodsDetailUrl = "";
    public static String recordUrl = "";

    // 微信支付结果页
    public static String successUrl = "";
    public static String cancelUrl = "";

    /**
     * 应用标识，启动时由 CustomApplication 从包信息和设备读取
     */
    public static String appId = "";
    public static String channel = "default";
    public static String deviceId = "";
    public static String uuid = "";
    public static int verCode = 0;
    public static String productId = "1";
    public static String clientType = "1";
    public static String extraVersionInfo = "release";
    /**
     * Copies the value channel has at class load ("default"); it is not a live reference.
     */
    public static String extraBuildInfo = channel;

    // 登录信息
    public static String openId = "";
    public static String userId = "";

    // 首页状态
    public static boolean isEnter = true;
    public static int isFirst = 0;
    public static boolean hasDot = false;
    public static int dotType = 0;
    public static int earnDialogFlag = 0;
    public static boolean homeReleased = false;
    public static String categoryId = "";

    // 推送
    public static UMessage pendingPushMessage;
    public static String pushMessageId = "";
}
