/*
 * Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk), which no registry here serves.
 * Nothing talks to Weibo: share requests are recorded and answered by StandInWeiboShareAPI.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * A Weibo sign-in token: user id, access token, refresh token and expiry time (ms since epoch).
 */
public class Oauth2AccessToken {
    private String mUid = "";
    private String mAccessToken = "";
    private String mRefreshToken = "";
    private long mExpiresTime = 0;

    /**
     * Reads a token from sign-in values ("uid", "access_token", "refresh_token", "expires_in" in
     * seconds from now).
     */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(bundle.getString("uid", ""));
        token.setToken(bundle.getString("access_token", ""));
        token.setRefreshToken(bundle.getString("refresh_token", ""));
        String expiresIn = bundle.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn)) {
            try {
                token.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L);
            } catch (NumberFormatException e) {
                token.setExpiresTime(0);
            }
        }
        return token;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getToken() {
        return mAccessToken;
    }

    public void setToken(String token) {
        mAccessToken = token;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        mExpiresTime = expiresTime;
    }
}
