/*
 * Runs the bridge's login for three providers against a local socket server. That server acts both
 * as the HTTPS proxy and as the host that QQ user info is fetched from. setUp starts the server on
 * a free port, points UserInfo.API_URL and the https proxy properties at it, then opens a
 * WebActivity with from 5 and takes its "Auction" bridge. tearDown undoes each of these steps and
 * resets WebJsInterface.loginType. Each test first checks the not-installed hint, then replays the
 * provider's answers and waits until the page's last loaded URL is the expected callback.
 */
package com.obtavan.auction.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.obtavan.auction.R;
import com.obtavan.auction.web.WebActivity;
import com.obtavan.auction.widget.dialog.LoadingDialog;
import com.obtavan.auction.wxapi.WXEntryActivity;
import com.obtavan.auction.wxapi.WeChatAnswer;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.obtavan.auction.AppTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 第三方登录 login({"from":"WX"|"QQ"|"WB","callback":..})：结果以 callJs 回到网页。
 * 微信、微博的用户信息在外部固定地址，测试用本机的 HTTPS 代理（只拒绝、记下 CONNECT）拦住请求，不出本机
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    /**
     * Holds the first line of each request. It is a CopyOnWriteArrayList because the server thread
     * appends to it while the test thread reads it.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Set by the test thread before a request and read by the server thread when it replies, so it
     * is volatile.
     */
    private volatile String answer = "";
    private ServerSocket outside;

    private WebActivity activity;
    private WebJsInterface bridge;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so the test never collides with a port already
        // in use.
        outside = new ServerSocket(0);
        Thread thread = new Thread(this::serve);
        // A daemon thread, so an accept that is still blocked cannot keep the JVM running.
        thread.setDaemon(true);
        thread.start();
        UserInfo.API_URL = "http://127.0.0.1:" + outside.getLocalPort();
        // Sends HTTPS traffic to the local server. Every CONNECT is refused there, so calls to the
        // fixed hosts fail quickly and appear in requests.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + outside.getLocalPort());

        Intent intent = new Intent().putExtra("from", 5).putExtra("url", "http://127.0.0.1/login.html");
        activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        bridge = (WebJsInterface) shadowOf((WebView) activity.findViewById(R.id.auction_base_web))
                .getJavascriptInterface("Auction");
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        // API_URL is static, so the test value would otherwise carry over into later tests.
        UserInfo.API_URL = "https://graph.qq.com";
        WebJsInterface.loginType = -1;
        // Closing the socket makes the blocked accept throw. The catch swallows that, and the loop
        // condition then stops the thread.
        outside.close();
    }

    /** 本机的“外部主机”：CONNECT（HTTPS 代理）一律拒绝，其他请求答 answer */
    private void serve() {
        while (!outside.isClosed()) {
            try (Socket socket = outside.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String first = in.readLine();
                // Records the request line, for example "CONNECT api.weibo.com:443 HTTP/1.1" for a
                // proxied HTTPS call, or a GET carrying access_token for QQ.
                requests.add(first);
                // Reads headers up to the blank line before replying; any request body is left
                // unread.
                for (String line = first; line != null && !line.isEmpty(); line = in.readLine()) {
                    // 读完请求头
                }
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                // A CONNECT gets 403, so no tunnel is ever opened; any other request gets 200 with
                // answer as its JSON body.
                String status = first.startsWith("CONNECT") ? "403 Forbidden" : "200 OK";
                OutputStream out = socket.getOutputStream();
                // Content-Length counts UTF-8 bytes, not characters: the nickname 阿花 is 2
                // characters but 6 bytes.
                out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(body);
            } catch (Exception ignored) {
                // 关闭时退出
            }
        }
    }

    /**
     * callJs delivers a result by loading a javascript: URL, so the last loaded URL is the
     * callback the page received.
     */
    private String page() {
        return shadowOf((WebView) activity.findViewById(R.id.auction_base_web)).getLastLoadedUrl();
    }

    private void assertCallback(String expected) throws InterruptedException {
        // Waits instead of asserting at once, because the callback can arrive only after network
        // work. It then requires loginType to be back at -1 after every outcome.
        waitFor(expected, () -> expected.equals(page()));
        assertEquals(-1, WebJsInterface.loginType);
    }

    /**
     * Registers a minimal PackageInfo with Robolectric's package manager, so the bridge's check
     * for that package succeeds.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** 网页调 login，返回第三方应用被打开的 intent，此时显示“请稍后” */
    private ShadowActivity.IntentForResult login(String from) {
        bridge.login("{\"from\":\"" + from + "\",\"callback\":\"onLogin\"}");
        // The loading dialog is shown before the provider app opens; the later isShowing checks
        // confirm that the result closes it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // answer() later sends this request back with the chosen result code and data.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void answer(ShadowActivity.IntentForResult request, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
    }

    /** 微信回调 WXEntryActivity，由它广播给 WxLogin */
    private void weChatAnswers(int errCode, String code) {
        // Builds the response WeChat would deliver; WeChatAnswer.of wraps it in the intent that
        // starts WXEntryActivity.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                WeChatAnswer.of(resp, WXEntryActivity.class)).setup().get();
        // The entry screen forwards the answer and finishes straight away.
        assertTrue(entry.isFinishing());
        // Runs the main looper so the broadcast from the entry screen reaches WxLogin before the
        // test waits for the callback.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void weChatLogin() throws Exception {
        // No WeChat package is installed, so login stops at the hint and shows no dialog.
        bridge.login("{\"from\":\"WX\",\"callback\":\"onLogin\"}");
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // 微信装好后 login 交给 WxLogin；微信的回答经 WXEntryActivity 的广播回来
        new WxLogin(activity, bridge).login();
        // A user cancel maps to -2, while a denied authorization below maps to -1.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertCallback("javascript:onLogin(-2,\"微信登录取消\")");
        assertEquals("微信登录取消", ShadowToast.getTextOfLatestToast());

        new WxLogin(activity, bridge).login();
        weChatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertCallback("javascript:onLogin(-1,\"微信登录失败\")");

        // 同意后用 code 换 token：请求发往 api.weixin.qq.com（被本机代理拦下），失败时回 -1
        new WxLogin(activity, bridge).login();
        // Exchanging the code fails because the proxy refuses the CONNECT, so the page gets -1 and
        // a toast.
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code");
        assertCallback("javascript:onLogin(-1,\"获取用户信息失败\")");
        assertTrue(requests.contains("CONNECT api.weixin.qq.com:443 HTTP/1.1"));
        assertEquals("获取用户信息失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqLogin() throws Exception {
        bridge.login("{\"from\":\"QQ\",\"callback\":\"onLogin\"}");
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());
        install("com.tencent.mobileqq");

        // QQ 授权 -> 用 token 取用户资料 -> 回传用户 json，关闭“请稍后”
        ShadowActivity.IntentForResult request = login("QQ");
        assertEquals("com.tencent.mobileqq.login", request.intent.getAction());
        // Set before the result arrives, so the user-info GET to API_URL returns it; gender 女 must
        // come back as 'sex':2.
        answer = "{\"ret\":0,\"nickname\":\"阿花\",\"gender\":\"女\",\"figureurl_qq_2\":\"http://127.0.0.1/h.png\"}";
        Intent token = new Intent().putExtra("response",
                "{\"access_token\":\"qq-token\",\"expires_in\":\"7776000\",\"openid\":\"qq-open\"}");
        answer(request, Activity.RESULT_OK, token);
        waitFor("user json", () -> page().startsWith("javascript:onLogin(1,"));
        String json = page();
        assertTrue(json, json.contains("'openid':'qq-open'") && json.contains("'nickname':'阿花'")
                && json.contains("'sex':2") && json.contains("'oauth_from':'qq'"));
        // Index 0 is this test's first request: the QQ fetch goes over plain HTTP to API_URL
        // rather than through the proxy.
        assertTrue(requests.get(0).contains("access_token=qq-token") && requests.get(0).contains("openid=qq-open"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A non-zero ret such as 100030 makes the user-info step fail, so the page gets -1 with
        // the QQ error text.
        answer = "{\"ret\":100030}";
        answer(login("QQ"), Activity.RESULT_OK, token);
        assertCallback("javascript:onLogin(-1,\"QQ异常，请检查后重试\")");

        answer(login("QQ"), Activity.RESULT_CANCELED, null);
        assertCallback("javascript:onLogin(-2,\"QQ登录取消\")");
        assertEquals("QQ登录取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weiboLogin() throws Exception {
        bridge.login("{\"from\":\"WB\",\"callback\":\"onLogin\"}");
        assertEquals("请先安装微博", ShadowToast.getTextOfLatestToast());
        install("com.sina.weibo");

        ShadowActivity.IntentForResult request = login("WB");
        // Weibo is opened through its authorize action; a cancel also closes the loading dialog.
        assertEquals("com.sina.weibo.authorize", request.intent.getAction());
        answer(request, Activity.RESULT_CANCELED, null);
        assertCallback("javascript:onLogin(-2,\"微博登录取消\")");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // 授权成功后取用户资料：请求发往 api.weibo.com（被本机代理拦下），失败时回 -1
        answer(login("WB"), Activity.RESULT_OK, new Intent().putExtra("uid", "5001")
                .putExtra("access_token", "wb-token").putExtra("expires_in", "3600"));
        assertCallback("javascript:onLogin(-1,\"获取用户信息失败\")");
        assertTrue(requests.contains("CONNECT api.weibo.com:443 HTTP/1.1"));
    }
}
