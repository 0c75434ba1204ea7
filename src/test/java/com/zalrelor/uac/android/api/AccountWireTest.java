/*
 * Runs one catch-all JDK HttpServer handler that records each request's URI and body. It answers
 * with the oldest queued status and body, so the test queues an answer before each agent call and
 * the handler pairs them in order. The single test checks the GetAgent query, the PostAgent
 * gzipped JSON body and the conversion of JSON values into Bundle strings. It also checks the
 * Rcode for a non-JSON body and for a 500.
 */
package com.zalrelor.uac.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalrelor.uac.android.api.ws2.GetAgent;
import com.zalrelor.uac.android.api.ws2.HTTPAgent;
import com.zalrelor.uac.android.api.ws2.PostAgent;
import com.zalrelor.uac.android.api.ws2.ProtocolBuilder;
import com.zenlalio.android.health.HealthTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The ws2 agents' wire format (gzip(JSON) or query out, JSON back) and their error answers,
 * against a local server on a free port. The Base64(gzip(XML)) protocol runs against the
 * account stand-in server in ZalrelorTest.
 */
@RunWith(HealthTestRunner.class)
public class AccountWireTest {

    private HttpServer mServer;
    private String mBase;
    // what the server got (uri, body) and the answers it gives in turn (status, body)
    private final List<String> mUris = new ArrayList<String>();
    private final List<byte[]> mBodies = new ArrayList<byte[]>();
    private final List<Object[]> mAnswers = new ArrayList<Object[]>();

    @Before
    public void setUp() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                mUris.add(ex.getRequestURI().toString());
                mBodies.add(readAll(ex.getRequestBody()));
                // Each request takes the oldest queued answer; a request with none queued finds
                // the list empty, and remove throws.
                Object[] answer = mAnswers.remove(0);
                byte[] body = (byte[]) answer[1];
                // A length of -1 tells HttpExchange there is no body, while 0 would mean a chunked
                // body of any length.
                ex.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
                OutputStream os = ex.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        mServer.start();
        mBase = "http://localhost:" + mServer.getAddress().getPort();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private void answer(int status, byte[] body) {
        mAnswers.add(new Object[] { status, body });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Loops until read returns -1 at end of stream; a return of 0 also stops it.
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String gunzip(byte[] data) throws IOException {
        return new String(readAll(new GZIPInputStream(new ByteArrayInputStream(data))), "UTF-8");
    }

    @Test
    public void ws2AgentsSendQueryOrGzipJsonAndReadJsonIntoStrings() throws Exception {
        ProtocolBuilder protocol = new ProtocolBuilder();
        protocol.setDeviceId("meid-imei");
        Bundle params = new Bundle();
        params.putString("openid", "o1");
        // The space tests encoding: the query must carry access_token=t%201.
        params.putString("access_token", "t 1");

        answer(200, "{\"nickname\":\"Ann\",\"sex\":1}".getBytes("UTF-8"));
        GetAgent get = new GetAgent(protocol.append(protocol.getBuilder(mBase + "/uac",
                "/api/m/user/get_basic_user_info"), params).toString());
        get.execute();
        // The query part is compared as a set, so the test does not depend on the order of the
        // parameters.
        String[] uri = mUris.get(0).split("\\?");
        assertEquals("/uac/api/m/user/get_basic_user_info", uri[0]);
        assertEquals(new HashSet<String>(Arrays.asList("deviceid=meid-imei", "openid=o1", "access_token=t%201")),
                new HashSet<String>(Arrays.asList(uri[1].split("&"))));
        assertTrue(get.ok());
        assertEquals("Ann", get.getBundle().getString("nickname"));
        // The JSON number 1 comes back as the string "1".
        assertEquals("1", get.getBundle().getString("sex"));

        answer(200, "{\"total_score\":120}".getBytes("UTF-8"));
        PostAgent post = new PostAgent(protocol.getBuilder(mBase + "/uac", "/api/m/score/get_total_score").toString(),
                protocol.append(new HTTPAgent.Builder(), params).buildJSON());
        post.execute();
        // Index 1 holds the POST body; index 0 belongs to the GET.
        JSONObject sent = new JSONObject(gunzip(mBodies.get(1)));
        // Only the two params are in the body: the device id set on the protocol is not added to
        // it.
        assertEquals(2, sent.length());
        assertEquals("t 1", sent.getString("access_token"));
        assertTrue(post.ok());
        assertEquals("120", post.getBundle().getString("total_score"));

        // a body that is no JSON object, and an HTTP error
        answer(200, "<html>".getBytes("UTF-8"));
        // The two answers are used in turn: bad gets the 200 with <html>, and failed gets the 500
        // with no body.
        answer(500, new byte[0]);
        GetAgent bad = new GetAgent(mBase + "/uac/x");
        bad.execute();
        assertFalse(bad.ok());
        assertEquals(Rcode.JSON_PARSE_FAILURE, bad.getRcode());
        assertNotNull(bad.getRmsg());
        GetAgent failed = new GetAgent(mBase + "/uac/x");
        failed.execute();
        assertEquals(Rcode.HTTP_RES_FAILURE, failed.getRcode());
    }
}
