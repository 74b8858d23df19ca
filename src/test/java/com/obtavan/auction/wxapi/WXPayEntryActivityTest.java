/*
 * Checks how WXPayEntryActivity reacts to WeChat pay results. WeChatAnswer builds an intent
 * carrying a PayResp, and the activity is created from it. The test then checks the WebActivity it
 * starts with "from" 4 and a result URL, the toast it shows, and that it finishes itself. The
 * result URLs are static AppConfig fields: the test sets them and resets them after each test.
 */
package com.obtavan.auction.wxapi;

import android.content.Intent;

import com.obtavan.auction.config.AppConfig;
import com.obtavan.auction.web.WebActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 微信支付结果：成功打开成功页，取消和失败打开取消页，然后关闭自己
 */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    /**
     * The AppConfig fields are static and shared by every test in the JVM. Clearing them keeps
     * these URLs from leaking into other tests.
     */
    @After
    public void reset() {
        AppConfig.successUrl = "";
        AppConfig.cancelUrl = "";
    }

    private static void assertPayResult(int errCode, String url, String toast) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // A new activity is built for each result code, so each getNextStartedActivity call sees
        // only that call's page intent.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                WeChatAnswer.of(resp, WXPayEntryActivity.class)).setup().get();
        Intent page = shadowOf(entry).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(4, page.getIntExtra("from", 0));
        assertEquals(url, page.getStringExtra("url"));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void payResultOpensTheSuccessOrCancelPage() {
        // thirdPay 下单时记下的两个结果页
        AppConfig.successUrl = "http://127.0.0.1/pay/success.html";
        AppConfig.cancelUrl = "http://127.0.0.1/pay/cancel.html";
        // The test maps errCode 0 to the success page, -2 to cancel and -1 to failure. Both
        // non-zero codes open the cancel page but show different toasts.
        assertPayResult(0, AppConfig.successUrl, "****支付成功****");
        assertPayResult(-2, AppConfig.cancelUrl, "取消支付");
        assertPayResult(-1, AppConfig.cancelUrl, "支付失败");
    }
}
