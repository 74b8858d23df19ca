package com.obtavan.auction.jsbridge;

import android.webkit.JavascriptInterface;

public interface JsBridge {
    /**
     * toast信息
     */
    @JavascriptInterface
    void toast(String message);

    /**
     * 获取当前版本号
     */
    @JavascriptInterface
    String getVersionName();

    /**
     * 获取版本编号
     */
    @JavascriptInterface
    int getVersionCode();

    /**
     * 获取包名
     */
    @JavascriptInterface
    String getPackageName();

    /**
     * 打印一些日志
     */
    @JavascriptInterface
    void log(String msg);

    /**
     * 分享
     */
    @JavascriptInterface
    void share(String param);

    /**
     * 登录
     */
    @JavascriptInterface
    void login(String arg);

    /**
     * dialog登录
     */
    @JavascriptInterface
    void loginDialog();

    /**
     * 登录之后的
     */
    @JavascriptInterface
    void loginSuccess(String userInfo, String token, int expiresInt);

    /**
     * 退出登录
     */
    @JavascriptInterface
    void logout(int callbackId);

    /**
     * 返回页面
     */
    @JavascriptInterface
    void backPage(int dialogCallback);

    @JavascriptInterface
    void writeOrder(String headers);

    /**
     * 调用ping++支付
     */
    @JavascriptInterface
    void pingPay(String charge, String orderNo);

    /**
     * 返回
     */
    @JavascriptInterface
    void back();

    /**
     * 刷新当前页面
     */
    @JavascriptInterface
    void refreshPage(int dialogCallback);

    /**
     * 用手机自带浏览器打开url
     */
    @JavascriptInterface
    void turnBrowser(String url);

    /**
     * 关于
     */
    @JavascriptInterface
    void about();

    /**
     * 应用内跳转
     */
    @JavascriptInterface
    void openUrl(String url);

    /**
     * 第三方支付
     */
    @JavascriptInterface
    void thirdPay(String pageParam);

    /**
     * 升级
     */
    @JavascriptInterface
    void update();

    /**
     * 获取系统的uuid
     */
    @JavascriptInterface
    String getUUID();

    /**
     * 获取应用的id
     */
    @JavascriptInterface
    String getAppId();

    /**
     * 获取设备id
     */
    @JavascriptInterface
    String getDeviceId();

    /**
     * 获取渠道id
     */
    @JavascriptInterface
    String getChannelId();

    /**
     * dialog dimiss
     */
    @JavascriptInterface
    void dimissDialog(String reason);


    /**
     * 消除小红点
     */
    @JavascriptInterface
    void dimissDot();
}
