package com.zenlalio.android.health.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.util.GzipHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HealthTestRunner.class)
public class GetWeatherHandlerTest {

    private static final String ANSWER = "{\"rtnCode\":\"0\",\"rtnMsg\":\"深圳 晴\"}";

    private HttpServer mServer;
    private ProxySelector mDefaultProxy;
    private volatile String mRequest;

    @Before
    public void setUp() throws IOException {
        // decodes the request as the weather server does and answers with raw gzip bytes
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                URI uri = exchange.getRequestURI();
                String p = URLDecoder.decode(uri.getRawQuery().substring("p=".length()), "UTF-8");
                mRequest = uri.getHost() + uri.getPath() + "?" + GzipHelper.strDecodeGzip(
                        new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(p))));
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(body);
                gzip.write(ANSWER.getBytes("UTF-8"));
                gzip.close();
                exchange.sendResponseHeaders(200, body.size());
                exchange.getResponseBody().write(body.toByteArray());
                exchange.close();
            }
        });
        mServer.start();
        // the weather host is reached through that server, as a proxy
        mDefaultProxy = ProxySelector.getDefault();
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, mServer.getAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(proxy);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(mDefaultProxy);
        mServer.stop(0);
    }

    @Test
    public void weatherRequestDecodedBackAndAnswerUnzipped() throws Exception {
        final Object[] answer = new Object[2];
        GetWeatherTask task = new GetWeatherTask();
        task.queryWeather("深圳", "mobile", "999999999", new GetWeatherTask.WeatherCompleteListener() {
            @Override
            public void onWeatherComplete(int resultCode, String extendValue, Object result) {
                answer[0] = resultCode;
                answer[1] = result;
            }
        });
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        task.quit();

        assertEquals("health.example/HealthManager/weather.do?ClientVer=mobile&Uid=999999999&IsAll=0"
                + "&ProcCode=0001&DevDensity=1.5&city=深圳&seruptime=0&Lan=CH", mRequest);
        assertEquals(0, answer[0]);
        assertEquals(ANSWER, answer[1]);
    }
}
