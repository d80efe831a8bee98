package com.s1.lib.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvofen.android.ym.network.NetWorkManager;
import com.lanvofen.android.ym.network.RequestAndResend;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;

import standin.StandIns;
import testsupport.HostedApp;

/**
 * The server-call path: RequestExecutor -> BaseRequest -> ResponseWrapper -> callback on the main
 * thread, against the backend stand-in, plus RequestAndResend's resend rule and an upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class RequestExecutorTest {

    /** Answers /s/<status> with that status and the text "plain <status>". */
    private static HttpServer sStatusServer;

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
        sStatusServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sStatusServer.createContext("/", ex -> {
            int status = Integer.parseInt(ex.getRequestURI().getPath().substring(3));
            byte[] body = ("plain " + status).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        sStatusServer.start();
    }

    @AfterClass
    public static void stopStatusServer() {
        sStatusServer.stop(0);
    }

    private static String base() {
        return System.getProperty("ymjjx.backend.url");
    }

    /** Records one callback and whether it came on the main thread. */
    static class Result implements RequestCallback {
        Object success;
        ServerError fail;
        int calls;
        boolean onMain = true;

        @Override
        public void onSuccess(Object object) {
            record();
            success = object;
        }

        @Override
        public void onFail(ServerError error) {
            record();
            fail = error;
        }

        private void record() {
            calls++;
            onMain &= Looper.myLooper() == Looper.getMainLooper();
        }
    }

    private static void await(Result r) throws InterruptedException {
        for (int i = 0; i < 200 && r.calls == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("exactly one callback", 1, r.calls);
        assertTrue("callback on the main thread", r.onMain);
    }

    private static Result call(String method, String url, HashMap<String, String> params) throws Exception {
        Result r = new Result();
        RequestExecutor.httpRequest(method, url, params, null, r);
        assertEquals("no callback before the call returns", 0, r.calls);
        await(r);
        return r;
    }

    @Test
    public void status200GivesRawBodyAndPostSendsForm() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", "13712345678");
        params.put("type", "2");
        Result r = call("POST", base() + "user/verifyCode", params);
        assertEquals(0, new JSONObject((String) r.success).getInt("retCode"));
        assertEquals(6, StandIns.backend().getVerifyCode("13712345678").length());

        // GET sends the map as the query string; the body comes back untouched, Chinese included
        HashMap<String, String> query = new HashMap<>();
        query.put("carfactory", "华晨宝马");
        r = call("GET", base() + "car/types", query);
        JSONObject body = new JSONObject((String) r.success);
        assertEquals(1, body.getJSONArray("data").length());
        assertEquals("宝马3系", body.getJSONArray("data").getJSONObject(0).getString("cartype"));
    }

    @Test
    public void errorStatusesComeToOnFail() throws Exception {
        // 4xx with a JSON body: its err_code/err_detail
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", "no-such-user");
        Result r = call("POST", base() + "contact/save", params);
        assertNull(r.success);
        assertEquals(400, r.fail.err_code);
        assertEquals("unknown user no-such-user", r.fail.err_detail);

        String other = "http://127.0.0.1:" + sStatusServer.getAddress().getPort() + "/s/";
        // 4xx without JSON: the status and the text; 403 gets a fixed message
        r = call("GET", other + "418", new HashMap<String, String>());
        assertEquals(418, r.fail.err_code);
        assertEquals("plain 418", r.fail.err_detail);
        r = call("GET", other + "403", new HashMap<String, String>());
        assertEquals(403, r.fail.err_code);
        assertEquals("网络错误", r.fail.err_detail);
        // any other status: the status and the text
        r = call("GET", other + "503", new HashMap<String, String>());
        assertEquals(503, r.fail.err_code);
        assertEquals("plain 503", r.fail.err_detail);
        // nobody listening: the shared IO error
        r = call("GET", "http://127.0.0.1:1/x", new HashMap<String, String>());
        assertSame(ResponseWrapper.IO_ERROR, r.fail);
    }

    @Test
    public void requestAndResendRetriesAfterDelayUpToItsBound() throws Exception {
        final int[] sent = {0};
        final Result[] last = {null};
        final boolean[] scheduled = new boolean[RequestAndResend.MAX_RESEND + 1];
        final RequestAndResend[] holder = new RequestAndResend[1];
        holder[0] = new RequestAndResend("unknown-sn") {
            @Override
            public void toServer(Object param) {
                final int n = sent[0]++;
                last[0] = new Result() {
                    @Override
                    public void onFail(ServerError error) {
                        super.onFail(error);
                        scheduled[n] = holder[0].resentToServer();
                    }
                };
                RequestExecutor.httpRequest("GET", base() + "no/such/" + param, new HashMap<String, String>(),
                        null, last[0]);
            }
        };
        assertEquals("the constructor sends the first request", 1, sent[0]);
        for (int i = 0; i < RequestAndResend.MAX_RESEND; i++) {
            await(last[0]);
            assertTrue("resend " + i + " scheduled", scheduled[i]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RequestAndResend.RESEND_DELAY - 100));
            assertEquals("not before the delay", i + 1, sent[0]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals("after the delay", i + 2, sent[0]);
        }
        await(last[0]);
        assertFalse("bound reached", scheduled[RequestAndResend.MAX_RESEND]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RequestAndResend.RESEND_DELAY * 2));
        assertEquals(RequestAndResend.MAX_RESEND + 1, sent[0]);
        holder[0].resetCount();
        assertTrue("resetCount opens a new round", holder[0].resentToServer());
    }

    /** The avatar upload: multipart through RequestExecutor, answered with the file's address. */
    @Test
    public void uploadStoresFileAndServesItBack() throws Exception {
        File f = File.createTempFile("avatar", ".png");
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        Result r = new Result();
        NetWorkManager.getInstance().upload("p_appPic", f.getAbsolutePath(), "1", r);
        await(r);
        String url = new JSONObject((String) r.success).getString("url");
        assertTrue(url, url.startsWith(base() + "files/") && url.endsWith(f.getName()));
        assertEquals("成功", new JSONObject((String) r.success).getString("message"));

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                got.write(buf, 0, n);
            }
        }
        assertArrayEquals(bytes, got.toByteArray());
    }

    @Test
    public void uploadsAtTheSameTimeEachGetTheirOwnAnswer() throws Exception {
        Result[] r = { new Result(), new Result() };
        File[] f = new File[2];
        for (int i = 0; i < 2; i++) {
            f[i] = File.createTempFile("photo" + i, ".png");
            try (FileOutputStream out = new FileOutputStream(f[i])) {
                out.write(new byte[1 << 20]);
            }
        }
        for (int i = 0; i < 2; i++) {
            NetWorkManager.getInstance().upload("p_appPic", f[i].getAbsolutePath(), "1", r[i]);
        }
        for (int i = 0; i < 2; i++) {
            await(r[i]);
            String url = new JSONObject((String) r[i].success).getString("url");
            assertTrue(url, url.endsWith(f[i].getName()));
        }
    }

    @Test
    public void uploadOfAMissingFileFailsOnTheMainThread() throws Exception {
        Result r = new Result();
        NetWorkManager.getInstance().upload("p_appPic", "/no/such/dir/photo.png", "1", r);
        await(r);
        assertNull(r.success);
        assertNotNull(r.fail);
    }
}
