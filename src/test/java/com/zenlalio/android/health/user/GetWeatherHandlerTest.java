/*
 * Runs a GetWeatherTask query against the StandInServer started before each test and waits on the
 * app's loop until the listener has fired. It then URL-decodes the result and checks the returned
 * JSON for success and the city's temperature and PM2.5 figures.
 */
package com.zenlalio.android.health.user;

import static org.junit.Assert.assertEquals;

import com.zenlalio.android.health.AppStart;
import com.zenlalio.android.health.HealthTestRunner;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.StandInServer;

@RunWith(HealthTestRunner.class)
public class GetWeatherHandlerTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    @Test
    public void weatherOfTheCityAskedComesBackUnzipped() throws Exception {
        // Slot 0 holds the result code and slot 1 the result. An array lets the anonymous listener
        // write them, and a null slot 0 means no answer has come yet.
        final Object[] answer = new Object[2];
        GetWeatherTask task = new GetWeatherTask();
        task.queryWeather("深圳", "mobile", "999999999", new GetWeatherTask.WeatherCompleteListener() {
            @Override
            public void onWeatherComplete(int resultCode, String extendValue, Object result) {
                answer[0] = resultCode;
                answer[1] = result;
            }
        });
        // Blocks until the listener has set the code, and quit is called only once the answer is
        // in.
        AppStart.runUntil(() -> answer[0] != null);
        task.quit();

        assertEquals(0, answer[0]);
        // The result arrives URL-encoded, so it is decoded as UTF-8 before parsing. The test
        // expects both resultCode 0 and an rtnCode of "0".
        JSONObject weather = new JSONObject(URLDecoder.decode((String) answer[1], "UTF-8"));
        assertEquals("0", weather.getString("rtnCode"));
        // the server's figures for that city (stubs/server/cities.json)
        JSONObject today = weather.getJSONArray("data").getJSONObject(0);
        assertEquals("20", today.getJSONObject("actual").getString("tmp"));
        assertEquals("35", today.getJSONObject("air").getString("pm2"));
    }
}
