/*
 * Stand-in for the Umeng push SDK's message handler: the app subclasses it and registers it with
 * PushAgent.setMessageHandler; a custom (pass-through) message arrives in dealWithCustomMessage.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
