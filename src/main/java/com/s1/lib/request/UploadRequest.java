/*
 * Builds a multipart/form-data POST entirely in memory. createRequest writes a text part for each
 * data entry in the map's iteration order and holds back the entry under getUploadKey() as a file
 * path. It then appends that file's bytes as one part labelled by getUploadFileName() and
 * getMIMEType(), and closes with the final boundary.
 */
package com.s1.lib.request;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data POST: each data entry is a text part, except the one under getUploadKey(),
 * whose value is the local path of the file sent as the file part.
 */
public abstract class UploadRequest extends BaseRequest {

    protected abstract String getMIMEType();

    protected abstract String getUploadFileName();

    protected String getUploadKey() {
        return "file";
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected HttpUriRequest createRequest() throws IOException {
        // A random UUID serves as the boundary, so it is unlikely to appear inside any part.
        String boundary = UUID.randomUUID().toString();
        String encoding = getDefaultEncoder();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        HashMap<String, ?> data = getData();
        String filePath = null;
        for (Map.Entry<String, ?> e : data.entrySet()) {
            if (e.getKey().equals(getUploadKey())) {
                // The value is only a path, turned into text with String.valueOf; it is not
                // written as a text part.
                filePath = String.valueOf(e.getValue());
                continue;
            }
            // Values become text by concatenation, so a null value is sent as "null".
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                    + e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes(encoding));
        }
        // Without an upload-key entry the body holds only the text parts and the closing boundary.
        if (filePath != null) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                    + getUploadKey() + "\"; filename=\"" + getUploadFileName()
                    + "\"\r\nContent-Type: " + getMIMEType() + "\r\n\r\n").getBytes(encoding));
            // A missing or unreadable file throws out of createRequest as an IOException; the
            // whole file is copied into memory.
            InputStream in = new FileInputStream(new File(filePath));
            try {
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    body.write(buf, 0, len);
                }
            } finally {
                in.close();
            }
            // CRLF ends the file content before the closing boundary line.
            body.write("\r\n".getBytes(encoding));
        }
        body.write(("--" + boundary + "--\r\n").getBytes(encoding));
        HttpPost post = new HttpPost(getFinalUrl());
        ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
        // The content type carries the boundary so the receiver can split the parts.
        entity.setContentType("multipart/form-data; boundary=" + boundary);
        post.setEntity(entity);
        return post;
    }
}
