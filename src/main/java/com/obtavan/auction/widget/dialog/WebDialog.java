/*
 * Shows a web page in a dialog that covers three quarters of the screen in each direction, with a
 * JavaScript bridge, and sends links outside the app elsewhere. The BaseDialog order matters:
 * initViews sizes the content and hides the error controls, initData configures the WebView,
 * bridge and clients, and bindListeners loads the URL or dismisses when there is none. Network
 * images are blocked until a page finishes loading. A load error swaps the WebView for close and
 * retry controls, and retry reloads the page.
 */
package com.obtavan.auction.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavan.auction.R;
import com.obtavan.auction.config.AppConfig;
import com.obtavan.auction.jsbridge.WebJsInterface;
import com.obtavan.auction.util.AppUtils;
import com.obtavan.auction.widget.ChooserChromeClient;

public class WebDialog extends BaseDialog implements View.OnClickListener {
    private WebView webView;
    private LinearLayout dismissLayout;
    private TextView retryText;

    private String url;
    private Context context;
    private WebJsInterface jsBridge;

    public WebDialog(Context context, String url) {
        super(context, R.layout.auction_web_dialog);
        this.url = url;
        this.context = context;
    }

    @Override
    public void initViews() {
        // Integer math on the screen size, e.g. 1080x1920 gives 810 by 1440 for the content.
        Point pt = AppUtils.getScreenSize();
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = pt.x * 3 / 4;
        layoutParams.height = pt.y * 3 / 4;
        contentView.setLayoutParams(layoutParams);

        webView = (WebView) findViewById(R.id.auction_dialog_web);
        dismissLayout = (LinearLayout) findViewById(R.id.auction_dialog_dismiss);
        retryText = (TextView) findViewById(R.id.auction_dialog_retry);
        // The error controls stay hidden until onReceivedError shows them.
        dismissLayout.setVisibility(View.GONE);
        retryText.setVisibility(View.GONE);

    }

    @Override
    public void initData() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // 1024*1024*5 = 5,242,880 bytes, the application cache limit.
        settings.setAppCacheMaxSize(1024*1024*5);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);//启用地理定位
        settings.setDomStorageEnabled(true);
        //缓存、数据库和定位数据共用的路径
        String dirpath = context.getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(dirpath);
        settings.setDatabasePath(dirpath);
        settings.setGeolocationDatabasePath(dirpath);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Images are held back so the page renders first; onPageFinished lifts the block.
        settings.setBlockNetworkImage(true);
        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new ChooserChromeClient(context));
        jsBridge = new WebJsInterface(this.context, webView);
        // Page scripts reach the bridge as the global object Auction.
        webView.addJavascriptInterface(jsBridge, "Auction");
        webView.setClickable(true);
        // Returning true consumes long presses, so the WebView's default long-press handling never
        // runs.
        webView.setOnLongClickListener((view) -> {
            return true;
        });
    }

    @Override
    public void bindListeners() {
        // Loading waits until the settings and clients from initData are in place; an empty URL
        // dismisses the dialog during onCreate.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            dismiss();
        }

        dismissLayout.setOnClickListener(this);
        retryText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.auction_dialog_dismiss:
                dismiss();
                break;

            case R.id.auction_dialog_retry:
                // A reload that finishes makes the WebView visible again through onPageFinished.
                webView.reload();
                break;

        }
    }

    public class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // 微信支付交给微信，别的网站交给系统浏览器
                if (url.startsWith("weixin://") || !AppConfig.isAppPage(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://wap/pay?"));
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                    return true;
                } else {
                    // In-app pages load in this same WebView.
                    view.loadUrl(url);
                }
            } catch (Exception e) {
                // Failures such as no activity for the URL are swallowed; every path returns true,
                // so the WebView never navigates on its own.
                return true;
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (webView != null) {
                // Shows the view again and lifts the image block set in initData, so images load
                // after each finished page.
                webView.setVisibility(View.VISIBLE);
                webView.getSettings().setBlockNetworkImage(false);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Each view is null-checked because this can be called on any load error, and the
            // fields are set in initViews.
            if (webView != null) {
                webView.setVisibility(View.GONE);
            }

            if (dismissLayout != null) {
                dismissLayout.setVisibility(View.VISIBLE);
            }

            if (retryText != null) {
                retryText.setVisibility(View.VISIBLE);
            }
        }
    }
}
