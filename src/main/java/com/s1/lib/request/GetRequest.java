/*
 * Sends the request data as a GET query string: getFinalUrl appends what encodeParams produces
 * with the default encoder to getPath(), and createRequest wraps that URL in an HttpGet.
 */
package com.s1.lib.request;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.UnsupportedEncodingException;

/**
 * GET with the data sent as the query string.
 */
public abstract class GetRequest extends BaseRequest {

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected String getFinalUrl() {
        String query;
        try {
            query = encodeParams(getDefaultEncoder());
        } catch (UnsupportedEncodingException e) {
            // An encoding failure sends the bare path with no data.
            query = "";
        }
        String path = getPath();
        if (query.length() == 0) {
            return path;
        }
        // Joins with & when the path already has a query: "/a?x=1" plus "y=2" gives "/a?x=1&y=2",
        // while "/a" gives "/a?y=2".
        return path + (path.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    @Override
    protected HttpUriRequest createRequest() {
        return new HttpGet(getFinalUrl());
    }
}
