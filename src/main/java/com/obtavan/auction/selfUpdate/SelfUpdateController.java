/*
 * Runs the self-update cycle on behalf of a Service. checkUpdate either starts a network check
 * through UpdateCheckTask or, when the helper reports no check is due or no network, re-reads the
 * cached update info. startDownload and startInstall then hand work to worker threads. The three
 * busy flags block re-entry, and every path ends in stopServiceIfIdle, which stops the service
 * only once all three flags are clear. Download progress and completion go out as broadcasts with
 * the actions that SelfUpdateDialog listens for, and only while a service reference is held.
 */
package com.obtavan.auction.selfUpdate;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.common.log.AppLogger;
import com.obtavan.auction.CustomApplication;
import com.obtavan.auction.util.AppUtils;

import java.io.File;
import java.util.List;

public class SelfUpdateController
{
    /**
     * Static and shared by all instances. getInstance overwrites it on every call, and
     * stopServiceIfIdle sets it to null after stopSelf, which also silences later progress
     * broadcasts.
     */
    private static Service service = null;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile SelfUpdateController instance = null;
    /**
     * Each busy flag is set before its work starts and cleared in the worker's callback. The
     * download and install callbacks run on their own threads.
     */
    private boolean downloading = false;
    private boolean installing = false;
    private boolean checking = false;

    /**
     * Also writes the static service field, so constructing directly replaces the service used by
     * the singleton.
     */
    public SelfUpdateController(Service theService)
    {
        service = theService;
    }

    public static SelfUpdateController getInstance(Service theService)
    {
        if (instance == null)
        {
            synchronized (SelfUpdateController.class)
            {
                if (instance == null)
                {
                    instance = new SelfUpdateController(theService);
                }
            }
        }
        // Reassigned even when the instance already exists, so the Service from the latest call is
        // the one that gets stopped.
        service = theService;

        return instance;
    }

    // 服务处理
    public void checkUpdate()
    {
        if ((SelfUpdateHelper.isCheckDue()) && (SelfUpdateHelper.isNetworkAvailable()))
        {
            // Returns without stopping the service, because the check already in flight will call
            // stopServiceIfIdle when it finishes.
            if (checking)
            {
                return;
            }

            checking = true;
            long currentTime = System.currentTimeMillis();
            // The check time is saved before the task runs, so a failed or empty check still
            // counts as done.
            SelfUpdateHelper.saveCheckTime(currentTime);

            new UpdateCheckTask(new UpdateCheckTask.UpdateListener()
            {
                @Override
                public void onResult(SelfUpdateInfo info)
                {
                    // A null result means nothing to update. The flag is cleared first so the idle
                    // test can pass.
                    if (info == null)
                    {
                        checking = false;
                        stopServiceIfIdle();
                        return;
                    }

                    String url = info.getFileUrl();

                    // Only a newer version with a URL proceeds. For example, installed 12 with
                    // offered 13 continues; installed 13 with offered 13 does not.
                    if (!TextUtils.isEmpty(url) && AppUtils.getVersionCode() < info.getVer())
                    {
                        int policy = info.getPolicy();

                        switch (policy)
                        {
                            // For policy 4, the info is saved, and a silent download (showProgress
                            // false) starts only if the APK is missing and Wi-Fi is connected.
                            case 4:
                                SelfUpdateHelper.saveUpdateInfo(info.toString());

                                if (!SelfUpdateHelper.isApkDownloaded(info))
                                {
                                    if (SelfUpdateHelper.isWifiConnected())
                                    {
                                        startDownload(info, false);
                                    }
                                }
                                break;
                            // Policies 1 and 2 are only persisted here. Any other value is neither
                            // saved nor acted on.
                            case 1:
                                SelfUpdateHelper.saveUpdateInfo(info.toString());
                                break;
                            case 2:
                                SelfUpdateHelper.saveUpdateInfo(info.toString());
                                break;
                        }

                        // If a download has just started, downloading is true and the service
                        // stays up; the download's onFinished stops it later.
                        checking = false;
                        stopServiceIfIdle();
                    }
                    else
                    {
                        checking = false;
                        stopServiceIfIdle();
                    }
                }
            }).execute();
        }
        else
        {
            // Reached when no check is due or there is no network. The decision uses the info
            // saved by an earlier check.
            SelfUpdateInfo info = SelfUpdateHelper.getCachedUpdateInfo();

            if (info != null)
            {
                int curVer = AppUtils.getVersionCode();
                int newVer = info.getVer();

                // The offered version is not newer, for example 13 against 13. Any APK on disk is
                // deleted and the cache is cleared so the update is not offered again.
                if (curVer >= newVer)
                {
                    String apkPath = info.getApkPath();
                    SelfUpdateHelper.deleteFile(apkPath);
                    SelfUpdateHelper.clearUpdateInfo();

                    stopServiceIfIdle();
                }
                else
                {
                    int policy = info.getPolicy();

                    // Resumes a pending background-policy download when Wi-Fi is available.
                    if (policy == 4)
                    {
                        if (!SelfUpdateHelper.isApkDownloaded(info))
                        {
                            if (SelfUpdateHelper.isWifiConnected())
                            {
                                startDownload(info, false);
                            }
                        }
                    }

                    stopServiceIfIdle();
                }
            }
            else
            {
                stopServiceIfIdle();
            }
        }
    }

    // 开始下载更新包
    public void startDownload(final SelfUpdateInfo info, final boolean showProgress)
    {
        // A second request while busy is dropped, even one with showProgress true. Broadcasts
        // therefore follow the flag of the first caller.
        if (downloading)
        {
            return;
        }

        downloading = true;

        new SelfUpdateDownloader(info, new SelfUpdateDownloader.DownloadListener()
        {
            @Override
            public void onProgress(int progress)
            {
                // Progress broadcasts need showProgress, a live service, and an unfinished
                // download.
                if (showProgress && (service != null) && (downloading))
                {
                    Intent retIntent = new Intent("android.intent.action.auction_progress");
                    retIntent.putExtra("auction_data", progress);
                    service.sendBroadcast(retIntent);
                }
            }

            @Override
            public void onFinished(boolean success)
            {
                // Sends the finish action carrying the boolean result. The dialog uses it to
                // decide between install and an error toast.
                if (showProgress && (service != null))
                {
                    Intent retIntent = new Intent("android.intent.action.auction_finish");
                    retIntent.putExtra("auction_data", success);
                    service.sendBroadcast(retIntent);
                }

                // Cleared after the finish broadcast so the service can stop afterwards.
                downloading = false;
                stopServiceIfIdle();
            }
        }).start();
    }

    //开始安装更新包
    public void startInstall(final SelfUpdateInfo info, final boolean installNow)
    {
        // Same guard as for downloads: a concurrent install request is ignored.
        if (installing)
        {
            return;
        }

        installing = true;

        new SelfUpdateInstaller(info, new SelfUpdateInstaller.InstallListener()
        {
            @Override
            public void onResult(int result)
            {
                AppLogger.e("Install bg result = " + result + " installNow = " + installNow);

                // A successful install, or an APK that is already installed, deletes the file. An
                // MD5 mismatch also deletes it so the next download fetches it again.
                switch (result)
                {
                    case SelfUpdateInstaller.STATUS_SUCCESS:
                        SelfUpdateHelper.deleteFile(info.getApkPath());
                        break;
                    case SelfUpdateInstaller.STATUS_FAILED:
                        // If the silent install fails and the user asked to install now, the
                        // system installer opens. Otherwise the APK stays on disk for a later
                        // attempt.
                        if (installNow)
                        {
                            installApk(info);
                        }
                        break;
                    case SelfUpdateInstaller.STATUS_MD5_MISMATCH:
                        String apkPath = info.getApkPath();
                        SelfUpdateHelper.deleteFile(apkPath);
                        break;
                    case SelfUpdateInstaller.STATUS_ALREADY_INSTALLED:
                        SelfUpdateHelper.deleteFile(info.getApkPath());
                        break;
                }

                installing = false;
                stopServiceIfIdle();
            }
        }).start();
    }

    // 调用系统安装框安装apk
    private void installApk(SelfUpdateInfo info)
    {
        // Does nothing when there is no info or the APK file does not exist.
        if (info == null)
        {
            return;
        }

        File apk = new File(info.getApkPath());

        if (!apk.exists())
        {
            return;
        }

        Intent installIntent = new Intent(Intent.ACTION_VIEW);

        // From Android N on, file URIs cannot be shared with another app, so a FileProvider
        // content URI with a read grant is used. Its authority must match the provider declared in
        // the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri contentUri = FileProvider.getUriForFile(CustomApplication.getContext(), "com.obtavan.hlpm.fileProvider", apk);
            installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        }
        else
        {
            installIntent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, which
        // both branches set.
        CustomApplication.getContext().startActivity(installIntent);
    }

    // 空闲时停止服务
    private void stopServiceIfIdle()
    {
        // The service stops only when no check, download or install is running. Clearing the
        // reference prevents a second stopSelf.
        if (!installing && !downloading && !checking)
        {
            if (service != null)
            {
                service.stopSelf();
                service = null;
            }
        }
    }

    /**
     * Compares this app's package name with the package of the top task. An empty package name
     * gives false.
     */
    private static boolean isAppOnTop()
    {
        String packageName = AppUtils.getPackageName();
        AppLogger.e("packageName = " + packageName);

        if (TextUtils.isEmpty(packageName))
        {
            return false;
        }

        return packageName.equals(getTopPackageName());
    }

    // 获取系统最顶层的应用包名
    private static String getTopPackageName()
    {
        ActivityManager am = (ActivityManager)CustomApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent. An empty list yields an empty string, which
        // never equals a non-empty package name.
        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);

        if (taskInfos.size() > 0)
        {
            return taskInfos.get(0).topActivity.getPackageName();
        }
        else
        {
            return "";
        }
    }
}
