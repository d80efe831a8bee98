/*
 * Lazy singleton that stores the OAuth consumer pair, two token pairs and a User-Agent for signed
 * requests. Each setter replaces both halves of a pair at once, and the ready checks report
 * whether both halves of a token pair are present. None of the values are checked or persisted
 * here.
 */
package com.s1.lib.internal;

/**
 * Keeps the OAuth consumer and token pairs and the User-Agent used by signed requests.
 */
public class SkynetCache {
    private static SkynetCache sInstance;

    private String mConsumerKey;
    private String mConsumerSecret;
    private String mAccessToken;
    private String mTokenSecret;
    private String mSocialAccessToken;
    private String mSocialTokenSecret;
    private String mUserAgent;

    /**
     * Synchronized so that concurrent first calls cannot create two instances; the fields
     * themselves are read and written without locking.
     */
    public static synchronized SkynetCache get() {
        if (sInstance == null) {
            sInstance = new SkynetCache();
        }
        return sInstance;
    }

    public void setConsumer(String key, String secret) {
        mConsumerKey = key;
        mConsumerSecret = secret;
    }

    public void setToken(String token, String secret) {
        mAccessToken = token;
        mTokenSecret = secret;
    }

    public void setSocialToken(String token, String secret) {
        mSocialAccessToken = token;
        mSocialTokenSecret = secret;
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public String getConsumerKey() {
        return mConsumerKey;
    }

    public String getConsumerSecret() {
        return mConsumerSecret;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getTokenSecret() {
        return mTokenSecret;
    }

    public String getSocialAccessToken() {
        return mSocialAccessToken;
    }

    public String getSocialTokenSecret() {
        return mSocialTokenSecret;
    }

    public boolean isTokenReady() {
        // True only when both halves are set; setToken(null, null) makes it false again.
        return mAccessToken != null && mTokenSecret != null;
    }

    public boolean isSocialTokenReady() {
        return mSocialAccessToken != null && mSocialTokenSecret != null;
    }

    public String getUserAgent() {
        // Returns an empty string instead of null, so callers can place it straight into a header.
        return mUserAgent == null ? "" : mUserAgent;
    }
}
