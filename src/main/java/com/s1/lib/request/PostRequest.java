/*
 * Sends the request data as a POST body. createRequest makes an HttpPost on getFinalUrl and takes
 * its body from onSetEntity, which by default form-encodes the data with encodeParams; a subclass
 * can override onSetEntity and return generateJsonEntity's JSON body instead.
 */
package com.s1.lib.request;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * POST with the data as a form body (application/x-www-form-urlencoded), or as JSON.
 */
public abstract class PostRequest extends BaseRequest {

    @Override
    protected String getMethod() {
        return "POST";
    }

    /** The body of the request: the data as a form. */
    protected HttpEntity onSetEntity(HttpUriRequest req) throws UnsupportedEncodingException {
        String encoding = getDefaultEncoder();
        // The encoded form string is written in the same encoding that the content type names as
        // its charset.
        StringEntity entity = new StringEntity(encodeParams(encoding), encoding);
        entity.setContentType("application/x-www-form-urlencoded; charset=" + encoding);
        return entity;
    }

    /**
     * The data as one JSON object; unless doNotEncodeJson, each text value is URL-encoded first.
     */
    protected HttpEntity generateJsonEntity(HashMap<String, ?> params, String encoding,
                                            boolean doNotEncodeJson) throws UnsupportedEncodingException {
        JSONObject json = new JSONObject();
        // Null params give the empty object "{}".
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                Object value = e.getValue();
                // Only String values are URL-encoded; numbers, booleans and other objects go into
                // the JSON as they are.
                if (!doNotEncodeJson && value instanceof String) {
                    value = URLEncoder.encode((String) value, encoding);
                }
                // An entry JSONObject refuses, such as one with a null key, is dropped without
                // notice.
                try {
                    json.put(e.getKey(), value);
                } catch (Exception ignore) {
                }
            }
        }
        StringEntity entity = new StringEntity(json.toString(), encoding);
        entity.setContentType("application/json; charset=" + encoding);
        return entity;
    }

    @Override
    protected HttpUriRequest createRequest() throws UnsupportedEncodingException {
        HttpPost post = new HttpPost(getFinalUrl());
        // onSetEntity receives the HttpPost it fills, so the request has to exist first.
        post.setEntity(onSetEntity(post));
        return post;
    }
}
