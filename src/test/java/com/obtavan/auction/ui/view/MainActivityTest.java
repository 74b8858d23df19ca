/*
 * Tests MainActivity's splash screen, bottom tabs with their WebViews, login state, JS bridge
 * calls and URL updates. It relies on helpers from AppTestBase and HomeViewTest. Many tests save a
 * self-update check time of now first, so startup uses cached update state instead of asking the
 * server. Tests change static fields on AppConfig, WinDialog and StartUpLoader, and restore resets
 * them after each test. Page loads and clicks are read through Robolectric shadows: last loaded
 * URL, reload and goBack counts, started activities and services.
 */
package com.obtavan.auction.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.obtavan.auction.AppTestBase;
import com.obtavan.auction.R;
import com.obtavan.auction.config.AppConfig;
import com.obtavan.auction.home.UrlConfigUpdater;
import com.obtavan.auction.jsbridge.WebJsInterface;
import com.obtavan.auction.model.UrlModel;
import com.obtavan.auction.selfUpdate.SelfUpdateHelper;
import com.obtavan.auction.selfUpdate.SelfUpdateService;
import com.obtavan.auction.ui.startup.StartUpLoader;
import com.obtavan.auction.util.PreferenceUtil;
import com.obtavan.auction.util.StorageDirs;
import com.obtavan.auction.web.WebActivity;
import com.obtavan.auction.widget.dialog.ExitDialog;
import com.obtavan.auction.widget.dialog.WebDialog;
import com.obtavan.auction.widget.dialog.WinDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import static com.obtavan.auction.home.HomeViewTest.loadHome;
import static com.obtavan.auction.home.HomeViewTest.opened;
import static com.obtavan.auction.home.HomeViewTest.tab;
import static com.obtavan.auction.home.HomeViewTest.tabWeb;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * 主界面：启动页（倒计时、缓存的启动页、十分钟一次的请求、返回关闭）、底部标签页、登录状态、界面之间的广播和服务器下发的地址
 */
public class MainActivityTest extends AppTestBase {

    /**
     * Taken when the test instance is built, before any test changes them, so restore can put the
     * original URLs back.
     */
    private final String[] urls = {AppConfig.newDealUrl, AppConfig.goodsListUrl, AppConfig.myUrl, AppConfig.relationUrl, AppConfig.loginUrl};

    /**
     * Resets every static the tests touch: tab URLs, login ids, the dot state and the WinDialog
     * and StartUpLoader flags.
     */
    @After
    public void restore() {
        AppConfig.newDealUrl = urls[0];
        AppConfig.goodsListUrl = urls[1];
        AppConfig.myUrl = urls[2];
        AppConfig.relationUrl = urls[3];
        AppConfig.loginUrl = urls[4];
        AppConfig.openId = "";
        AppConfig.userId = "";
        AppConfig.hasDot = false;
        AppConfig.dotType = 0;
        WinDialog.isShowing = false;
        StartUpLoader.requesting = false;
    }

    /**
     * Saves a check time of now before launching so startup needs no self-update request, then
     * lets the splash finish.
     */
    private static MainActivity main() {
        SelfUpdateHelper.saveCheckTime(System.currentTimeMillis());
        MainActivity activity = launchMain().get();
        finishSplash(activity);
        return activity;
    }

    private static BottomNavigationBar bar(MainActivity activity) {
        return (BottomNavigationBar) activity.findViewById(R.id.auction_bottom_bar);
    }

    /**
     * Returns null when selecting the tab loaded nothing, which the offline test relies on.
     */
    private static String open(MainActivity activity, int tab) {
        bar(activity).selectTab(tab);
        return shadowOf(tabWeb(activity, tab)).getLastLoadedUrl();
    }

    /**
     * The loading and error views are siblings of the tab's WebView, so they are looked up from
     * its parent.
     */
    private static View tabView(MainActivity activity, int tab, int id) {
        return ((View) tabWeb(activity, tab).getParent()).findViewById(id);
    }

    private static WebJsInterface bridge(WebView web) {
        return (WebJsInterface) shadowOf(web).getJavascriptInterface("Auction");
    }

    /** 最后一个标签“我的”上的红点 */
    private static View dot(View view) {
        // Searches depth-first and lets each later match replace an earlier one, so it returns the
        // last BadgeTextView in the tree.
        View found = view.getClass().getSimpleName().equals("BadgeTextView") ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View last = dot(((ViewGroup) view).getChildAt(i));
            found = last != null ? last : found;
        }
        return found;
    }

    private static Object splashPref(String key, Object def) {
        return PreferenceUtil.getValue(StartUpLoader.PREFS_ENTER_STATE, key, def);
    }

    /**
     * Passing null leaves no active network; passing the saved info restores it.
     */
    private static void offline(Context context, NetworkInfo network) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    @Test
    public void launcherCountsDownThenShowsBottomBarAndCachesNextSplash() throws Exception {
        int checks = server.clientVersions.size();
        MainActivity activity = launchMain().get();
        View splash = activity.findViewById(R.id.auction_startup_layout);
        TextView skip = (TextView) splash.findViewById(R.id.auction_startup_skip);
        assertEquals("跳过 3", skip.getText().toString());
        // One second takes the skip label from 3 to 2; two more end the countdown and show the
        // bar.
        idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("跳过 2", skip.getText().toString());
        idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.VISIBLE, bar(activity).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.auction_share_image).getVisibility());
        waitFor("self-update check", () -> server.clientVersions.size() > checks);
        // 下次启动用的启动页：JSON 和图片都缓存下来
        waitFor("splash json", () -> splashPref(StartUpLoader.KEY_START_INFO, "").toString().contains("/files/splash"));
        // Pulls the picUrl value out of the cached JSON so the test can wait for that image file.
        String picUrl = splashPref(StartUpLoader.KEY_START_INFO, "").toString().replaceAll(".*\"picUrl\":\"([^\"]+)\".*", "$1");
        waitFor("splash image", () -> StorageDirs.getCacheFile(picUrl).length() > 0);
    }

    @Test
    public void cachedSplashOpensItsPageAndIsRequestedAtMostEveryTenMinutes() throws Exception {
        SelfUpdateHelper.saveCheckTime(System.currentTimeMillis());
        String picUrl = AppConfig.baseUrl + "files/splash1.png";
        // Puts a real image in the cache file for picUrl, so the launch can show the cached
        // splash; its bitmap is 360 wide.
        Files.copy(new File("stubs/server/data/splash1.png").toPath(), StorageDirs.getCacheFile(picUrl).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        String cached = "{\"picUrl\":\"" + picUrl + "\",\"webUrl\":\"http://page.example/splash\",\"style\":1}";
        PreferenceUtil.putValue(StartUpLoader.PREFS_ENTER_STATE, StartUpLoader.KEY_START_INFO, cached);
        // Five minutes is inside the ten-minute window, so the launch keeps the stored request
        // time unchanged.
        long fiveMinutesAgo = System.currentTimeMillis() - 5 * 60 * 1000;
        PreferenceUtil.putValue(StartUpLoader.PREFS_ENTER_STATE, StartUpLoader.KEY_REQUEST_TIME, fiveMinutesAgo);

        MainActivity activity = launchMain().get();
        View splash = activity.findViewById(R.id.auction_startup_layout);
        assertEquals(360, ((BitmapDrawable) splash.getBackground()).getBitmap().getWidth());
        splash.performClick();
        assertEquals("http://page.example/splash", opened(activity, 0));
        assertEquals(fiveMinutesAgo, splashPref(StartUpLoader.KEY_REQUEST_TIME, 0L));
        // Back while the splash is showing finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Eleven minutes is past the window, so a new launch writes a newer request time and
        // replaces the cached JSON.
        long elevenMinutesAgo = System.currentTimeMillis() - 11 * 60 * 1000;
        PreferenceUtil.putValue(StartUpLoader.PREFS_ENTER_STATE, StartUpLoader.KEY_REQUEST_TIME, elevenMinutesAgo);
        launchMain();
        assertTrue((Long) splashPref(StartUpLoader.KEY_REQUEST_TIME, 0L) > elevenMinutesAgo);
        waitFor("new splash json", () -> !cached.equals(splashPref(StartUpLoader.KEY_START_INFO, "")));
    }

    @Test
    public void eachTabLoadsItsPageBehindALoadingAnimation() {
        // Tab 4 loads the login page because no openId is set.
        MainActivity activity = main();
        assertTrue(open(activity, 1).endsWith("/newdeal.html"));
        WebView recent = tabWeb(activity, 1);
        assertEquals(View.VISIBLE, tabView(activity, 1, R.id.auction_loading).getVisibility());
        // The loading view stays until onPageFinished is called on the tab's WebView client.
        shadowOf(recent).getWebViewClient().onPageFinished(recent, shadowOf(recent).getLastLoadedUrl());
        assertEquals(View.GONE, tabView(activity, 1, R.id.auction_loading).getVisibility());

        assertTrue(open(activity, 2).endsWith("/relation.html"));
        assertEquals(View.GONE, activity.findViewById(R.id.auction_share_image).getVisibility());
        assertTrue(open(activity, 3).endsWith("/goodsList.html?category="));
        assertTrue(open(activity, 4).endsWith("/login.html"));
    }

    @Test
    public void offlineTabShowsErrorViewAndRetryLoadsOnceOnline() {
        MainActivity activity = main();
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        offline(activity, null);
        // Offline, selecting the tab loads nothing and shows the error layout; retry still offline
        // only shows the network-error toast.
        assertNull(open(activity, 3));
        assertEquals(View.VISIBLE, tabView(activity, 3, R.id.auction_error_layout).getVisibility());
        tabView(activity, 3, R.id.auction_retry).performClick();
        idleMainLooper();
        assertEquals(activity.getString(R.string.auction_network_error), ShadowToast.getTextOfLatestToast());

        offline(activity, network);
        tabView(activity, 3, R.id.auction_retry).performClick();
        assertEquals(View.GONE, tabView(activity, 3, R.id.auction_error_layout).getVisibility());
        assertTrue(shadowOf(tabWeb(activity, 3)).getLastLoadedUrl().contains("/goodsList.html"));

        // 联网时加载出错（服务器或域名错误）：错误页，随后的 onPageFinished 不再显示网页
        WebView list = tabWeb(activity, 3);
        // An error code with the network up followed by onPageFinished must leave the error layout
        // shown and the WebView hidden.
        shadowOf(list).getWebViewClient().onReceivedError(list, -2, "", shadowOf(list).getLastLoadedUrl());
        shadowOf(list).getWebViewClient().onPageFinished(list, shadowOf(list).getLastLoadedUrl());
        assertEquals(View.VISIBLE, tabView(activity, 3, R.id.auction_error_layout).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void backWalksPageHistoryThenExitDialogInstallsDownloadedUpdate() {
        MainActivity activity = main();
        WebView list = tabWeb(activity, 3);
        // WebView 记下的页面历史：标签首页，再点进一个页面
        shadowOf(list).pushEntryToHistory(open(activity, 3));
        shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, AppConfig.baseUrl + "goods.html");
        shadowOf(list).pushEntryToHistory(shadowOf(list).getLastLoadedUrl());
        // 别的网站交给系统浏览器，不在带桥的页面里打开
        shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, "http://page.example/goods");
        assertEquals("http://page.example/goods", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(list).getLastLoadedUrl().endsWith("/goods.html"));
        // The first back goes back once in WebView history and opens no exit dialog; only the
        // second back shows it.
        activity.onBackPressed();
        assertEquals(1, shadowOf(list).getGoBackInvocations());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ExitDialog);

        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialog && exit.isShowing());
        // Cached update info with version 99 makes the exit button start SelfUpdateService as well
        // as finishing the activity.
        SelfUpdateHelper.saveUpdateInfo("{\"policy\":2,\"ver\":99,\"fileUrl\":\"http://x.example/a.apk\",\"md5\":\"0\"}");
        exit.findViewById(R.id.auction_exit_left).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .anyMatch(intent -> intent.getComponent().getClassName().equals(SelfUpdateService.class.getName())));
    }

    @Test
    public void loginSuccessStoresUserAndRefreshesHomeLogoutClearsAndSwitchesTab() throws Exception {
        SelfUpdateHelper.saveCheckTime(System.currentTimeMillis());
        MainActivity activity = loadHome();
        finishSplash(activity);
        WebView mine = tabWeb(activity, 4);
        assertTrue(open(activity, 4).endsWith("/login.html"));
        // Before login the dot is hidden.
        assertEquals(View.GONE, dot(bar(activity)).getVisibility());

        int homeRequests = server.deviceInfos.size();
        // loginSuccess stores both ids in AppConfig and the "userInfo" preferences. It reloads the
        // home data, which shows a WinDialog and the dot.
        bridge(mine).loginSuccess("open-7", "user-7", 1);
        assertEquals("open-7", AppConfig.openId);
        assertEquals("open-7", PreferenceUtil.getValue("userInfo", "openId", ""));
        assertEquals("user-7", PreferenceUtil.getValue("userInfo", "userId", ""));
        waitFor("home reload", () -> server.deviceInfos.size() > homeRequests && ShadowDialog.getLatestDialog() instanceof WinDialog);
        assertEquals(View.VISIBLE, dot(bar(activity)).getVisibility());
        // After the reload, refreshing tab 4 adds hasDot=true and dotType=1 to the my page URL.
        bridge(mine).refreshPage(4);
        idleMainLooper();
        assertTrue(shadowOf(mine).getLastLoadedUrl().endsWith("/my.html?hasDot=true&dotType=1"));

        ShadowDialog.getLatestDialog().dismiss();
        // logout clears the ids, switches back to tab 0 and hides the dot only after a later
        // refresh, hence the wait.
        bridge(mine).logout(0);
        assertEquals("", AppConfig.openId);
        assertEquals("", PreferenceUtil.getValue("userInfo", "openId", "x"));
        idleMainLooper();
        assertEquals(0, tab(activity));
        waitFor("dot hidden", () -> dot(bar(activity)).getVisibility() == View.GONE);
    }

    @Test
    public void pageCallsRefreshSwitchAndDismissOnMainScreen() throws Exception {
        // An old list URL that the home data is expected to replace with the server's
        // goodsList.html.
        AppConfig.goodsListUrl = "http://old.example/list";
        SelfUpdateHelper.saveCheckTime(System.currentTimeMillis());
        MainActivity activity = loadHome();
        // 首页数据带来服务器的地址，替换后通知前台的主界面刷新
        assertTrue(AppConfig.goodsListUrl.endsWith("/goodsList.html"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> WebJsInterface.ACTION_REFRESH_PAGE.equals(intent.getAction())));
        finishSplash(activity);
        // Ignoring the bonus on the win dialog leads to a WebDialog, which later bridge calls must
        // close.
        ShadowDialog.getLatestDialog().findViewById(R.id.ignore_bonus_btn).performClick();
        idleMainLooper();
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page instanceof WebDialog && page.isShowing());

        open(activity, 3);
        WebJsInterface list = bridge(tabWeb(activity, 3));
        // Only tab 3 is reloaded; the refresh for tab 1 must not reload its WebView.
        list.refreshPage(3);
        list.refreshPage(1);
        idleMainLooper();
        assertEquals(1, shadowOf(tabWeb(activity, 3)).getReloadInvocations());
        assertEquals(0, shadowOf(tabWeb(activity, 1)).getReloadInvocations());
        list.backPage(1);
        idleMainLooper();
        assertEquals(1, tab(activity));
        // type 2 closes the page dialog and switches to the given position; type 1 opens its URL.
        list.dimissDialog("{\"type\":2,\"position\":4}");
        idleMainLooper();
        assertFalse(page.isShowing());
        assertEquals(4, tab(activity));
        list.dimissDialog("{\"type\":1,\"url\":\"http://page.example/act\"}");
        idleMainLooper();
        assertEquals("http://page.example/act", opened(activity, 9));
    }

    @Test
    public void webActivityDismissesDotReloadsForNewUrlsAndCloses() throws Exception {
        // With an openId set, loading home shows the dot.
        AppConfig.openId = "open-9";
        MainActivity main = loadHome();
        assertEquals(View.VISIBLE, dot(bar(main)).getVisibility());
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", "http://page.example/order")).setup();
        WebView web = (WebView) controller.get().findViewById(R.id.auction_base_web);
        // dimissDot clears hasDot and dotType once the main looper runs.
        bridge(web).dimissDot();
        idleMainLooper();
        assertFalse(AppConfig.hasDot);
        assertEquals(0, AppConfig.dotType);

        // 前台是 WebActivity：新地址让它刷新
        UrlModel model = new UrlModel();
        model.urlNewdeal = "http://new.example/deal";
        model.urlGoodsList = "http://new.example/list";
        model.urlMy = "http://new.example/my";
        model.urlRelation = "http://new.example/relation";
        // While WebActivity is in front, new URLs make it reload once.
        new UrlConfigUpdater().applyUrls(main, bar(main), model);
        idleMainLooper();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // 付款后关闭：回到分享标签；分享标签选中时新地址刷新主界面的这个标签
        controller.get().sendBroadcast(new Intent(WebActivity.CLOSE_WEB_ACTIVITY_ACTION));
        idleMainLooper();
        assertTrue(controller.get().isFinishing());
        assertEquals(2, tab(main));
        new UrlConfigUpdater().applyUrls(main, bar(main), model);
        idleMainLooper();
        assertEquals("http://new.example/relation", shadowOf(tabWeb(main, 2)).getLastLoadedUrl());

        // Destroying WebActivity hides the dot and reloads tab 4 with hasDot=false and dotType=0.
        controller.pause().stop().destroy();
        idleMainLooper();
        assertEquals(View.GONE, dot(bar(main)).getVisibility());
        assertEquals("http://new.example/my?hasDot=false&dotType=0", shadowOf(tabWeb(main, 4)).getLastLoadedUrl());
    }
}
