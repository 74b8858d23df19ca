/*
 * Checks the statistics path from StatisticsTracker calls to the server's recorded logEvents and
 * logPosts. Tracker calls only record StatisticsService starts; driveRecorded runs each recorded
 * start so the service submits the logs. The failure test seeds and reads the "save_log_sp"
 * preferences directly and toggles server.failLogs to force submission errors. A separate test
 * checks that GzipUtils' string form keeps the gzip bytes intact.
 */
package com.obtavan.auction.statistics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.obtavan.auction.AppTestBase;
import com.obtavan.auction.R;
import com.obtavan.auction.ui.view.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 统计：StatisticsTracker 的事件经 StatisticsService、StatisticsManager/TaskWorker 由 LogSubmitTask 提交到替身日志接口
 */
public class StatisticsTest extends AppTestBase {

    /**
     * Puts failLogs back after each test so a rejecting server does not carry into later tests.
     */
    @After
    public void resetServer() {
        server.failLogs = false;
    }

    /** 启动应用、开屏页、点底部标签（带商品参数）、退出应用，日志服务器依次收到这些事件 */
    @Test
    public void appEventsReachLogServer() throws Exception {
        // Index where this test's events begin in the shared log list.
        int from = server.logEvents.size();
        ActivityController<MainActivity> controller = launchMain();
        MainActivity activity = controller.get();
        // Polls every started service so far for an intent tagged "100001", which shows the splash
        // tracker ran before the tab is selected.
        waitFor("splash", () -> shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .anyMatch(i -> "100001".equals(i.getStringExtra(StatisticsTracker.TAG_KEY))));
        ((BottomNavigationBar) activity.findViewById(R.id.auction_bottom_bar)).selectTab(1);
        // Pausing and stopping the controller produces the last event, which is why it must come
        // before driveRecorded.
        controller.pause().stop();
        int sent = driveRecorded();

        // At least one event per service start run, hence >=.
        waitFor("events", () -> server.logEvents.size() >= from + sent);
        // Copied, because the server's list can still grow while the assertions run.
        List<Map<String, Object>> events = new ArrayList<>(server.logEvents.subList(from, server.logEvents.size()));
        // The actionId "1" event with no ident must carry a dateIn field.
        assertTrue(find(events, "1", "ident", null).containsKey("dateIn"));
        assertEquals("开屏页到达", find(events, "3", "ident", "100001").get("name"));
        Map<String, Object> tab = find(events, "5", "name", "菜单点击最新成交");
        assertEquals("2", ((Map<?, ?>) tab.get("extra")).get("position"));
        // The actionId "2" event must be the last one received, after the tab click.
        assertEquals("2", events.get(events.size() - 1).get("actionId"));
    }

    /** 提交失败重试 3 次后保存；之后一次成功提交把保存的日志补发；补发失败计数加一，到 3 次丢弃 */
    @Test
    public void failedLogsAreRetriedSavedAndResent() throws Exception {
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("save_log_sp", Context.MODE_PRIVATE);
        server.failLogs = true;
        int posts = server.logPosts;
        StatisticsTracker.trackButtonClick("100118", "分享选择微信好友", "");
        driveRecorded();
        waitFor("saved log", () -> saved.getAll().size() == 1);
        // One tracked click with a failing server gives exactly three posts and then a single
        // saved entry.
        assertEquals(posts + 3, server.logPosts);
        String log = (String) saved.getAll().values().iterator().next();
        // The log text is passed as the assertion message so a failure shows the saved entry.
        assertTrue(log, log.startsWith("1-----0-----{"));

        // 两条坏日志：服务器解析失败答 500
        saved.edit().putString("1", "3-----0-----{bad").putString("2", "1-----0-----{bad").commit();
        server.failLogs = false;
        int from = server.logEvents.size();
        StatisticsTracker.trackPush("2", "msg-7");
        driveRecorded();
        // After one good submission, exactly two events arrive: the push, then the resent saved
        // click. Of the bad entries, the one starting with 3 is gone and the one starting with 1
        // is kept with a leading 2.
        waitFor("resent", () -> server.logEvents.size() == from + 2 && saved.getAll().size() == 1
                && saved.getAll().containsValue("2-----0-----{bad"));
        // The new push comes first and the resent saved log second.
        Map<String, Object> push = server.logEvents.get(from);
        assertEquals("11", push.get("actionId"));
        assertEquals("2", push.get("type"));
        assertEquals("msg-7", push.get("message"));
        assertEquals("100118", server.logEvents.get(from + 1).get("ident"));
    }

    /** 压缩后的字符串逐字节保留 gzip 数据，解压得回原文 */
    @Test
    public void gzipStringKeepsCompressedBytes() throws Exception {
        // ISO-8859-1 maps each char from 0 to 255 to a single byte, so this turns the string back
        // into the exact gzip stream.
        byte[] zipped = GzipUtils.compressString("{\"M\":\"统计日志\"}").getBytes(StandardCharsets.ISO_8859_1);
        byte[] plain = new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes();
        assertEquals("{\"M\":\"统计日志\"}", new String(plain, StandardCharsets.UTF_8));
    }

    /** 像系统那样把记录下来的 startService 交给 StatisticsService，返回交出的个数 */
    private static int driveRecorded() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        int count = 0;
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            if (StatisticsService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(StatisticsService.class, intent).create().startCommand(0, 1);
                count++;
            }
        }
        return count;
    }

    /**
     * A null value matches events that lack the key, since Objects.equals(null, null) is true. A
     * miss throws with the whole list to help debugging.
     */
    private static Map<String, Object> find(List<Map<String, Object>> events, String actionId, String key, String value) {
        for (Map<String, Object> e : events) {
            if (actionId.equals(e.get("actionId")) && Objects.equals(value, e.get(key))) return e;
        }
        throw new AssertionError("no event " + actionId + " " + key + "=" + value + " in " + events);
    }
}
