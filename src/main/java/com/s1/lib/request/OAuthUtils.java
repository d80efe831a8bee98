/*
 * Builds the pieces of an OAuth 1.0 signed request. encode percent-encodes each key and value;
 * sign uses it to build the signature base string and the HMAC-SHA1 key, and prepareOAuthHeader
 * uses it on each header value. generateTimestamp and generateNonce supply fresh values for a new
 * request.
 */
package com.s1.lib.request;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth 1.0 helpers: HMAC-SHA1 signature, timestamp, nonce and the Authorization header.
 */
public class OAuthUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String encode(String s) throws Exception {
        // A null input encodes as an empty string. URLEncoder does form encoding, so the replaces
        // turn the "+" for a space into %20, encode "*" as %2A and restore "~": "a b*~" becomes
        // "a%20b%2A~".
        return URLEncoder.encode(s == null ? "" : s, "UTF-8")
                .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    /**
     * Signs METHOD&url&sorted-params with the key consumerSecret&tokenSecret.
     */
    public static String sign(String method, String url, HashMap<String, String> params,
                              String consumerSecret, String tokenSecret) throws Exception {
        List<String> pairs = new ArrayList<String>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            pairs.add(encode(e.getKey()) + "=" + encode(e.getValue()));
        }
        Collections.sort(pairs);
        StringBuilder normalized = new StringBuilder();
        for (String pair : pairs) {
            if (normalized.length() > 0) {
                normalized.append('&');
            }
            normalized.append(pair);
        }
        // Any query part of url is cut off, and only params make up the normalized parameter
        // string.
        int query = url.indexOf('?');
        String baseUrl = query >= 0 ? url.substring(0, query) : url;
        String base = method.toUpperCase() + "&" + encode(baseUrl) + "&" + encode(normalized.toString());
        // A null token secret encodes as empty, so the key then ends in "&".
        String key = encode(consumerSecret) + "&" + encode(tokenSecret);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
        // NO_WRAP keeps the Base64 signature on one line, as a header value needs.
        return Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String generateTimestamp() {
        // Whole seconds since the epoch.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String generateNonce() {
        // A random 64-bit value followed by the current nanoTime, both in hex without padding, so
        // the length varies.
        return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(System.nanoTime());
    }

    /**
     * kvs holds name, value, name, value...; gives OAuth name="value", ... with encoded values.
     */
    public static String prepareOAuthHeader(String[] kvs) throws Exception {
        StringBuilder sb = new StringBuilder("OAuth ");
        // Steps through name/value pairs; a trailing name with no value in an odd-length array is
        // skipped. Names are written as given, and only values are encoded.
        for (int i = 0; i + 1 < kvs.length; i += 2) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(kvs[i]).append("=\"").append(encode(kvs[i + 1])).append('"');
        }
        return sb.toString();
    }
}
