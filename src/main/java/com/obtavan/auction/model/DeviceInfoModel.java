/*
 * A snapshot of device and app information, taken when the object is built.
 */
package com.obtavan.auction.model;

import android.graphics.Point;
import android.os.Build;

import com.obtavan.auction.config.AppConfig;
import com.obtavan.auction.util.AppUtils;

import java.io.Serializable;

/**
 * 本机信息，首页请求在 AppConfig.isEnter 时上报
 */
public class DeviceInfoModel implements Serializable {
    /**
     * The initializers copy AppConfig at construction time. An instance made before
     * CustomApplication.onCreate fills uuid, deviceId and verCode holds "" and 0 for them.
     */
    private String uuid = AppConfig.uuid;
    private String deviceId = AppConfig.deviceId;
    private String manufacturer = Build.MANUFACTURER;
    private String model = Build.MODEL;
    private String osVersion = Build.VERSION.RELEASE;
    private int sdkInt = Build.VERSION.SDK_INT;
    private String screenSize;
    private int versionCode = AppConfig.verCode;
    private String channel = AppConfig.channel;

    public DeviceInfoModel() {
        Point point = AppUtils.getScreenSize();
        // Width comes first in the current orientation, for example "1080x1920" on a phone held
        // upright.
        screenSize = point.x + "x" + point.y;
    }
}
