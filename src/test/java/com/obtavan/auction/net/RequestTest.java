/*
 * Checks AuctionRequestManager and ApiCallback against the test server from AppTestBase.
 * ApiCallback is given a tracking map, the model class that keys it, and the shared callback. That
 * callback appends "ok" or the error message to results, so tests read outcomes in order and wait
 * on the list's size. The three tests cover error mapping and cancellation, the clipboard
 * invite-code filter, and offline answers from the cache.
 */
package com.obtavan.auction.net;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obtavan.auction.AppTestBase;
import com.obtavan.auction.config.AppConfig;
import com.obtavan.auction.model.HomeModel;
import com.obtavan.auction.model.StartUpModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * 请求的规则：空响应体报“服务器异常”，解析失败报“数据解析异常”，取消的请求什么也不报，完成后都移出跟踪表；
 * 首页请求只把剪贴板里 7-8 位字母数字混合的邀请码发给服务器；离线时只用缓存的答复
 */
public class RequestTest extends AppTestBase {

    /**
     * Two endpoints at baseUrl: "missing" yields no body, which is reported as a server error, and
     * "sign.html" returns HTML that cannot be parsed as HomeModel.
     */
    interface Probe {
        @GET("missing")
        Call<HomeModel> missing();

        @GET("sign.html")
        Call<HomeModel> page();
    }

    private final List<String> results = new ArrayList<>();

    /**
     * Both outcomes go into one list, so the order of results matches the order in which callbacks
     * arrived.
     */
    private final ResultCallback<HomeModel> callback = new ResultCallback<HomeModel>() {
        @Override
        public void onSuccess(HomeModel model) {
            results.add("ok");
        }

        @Override
        public void onError(Throwable t) {
            results.add(t.getMessage());
        }
    };

    @Test
    public void apiCallbackReportsNullBodyAndParseErrorButNotCancelledCalls() throws Exception {
        AuctionRequestManager manager = AuctionRequestManager.getInstance();
        Probe probe = manager.createService(Probe.class, AppConfig.baseUrl);
        Map<Class<?>, Call<?>> calls = new HashMap<>();
        Call<HomeModel> missing = probe.missing();
        // Keyed by model class; ApiCallback removes the entry when the call ends, which
        // calls.isEmpty() confirms.
        calls.put(HomeModel.class, missing);
        missing.enqueue(new ApiCallback<>(calls, HomeModel.class, callback));
        waitFor("404", () -> results.size() == 1);
        assertEquals("服务器异常", results.get(0));
        assertTrue(calls.isEmpty());
        probe.page().enqueue(new ApiCallback<>(calls, HomeModel.class, callback));
        waitFor("html", () -> results.size() == 2);
        assertEquals("数据解析异常", results.get(1));

        // 像首页释放时那样取消：不回调，但移出跟踪表
        manager.requestHomeData(callback);
        // requestHomeData tracks its call under HomeModel until it completes or is cancelled.
        assertTrue(manager.hasPendingCall(HomeModel.class));
        manager.cancelAll();
        waitFor("cancelled", () -> !manager.hasPendingCall(HomeModel.class));
        // The sleep and looper idle give any late callback time to be posted; results staying at 2
        // shows that the cancelled call reported nothing.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(2, results.size());
    }

    @Test
    public void homeRequestSendsOnlyMixedSevenOrEightCharInviteCode() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        int before = server.inviteCodes.size();
        // " ab12CD3 " is trimmed to 7 mixed characters and sent; "1234567" is digits only,
        // "abcdefgh" is letters only and "ab12cd345" is 9 long, so none of them is sent;
        // "Ab1234cd" is 8 mixed characters and is sent.
        for (String clip : new String[] {" ab12CD3 ", "1234567", "abcdefgh", "ab12cd345", "Ab1234cd"}) {
            clipboard.setPrimaryClip(ClipData.newPlainText("code", clip));
            // Captured on each pass, so the wait is for this request's own result.
            int done = results.size();
            AuctionRequestManager.getInstance().requestHomeData(callback);
            waitFor("home data", () -> results.size() > done);
        }
        assertEquals(Arrays.asList("ok", "ok", "ok", "ok", "ok"), results);
        // Starts the sublist at before, so codes sent by earlier tests are ignored.
        assertEquals(Arrays.asList("ab12CD3", "Ab1234cd"), server.inviteCodes.subList(before, server.inviteCodes.size()));
    }

    @Test
    public void offlineRequestIsAnsweredFromCache() throws Exception {
        List<String> splashes = new ArrayList<>();
        ResultCallback<StartUpModel> splash = new ResultCallback<StartUpModel>() {
            @Override
            public void onSuccess(StartUpModel model) {
                splashes.add(model.picUrl);
            }

            @Override
            public void onError(Throwable t) {
                splashes.add(t.getMessage());
            }
        };
        AuctionRequestManager.getInstance().getStartUpInfo(splash);
        // The first fetch is online and fills the cache.
        waitFor("online splash", () -> splashes.size() == 1);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the manager treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            // 服务器每次轮换开屏图：离线时拿到的是缓存里的同一张
            AuctionRequestManager.getInstance().getStartUpInfo(splash);
            waitFor("offline splash", () -> splashes.size() == 2);
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
        }
        // An error would add its message instead, so equality with the online picUrl shows a real
        // cached answer.
        assertEquals(splashes.get(0), splashes.get(1));
    }
}
