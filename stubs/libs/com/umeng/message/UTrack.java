/*
 * Stand-in for the Umeng push SDK's UTrack: logs the click on a push message (no push server is
 * told of it).
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {

    private static UTrack instance;

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void trackMsgClick(UMessage msg) {
        Log.i("UTrack", "click msg_id = " + (msg == null ? null : msg.msg_id));
    }
}
