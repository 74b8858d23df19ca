/*
 * Wraps a WeChat response in a bundle addressed to the app's entry activity. It sends the bundle
 * through the SDK's own send method and returns the intent the application started, ready for
 * Robolectric.buildActivity.
 */
package com.obtavan.auction.wxapi;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * 测试里扮演微信：用微信 SDK 自己的发送方式（带校验和）把结果发回本应用的回调页面，返回那个 intent
 */
public final class WeChatAnswer {

    public static Intent of(BaseResp resp, Class<?> entryActivity) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.obtavan.auction";
        args.targetClassName = entryActivity.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        Application app = RuntimeEnvironment.getApplication();
        // send starts the activity from the application context, so the intent is read back from
        // the application's shadow, not from any activity.
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }
}
