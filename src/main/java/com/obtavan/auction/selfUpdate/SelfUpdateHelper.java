/*
 * Coordinates the app's self-update. It decides when to ask the server for a newer build, then
 * shows a dialog or queues a background download depending on the returned policy. Download and
 * install work is handed to SelfUpdateService through intents tagged with KEY_TYPE. A private
 * preferences file holds the last check time and the last update info as JSON text, so
 * checkUpdateIfDue can skip the network for four hours and reuse the cached info. checkUpdateNow
 * is the user path that reports results by toast, while checkUpdateIfDue stays silent unless an
 * update exists.
 */
package com.obtavan.auction.selfUpdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.common.log.AppLogger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obtavan.auction.CustomApplication;
import com.obtavan.auction.R;
import com.obtavan.auction.util.AppUtils;

import java.io.File;

public class SelfUpdateHelper {

    public static final String SELF_UPDATE_DIR = "/QMAuction/selfUpdate";

    public static final String ACTION_PROGRESS = "android.intent.action.auction_progress";
    public static final String ACTION_FINISH = "android.intent.action.auction_finish";

    public static final String AUCTION_DATA_KEY = "auction_data";

    public static final String PREFS_NAME = "self_update_sp";
    public static final String KEY_LAST_CHECK = "getDate";
    public static final String KEY_UPDATE_INFO = "selfUpdateDate";

    /**
     * Values put under KEY_TYPE to tell SelfUpdateService which job to run; startDownload,
     * startInstall and startCheckService use DOWNLOAD, INSTALL and CHECK.
     */
    public static final int TYPE_DOWNLOAD = 1;
    public static final int TYPE_INSTALL = 2;
    public static final int TYPE_CHECK = 3;
    public static final int TYPE_ERROR = 4;

    public static final String KEY_TYPE = "type";
    public static final String KEY_DATA = "data";
    public static final String KEY_OPTION = "option";

    public static final int MODE_DOWNLOAD = 1;
    public static final int MODE_INSTALL = 2;
    public static final int MODE_CHECK = 3;

    /**
     * The product is 14,400,000 ms, well within int range; isCheckDue compares the long elapsed
     * time against it.
     */
    private static final int CHECK_INTERVAL_MS = 3600 * 1000 * 4; // 4 hours between checks

    /**
     * Guards checkUpdateNow against overlapping requests. It is set before the task starts and
     * cleared at the end of its onResult, which runs on the main thread via onPostExecute.
     */
    private static boolean isChecking = false;

    public static void startCheckService(){
        Intent serviceIntent = new Intent(CustomApplication.getContext(), SelfUpdateService.class);
        serviceIntent.putExtra(KEY_TYPE, TYPE_CHECK);
        CustomApplication.getContext().startService(serviceIntent);
    }

    /**
     * Only tests that a file exists at the cached path; its size and content are not examined.
     */
    public static boolean isApkDownloaded(SelfUpdateInfo info) {
        File file = new File(info.getApkPath());
        if (file.exists())
            return true;

        return false;
    }

    /**
     * Null or empty paths and missing files are ignored, and the result of delete is not checked.
     */
    public static void deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The info travels as a Serializable extra under KEY_DATA, so SelfUpdateInfo must stay
     * Serializable. KEY_OPTION carries whether the user asked for it, and is false for the
     * automatic Wi-Fi download.
     */
    public static void startDownload(SelfUpdateInfo info, boolean isManualUpdate){
        Intent serviceIntent = new Intent(CustomApplication.getContext(), SelfUpdateService.class);
        serviceIntent.putExtra(KEY_TYPE, TYPE_DOWNLOAD);
        serviceIntent.putExtra(KEY_OPTION, isManualUpdate);
        Bundle extras = new Bundle();
        extras.putSerializable(KEY_DATA, info);
        serviceIntent.putExtras(extras);
        CustomApplication.getContext().startService(serviceIntent);
    }

    /**
     * Installs from the preferences copy written by saveUpdateInfo, marked as manual. Nothing
     * happens when no info is cached or it fails to parse.
     */
    public static void installCachedUpdate() {
        SelfUpdateInfo cachedUpdateInfo = SelfUpdateHelper.getCachedUpdateInfo();
        if (cachedUpdateInfo == null) {
            return;
        }

        SelfUpdateHelper.startInstall(cachedUpdateInfo, true);
    }

    public static void startInstall(SelfUpdateInfo info, boolean isManualInstallation){
        Intent serviceIntent = new Intent(CustomApplication.getContext(), SelfUpdateService.class);
        serviceIntent.putExtra(KEY_TYPE, TYPE_INSTALL);
        serviceIntent.putExtra(KEY_OPTION, isManualInstallation);
        Bundle extras = new Bundle();
        extras.putSerializable(KEY_DATA, info);
        serviceIntent.putExtras(extras);
        CustomApplication.getContext().startService(serviceIntent);
    }

    //checking update
    public static void checkUpdateNow(Activity activity) {

        // Checked first so an offline tap gives feedback without touching isChecking or the stored
        // check time.
        if (!isNetworkAvailable()) {
            Toast.makeText(activity, R.string.auction_self_update_net, Toast.LENGTH_SHORT).show();
            return;
        }

        if (isChecking) {
            return;
        }

        isChecking = true;

        // Recording the time before the request means a checkUpdateIfDue call within the next four
        // hours uses the cache, even if this request fails.
        saveCheckTime(System.currentTimeMillis());
        new UpdateCheckTask(new UpdateCheckTask.UpdateListener() {
			@Override
			public void onResult(SelfUpdateInfo info) {
				// No info, no download URL, or a version code not above the installed one all mean
				// no update, so the user sees the same up-to-date toast.
				if (info == null) {
                    Toast.makeText(activity, R.string.auction_self_update_new, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(info.getFileUrl())) {
                    Toast.makeText(activity, R.string.auction_self_update_new, Toast.LENGTH_SHORT).show();
                } else if (AppUtils.getVersionCode() >= info.getVer()) {
                    Toast.makeText(activity, R.string.auction_self_update_new, Toast.LENGTH_SHORT).show();
                } else {
                    // Policies 1, 2 and 4 cache the info and show the dialog right away; any other
                    // policy counts as no update.
                    switch (info.getPolicy()) {
                        case 1:
                        case 2:
                            // The saved text is later parsed as JSON by getCachedUpdateInfo, so
                            // toString must yield JSON that Gson can read.
                            SelfUpdateHelper.saveUpdateInfo(info.toString());
                            showUpdateDialog(activity, info);
                            break;
                        case 4:
                            SelfUpdateHelper.saveUpdateInfo(info.toString());
                            showUpdateDialog(activity, info);
                            break;
                        default:
                            Toast.makeText(activity, R.string.auction_self_update_new, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }

                // Reached on every branch, so a delivered result always releases the guard.
                isChecking = false;
			}
		}).execute();
    }

    public static void checkUpdateIfDue(Activity activity) {

        // When a check is not due or there is no network, the cached info is used instead of the
        // server.
        if (!isCheckDue() || !isNetworkAvailable()) {
            SelfUpdateInfo cachedUpdateInfo = getCachedUpdateInfo();
            if (cachedUpdateInfo == null) {
                return;
            }

            // Example: installed version code 42 and cached ver 42 means the update has been
            // applied, so the downloaded APK and the cached info are removed.
            if (AppUtils.getVersionCode() >= cachedUpdateInfo.getVer()) {
                // cleaning up Apk file from last download
                SelfUpdateHelper.deleteFile(cachedUpdateInfo.getApkPath());
                // cleaning up SelfUpdateInfo
                SelfUpdateHelper.clearUpdateInfo();
                return;
            }

            switch (cachedUpdateInfo.getPolicy()) {
                case 1:
                case 2:
                    showUpdateDialog(activity, cachedUpdateInfo);
                    break;
                case 4:
                    // Policy 4 shows the dialog only once the APK file exists. Otherwise it starts
                    // a silent download, and only on Wi-Fi; without Wi-Fi nothing happens until a
                    // later call.
                    if (isApkDownloaded(cachedUpdateInfo)) {
                        showUpdateDialog(activity, cachedUpdateInfo);
                    } else if (isWifiConnected()) {
                        // background downloading
                        SelfUpdateHelper.startDownload(cachedUpdateInfo, false);
                    }
                    break;
                default:
                    break;
            }

            return;
        }

        // Marked before the request so calls in quick succession find the check not due and do not
        // each hit the server.
        saveCheckTime(System.currentTimeMillis());
        new UpdateCheckTask(new UpdateCheckTask.UpdateListener() {
            @Override
            public void onResult(SelfUpdateInfo info) {
                // Unlike checkUpdateNow, this automatic path stays silent when there is no update.
                if (info == null) {
                    return;
                } else if (TextUtils.isEmpty(info.getFileUrl())) {
                    return;
                } else if (AppUtils.getVersionCode() >= info.getVer()) {
                    return;
                } else {
                    switch (info.getPolicy()) {
                        case 1:
                        case 2:
                            SelfUpdateHelper.saveUpdateInfo(info.toString());
                            showUpdateDialog(activity, info);
                            break;
                        case 4:
                            // Cached before the download decision so a later not-due call can show
                            // the dialog once the APK is present.
                            SelfUpdateHelper.saveUpdateInfo(info.toString());
                            if (isApkDownloaded(info)) {
                                showUpdateDialog(activity, info);
                            } else if (isWifiConnected()) {
                                // background downloading
                                SelfUpdateHelper.startDownload(info, false);
                            }
                            break;
                        default:
                            break;
                    }
                }

            }
        }).execute();
    }

    /**
     * A null activity is skipped because the dialog needs one to attach to.
     */
    private static void showUpdateDialog(Activity activity, SelfUpdateInfo info) {
        if (activity == null) {
            return;
        }

        SelfUpdateDialog dialog = new SelfUpdateDialog(activity, info);
        dialog.show();
    }


    public static void saveCheckTime(long time) {
        AppLogger.e("Save date = " + time);

        SharedPreferences sp = CustomApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_LAST_CHECK, time);
        // commit writes synchronously, so the time is stored before the check request is sent.
        editor.commit();
    }

    public static boolean isCheckDue() {
        long currentTimeMillis = System.currentTimeMillis();
        // With no stored time the default 0 makes the difference the full epoch time, so the first
        // call is always due. A stored time later than now gives a negative difference and keeps
        // the check not due.
        return currentTimeMillis - getLastCheckTime() > CHECK_INTERVAL_MS;
    }

    private static long getLastCheckTime() {
        SharedPreferences sp = CustomApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getLong(KEY_LAST_CHECK, 0L);
    }

    public static void saveUpdateInfo(String json) {
        AppLogger.e("Save date = " + json);

        // An empty string is logged but not stored, leaving any earlier cached info in place.
        if (TextUtils.isEmpty(json)) return;

        SharedPreferences sp = CustomApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_UPDATE_INFO, json);
        editor.commit();
    }

    public static void clearUpdateInfo() {
        SharedPreferences sp = CustomApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.remove(KEY_UPDATE_INFO);
        editor.commit();
    }

    public static SelfUpdateInfo getCachedUpdateInfo() {
        SelfUpdateInfo selfUpdateInfo = null;
        String json = readCachedInfoJson();
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.excludeFieldsWithoutExposeAnnotation().create();
            selfUpdateInfo = gson.fromJson(json, SelfUpdateInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return selfUpdateInfo;
    }

    private static String readCachedInfoJson() {
        SharedPreferences sp = CustomApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(KEY_UPDATE_INFO, "");
    }

    /**
     * check if the current network is Wi-Fi connected
     */
    public static boolean isWifiConnected() {
        boolean wifiConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    CustomApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();

            // Only an available, connected active network of TYPE_WIFI counts. Any exception, such
            // as a missing service, yields false.
            if (activeInfo != null && activeInfo.isAvailable() && activeInfo.isConnected()) {
                if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI)
                    wifiConnected = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return wifiConnected;
    }

    public static boolean isNetworkAvailable(){
        try {
            ConnectivityManager connManager = (ConnectivityManager)
                    CustomApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            // Same test as isWifiConnected without the type check, so mobile data also counts.
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
