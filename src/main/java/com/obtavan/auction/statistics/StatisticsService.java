/*
 * A started service that hands each start intent, with itself as the context, to
 * StatisticsManager's queue, and returns START_NOT_STICKY so the system does not restart it after
 * killing it.
 */
package com.obtavan.auction.statistics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 统计服务：把StatisticsTracker发来的每个事件交给StatisticsManager排队上报
 */
public class StatisticsService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        StatisticsManager.getInstance().enqueue(this, intent);
        return START_NOT_STICKY;
    }
}
