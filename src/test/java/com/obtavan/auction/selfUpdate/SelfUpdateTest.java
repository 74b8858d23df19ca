/*
 * Drives the self-update flow from four entry points: the about page's check button,
 * SelfUpdateHelper.checkUpdateIfDue, SelfUpdateReceiver, and direct use of SelfUpdateDownloader
 * and SelfUpdateInstaller. Service starts never run by themselves here. nextUpdateService pulls
 * the next recorded startService aimed at SelfUpdateService, and drive runs it, so each download,
 * install or check step happens only when a test asks for it. Tests read counters on the shared
 * server object, such as clientVersions and packageRanges, before acting, so their assertions
 * count only their own requests. Cached update info and the last check time stay in
 * SelfUpdateHelper between calls, and many steps depend on them.
 */
package com.obtavan.auction.selfUpdate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obtavan.auction.AppTestBase;
import com.obtavan.auction.R;
import com.obtavan.auction.activity.AboutActivity;
import com.obtavan.auction.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 自更新：DES 加密的检查请求、按策略处理、对话框与进度、断点续传下载、md5 校验和安装
 */
public class SelfUpdateTest extends AppTestBase {

    /**
     * Holds the server's update version from before the test, so a test that lowers it can have it
     * put back.
     */
    private int serverVersion;

    /**
     * Runs before each test. It saves the server version and clears SelfUpdateHelper's static
     * isChecking flag, so a check started in an earlier test cannot affect this one.
     */
    @Before
    public void resetChecking() throws Exception {
        serverVersion = server.updateVersion;
        // 别的测试可能留下一次没等到结果的“立即检查”
        Field checking = SelfUpdateHelper.class.getDeclaredField("isChecking");
        checking.setAccessible(true);
        // The null instance works only because the field is static; setAccessible lets the write
        // through whatever its access modifier is.
        checking.set(null, false);
    }

    /**
     * Puts back server.updateVersion after each test, so a version lowered for the up-to-date case
     * does not leak into later tests.
     */
    @After
    public void restoreServer() {
        server.updateVersion = serverVersion;
    }

    /** 关于页点“检查更新”：服务器解出请求、应用解出答复并弹框；立即更新下载整包，md5 对，静默安装不成再调系统安装界面 */
    @Test
    public void checkNowDownloadsAndOpensInstaller() throws Exception {
        // The index where this test's requests begin. The slice after it must be exactly one
        // request, recorded with client version 1.
        int asked = server.clientVersions.size();
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        about.findViewById(R.id.about_update).performClick();
        // The check answers asynchronously, so the test polls until a SelfUpdateDialog is the
        // latest dialog.
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof SelfUpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList(1), server.clientVersions.subList(asked, server.clientVersions.size()));
        assertEquals("1. 首页改版\n2. 修复已知问题", text(dialog, R.id.auction_self_update_content));

        // The download layout is expected to show as soon as the button is clicked, even though
        // the download only runs when drive handles the recorded intent.
        dialog.findViewById(R.id.auction_self_update_now).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.auction_download_layout).getVisibility());
        // Running the first intent downloads the package. The finished download then records a
        // second SelfUpdateService start, the install one, which the next line picks up.
        drive(nextUpdateService());
        Intent install = nextUpdateService();
        assertEquals("100%", text(dialog, R.id.auction_self_update_rate_text));
        SelfUpdateInfo info = SelfUpdateHelper.getCachedUpdateInfo();
        // computeMd5 over the finished apk must match the server's md5, which proves the whole
        // package arrived.
        assertEquals(server.packageMd5, md5(info.getApkPath()));

        // The test expects the fallback install path: the service starts an ACTION_VIEW activity
        // with a file-provider content URI for the apk and the package-archive MIME type.
        drive(install);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor("system installer", () -> app.peekNextStartedActivity() != null);
        Intent installer = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("content://com.obtavan.hlpm.fileProvider/selfUpdate/" + info.getApkName(), installer.getDataString());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    /** 立即检查：无网提示网络不可用、不发请求；服务器没有更高版本时提示已是最新 */
    @Test
    public void checkNowTellsOfflineOrUpToDate() throws Exception {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // Counted after setupActivity, so any request made while the activity starts is not
        // counted.
        int asked = server.clientVersions.size();
        ConnectivityManager cm = (ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network is kept so it can be put back after the offline step.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the click takes the offline branch. The toast is asserted at once
        // without waiting, and later asked + 1 shows that this click made no request.
        shadowOf(cm).setActiveNetworkInfo(null);
        about.findViewById(R.id.about_update).performClick();
        assertEquals(about.getString(R.string.auction_self_update_net), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The client reported version 1 in the first test, so a server version of 1 offers nothing
        // newer and should give only the up-to-date toast, with no dialog.
        server.updateVersion = 1;
        about.findViewById(R.id.about_update).performClick();
        waitFor("toast", () -> about.getString(R.string.auction_self_update_new).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(asked + 1, server.clientVersions.size());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** 启动页结束时的检查：4 小时内只问一次服务器，其间用缓存的升级信息弹框 */
    @Test
    public void checkIfDueAsksServerOnceInFourHours() throws Exception {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        int asked = server.clientVersions.size();
        // The first call is expected to ask the server; the dialog appears only once the answer
        // arrives, hence the wait.
        SelfUpdateHelper.checkUpdateIfDue(about);
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof SelfUpdateDialog);
        Dialog first = ShadowDialog.getLatestDialog();
        first.dismiss();

        // A second call right away must use the cached info. It shows a new dialog at once, with
        // no wait, and the request count stays at asked + 1.
        SelfUpdateHelper.checkUpdateIfDue(about);
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(asked + 1, server.clientVersions.size());

        // Backdates the last check by 4 × 3600 × 1000 + 1000 = 14,401,000 ms, one second past four
        // hours, so the next call is due and asks the server again.
        SelfUpdateHelper.saveCheckTime(System.currentTimeMillis() - 4 * 3600 * 1000 - 1000);
        SelfUpdateHelper.checkUpdateIfDue(about);
        waitFor("second request", () -> server.clientVersions.size() == asked + 2);
    }

    /** 不到检查时间时的缓存信息：策略 4 已下载弹框、未下载且 Wi-Fi 时后台下载；已装上的版本删包清缓存 */
    @Test
    public void cachedInfoFollowsPolicy() throws Exception {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // A check time of now keeps checkUpdateIfDue on the cached info instead of the server.
        SelfUpdateHelper.saveCheckTime(System.currentTimeMillis());
        wifi();
        // Policy 4, version 2 and the real md5, with no apk on disk yet. On Wi-Fi this must start
        // a background download and show no dialog.
        SelfUpdateInfo background = info(4, 2, server.packageMd5);
        SelfUpdateHelper.saveUpdateInfo(background.toString());
        SelfUpdateHelper.checkUpdateIfDue(about);
        Intent download = nextUpdateService();
        assertEquals(SelfUpdateHelper.TYPE_DOWNLOAD, download.getIntExtra(SelfUpdateHelper.KEY_TYPE, 0));
        // The default of true makes this prove that KEY_OPTION was put explicitly as false.
        assertFalse(download.getBooleanExtra(SelfUpdateHelper.KEY_OPTION, true));
        assertNull(ShadowDialog.getLatestDialog());

        // One byte at the apk path is enough for the same call to show the dialog instead of
        // downloading, so this branch checks only that the file exists.
        write(background.getApkPath(), new byte[] {1});
        SelfUpdateHelper.checkUpdateIfDue(about);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SelfUpdateDialog);

        // Version 1 is what the client already reports, so the check deletes the leftover apk and
        // drops the cached info.
        SelfUpdateInfo installed = info(2, 1, "x");
        write(installed.getApkPath(), new byte[] {1});
        SelfUpdateHelper.saveUpdateInfo(installed.toString());
        SelfUpdateHelper.checkUpdateIfDue(about);
        assertFalse(new File(installed.getApkPath()).exists());
        assertNull(SelfUpdateHelper.getCachedUpdateInfo());
    }

    /** 联网广播在开机 5 分钟后启动检查服务；服务到期问服务器并缓存，之后按缓存的策略 4 在 Wi-Fi 下后台下载，已装上的版本清掉 */
    @Test
    public void receiverStartsCheckServiceWhichFollowsPolicy() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Right after boot, elapsedRealtime is under five minutes, so the broadcast must start no
        // service.
        new SelfUpdateReceiver().onReceive(RuntimeEnvironment.getApplication(), connectivity);
        assertNull(app.peekNextStartedService());
        // Advances the clock by 300,000 ms minus the current elapsedRealtime, plus 1, leaving
        // elapsedRealtime at 300,001 ms, one millisecond past the five-minute mark.
        ShadowSystemClock.advanceBy(Duration.ofMillis(5 * 60 * 1000 - SystemClock.elapsedRealtime() + 1));
        new SelfUpdateReceiver().onReceive(RuntimeEnvironment.getApplication(), connectivity);
        Intent check = nextUpdateService();
        assertEquals(SelfUpdateHelper.TYPE_CHECK, check.getIntExtra(SelfUpdateHelper.KEY_TYPE, 0));

        int asked = server.clientVersions.size();
        // The check service asks the server once, caches policy 2 info, downloads nothing and
        // stops itself.
        SelfUpdateService service = drive(check);
        waitFor("service stops", () -> shadowOf(service).isStoppedBySelf());
        assertEquals(asked + 1, server.clientVersions.size());
        SelfUpdateInfo cached = SelfUpdateHelper.getCachedUpdateInfo();
        assertEquals(2, cached.getPolicy());
        assertFalse(new File(cached.getApkPath()).exists());

        // Rewriting the cache as policy 4 on Wi-Fi makes the same check intent download in the
        // background without a new request, since the check time is now recent.
        wifi();
        cached.setPolicy(4);
        SelfUpdateHelper.saveUpdateInfo(cached.toString());
        SelfUpdateService downloading = drive(check);
        waitFor("background download", () -> shadowOf(downloading).isStoppedBySelf());
        assertEquals(asked + 1, server.clientVersions.size());
        assertEquals(server.packageMd5, md5(cached.getApkPath()));

        // A cached version 1 with an apk present: the check intent must delete the file and clear
        // the cache.
        SelfUpdateInfo installed = info(4, 1, server.packageMd5);
        SelfUpdateHelper.saveUpdateInfo(installed.toString());
        write(installed.getApkPath(), new byte[] {1});
        drive(check);
        assertFalse(new File(installed.getApkPath()).exists());
        assertNull(SelfUpdateHelper.getCachedUpdateInfo());
    }

    /** 安装器：版本不高于已装的答已安装，md5 不符答不符；服务随后删掉包、不调系统安装 */
    @Test
    public void installerChecksVersionAndMd5() throws Exception {
        // A one-slot array so the listener lambda can write the status back to the test.
        int[] result = new int[1];
        SelfUpdateInfo installed = info(2, 1, server.packageMd5);
        // No apk has been written, yet the answer is already-installed, so version 1 is decided by
        // the version alone.
        new SelfUpdateInstaller(installed, r -> result[0] = r).run();
        assertEquals(SelfUpdateInstaller.STATUS_ALREADY_INSTALLED, result[0]);

        SelfUpdateInfo broken = info(2, 2, server.packageMd5);
        // Only the first 100 bytes of the package, so its md5 differs from the one in the info.
        write(broken.getApkPath(), Arrays.copyOf(server.packageBytes, 100));
        new SelfUpdateInstaller(broken, r -> result[0] = r).run();
        assertEquals(SelfUpdateInstaller.STATUS_MD5_MISMATCH, result[0]);

        // Records a TYPE_INSTALL start. Running it must end with the mismatched apk deleted and no
        // installer activity started.
        SelfUpdateHelper.startInstall(broken, true);
        SelfUpdateService service = drive(nextUpdateService());
        waitFor("install ends", () -> shadowOf(service).isStoppedBySelf());
        assertFalse(new File(broken.getApkPath()).exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** 断点续传：从临时文件的长度处接着下，得到完整的包；包已在时不再下载；服务器答错误时失败 */
    @Test
    public void resumedDownloadGivesWholePackage() throws Exception {
        SelfUpdateInfo info = info(2, 2, server.packageMd5);
        // The first 100,000 bytes go to the temporary file path, not the apk path, as a partial
        // earlier download.
        write(info.getFilePath(), Arrays.copyOf(server.packageBytes, 100000));
        int ranges = server.packageRanges.size();
        // -1 marks that no progress has been seen yet, so only the first progress value is kept.
        int[] first = {-1};
        boolean[] done = new boolean[1];
        SelfUpdateDownloader.DownloadListener listener = new SelfUpdateDownloader.DownloadListener() {
            @Override
            public void onProgress(int progress) {
                if (first[0] < 0) first[0] = progress;
            }

            @Override
            public void onFinished(boolean success) {
                done[0] = success;
            }
        };
        new SelfUpdateDownloader(info, listener).run();
        assertTrue(done[0]);
        // The server's first new range request must start at the temporary file's length, 100,000.
        assertEquals(Long.valueOf(100000), server.packageRanges.get(ranges));
        // Integer division: for a 400,000-byte package, 100000 × 100 / 400000 = 25, which would be
        // the first percentage reported.
        assertEquals(100000 * 100 / server.packageBytes.length, first[0]);
        assertEquals(server.packageMd5, md5(info.getApkPath()));
        // A finished download moves the data to the apk path and leaves no temporary file.
        assertFalse(new File(info.getFilePath()).exists());

        new SelfUpdateDownloader(info, listener).run();
        // The apk is already there, so the second run makes no range request and the count stays
        // at ranges + 1.
        assertEquals(ranges + 1, server.packageRanges.size());

        // 服务器答错误（404）：报失败，错误内容不当作安装包
        SelfUpdateInfo missing = info(2, 3, server.packageMd5);
        missing.setFileUrl(AppConfig.baseUrl + "files/missing.apk");
        new SelfUpdateDownloader(missing, listener).run();
        // done[0] was true from the earlier runs, so false here proves onFinished(false) was
        // called.
        assertFalse(done[0]);
        assertFalse(new File(missing.getApkPath()).exists());
    }

    /** 对话框：非强制时立即更新先下载，下载失败提示并回到内容，已下载时转安装，关闭即关框；强制升级关闭即退出页面、返回键无效 */
    @Test
    public void dialogButtonsFollowPolicy() throws Exception {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // Policy 2 is treated as an optional update; no apk exists yet, so the update-now button
        // must start a download.
        SelfUpdateInfo optional = info(2, 2, server.packageMd5);
        SelfUpdateDialog dialog = new SelfUpdateDialog(about, optional);
        dialog.show();
        dialog.findViewById(R.id.auction_self_update_now).performClick();
        assertEquals(SelfUpdateHelper.TYPE_DOWNLOAD, nextUpdateService().getIntExtra(SelfUpdateHelper.KEY_TYPE, 0));
        // A finish broadcast with false stands for a failed download. idleMainLooper delivers it,
        // after which the failure toast shows and the content layout comes back.
        about.sendBroadcast(new Intent(SelfUpdateHelper.ACTION_FINISH).putExtra(SelfUpdateHelper.AUCTION_DATA_KEY, false));
        ShadowLooper.idleMainLooper();
        assertEquals("连接失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.auction_update_layout).getVisibility());

        // With the apk present, the same button starts an install instead, with KEY_OPTION true.
        // The default of false makes that check meaningful.
        write(optional.getApkPath(), new byte[] {1});
        dialog.findViewById(R.id.auction_self_update_now).performClick();
        Intent install = nextUpdateService();
        assertEquals(SelfUpdateHelper.TYPE_INSTALL, install.getIntExtra(SelfUpdateHelper.KEY_TYPE, 0));
        assertTrue(install.getBooleanExtra(SelfUpdateHelper.KEY_OPTION, false));
        dialog.findViewById(R.id.auction_self_update_close).performClick();
        assertFalse(dialog.isShowing());

        // Policy 1 is the forced case: back-key down and up must both be ignored, and close
        // finishes the activity instead of only the dialog.
        SelfUpdateDialog forced = new SelfUpdateDialog(about, info(1, 2, server.packageMd5));
        forced.show();
        ShadowLooper.idleMainLooper();
        forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(forced.isShowing());
        forced.findViewById(R.id.auction_self_update_close).performClick();
        assertTrue(about.isFinishing());
    }

    /**
     * Builds update info with fixed content and the update.apk URL under AppConfig.baseUrl. The
     * apk and temporary paths come from SelfUpdateInfo's own getters.
     */
    private static SelfUpdateInfo info(int policy, int ver, String md5) {
        SelfUpdateInfo info = new SelfUpdateInfo();
        info.setPolicy(policy);
        info.setVer(ver);
        info.setMd5(md5);
        info.setContent("content");
        info.setFileUrl(AppConfig.baseUrl + "files/update.apk");
        return info;
    }

    /**
     * Replaces the active network with a connected Wi-Fi one. This stays in place for the rest of
     * the test.
     */
    private static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** 等到下一个发给 SelfUpdateService 的 startService（跳过统计服务的） */
    private static Intent nextUpdateService() throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] found = new Intent[1];
        // Each poll drains the started-service queue, so intents for other services are consumed
        // and skipped.
        waitFor("SelfUpdateService start", () -> {
            for (Intent i; (i = app.getNextStartedService()) != null; ) {
                if (SelfUpdateService.class.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Builds a fresh service for each intent and runs create, then startCommand with flags 0 and
     * start id 1. The instance is returned so callers can check isStoppedBySelf.
     */
    private static SelfUpdateService drive(Intent intent) {
        return Robolectric.buildService(SelfUpdateService.class, intent).create().startCommand(0, 1).get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Only computeMd5 is used, so the installer is built without info or listener.
     */
    private static String md5(String path) {
        return new SelfUpdateInstaller(null, null).computeMd5(path);
    }

    /**
     * Creates missing parent folders and overwrites any existing file with exactly these bytes.
     */
    private static void write(String path, byte[] bytes) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        }
    }
}
