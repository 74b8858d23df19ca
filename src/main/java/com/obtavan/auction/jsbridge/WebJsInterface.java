/*
 * Bridges page script in a WebView to the app. Each @JavascriptInterface method returns app or
 * device information from AppConfig and AppUtils, starts an activity, sends one of the broadcast
 * actions declared here, or starts a login or payment through WeChat, QQ, Weibo or Ping++. login
 * and pingPay store the page's callback function name in callbackName. callJs later runs that
 * function in the WebView with a result flag and a string, then closes the loading dialog that
 * login opened. loginType is static state set when a QQ or Weibo login starts and reset by callJs.
 */
package com.obtavan.auction.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.common.log.AppLogger;
import com.pingplusplus.android.Pingpp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.obtavan.auction.CustomApplication;
import com.obtavan.auction.activity.AboutActivity;
import com.obtavan.auction.activity.ShareActivity;
import com.obtavan.auction.activity.WriteOrderActivity;
import com.obtavan.auction.config.AppConfig;
import com.obtavan.auction.selfUpdate.SelfUpdateHelper;
import com.obtavan.auction.util.AppUtils;
import com.obtavan.auction.util.PreferenceUtil;
import com.obtavan.auction.web.WebActivity;
import com.obtavan.auction.widget.dialog.LoadingDialog;
import com.obtavan.auction.widget.dialog.LoginDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理JS调用Java方法
 */
public class WebJsInterface implements JsBridge {

    /**
     * Broadcast actions: REFRESH_DATA is sent by loginSuccess and logout, REFRESH_PAGE by
     * refreshPage and BACK_PAGE by backPage. The two dismiss actions are sent by dimissDialog and
     * dimissDot. Receivers must register these exact strings.
     */
    public static final String ACTION_REFRESH_DATA = "com.obtavan.auction.REFRESH_DATA";
    public static final String ACTION_REFRESH_PAGE = "com.obtavan.auction.REFRESH_PAGE";
    public static final String ACTION_BACK_PAGE = "com.obtavan.auction.BACK_PAGE";
    public static final String ACTION_DISMISS_DIALOG = "com.obtavan.auction.DIMISS_DIALOG";
    public static final String ACTION_DISMISS_DOT = "com.obtavan.auction.DIMISS_DOT";

    private WebView webView;
    private Context context;
    private WxLogin wxLogin;
    private QqLogin qqLogin;
    private WeiboLogin weiboLogin;
    private LoadingDialog loadingDialog;
    /**
     * Name of the page function that callJs will call. It is set from the callback key in login or
     * from the callback argument of pingPay, and kept until the next such call.
     */
    private String callbackName = "";
    public static String successUrl;
    public static String cancelUrl;

    /**
     * Set to 1 when a Weibo login starts and 0 for QQ, left unchanged for WeChat, and reset to -1
     * in callJs. It is static, so every instance and other classes see one value.
     */
    public static int loginType = -1;

    /**
     * Prefixed to a script so that loadUrl runs it in the page instead of navigating.
     */
    private static final String JS_PREFIX = "javascript:";

    /**
     * context is cast to Activity in update and pingPay and checked against WebActivity in several
     * other methods, so it is normally the hosting activity.
     */
    public WebJsInterface(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    /**
     * 打印日志
     */
    @Override
    @JavascriptInterface
    public void log(String msg) {
        AppLogger.e("log msg = " + msg);
    }

    /**
     * 弹出 Toast 信息
     */
    @Override
    @JavascriptInterface
    public void toast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 关于界面
     */
    @Override
    @JavascriptInterface
    public void about() {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    /**
     * 获取设备唯一标识,系统Id
     */
    @Override
    @JavascriptInterface
    public String getUUID() {
        return AppUtils.deviceUuid(context);
    }

    /**
     * 获取应用Id
     */
    @Override
    @JavascriptInterface
    public String getAppId() {
        return AppConfig.appId;
    }

    /**
     * 应用渠道号
     */
    @Override
    @JavascriptInterface
    public String getChannelId() {
        return AppConfig.channel;
    }

    /**
     * 获取设备Id
     */
    @Override
    @JavascriptInterface
    public String getDeviceId() {
        return AppConfig.deviceId;
    }

    /**
     * 获取版本号
     */
    @Override
    @JavascriptInterface
    public int getVersionCode() {
        return AppConfig.verCode;
    }

    /**
     * 获取版本名称
     */
    @Override
    @JavascriptInterface
    public String getVersionName() {
        return AppUtils.getVersionName();
    }

    /**
     * 获取包名
     */
    @Override
    @JavascriptInterface
    public String getPackageName() {
        return AppUtils.getPackageName();
    }

    /**
     * 更新版本
     */
    @Override
    @JavascriptInterface
    public void update() {
        SelfUpdateHelper.checkUpdateNow((Activity) context);
    }

    /**
     * 登录 ("QQ" or "WX" or "WB" and  callback )
     *
     * @param data from|QQ => QQ登录
     *             from|WX => 微信登录
     *             from|WB => 新浪微博登录
     */
    @Override
    @JavascriptInterface
    public void login(String data) {
        AppLogger.e("login data = " + data);
        // Empty data stops here, before any dialog is created.
        if (TextUtils.isEmpty(data)) {
            Toast.makeText(context, "参数不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // Each call replaces the dialog in the field. It is shown only after the chosen app passes
        // its install check, and callJs or dismissLoading closes it.
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage("请稍后");
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

        String from = "";
        try {
            // Example: {"from":"QQ","callback":"onLogin"} sets from to QQ and callbackName to
            // onLogin. A missing key gives an empty string. Malformed JSON leaves from empty and
            // callbackName at its previous value.
            JSONObject object = new JSONObject(data);
            from = object.has("from") ? object.getString("from") : "";
            callbackName = object.has("callback") ? object.getString("callback") : "";
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A from value other than WB, WX or QQ matches no case, so nothing is shown or started.
        switch (from) {
            case "WB":
                if (!AppUtils.isPackageInstalled("com.sina.weibo")) {
                    Toast.makeText(context, "请先安装微博", Toast.LENGTH_SHORT).show();
                    return;
                }
                // loginType is set before the SDK flow begins. The WeChat branch does not set it.
                loginType = 1;
                loadingDialog.show();
                // Each call builds a fresh helper for the chosen platform and hands it this
                // bridge.
                weiboLogin = new WeiboLogin(context, this);
                weiboLogin.login();
                break;
            case "WX":
                if (!CustomApplication.mWXApi.isWXAppInstalled()) {
                    Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
                    return;
                }
                loadingDialog.show();
                wxLogin = new WxLogin(context, this);
                wxLogin.login();
                break;
            case "QQ":
                if (!AppUtils.isPackageInstalled("com.tencent.mobileqq")) {
                    Toast.makeText(context, "请先安装QQ", Toast.LENGTH_SHORT).show();
                    return;
                }
                loginType = 0;
                loadingDialog.show();
                qqLogin = new QqLogin(context, this);
                qqLogin.login();
                break;
        }
    }

    /**
     * 登录成功
     */
    @Override
    @JavascriptInterface
    public void loginSuccess(String openId, String userId, int isFirst) {
        AppLogger.e("loginSuccess openId = " + openId + "  userId = " + userId + " isFirst = " + isFirst);
        // isFirst is always stored. An empty openId or userId keeps its previous value, both in
        // AppConfig and in the userInfo preferences.
        AppConfig.isFirst = isFirst;

        if (!TextUtils.isEmpty(openId)) {
            AppConfig.openId = openId;
            PreferenceUtil.putValue("userInfo", "openId", AppConfig.openId);
        }

        if (!TextUtils.isEmpty(userId)) {
            AppConfig.userId = userId;
            PreferenceUtil.putValue("userInfo", "userId", AppConfig.userId);
        }

        // This refresh broadcast carries no position extra, unlike the one from logout.
        Intent intent = new Intent(ACTION_REFRESH_DATA);
        context.sendBroadcast(intent);

        // The page's own activity is finished only when WebActivity.finishOnLoginSuccess is set.
        if (context instanceof WebActivity && WebActivity.finishOnLoginSuccess) {
            ((WebActivity) context).finish();
        }
    }

    /**
     * 退出登录，清空用户信息
     */
    @Override
    @JavascriptInterface
    public void logout(int position) {
        AppLogger.e("logout position = " + position);
        // The ids are cleared in memory and in preferences before the broadcast, so receivers that
        // reload see the logged-out state.
        AppConfig.openId = "";
        AppConfig.userId = "";
        PreferenceUtil.putValue("userInfo", "userId", "");
        PreferenceUtil.putValue("userInfo", "openId", "");
        Intent intent = new Intent(ACTION_REFRESH_DATA);
        intent.putExtra("position", position);
        context.sendBroadcast(intent);
    }

    /**
     * ping++支付
     */
    @Override
    @JavascriptInterface
    public void pingPay(String callback, String charge) {
        AppLogger.e("pingPay callback = " + callback + "  charge = " + charge);
        // Returns only when both arguments are empty. If just one is empty the call goes on; for
        // example, an empty callback still starts payment, with callbackName set to empty.
        if (TextUtils.isEmpty(callback) && TextUtils.isEmpty(charge)) {
            Toast.makeText(context, "参数不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        callbackName = callback;
        // The cast throws ClassCastException unless context is an Activity.
        Pingpp.createPayment((Activity) context, charge);
    }

    /**
     * 微信原生支付
     */
    @Override
    @JavascriptInterface
    public void thirdPay(String payJson) {
        AppLogger.e("thirdPay payJson = " + payJson);
        if (TextUtils.isEmpty(payJson)) {
            Toast.makeText(context, "参数不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!CustomApplication.mWXApi.isWXAppInstalled()) {
            Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        // optString with an empty default turns missing keys into empty fields instead of errors.
        // Only malformed JSON reaches the catch, and then no request is sent.
        try {
            JSONObject object = new JSONObject(payJson);
            PayReq payReq = new PayReq();
            payReq.appId = object.optString("appid", "");
            payReq.partnerId = object.optString("partnerid", "");
            payReq.prepayId = object.optString("prepayid", "");
            payReq.packageValue = object.optString("package", "");
            payReq.nonceStr = object.optString("noncestr", "");
            payReq.timeStamp = object.optString("timestamp", "");
            payReq.sign = object.optString("sign", "");
            // The success and cancel URLs are stored in AppConfig before the request is sent.
            AppConfig.successUrl = object.optString("success_url", "");
            AppConfig.cancelUrl = object.optString("cancel_url", "");
            CustomApplication.mWXApi.sendReq(payReq);
        } catch (JSONException e) {
            AppLogger.e("thirdPay err = " + e.toString());
        }
    }

    /**
     * 打开 URL
     */
    @Override
    @JavascriptInterface
    public void openUrl(String url) {
        AppLogger.e("openUrl url = " + url);
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "参数不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("from", 4);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * 关闭当前页面
     */
    @Override
    @JavascriptInterface
    public void back() {
        AppLogger.e("back");
        // Does nothing when the bridge belongs to any other context.
        if (context instanceof WebActivity)
            ((WebActivity) context).finish();
    }

    /**
     * 提示跳转登录
     */
    @Override
    @JavascriptInterface
    public void loginDialog() {
        // The dialog can be dismissed with the back button or by touching outside it.
        LoginDialog dialog = new LoginDialog(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 刷新 Android 页面
     */
    @Override
    @JavascriptInterface
    public void refreshPage(int position) {
        AppLogger.e("refreshPage position = " + position);
        Intent intent = new Intent(ACTION_REFRESH_PAGE);
        intent.putExtra("position", position);
        // The broadcast is sent before the activity finishes.
        context.sendBroadcast(intent);
        if (context instanceof WebActivity)
            ((WebActivity) context).finish();
    }

    /**
     * 回退 Android 页面
     */
    @Override
    @JavascriptInterface
    public void backPage(int position) {
        AppLogger.e("backPage position = " + position);
        Intent intent = new Intent(ACTION_BACK_PAGE);
        intent.putExtra("position", position);
        context.sendBroadcast(intent);
        if (context instanceof WebActivity)
            ((WebActivity) context).finish();
    }

    /**
     * 跳转分享界面
     */
    @Override
    @JavascriptInterface
    public void share(String data) {
        AppLogger.e("share data = " + data);
        if (TextUtils.isEmpty(data)) {
            Toast.makeText(context, "参数不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, ShareActivity.class);
        // The raw string is passed on unparsed under the data extra.
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    /**
     * 执行写订单操作
     */
    @Override
    @JavascriptInterface
    public void writeOrder(String data) {
        AppLogger.e("writeOrder data = " + data);
        if (TextUtils.isEmpty(data)) {
            Toast.makeText(context, "参数不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, WriteOrderActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    /**
     * 打开浏览器,跳转到外部浏览器
     */
    @Override
    @JavascriptInterface
    public void turnBrowser(String url) {
        AppLogger.e("turnBrowser url = " + url);
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "参数不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        // Implicit VIEW intent, so the system picks an app for the URI. If no app can handle it,
        // startActivity throws ActivityNotFoundException.
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Sends ACTION_DISMISS_DIALOG with a type extra. Type 1 adds url, type 2 adds position, and
     * other types carry only type. Example: {"type":2,"position":3} gives type 2 and position 3. A
     * missing type, or a missing url or position for types 1 and 2, throws JSONException, so
     * nothing is broadcast.
     */
    @Override
    @JavascriptInterface
    public void dimissDialog(String data) {
        AppLogger.e("dimissDialog data = " + data);
        if (TextUtils.isEmpty(data)) {
            Toast.makeText(context, "参数不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Intent intent = new Intent(WebJsInterface.ACTION_DISMISS_DIALOG);
            JSONObject object = new JSONObject(data);
            int type = object.getInt("type");
            if (type == 1)
                intent.putExtra("url", object.getString("url"));
            else if (type == 2)
                intent.putExtra("position", object.getInt("position"));
            intent.putExtra("type", type);
            context.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    @JavascriptInterface
    public void dimissDot() {
        AppLogger.e("dimissDot");
        Intent intent = new Intent(WebJsInterface.ACTION_DISMISS_DOT);
        context.sendBroadcast(intent);
    }

    /**
     * Delivers a login or payment result to the page. For example, callbackName onLogin, flag 1
     * and json ok give javascript:onLogin(1,"ok"). json goes between double quotes unchanged, so
     * it must hold no unescaped quote. loginType is reset to -1 on every call, whatever the flag.
     */
    public void callJs(int flag, String json) {
        loginType = -1;
        String script = String.format(JS_PREFIX + callbackName + "(%d,\"%s\")", flag, json);
        AppLogger.e("methodName = " + script);
        // With no WebView the script is skipped, but the loading dialog is still dismissed.
        if (webView != null)
            webView.loadUrl(script);
        dismissLoading();
    }

    public void dismissLoading() {
        // Nulling the field makes a second call do nothing until login creates a new dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
