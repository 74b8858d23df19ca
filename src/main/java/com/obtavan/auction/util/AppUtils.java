/*
 * Static helpers built on the application context from CustomApplication.getContext: app version
 * and package info, screen size, the persisted device UUID, media store insertion, main-thread
 * posting, time formatting and conversion from full-width to half-width. Helpers that call
 * getContext need CustomApplication.onCreate to have run.
 */
package com.obtavan.auction.util;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.obtavan.auction.CustomApplication;
import com.obtavan.auction.config.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 应用和设备相关的工具方法
 */
public class AppUtils {

    private static final String PREFS_DEVICE = "deviceInfo";
    private static final String KEY_UUID = "uuid";

    /**
     * 统计按钮点击的附加信息，LogSubmitTask 解析为 ActionRecord.ActionExtra
     */
    public static String buildGoodsJson(String goodsName, String position, String goodsId, String catId, String btnName) {
        // LinkedHashMap keeps insertion order, so the JSON keys appear as goodsName, position,
        // goodsId, catId, btnName.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("goodsName", goodsName);
        map.put("position", position);
        map.put("goodsId", goodsId);
        map.put("catId", catId);
        map.put("btnName", btnName);
        return new Gson().toJson(map);
    }

    /**
     * 设备唯一标识：由 ANDROID_ID 和 IMEI 生成，有 IMEI（已授权读取手机状态）时保存，之后不再改变
     */
    public static String deviceUuid(Context context) {
        // A UUID saved under "deviceInfo" takes priority, so once stored it no longer depends on
        // ANDROID_ID or the IMEI.
        String uuid = (String) PreferenceUtil.getValue(PREFS_DEVICE, KEY_UUID, "");
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }
        String imei = "";
        // Without READ_PHONE_STATE, or when getDeviceId throws, imei stays empty.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (Exception e) {
                imei = "";
            }
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A name-based UUID built from the joined text, so the same inputs always give the same
        // UUID. A null androidId becomes the text "null" in the join.
        uuid = UUID.nameUUIDFromBytes((androidId + imei).getBytes()).toString();
        // Saved only when an IMEI was read. Without one, the UUID is rebuilt on each call from
        // ANDROID_ID alone, and it changes once an IMEI can be read.
        if (!TextUtils.isEmpty(imei)) {
            PreferenceUtil.putValue(PREFS_DEVICE, KEY_UUID, uuid);
        }
        return uuid;
    }

    public static void initUuid() {
        // Called from CustomApplication.onCreate; AppConfig.uuid stays "" until then.
        AppConfig.uuid = deviceUuid(CustomApplication.getContext());
    }

    /**
     * 把图片文件加入媒体库，返回其 Uri
     */
    public static Uri fileToMediaUri(Context context, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // insert creates an empty media row, and the copy below fills its content.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (InputStream in = new FileInputStream(file);
             OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            // Any failure while opening or copying falls back to a file Uri for the original file.
            return Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * 毫秒数转为 [时, 分, 秒]，各两位
     */
    public static String[] formatTime(long millis) {
        // Example: 3725000 ms is 3725 s, which gives "01", "02", "05". Hours do not wrap at 24, so
        // 90000 s gives "25", and the part below one second is dropped.
        long seconds = millis / 1000;
        return new String[]{String.format("%02d", seconds / 3600),
                String.format("%02d", seconds / 60 % 60), String.format("%02d", seconds % 60)};
    }

    public static String getPackageName() {
        return CustomApplication.getContext().getPackageName();
    }

    public static Point getScreenSize() {
        DisplayMetrics metrics = CustomApplication.getContext().getResources().getDisplayMetrics();
        // Pixel size in the current orientation, width first.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getVersionCode() {
        try {
            return CustomApplication.getContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns 0 when the package is not found.
            return 0;
        }
    }

    public static String getVersionName() {
        try {
            return CustomApplication.getContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            CustomApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        // Always posts, even when called on the main thread, so the runnable runs after the
        // current message rather than immediately.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * 全角字符转半角
     */
    public static String toHalfWidth(String input) {
        if (input == null) {
            return null;
        }
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The ideographic space U+3000 becomes an ASCII space.
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                // Full-width forms U+FF01 to U+FF5E map to ASCII U+0021 to U+007E by subtracting
                // 0xFEE0; for example, U+FF21 becomes 'A' (U+0041). All other characters are left
                // as they are.
                chars[i] = (char) (chars[i] - 0xFEE0);
            }
        }
        return new String(chars);
    }
}
