/*
 * Builds one tab's web screen from its own layout, with a status-bar placeholder, a loading
 * animation and an error layout with retry. setTabType stores the tab number and calls loadPage,
 * which starts the animation and has loadTabUrl build the tab's url from AppConfig values.
 * TabWebClient stops the animation and reveals the page when loading finishes, or shows the error
 * layout when loading fails. The owner attaches getView, may call reload or goBackIfPossible, and
 * calls destroy when done.
 */
package com.obtavan.auction.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.log.AppLogger;
import com.obtavan.auction.R;
import com.obtavan.auction.config.AppConfig;
import com.obtavan.auction.jsbridge.WebJsInterface;
import com.obtavan.auction.util.NetworkUtil;
import com.obtavan.auction.util.StatusBarUtil;
import com.obtavan.auction.widget.ChooserChromeClient;

/**
 * <p/>
 * 各tab页面WebView
 */
public class WebTabView {

    private WebView webView;

    //内容区域连着状态栏,需要添加状态栏占位布局
    private LinearLayout baseLayout;
    private LinearLayout errorLayout;
    private TextView retryView;

    private WebJsInterface jsBridge;

    private ImageView loadingView;
    private AnimationDrawable loadingAnimation;


    /**
     * Url last built by loadTabUrl; empty before the first load.
     */
    private String currentUrl = "";

    //默认首页
    private int tabType = 1;

    private Context context;
    private View rootView;

    public WebTabView(Context context) {
        this.context = context;

        // Inflated with no parent, so the caller must attach it; initViews reads its children from
        // this root.
        rootView = LayoutInflater.from(context).inflate(R.layout.auction_web_layout, null);
        initViews();
        initWebSettings();
    }

    public View getView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.auction_web_layout, null);
        }
        return rootView;
    }

    private void initViews() {
        baseLayout = (LinearLayout) rootView.findViewById(R.id.base_layout);
        webView = (WebView) rootView.findViewById(R.id.auction_tab_web);

        errorLayout = (LinearLayout) rootView.findViewById(R.id.auction_error_layout);
        retryView = (TextView) rootView.findViewById(R.id.auction_retry);

        loadingView = (ImageView) rootView.findViewById(R.id.auction_loading);
        loadingView.setImageResource(R.drawable.auction_loading_animation);
        // The cast assumes the drawable set just above is an AnimationDrawable. loadPage starts
        // it, and onPageFinished or destroy stop it.
        loadingAnimation = (AnimationDrawable) loadingView.getDrawable();

        //计算状态栏高度
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(context);
        //设置状态栏高度
        baseLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight));

        // Created here so that initWebSettings can add it to the WebView as "Auction".
        jsBridge = new WebJsInterface(context, webView);

        // Retry reloads only when a network is available; otherwise it shows a toast.
        retryView.setOnClickListener(view -> {
            if (NetworkUtil.isNetworkAvailable(context)) {
                loadPage();
            } else {
                Toast.makeText(context, R.string.auction_network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 设置加载的tab类型
     *
     * @param tabType tab类型
     */
    public void setTabType(int tabType) {
        // Every call reloads, even when the tab type is unchanged.
        this.tabType = tabType;
        loadPage();
    }

    /**
     * 刷新
     */
    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    private void loadPage() {

        // With no network, the animation stops and only the error layout is shown.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (loadingAnimation != null && loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }
            webView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            // The WebView stays hidden behind the loading animation until onPageFinished.
            webView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingAnimation.start();

            loadTabUrl();
        }
    }

    private void loadTabUrl() {

        // A tab type other than 1 to 4 leaves currentUrl unchanged, so the last url loads again.
        switch (tabType) {
            case 1:
                currentUrl = AppConfig.newDealUrl;
                break;
            case 2:
                currentUrl = AppConfig.relationUrl;
                break;
            case 3:
                // Uses & when the url already has a query and ? otherwise; for category 7,
                // list.html becomes list.html?category=7 and list.html?a=1 becomes
                // list.html?a=1&category=7.
                if (AppConfig.goodsListUrl.contains("?")) {
                    currentUrl = AppConfig.goodsListUrl + "&category=" + AppConfig.categoryId;
                } else {
                    currentUrl = AppConfig.goodsListUrl + "?category=" + AppConfig.categoryId;
                }
                // The category is used once and then cleared, so the next load of tab 3 appends an
                // empty category=.
                AppConfig.categoryId = "";
                break;
            case 4:
                //未登录时使用loginUrl 否则拼接红点参数
                if (TextUtils.isEmpty(AppConfig.openId)) {
                    // An empty openId means the user is not logged in, so tab 4 shows the login
                    // page.
                    currentUrl = AppConfig.loginUrl;
                } else {
                    appendDotParams();
                }
                break;
        }

        AppLogger.e(currentUrl);
        webView.loadUrl(currentUrl);
    }

    private void appendDotParams() {
        // The boolean and the int are appended as text, e.g. my.html?hasDot=true&dotType=2.
        if (AppConfig.myUrl.contains("?")) {
            currentUrl = AppConfig.myUrl + "&hasDot=" + AppConfig.hasDot + "&dotType=" + AppConfig.dotType;
        } else {
            currentUrl = AppConfig.myUrl + "?hasDot=" + AppConfig.hasDot + "&dotType=" + AppConfig.dotType;
        }
    }


    /**
     * 初始化WebSettings
     */
    private void initWebSettings() {
        WebSettings settings = webView.getSettings();
        //js支持
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheMaxSize(1024 * 1024 * 5);
        //启用数据库存储
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);

        String dbPath = context.getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(dbPath);
        settings.setDatabasePath(dbPath);
        settings.setGeolocationDatabasePath(dbPath);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBlockNetworkImage(true);
        webView.setWebViewClient(new TabWebClient());
        webView.setWebChromeClient(new ChooserChromeClient(context));
        webView.addJavascriptInterface(jsBridge, "Auction");
        webView.setClickable(true);
        webView.setOnLongClickListener(v -> false);
    }


    /**
     * 返回到上一页
     *
     * @return 是否已经返回到上一页
     */
    public boolean goBackIfPossible() {
        if (webView != null) {
            String url = webView.getUrl();
            // History is walked only away from the new-deal, goods-list and my pages; relationUrl
            // is not among the excluded pages.
            if (!TextUtils.isEmpty(url) && !url.contains(AppConfig.newDealUrl) && !url.contains(AppConfig.goodsListUrl)
                    && !url.contains(AppConfig.myUrl)) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * After this runs, reload and goBackIfPossible return without doing anything because webView
     * is null.
     */
    public void destroy() {
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
            loadingAnimation = null;
        }
    }

    /**
     * js桥
     *
     * @return js桥对象
     */
    public WebJsInterface getJsBridge() {
        return jsBridge;
    }

    /**
     * 覆写shouldOverrideUrlLoading实现内部显示网页
     */
    public class TabWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (url.startsWith("weixin://") || !AppConfig.isAppPage(url)) {
                    // 如果有微信浏览器，跳转微信支付；别的网站交给系统浏览器
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://wap/pay?"));
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                    return true;
                }
                view.loadUrl(url);
                return true;
            } catch (Exception e) {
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
            // The loading view is always hidden here, but the page is shown only if the error
            // layout is not visible.
            if (loadingAnimation != null && loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }
            loadingView.setVisibility(View.GONE);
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
            // Shows the error layout in place of the page; retry goes back through loadPage.
            view.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

}
