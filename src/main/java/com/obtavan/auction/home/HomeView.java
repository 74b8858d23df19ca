/*
 * Builds and drives the home screen. It is a recycler list of recommended goods in a three-column
 * grid, topped by a header holding the banner, notice flipper, button table and configurable
 * sections. The constructor must run initViews, initData and initListeners in that order, because
 * each step uses views or objects the previous one created. refresh and pull-to-refresh issue
 * three separate requests (home data, area sections, recommended goods); their callbacks feed the
 * presenters, dialog models and decoration counters. Home data also feeds a chain of dialogs:
 * guide, then win, then earn, then activity pages. Only the first eligible dialog is opened
 * directly, and each dismiss or close listener opens the next. release stops scrolling, dismisses
 * open dialogs and cancels all pending requests.
 */
package com.obtavan.auction.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.common.log.AppLogger;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.ShapeBadgeItem;
import com.google.gson.Gson;
import com.obtavan.auction.R;
import com.obtavan.auction.adapter.HomeAdapter;
import com.obtavan.auction.net.AuctionRequestManager;
import com.obtavan.auction.net.ResultCallback;
import com.obtavan.auction.config.AppConfig;
import com.obtavan.auction.model.AreaModel;
import com.obtavan.auction.model.BannerModel;
import com.obtavan.auction.model.EarnModel;
import com.obtavan.auction.model.GoodsModel;
import com.obtavan.auction.model.HomeModel;
import com.obtavan.auction.model.LimitModel;
import com.obtavan.auction.model.ReGoodsModel;
import com.obtavan.auction.model.WinModel;
import com.obtavan.auction.statistics.StatisticsTracker;
import com.obtavan.auction.util.AppUtils;
import com.obtavan.auction.util.NetworkUtil;
import com.obtavan.auction.util.PreferenceUtil;
import com.obtavan.auction.util.StatusBarUtil;
import com.obtavan.auction.web.WebActivity;
import com.obtavan.auction.widget.dialog.BonusDialog;
import com.obtavan.auction.widget.dialog.EarnDialog;
import com.obtavan.auction.widget.dialog.WebDialog;
import com.obtavan.auction.widget.dialog.WinDialog;
import com.obtavan.auction.xrecyclerview.XRecyclerView;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页view控制器
 */
public class HomeView implements View.OnClickListener {

    private Context           context;
    /**
     * Used to switch tabs (3 for more goods, 4 from the guide dialog login) and handed to
     * UrlConfigUpdater to relabel tabs.
     */
    private BottomNavigationBar bottomNavBar;
    /**
     * Shown or hidden after home data arrives, based on AppConfig.hasDot and whether
     * AppConfig.openId is set.
     */
    private ShapeBadgeItem dotBadge;

    private HomeAdapter       adapter;

    private View              rootView;

    private XRecyclerView     recyclerView;

    private AddLayout         goodsPresenter;
    private DealBanner bannerPresenter;
    private NoticeFlipper noticePresenter;
    private UrlConfigUpdater urlConfigUpdater;
    private HotLayout         hotAreaPresenter;
    private ButtonGridView    buttonPresenter;
    private TableLayout       buttonTable;

    private LinearLayout      sectionLayout;
    private TableLayout       newcomerTable;
    private TableLayout       limitTimeTable;
    private View              newcomerView;
    private View              limitTimeView;
    private View              hotAreaView;
    private Banner            banner;
    private ViewFlipper       viewFlipper;
    private TextView          titleView, recommendTitleView;

    // 区域的个数
    private int               sectionCount = 2;

    /**
     * Size of the latest recommended goods list. GoodsItemDecoration reads it to find the last
     * row.
     */
    private int               goodsCount   = 0;

    // 是否弹出对话框
    private boolean           pendingDialogs = false;

    // 是否要显示引导页
    private boolean          showGuide            = false;

    private GridLayoutManager gridLayoutManager;
    private ArrayList<String> activities;
    private ArrayList<BannerModel> banners;

    private WinModel          winModel;
    private WinDialog         winDialog;
    private EarnModel         earnModel;
    private WebDialog         activityDialog;
    private EarnDialog        earnDialog;

    /**
     * Captured once, on the banner's first global layout.
     */
    private float             bannerHeight;

    public HomeView(Context context, BottomNavigationBar bottomNavBar, ShapeBadgeItem dotBadge) {
        this.context = context;
        this.bottomNavBar = bottomNavBar;
        this.dotBadge = dotBadge;

        rootView = LayoutInflater.from(this.context).inflate(R.layout.auction_home_layout, null);

        initViews();

        initData();

        initListeners();

        setupRecyclerView(adapter, gridLayoutManager, recyclerView, new GoodsItemDecoration());

    }

    /**
     * Normally returns the root inflated by the constructor; it inflates a new layout only if
     * rootView is null.
     */
    public View getView() {
        if (rootView == null){
            rootView = LayoutInflater.from(context).inflate(R.layout.auction_home_layout, null);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.auction_click_load) {
            // 点击查看更多商品按钮
            StatisticsTracker.trackButtonClick("", "首页点击查看更多商品", AppUtils.buildGoodsJson("", "", "", "", context.getResources().getString(R.string.auction_load_more_text)));
            bottomNavBar.selectTab(3);
        }
    }

    /**
     * 刷新首页数据
     */
    public void refresh() {
        // 上报页面统计
        StatisticsTracker.trackPageEnter("", "");
        // These three requests match pull-to-refresh, but this entry point skips the network
        // check.
        loadHomeData();
        loadAreaData();

        loadRecommendGoods();
    }

    public void startScrolling() {
        // 开始滚动轮播图和公告栏
        banner.startAutoPlay();
        // Restarts what pauseScrolling or the scroll listener stopped.
        viewFlipper.startFlipping();
    }

    /**
     * Only one branch starts a dialog; later dialogs follow through the listeners in
     * showGuideDialog, showWinDialog and showEarnDialog. The guide needs both showGuide and the
     * stored "isShowGuide" preference (default true). Win and earn need a non-empty
     * AppConfig.openId, and their models are nulled once shown, so a second call skips them until
     * fresh data arrives.
     */
    public void showPendingDialogs() {
        pendingDialogs = true;
        // 显示引导弹窗
        if (showGuide && (Boolean) PreferenceUtil.getValue("userInfo", "isShowGuide", true)) {
            showGuideDialog();
        } else if (!TextUtils.isEmpty(AppConfig.openId) && winModel != null && winModel.if_show && !WinDialog.isShowing) {
            // 显示中奖弹窗
            showWinDialog();
        } else if (!TextUtils.isEmpty(AppConfig.openId) && earnModel != null && earnModel.if_show && AppConfig.earnDialogFlag == 0) {
            // 显示赚钱弹窗
            showEarnDialog();
        } else if (activities != null && activities.size() > 0) {
            // 显示活动弹窗
            for (String activity : activities) {
                // Every activity is opened at once. activityDialog ends up referring only to the
                // last one, which is the only one dismissActivityDialog can close.
                showActivityDialog(activity);
            }
        }
    }

    /** 取消对话框 */
    public void dismissActivityDialog() {
        if (activityDialog != null && activityDialog.isShowing()) {
            activityDialog.dismiss();
            activityDialog = null;
        }
    }

    /** 停止滚动 */
    public void pauseScrolling() {
        banner.stopAutoPlay();
        viewFlipper.stopFlipping();
    }

    /**
     * 页面销毁释放资源
     */
    public void release() {
        winModel = null;
        earnModel = null;
        adapter = null;
        // Cleared again by the next successful home-data response.
        AppConfig.homeReleased = true;
        if (banner != null) {
            banner.stopAutoPlay();
            banner = null;
        }
        if (viewFlipper != null) {
            viewFlipper.stopFlipping();
            viewFlipper = null;
        }
        if (winDialog != null && winDialog.isShowing()) {
            winDialog.dismiss();
            winDialog = null;
        }
        if (activityDialog != null && activityDialog.isShowing()) {
            activityDialog.dismiss();
            activityDialog = null;
        }
        if (earnDialog != null && earnDialog.isShowing()) {
            earnDialog.dismiss();
            earnDialog = null;
        }

        // Cancels every request in flight, so callbacks stop touching the views released above.
        AuctionRequestManager.getInstance().cancelAll();
    }

    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.auction_home_title);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(context);
        // The title bar is its dimension plus the status bar height, and its top padding is half
        // of that. For example, 48px plus a 24px status bar gives a 72px bar with 36px top
        // padding.
        int titleHeight = context.getResources().getDimensionPixelOffset(R.dimen.auction_home_title_height) + statusBarHeight;
        titleView.setPadding(0, titleHeight / 2, 0, 0);
        titleView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleHeight));

        recyclerView = (XRecyclerView) rootView.findViewById(R.id.auction_recyclerview);

        View headerView = LayoutInflater.from(context).inflate(R.layout.auction_recycler_header, null);
        // All header widgets are found in headerView, not rootView, because they live in the
        // recycler's header.
        buttonTable = (TableLayout) headerView.findViewById(R.id.auction_function_tl);
        banner = (Banner) headerView.findViewById(R.id.auction_home_banner);
        viewFlipper = (ViewFlipper) headerView.findViewById(R.id.auction_view_fipper);
        sectionLayout = (LinearLayout) headerView.findViewById(R.id.auction_header_layout);
        headerView.findViewById(R.id.auction_click_load).setOnClickListener(this);

        // Stays hidden until home data delivers a non-empty button list.
        buttonTable.setVisibility(View.GONE);

        recyclerView.addHeaderView(headerView);
        recyclerView.setLoadingMoreEnabled(false);
    }

    private void initData() {
        activities = new ArrayList<String>();

        urlConfigUpdater = new UrlConfigUpdater();

        hotAreaPresenter = new HotLayout(context);

        goodsPresenter = new AddLayout(context);
        bannerPresenter = new DealBanner(banner);
        adapter = new HomeAdapter(context, 2);

        noticePresenter = new NoticeFlipper(context, viewFlipper);
        buttonPresenter = new ButtonGridView(context, buttonTable);
        // Three columns; GoodsItemDecoration derives each item's offsets from itemPosition % 3 to
        // match.
        gridLayoutManager = new GridLayoutManager(context, 3);
        // The listener removes itself after one call, so the height is taken from the first layout
        // only and not on every pass.
        banner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bannerHeight = banner.getHeight();
                banner.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void setupRecyclerView(RecyclerView.Adapter adapter, RecyclerView.LayoutManager layoutManager, RecyclerView recyclerView,
                                   final RecyclerView.ItemDecoration cardItemDecoration) {
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(cardItemDecoration);
        recyclerView.setAdapter(adapter);
    }

    private void initListeners() {
        // The tracking position is sectionCount+1 followed by position+1 as text. Both branches
        // build the same string: sectionCount 4 gives "51" for position 0 and "512" for position
        // 11. A click then opens the goods URL in WebActivity with from=3.
        adapter.setOnItemClickListener((position, goods) -> {
            if (goods != null && goods.size() > 0) {
                StatisticsTracker.trackButtonClick("", "首页点击为您推荐", (position + 1) >= 10
                        ? AppUtils.buildGoodsJson(goods.get(position).goodsName, "" + (sectionCount + 1) + (position + 1), goods.get(position).goodsId, goods.get(position).baseId, "")
                        : AppUtils.buildGoodsJson(goods.get(position).goodsName, "" + (sectionCount + 1) + "" + (position + 1), goods.get(position).goodsId, goods.get(position).baseId, ""));

                // 跳转到商品详情界面
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("from", 3);
                intent.putExtra("url", goods.get(position).goods_url);
                context.startActivity(intent);
            }
        });

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Without network the spinner is closed at once. Otherwise loadRecommendGoods'
                // callbacks close it, whether or not the other two requests have answered.
                if (NetworkUtil.isNetworkAvailable(context)) {
                    // 刷新页面
                    loadHomeData();
                    loadAreaData();
                    loadRecommendGoods();
                } else {
                    recyclerView.refreshComplete();
                    Toast.makeText(context, R.string.auction_network_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoadMore() {

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Once the first visible position reaches 2, auto-play stops. Nothing here
                // restarts it; startScrolling must be called.
                if (gridLayoutManager.findFirstVisibleItemPosition() >= 2) {
                    banner.stopAutoPlay();
                    viewFlipper.stopFlipping();
                }
            }
        });

        // 下面设置轮播图点击事件
        banner.setOnBannerListener(position -> {
            // The click index is used directly into banners. Only style 1 opens WebActivity
            // (from=2); any other style is just tracked.
            if (banners != null && banners.size() > 0) {
                StatisticsTracker.trackButtonClick("", "", AppUtils.buildGoodsJson("", "" + (position + 1), "", "", banners.get(position).describe));
                if (banners.get(position).style == 1) {
                    // 跳转到WebActivity
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("from", 2);
                    intent.putExtra("url", banners.get(position).webUrl);
                    context.startActivity(intent);
                }

            }
        });
    }

    /**
     * 首页轮播图、公告和按钮数据
     */
    public void loadHomeData() {
        AuctionRequestManager.getInstance().requestHomeData(new ResultCallback<HomeModel>() {
            @Override
            public void onSuccess(HomeModel model) {
                if (model != null) {
                    // A successful response marks the home page live again after release set the
                    // flag.
                    AppConfig.homeReleased = false;
                    AppLogger.json(new Gson().toJson(model));
                    showGuide = model.isShowGuide;
                    // 设置点（红点、小红点）
                    AppConfig.hasDot = model.hasDot;
                    AppConfig.dotType = model.dotType;
                    // 修改底部标签（文字、图标）
                    if (model.urls != null) {
                        urlConfigUpdater.applyUrls(context, bottomNavBar, model.urls);
                    }
                    // 设置中奖数据
                    if (model.win != null && !TextUtils.isEmpty(AppConfig.openId)) {
                        winModel = model.win;
                    }
                    // 设置赚钱数据
                    if (model.earn != null && !TextUtils.isEmpty(AppConfig.openId)) {
                        earnModel = model.earn;
                    }
                    // 设置活动弹窗
                    if (model.activity != null && model.activity.size() > 0) {
                        activities = model.activity;
                    } else {
                        // Clears the held list in place rather than replacing it, so an empty
                        // response leaves no stale activities for the dialog chain.
                        activities.clear();
                    }

                    // Runs before the banner and buttons below are bound, so dialogs can open
                    // while the header is still being filled.
                    if (pendingDialogs) {
                        // 已到弹窗时机时，数据到达后再弹一次
                        showPendingDialogs();
                    }

                    // 设置轮播图
                    if (model.banner != null && model.banner.size() > 0) {
                        banners = model.banner;
                        bannerPresenter.setBanner(model.banner);
                    }

                    // 设置中间按钮
                    if (model.button != null && model.button.size() > 0) {
                        // Made visible before setButtons, which hides the table again if none of
                        // the buttons is valid. Notices are shown in either branch.
                        buttonTable.setVisibility(View.VISIBLE);
                        buttonPresenter.setButtons(model.button);

                        // 设置公告
                        if (model.notice != null && model.notice.size() > 0) {
                            noticePresenter.showNotices(model.notice);
                        }
                    } else {
                        buttonTable.setVisibility(View.GONE);

                        // 设置公告
                        if (model.notice != null && model.notice.size() > 0) {
                            noticePresenter.showNotices(model.notice);
                        }
                    }

                    // 是否显示底部红点
                    if (AppConfig.hasDot && !TextUtils.isEmpty(AppConfig.openId)) {
                        dotBadge.show(false);
                    } else {
                        dotBadge.hide(false);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.e("");
                e.printStackTrace();
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 首页模块拼接数据
     */
    public void loadAreaData() {
        // 初始化区域个数
        sectionCount = 2;
        AuctionRequestManager.getInstance().requestAreaData(new ResultCallback<AreaModel>() {
            @Override
            public void onSuccess(AreaModel areaModel) {
                if (areaModel != null) {
                    AppLogger.json(new Gson().toJson(areaModel));
                    ArrayList<GoodsModel> newhand = areaModel.getNewHand();
                    ArrayList<GoodsModel> hotarea = areaModel.getHotArea();
                    LimitModel limitModel = areaModel.getLimitTime();
                    int limitSeconds = 0;
                    ArrayList<GoodsModel> limitGoods = null;
                    if (limitModel != null) {
                        limitGoods = limitModel.getContent_list();
                        limitSeconds = limitModel.getCount();
                    }
                    // Clearing detaches the cached section views and recommend title, so they can
                    // be added again without already having a parent.
                    sectionLayout.removeAllViews();
                    if (areaModel.getAreaSort() != null) {
                        for (int i = 0; i < areaModel.getAreaSort().size(); i++) {
                            // Counts every areaSort entry, whether or not its section is shown.
                            // Three entries leave sectionCount at 5.
                            sectionCount++;
                            HashMap<String, String> map = areaModel.getAreaSort().get(i);
                            for (String area : map.keySet()) {
                                // A section is shown only with at least three goods. Each view and
                                // its title are inflated once and reused, so a later title change
                                // in the data is not applied. The section index passed on is i+3,
                                // so the first entry gets 3.
                                if ("NewHand".equals(area) && newhand != null && newhand.size() >= 3) {
                                    if (newcomerView == null) {
                                        newcomerView = LayoutInflater.from(context).inflate(R.layout.auction_newcomer_layout, null);
                                        TextView tv = (TextView) newcomerView.findViewById(R.id.auction_newcomer_tv);
                                        tv.setText(map.get(area));
                                        newcomerTable = (TableLayout) newcomerView.findViewById(R.id.auction_newcomer_tl);
                                    }
                                    sectionLayout.addView(newcomerView);
                                    goodsPresenter.bindGoods(newcomerTable, "NewHand", i + 3, newhand);
                                } else if ("HotArea".equals(area) && hotarea != null && hotarea.size() >= 3) {
                                    if (hotAreaView == null) {
                                        hotAreaView = LayoutInflater.from(context).inflate(R.layout.auction_hotarea_layout, null);
                                        TextView tv = (TextView) hotAreaView.findViewById(R.id.auction_hotarea_tv);
                                        tv.setText(map.get(area));
                                    }
                                    sectionLayout.addView(hotAreaView);
                                    hotAreaPresenter.setHotLayout(hotarea, i + 3, hotAreaView);
                                } else if ("LimitTime".equals(area) && limitGoods != null && limitGoods.size() >= 3) {
                                    if (limitTimeView == null) {
                                        limitTimeView = LayoutInflater.from(context).inflate(R.layout.auction_limittime_layout, null);
                                        TextView tv = (TextView) limitTimeView.findViewById(R.id.auction_limittime_tv);
                                        tv.setText(map.get(area));
                                        limitTimeTable = (TableLayout) limitTimeView.findViewById(R.id.auction_limittime_tl);
                                    }
                                    sectionLayout.addView(limitTimeView);
                                    // The limit-time section also receives the count from
                                    // LimitModel and this HomeView, before its goods are bound.
                                    hotAreaPresenter.setLimitTime(limitSeconds, limitTimeView, HomeView.this);
                                    goodsPresenter.bindGoods(limitTimeTable, "LimitTime", i + 3, limitGoods);
                                }
                            }
                        }
                    }
                }
                // Runs even when areaModel is null, but not on error. The title therefore always
                // sits after the sections built in this pass.
                addRecommendTitle();
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.e("" + e.toString());
            }
        });
    }

    private void addRecommendTitle() {
        // Built once and reused; loadAreaData's removeAllViews detaches it before it is added
        // again.
        if (recommendTitleView == null) {
            recommendTitleView = new TextView(context);
            recommendTitleView.setTextSize(18);
            recommendTitleView.getPaint().setFakeBoldText(true);
            recommendTitleView.setPadding(0, context.getResources().getDimensionPixelOffset(R.dimen.auction_recommend_padding_top), 0, 0);
            recommendTitleView.setTextColor(context.getResources().getColor(R.color.auction_area_title_color));
            recommendTitleView.setHeight(context.getResources().getDimensionPixelOffset(R.dimen.auction_recommend_height));
            recommendTitleView.setBackgroundColor(context.getResources().getColor(R.color.auction_common_background));
            recommendTitleView.setGravity(Gravity.CENTER);
            recommendTitleView.setText("");
        }
        sectionLayout.addView(recommendTitleView);
    }

    /**
     * 推荐商品数据
     */
    private void loadRecommendGoods() {
        // 请求推荐商品
        AuctionRequestManager.getInstance().requestRecommendGoods(new ResultCallback<ReGoodsModel>() {
            @Override
            public void onSuccess(ReGoodsModel reGoodsModel) {
                if (reGoodsModel != null) {
                    AppLogger.json(new Gson().toJson(reGoodsModel));
                    if (reGoodsModel.goods != null) {
                        // Recorded before the adapter update so the decoration can place the
                        // bottom margin on the last row.
                        goodsCount = reGoodsModel.goods.size();
                        // 为商品列表设置数据
                        adapter.setGoods(reGoodsModel.goods);
                    }
                }
                // Called on success and error alike, which ends the pull-to-refresh spinner
                // started in onRefresh.
                recyclerView.refreshComplete();
            }

            @Override
            public void onError(Throwable e) {
                // 设置为刷新完成
                recyclerView.refreshComplete();

                AppLogger.e("");
                e.printStackTrace();
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 显示引导弹窗
     */
    private void showGuideDialog() {
        BonusDialog bonusDialog = new BonusDialog(context);
        bonusDialog.setLoginListener(new BonusDialog.LoginListener() {
            @Override
            public void onLogin() {
                // Logging in from the guide switches to tab 4 and closes it, which fires the
                // dismiss listener below.
                bottomNavBar.selectTab(4);
                bonusDialog.dismiss();
            }
        });
        // The user cannot cancel or touch outside, so the dismiss listener and the rest of the
        // chain run only after login or an explicit close inside the dialog.
        bonusDialog.setCanceledOnTouchOutside(false);
        bonusDialog.setCancelable(false);
        bonusDialog.show();
        bonusDialog.setOnDismissListener(dialog -> {
            // Continues the chain with the same conditions as showPendingDialogs, minus the guide
            // step.
            if (!TextUtils.isEmpty(AppConfig.openId) && winModel != null && winModel.if_show && !WinDialog.isShowing) {
                // 弹出中奖弹窗
                showWinDialog();
            } else if (!TextUtils.isEmpty(AppConfig.openId) && earnModel != null && earnModel.if_show && AppConfig.earnDialogFlag == 0) {
                // 弹出赚钱弹窗
                showEarnDialog();
            } else if (activities != null && activities.size() > 0) {
                // 弹出活动弹窗
                for (String activity : activities) {
                    showActivityDialog(activity);
                }
            }
        });
    }

    /**
     * 中奖弹窗
     */
    private void showWinDialog() {
        winDialog = new WinDialog(context, winModel);
        winDialog.setCanceledOnTouchOutside(false);
        winDialog.setCancelable(false);
        winDialog.show();
        // Nulled right after showing, so a later showPendingDialogs call does not open the same
        // win dialog twice.
        winModel = null;
        winDialog.setOnCloseListener(() -> {
            if (!TextUtils.isEmpty(AppConfig.openId) && earnModel != null && earnModel.if_show && AppConfig.earnDialogFlag == 0) {
                // 弹出赚钱弹窗
                showEarnDialog();
            } else if (activities != null && activities.size() > 0) {
                // 弹出活动弹窗
                for (String activity : activities) {
                    showActivityDialog(activity);
                }
            }
        });
    }

    /**
     * 赚钱弹窗
     */
    private void showEarnDialog() {
        earnDialog = new EarnDialog(context, earnModel);
        earnDialog.setCanceledOnTouchOutside(false);
        earnDialog.setCancelable(false);
        earnDialog.show();
        // Nulled once shown, for the same reason as winModel; on dismiss, only activity dialogs
        // can follow.
        earnModel = null;
        earnDialog.setOnDismissListener(dialog -> {
            if (activities != null && activities.size() > 0) {
                // 弹出活动弹窗
                for (String activity : activities) {
                    showActivityDialog(activity);
                }
            }
        });
    }

    /**
     * 活动弹窗
     */
    private void showActivityDialog(String activity) {
        activityDialog = new WebDialog(context, activity);
        activityDialog.setCanceledOnTouchOutside(false);
        // Back can close an activity dialog, but touching outside cannot.
        activityDialog.setCancelable(true);
        activityDialog.show();
    }

    public class GoodsItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing = 0;
        GoodsItemDecoration() {
            spacing = context.getResources().getDimensionPixelSize(R.dimen.auction_line_height);
        }
        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            // Positions 0 and 1 get no offsets. Other items get outer and inner spacing from
            // itemPosition % 3, with spacing*3 at the bottom of the last row. With goodsCount 9,
            // position 7 gives 7+2=9, which is not above 9, so no bottom spacing. Position 8 gives
            // 10, which is above 9, so it gets spacing*3 at the bottom.
            if (itemPosition == 0 || itemPosition == 1) {
                outRect.set(0, 0, 0, 0);
            } else if (itemPosition % 3 == 0) {
                if (itemPosition + 2 > goodsCount) {
                    outRect.set(spacing, spacing, spacing, spacing * 3);
                } else {
                    outRect.set(spacing, spacing, spacing, 0);
                }
            } else if (itemPosition % 3 == 1) {
                if (itemPosition + 2 > goodsCount) {
                    outRect.set(0, spacing, spacing * 2, spacing * 3);
                } else {
                    outRect.set(0, spacing, spacing * 2, 0);
                }
            } else if (itemPosition % 3 == 2) {
                if (itemPosition + 2 > goodsCount) {
                    outRect.set(spacing * 2, spacing, 0, spacing * 3);
                } else {
                    outRect.set(spacing * 2, spacing, 0, 0);
                }
            }
        }
    }

}
