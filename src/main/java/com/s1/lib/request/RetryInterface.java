package com.s1.lib.request;

/**
 * Decides whether a failed request is sent again.
 */
public interface RetryInterface {
    /**
     * @param tries how many times the request has been sent so far
     * @param response the answer of the last try
     * @return true to send the request once more
     */
    boolean shouldRetry(int tries, BaseResponse response);
}
