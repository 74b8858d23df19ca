/*
 * Stand-in for the Weibo SDK's Oauth2AccessToken: the token the Weibo app signs in with, read from
 * its answer (extras "uid", "access_token", "expires_in" in seconds).
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

    private final String uid;
    private final String token;
    private final long expiresAt;

    public Oauth2AccessToken(Bundle values) {
        uid = values.getString("uid");
        token = values.getString("access_token");
        String expiresIn = values.getString("expires_in");
        expiresAt = TextUtils.isEmpty(expiresIn) ? 0
                : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresAt;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
