/*
 * Hosts the app's five tabs, a native home page and four web tabs, in a pager driven by a bottom
 * bar that stays hidden until the splash layout reports it has finished. At creation it registers
 * a receiver for in-app broadcasts that reload tabs, switch tabs or dismiss dialogs, records the
 * launch intent, builds the views and starts the splash loader. Push data arrives two ways: launch
 * and new intents are stored in pending fields and acted on in onResume, while push message bodies
 * are parsed and posted to a main-thread handler that opens a web page or a win dialog. Activity
 * results go to the social login helpers, and payment results are forwarded to the mine tab's
 * JavaScript bridge.
 */
package com.obtavan.auction.ui.view;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.common.log.AppLogger;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.ashokvarma.bottomnavigation.ShapeBadgeItem;
import com.google.gson.Gson;
import com.pingplusplus.android.Pingpp;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengNotifyClickActivity;
import com.obtavan.auction.CustomApplication;
import com.obtavan.auction.R;
import com.obtavan.auction.adapter.ContentAdapter;
import com.obtavan.auction.config.AppConfig;
import com.obtavan.auction.home.HomeView;
import com.obtavan.auction.jsbridge.QqLogin;
import com.obtavan.auction.jsbridge.WebJsInterface;
import com.obtavan.auction.jsbridge.WeiboLogin;
import com.obtavan.auction.model.StartUpModel;
import com.obtavan.auction.push.PushBean;
import com.obtavan.auction.selfUpdate.SelfUpdateHelper;
import com.obtavan.auction.statistics.StatisticsTracker;
import com.obtavan.auction.ui.startup.StartUpLoader;
import com.obtavan.auction.util.AppUtils;
import com.obtavan.auction.util.PreferenceUtil;
import com.obtavan.auction.util.StatusBarUtil;
import com.obtavan.auction.web.WebActivity;
import com.obtavan.auction.web.WebTabView;
import com.obtavan.auction.widget.ControlViewPager;
import com.obtavan.auction.widget.StartUpLayout;
import com.obtavan.auction.widget.dialog.ExitDialog;
import com.obtavan.auction.widget.dialog.WinDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UmengNotifyClickActivity implements StartUpView,
        StartUpLayout.OnFinishListener {

    private BottomNavigationBar bottomBar;
    private ShapeBadgeItem dotBadge;
    private ControlViewPager contentPager;
    private StartUpLayout startUpLayout;
    private ImageView shareImage;

    /**
     * Set by onFinish. Until then, back ends the app instead of navigating the tabs.
     */
    public boolean startUpFinished = false;

    private StartUpLoader startUpLoader;
    private ExitDialog exitDialog;

    private ArrayList<View> pageViews;
    private ContentAdapter contentAdapter;

    private HomeView homeView;
    private WebTabView recentPage;
    private WebTabView sharePage;
    private WebTabView listPage;
    private WebTabView minePage;


    /**
     * -1 means nothing is pending. Type 1 carries a URL in pendingUrl and type 2 a push JSON in
     * pushPayload; both are filled by handleIntent and consumed by handlePendingPush.
     */
    private int pendingType = -1;
    private String pendingUrl = "";
    private String pushPayload;

    /**
     * Per-tab label passed into the click statistics, indexed by tab position 0 to 4.
     */
    private static final String[] TAB_NAMES = {"", "", "",
            "", ""};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setTranslucentStatus(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The window may lay out past the screen decorations only when the device shows no
        // navigation bar.
        if (!StatusBarUtil.hasNavigationBar(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        setContentView(R.layout.activity_main);

        // Lets the push agent know the app has started.
        PushAgent.getInstance(this).onAppStart();

        // Each action here has a matching branch in refreshReceiver; an action added without a
        // case falls to its default and does nothing.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obtavan.auction.REFRESH_DATA");
        intentFilter.addAction("com.obtavan.auction.REFRESH_PAGE");
        intentFilter.addAction("com.obtavan.auction.BACK_PAGE");
        intentFilter.addAction("com.obtavan.auction.DIMISS_DIALOG");
        intentFilter.addAction("com.obtavan.auction.DIMISS_MY_DOT");
        // 只收持有本应用签名权限的发送者（即本应用）发来的广播
        registerReceiver(refreshReceiver, intentFilter, "com.obtavan.auction.permission.BROADCAST", null);

        // The intent is read before the views exist. It only fills the pending fields, which
        // onResume acts on after onCreate has built everything.
        handleIntent(getIntent());
        initViews();
        initBottomBar();
        initPages();
        initListeners();
        // Request code 1024 is matched in onRequestPermissionsResult, where a grant triggers
        // device id setup.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1024);
    }

    @Override
    public void onMessage(Intent intent) {
        // A null intent is dropped before the superclass ever sees it.
        if (intent == null) {
            return;
        }
        super.onMessage(intent);
        // The body extra is parsed as nested JSON, and its custom field, or an empty string if
        // that field is absent, is handed to messageHandler. A JSON parse error stops the method
        // and is only logged.
        try {
            StatisticsTracker.trackPush("2", AppConfig.pushMessageId);
            String body = intent.getStringExtra("body");
            JSONObject bodyJso = new JSONObject(body);
            String custom = "";
            if (bodyJso.has("body")) {
                custom = bodyJso.getString("");
            }
            bodyJso = new JSONObject(custom);
            custom = "";
            if (bodyJso.has("custom")) {
                custom = bodyJso.getString("custom");
            }
            AppLogger.json(custom);
            // Message.obtain reuses a pooled message. The handler was built on the activity's main
            // thread, so handleMessage runs there.
            android.os.Message handleMsg = android.os.Message.obtain();
            handleMsg.obj = custom;
            messageHandler.sendMessage(handleMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Initializes the layout.
     */
    private void initViews() {
        bottomBar = (BottomNavigationBar) findViewById(R.id.auction_bottom_bar);
        contentPager = (ControlViewPager) findViewById(R.id.auction_content);
        startUpLayout = (StartUpLayout) findViewById(R.id.auction_startup_layout);
        shareImage = (ImageView) findViewById(R.id.auction_share_image);

        // The loader keeps this activity as its StartUpView, so the splash callbacks below land
        // here.
        startUpLoader = new StartUpLoader(this);
        exitDialog = new ExitDialog(this);

        // The bottom bar and the share hint stay hidden until onFinish ends the splash.
        bottomBar.setVisibility(View.GONE);
        shareImage.setVisibility(View.GONE);
    }

    private void initBottomBar() {
        // A small red oval badge, hidden at first and attached to the mine tab. HomeView receives
        // it, and DIMISS_MY_DOT hides it.
        dotBadge = new ShapeBadgeItem();
        dotBadge.setShape(ShapeBadgeItem.SHAPE_OVAL);
        dotBadge.setSizeInPixels(getResources().getDimensionPixelOffset(R.dimen.auction_6dp),
                getResources().getDimensionPixelOffset(R.dimen.auction_6dp));
        dotBadge.setShapeColorResource(R.color.auction_common_red);
        dotBadge.show(false);

        // Items are added in the same order as pageViews, so a tab position is also the pager
        // index that every switch in this class relies on.
        bottomBar.setMode(BottomNavigationBar.MODE_FIXED)
                .setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC)
                .addItem(new BottomNavigationItem(R.mipmap.auction_home_select,
                        R.string.auction_home)
                        .setInactiveIconResource(R.mipmap.auction_home_normal))
                .addItem(new BottomNavigationItem(R.mipmap.auction_recently_select,
                        R.string.auction_recently)
                        .setInactiveIconResource(R.mipmap.auction_recently_normal))
                .addItem(new BottomNavigationItem(R.mipmap.auction_relation_select,
                        R.string.auction_share)
                        .setInactiveIconResource(R.mipmap.auction_relation_normal))
                .addItem(new BottomNavigationItem(R.mipmap.auction_list_select,
                        R.string.auction_list)
                        .setInactiveIconResource(R.mipmap.auction_list_normal))
                .addItem(new BottomNavigationItem(R.mipmap.auction_mine_select,
                        R.string.auction_mine)
                        .setInactiveIconResource(R.mipmap.auction_mine_normal)
                        .setBadgeItem(dotBadge))
                .setFirstSelectedPosition(0)
                .setActiveColor(R.color.auction_common_red)
                .setInActiveColor(R.color.auction_common_gray)
                .initialise();
    }

    private void initPages() {
        pageViews = new ArrayList<>();
        homeView = new HomeView(this, bottomBar, dotBadge);
        recentPage = new WebTabView(this);
        sharePage = new WebTabView(this);
        listPage = new WebTabView(this);
        minePage = new WebTabView(this);

        // The add order fixes positions 0 to 4, which the tab listener, back handling and
        // broadcasts all switch on.
        pageViews.add(homeView.getView());
        pageViews.add(recentPage.getView());
        pageViews.add(sharePage.getView());
        pageViews.add(listPage.getView());
        pageViews.add(minePage.getView());

        contentAdapter = new ContentAdapter(pageViews);
        contentPager.setAdapter(contentAdapter);
        // A limit of 4 with five pages keeps every page alive, so the web tabs keep their loaded
        // state across tab switches.
        contentPager.setOffscreenPageLimit(4);

        homeView.refresh();
    }

    private void initListeners() {
        bottomBar.setTabSelectedListener((new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // false switches pages without the paging animation.
                contentPager.setCurrentItem(position, false);
                // Tab numbers are reported one-based, so position 2 is sent as "3".
                String args = AppUtils.buildGoodsJson("", "" + (position + 1) + "",
                        "", "", TAB_NAMES[position]);
                switch (position) {
                    case 0:
                        StatisticsTracker.trackButtonClick("", "菜单点击主页", args);
                        homeView.startScrolling();
                        break;
                    case 1:
                        StatisticsTracker.trackButtonClick("", "菜单点击最新成交", args);
                        recentPage.setTabType(position);
                        break;
                    case 2:
                        // Opening the share tab hides its hint image and stores is_show = true, so
                        // onFinish keeps the hint hidden on later launches.
                        if (shareImage.getVisibility() == View.VISIBLE) {
                            shareImage.setVisibility(View.GONE);
                            PreferenceUtil.putValue("userInfo", "is_show", true);
                        }
                        StatisticsTracker.trackButtonClick("", "", args);
                        sharePage.setTabType(position);
                        break;
                    case 3:
                        StatisticsTracker.trackButtonClick("", "", args);
                        listPage.setTabType(position);
                        break;
                    case 4:
                        StatisticsTracker.trackButtonClick("", "菜单点击我的", args);
                        minePage.setTabType(position);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {

            }
        }));

        startUpLayout.setOnStartUpFinishListener(this);
        // Placed after the pages and listener exist, because the splash shown here eventually
        // leads to onFinish, which uses homeView and bottomBar.
        startUpLoader.load();
    }

    @Override
    public void onFinish() {
        startUpFinished = true;
        bottomBar.setVisibility(View.VISIBLE);
        // The share hint keeps showing until the share tab has been opened once.
        if (!(Boolean) PreferenceUtil.getValue("userInfo", "is_show", false)) {
            shareImage.setVisibility(View.VISIBLE);
        } else {
            shareImage.setVisibility(View.GONE);
        }
        // Home dialogs and the update check are deferred to this point, after the splash.
        homeView.showPendingDialogs();
        SelfUpdateHelper.checkUpdateIfDue(this);
    }

    @Override
    public void showStartUpImage(@Nullable Bitmap bitmap) {
        startUpLayout.showSplash(bitmap);
    }

    @Override
    public void showStartUpModel(StartUpModel model) {

        // This is only called when the cached picture decoded, so a click on the splash acts on
        // the model behind the visible image.
        startUpLayout.setOnClickListener((v) -> onStartUpClicked(model));
    }

    /**
     * 点击启动页 执行不同的操作
     */
    private void onStartUpClicked(StartUpModel model) {
        // Style 1 opens webUrl in WebActivity with from 0. Any other style, or an empty URL, does
        // nothing.
        switch (model.style) {
            case 1:
                if (!TextUtils.isEmpty(model.webUrl)) {
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("from", 0);
                    intent.putExtra("url", model.webUrl);
                    startActivity(intent);
                }
            default:
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pending intents from onCreate or onNewIntent are acted on here, so one that arrives
        // while the activity is in the background runs when the activity returns.
        handlePendingPush();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts the home scrolling paused in onStop, but only when the home tab is current.
        if (homeView != null && contentPager.getCurrentItem() == 0) {
            homeView.startScrolling();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new extras overwrite the pending type, so only the latest intent is acted on.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            // Type 2 carries the push JSON in the push extra. Any other type, including -1 when
            // the extra is absent, reads url, which may leave pendingUrl null.
            pendingType = intent.getIntExtra("type", -1);
            if (pendingType == 2) {
                pushPayload = intent.getStringExtra("push");
            } else {
                pendingUrl = intent.getStringExtra("url");
            }
        }
    }

    private void handlePendingPush() {
        // Any pending type counts as a push click: the stored push message click is reported once
        // and cleared, and the push statistic is sent.
        if (pendingType != -1) {
            if (AppConfig.pendingPushMessage != null) {
                UTrack.getInstance(CustomApplication.getContext()).trackMsgClick(AppConfig.pendingPushMessage);
                AppConfig.pendingPushMessage = null;
            }
            StatisticsTracker.trackPush("2", AppConfig.pushMessageId);
        }
        if (pendingType == 1 && !TextUtils.isEmpty(pendingUrl)) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("from", 1);
            intent.putExtra("url", pendingUrl);
            startActivity(intent);
            pendingUrl = "";
            pendingType = -1;
        } else if (pendingType == 2 && !TextUtils.isEmpty(pushPayload) && !TextUtils.isEmpty(AppConfig.openId) && !WinDialog.isShowing) {
            PushBean pushBean = new Gson().fromJson(pushPayload, PushBean.class);
            // Even when if_show is false, the payload is consumed.
            if (pushBean.if_show) {
                WinDialog dialog = new WinDialog(this, pushBean);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                dialog.show();
            }
            pendingType = -1;
            pushPayload = "";
        }
    }

    @Override
    public void onBackPressed() {
        // During the splash, back ends the splash and closes the activity.
        if (!startUpFinished) {
            startUpLayout.finish();
            finish();
            return;
        }
        boolean consumed = false;
        // Web tabs 1 to 4 first try their own page history. The home tab at 0 goes to default, so
        // back there always offers the exit dialog.
        switch (contentPager.getCurrentItem()) {
            case 1:
                consumed = recentPage.goBackIfPossible();
                break;
            case 2:
                consumed = sharePage.goBackIfPossible();
                break;
            case 3:
                consumed = listPage.goBackIfPossible();
                break;
            case 4:
                consumed = minePage.goBackIfPossible();
                break;
            default:
                break;
        }
        if (!consumed) {
            showExitDialog();
        }
    }

    private void showExitDialog() {
        // Toggles the dialog: it is shown if hidden and dismissed otherwise.
        if (exitDialog != null && !exitDialog.isShowing()) {
            exitDialog.show();
        } else {
            exitDialog.dismiss();
        }
    }


    /**
     * 获得读取手机状态权限后初始化设备标识
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1024:
                // permissions and grantResults are parallel arrays, so index i pairs a permission
                // with its result.
                for (int i = 0; i < permissions.length;
                     i++) {
                    if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // Device id setup runs only once phone state access is granted.
                        AppUtils.initUuid();
                    }
                }
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //QQ返回结果
        if (WebJsInterface.loginType == 0) {
            QqLogin.onActivityResult(requestCode, resultCode, data);
            //微博返回结果
        } else if (WebJsInterface.loginType == 1) {
            WeiboLogin.onActivityResult(requestCode, resultCode, data);
        }

        // Payment results come back under Pingpp's request code. A non-OK result code leaves
        // result empty, so none of the three branches below calls into JS.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            String result = "", errorMsg = "", extraMsg = "";
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the extras are dereferenced directly, and pay_result is compared
                // against success, fail and cancel below.
                result = data.getExtras().getString("pay_result");
                errorMsg = data.getExtras().getString("error_msg");
                extraMsg = data.getExtras().getString("extra_msg");
                AppLogger.e("result=" + result +
                        "  errorMsg=" + errorMsg +
                        "  extraMsg=" + extraMsg);
            }
            if (minePage != null && minePage.getJsBridge() != null) {
                // The outcome reaches the mine tab's page as a code plus a single-quoted JSON-like
                // string: 1 for success, -1 for fail and -2 for cancel.
                if ("success".equals(result)) {
                    String jsonStr = "{'pay_result':'" + result + "'}";
                    minePage.getJsBridge().callJs(1, jsonStr);
                } else if ("fail".equals(result)) {
                    String jsonStr = "{'errorMsg':'" + errorMsg + "','extraMsg':'" + extraMsg + "'}";
                    minePage.getJsBridge().callJs(-1, jsonStr);
                } else if ("cancel".equals(result)) {
                    String jsonStr = "{'errorMsg':'" + errorMsg + "','extraMsg':'" + extraMsg + "'}";
                    minePage.getJsBridge().callJs(-2, jsonStr);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Home scrolling pauses only when the home tab is current, which matches the check in
        // onRestart.
        if (homeView != null && contentPager.getCurrentItem() == 0) {
            homeView.pauseScrolling();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This unregistration pairs with the registration in onCreate.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        if (startUpLayout != null) {
            startUpLayout.finish();
        }
        if (homeView != null) {
            homeView.release();
        }

        // Each web tab is destroyed so that its page is released.
        if (recentPage != null) {
            recentPage.destroy();
        }
        if (sharePage != null) {
            sharePage.destroy();
        }
        if (listPage != null) {
            listPage.destroy();
        }
        if (minePage != null) {
            minePage.destroy();
        }

        // Clears the pending state so nothing queued acts after destruction.
        pendingUrl = "";
        pendingType = -1;
    }


    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // custom is the JSON posted by onMessage. Type 1 opens getData() as a URL in
            // WebActivity with from 1. Type 2 shows a win dialog under the same openId and
            // single-dialog checks as handlePendingPush. Other types are ignored.
            String custom = (String) msg.obj;
            PushBean pushBean = new Gson().fromJson(custom, PushBean.class);
            if (pushBean.type == 1) {
                if (!TextUtils.isEmpty(pushBean.getData())) {
                    Intent intent = new Intent(MainActivity.this, WebActivity.class);
                    intent.putExtra("from", 1);
                    intent.putExtra("url", pushBean.getData());
                    startActivity(intent);
                }
            } else if (pushBean.type == 2) {
                if (pushBean.if_show && !TextUtils.isEmpty(AppConfig.openId) && !WinDialog.isShowing) {
                    WinDialog dialog = new WinDialog(MainActivity.this, pushBean);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    dialog.show();
                }
            }
        }
    };

    /**
     * 监听当页面数据改变的广播
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                //刷新首页数据，必要时切换到指定页
                case "com.obtavan.auction.REFRESH_DATA":
                    // position defaults to the current page, so an intent without it reloads the
                    // home data without switching tabs.
                    int homePager = intent.getIntExtra("position", contentPager.getCurrentItem());
                    if (homeView != null) {
                        homeView.loadHomeData();
                    }
                    if (bottomBar != null && homePager != contentPager.getCurrentItem()) {
                        // Selecting through the bottom bar rather than the pager also runs the tab
                        // listener, so statistics and tab setup happen just as on a user tap.
                        bottomBar.selectTab(homePager);
                    }
                    break;

                case "com.obtavan.auction.REFRESH_PAGE":
                    int selectPager = intent.getIntExtra("position", contentPager.getCurrentItem());
                    // Acts only when the named page is already current; a refresh for a hidden
                    // page is dropped.
                    if (contentPager != null && contentPager.getCurrentItem() == selectPager) {
                        switch (selectPager) {
                            case 0:
                                bottomBar.selectTab(0);
                                break;
                            case 1:
                                if (recentPage != null) {
                                    recentPage.reload();
                                }
                                break;
                            case 2:
                                if (sharePage != null) {
                                    // Tabs 2 and 4 are refreshed by setting their tab type again,
                                    // while tabs 1 and 3 reload.
                                    sharePage.setTabType(2);
                                }
                                break;
                            case 3:
                                if (listPage != null) {
                                    listPage.reload();
                                }
                                break;
                            case 4:
                                if (minePage != null) {
                                    minePage.setTabType(4);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;

                case "com.obtavan.auction.BACK_PAGE":
                    // Switches to the given tab, or reselects the current one when position is
                    // absent.
                    int backPager = intent.getIntExtra("position", contentPager.getCurrentItem());
                    bottomBar.selectTab(backPager);
                    break;

                case "com.obtavan.auction.DIMISS_DIALOG":
                    // Nothing happens unless homeView exists. Type 1 then opens url in WebActivity
                    // with from 9, type 2 switches tab, and type 0 or a missing type only
                    // dismisses the home dialog.
                    if (homeView != null) {
                        homeView.dismissActivityDialog();
                        int jumpType = intent.getIntExtra("type", 0);
                        if (jumpType == 1) {
                            String url = intent.getStringExtra("url");
                            Intent intentWeb = new Intent(MainActivity.this, WebActivity.class);
                            intentWeb.putExtra("from", 9);
                            intentWeb.putExtra("url", url);
                            startActivity(intentWeb);
                        } else if (jumpType == 2) {
                            int pager = intent.getIntExtra("position", contentPager.getCurrentItem());
                            bottomBar.selectTab(pager);
                        }
                    }
                    break;

                case "com.obtavan.auction.DIMISS_MY_DOT":
                    // Hides the mine tab badge and resets the mine page to tab type 4.
                    dotBadge.hide(false);
                    if (minePage != null) {
                        minePage.setTabType(4);
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
