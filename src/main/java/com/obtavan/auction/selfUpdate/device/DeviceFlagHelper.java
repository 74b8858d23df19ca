/*
 * Classifies the screen as phone or tablet from the screen layout of the configuration.
 */
package com.obtavan.auction.selfUpdate.device;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 设备标识：0为手机，1为平板（大屏）
 */
public class DeviceFlagHelper {

    /**
     * Masks out the size bits: large and extra-large give 1, while small, normal and undefined
     * give 0.
     */
    public static int getDeviceFlag(Context ctx) {
        int screenSize = ctx.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 1 : 0;
    }
}
