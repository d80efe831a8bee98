package com.s1.lib.config;

/**
 * Settings of the request library: debug logging and the servers that relative paths go to.
 */
public class SkynetConfig {
    public static boolean DEBUG_VERSION = false;

    public static String SKYNET_FEED_URL = "http://127.0.0.1:18080/";
    public static String SKYNET_ONLINE_FEED_URL = "http://127.0.0.1:18080/";
    public static String SKYNET_SECURE_URL = "http://127.0.0.1:18080/";
    public static String SKYNET_SNS_URL = "http://127.0.0.1:18080/";
    public static String SKYNET_PAYMENT_URL = "http://127.0.0.1:18080/";
}
