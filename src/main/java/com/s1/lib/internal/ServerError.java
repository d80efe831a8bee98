package com.s1.lib.internal;

/**
 * An error answer: err_code is the HTTP status (or a client-side code), err_detail the text.
 * Gson fills it from a 4xx body {"err_code":..,"err_detail":..}.
 */
public class ServerError {
    public int err_code;
    public String err_detail;

    public ServerError() {
    }

    @Override
    public String toString() {
        return "ServerError{err_code=" + err_code + ", err_detail=" + err_detail + "}";
    }
}
