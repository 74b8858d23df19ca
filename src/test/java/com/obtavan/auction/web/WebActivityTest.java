/*
 * Drives WebActivity under Robolectric to check loading, the offline error view and retry, link
 * routing, back handling and the web page's image chooser. The helpers work together: open builds
 * an unstarted controller, setOnline changes what the ConnectivityManager reports, and webView
 * finds the browser view. Each check then reads the shadows' records: the last URL the WebView
 * loaded, the activities started, the latest toast and the permission requests. Every scenario
 * builds a fresh activity, so no WebView state carries over between them.
 */
package com.obtavan.auction.web;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obtavan.auction.R;
import com.obtavan.auction.activity.TakePhotoActivity;
import com.obtavan.auction.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 应用内浏览器：打开给定的页面、离线时的错误页和重试、weixin:// 链接、返回键、网页选择图片
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * The host is loopback, and the link test relies on this: links on the same host load in the
     * page, while other hosts go to the system browser.
     */
    private static final String URL = "http://127.0.0.1/goods.html";

    /**
     * The controller is returned before setup, so a test can change the system state first. The
     * "from" value 4 is the same one WXPayEntryActivityTest expects on the result page it opens.
     */
    private static ActivityController<WebActivity> open(String url) {
        Intent intent = new Intent().putExtra("from", 4).putExtra("url", url);
        return Robolectric.buildActivity(WebActivity.class, intent);
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.auction_base_web);
    }

    /**
     * Passing null as the active network info makes the device look offline. Online installs a
     * connected Wi-Fi NetworkInfo.
     */
    private static void setOnline(Context context, boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void opensTheGivenUrlOrTheErrorViewOffline() {
        // setup() runs the activity through create, start and resume, so the URL has already been
        // handed to the WebView by the time the assertions run.
        WebActivity activity = open(URL).setup().get();
        assertEquals(URL, shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView(activity).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.auction_web_error_layout).getVisibility());

        // 离线：错误页，重试时仍离线则提示，联网后重试加载
        ActivityController<WebActivity> controller = open(URL);
        // The network is cut before setup, so the check made during startup already sees no
        // connection.
        setOnline(controller.get(), false);
        activity = controller.setup().get();
        View error = activity.findViewById(R.id.auction_web_error_layout);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, webView(activity).getVisibility());
        // Retrying while still offline only shows a toast, so the WebView's last loaded URL stays
        // null.
        activity.findViewById(R.id.auction_retry).performClick();
        assertEquals(activity.getString(R.string.auction_network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(webView(activity)).getLastLoadedUrl());
        // Once online, the same retry button loads the URL and hides the error view. The error
        // view is checked through the reference kept earlier.
        setOnline(activity, true);
        activity.findViewById(R.id.auction_retry).performClick();
        assertEquals(URL, shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals(View.GONE, error.getVisibility());

        // 加载出错（服务器或域名错误）：错误页，随后的 onPageFinished 不再显示网页
        shadowOf(webView(activity)).getWebViewClient().onReceivedError(webView(activity), -2, "", URL);
        shadowOf(webView(activity)).getWebViewClient().onPageFinished(webView(activity), URL);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, webView(activity).getVisibility());

        // 没有地址时同样显示错误页
        WebActivity empty = open(null).setup().get();
        // With a null "url" extra, the activity never tries to load and shows the error view
        // straight away.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.auction_web_error_layout).getVisibility());
    }

    @Test
    public void linksAndBackWalkThePageHistory() {
        WebActivity activity = open(URL).setup().get();
        WebView web = webView(activity);
        ShadowActivity shadow = shadowOf(activity);

        // weixin:// 交给微信，本服务器的链接在本页打开
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepay=1"));
        Intent weixin = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, weixin.getAction());
        assertEquals(Uri.parse("weixin://wap/pay?prepay=1"), weixin.getData());
        // A same-host link also returns true, but the activity loads it into the same WebView
        // itself, so the last loaded URL becomes detail.html.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/detail.html"));
        assertEquals("http://127.0.0.1/detail.html", shadowOf(web).getLastLoadedUrl());
        // 别的网站交给系统浏览器，不在带桥的页面里打开
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/page"));
        assertEquals(Uri.parse("https://other.example/page"), shadow.getNextStartedActivity().getData());
        // The last loaded URL is unchanged, which shows the other site was not loaded in the page.
        assertEquals("http://127.0.0.1/detail.html", shadowOf(web).getLastLoadedUrl());

        // 有上一页时返回上一页，否则关闭
        shadowOf(web).setCanGoBack(true);
        // With history available, back calls goBack exactly once and the activity stays open.
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(web).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // 登录页不回退
        WebActivity login = open(AppConfig.loginUrl).setup().get();
        // The login page finishes on back even when the WebView has history, so goBack is never
        // called.
        shadowOf(webView(login)).setCanGoBack(true);
        login.onBackPressed();
        assertEquals(0, shadowOf(webView(login)).getGoBackInvocations());
        assertTrue(login.isFinishing());
    }

    @Test
    public void fileChooserOpensAlbumOrCameraAndHandsTheFileBack() {
        // A one-element array lets the lambda store the callback's value, since a lambda cannot
        // assign to a local variable.
        Uri[][] chosen = new Uri[1][];
        int granted = PackageManager.PERMISSION_GRANTED;

        // 相册：申请权限 -> 打开相册 -> 选中的图片交回网页
        WebActivity activity = choose(false, value -> chosen[0] = value);
        ShadowActivity shadow = shadowOf(activity);
        // Without capture, the album path first requests permission with code 1025. Nothing is
        // started until the grant arrives on the next line.
        assertEquals(1025, shadow.getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1025, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{granted});
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // receiveResult sends the result to onActivityResult under the pick's request code. The
        // picked Uri comes back to the page as a one-element array.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, chosen[0]);

        // 相机：申请权限 -> 拍照界面（带保存路径） -> 取消时交回空值
        activity = choose(true, value -> chosen[0] = value);
        shadow = shadowOf(activity);
        // With capture enabled, the camera permission uses code 1026. After the grant,
        // TakePhotoActivity is started with request code 2 and a "path" extra naming a .png file.
        assertEquals(1026, shadow.getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1026, new String[]{Manifest.permission.CAMERA}, new int[]{granted});
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(TakePhotoActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(2, camera.requestCode);
        assertTrue(camera.intent.getStringExtra("path").endsWith(".png"));
        shadow.receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // chosen[0] still held the album photo, so reading null here proves the callback ran with
        // null on cancel.
        assertEquals(null, chosen[0]);

        // 没有权限：提示，不打开
        shadow.clearNextStartedActivities();
        activity.onRequestPermissionsResult(1025, new String[]{""}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("获取相册权限失败", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(1026, new String[]{""}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("获取相机权限失败", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadow.getNextStartedActivity());
    }

    /** 网页里点了选择文件（WebView 调用 onShowFileChooser） */
    private static WebActivity choose(boolean capture, ValueCallback<Uri[]> callback) {
        // Each call builds its own activity, so the album and camera flows do not share a pending
        // callback.
        WebActivity activity = open(URL).setup().get();
        WebView web = webView(activity);
        // Returning true tells the WebView that the activity has taken the callback and will
        // answer it later.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, chooser(capture)));
        return activity;
    }

    /**
     * Only isCaptureEnabled differs between the two flows. createIntent returns null, so the pick
     * and camera intents checked above are built by the activity itself.
     */
    private static WebChromeClient.FileChooserParams chooser(boolean capture) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }
}
