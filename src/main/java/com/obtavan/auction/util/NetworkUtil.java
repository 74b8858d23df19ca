/*
 * Reports network state: availability is delegated to SelfUpdateHelper, which ignores the passed
 * context, and the type name comes from the active network in ConnectivityManager.
 */
package com.obtavan.auction.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obtavan.auction.selfUpdate.SelfUpdateHelper;

/**
 * 网络状态
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return SelfUpdateHelper.isNetworkAvailable();
    }

    /**
     * 当前网络类型名称（WIFI、MOBILE 等），无网络时为空
     */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Returns the empty string both when there is no active network and when one exists but is
        // not yet connected.
        return info != null && info.isConnected() ? info.getTypeName() : "";
    }
}
