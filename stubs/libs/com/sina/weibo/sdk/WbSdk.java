/*
 * Stand-in for the Weibo SDK's WbSdk (Weibo sign-in and share, old API; a sign-in service that is
 * not rebuilt): keeps the app's AuthInfo for the sign-in and share requests.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public final class WbSdk {

    private static AuthInfo authInfo;

    private WbSdk() {
    }

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static AuthInfo getAuthInfo() {
        return authInfo;
    }
}
