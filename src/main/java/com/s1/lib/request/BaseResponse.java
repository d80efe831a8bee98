package com.s1.lib.request;

import org.apache.http.Header;

import java.io.InputStream;

/**
 * Outcome of one request: the status, headers and body, or the timeout or exception that ended it.
 */
public class BaseResponse {
    public InputStream mResponseStream;
    public int mResponseCode;
    public boolean isTimeout;
    public boolean isException;
    public Exception exception;
    public Header[] mAllHeaders;
    private final String mUrl;

    public BaseResponse(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
