/*
 * Stream helpers: copyStream pumps bytes across in 4096-byte chunks, and getInputStreamAsString
 * uses it to buffer a whole stream before decoding it with the given charset.
 */
package com.s1.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    /**
     * Reads the whole stream as text and closes it. A null stream or a read failure gives "".
     */
    public static String getInputStreamAsString(InputStream in, String charset) {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copyStream(in, out);
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException, so it also yields "".
            return new String(out.toByteArray(), charset);
        } catch (IOException e) {
            return "";
        } finally {
            try {
                in.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Copies until end of stream and flushes, but closes neither stream; the caller keeps
     * ownership.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        out.flush();
    }
}
