/*
 * Hosts a single WebView page whose address comes from the launching intent's "url" extra. It
 * shows an error layout with a retry button when there is no network, the url is empty or loading
 * fails. onCreate builds the views and the JavaScript bridge, applies the WebView settings,
 * registers a broadcast receiver and loads the page; onNewIntent runs the same loading path with a
 * new url. Results from other screens arrive in onActivityResult and go to third-party login, to
 * the page's scripts for payments, or to the chooser chrome client for photos.
 */
package com.obtavan.auction.web;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.log.AppLogger;
import com.pingplusplus.android.Pingpp;
import com.umeng.message.PushAgent;
import com.obtavan.auction.R;
import com.obtavan.auction.activity.TakePhotoActivity;
import com.obtavan.auction.config.AppConfig;
import com.obtavan.auction.jsbridge.QqLogin;
import com.obtavan.auction.jsbridge.WebJsInterface;
import com.obtavan.auction.jsbridge.WeiboLogin;
import com.obtavan.auction.util.NetworkUtil;
import com.obtavan.auction.util.StatusBarUtil;
import com.obtavan.auction.util.StorageDirs;
import com.obtavan.auction.widget.ChooserChromeClient;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 加载页面的Activity
 * 操作环境变量
 */
public class WebActivity extends AppCompatActivity {

    /**
     * Sent once from onDestroy when a dot-dismiss broadcast arrived while this screen was open.
     */
    public static final String DISMISS_MY_DOT_ACTION = "com.obtavan.auction.DIMISS_MY_DOT";
    /**
     * On receipt, this screen broadcasts BACK_PAGE with position 2 and then finishes.
     */
    public static final String CLOSE_WEB_ACTIVITY_ACTION = "com.obtavan.auction.CLOSE_WEBACTIVITY";
    public static final String REFRESH_WEB_ACTIVITY_ACTION = "com.obtavan.auction.REFRESH_WEBACTIVITY";

    /**
     * Set by the dot-dismiss broadcast so the DISMISS_MY_DOT_ACTION broadcast is deferred to
     * onDestroy instead of going out on every receipt.
     */
    private boolean pendingDismissDot=false;

    /**
     * Static, so one value is shared by all instances. loadFromIntent clears it for the login or
     * registration page when from is 2 or 5, and onDestroy sets it back to true.
     */
    public static boolean finishOnLoginSuccess = true;

    private WebView webView;

    private LinearLayout errorLayout;
    private TextView retryView;

    private WebJsInterface jsBridge;

    private String url;

    /**
     * Caller code from the "from" extra, 0 when absent. Only 2 and 5 affect finishOnLoginSuccess;
     * any other value just loads the page.
     */
    private int from;
    private ChooserChromeClient chromeClient;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in onCreate admits only these three actions.
            switch (intent.getAction()) {
                case "com.obtavan.auction.DIMISS_DOT":
                    // The shared dot state is cleared at once, but the broadcast that reports it
                    // waits for onDestroy through pendingDismissDot.
                    AppConfig.dotType = 0;
                    AppConfig.hasDot = false;
                    pendingDismissDot=true;
                    break;
                case REFRESH_WEB_ACTIVITY_ACTION:
                    //订单付款完成后 刷新购物车和订单页
                    webView.reload();
                    break;
                case CLOSE_WEB_ACTIVITY_ACTION:
                    //订单付款后 返回我的 关闭订单页
                    Intent backPageIntent = new Intent("com.obtavan.auction.BACK_PAGE");
                    backPageIntent.putExtra("position", 2);
                    sendBroadcast(backPageIntent);
                    finish();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before setContentView, so the status bar mode is in place before the layout is
        // inflated.
        StatusBarUtil.setTranslucentStatus(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        PushAgent.getInstance(this).onAppStart();

        // initViews must run first because it creates jsBridge. initWebSettings adds jsBridge to
        // the WebView, so reversing the two calls would pass a null bridge.
        initViews();
        initWebSettings();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obtavan.auction.DIMISS_DOT");
        filter.addAction(REFRESH_WEB_ACTIVITY_ACTION);
        filter.addAction(CLOSE_WEB_ACTIVITY_ACTION);
        registerReceiver(receiver, filter);

        // Later intents take the same path through onNewIntent.
        loadFromIntent(getIntent());
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.auction_base_web);

        errorLayout = (LinearLayout) findViewById(R.id.auction_web_error_layout);
        retryView = (TextView) errorLayout.findViewById(R.id.auction_retry);
        // Kept hidden until loadPage chooses between the page and the error layout.
        webView.setVisibility(View.GONE);


        // Retry reloads only when a network is available; otherwise it shows a toast and leaves
        // the error layout up.
        retryView.setOnClickListener(view -> {
            if (NetworkUtil.isNetworkAvailable(WebActivity.this)) {
                loadPage();
            } else {
                Toast.makeText(WebActivity.this, R.string.auction_network_error, Toast.LENGTH_SHORT).show();
            }
        });

        StatusBarUtil.addStatusBarPlaceholder(this);
        jsBridge = new WebJsInterface(this, webView);
    }

    /**
     * 初始化WebSettings
     */
    private void initWebSettings() {
        WebSettings settings = webView.getSettings();
        //js支持
        settings.setJavaScriptEnabled(true);
        // 1024 * 1024 * 5 = 5,242,880 bytes, i.e. 5 MB.
        settings.setAppCacheMaxSize(1024 * 1024 * 5);
        //启用数据库存储
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);

        // One private app directory holds the app cache, the web databases and the geolocation
        // data.
        String dbPath = this.getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(dbPath);
        settings.setDatabasePath(dbPath);
        settings.setGeolocationDatabasePath(dbPath);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images stay blocked until onPageFinished lifts the block.
        settings.setBlockNetworkImage(true);
        webView.setWebViewClient(new WebPageClient());

        chromeClient = new ChooserChromeClient(this);
        webView.setWebChromeClient(chromeClient);

        // Page scripts reach the bridge as window.Auction.
        webView.addJavascriptInterface(jsBridge, "Auction");
        webView.setClickable(true);
        // Returning false leaves long clicks to the WebView's own handling.
        webView.setOnLongClickListener(v -> false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadFromIntent(intent);
    }

    private void loadFromIntent(Intent intent) {
        if (intent != null) {
            // When the extras are missing, from defaults to 0 and url is null.
            from = intent.getIntExtra("from", 0);
            url = intent.getStringExtra("url");
            AppLogger.e("from = " + from);
            AppLogger.e("url = " + url);
            switch (from) {
                case 2:
                    // Either page on its own clears the flag; cases 2 and 5 run the same two
                    // checks.
                    if (url.contains("/front/view/app/login/index.html")) {
                        finishOnLoginSuccess = false;
                    }
                    if (url.contains("/front/view/app/login/reg.html")) {
                        finishOnLoginSuccess = false;
                    }
                    break;
                case 5:
                    //跳到登录页
                    if (url.contains("/front/view/app/login/index.html")) {
                        finishOnLoginSuccess = false;
                    }
                    //跳到注册页
                    if (url.contains("/front/view/app/login/reg.html")) {
                        finishOnLoginSuccess = false;
                    }
                    break;
            }
            // Called for every non-null intent, so each new intent replaces the current page.
            loadPage();
        }
    }


    /**
     * 加载页面
     */
    private void loadPage() {
        // The error layout shows both with no network and with an empty url. Only a non-empty url
        // with a network hides the error layout and loads the page.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            webView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            if (TextUtils.isEmpty(url)) {
                webView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            } else {
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and leaves the screen only when goBackIfPossible
        // returns false.
        if (!goBackIfPossible()) {
            super.onBackPressed();
        }
    }

    /**
     * 返回到上一页
     *
     * @return 是否已经返回到上一页
     */
    public boolean goBackIfPossible() {
        if (webView != null) {
            // This local shadows the url field and holds the page now shown, which can differ from
            // the one first loaded.
            String url = webView.getUrl();
            // On the login page, or with no url, history is not walked, so back closes the screen.
            if (!TextUtils.isEmpty(url) && !url.contains(AppConfig.loginUrl)) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }
        }
        return false;
    }

    /***
     * 释放资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the static flag so the next WebActivity starts with finishing on login enabled.
        finishOnLoginSuccess = true;
        if (webView != null) {
            // The WebView is removed from its parent before it is stopped and destroyed.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        // Delivers the deferred dot broadcast at most once per instance.
        if (pendingDismissDot){
            sendBroadcast(new Intent(DISMISS_MY_DOT_ACTION));
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1025 is the photo-album permission request and 1026 the camera one. A denied or empty
        // result only shows a toast.
        if (requestCode == 1025) {
            // 请求打开相册权限
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "获取相册权限失败", Toast.LENGTH_SHORT).show();
            } else {
                Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK);
                // if you want video type "video/*"
                pickPhotoIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Request code 1 comes back through onActivityResult to the chrome client.
                startActivityForResult(pickPhotoIntent, 1);
            }
        } else if (requestCode == 1026) {
            // 请求打开相机权限
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "获取相机权限失败", Toast.LENGTH_SHORT).show();
            } else {

                String fileSavePath;

                // The file name is the current time in yyyy-MM-dd HH:mm:ss form plus ".png", so
                // two requests in the same second get the same path.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String fileName = format.format(new Date(System.currentTimeMillis()));
                fileSavePath = StorageDirs.getDirectory().toString() + "/" + fileName + ".png";

                Intent intentCamera = new Intent(this, TakePhotoActivity.class);
                intentCamera.putExtra("path", fileSavePath);
                // Request code 2, like 1, is routed to the chrome client in onActivityResult.
                startActivityForResult(intentCamera, 2);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //第三方登录
        if (WebJsInterface.loginType == 0) {
            // The static WebJsInterface.loginType chooses where every result goes, whatever its
            // request code: QqLogin for 0, WeiboLogin for 1.
            QqLogin.onActivityResult(requestCode, resultCode, data);
        } else if (WebJsInterface.loginType == 1) {
            WeiboLogin.onActivityResult(requestCode, resultCode, data);
        }
        //ping++ 支付返回结果
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // With these empty defaults, a result other than RESULT_OK matches none of the three
            // branches below, so no script callback is made.
            String result = "";
            String errorMsg = "";
            String extraMsg = "";
            if (resultCode == Activity.RESULT_OK) {
                // Only the values success, fail and cancel lead to a callback below; any other
                // pay_result is ignored.
                result = data.getExtras().getString("pay_result");
                errorMsg = data.getExtras().getString("error_msg");
                extraMsg = data.getExtras().getString("extra_msg");
                AppLogger.e("result=" + result + "  errorMsg=" + errorMsg + "  extraMsg=" + extraMsg);
            }
            // 回调js
            if (jsBridge != null) {
                if ("success".equals(result)) {
                    // Codes sent to callJs are 1 for success with the result, -1 for fail and -2
                    // for cancel; both fail and cancel carry the error and extra messages.
                    String json = "{'pay_result':'" + result + "'}";
                    jsBridge.callJs(1, json);
                } else if ("fail".equals(result)) {
                    String json = "{'errorMsg':'" + errorMsg + "','extraMsg':'" + extraMsg + "'}";
                    jsBridge.callJs(-1, json);
                } else if ("cancel".equals(result)) {
                    String json = "{'errorMsg':'" + errorMsg + "','extraMsg':'" + extraMsg + "'}";
                    jsBridge.callJs(-2, json);
                }
            }
        }
        // 回调值
        if (requestCode == 1 || requestCode == 2) {
            // The chrome client takes resultCode first and then requestCode.
            chromeClient.onActivityResult(resultCode, requestCode, data);
        }
    }

    /**
     * 覆写shouldOverrideUrlLoading实现内部显示网页
     */
    public class WebPageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (url.startsWith("weixin://") || !AppConfig.isAppPage(url)) {
                    // 如果有微信浏览器，跳转微信支付；别的网站交给系统浏览器
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://wap/pay?"));
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // App pages load in this WebView, and returning true stops the WebView from
                // loading the url a second time.
                view.loadUrl(url);
                return true;
            } catch (Exception e) {
                // If startActivity fails, for example when no activity handles the url, the
                // navigation is dropped.
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The error layout takes priority: if onReceivedError has already shown it, the page
            // stays hidden and images stay blocked.
            if (webView != null && errorLayout.getVisibility() != View.VISIBLE) {
                webView.setVisibility(View.VISIBLE);
                webView.getSettings().setBlockNetworkImage(false);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load on any certificate error.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Hides the WebView this client reports on and shows the error layout; retry then goes
            // back through loadPage.
            view.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

}
