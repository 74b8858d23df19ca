/*
 * Sets up process-wide state when the app process starts. It restores the saved login ids and
 * reads app and device identifiers into AppConfig, registers with WeChat, installs the handler for
 * custom push messages, and registers activity lifecycle callbacks. The static instance is
 * assigned first and backs getContext and getInstance, which AppUtils and the push code call, so
 * those helpers work only once onCreate has begun. The lifecycle callbacks keep a started-activity
 * counter that marks app enter and exit, and they record the resumed activity that
 * getForeGroundActivity returns.
 */
package com.obtavan.auction;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.obtavan.auction.config.AppConfig;
import com.obtavan.auction.config.AuthConfig;
import com.obtavan.auction.push.PushBean;
import com.obtavan.auction.push.PushNotifier;
import com.obtavan.auction.statistics.StatisticsTracker;
import com.obtavan.auction.util.AppUtils;
import com.obtavan.auction.util.PreferenceUtil;

public class CustomApplication extends Application {

    /**
     * Assigned at the start of onCreate; null before the Application object is created.
     */
    private static CustomApplication instance;

    /**
     * Shared WeChat API handle, created and registered once in onCreate.
     */
    public static IWXAPI mWXApi;

    // 当前在前台的界面
    private Activity foreGroundActivity;
    /**
     * Number of activities that have started and not yet stopped; it changes only in the lifecycle
     * callbacks below.
     */
    private int startedCount = 0;

    public static Context getContext() {
        return instance;
    }

    public static CustomApplication getInstance() {
        return instance;
    }

    public Activity getForeGroundActivity() {
        return foreGroundActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the calls below, because AppUtils.getVersionCode and initUuid reach the
        // context through getContext.
        instance = this;

        // 读取保存的登录信息
        AppConfig.openId = (String) PreferenceUtil.getValue("userInfo", "openId", "");
        // Both ids come from the "userInfo" preferences and fall back to an empty string when
        // nothing has been saved, for example before the first login.
        AppConfig.userId = (String) PreferenceUtil.getValue("userInfo", "userId", "");

        // 应用和设备标识
        AppConfig.appId = getPackageName();
        AppConfig.verCode = AppUtils.getVersionCode();
        AppConfig.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        AppUtils.initUuid();

        // 注册到微信
        mWXApi = WXAPIFactory.createWXAPI(this, AuthConfig.wxAppId, true);
        mWXApi.registerApp(AuthConfig.wxAppId);

        // 推送的自定义消息
        PushAgent.getInstance(this).setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, final UMessage msg) {
                // The SDK callback only posts the work, so parsing and showing the notification
                // run on the main thread.
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // msg.custom holds the JSON payload whose keys match the PushBean fields,
                        // such as type and data.
                        PushBean bean = new Gson().fromJson(msg.custom, PushBean.class);
                        // Stored before show is called, so the id of the message being shown is
                        // already in AppConfig when PushNotifier runs.
                        AppConfig.pushMessageId = msg.msg_id;
                        PushNotifier.show(msg, bean);
                    }
                });
            }
        });

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // 第一个界面显示：进入应用
                if (startedCount++ == 0) {
                    // The post-increment compares the old value, so only the change from 0 to 1
                    // counts as entering the app, for example on a cold start or a return from the
                    // background.
                    StatisticsTracker.trackAppEnter();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The activity that resumed most recently becomes the foreground activity.
                foreGroundActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Cleared only when the paused activity is the one recorded, so a late pause from
                // another activity does not drop a newer foreground reference.
                if (foreGroundActivity == activity) {
                    foreGroundActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // 所有界面都不可见：退出应用
                if (--startedCount == 0) {
                    // The pre-decrement reaches 0 only when the last started activity stops, and
                    // that counts as leaving the app.
                    StatisticsTracker.trackAppExit();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
