/*
 * Runs one HTTP request on the shared HttpClient from RequestExecutor. A subclass supplies the
 * path, data and HttpUriRequest; execute applies the timeout, lets onBeforeExecute add headers,
 * sends the request and reads the whole body into memory. makeRequest repeats execute for as long
 * as the RetryInterface asks and returns the last response. Failures never throw: they come back
 * as a response with isTimeout or isException set and the exception attached.
 */
package com.s1.lib.request;

import com.s1.lib.internal.RequestExecutor;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request run on RequestExecutor's shared HttpClient. Subclasses give the method, the
 * address and the data; makeRequest sends it (again while the RetryInterface asks) and returns the
 * whole answer with its body already read.
 */
public abstract class BaseRequest {
    /**
     * In milliseconds; used both as the connect timeout and as the socket read timeout.
     */
    protected static final long DEFAULT_TIMEOUT = 15000;

    protected abstract String getPath();

    protected abstract HashMap<String, ?> getData();

    protected int getFlags() {
        return 0;
    }

    /**
     * Null means a single attempt with no retry.
     */
    protected RetryInterface getRetryInterface() {
        return null;
    }

    protected long getTimeout() {
        return DEFAULT_TIMEOUT;
    }

    protected String getMethod() {
        return "GET";
    }

    protected String getDefaultEncoder() {
        return "UTF-8";
    }

    /** The address the request goes to; GET adds its data as the query string. */
    protected String getFinalUrl() {
        // The URL recorded in the response, which may differ from the one createRequest builds.
        return getPath();
    }

    protected abstract HttpUriRequest createRequest() throws IOException;

    /** Last chance to add headers before the request is sent. */
    protected void onBeforeExecute(HttpClient client, HttpUriRequest req) {
    }

    /** Encodes the data as name=value pairs joined with '&'; null values are left out. */
    protected String encodeParams(String encoding) throws UnsupportedEncodingException {
        // For example, {"q":"a b","n":3,"x":null} encodes to q=a+b&n=3; the pairs follow HashMap
        // iteration order, which is not fixed.
        StringBuilder sb = new StringBuilder();
        HashMap<String, ?> data = getData();
        if (data != null) {
            for (Map.Entry<String, ?> e : data.entrySet()) {
                if (e.getKey() == null || e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), encoding)).append('=')
                        .append(URLEncoder.encode(e.getValue().toString(), encoding));
            }
        }
        return sb.toString();
    }

    public BaseResponse makeRequest() {
        // tries counts attempts from 1, so shouldRetry(1, response) is asked after the first one;
        // a policy that answers tries < 3 sends the request three times.
        RetryInterface retry = getRetryInterface();
        int tries = 0;
        BaseResponse response;
        do {
            tries++;
            response = execute();
        } while (retry != null && retry.shouldRetry(tries, response));
        return response;
    }

    private BaseResponse execute() {
        // Created before sending so that even a failed attempt carries its URL.
        BaseResponse response = new BaseResponse(getFinalUrl());
        HttpClient client = RequestExecutor.getHttpClient();
        try {
            HttpUriRequest req = createRequest();
            HttpParams params = req.getParams();
            // Narrowed to int because the HttpConnectionParams setters take int milliseconds.
            int timeout = (int) getTimeout();
            HttpConnectionParams.setConnectionTimeout(params, timeout);
            HttpConnectionParams.setSoTimeout(params, timeout);
            // Called after the timeouts are set, so overrides see and may change the final
            // parameters.
            onBeforeExecute(client, req);
            HttpResponse httpResponse = client.execute(req);
            response.mResponseCode = httpResponse.getStatusLine().getStatusCode();
            response.mAllHeaders = httpResponse.getAllHeaders();
            // Reading the whole body here releases the connection before returning; a response
            // without an entity gets an empty stream rather than null.
            byte[] body = httpResponse.getEntity() == null ? new byte[0]
                    : EntityUtils.toByteArray(httpResponse.getEntity());
            response.mResponseStream = new ByteArrayInputStream(body);
        } catch (SocketTimeoutException | ConnectTimeoutException e) {
            response.isTimeout = true;
            response.exception = e;
        } catch (Exception e) {
            response.isException = true;
            response.exception = e;
        }
        return response;
    }
}
