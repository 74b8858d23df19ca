/*
 * Base for Robolectric tests. Before each test it starts one AuctionServer on the port of the
 * auction.server system property and keeps it in a static field, so the server runs once per JVM.
 * Helpers poll a condition while draining the main looper, launch the main activity through a
 * launcher intent, and advance the main looper's clock by five seconds.
 */
package com.obtavan.auction;

import android.app.Activity;
import android.content.Intent;

import com.obtavan.auction.server.AuctionServer;
import com.obtavan.auction.ui.view.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * 测试基类：在 auction.server 指定的端口上启动替身服务器（每个 JVM 一次），
 * 并提供等待后台请求、启动主界面的方法
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static AuctionServer server;

    static {
        // Retrofit 在 Dalvik 上把回调投递到主线程；让它在 Robolectric 里同样如此
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            // auction.server must hold a URI with an explicit port; a missing property makes
            // URI.create throw NullPointerException.
            server = new AuctionServer(URI.create(System.getProperty("auction.server")).getPort());
            server.start();
        }
    }

    /** 反复处理主线程消息，直到条件成立（后台网络线程把结果投递到主线程） */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The budget is 15 seconds overall, polled every 20 ms. Each round runs the due
        // main-thread tasks, so results posted from background threads get processed.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** 像桌面图标那样启动主界面，并让启动页倒计时结束 */
    public static ActivityController<MainActivity> launchMain() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup drives the activity through create, start, postCreate, resume and becoming
        // visible.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller;
    }

    public static void finishSplash(Activity activity) {
        // Advances the paused main looper's clock by five seconds and runs the tasks that come due
        // in that span; the activity argument is not used.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
    }
}
