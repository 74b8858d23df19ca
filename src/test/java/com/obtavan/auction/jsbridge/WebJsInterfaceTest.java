/*
 * Covers the "Auction" bridge methods that need no third-party app: identity getters, log and
 * toast, the broadcasts that close a page, the screens each call opens, and how empty arguments
 * are handled. page() opens a WebActivity and keeps its controller in pages, so reset can destroy
 * every page a test opened and clear openId and userId. Starts, dialogs and broadcasts are read
 * from Robolectric's shadows, so each assertion sees what the bridge asked the system to do.
 */
package com.obtavan.auction.jsbridge;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;

import com.obtavan.auction.AppTestBase;
import com.obtavan.auction.R;
import com.obtavan.auction.activity.AboutActivity;
import com.obtavan.auction.activity.ShareActivity;
import com.obtavan.auction.activity.WriteOrderActivity;
import com.obtavan.auction.config.AppConfig;
import com.obtavan.auction.selfUpdate.SelfUpdateDialog;
import com.obtavan.auction.web.WebActivity;
import com.obtavan.auction.widget.dialog.LoginDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 网页通过 "Auction" 桥调用的方法：取值、广播、打开界面、参数为空
 */
public class WebJsInterfaceTest extends AppTestBase {

    private static final String PAGE = "http://127.0.0.1/page.html";

    private final List<ActivityController<WebActivity>> pages = new ArrayList<>();

    @After
    public void reset() {
        for (ActivityController<WebActivity> controller : pages) {
            controller.destroy();
        }
        AppConfig.openId = "";
        AppConfig.userId = "";
    }

    /** 打开一个网页（WebActivity） */
    private WebActivity page(int from, String url) {
        Intent intent = new Intent().putExtra("from", from).putExtra("url", url);
        pages.add(Robolectric.buildActivity(WebActivity.class, intent).setup());
        // The activity just added is the last element.
        return pages.get(pages.size() - 1).get();
    }

    /** 页面里的 window.Auction */
    private static WebJsInterface bridge(Activity activity) {
        return (WebJsInterface) shadowOf((WebView) activity.findViewById(R.id.auction_base_web))
                .getJavascriptInterface("Auction");
    }

    private static List<Intent> broadcasts() {
        // Broadcasts pile up for the whole application, so tests compare counts before and after
        // rather than absolute numbers.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    private static Intent lastBroadcast(String action) {
        // Checks only the newest broadcast; it throws if no broadcast was recorded at all.
        Intent last = broadcasts().get(broadcasts().size() - 1);
        assertEquals(action, last.getAction());
        return last;
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A null key means no extra is expected, so value must then be null too; about() is checked
     * this way.
     */
    private static Intent assertStarted(Activity activity, Class<?> screen, String key, String value) {
        Intent intent = next(activity);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(value, key == null ? null : intent.getStringExtra(key));
        return intent;
    }

    @Test
    public void gettersAnswerTheAppsIdentity() {
        WebActivity activity = page(4, PAGE);
        WebJsInterface bridge = bridge(activity);
        // Both calls return the application id; the version and channel values match the test
        // build.
        assertEquals("com.obtavan.auction", bridge.getAppId());
        assertEquals("com.obtavan.auction", bridge.getPackageName());
        assertEquals("default", bridge.getChannelId());
        assertEquals(1, bridge.getVersionCode());
        assertEquals("1.0", bridge.getVersionName());
        // Compared against ANDROID_ID read from the same resolver, so the test does not depend on
        // its actual value.
        assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), bridge.getDeviceId());
        assertEquals(AppConfig.uuid, bridge.getUUID());

        // log is only required not to throw; the toast is checked by its text.
        bridge.log("page loaded");
        bridge.toast("已加入购物车");
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageCallsCloseTheWebActivity() {
        WebActivity activity = page(4, PAGE);
        // Sends the position with the refresh broadcast and finishes the page; backPage below does
        // the same with its own action.
        bridge(activity).refreshPage(3);
        assertEquals(3, lastBroadcast(WebJsInterface.ACTION_REFRESH_PAGE).getIntExtra("position", -1));
        assertTrue(activity.isFinishing());
        activity = page(4, PAGE);
        bridge(activity).backPage(2);
        assertEquals(2, lastBroadcast(WebJsInterface.ACTION_BACK_PAGE).getIntExtra("position", -1));
        assertTrue(activity.isFinishing());

        // 没有 type 的 dimissDialog 不发广播
        int count = broadcasts().size();
        bridge(page(4, PAGE)).dimissDialog("{\"url\":\"x\"}");
        assertEquals(count, broadcasts().size());

        // 登录成功后普通页面关闭，登录页（from 5）留下
        activity = page(5, AppConfig.baseUrl + "front/view/app/login/index.html");
        bridge(activity).loginSuccess("open-1", "user-1", 1);
        assertFalse(activity.isFinishing());
        // Removed from pages as it is destroyed, so reset does not destroy it a second time.
        pages.remove(pages.size() - 1).destroy();
        activity = page(4, PAGE);
        bridge(activity).loginSuccess("open-1", "user-1", 1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callsOpenTheirScreens() throws Exception {
        WebActivity activity = page(4, PAGE);
        WebJsInterface bridge = bridge(activity);

        bridge.about();
        assertStarted(activity, AboutActivity.class, null, null);
        bridge.openUrl(PAGE);
        // openUrl starts another WebActivity carrying the url and from 4.
        assertEquals(4, assertStarted(activity, WebActivity.class, "url", PAGE).getIntExtra("from", 0));
        bridge.share("{}");
        assertStarted(activity, ShareActivity.class, "data", "{}");
        bridge.writeOrder("{}");
        assertStarted(activity, WriteOrderActivity.class, "data", "{}");
        bridge.turnBrowser(PAGE);
        Intent browser = next(activity);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(PAGE), browser.getData());

        bridge.loginDialog();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // 升级：向升级服务器检查，有新版本时弹出升级框
        int checks = server.clientVersions.size();
        bridge.update();
        // The dialog appears only after the server replies, so the test waits for it.
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof SelfUpdateDialog);
        assertEquals(checks + 1, server.clientVersions.size());

        bridge.back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyArgumentsOnlyShowAHint() {
        WebActivity activity = page(4, PAGE);
        WebJsInterface bridge = bridge(activity);
        int count = broadcasts().size();
        // Each call gets an empty or null argument; pingPay gets an empty callback and a null
        // charge.
        Runnable[] calls = {() -> bridge.login(""), () -> bridge.pingPay("", null), () -> bridge.thirdPay(""),
                () -> bridge.openUrl(null), () -> bridge.share(""), () -> bridge.writeOrder(""),
                () -> bridge.turnBrowser(""), () -> bridge.dimissDialog(null)};
        for (Runnable call : calls) {
            // Toasts are reset so that each call must show its own hint; a toast left over from an
            // earlier call cannot pass the check.
            ShadowToast.reset();
            call.run();
            assertEquals("参数不能为空", ShadowToast.getTextOfLatestToast());
        }
        // After every call, no screen was started, no dialog was shown and no broadcast was sent.
        assertNull(next(activity));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(count, broadcasts().size());
    }
}
