/*
 * Stand-in for the Umeng push SDK's PushAgent (the served SDK cannot run here; a push server is not
 * rebuilt). It holds the app's message handler; whoever plays the push server hands a UMessage to
 * getMessageHandler().dealWithCustomMessage(context, message).
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {

    private static PushAgent instance;

    private UmengMessageHandler messageHandler = new UmengMessageHandler();

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** Records the start of a screen; no push server is told of it. */
    public void onAppStart() {
        Log.i("PushAgent", "onAppStart");
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }
}
