/*
 * On connectivity-change broadcasts, starts the update-check service when a network is available
 * and the device has been up for more than five minutes.
 */
package com.obtavan.auction.selfUpdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.common.log.AppLogger;

public class SelfUpdateReceiver extends BroadcastReceiver
{
    /**
     * 5*60*1000 = 300000 ms.
     */
    private static final int CHECK_INTERVAL_MS = 5*60*1000;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        AppLogger.e("Receive action = " + action);

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
        {
            //首先判断当前是否有网络连接
            boolean isConn = SelfUpdateHelper.isNetworkAvailable();
            if (isConn)
            {
                long timeMillis = SystemClock.elapsedRealtime();
                // elapsedRealtime counts from boot, so this only skips the first five minutes
                // after boot. It does not space checks apart.
                if (timeMillis > CHECK_INTERVAL_MS)
                {
                    SelfUpdateHelper.startCheckService();
                }
            }
        }
    }
}
