/*
 * Runs RequestTask against a local JDK HttpServer that echoes each request into the msg of a JSON
 * reply, so a test can read back exactly what was sent. The run helper attaches a finish listener
 * that records the result and whether it ran on the main looper. It puts url and httpmethod into
 * TaskParams, executes the task, and waits through TestSupport.await, which drives the main looper
 * until the listener fires. The tests cover GET, form POST, multipart POST with progress, an HTTP
 * error and a refused connection.
 */
package com.brivitec.brivitec.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.brivitec.brivitec.TestSupport;
import com.brivitec.brivitec.model.BaseResponse;
import com.brivitec.brivitec.parser.BaseParser;
import com.brivitec.brivitec.parser.SimpleParser;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {
    private HttpServer server;
    private String base;

    /** Answers 200 with {"code":200,"msg":"METHOD|content-type|body"}, or 500 on /fail. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = exchange.getRequestURI().getRawQuery();
            // A missing header becomes the text "null", which the GET check expects.
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            // The body is echoed when present; a GET sends none, so its raw query is echoed
            // instead.
            String msg = exchange.getRequestMethod() + "|" + type + "|" + (body.isEmpty() ? query : body);
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 200);
            reply.addProperty("msg", msg);
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, because the reply
            // contains non-ASCII text; /fail gets the same body with status 500.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private TaskResult run(RequestTask task, String url, String method) throws Exception {
        AtomicReference<TaskResult> holder = new AtomicReference<>();
        AtomicReference<Boolean> onMain = new AtomicReference<>();
        task.setTaskFinishListener(result -> {
            // The flag is set before the result, so once await sees the result the flag is already
            // set.
            onMain.set(Looper.myLooper() == Looper.getMainLooper());
            holder.set(result);
        });
        TaskParams params = new TaskParams();
        params.put("url", url);
        params.put("httpmethod", method);
        task.execute(params);
        TaskResult result = TestSupport.await(holder);
        assertNotNull("listener not called", result);
        // The listener must run on the main thread, where screens may touch their views.
        assertTrue(onMain.get());
        return result;
    }

    @Test
    public void getAndFormPost_deliverTheParsedReply() throws Exception {
        BaseResponse get = (BaseResponse) run(new RequestTask(null, new BaseParser(BaseResponse.class), null),
                base + "/index.php?m=content&a=getcats&token=tk", "GET").retObj;
        assertEquals(200, get.getCode());
        assertEquals("GET|null|m=content&a=getcats&token=tk", get.getMsg());

        RequestTask post = new RequestTask(null, new BaseParser(BaseResponse.class), null);
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("a", "login"));
        pairs.add(new BasicNameValuePair("nickname", "小王 & 朋友"));
        post.setPostParams(pairs);
        // The value's space and & are URL-encoded, so the & inside the nickname cannot split it
        // into a second pair; the a pair stays first, as it was added.
        assertEquals("POST|application/x-www-form-urlencoded; charset=UTF-8|a=login&nickname="
                + URLEncoder.encode("小王 & 朋友", "UTF-8"), ((BaseResponse) run(post, base + "/index.php?", "POST").retObj).getMsg());
    }

    @Test
    public void multipartPost_sendsTheEntityAndReportsProgress() throws Exception {
        final AtomicLong sent = new AtomicLong();
        // The progress callback keeps only the latest byte count, which must reach the entity's
        // full length once the upload is done.
        CustomMultipartEntity entity = new CustomMultipartEntity(num -> sent.set(num));
        entity.addPart("a", new StringBody("publicshare"));
        String msg = ((BaseResponse) run(new RequestTask(null, new BaseParser(BaseResponse.class), entity, null),
                base + "/index.php?", "POST_FILE").retObj).getMsg();
        // The multipart content type carries a boundary, and the echoed body shows the part's name
        // and value.
        assertTrue(msg, msg.startsWith("POST|multipart/form-data; boundary="));
        assertTrue(msg, msg.contains("name=\"a\"") && msg.contains("publicshare"));
        assertEquals(entity.getContentLength(), sent.get());
    }

    @Test
    public void httpErrorOrNoServer_leavesRetObjNull() throws Exception {
        // A 500 reply leaves retObj null even though its body is valid JSON.
        assertNull(run(new RequestTask(null, new SimpleParser(), null), base + "/fail?a=x", "GET").retObj);
        int closedPort;
        // Binding and then closing a socket yields a port with nothing listening, so the request
        // below is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        assertNull(run(new RequestTask(null, new SimpleParser(), null), "http://127.0.0.1:" + closedPort + "/?a=x", "GET").retObj);
    }
}
