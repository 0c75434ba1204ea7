/*
 * Exercises HttpRequestFactory's simple request and download against a JDK HttpServer on loopback,
 * which setUp starts fresh for each test and tearDown stops. The server has three contexts: /echo
 * answers with the method and the request body, /file with 20000 zero bytes, and /slow after a
 * one-second sleep while counting its calls. Listener callbacks append to events or steps and
 * count down a latch. The test thread awaits that latch before checking the recorded order.
 */
package com.iflytek.http.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.iflytek.business.operation.entity.AppConfig;
import com.iflytek.http.factory.HttpRequestFactory;
import com.iflytek.http.interfaces.HttpDownload;
import com.iflytek.http.interfaces.HttpErrorCode;
import com.iflytek.http.interfaces.HttpSimpleRequest;
import com.iflytek.http.listener.OnHttpDownloadListener;
import com.iflytek.http.listener.OnHttpRequestListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenlalio.android.health.HealthTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(HealthTestRunner.class)
public class HttpRequestTest {
    private HttpServer server;
    private String base;
    private AppConfig context;
    /**
     * Handler threads run concurrently, so the count of /slow hits is atomic.
     */
    private final AtomicInteger slowCalls = new AtomicInteger();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * JUnit builds a new instance for every test, so each test gets its own latch and event list.
     */
    private final CountDownLatch done = new CountDownLatch(1);

    /**
     * Sends status 200 with the exact body length as Content-Length; closing the stream ends the
     * exchange.
     */
    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into base once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0) {
                body.write(b);
            }
            // For a POST of hello the reply is the text POST hello.
            reply(exchange, (exchange.getRequestMethod() + " " + body).getBytes());
        });
        server.createContext("/file", exchange -> reply(exchange, new byte[20000]));
        server.createContext("/slow", exchange -> {
            slowCalls.incrementAndGet();
            try {
                // One second outlasts the 200 given in the retry test, so each attempt there ends
                // before the reply arrives. An interrupt only cuts the sleep short, and the reply
                // is still sent.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            reply(exchange, "late".getBytes());
        });
        // A cached pool gives each exchange its own thread, so a sleeping /slow handler does not
        // hold up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        context = new AppConfig(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Stops at once without waiting for open exchanges.
        server.stop(0);
    }

    private final OnHttpRequestListener requestListener = new OnHttpRequestListener() {
        public void onResult(byte[] result, HttpSimpleRequest request) {
            events.add("result " + new String(result));
            done.countDown();
        }

        public void onError(int errorCode, HttpSimpleRequest request) {
            events.add("error " + errorCode);
            done.countDown();
        }
    };

    @Test
    public void postAndDownloadReachTheServer() throws Exception {
        HttpSimpleRequest post = HttpRequestFactory.newSimpleRequestInstance(2000, 2000, 1, context);
        post.setOnHttpRequestListener(requestListener);
        post.post(base + "/echo", "hello".getBytes());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("[result POST hello]", events.toString());

        final File dir = Files.createTempDirectory("download").toFile();
        final CountDownLatch downloaded = new CountDownLatch(1);
        final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
        HttpDownload download = HttpRequestFactory.newDownloadRequestInstance(2000, 2000, 1, context);
        download.setOnHttpDownloadListener(new OnHttpDownloadListener() {
            public void onStart(long fileSize, String fileName, String filePath, String url, HttpDownload request) {
                steps.add("start " + fileSize);
            }

            public void onProgress(long downloadSize, int progress, HttpDownload request) {
                // Only the final 100% is logged, because the intermediate values depend on how the
                // body arrives in chunks.
                if (progress == 100) {
                    steps.add("100%");
                }
            }

            public void onFinish(HttpDownload request) {
                steps.add("finish");
                downloaded.countDown();
            }

            public void onError(int errorCode, HttpDownload request) {
                steps.add("error " + errorCode);
                downloaded.countDown();
            }
        });
        download.start(base + "/file", "data.bin", dir.getPath());
        assertTrue(downloaded.await(10, TimeUnit.SECONDS));
        // The start size of 20000 matches the Content-Length that reply sends.
        assertEquals("[start 20000, 100%, finish]", steps.toString());
        assertEquals(20000, new File(dir, "data.bin").length());
    }

    @Test
    public void readTimeoutIsRetriedThenReported() throws Exception {
        // With 2 as the third argument, the test expects three calls to /slow: the first try and
        // two retries, each cut off by the read limit of 200.
        HttpSimpleRequest get = HttpRequestFactory.newSimpleRequestInstance(2000, 200, 2, context);
        get.setOnHttpRequestListener(requestListener);
        get.get(base + "/slow");
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The retries report nothing; only the final failure reaches the listener, once.
        assertEquals("[error " + HttpErrorCode.READ_TIMEOUT + "]", events.toString());
        assertEquals(3, slowCalls.get());
    }
}
