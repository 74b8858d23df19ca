/*
 * Shows a bottom sheet that shares JSON-supplied content to WeChat friends, WeChat Moments, QQ,
 * Qzone or Weibo. onCreate stretches the window, fills the title and text from the "data" extra,
 * wires the close gestures and builds a five-cell grid whose positions map to the share methods. A
 * share method checks that the target app was found installed, starts the exit animation and hands
 * shareContent to a helper that is built on first use and released in onDestroy. WeChat results
 * come back as a broadcast that shows a toast, sends a tracking event and finishes the activity.
 */
package com.obtavan.auction.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.umeng.message.PushAgent;
import com.obtavan.auction.R;
import com.obtavan.auction.adapter.ShareAdapter;
import com.obtavan.auction.share.AnimLayout;
import com.obtavan.auction.share.ShareContent;
import com.obtavan.auction.share.QqShareHelper;
import com.obtavan.auction.share.WeiboShareHelper;
import com.obtavan.auction.share.WeChatShareHelper;
import com.obtavan.auction.statistics.StatisticsTracker;
import com.obtavan.auction.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 分享界面
 */
public class ShareActivity extends Activity {

    /**
     * Action of the broadcast that shareResultReceiver is registered for; the receiver reads an
     * "errCode" int extra from it.
     */
    public final static String ACTION_WEIXIN_SHARE = "ACTION.WEIXIN_SHARE";

    /**
     * Share targets added to shareTypes for ShareAdapter; the grid cell positions follow the order
     * they are added in initShareGrid.
     */
    public static final int TYPE_WEIXIN = 1;
    public static final int TYPE_MOMENTS = 2;
    public static final int TYPE_QQ = 3;
    public static final int TYPE_QZONE = 4;
    public static final int TYPE_WEIBO = 5;

    /**
     * Set only by detectInstalledApps when the matching package name is found; nothing sets them
     * back to false, and each share method shows an install toast while its flag is false.
     */
    public boolean qqInstalled = false;
    public boolean weixinInstalled = false;
    public boolean weiboInstalled = false;

    private ShareContent shareContent;
    private QqShareHelper qqShare;
    private WeChatShareHelper weixinShare;
    private WeiboShareHelper weiboShare;
    private AnimLayout animLayout;
    private GridView shareGrid;

    private TextView ruleLink;
    private TextView titleText;
    private TextView contentText;
    private String ruleUrl;

    /**
     * Cleared by onShareOptionSelected just before a share call and set back to true at the start
     * of each share method.
     */
    private boolean shareEnabled = true;
    /**
     * Holds whether the last WeChat share went to Moments (true) or a friend (false);
     * shareResultReceiver reads it to choose which tracking ids to send.
     */
    private boolean momentsMode = true;

    /**
     * Becomes true once an exit animation starts; from then on a touch, a back press,
     * dismissAnimated or onResume finishes the activity directly.
     */
    private boolean closing = false;
    private ArrayList<Integer> shareTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        PushAgent.getInstance(this).onAppStart();

        // Makes the window full width and height and pins it to the bottom, so animLayout covers
        // the screen and receives the touches used to close it.
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);

        initViews();
        readShareData();
        setListeners();
        initShareGrid();
        // Paired with unregisterReceiver in onDestroy; registration still happens when
        // readShareData has already called finish, so the two calls stay balanced.
        registerReceiver(shareResultReceiver, new IntentFilter(ACTION_WEIXIN_SHARE));
    }

    private void initViews() {
        animLayout = (AnimLayout) findViewById(R.id.auction_share_layout);
        ruleLink = (TextView) findViewById(R.id.auction_share_rule);
        titleText = (TextView) findViewById(R.id.auction_share_title);
        contentText = (TextView) findViewById(R.id.auction_share_content);
        shareGrid = (GridView) findViewById(R.id.auction_share_grid);
        ruleLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ruleLink.getPaint().setAntiAlias(true);

        // The sheet slides in as soon as the views are found; the matching bottom_out animation is
        // used by every close path.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.auction_share_bottom_in);
        animLayout.startAnimation(anim);
    }

    private void readShareData() {
        shareContent = new ShareContent(this);
        Intent intent = getIntent();
        // With no "data" extra, the title and content keep their layout defaults and shareContent
        // stays empty.
        String shareData = intent.getStringExtra("data");
        try {
            if (!TextUtils.isEmpty(shareData)) {
                // shareContent parses the same JSON itself; the second parse below only reads the
                // display text and the rule link.
                shareContent.loadFromJson(shareData);

                JSONObject obj = new JSONObject(shareData);
                String title = obj.has("title") ? obj.getString("title") : "";
                String content = obj.has("content") ? obj.getString("content") : "";
                // Missing keys become empty strings, and an empty title or content falls back to a
                // string resource: for example {"title":""} shows the app name.
                ruleUrl = obj.has("ruleUrl") ? obj.getString("ruleUrl") : "";

                if (TextUtils.isEmpty(title)) {
                    titleText.setText(R.string.app_name);
                } else {
                    titleText.setText(title);
                }

                if (TextUtils.isEmpty(content)) {
                    contentText.setText(R.string.auction_share_content);
                } else {
                    contentText.setText(content);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void setListeners() {
        // An ACTION_UP anywhere on animLayout starts the exit animation the first time and
        // finishes the activity the next time; every touch event is consumed.
        animLayout.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (closing) {
                    finish();
                    return true;
                }

                if (animLayout != null) {
                    closing = true;
                    animLayout.startExitAnimation(R.anim.auction_share_bottom_out, true);
                }
            }
            return true;
        });

        // ruleUrl is null when there is no data extra and empty when the JSON lacks ruleUrl;
        // TextUtils.isEmpty covers both, so the link then does nothing.
        ruleLink.setOnClickListener(view -> {
            if (TextUtils.isEmpty(ruleUrl))
                return;

            Intent intent = new Intent(ShareActivity.this, WebActivity.class);
            intent.putExtra("url", ruleUrl);
            intent.putExtra("from", 6);
            startActivity(intent);
        });
    }

    /**
     * onShareOptionSelected switches on the raw position, not on these type values, so changing
     * the add order changes which share a cell starts.
     */
    private void initShareGrid() {
        shareTypes.add(TYPE_WEIXIN);
        shareTypes.add(TYPE_MOMENTS);
        shareTypes.add(TYPE_QQ);
        shareTypes.add(TYPE_QZONE);
        shareTypes.add(TYPE_WEIBO);

        detectInstalledApps();

        ShareAdapter adapter = new ShareAdapter(this, shareTypes);
        shareGrid.setAdapter(adapter);
        shareGrid.setOnItemClickListener(new ShareItemClickListener());
    }

    /**
     * Called from initShareGrid before the adapter is set; it compares each installed package name
     * exactly and only ever sets flags to true.
     */
    public void detectInstalledApps() {
        PackageManager pm = getPackageManager();
        List<PackageInfo> infos = pm.getInstalledPackages(0);
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                String packageName = infos.get(i).packageName;
                if (packageName.equals("com.tencent.mm")) {
                    weixinInstalled = true;
                }
                if (packageName.equals("com.tencent.mobileqq")) {
                    qqInstalled = true;
                }
                if (packageName.equals("com.sina.weibo")) {
                    weiboInstalled = true;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A share method calls dismissAnimated before handing off, so when this activity resumes
        // afterwards with closing set it finishes instead of showing the sheet again.
        if (closing) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes new intents to the Weibo helper, but only once a Weibo share has created it.
        if (weiboShare != null) {
            weiboShare.onActivityResult(intent);
        }
    }

    @Override
    public void onBackPressed() {
        if (closing) {
            finish();
            return;
        }

        if (animLayout != null) {
            closing = true;
            animLayout.startExitAnimation(R.anim.auction_share_bottom_out, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the QQ helper is given activity results; before any QQ share they are dropped.
        if (qqShare != null) {
            qqShare.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Each helper is released and nulled only if a share created it.
        if (animLayout != null) {
            animLayout.release();
            animLayout = null;
        }
        if (qqShare != null) {
            qqShare.release();
            qqShare = null;
        }
        if (weixinShare != null) {
            weixinShare.release();
            weixinShare = null;
        }
        if (weiboShare != null) {
            weiboShare.release();
            weiboShare = null;
        }

        unregisterReceiver(shareResultReceiver);
        super.onDestroy();
    }

    private void onShareOptionSelected(int position) {
        // Positions 0 and 1 are WeChat friend and Moments, 2 and 3 are QQ and Qzone, 4 is Weibo;
        // any other position does nothing.
        switch (position) {
            // shareEnabled is cleared before the call and restored at the start of the share
            // method itself, so a later click is accepted again.
            case 0:
                if (shareEnabled) {
                    shareEnabled = false;
                    shareWeixin(false);
                    // 点击分享选择微信好友 button_id=100118
                    StatisticsTracker.trackButtonClick("100118", "分享选择微信好友", "");
                }
                break;
            case 1:
                if (shareEnabled) {
                    shareEnabled = false;
                    shareWeixin(true);
                    // 点击分享选择朋友圈 button_id=100126
                    StatisticsTracker.trackButtonClick("100126", "分享选择朋友圈", "");
                }
                break;
            case 2:
                if (shareEnabled) {
                    shareEnabled = false;
                    // QQ friend and Qzone both go through shareQq and differ only in the type
                    // passed: 0 here and 1 for position 3.
                    shareQq(0);
                    // 点击分享选择QQ好友 button_id=100122
                    StatisticsTracker.trackButtonClick("100122", "分享选择QQ好友", "");
                }
                break;
            case 3:
                if (shareEnabled) {
                    shareEnabled = false;
                    shareQq(1);
                    // 点击分享选择QQ空间 button_id=100130
                    StatisticsTracker.trackButtonClick("100130", "分享选择QQ空间", "");
                }
                break;
            case 4:
                if (shareEnabled) {
                    shareEnabled = false;
                    shareWeibo();
                    // 点击分享选择微博 button_id=100134
                    StatisticsTracker.trackButtonClick("100134", "分享选择微博", "");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Without QQ a toast shows and the sheet stays open; otherwise the exit animation starts and
     * then the helper is created once and reused.
     */
    private void shareQq(int type) {
        shareEnabled = true;
        if (!qqInstalled) {
            Toast.makeText(this, "请先安装QQ", Toast.LENGTH_SHORT).show();
            return;
        }
        dismissAnimated();

        if (qqShare == null) {
            qqShare = new QqShareHelper(this, shareContent);
        }

        qqShare.shareByType(type);
    }

    private void shareWeixin(boolean toMoments) {

        shareEnabled = true;
        // momentsMode is recorded before the install check, so it changes even when WeChat is
        // missing.
        momentsMode = toMoments;
        if (!weixinInstalled) {
            Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show();
            return;
        }

        dismissAnimated();

        if (weixinShare == null) {
            weixinShare = new WeChatShareHelper(this, shareContent);
        }

        weixinShare.share(toMoments);
    }

    private void shareWeibo() {

        shareEnabled = true;
        if (!weiboInstalled) {
            Toast.makeText(this, "请先安装微博", Toast.LENGTH_SHORT).show();
            return;
        }

        dismissAnimated();

        if (weiboShare == null) {
            weiboShare = new WeiboShareHelper(this, shareContent);
        }

        weiboShare.share();
    }

    /**
     * Passes false as the second argument to startExitAnimation where the touch and back handlers
     * pass true; a second call finishes at once.
     */
    public void dismissAnimated() {
        if (closing) {
            finish();
            return;
        }

        if (animLayout != null) {
            closing = true;
            animLayout.startExitAnimation(R.anim.auction_share_bottom_out, false);
        }
    }

    private BroadcastReceiver shareResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without errCode reads as 0, which the WeChat SDK defines as ERR_OK, so
            // it is reported as a success.
            int errCode = intent.getIntExtra("errCode", 0);

            switch (errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    // 授权被拒绝
                    Toast.makeText(ShareActivity.this, R.string.auction_auth_failed, Toast.LENGTH_SHORT).show();
                    // 点击分享失败 button_id=100129
                    if (momentsMode) {
                        // 朋友圈
                        StatisticsTracker.trackButtonClick("100129", "朋友圈分享失败", "");
                    } else {
                        // 微信好友
                        StatisticsTracker.trackButtonClick("100121", "微信好友分享失败", "");
                    }
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(ShareActivity.this, R.string.auction_share_success, Toast.LENGTH_SHORT).show();
                    // 点击分享成功 button_id=100127
                    if (momentsMode) {
                        // 朋友圈
                        StatisticsTracker.trackButtonClick("100127", "朋友圈分享成功", "");
                    } else {
                        // 微信好友
                        StatisticsTracker.trackButtonClick("100119", "微信好友分享成功", "");
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // 用户取消
                    Toast.makeText(ShareActivity.this, R.string.auction_share_cancel, Toast.LENGTH_SHORT).show();
                    // 点击分享取消 button_id=100128
                    if (momentsMode) {
                        // 朋友圈
                        StatisticsTracker.trackButtonClick("100128", "朋友圈分享取消", "");
                    } else {
                        // 微信好友
                        StatisticsTracker.trackButtonClick("100120", "微信好友分享取消", "");
                    }
                    break;
                // Any code not listed shows the generic failure toast and sends the same tracking
                // ids as an auth denial.
                default:
                    Toast.makeText(ShareActivity.this, R.string.auction_share_fail, Toast.LENGTH_SHORT).show();
                    // 点击分享失败 button_id=100129
                    if (momentsMode) {
                        // 朋友圈
                        StatisticsTracker.trackButtonClick("100129", "朋友圈分享失败", "");
                    } else {
                        // 微信好友
                        StatisticsTracker.trackButtonClick("100121", "微信好友分享失败", "");
                    }
                    break;
            }

            // Every outcome finishes the activity, whatever the closing flag holds.
            finish();
        }
    };

    /**
     * Passes only the clicked position on; the view and row id are ignored.
     */
    private class ShareItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            onShareOptionSelected(position);
        }
    }
}
