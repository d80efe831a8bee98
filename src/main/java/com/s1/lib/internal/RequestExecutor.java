/*
 * Runs HTTP requests for the library on a shared ten-thread pool and delivers each outcome to a
 * callback on the Android main thread through one main-looper Handler. httpRequest turns a method,
 * URL and parameter map into a GET or POST request with RequestBuilder, runs it with the shared
 * thread-safe HttpClient, converts the response through ResponseWrapper, and picks onFail or
 * onSuccess by whether the result is a ServerError. makeUploadFileRequest takes a separate path
 * that writes a multipart/form-data body by hand over HttpURLConnection, sending the map's "f"
 * entry as a file and every other entry as a text part. The three private request subclasses add
 * OAuth Authorization headers and a User-Agent according to bit flags, reading keys and tokens
 * from SkynetCache. Each signed request gets two signatures, one over the OAuth fields alone and
 * one with the request data added.
 */
package com.s1.lib.internal;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.request.BaseRequest;
import com.s1.lib.request.BaseResponse;
import com.s1.lib.request.GetRequest;
import com.s1.lib.request.OAuthUtils;
import com.s1.lib.request.PostRequest;
import com.s1.lib.request.RetryInterface;
import com.s1.lib.request.UploadRequest;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 请求交给子线程处理，处理结果最终返回到主线程
 */
public class RequestExecutor {
    /**
     * Each flag is a distinct single bit, so callers combine them with | and the request classes
     * test them with &. For example FLAG_NEED_OAUTH | FLAG_SECURE is 1 + 16 = 17.
     */
    public static final int FLAG_NEED_OAUTH = 1;
    public static final int FLAG_NEED_SOCIAL_OAUTH = 1 << 1;
    public static final int FLAG_SECURE = 1 << 4;
    public static final int FLAG_CONTENT_TYPE_JSON = 1 << 12;
    public static final int FLAG_NEED_USER_AGENT = 1 << 8;
    public static final int FLAG_DO_NOT_ENCODE_JSON_CONTENT = 1 << 16;
    public static final int FLAG_NO_UDID = 1 << 24;
    public static final int FLAG_PAYMENT = 1 << 20;
    public static final int FLAG_SNS = 1 << 28;

    /**
     * Equals 1 | 256 = 257: OAuth signing plus a User-Agent header, with relative paths resolved
     * to the feed base by wrapUrl, because none of its routing bits are set.
     */
    public static final int DEFAULT_GET_FLAG = FLAG_NEED_OAUTH | FLAG_NEED_USER_AGENT;
    /**
     * Used only as the read timeout of the upload connection in requestHttpPostFile, in
     * milliseconds.
     */
    private static final int HTTP_TIMEOUT = 15000;//HTTP请求超时时间
    /**
     * Bound to the main looper, so every Runnable posted to it runs on the UI thread; all
     * callbacks in this class are delivered through it.
     */
    final static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by every request; the thread-safe connection manager built in the static block lets
     * the pool threads use it at the same time.
     */
    static HttpClient sClient;
    /**
     * Core and maximum size are both 10, so at most ten requests run at once and further tasks
     * wait in the queue in submission order.
     */
    static ThreadPoolExecutor sThreadPoolExecutor;
    static {

        // Builds the shared client once per class load. It allows up to 20 pooled connections to
        // one route and 100 in total, with plain sockets for http on port 80 and the default SSL
        // socket factory for https on port 443.
        HttpParams params = new BasicHttpParams();
        // 设置每个路由最大连接数
        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20);
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
        ConnManagerParams.setMaxTotalConnections(params, 100);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // POST bodies are sent straight away instead of waiting for a 100-continue reply from the
        // server.
        HttpProtocolParams.setUseExpectContinue(params, false);
        sClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry),
                params);

        // With an unbounded LinkedBlockingQueue, execute rejects a task only once the pool has
        // been shut down; the handler then just logs it, so that request's callback never runs.
        sThreadPoolExecutor = new ThreadPoolExecutor(10, 10, 30,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new RejectedExecutionHandler() {

                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        Log.w("RequestExecutor", "reject runnable " + r);
                    }
                });
    }

    /**
     * Returns the single client created in the static block; callers share its connection pool and
     * limits.
     */
    public static HttpClient getHttpClient() {
        return sClient;
    }

    /**
     * Returns the shared pool; tasks submitted here queue behind the requests started by this
     * class.
     */
    public static ThreadPoolExecutor getThreadPoolExecutor() {
        return sThreadPoolExecutor;
    }

    /**
     * Builds and runs the request on the pool, parses the response into type, and reports the
     * result on the main thread.
     */
    public static void httpRequest(final String method, final String url, final HashMap<String, ?> params,
                                   final Type type, final RequestCallback cb) {
        // Everything from building the request to parsing the response runs on a pool thread; only
        // the callback hops back to the main thread.
        sThreadPoolExecutor.execute(new Runnable() {

            @Override
            public void run() {

                BaseRequest request = null;
                // No flags are set on this builder, so mFlags stays 0. No OAuth or User-Agent
                // header is added, POST bodies use the base entity, and with no upload type set a
                // POST always yields a plain PostRequestImpl. A method other than GET or POST
                // makes build() throw on the pool thread, and cb is not called.
                RequestBuilder builder = new RequestBuilder();
                builder.setMethod(method);
                // This comparison is case-sensitive while build() ignores case, so a lowercase
                // "get" is logged on the post branch but still built as a GET.
                if ("GET".equals(method)) {
                    Log.d("Http_request", "-----Http_request get:" + url);
                } else {
                    // Reshapes the map's toString into a query-like form for the log only: {a=1,
                    // b=2} becomes ?a=1, b=2} then ?a=1& b=2} then ?a=1& b=2 and finally ?a=1&b=2.
                    Log.d(
                            "Http_request",
                            "-----Http_request post:"
                                    + url
                                    + params.toString().replaceAll("\\{", "?")
                                    .replaceAll("\\,", "&").replaceAll("\\}", "")
                                    .replaceAll(" ", ""));
                }
                builder.setUrl(url);
                builder.setParams(params);
                request = builder.build();
                // Runs synchronously on this pool thread, holding one of the ten workers until the
                // response arrives.
                BaseResponse response = request.makeRequest();

                ResponseWrapper wrapper = new ResponseWrapper(response);
                // Kept final so the main-thread Runnable can capture it; the instanceof test below
                // sends a ServerError to onFail and any other result to onSuccess.
                final Object object = wrapper.asObject(type);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // cb may be null; the request still runs and its result is dropped.
                        if (object instanceof ServerError) {
                            if (null != cb) {
                                cb.onFail((ServerError) object);
                            }
                        } else {
                            if (null != cb) {
                                Log.d("Http_request", "-----Http_response:" + object.toString());
                                cb.onSuccess(object);
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * 多媒体文件上传请求
     *
     * @param fileName 上传的文件名
     * @param url      http path
     * @param params   data参数
     * @param cb       callback
     */
    public static void makeUploadFileRequest(String fileName, final String url,
                                             final HashMap<String, ?> params, final RequestCallback cb) {
        // Logged on the calling thread before the upload is queued, with the same map-to-query
        // reshaping as httpRequest.
        Log.d(
                "Http_request",
                "-----Http_request file:"
                        + url
                        + params.toString().replaceAll("\\{", "?").replaceAll("\\,", "&")
                        .replaceAll("\\}", "").replaceAll(" ", ""));

        // Any exception from building or sending the multipart request, such as a missing file, a
        // non-String map value or a read timeout, lands in the catch below and becomes onFail on
        // the main thread.
        sThreadPoolExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // For a finished exchange, whatever the status, requestHttpPostFile posts the
                    // callback itself; only thrown exceptions are reported from here.
                    requestHttpPostFile(url, params, cb);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != cb) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onFail(new ServerError());
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * android上传文件到服务器
     */
    private static void requestHttpPostFile(String actionUrl, final HashMap<String, ?> params,
                                            final RequestCallback cb) throws Exception {
        // A random UUID serves as the multipart boundary, so it is new for each upload and is
        // unlikely to occur inside any part's content.
        String BOUNDARY = UUID.randomUUID().toString();
        // PREFIX and LINEND frame every part: each part starts with --boundary and CRLF, and the
        // whole body ends with --boundary-- and CRLF.
        String PREFIX = "--", LINEND = "\r\n";
        String MULTIPART_FROM_DATA = "multipart/form-data";
        String CHARSET = "UTF-8";
        // Final so the callback Runnable can read it; it is set only after the file part has been
        // sent.
        final int responseCode;

        // Filled with the reply text only when the status is 200, and handed to onSuccess as a
        // String.
        final StringBuilder responseBody = new StringBuilder();

        URL uri = new URL(actionUrl);
        HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
        // A read that waits longer than HTTP_TIMEOUT, 15000 ms, throws; the caller turns that into
        // onFail.
        conn.setReadTimeout(HTTP_TIMEOUT);
        conn.setDoInput(true);// 允许输入流
        conn.setDoOutput(true);// 允许输出流
        conn.setUseCaches(false); // 不允许使用缓存
        conn.setRequestMethod("POST"); // 请求方式
        conn.setRequestProperty("connection", "keep-alive");
        conn.setRequestProperty("Charsert", "UTF-8");
        // The boundary declared in this header must match the one written between parts, which is
        // why both use the same BOUNDARY string.
        conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);

        StringBuilder formField = new StringBuilder();
        // Stays empty unless the map has an "f" entry, whose value is taken as the path of the
        // file to send.
        String strFilePath = "";

        // HashMap iteration order decides the order of the text parts; the "f" entry is held back
        // so the file part follows all text parts.
        Iterator iter = params.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ?> entry = (Map.Entry<String, ?>) iter.next();

            // The "f" value must be a String path; any other type throws ClassCastException, which
            // the caller reports through onFail.
            if ("f".equals(entry.getKey())) {
                strFilePath = (String) entry.getValue();
                continue;
            }

            // One text part per entry. For key k and value v it writes --boundary CRLF,
            // Content-Disposition: form-data; name="k" CRLF, the text/plain and 8bit header lines
            // each ending in CRLF, a blank CRLF line, then v and CRLF. Values are cast to String,
            // so a non-String value throws.
            formField.append(PREFIX);
            formField.append(BOUNDARY);
            formField.append(LINEND);
            formField.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\""
                    + LINEND);
            formField.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
            formField.append("Content-Transfer-Encoding: 8bit" + LINEND);
            formField.append(LINEND);
            formField.append((String) entry.getValue());
            formField.append(LINEND);
        }
        // 写文本表单数据
        DataOutputStream outFile = new DataOutputStream(conn.getOutputStream());
        // All text parts are written as one block before the file part; the no-argument getBytes
        // encodes them in the platform default charset.
        outFile.write(formField.toString().getBytes());

        // The path is trimmed only for opening the file; the filename placed in the part header
        // comes from the untrimmed string.
        File postFile = new File(strFilePath.trim());
        // getFileName strips the directory part, so /sdcard/pics/a.jpg is sent as a.jpg.
        String fileName = getFileName(strFilePath);
        Log.e("requestHttpPostFile", "fileName = " + fileName);

        if (fileName != null) {

            // The file part uses field name "f" and the bare filename, then an octet-stream
            // content type and a blank line, after which the raw file bytes follow.
            StringBuilder fileformField = new StringBuilder();
            fileformField.append(PREFIX);
            fileformField.append(BOUNDARY);
            fileformField.append(LINEND);
            fileformField.append("Content-Disposition: form-data; name=\"f\"; filename=\""
                    + fileName + "\"" + LINEND);
            fileformField.append("Content-Type: application/octet-stream; charset=" + CHARSET
                    + LINEND);
            fileformField.append(LINEND);
            outFile.write(fileformField.toString().getBytes());

            // 写文件数据
            InputStream is = new FileInputStream(postFile);
            // Copies the file in chunks of up to 1024 bytes; sum counts read calls, not bytes, so
            // a 2500-byte file read as 1024 + 1024 + 452 logs 3.
            byte[] buf = new byte[1024];
            int len = 0;
            int sum = 0;
            while ((len = is.read(buf)) != -1) {
                sum++;
                outFile.write(buf, 0, len);
            }
            int filesize = 0 + sum;
            Log.e("requestHttpPostFile", "===>> File Size " + filesize + "KB");
            is.close();
            // CRLF ends the file content before the closing delimiter line.
            outFile.write(LINEND.getBytes());

            // The closing delimiter --boundary-- tells the server there are no more parts.
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();// 数据结束标志
            outFile.write(end_data);
            outFile.flush();

            // 得到响应码
            responseCode = conn.getResponseCode();
            // Only status 200 reads a body, as UTF-8 text. Any other code leaves responseBody empty
            // and leads to onFail.
            if (responseCode == 200) {
                // Reads the reply one char at a time, decoded as UTF-8, until end of stream.
                InputStream inputStream = conn.getInputStream();
                InputStreamReader reader = new InputStreamReader(inputStream, CHARSET);
                int ch;
                while ((ch = reader.read()) != -1) {
                    responseBody.append((char) ch);
                }
                inputStream.close();
            }
            if (responseCode != 200) {
                Log.e("requestHttpPostFile", "post file error ret: " + responseCode);
            }
            // Output stream and connection are released here, after the response code and any body
            // have been read.
            outFile.close();
            conn.disconnect();
        }else{
            // responseCode is final and set only in the branch above, so returning here keeps it
            // definitely assigned wherever the callback reads it; no callback is posted on this
            // path.
            return;
        }

        // Status 200 hands onSuccess the raw response text, not parsed into a type as httpRequest
        // does; any other status gets a ServerError built with no arguments.
        if (null != cb) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (responseCode != 200) {
                        cb.onFail(new ServerError());
                    } else {
                        cb.onSuccess(responseBody.toString());
                    }
                }
            });

        }
    }

    /**
     * Returns the text after the last forward slash, or, when there is none, after the last
     * backslash, otherwise the input unchanged. For example /a/b.jpg gives b.jpg, C:\x\y.png gives
     * y.png, note.txt stays note.txt, and a path ending in a slash gives an empty string. A
     * forward slash wins, so a\b/c gives c.
     */
    public static String getFileName(String pathandname) {
        int start = pathandname.lastIndexOf("/");
        int end = pathandname.length();

        if (start != -1) {
            pathandname = pathandname.substring(start + 1, end);
        } else if (start == -1) {
            start = pathandname.lastIndexOf("\\");
            if (start != -1) {
                pathandname = pathandname.substring(start + 1, end);
            }
        }
        return pathandname;
    }

    /**
     * Collects request settings and turns them into one of three request subclasses in build().
     * The anonymous subclasses read the builder's fields each time a getter runs, so changes made
     * to the builder after build() still reach the built request, and every request built from one
     * builder shares its settings.
     */
    public static class RequestBuilder {
        private String mUrl;
        /**
         * Bit set from the FLAG_ constants; it stays 0 unless setFlags is called, which leaves out
         * every optional header and the JSON body.
         */
        private int mFlags;
        private HashMap<String, ?> mParams;
        private String mMethod;
        private String mContentType;
        private String mFileName;
        private String mUploadKey;
        /**
         * Extra headers applied last in onBeforeExecute, after the OAuth and User-Agent headers.
         */
        private HashMap<String, String> mHeaders;
        /**
         * Read only when mTimeoutSet is true, so a timeout of 0 set through setTimeout is kept
         * rather than replaced by the base default.
         */
        private long mTimeout;
        private RetryInterface mRetryInterface;
        private boolean mTimeoutSet = false;

        /**
         * Defaults to GET with an empty header map, so setHeader works before anything else is
         * set.
         */
        public RequestBuilder() {
            mMethod = "GET";
            mHeaders = new HashMap<String, String>();
        }

        /**
         * Absolute http or https URLs pass through unchanged; any other path is appended to one
         * configured base URL chosen by flag priority: payment, then SNS, then secure, then social
         * OAuth, else the feed URL. For example FLAG_SECURE | FLAG_NEED_SOCIAL_OAUTH picks the
         * secure base, and a null base leaves the path on its own.
         */
        public static String wrapUrl(String path, int flags) {
            StringBuilder url = new StringBuilder();
            if (path.startsWith("https://") || path.startsWith("http://")) {
                url.append(path);
            } else {

                if ((flags & FLAG_PAYMENT) != 0) {
                    String payUrl = SkynetConfig.SKYNET_PAYMENT_URL;

                    if (null != payUrl) {
                        url.append(payUrl);
                    }
                } else if ((flags & FLAG_SNS) != 0) {
                    String snsUrl = SkynetConfig.SKYNET_SNS_URL;
                    if (null != snsUrl) {
                        url.append(snsUrl);
                    }
                } else if ((flags & FLAG_SECURE) != 0) {
                    String secureUrl = SkynetConfig.SKYNET_SECURE_URL;
                    if (null != secureUrl) {
                        url.append(secureUrl);
                    }

                } else if ((flags & FLAG_NEED_SOCIAL_OAUTH) != 0) {
                    String onlineFeedUrl = SkynetConfig.SKYNET_ONLINE_FEED_URL;
                    if (null != onlineFeedUrl) {
                        url.append(onlineFeedUrl);
                    }
                } else {
                    String feedUrl = SkynetConfig.SKYNET_FEED_URL;
                    if (null != feedUrl) {
                        url.append(feedUrl);
                    }
                }
                url.append(path);
            }
            return url.toString();
        }

        /**
         * Records that a timeout was chosen, so GET and plain POST requests use mTimeout in place
         * of their base default.
         */
        public RequestBuilder setTimeout(long timeout) {
            mTimeout = timeout;
            mTimeoutSet = true;
            return this;
        }

        public RequestBuilder setUrl(String url) {
            mUrl = url;
            return this;
        }

        /**
         * Replaces the whole flag set rather than adding to it, and returns void, so it cannot be
         * chained like the setters that return this.
         */
        public void setFlags(int flags) {
            mFlags = flags;
        }

        /**
         * build() picks an upload only when the method is POST, mime is non-null and fileName is
         * non-empty.
         */
        public void setUpload(String mime, String fileName) {
            mContentType = mime;
            mFileName = fileName;
        }

        /**
         * 设置文件上传时的field name名称
         */
        public void setUploadKey(String key) {
            // When left null, the upload request falls back to the base class's key.
            mUploadKey = key;
        }

        /**
         * A second call with the same key replaces the value, since headers are kept in a map.
         */
        public void setHeader(String key, String value) {
            mHeaders.put(key, value);
        }

        /**
         * Any string is accepted here; build() compares it case-insensitively and throws for
         * anything but GET or POST.
         */
        public RequestBuilder setMethod(String method) {
            mMethod = method;
            return this;
        }

        /**
         * The map is kept by reference; the built request reads it when it needs the data, and a
         * null map is replaced by an empty one stored back on the builder.
         */
        public RequestBuilder setParams(HashMap<String, ?> data) {
            mParams = data;
            return this;
        }

        /**
         * Each request subclass returns this value from getRetryInterface at the time it is asked.
         */
        public RequestBuilder setRetryInterface(RetryInterface i) {
            mRetryInterface = i;
            return this;
        }

        /**
         * POST with both upload settings gives an UploadRequestImpl, other POSTs a
         * PostRequestImpl, GET a GetRequestImpl; the method name matches in any case. Each
         * anonymous subclass forwards its getters to the builder's fields and reads token state
         * and the User-Agent from SkynetCache at call time.
         */
        public BaseRequest build() {
            BaseRequest request;
            if (mMethod.equalsIgnoreCase("POST")) {
                if (mContentType != null && !TextUtils.isEmpty(mFileName)) {
                    // This subclass does not override getTimeout, so setTimeout has no effect on
                    // uploads.
                    request = new UploadRequestImpl() {
                        @Override
                        protected RetryInterface getRetryInterface() {
                            return mRetryInterface;
                        }

                        @Override
                        protected String getPath() {
                            return mUrl;
                        }

                        @Override
                        protected HashMap<String, ?> getData() {
                            // Swaps a null map for an empty one on first use, so getData in these
                            // subclasses never returns null to the signing and body code.
                            if (mParams == null) {
                                mParams = new HashMap<String, Object>();
                            }
                            return mParams;
                        }

                        @Override
                        protected String getMIMEType() {
                            return mContentType;
                        }

                        @Override
                        protected String getUploadFileName() {
                            return mFileName;
                        }

                        @Override
                        protected String getUploadKey() {
                            if (mUploadKey != null) {
                                return mUploadKey;
                            }
                            return super.getUploadKey();
                        }

                        // super.onBeforeExecute adds OAuth and User-Agent headers first; the loop
                        // then uses setHeader, which replaces the first header of the same name,
                        // so a custom User-Agent or Authorization entry overrides the generated
                        // one.
                        @Override
                        protected void onBeforeExecute(HttpClient client, HttpUriRequest req) {
                            super.onBeforeExecute(client, req);

                            if (mHeaders.size() > 0) {
                                Set<String> keys = mHeaders.keySet();
                                for (String key : keys) {
                                    req.setHeader(key, mHeaders.get(key));
                                }
                            }
                        }

                        @Override
                        protected boolean isAccessTokenReady() {
                            // Token readiness and the User-Agent come from SkynetCache each time
                            // they are asked for, not from the builder.
                            return SkynetCache.get().isTokenReady();
                        }

                        @Override
                        protected String getUserAgent() {
                            return SkynetCache.get().getUserAgent();
                        }

                        @Override
                        protected int getFlags() {
                            return mFlags;
                        }
                    };
                } else {
                    // Plain POST: the body format is chosen from the flags in
                    // PostRequestImpl.onSetEntity.
                    request = new PostRequestImpl() {

                        @Override
                        protected RetryInterface getRetryInterface() {
                            return mRetryInterface;
                        }

                        @Override
                        protected int getFlags() {
                            return mFlags;
                        }

                        @Override
                        protected void onBeforeExecute(HttpClient client, HttpUriRequest req) {
                            super.onBeforeExecute(client, req);

                            if (mHeaders.size() > 0) {
                                Set<String> keys = mHeaders.keySet();
                                for (String key : keys) {
                                    req.setHeader(key, mHeaders.get(key));
                                }
                            }
                        }

                        @Override
                        protected HashMap<String, ?> getData() {
                            if (mParams == null) {
                                mParams = new HashMap<String, Object>();
                            }
                            return mParams;
                        }

                        @Override
                        protected boolean isAccessTokenReady() {
                            return SkynetCache.get().isTokenReady();
                        }

                        @Override
                        protected String getUserAgent() {
                            return SkynetCache.get().getUserAgent();
                        }

                        @Override
                        protected String getPath() {
                            return mUrl;
                        }

                        @Override
                        protected long getTimeout() {
                            // Falls back to the base timeout unless setTimeout was called on the
                            // builder.
                            if (mTimeoutSet) {
                                return mTimeout;
                            } else {
                                return super.getTimeout();
                            }
                        }
                    };
                }
            } else if (mMethod.equalsIgnoreCase("GET")) {
                // GET: same header ordering as the POST variants, with the builder timeout
                // honoured as in the plain POST.
                request = new GetRequestImpl() {
                    @Override
                    protected RetryInterface getRetryInterface() {
                        return mRetryInterface;
                    }

                    @Override
                    protected String getPath() {
                        return mUrl;
                    }

                    protected void onBeforeExecute(HttpClient client, HttpUriRequest req) {
                        super.onBeforeExecute(client, req);

                        if (mHeaders.size() > 0) {
                            Set<String> keys = mHeaders.keySet();
                            for (String key : keys) {
                                req.setHeader(key, mHeaders.get(key));
                            }
                        }
                    }

                    @Override
                    protected int getFlags() {
                        return mFlags;
                    }

                    @Override
                    protected HashMap<String, ?> getData() {
                        if (mParams == null) {
                            mParams = new HashMap<String, Object>();
                        }
                        return mParams;
                    }

                    @Override
                    protected boolean isAccessTokenReady() {
                        return SkynetCache.get().isTokenReady();
                    }

                    @Override
                    protected String getUserAgent() {
                        return SkynetCache.get().getUserAgent();
                    }

                    @Override
                    protected long getTimeout() {
                        if (mTimeoutSet) {
                            return mTimeout;
                        } else {
                            return super.getTimeout();
                        }
                    }
                };
            } else {
                // Thrown from build(); when httpRequest calls it on a pool thread, this failure
                // reaches no callback.
                throw new IllegalArgumentException("Method '" + mMethod + "' is not supported.");
            }
            return request;
        }
    }

    /**
     * Adds authentication and User-Agent headers to GET requests according to getFlags(); the
     * builder's subclass supplies the token check, the agent string and the data.
     */
    private static abstract class GetRequestImpl extends GetRequest {
        @Override
        protected void onBeforeExecute(HttpClient client, HttpUriRequest req) {
            // Base setup runs first, then the flag-driven headers; with both OAuth flags set and
            // both tokens ready the request carries two Authorization headers, because addHeader
            // appends rather than replaces.
            super.onBeforeExecute(client, req);
            int flags = getFlags();
            // The normal-token header is added only when the flag is set and the token is ready;
            // otherwise the request goes out without it rather than failing.
            if ((flags & FLAG_NEED_OAUTH) != 0) {
                if (isAccessTokenReady()) {
                    addOAuthHeader(req, false);
                }
            }
            if ((flags & FLAG_NEED_SOCIAL_OAUTH) != 0) {
                if (SkynetCache.get().isSocialTokenReady()) {
                    addOAuthHeader(req, true);
                }
            }
            if ((flags & FLAG_NEED_USER_AGENT) != 0) {
                req.addHeader("User-Agent", getUserAgent());
            }
        }

        @SuppressWarnings("unchecked")
        private void addOAuthHeader(HttpUriRequest request, boolean isSocialOAuth) {
            String consumerKey = SkynetCache.get().getConsumerKey();
            String consumerSecret = SkynetCache.get().getConsumerSecret();
            String accessToken;
            if (isSocialOAuth) {
                accessToken = SkynetCache.get().getSocialAccessToken();
            } else {
                accessToken = SkynetCache.get().getAccessToken();
            }
            String tokenSecret;
            if (isSocialOAuth) {
                tokenSecret = SkynetCache.get().getSocialTokenSecret();
            } else {
                tokenSecret = SkynetCache.get().getTokenSecret();
            }
            String signatureMethod = "HMAC-SHA1";

            // Timestamp and nonce are made once and reused for both signatures and the header, so
            // all three agree.
            String timeStamp = OAuthUtils.generateTimestamp();
            String nonce = OAuthUtils.generateNonce();
            String version = "1.0";

            HashMap<String, String> params = new HashMap<String, String>();

            params.put("oauth_consumer_key", consumerKey);
            params.put("oauth_token", accessToken);
            params.put("oauth_signature_method", signatureMethod);
            params.put("oauth_timestamp", timeStamp);
            params.put("oauth_nonce", nonce);
            params.put("oauth_version", version);

            HashMap<String, String> signV2Params = getV2SignParams(nonce, accessToken, timeStamp);

            // If signing or header building throws, the trace is printed and the request proceeds
            // with no Authorization header from this call.
            try {
                String signature = OAuthUtils.sign(getMethod(), getFinalUrl(), params,
                        consumerSecret, tokenSecret);

                String signature_v2 = OAuthUtils.sign(getMethod(), getFinalUrl(), signV2Params,
                        consumerSecret, tokenSecret);

                // Flat name-value list: each name is followed directly by its value.
                String[] kvs = {
                        "oauth_consumer_key", consumerKey,
                        "oauth_token", accessToken,
                        "oauth_signature_method", signatureMethod,
                        "oauth_signature", signature,
                        "oauth_timestamp", timeStamp,
                        "oauth_nonce", nonce,
                        "oauth_version", version,
                        "oauth_signature_v2", signature_v2
                };

                String header = OAuthUtils.prepareOAuthHeader(kvs);
                request.addHeader("Authorization", header);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Starts from the same six oauth_ fields and adds every request data entry as a string; a
         * null value becomes an empty string and a null key is skipped. A data key equal to an
         * oauth_ name replaces that field in this map only. For example data {page=2, q=null} adds
         * page=2 and q= to the six fields.
         */
        private HashMap<String, String> getV2SignParams(String nonce, String accessToken, String timeStamp) {
            String consumerKey = SkynetCache.get().getConsumerKey();
            String signatureMethod = "HMAC-SHA1";

            String version = "1.0";

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("oauth_consumer_key", consumerKey);
            params.put("oauth_token", accessToken);
            params.put("oauth_signature_method", signatureMethod);
            params.put("oauth_timestamp", timeStamp);
            params.put("oauth_nonce", nonce);
            params.put("oauth_version", version);

            HashMap<String, ?> data = getData();

            if (data != null) {
                Set<String> keys = data.keySet();

                for (String key : keys) {
                    if (key != null) {
                        params.put(key, data.get(key) == null ? "" : data.get(key).toString());
                    }
                }
            }

            return params;
        }

        /**
         * Supplied by the builder's subclass from SkynetCache; used only when FLAG_NEED_USER_AGENT
         * is set.
         */
        protected abstract String getUserAgent();

        /**
         * Gates only the normal-token header; the social header checks SkynetCache directly.
         */
        protected abstract boolean isAccessTokenReady();
    }

    /**
     * Same header rules as GetRequestImpl, plus a body choice: JSON when FLAG_CONTENT_TYPE_JSON is
     * set, otherwise the base class's entity.
     */
    private static abstract class PostRequestImpl extends PostRequest {
        @Override
        protected HttpEntity onSetEntity(HttpUriRequest req)
                throws UnsupportedEncodingException {
            HttpEntity entity = null;
            // With the JSON flag the data map and default encoder go to generateJsonEntity, whose
            // third argument is true exactly when FLAG_DO_NOT_ENCODE_JSON_CONTENT is also set:
            // flags 4096 give false, 4096 | 65536 give true.
            if ((getFlags() & FLAG_CONTENT_TYPE_JSON) != 0) {
                HashMap<String, ?> params = getData();
                String encoding = getDefaultEncoder();
                entity = generateJsonEntity(params, encoding,
                        (getFlags() & FLAG_DO_NOT_ENCODE_JSON_CONTENT) != 0);
            } else {
                entity = super.onSetEntity(req);
            }
            return entity;
        }

        @Override
        protected void onBeforeExecute(HttpClient client, HttpUriRequest req) {
            // Header steps match GetRequestImpl: base setup, normal OAuth, social OAuth, then
            // User-Agent.
            super.onBeforeExecute(client, req);
            int flags = getFlags();
            if ((flags & FLAG_NEED_OAUTH) != 0) {
                if (isAccessTokenReady()) {
                    addOAuthHeader(req, false);
                }
            }
            if ((flags & FLAG_NEED_SOCIAL_OAUTH) != 0) {
                if (SkynetCache.get().isSocialTokenReady()) {
                    addOAuthHeader(req, true);
                }
            }
            if ((flags & FLAG_NEED_USER_AGENT) != 0) {
                req.addHeader("User-Agent", getUserAgent());
            }
        }

        @SuppressWarnings("unchecked")
        private void addOAuthHeader(HttpUriRequest request, boolean isSocialOAuth) {
            String consumerKey = SkynetCache.get().getConsumerKey();
            String consumerSecret = SkynetCache.get().getConsumerSecret();
            String accessToken;
            if (isSocialOAuth) {
                accessToken = SkynetCache.get().getSocialAccessToken();
            } else {
                accessToken = SkynetCache.get().getAccessToken();
            }
            String tokenSecret;
            if (isSocialOAuth) {
                tokenSecret = SkynetCache.get().getSocialTokenSecret();
            } else {
                tokenSecret = SkynetCache.get().getTokenSecret();
            }
            String signatureMethod = "HMAC-SHA1";

            String timeStamp = OAuthUtils.generateTimestamp();
            String nonce = OAuthUtils.generateNonce();
            String version = "1.0";

            HashMap<String, String> params = new HashMap<String, String>();

            params.put("oauth_consumer_key", consumerKey);
            params.put("oauth_token", accessToken);
            params.put("oauth_signature_method", signatureMethod);
            params.put("oauth_timestamp", timeStamp);
            params.put("oauth_nonce", nonce);
            params.put("oauth_version", version);

            HashMap<String, String> signV2Params = getV2SignParams(nonce, accessToken, timeStamp);
            // A failure here is printed and leaves the request without this Authorization header.
            try {
                String signature = OAuthUtils.sign(getMethod(), getFinalUrl(), params,
                        consumerSecret, tokenSecret);
                String signature_v2 = OAuthUtils.sign(getMethod(), getFinalUrl(), signV2Params,
                        consumerSecret, tokenSecret);

                String[] kvs = {
                        "oauth_consumer_key", consumerKey,
                        "oauth_token", accessToken,
                        "oauth_signature_method", signatureMethod,
                        "oauth_signature", signature,
                        "oauth_timestamp", timeStamp,
                        "oauth_nonce", nonce,
                        "oauth_version", version,
                        "oauth_signature_v2", signature_v2
                };

                String header = OAuthUtils.prepareOAuthHeader(kvs);
                request.addHeader("Authorization", header);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Flattens the oauth_ fields and the POST data into one string map for the second
         * signature, with null values as empty strings and null keys skipped.
         */
        private HashMap<String, String> getV2SignParams(String nonce, String accessToken, String timeStamp) {

            String consumerKey = SkynetCache.get().getConsumerKey();
            String signatureMethod = "HMAC-SHA1";

            String version = "1.0";

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("oauth_consumer_key", consumerKey);
            params.put("oauth_token", accessToken);
            params.put("oauth_signature_method", signatureMethod);
            params.put("oauth_timestamp", timeStamp);
            params.put("oauth_nonce", nonce);
            params.put("oauth_version", version);

            HashMap<String, ?> data = getData();

            if (data != null) {
                Set<String> keys = data.keySet();

                for (String key : keys) {
                    if (key != null) {
                        params.put(key, data.get(key) == null ? "" : data.get(key).toString());
                    }
                }
            }
            return params;
        }

        /**
         * Supplied by the builder's subclass; added as User-Agent only under FLAG_NEED_USER_AGENT.
         */
        protected abstract String getUserAgent();

        /**
         * Gates only the normal-token header; the social header checks SkynetCache directly.
         */
        protected abstract boolean isAccessTokenReady();

    }

    /**
     * Applies the same flag-driven headers to multipart uploads; the v2 signature covers whatever
     * getData returns, which in the builder's subclass is the params map.
     */
    private static abstract class UploadRequestImpl extends UploadRequest {

        @Override
        protected void onBeforeExecute(HttpClient client, HttpUriRequest req) {
            // Base setup first, then the headers in the same order as the other two classes.
            super.onBeforeExecute(client, req);
            int flags = getFlags();
            if ((flags & FLAG_NEED_OAUTH) != 0) {
                if (isAccessTokenReady()) {
                    addOAuthHeader(req, false);
                }
            }
            if ((flags & FLAG_NEED_SOCIAL_OAUTH) != 0) {
                if (SkynetCache.get().isSocialTokenReady()) {
                    addOAuthHeader(req, true);
                }
            }
            if ((flags & FLAG_NEED_USER_AGENT) != 0) {
                req.addHeader("User-Agent", getUserAgent());
            }
        }

        @SuppressWarnings("unchecked")
        private void addOAuthHeader(HttpUriRequest request, boolean isSocialOAuth) {
            String consumerKey = SkynetCache.get().getConsumerKey();
            String consumerSecret = SkynetCache.get().getConsumerSecret();
            String accessToken;
            if (isSocialOAuth) {
                accessToken = SkynetCache.get().getSocialAccessToken();
            } else {
                accessToken = SkynetCache.get().getAccessToken();
            }
            String tokenSecret;
            if (isSocialOAuth) {
                tokenSecret = SkynetCache.get().getSocialTokenSecret();
            } else {
                tokenSecret = SkynetCache.get().getTokenSecret();
            }
            String signatureMethod = "HMAC-SHA1";

            String timeStamp = OAuthUtils.generateTimestamp();
            String nonce = OAuthUtils.generateNonce();
            String version = "1.0";

            HashMap<String, String> params = new HashMap<String, String>();

            params.put("oauth_consumer_key", consumerKey);
            params.put("oauth_token", accessToken);
            params.put("oauth_signature_method", signatureMethod);
            params.put("oauth_timestamp", timeStamp);
            params.put("oauth_nonce", nonce);
            params.put("oauth_version", version);

            HashMap<String, String> signV2Params = getV2SignParams(nonce, accessToken, timeStamp);

            // Errors are printed and the upload continues without this header.
            try {
                String signature = OAuthUtils.sign(getMethod(), getFinalUrl(), params,
                        consumerSecret, tokenSecret);
                String signature_v2 = OAuthUtils.sign(getMethod(), getFinalUrl(), signV2Params,
                        consumerSecret, tokenSecret);

                String[] kvs = {
                        "oauth_consumer_key", consumerKey,
                        "oauth_token", accessToken,
                        "oauth_signature_method", signatureMethod,
                        "oauth_signature", signature,
                        "oauth_timestamp", timeStamp,
                        "oauth_nonce", nonce,
                        "oauth_version", version,
                        "oauth_signature_v2", signature_v2
                };

                String header = OAuthUtils.prepareOAuthHeader(kvs);
                request.addHeader("Authorization", header);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Same flattening as the other classes: oauth_ fields plus each data entry as a string,
         * null values as empty strings.
         */
        private HashMap<String, String> getV2SignParams(String nonce, String accessToken, String timeStamp) {
            String consumerKey = SkynetCache.get().getConsumerKey();
            String signatureMethod = "HMAC-SHA1";

            String version = "1.0";

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("oauth_consumer_key", consumerKey);
            params.put("oauth_token", accessToken);
            params.put("oauth_signature_method", signatureMethod);
            params.put("oauth_timestamp", timeStamp);
            params.put("oauth_nonce", nonce);
            params.put("oauth_version", version);

            HashMap<String, ?> data = getData();

            if (data != null) {
                Set<String> keys = data.keySet();

                for (String key : keys) {
                    if (key != null) {
                        params.put(key, data.get(key) == null ? "" : data.get(key).toString());
                    }
                }
            }

            return params;
        }

        /**
         * Supplied by the builder's subclass from SkynetCache; used only under
         * FLAG_NEED_USER_AGENT.
         */
        protected abstract String getUserAgent();

        /**
         * Gates only the normal-token header; the social header checks SkynetCache directly.
         */
        protected abstract boolean isAccessTokenReady();
    }

}
