package com.s1.lib.internal;

/**
 * Result of one request made through RequestExecutor, delivered on the main thread.
 */
public interface RequestCallback {
    void onSuccess(Object object);

    void onFail(ServerError error);
}
