/*
 * Saves and restores a Weibo access token's text and expiry time in private preferences named
 * weibo_token; no other field of the token is stored.
 */
package com.ralrolin.gzsh.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in preferences between shares.
 */
public class TokenStore {
    private static final String PREFS_NAME = "weibo_token";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // A null context or token writes nothing and leaves any stored token in place.
        if (context == null || token == null) {
            return;
        }
        // apply updates the preferences in memory at once and writes them to disk in the
        // background.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("token", token.getToken())
                .putLong("expires_time", token.getExpiresTime())
                .apply();
    }

    /** The stored token, or null when none is stored. */
    public static Oauth2AccessToken readAccessToken(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The key check tells "no stored token" apart from a stored empty one; a missing expiry
        // reads as 0.
        if (!prefs.contains("token")) {
            return null;
        }
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setToken(prefs.getString("token", ""));
        token.setExpiresTime(prefs.getLong("expires_time", 0));
        return token;
    }
}
