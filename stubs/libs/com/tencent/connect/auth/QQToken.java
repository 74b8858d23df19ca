/*
 * Stand-in for the QQ SDK's QQToken (QQ sign-in): the app id and the signed-in session.
 */
package com.tencent.connect.auth;

public class QQToken {

    public final String appId;
    public String accessToken;
    public String openId;
    public long expiresAt;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }
}
