/*
 * Robolectric tests for the home page of MainActivity. loadHome launches the activity and waits
 * until the section headers, the notice flipper and the goods list are filled from the server.
 * Tests check the shown data, clicks that open WebActivity (read back through opened, with its
 * "from" code) or switch ViewPager tabs, pull-to-refresh online and offline, and the dialog order
 * after the splash. Later tests build ButtonGridView, HotLayout and the limit-time countdown
 * directly. AppConfig.openId, AppConfig.categoryId and WinDialog.isShowing are static, so they are
 * reset around every test; the public static helpers are shared with other tests.
 */
package com.obtavan.auction.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.ShapeBadgeItem;
import com.obtavan.auction.AppTestBase;
import com.obtavan.auction.R;
import com.obtavan.auction.config.AppConfig;
import com.obtavan.auction.model.ButtonModel;
import com.obtavan.auction.model.GoodsModel;
import com.obtavan.auction.selfUpdate.SelfUpdateHelper;
import com.obtavan.auction.ui.view.MainActivity;
import com.obtavan.auction.web.WebActivity;
import com.obtavan.auction.widget.dialog.BonusDialog;
import com.obtavan.auction.widget.dialog.EarnDialog;
import com.obtavan.auction.widget.dialog.WebDialog;
import com.obtavan.auction.widget.dialog.WinDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * 首页：服务器的轮播、公告、按钮、按序的专区和推荐商品，点击打开页面或切换标签，下拉刷新；启动页后的弹窗顺序；
 * 按钮、热门专区和限时专区的规则
 */
public class HomeViewTest extends AppTestBase {

    @Before
    public void noUpdateDialog() {
        // Records now as the last update check, so no update prompt mixes into the dialog
        // assertions.
        SelfUpdateHelper.saveCheckTime(System.currentTimeMillis());
        // A static flag carried between tests; cleared so no win dialog counts as already showing.
        WinDialog.isShowing = false;
    }

    @After
    public void logOut() {
        AppConfig.openId = "";
        AppConfig.categoryId = "";
        WinDialog.isShowing = false;
    }

    /** 启动主界面，等首页三个接口的数据都显示出来 */
    public static MainActivity loadHome() throws InterruptedException {
        MainActivity activity = launchMain().get();
        // More than three header children, at least one notice, and more than the two leading list
        // rows, so at least one goods item has arrived.
        waitFor("home page", () -> ((ViewGroup) activity.findViewById(R.id.auction_header_layout)).getChildCount() > 3
                && ((ViewGroup) activity.findViewById(R.id.auction_view_fipper)).getChildCount() > 0
                && list(activity).getAdapter().getItemCount() > 2);
        return activity;
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Recursion stops at any view that is not VISIBLE, so hidden subtrees add nothing. For
        // example, a flipper with three notices yields only the one on show.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    public static WebView tabWeb(MainActivity activity, int tab) {
        // Picks the pager child at index tab and its tab WebView.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.auction_content)).getChildAt(tab).findViewById(R.id.auction_tab_web);
    }

    public static int tab(MainActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.auction_content)).getCurrentItem();
    }

    /** 下一个打开的 WebActivity 的地址，并核对 from */
    public static String opened(MainActivity activity, int from) {
        // Consumes the next started intent, so each click must be checked in order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(from, intent.getIntExtra("from", -1));
        return intent.getStringExtra("url");
    }

    private static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.auction_recyclerview);
    }

    private static View child(View table, int row, int cell) {
        // Picks the row first, then the cell in that row.
        return ((ViewGroup) ((ViewGroup) table).getChildAt(row)).getChildAt(cell);
    }

    private static Dialog shown(Class<?> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The exact class must match; a subclass fails.
        assertEquals(type, dialog.getClass());
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(Object root, int id) {
        // Accepts either a Dialog or a View as root.
        View view = root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The most recent broadcast. Fails if none was sent.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void homeShowsServerDataAndGoodsOpenTheirPages() throws Exception {
        MainActivity activity = loadHome();
        ViewGroup sections = (ViewGroup) activity.findViewById(R.id.auction_header_layout);
        // The first text of each of the first three sections shows the server's section order.
        assertEquals(Arrays.asList("新手专区", "限时抢拍", "热门专区"), Arrays.asList(texts(sections.getChildAt(0)).get(0),
                texts(sections.getChildAt(1)).get(0), texts(sections.getChildAt(2)).get(0)));
        assertEquals(Arrays.asList("每日签到", "全部商品", "最新成交", "拍卖规则"), texts(activity.findViewById(R.id.auction_function_tl)));
        ViewGroup notices = (ViewGroup) activity.findViewById(R.id.auction_view_fipper);
        assertEquals(3, notices.getChildCount());
        // Three notices exist, but only the one currently shown is visible.
        assertEquals("[恭喜小明以￥3.20拍得无线蓝牙耳机]", texts(notices).toString());

        activity.findViewById(R.id.auction_home_banner).performClick();
        assertTrue(opened(activity, 2).endsWith("/activity.html?id=1"));
        ((View) sections.getChildAt(0).findViewById(R.id.auction_goods_name).getParent()).performClick();
        assertTrue(opened(activity, 3).endsWith("goodsId=1001"));
        // Two leading rows plus six recommended goods, so position 2 is the first goods item.
        assertEquals(2 + 6, list(activity).getAdapter().getItemCount());
        list(activity).scrollToPosition(2);
        // Scrolling only takes effect after the looper runs, which lays out the holder.
        idleMainLooper();
        list(activity).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.auction_goods_name).performClick();
        assertTrue(opened(activity, 3).endsWith("goodsId=1004"));
    }

    @Test
    public void buttonsHotAreaAndLoadMoreSwitchTabsOrOpenPages() throws Exception {
        MainActivity activity = loadHome();
        View buttons = activity.findViewById(R.id.auction_function_tl);
        // Row 0, cell 0 opens a page; row 0, cell 2 switches to tab 1.
        child(buttons, 0, 0).performClick();
        assertTrue(opened(activity, 5).endsWith("/sign.html"));
        child(buttons, 0, 2).performClick();
        idleMainLooper();
        assertEquals(1, tab(activity));
        // 四件热门专区的第二件带 labelId：切到商品列表并带上分类；第三件打开商品
        activity.findViewById(R.id.hot_image_one2).performClick();
        idleMainLooper();
        // The goods-list tab is loaded with the item's category in its URL.
        assertEquals(3, tab(activity));
        assertTrue(shadowOf(tabWeb(activity, 3)).getLastLoadedUrl().endsWith("/goodsList.html?category=3"));
        activity.findViewById(R.id.hot_two).performClick();
        assertTrue(opened(activity, 3).endsWith("goodsId=1006"));
        // Back to tab 1 first, so the load-more click is what moves to tab 3.
        child(buttons, 0, 2).performClick();
        idleMainLooper();
        activity.findViewById(R.id.auction_click_load).performClick();
        assertEquals(3, tab(activity));
    }

    @Test
    public void pullToRefreshReloadsOrEndsWithToastOffline() throws Exception {
        MainActivity activity = loadHome();
        pull(list(activity), MotionEvent.ACTION_DOWN);
        // Position 0 is the refresh header, itself a TextView.
        TextView header = (TextView) list(activity).findViewHolderForAdapterPosition(0).itemView;
        // server.deviceInfos grows with each home request, so its size counts refreshes.
        int homeRequests = server.deviceInfos.size();
        pull(list(activity), MotionEvent.ACTION_UP);
        assertEquals("正在刷新", header.getText().toString());
        // Copied because the lambda needs an effectively final value.
        int before = homeRequests;
        waitFor("refresh done", () -> "下拉刷新".equals(header.getText().toString()) && server.deviceInfos.size() > before);
        homeRequests = server.deviceInfos.size();
        // With no active network, the refresh ends at once with a toast and sends no request.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull(list(activity), MotionEvent.ACTION_DOWN);
        pull(list(activity), MotionEvent.ACTION_UP);
        idleMainLooper();
        assertEquals("下拉刷新", header.getText().toString());
        assertEquals(activity.getString(R.string.auction_network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(homeRequests, server.deviceInfos.size());
    }

    /** 回到顶部按下，或向下拖动后松开 */
    private static void pull(RecyclerView list, int action) {
        // Down is sent at the top of the list. Up follows a move from y 10 to y 900, a drag of 890
        // pixels.
        if (action == MotionEvent.ACTION_DOWN) {
            list.scrollToPosition(0);
            idleMainLooper();
            list.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        } else {
            list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 900, 0));
            list.onTouchEvent(MotionEvent.obtain(0, 20, action, 10, 900, 0));
        }
    }

    @Test
    public void loggedInSeesWinThenEarningsThenActivityPage() throws Exception {
        AppConfig.openId = "open-1";
        MainActivity activity = loadHome();
        // The dialogs under test appear once the splash is finished.
        finishSplash(activity);
        Dialog win = shown(WinDialog.class);
        assertEquals("无线蓝牙耳机", text(win, R.id.auction_win_name));
        assertEquals("￥3.20", text(win, R.id.auction_win_price));
        // Closing the win dialog brings up the earnings dialog, and closing that brings up the
        // activity page.
        win.findViewById(R.id.auction_win_close).performClick();
        idleMainLooper();
        Dialog earn = shown(EarnDialog.class);
        assertEquals("12.50", text(earn, R.id.auction_earn_money));
        earn.findViewById(R.id.auction_earn_close).performClick();
        idleMainLooper();
        assertActivityPage();
        // 活动页里别的网站的链接交给系统浏览器
        WebView page = (WebView) shown(WebDialog.class).findViewById(R.id.auction_dialog_web);
        // A link to another site in the activity page starts an intent carrying that URL.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://other.example/");
        assertEquals("http://other.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void guideShowsOnceAndItsLoginGoesToMineTab() throws Exception {
        MainActivity activity = loadHome();
        finishSplash(activity);
        // A user who is not logged in sees the guide instead of the win dialog.
        Dialog guide = shown(BonusDialog.class);
        guide.findViewById(R.id.bonus_dialog_login_btn).performClick();
        idleMainLooper();
        assertFalse(guide.isShowing());
        // The guide's login button closes it, switches to tab 4 and loads the login page there;
        // the activity page still follows.
        assertEquals(4, tab(activity));
        assertTrue(shadowOf(tabWeb(activity, 4)).getLastLoadedUrl().endsWith("/login.html"));
        assertActivityPage();

        // A second launch shows the activity page again but not the guide, so exactly one
        // BonusDialog is ever shown.
        finishSplash(loadHome());
        assertActivityPage();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof BonusDialog).count());
    }

    private static void assertActivityPage() {
        WebView page = (WebView) shown(WebDialog.class).findViewById(R.id.auction_dialog_web);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/activity.html?id=2"));
        // 活动页通过桥回调到自己的页面
        ((com.obtavan.auction.jsbridge.WebJsInterface) shadowOf(page).getJavascriptInterface("Auction")).callJs(1, "{}");
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:"));
    }

    private static ArrayList<ButtonModel> buttons(int invalid, int valid) {
        ArrayList<ButtonModel> list = new ArrayList<>();
        for (int i = 0; i < invalid + valid; i++) {
            ButtonModel b = new ButtonModel();
            b.buttonName = "b" + i;
            // The first invalid buttons have an empty picture URL, and the rest get one. position
            // is the index.
            b.picUrl = i < invalid ? "" : "http://img.example/" + i;
            b.type = 1;
            b.position = i;
            list.add(b);
        }
        return list;
    }

    @Test
    public void buttonGridKeepsEightSkipsInvalidAndFillsEmptyCell() {
        MainActivity activity = launchMain().get();
        TableLayout table = new TableLayout(activity);
        ButtonGridView grid = new ButtonGridView(activity, table);
        grid.setButtons(buttons(0, 10));
        // Ten buttons are given, but only eight are shown, four per row.
        assertEquals(Arrays.asList("b0", "b1", "b2", "b3", "b4", "b5", "b6", "b7"), texts(table));
        assertEquals(4, ((ViewGroup) table.getChildAt(1)).getChildCount());

        grid.setButtons(buttons(1, 3));
        // b0 has no picture and is skipped. Three buttons remain, and the fourth cell gets the
        // placeholder.
        assertEquals(Arrays.asList("b1", "b2", "b3", "敬请期待"), texts(table));
        child(table, 0, 1).performClick();
        // The clicked cell is b2, so the broadcast carries its position, 2.
        assertEquals(2, lastBroadcast().getIntExtra("position", -1));
        grid.setButtons(buttons(0, 6));
        // Six buttons: the second row holds b4, b5 and one placeholder.
        assertEquals(Arrays.asList("b4", "b5", "敬请期待"), texts(table.getChildAt(1)));
        grid.setButtons(buttons(2, 0));
        // With no valid buttons the whole table is hidden.
        assertEquals(View.GONE, table.getVisibility());
    }

    @Test
    public void threeHotGoodsMapTapsToTheirOwnGoods() {
        MainActivity activity = launchMain().get();
        ArrayList<GoodsModel> goods = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            goods.add(new GoodsModel());
            goods.get(i).goodsName = "g" + i;
            goods.get(i).goods_url = "http://goods.example/" + i;
        }
        goods.get(2).labelId = "7";
        View hot = LayoutInflater.from(activity).inflate(R.layout.auction_hotarea_layout, null);
        new HotLayout(activity).setHotLayout(goods, 5, hot);
        // With three goods this image slot stays hidden.
        assertEquals(View.GONE, hot.findViewById(R.id.hot_image_one2).getVisibility());
        assertEquals("g1", text(hot, R.id.hot_name_two));
        // Goods without labelId open their own goods_url.
        hot.findViewById(R.id.hot_two).performClick();
        assertEquals("http://goods.example/1", opened(activity, 3));
        hot.findViewById(R.id.hot_three).performClick();
        // Goods with labelId broadcast a tab switch to 3 and store the category. The @After resets
        // it.
        assertEquals(3, lastBroadcast().getIntExtra("position", -1));
        assertEquals("7", AppConfig.categoryId);
    }

    @Test
    public void limitTimeCountsDownAndReloadsAreasAtZero() {
        MainActivity activity = launchMain().get();
        int[] reloads = {0};
        // Counts reloads instead of loading area data.
        HomeView home = new HomeView(activity, new BottomNavigationBar(activity), new ShapeBadgeItem()) {
            @Override
            public void loadAreaData() {
                reloads[0]++;
            }
        };
        View limit = LayoutInflater.from(activity).inflate(R.layout.auction_limittime_layout, null);
        // 3661 seconds is 1 h 1 min 1 s.
        new HotLayout(activity).setLimitTime(3661, limit, home);
        idleMainLooper();
        assertEquals("01 01 02", text(limit, R.id.limit_hour) + " " + text(limit, R.id.limit_minute) + " " + text(limit, R.id.limit_second));
        idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("01", text(limit, R.id.limit_second));
        // No reload happens before the countdown ends.
        assertEquals(0, reloads[0]);
        idleMainLooper(3661, TimeUnit.SECONDS);
        // Once the count reaches zero, the areas are reloaded exactly once.
        assertEquals(1, reloads[0]);
    }
}
