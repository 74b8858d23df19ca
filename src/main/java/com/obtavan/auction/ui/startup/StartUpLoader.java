/*
 * Shows the cached splash image at once and refreshes the cached splash data in the background for
 * a later launch. The model is kept as JSON in preferences, and its picture is read from the cache
 * file keyed by picUrl. A fetch runs on first use, or when ten minutes have passed since the last
 * one and none is in flight. The static requesting flag shares that state across instances.
 */
package com.obtavan.auction.ui.startup;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.common.log.AppLogger;
import com.google.gson.Gson;
import com.obtavan.auction.net.AuctionRequestManager;
import com.obtavan.auction.net.ResultCallback;
import com.obtavan.auction.model.StartUpModel;
import com.obtavan.auction.ui.view.StartUpView;
import com.obtavan.auction.util.BitmapHelper;
import com.obtavan.auction.util.PreferenceUtil;
import com.obtavan.auction.util.StorageDirs;

/**
 * 管理StartUpModel的加载和缓存
 */
public class StartUpLoader {
    public static final String PREFS_ENTER_STATE = "enter_state";
    public static final String KEY_START_INFO = "start_info";
    public static final String KEY_REQUEST_TIME = "request_time";

    /**
     * 10 * 60 * 1000 = 600,000 ms, the minimum gap between two fetches.
     */
    public static final long REQUEST_INTERVAL_MS = 10 * 60 * 1000;

    private StartUpView view;

    public static boolean requesting;

    public StartUpLoader(StartUpView view) {
        this.view = view;
    }

    public void load() {
        showStartUp();
        requestStartUp();
    }

    /**
     * 立即显示缓存的启动页
     */
    private void showStartUp() {
        StartUpModel startUpModel = loadCachedModel();
        if (startUpModel == null) {
            view.showStartUpImage(null);
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(
                    StorageDirs.getCacheFile(startUpModel.picUrl).getAbsolutePath());
            // The click model is handed over only when the cached picture decodes; otherwise the
            // view still gets a null bitmap.
            if (bitmap != null) {
                view.showStartUpModel(startUpModel);
            }
            view.showStartUpImage(bitmap);
        }
    }

    private StartUpModel loadCachedModel() {
        String info = (String) PreferenceUtil.getValue(PREFS_ENTER_STATE, KEY_START_INFO, "");
        if (!TextUtils.isEmpty(info)) {
            StartUpModel startUpModel = new Gson().fromJson(info, StartUpModel.class);
            // A cached entry without picUrl counts as no cache.
            if (!TextUtils.isEmpty(startUpModel.picUrl)) {
                return startUpModel;
            }
        }
        return null;
    }

    /**
     * 请求启动页数据，以备下次启动使用
     */
    private void requestStartUp() {
        long now = System.currentTimeMillis();
        long requestTime = (Long) PreferenceUtil.getValue(PREFS_ENTER_STATE, KEY_REQUEST_TIME, 0L);
        // && binds tighter than ||, so a stored time of zero fetches regardless of requesting, and
        // any other time needs both no fetch in flight and the interval elapsed. For example, a
        // last fetch at 1,000,000 and now at 1,500,000 gives 500,000 < 600,000, so no fetch runs.
        if (requestTime == 0 || !requesting && (now - requestTime >= REQUEST_INTERVAL_MS)) {
            requesting = true;
            // The time is stored before the response arrives, so a failed fetch still waits out
            // the full interval.
            PreferenceUtil.putValue(PREFS_ENTER_STATE, KEY_REQUEST_TIME, now);
            AuctionRequestManager.getInstance().getStartUpInfo(new ResultCallback<StartUpModel>() {
                @Override
                public void onSuccess(StartUpModel result) {
                    requesting = false;
                    if (result != null) {
                        String subJson = new Gson().toJson(result);
                        AppLogger.json(subJson);
                        if (!TextUtils.isEmpty(result.picUrl)) {
                            // Only a result with a picture replaces the cached JSON, and that
                            // picture is preloaded for a later launch.
                            PreferenceUtil.putValue(PREFS_ENTER_STATE, KEY_START_INFO, subJson);
                            BitmapHelper.preloadBitmap(result.picUrl);
                        }
                    }
                }

                @Override
                public void onError(Throwable error) {
                    requesting = false;
                    error.printStackTrace();
                    AppLogger.e("请求启动页错误");
                }
            });
        }
    }
}
