package com.lanvofen.android.ym.network;

/**
 * Hands the parsed result of a server call (or null when it failed) to whoever asked for it.
 */
public interface OnNetDataCallback {
    void onResult(Object obj);
}
