/*
 * Declares the calls a web page running in the app's WebView can make into native code, each
 * marked with @JavascriptInterface. Methods that return a String or int hand a value straight back
 * to the script. The void methods start native work such as showing a toast, starting a login,
 * paying, navigating or updating, and return nothing to the script.
 */
package com.obtavan.auction.jsbridge;

import android.webkit.JavascriptInterface;

/**
 * Several commands take their input as one string (data, charge, payJson). The interface fixes no
 * format for these strings, so the implementing class and the page must agree on one.
 */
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
    void share(String data);

    /**
     * 登录
     */
    @JavascriptInterface
    void login(String data);

    /**
     * dialog登录
     */
    @JavascriptInterface
    void loginDialog();

    /**
     * 登录之后的
     */
    @JavascriptInterface
    void loginSuccess(String openId, String userId, int isFirst);

    /**
     * 退出登录
     */
    @JavascriptInterface
    void logout(int position);

    /**
     * 返回页面
     */
    @JavascriptInterface
    void backPage(int position);

    /**
     * Takes the order as a single string and, like the other void commands, returns nothing to the
     * script.
     */
    @JavascriptInterface
    void writeOrder(String data);

    /**
     * 调用ping++支付
     */
    @JavascriptInterface
    void pingPay(String callback, String charge);

    /**
     * 返回
     */
    @JavascriptInterface
    void back();

    /**
     * 刷新当前页面
     */
    @JavascriptInterface
    void refreshPage(int position);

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
    void thirdPay(String payJson);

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
    void dimissDialog(String data);


    /**
     * 消除小红点
     */
    @JavascriptInterface
    void dimissDot();
}
