/*
 * Replays push messages through the handler registered with PushAgent and checks the result: a
 * notification with id 100 or a WinDialog. Which one depends on the message type, whether openId
 * is set, whether a screen is in front and whether a WinDialog is already showing. Notification
 * content intents are launched into MainActivity to check where it routes, and vendor() builds the
 * intent a vendor channel delivers. resetNotifier and resetPushState clear the static state that
 * would otherwise carry between tests: the notifier instance, openId, the pending message, the
 * message id and WinDialog.isShowing.
 */
package com.obtavan.auction.push;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.obtavan.auction.AppTestBase;
import com.obtavan.auction.R;
import com.obtavan.auction.config.AppConfig;
import com.obtavan.auction.statistics.StatisticsTracker;
import com.obtavan.auction.ui.view.MainActivity;
import com.obtavan.auction.web.WebActivity;
import com.obtavan.auction.widget.dialog.WinDialog;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 推送：友盟把消息交给应用注册的处理器，变成中奖弹窗或 id 100 的通知，点通知打开主界面再到网页或中奖弹窗
 */
public class PushTest extends AppTestBase {

    /**
     * A win message of type 2; dealPrice "12.5" must appear as "￥12.50", with two decimals.
     */
    private static final String WIN = "{\"type\":2,\"if_show\":true,\"title\":\"恭喜中拍\",\"goodsName\":\"耳机\","
            + "\"dealPrice\":\"12.5\",\"actionUrl\":\"http://pay.example/\"}";

    @Before
    public void resetNotifier() throws Exception {
        // 通知管理是单例，持有上一个测试的 Application
        java.lang.reflect.Field f = PushNotificationManager.class.getDeclaredField("instance");
        // Sets the private static field to null by reflection; the test fails here if the field is
        // renamed.
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void resetPushState() {
        AppConfig.openId = "";
        AppConfig.pendingPushMessage = null;
        AppConfig.pushMessageId = "";
        // If left true, this static flag would turn every later win push into a notification, as
        // the m4 case shows.
        WinDialog.isShowing = false;
    }

    @Test
    public void pushBecomesNotificationOrWinDialog() {
        push("m1", "{\"type\":1,\"title\":\"新品上架\",\"content\":\"快来看看\",\"data\":\"http://news.example/1\"}");
        // notification() requires exactly one notification, so each push before it must start from
        // a cleared manager.
        Notification n = notification();
        assertEquals("新品上架", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("快来看看", n.extras.getString(Notification.EXTRA_TEXT));

        // 点通知：打开主界面，主界面再打开网页，并记下点击
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Drains the service starts recorded so far, so the later pushClicks call sees only the
        // click logged when MainActivity opens.
        pushClicks();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://news.example/1", web.getStringExtra("url"));
        assertEquals(1, web.getIntExtra("from", 0));
        assertEquals(List.of("m1"), pushClicks());
        // The pending message is consumed by the launch.
        assertNull(AppConfig.pendingPushMessage);

        // 已登录、应用在前台：中奖推送直接弹出中奖弹窗，不发通知
        manager().cancelAll();
        AppConfig.openId = "u1";
        push("m2", WIN);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WinDialog && dialog.isShowing());
        assertEquals("恭喜中拍", ((TextView) dialog.findViewById(R.id.auction_win_title)).getText().toString());
        assertEquals("￥12.50", ((TextView) dialog.findViewById(R.id.auction_win_price)).getText().toString());
        // No notification is posted: the dialog took its place.
        assertEquals(0, shadowOf(manager()).size());
    }

    @Test
    public void notifierBranches() {
        // 中奖推送，已登录但应用不在前台：发通知，带着整条推送；点开主界面显示中奖弹窗
        AppConfig.openId = "u1";
        push("m3", WIN);
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        // The notification intent carries the push type, so MainActivity can show the win dialog.
        assertEquals(2, open.getIntExtra("type", 0));
        Robolectric.buildActivity(MainActivity.class, open).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WinDialog && dialog.isShowing());

        // 已有中奖弹窗时，新的中奖推送发通知
        manager().cancelAll();
        // The m3 dialog is still showing, so m4 becomes a notification.
        push("m4", WIN);
        assertEquals(2, shadowOf(notification().contentIntent).getSavedIntent().getIntExtra("type", 0));

        // 应用在前台但未登录：发通知
        dialog.dismiss();
        AppConfig.openId = "";
        manager().cancelAll();
        push("m5", WIN);
        assertEquals(2, shadowOf(notification().contentIntent).getSavedIntent().getIntExtra("type", 0));
        // Not logged in: m5 posts a notification and opens no new dialog, so the latest dialog is
        // still the dismissed one.
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        // 没有标题和内容：应用名和默认文字；其他类型没有点击动作
        push("m6", "{\"type\":3}");
        Notification n = notification();
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(context.getString(R.string.auction_push_content), n.extras.getString(Notification.EXTRA_TEXT));
        assertNull(n.contentIntent);
        // pushMessageId holds the id of the latest push handled.
        assertEquals("m6", AppConfig.pushMessageId);
    }

    @Test
    public void vendorChannelBody() {
        // Set beforehand so the click opened from the vendor intent is recorded under this id.
        AppConfig.pushMessageId = "m7";
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                vendor("{\"type\":1,\"data\":\"http://vendor.example/\"}")).setup().get();
        assertEquals("http://vendor.example/", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        assertEquals(List.of("m7"), pushClicks());

        AppConfig.openId = "u1";
        Robolectric.buildActivity(MainActivity.class, vendor(WIN)).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WinDialog);
    }

    /** 厂商通道打开主界面的 intent：body 里是带 custom 的消息；代码取内层消息用的键是它隐藏的字符串，这里原样用它 */
    private static Intent vendor(String custom) {
        // JSONObject.quote escapes each level into a JSON string: custom inside inner, then inner
        // inside the body extra.
        String inner = "{\"custom\":" + JSONObject.quote(custom) + "}";
        return new Intent().putExtra("body", "{\"body\":{},\"\":" + JSONObject.quote(inner) + "}");
    }

    /** 扮演友盟：把透传消息交给应用注册的处理器 */
    private static void push(String id, String custom) {
        UMessage msg = new UMessage();
        msg.msg_id = id;
        msg.custom = custom;
        Context context = RuntimeEnvironment.getApplication();
        PushAgent.getInstance(context).getMessageHandler().dealWithCustomMessage(context, msg);
        // Runs work posted to the main looper, such as the dialog or notification, before any
        // assertion.
        ShadowLooper.idleMainLooper();
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification notification() {
        assertEquals(1, shadowOf(manager()).size());
        // Fetches by id 100, the one id that every notification in these tests uses.
        return shadowOf(manager()).getNotification(100);
    }

    /** 统计：取走已发给 StatisticsService 的推送点击的消息 id */
    private static List<String> pushClicks() {
        List<String> ids = new ArrayList<>();
        Intent intent;
        // Each getNextStartedService call removes that start, so the loop drains the queue.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Only TYPE_PUSH starts are counted; other statistics starts are dropped.
            if (intent.getIntExtra(StatisticsTracker.TYPE_KEY, 0) == StatisticsTracker.TYPE_PUSH) {
                ids.add(intent.getStringExtra("messageId"));
            }
        }
        return ids;
    }
}
