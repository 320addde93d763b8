// Stand-in for the Weibo SDK's Oauth2AccessToken: a Weibo sign-in token.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private String token = "";
    private long expiresTime;

    /** Reads access_token and expires_in (seconds from now) from a sign-in reply. */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        if (values == null) return null;
        // Only these two values are read; the SDK's token also keeps the reply's uid and refresh
        // token.
        Oauth2AccessToken t = new Oauth2AccessToken();
        t.setToken(values.getString("access_token", ""));
        try {
            t.setExpiresTime(System.currentTimeMillis() + Long.parseLong(values.getString("expires_in", "0")) * 1000);
        } catch (NumberFormatException e) {
            t.setExpiresTime(0);
        }
        return t;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
