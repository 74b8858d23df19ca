/*
 * A started service that passes one update action to SelfUpdateController for each start command,
 * chosen by the KEY_TYPE extra.
 */
package com.obtavan.auction.selfUpdate;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 自更新服务：按intent的type检查更新、下载或安装更新包
 */
public class SelfUpdateService extends Service
{

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent comes from a system restart with no pending command, and the service then
        // stops itself.
        if (intent == null)
        {
            stopSelf();
            return START_NOT_STICKY;
        }
        SelfUpdateController controller = SelfUpdateController.getInstance(this);
        SelfUpdateInfo info = (SelfUpdateInfo) intent.getSerializableExtra(SelfUpdateHelper.KEY_DATA);
        // Passed unchanged to download or install; what it means is up to the controller.
        boolean option = intent.getBooleanExtra(SelfUpdateHelper.KEY_OPTION, false);
        switch (intent.getIntExtra(SelfUpdateHelper.KEY_TYPE, 0))
        {
            case SelfUpdateHelper.TYPE_CHECK:
                controller.checkUpdate();
                break;
            case SelfUpdateHelper.TYPE_DOWNLOAD:
                // Download and install need the SelfUpdateInfo extra, and the command is ignored
                // without it; check needs no extra.
                if (info != null)
                {
                    controller.startDownload(info, option);
                }
                break;
            case SelfUpdateHelper.TYPE_INSTALL:
                if (info != null)
                {
                    controller.startInstall(info, option);
                }
                break;
            default:
                break;
        }
        // The system will not restart the service by itself after killing it.
        return START_NOT_STICKY;
    }
}
