/*
 * Drives the bridge's payment calls from start to finish. pingPay starts the payment screen for a
 * result, and payScreenAnswers runs that screen and hands its result code and intent back to the
 * activity that started it. The test then reads the JavaScript callback that the bridge loaded
 * into the WebView. Pingpp.answerForTest chooses the outcome the payment screen reports, and reset
 * puts back "cancel" and an empty openId after each test. thirdPay is checked only on the path
 * where WeChat is not installed.
 */
package com.obtavan.auction.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.obtavan.auction.AppTestBase;
import com.obtavan.auction.R;
import com.obtavan.auction.config.AppConfig;
import com.obtavan.auction.ui.view.MainActivity;
import com.obtavan.auction.web.WebActivity;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * 支付：pingPay 交给 Ping++（替身，默认未付款），结果经 onActivityResult 以 callJs 1/-1/-2 回到网页；
 * thirdPay 需要微信（真实 SDK 答未安装）
 */
public class PaymentTest extends AppTestBase {

    /**
     * Passed through unchanged; payScreenAnswers checks that it reaches the payment intent's
     * "charge" extra exactly as written.
     */
    private static final String CHARGE = "{\"id\":\"ch_1\",\"amount\":100}";

    @After
    public void reset() {
        Pingpp.answerForTest("cancel");
        AppConfig.openId = "";
    }

    /** Ping++ 付款页按它的答案结束，结果交回发起的界面 */
    private static void payScreenAnswers(Activity host) {
        // Takes the next for-result start recorded on the host. It must be the payment screen, so
        // any other for-result start still pending would fail the class-name check.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(CHARGE, request.intent.getStringExtra("charge"));
        // Built from the same intent, the payment screen finishes with the answer set by
        // answerForTest. receiveResult then delivers that code and intent to the host's
        // onActivityResult.
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, request.intent).setup().get();
        shadowOf(host).receiveResult(request.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
    }

    /**
     * Depth-first search for the first WebView that has loaded a URL. WebViews that have not
     * loaded anything are skipped, and the method returns null when none is found.
     */
    private static WebView loadedWebView(View view) {
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            return (WebView) view;
        }
        // The instanceof test sits in the loop condition, so a view that is not a ViewGroup never
        // enters the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = loadedWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void pingPayFromTheMinePage() throws Exception {
        AppConfig.openId = "open-1";
        MainActivity main = launchMain().get();
        // 首页数据带来页面地址（随后刷新当前页），再切到“我的”
        waitFor("home urls", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> WebJsInterface.ACTION_REFRESH_PAGE.equals(intent.getAction())));
        finishSplash(main);
        ((BottomNavigationBar) main.findViewById(R.id.auction_bottom_bar)).selectTab(4);
        // Searches from the decor view, so the page found is whichever WebView has loaded a URL
        // after the tab switch.
        WebView mine = loadedWebView(main.getWindow().getDecorView());
        WebJsInterface bridge = (WebJsInterface) shadowOf(mine).getJavascriptInterface("Auction");

        // With the answer at "cancel", the callback gets code -2, while its JSON still says
        // unpaid.
        bridge.pingPay("onPay", CHARGE);
        payScreenAnswers(main);
        assertEquals("javascript:onPay(-2,\"{'errorMsg':'unpaid','extraMsg':''}\")", shadowOf(mine).getLastLoadedUrl());

        // "success" changes both the code, to 1, and the JSON, to pay_result.
        Pingpp.answerForTest("success");
        bridge.pingPay("onPay", CHARGE);
        payScreenAnswers(main);
        assertEquals("javascript:onPay(1,\"{'pay_result':'success'}\")", shadowOf(mine).getLastLoadedUrl());
    }

    @Test
    public void pingPayFromAWebPageAndThirdPay() {
        Intent intent = new Intent().putExtra("from", 4).putExtra("url", "http://127.0.0.1/order.html");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.auction_base_web);
        WebJsInterface bridge = (WebJsInterface) shadowOf(web).getJavascriptInterface("Auction");

        // "fail" gives code -1 with the same unpaid JSON as a cancel.
        Pingpp.answerForTest("fail");
        bridge.pingPay("onPay", CHARGE);
        payScreenAnswers(page);
        assertEquals("javascript:onPay(-1,\"{'errorMsg':'unpaid','extraMsg':''}\")", shadowOf(web).getLastLoadedUrl());

        // Clears earlier starts, so the final assertNull sees only what thirdPay started.
        shadowOf(page).clearNextStartedActivities();
        bridge.thirdPay("{\"appid\":\"wx1\",\"prepayid\":\"p1\",\"success_url\":\"http://127.0.0.1/ok.html\"}");
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // successUrl is still empty: without WeChat, thirdPay does not keep the order's
        // success_url.
        assertEquals("", AppConfig.successUrl);
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
