/*
 * Drives ShareActivity through the app's real entry points and checks what it sends and what it
 * reports. Apps are made to look installed through Robolectric's package manager, with the
 * signature the WeChat SDK checks, so the SDK really builds its request. Replies come back through
 * WXEntryActivity for WeChat, through activity results for QQ and through a new intent for Weibo.
 * Each case then checks the toast text, the statistics tags read from started services, and
 * whether the activity finishes.
 */
package com.obtavan.auction.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavan.auction.AppTestBase;
import com.obtavan.auction.R;
import com.obtavan.auction.jsbridge.WebJsInterface;
import com.obtavan.auction.statistics.StatisticsTracker;
import com.obtavan.auction.web.WebActivity;
import com.obtavan.auction.wxapi.WXEntryActivity;
import com.obtavan.auction.wxapi.WeChatAnswer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 分享界面：网页的 share(json) 打开它，五个目标按已安装的应用点亮，微信（真 SDK）、QQ、微博的结果变成提示和统计
 */
public class ShareActivityTest extends AppTestBase {

    /**
     * Holds the four fields ShareActivity reads; the first test appends imgUrl by replacing the
     * closing brace.
     */
    private static final String JSON = "{\"title\":\"拍到了\",\"content\":\"一元起拍\","
            + "\"ruleUrl\":\"http://rule.example/r\",\"actionUrl\":\"http://share.example/a\"}";

    /**
     * Holds the most recently built share activity, so later destroy, newIntent or pause calls
     * reach that one.
     */
    private ActivityController<ShareActivity> controller;

    @Test
    public void pageShareLightsInstalledAppsAndSharesToWeChatFriend() throws Exception {
        // WeChat and QQ are installed and Weibo is not, so only the fifth icon below is gray.
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        Activity web = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", "http://page.example/")).setup().get();
        // Takes the object registered as the Auction JavaScript interface and calls share on it
        // directly, as page script would.
        WebJsInterface bridge = (WebJsInterface) shadowOf((WebView) web.findViewById(R.id.auction_base_web))
                .getJavascriptInterface("Auction");
        // 分享图是 800x800 的商品图（地址前有空格）：整张图超出微信缩略图的大小，须缩成 100 px 宽
        BufferedImage picture = new BufferedImage(800, 800, BufferedImage.TYPE_INT_RGB);
        // The fixed seed makes the noise image, and so its encoded size, the same on every run;
        // random pixels keep PNG compression from shrinking it.
        Random random = new Random(1);
        for (int i = 0; i < 800 * 800; i++) {
            picture.setRGB(i % 800, i / 800, random.nextInt());
        }
        File file = File.createTempFile("goods", ".png");
        file.deleteOnExit();
        ImageIO.write(picture, "png", file);
        // imgUrl is inserted before the final brace, giving a JSON object with five fields.
        bridge.share(JSON.replace("}", ",\"imgUrl\":\" " + file.toURI() + "\"}"));
        // ShareActivity is built from the very intent WebActivity started, so it gets exactly the
        // extras that share produced.
        controller = Robolectric.buildActivity(ShareActivity.class, shadowOf(web).getNextStartedActivity());
        ShareActivity share = controller.setup().get();
        assertEquals("拍到了", text(share, R.id.auction_share_title));
        assertEquals("一元起拍", text(share, R.id.auction_share_content));
        GridView grid = share.findViewById(R.id.auction_share_grid);
        // Expected icon resources by grid position: the light version for the installed apps, the
        // gray one for Weibo.
        int[] icons = {R.mipmap.auction_wx_friend_light, R.mipmap.auction_wx_circle_light,
                R.mipmap.auction_qq_friend_light, R.mipmap.auction_qq_zone_light, R.mipmap.auction_wb_gray};
        String[] names = {"微信好友", "朋友圈", "QQ好友", "QQ空间", "微博"};
        for (int i = 0; i < 5; i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            assertEquals(names[i], ((TextView) item.findViewById(R.id.auction_share_app_name)).getText().toString());
            ImageView icon = item.findViewById(R.id.auction_share_app_icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        share.findViewById(R.id.auction_share_rule).performClick();
        Intent rule = shadowOf(share).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), rule.getComponent().getClassName());
        assertEquals("http://rule.example/r", rule.getStringExtra("url"));
        assertEquals(6, rule.getIntExtra("from", 0));

        // 微信好友：下载分享图做缩略图，微信 SDK 把请求交给微信
        trackedTags();
        // Position 0 is the WeChat friend target. The trackedTags call just before this drains
        // older tags, so only this tap and its result are compared later.
        tap(share, 0);
        SendMessageToWX.Req req = sentToWeChat(share);
        // For the two WeChat targets the scene equals the tapped position, as weChatResultCodes
        // also checks.
        assertEquals(0, req.scene);
        assertEquals("拍到了", req.message.title);
        assertEquals("一元起拍", req.message.description);
        assertEquals("http://share.example/a", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The 800 px square picture has to arrive scaled to a 100 px wide thumbnail.
        assertEquals(100, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());

        answerFromWeChat(0);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // Two tags: 100118 comes from the tap, as qqAndWeiboResultsAndMissingApps also shows for
        // an uninstalled WeChat, and the second comes from the result.
        assertEquals(List.of("100118", "100119"), trackedTags());
        assertTrue(share.isFinishing());
        // Destroying the activity releases it before a later case builds a new one.
        controller.destroy();
    }

    /** 微信的结果码：-4 授权被拒、-2 取消、0 成功、其他失败；统计分好友(0)和朋友圈(1) */
    @Test
    public void weChatResultCodes() throws Exception {
        install("com.tencent.mm");
        // Each row holds the grid position, the errCode WeChat returns, the expected toast and the
        // expected tag.
        Object[][] cases = {{1, -4, "授权失败", "100129"}, {0, -2, "分享已取消", "100120"},
                {1, 0, "分享成功", "100127"}, {0, -5, "分享失败", "100121"}};
        for (Object[] c : cases) {
            ShareActivity share = open(JSON);
            tap(share, (Integer) c[0]);
            assertEquals(c[0], sentToWeChat(share).scene);
            // Drains the tap's tags so only the result's tag is compared below.
            trackedTags();
            answerFromWeChat((Integer) c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertEquals(List.of(c[3]), trackedTags());
            assertTrue(share.isFinishing());
            controller.destroy();
        }
    }

    @Test
    public void qqAndWeiboResultsAndMissingApps() {
        // 没装的应用：提示安装，面板不关，下一次点击仍然有效
        ShareActivity share = open(JSON);
        // Indexed by grid position; only the even positions 0, 2 and 4 are tapped, and the empty
        // strings fill the gaps.
        String[] missing = {"请先安装微信", "", "请先安装QQ", "", "请先安装微博"};
        for (int i = 0; i <= 4; i += 2) {
            tap(share, i);
            assertEquals(missing[i], ShadowToast.getTextOfLatestToast());
        }
        // Each tap on a missing app still records one tag.
        assertEquals(List.of("100118", "100122", "100134"), trackedTags());
        assertFalse(share.isFinishing());

        install("com.tencent.mobileqq");
        install("com.sina.weibo");
        // QQ好友成功、QQ空间取消、QQ好友出错
        Object[][] qq = {{2, Activity.RESULT_OK, "shareToQQ", "分享成功", "100123"},
                {3, Activity.RESULT_CANCELED, "shareToQzone", "分享已取消", "100132"},
                {2, Activity.RESULT_OK, "shareToQQ", "分享失败", "100125"}};
        // Each row holds the grid position, the result code, the expected action suffix, the toast
        // and the tag. The failure case returns RESULT_OK with an error_code extra instead of a
        // response.
        for (Object[] c : qq) {
            share = open(JSON);
            tap(share, (Integer) c[0]);
            Intent request = shadowOf(share).getNextStartedActivity();
            // QQ requests are plain intents whose action names the kind of share.
            assertEquals("com.tencent.mobileqq." + c[2], request.getAction());
            assertEquals("拍到了", request.getStringExtra("title"));
            assertEquals("http://share.example/a", request.getStringExtra("targetUrl"));
            trackedTags();
            // Delivers the result to the share activity as if QQ had returned it.
            shadowOf(share).receiveResult(request, (Integer) c[1],
                    c[3].equals("分享失败") ? new Intent().putExtra("error_code", -6) : new Intent().putExtra("response", "{}"));
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertEquals(List.of(c[4]), trackedTags());
            assertTrue(share.isFinishing());
        }

        // 微博：内容加分享地址，结果由微博以新的 intent 带回
        String[][] wb = {{"分享成功", "100135"}, {"分享已取消", "100136"}, {"分享失败", "100137"}};
        for (int i = 0; i < 3; i++) {
            share = open(JSON);
            tap(share, 4);
            Intent request = shadowOf(share).getNextStartedActivity();
            assertEquals("com.sina.weibo.share", request.getAction());
            // The Weibo text is the content, with the share URL somewhere after it.
            assertTrue(request.getStringExtra("text").matches("一元起拍.*http://share.example/a.*"));
            trackedTags();
            // Weibo's answer arrives as a new intent with share_result 0, 1 or 2, matched to
            // success, cancel and failure in the table above.
            controller.newIntent(new Intent().putExtra("share_result", i));
            assertEquals(wb[i][0], ShadowToast.getTextOfLatestToast());
            assertEquals(List.of(wb[i][1]), trackedTags());
            assertTrue(share.isFinishing());
        }
    }

    @Test
    public void defaultsMalformedJsonAndAnimatedClose() {
        // Empty title and content fall back to the app name and a default content string; with no
        // ruleUrl the rule link opens nothing.
        ShareActivity share = open("{\"title\":\"\",\"content\":\"\"}");
        assertEquals(share.getString(R.string.app_name), text(share, R.id.auction_share_title));
        assertEquals(share.getString(R.string.auction_share_content), text(share, R.id.auction_share_content));
        share.findViewById(R.id.auction_share_rule).performClick();
        assertNull(shadowOf(share).getNextStartedActivity());

        // Unparseable JSON finishes the activity during setup. This call replaces the controller,
        // but share still refers to the first activity.
        assertTrue(open("{title").isFinishing());

        // 返回键先播放退出动画，动画结束才关闭
        share.onBackPressed();
        assertFalse(share.isFinishing());
        // Advancing one second lets the exit animation run to its end.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, share.findViewById(R.id.auction_share_layout).getVisibility());
        assertTrue(share.isFinishing());

        // 交给 QQ 后面板收起但不关闭，从 QQ 回来时关闭
        install("com.tencent.mobileqq");
        share = open(JSON);
        tap(share, 2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, share.findViewById(R.id.auction_share_layout).getVisibility());
        assertFalse(share.isFinishing());
        // Pausing and resuming mimics the return from QQ, and the resume finishes the activity.
        controller.pause().resume();
        assertTrue(share.isFinishing());
    }

    private ShareActivity open(String json) {
        // Keeps the controller so the test can later pause, resume, destroy or send new intents to
        // this activity.
        controller = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("data", json));
        return controller.setup().get();
    }

    private static void tap(ShareActivity share, int position) {
        ((GridView) share.findViewById(R.id.auction_share_grid)).performItemClick(null, position, position);
        // The position doubles as the item id; idling runs the click work posted to the main
        // thread.
        ShadowLooper.idleMainLooper();
    }

    /** 微信 SDK 发给微信的请求 */
    private static SendMessageToWX.Req sentToWeChat(Activity activity) throws InterruptedException {
        Intent[] sent = new Intent[1];
        // Polls with waitFor because the request can be started later, from work that is posted
        // back to the main thread.
        waitFor("request to WeChat", () -> (sent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm", sent[0].getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Rebuilds the request from the intent extras, reading back what the SDK wrote into them.
        req.fromBundle(sent[0].getExtras());
        return req;
    }

    private static void answerFromWeChat(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        // WeChatAnswer builds the intent. WXEntryActivity hands it to the SDK, whose onResp
        // broadcasts the share result, and the share activity receives it once the looper runs.
        Robolectric.buildActivity(WXEntryActivity.class, WeChatAnswer.of(resp, WXEntryActivity.class)).setup();
        ShadowLooper.idleMainLooper();
    }

    /** 装上应用；微信带着微信 SDK 认的签名 */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        try {
            // Reads the SDK's private expected signature by reflection so the package passes the
            // SDK's check; every package installed here gets it, not only WeChat.
            java.lang.reflect.Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                    .getDeclaredField("WX_APP_SIGNATURE");
            f.setAccessible(true);
            info.signatures = new Signature[]{new Signature((String) f.get(null))};
        } catch (ReflectiveOperationException e) {
            // If the field cannot be read, the test fails at once.
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** 统计：取走已发给 StatisticsService 的按钮事件的 id */
    private static List<String> trackedTags() {
        List<String> tags = new ArrayList<>();
        Intent intent;
        // Each call empties the queue of started services, so calling it before an action clears
        // older tags.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Only button-click events are kept; other started services are taken off the queue
            // and dropped.
            if (intent.getIntExtra(StatisticsTracker.TYPE_KEY, 0) == StatisticsTracker.TYPE_BUTTON_CLICK) {
                tags.add(intent.getStringExtra(StatisticsTracker.TAG_KEY));
            }
        }
        return tags;
    }
}
