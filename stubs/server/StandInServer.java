/*
 * Stand-in for the servers the app and its account SDK talk to, none of which can be had:
 * the health server (HealthManager/data.do, weather.do, getaqi.do, blog.do), the picture list
 * and files, the version file, the feedback report, and the zalrelor account service (WAP
 * login page, protocol codes 0903/0907/0913, user info, score). A JDK HttpServer on
 * 127.0.0.1:80 and an HttpsServer on 127.0.0.1:443 (certificate service.example.p12, password
 * "standin"); the JVM setting -Djdk.net.hosts.file=stubs/hosts brings the host names here.
 * It keeps in memory what the app sends and answers from that, and from the files beside it:
 * cities.json (weather and AQI by city), blogs.json, files/<host>/<path> (pictures by feature,
 * version file).
 */
package server;

import com.iflytek.util.security.MD5Helper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zalrelor.uac.android.api.util.ZipUtils;
import com.zenlalio.android.health.network.AESencrp;
import com.zenlalio.android.health.util.GzipHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer implements HttpHandler {

    private static final String APP_KEY_SEED = "com.zenlalio.android.health";
    private static final String KEY_PASSWORD = "standin";
    private static final long TOKEN_LIFE_MS = 2 * 3600 * 1000L;
    private static final Pattern XML_FIELD = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[(.*?)\\]\\]>|([^<]*))</\\1>",
            Pattern.DOTALL);

    private static StandInServer sServer;

    private final File mDir;
    private final JSONObject mCities;
    private final JSONArray mBlogs;

    // health data by user ("<channel>_<id>"): registration, base info, workouts by id
    private final Map<String, JSONObject> mRegists = new HashMap<String, JSONObject>();
    private final Map<String, JSONObject> mBaseInfos = new HashMap<String, JSONObject>();
    private final Map<String, Map<String, JSONObject>> mRecords = new HashMap<String, Map<String, JSONObject>>();
    private final List<String> mReports = new ArrayList<String>();

    // account service: accounts by user name, grants by access and by refresh token
    private final Map<String, JSONObject> mAccounts = new HashMap<String, JSONObject>();
    private final Map<String, Grant> mGrants = new HashMap<String, Grant>();
    private final Map<String, Grant> mRefreshes = new HashMap<String, Grant>();

    // scores by user name and exchange rates by app id, as set by setScore and setExchangeRate
    private final Map<String, JSONObject> mScores = new HashMap<String, JSONObject>();
    private final Map<String, String> mExchangeRates = new HashMap<String, String>();

    private static class Grant {
        JSONObject account;
        String access;
        String refresh;
        long expires;
    }

    /** Starts the server once a JVM; its files are in server/ beside the hosts file. */
    public static synchronized StandInServer start() throws Exception {
        if (sServer == null) {
            File hosts = new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts")).getAbsoluteFile();
            StandInServer server = new StandInServer(new File(hosts.getParentFile(), "server"));
            InetAddress loopback = InetAddress.getLoopbackAddress();
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(server.sslContext()));
            http.createContext("/", server);
            https.createContext("/", server);
            http.start();
            https.start();
            sServer = server;
        }
        return sServer;
    }

    private StandInServer(File dir) throws Exception {
        mDir = dir;
        mCities = new JSONObject(text(readAll(new FileInputStream(new File(dir, "cities.json")))));
        mBlogs = new JSONArray(text(readAll(new FileInputStream(new File(dir, "blogs.json")))));
    }

    /** The feedback reports received, as JSON texts. */
    public synchronized List<String> getReports() {
        return new ArrayList<String>(mReports);
    }

    /** The base info a user last set (setUserinfo) as JSON text, or null. */
    public synchronized String getUserInfo(String user) {
        JSONObject info = mBaseInfos.get(user);
        return info == null ? null : info.toString();
    }

    /** Gives the account of userName its scores: in all, exchanged, and left to exchange. */
    public synchronized void setScore(String userName, int total, int exchanged, int exchangable)
            throws JSONException {
        mScores.put(userName, scoreOf(total, exchanged, exchangable));
    }

    /** Sets the rate at which the app appId exchanges scores. */
    public synchronized void setExchangeRate(String appId, int rate) {
        mExchangeRates.put(appId, String.valueOf(rate));
    }

    private static JSONObject scoreOf(int total, int exchanged, int exchangable) throws JSONException {
        return new JSONObject().put("total_score", String.valueOf(total))
                .put("exchanged_score", String.valueOf(exchanged))
                .put("exchangable_score", String.valueOf(exchangable));
    }

    /** Forgets every workout stored so far, so that a test's rankings are of its own users. */
    public synchronized void clearStepRecords() {
        mRecords.clear();
    }

    /** The workouts stored for a user ("<channel>_<id>"), as JSON texts. */
    public synchronized List<String> getStepRecords(String user) {
        List<String> steps = new ArrayList<String>();
        for (JSONObject step : records(user).values()) {
            steps.add(step.toString());
        }
        return steps;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] answer;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            Object result;
            if (path.equals("/HealthManager/data.do")) {
                result = healthData(form(text(body)).get("data"));
            } else if (path.equals("/HealthManager/weather.do")) {
                result = weather(params.get("p"));
            } else if (path.equals("/HealthManager/getaqi.do")) {
                JSONObject city = mCities.optJSONObject(params.get("city"));
                result = city == null ? "null" : URLEncoder.encode(city.getJSONObject("aqi").toString(), "UTF-8");
            } else if (path.equals("/HealthManager/blog.do")) {
                result = blog(params.get("mcode"));
            } else if (path.equals("/activate/api/getlist")) {
                result = pictureList();
            } else if (path.equals("/HealthReport/ureport_insert.do")) {
                result = report(form(text(body)).get("data"));
            } else if (path.equals("/wap/login")) {
                if (params.containsKey("username")) {
                    ex.getResponseHeaders().add("Location", login(params));
                    status = 302;
                    result = "";
                } else {
                    ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
                    result = loginPage(params);
                }
            } else if (path.equals("/UserManage/usermgrnewprofilter/")) {
                result = protocol(body);
            } else if (path.equals("/UserManage/get_user_info") || path.startsWith("/uac/api/m/")) {
                if (body.length > 0) {
                    JSONObject json = new JSONObject(text(ZipUtils.ungz(body)));
                    for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                        String key = keys.next();
                        params.put(key, json.getString(key));
                    }
                }
                result = account(path, params);
                status = result == null ? 401 : 200;
            } else {
                String host = ex.getRequestHeaders().getFirst("Host").split(":")[0];
                File file = new File(mDir, "files/" + host + path);
                result = file.isFile() ? readAll(new FileInputStream(file)) : null;
                status = result == null ? 404 : 200;
            }
            answer = result instanceof byte[] ? (byte[]) result : String.valueOf(result == null ? "" : result).getBytes("UTF-8");
        } catch (Exception e) {
            System.err.println("StandInServer " + ex.getRequestURI() + ": " + e);
            status = 500;
            answer = String.valueOf(e).getBytes("UTF-8");
        }
        ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        ex.getResponseBody().write(answer);
        ex.close();
    }

    // ---- health server ----

    /** data.do: "200" for a write, the URL-encoded JSON answer for a read. */
    private synchronized String healthData(String data) throws Exception {
        JSONObject request = new JSONObject(decrypt(URLDecoder.decode(data, "UTF-8"), APP_KEY_SEED));
        String user = request.getString("userid");
        JSONObject udata;
        if ("random".equals(request.getString("action"))) {
            // sealed with the session the user registered with
            JSONObject regist = mRegists.get(user);
            if (regist == null) {
                throw new IllegalStateException("not registered: " + user);
            }
            udata = new JSONObject(decrypt(request.getString("udata"), regist.getString("ckey")));
        } else {
            udata = request.getJSONObject("udata");
        }

        String function = udata.getString("function");
        JSONObject answer = new JSONObject().put("flag", "0");
        if (function.equals("regist")) {
            mRegists.put(user, udata);
            return "200";
        } else if (function.equals("setUserinfo")) {
            mBaseInfos.put(user, udata);
            return "200";
        } else if (function.equals("setStepRecord")) {
            JSONArray steps = udata.getJSONArray("stepsdata");
            for (int i = 0; i < steps.length(); i++) {
                records(user).put(steps.getJSONObject(i).getString("id"), steps.getJSONObject(i));
            }
            return "200";
        } else if (function.equals("deleteStepRecord")) {
            JSONArray ids = udata.getJSONArray("stepsdata");
            for (int i = 0; i < ids.length(); i++) {
                records(user).remove(ids.getString(i));
            }
            return "200";
        } else if (function.equals("getUserInfo")) {
            JSONObject info = mBaseInfos.get(user);
            answer = info == null ? new JSONObject().put("flag", "1") : new JSONObject(info.toString()).put("flag", "0");
        } else if (function.equals("getStepRecord")) {
            answer.put("stepsdata", new JSONArray(records(user).values()));
        } else if (function.equals("getStepMedal")) {
            answer.put("medaldata", new JSONObject().put("meters", total(user, "meters", null))
                    .put("ids", records(user).size()).put("cal", total(user, "cal", null)));
        } else if (function.equals("getStepRanking")) {
            answer.put("friendsdata", ranking(udata.getString("type")));
        } else if (function.equals("getPersonalRanking")) {
            answer.put("personaldata", personalRanking(user));
        } else {
            throw new IllegalArgumentException(function);
        }
        return URLEncoder.encode(answer.toString(), "UTF-8");
    }

    private Map<String, JSONObject> records(String user) {
        Map<String, JSONObject> records = mRecords.get(user);
        if (records == null) {
            records = new LinkedHashMap<String, JSONObject>();
            mRecords.put(user, records);
        }
        return records;
    }

    /** Sum of a workout field ("count": number of workouts), of one month (yyyy-MM) or of all. */
    private double total(String user, String field, String month) throws JSONException {
        double sum = 0;
        for (JSONObject step : records(user).values()) {
            if (month == null || month.equals(month(step))) {
                sum += field.equals("count") ? 1 : step.getDouble(field);
            }
        }
        return sum;
    }

    private static String month(JSONObject step) throws JSONException {
        return new SimpleDateFormat("yyyy-MM").format(new Date(step.getLong("starttime")));
    }

    /** The users with workouts, most first by type "cal", "m" (distance) or "count". */
    private JSONArray ranking(String type) throws JSONException {
        String field = type.equals("m") ? "meters" : type;
        final Map<String, Double> values = new HashMap<String, Double>();
        List<String> users = new ArrayList<String>();
        for (String user : mRecords.keySet()) {
            if (!records(user).isEmpty()) {
                values.put(user, total(user, field, null));
                users.add(user);
            }
        }
        Collections.sort(users, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return values.get(b).compareTo(values.get(a));
            }
        });
        JSONArray rows = new JSONArray();
        for (String user : users) {
            JSONObject regist = mRegists.get(user);
            double value = values.get(user);
            rows.put(new JSONObject()
                    .put("value", type.equals("count") ? String.valueOf((long) value) : String.valueOf((float) value))
                    .put("channel", regist.getString("channel")).put("cimage", regist.getString("cimage"))
                    .put("cname", regist.getString("cname")).put("cid", regist.getString("cid")));
        }
        return rows;
    }

    /** The user's place by calories among all users, for each month the user has workouts in. */
    private JSONArray personalRanking(String user) throws JSONException {
        TreeSet<String> months = new TreeSet<String>();
        for (JSONObject step : records(user).values()) {
            months.add(month(step));
        }
        JSONArray rows = new JSONArray();
        for (String month : months) {
            double mine = total(user, "cal", month);
            int rank = 1;
            for (String other : mRecords.keySet()) {
                if (total(other, "cal", month) > mine) {
                    rank++;
                }
            }
            rows.put(new JSONObject().put("month", month).put("rank", String.valueOf(rank)));
        }
        return rows;
    }

    /** weather.do: p is Base64(gzip(query)); the answer is gzip of the URL-encoded JSON. */
    private byte[] weather(String p) throws Exception {
        String city = null;
        for (String pair : text(ZipUtils.ungz(Base64.getDecoder().decode(p))).split("&")) {
            if (pair.startsWith("city=")) {
                city = pair.substring("city=".length());
            }
        }
        JSONObject data = mCities.optJSONObject(city);
        JSONObject answer = new JSONObject();
        if (data == null) {
            answer.put("rtnCode", "1").put("rtnMsg", "no weather for " + city).put("data", new JSONArray());
        } else {
            JSONObject aqi = data.getJSONObject("aqi");
            JSONObject air = new JSONObject().put("pm2", aqi.getString("pm2_5"));
            for (String key : new String[] { "aqi", "co", "no2", "o3", "pm10", "so2" }) {
                air.put(key, aqi.getString(key));
            }
            answer.put("rtnCode", "0").put("rtnMsg", "").put("data",
                    new JSONArray().put(new JSONObject().put("actual", data.getJSONObject("actual")).put("air", air)));
        }
        return ZipUtils.gz(URLEncoder.encode(answer.toString(), "UTF-8").getBytes("UTF-8"));
    }

    /** blog.do: the article of blogs.json picked for the device, or "201". */
    private String blog(String mcode) throws Exception {
        if (mcode == null || mBlogs.length() == 0) {
            return "201";
        }
        JSONObject article = mBlogs.getJSONObject((mcode.hashCode() & 0x7fffffff) % mBlogs.length());
        return URLEncoder.encode(article.toString(), "UTF-8");
    }

    /** activate/api/getlist: each folder of files/pictures.example is a feature, its files the pictures. */
    private String pictureList() throws Exception {
        JSONArray data = new JSONArray();
        for (File feature : new File(mDir, "files/pictures.example").listFiles()) {
            JSONArray content = new JSONArray();
            for (File file : feature.listFiles()) {
                content.put(new JSONObject()
                        .put("picurl", "http://pictures.example/" + feature.getName() + "/" + file.getName())
                        .put("md5", MD5Helper.md5EncodeFile(file)).put("action", "")
                        .put("start", String.valueOf(file.lastModified())).put("end", String.valueOf(Long.MAX_VALUE)));
            }
            data.put(new JSONObject().put("feature", feature.getName()).put("content", content));
        }
        return URLEncoder.encode(new JSONObject().put("data", data).toString(), "UTF-8");
    }

    private synchronized String report(String data) throws Exception {
        mReports.add(new JSONObject(URLDecoder.decode(data, "UTF-8")).toString());
        return "200";
    }

    // ---- account service ----

    private static String loginPage(Map<String, String> params) {
        StringBuilder page = new StringBuilder("<html><body><form action=\"/wap/login\">");
        for (Map.Entry<String, String> param : params.entrySet()) {
            page.append("<input type=\"hidden\" name=\"").append(param.getKey()).append("\" value=\"")
                    .append(param.getValue()).append("\">");
        }
        return page.append("<input name=\"username\"><input name=\"nickname\"><input type=\"submit\">")
                .append("</form></body></html>").toString();
    }

    /** The login form sent: signs the user in and gives the callback URL with a new token. */
    private synchronized String login(Map<String, String> params) throws JSONException {
        String name = params.remove("username");
        String callback = params.remove("callback");
        params.keySet().removeAll(Arrays.asList("appid", "appkey", "cache"));
        JSONObject account = mAccounts.get(name);
        if (account == null) {
            account = new JSONObject().put("username", name).put("uid", String.valueOf(10001 + mAccounts.size()))
                    .put("openid", UUID.randomUUID().toString().replace("-", ""));
            mAccounts.put(name, account);
        }
        for (Map.Entry<String, String> param : params.entrySet()) {
            account.put(param.getKey(), param.getValue());
        }
        Grant grant = grant(account);
        return callback + "?access_token=" + grant.access + "&refresh_token=" + grant.refresh
                + "&expires_in=" + TOKEN_LIFE_MS;
    }

    private Grant grant(JSONObject account) {
        Grant grant = new Grant();
        grant.account = account;
        grant.access = UUID.randomUUID().toString().replace("-", "");
        grant.refresh = UUID.randomUUID().toString().replace("-", "");
        grant.expires = System.currentTimeMillis() + TOKEN_LIFE_MS;
        mGrants.put(grant.access, grant);
        mRefreshes.put(grant.refresh, grant);
        return grant;
    }

    private Grant liveGrant(String access) {
        Grant grant = mGrants.get(access);
        return grant != null && grant.expires > System.currentTimeMillis() ? grant : null;
    }

    /** usermgrnewprofilter: Base64(gzip(XML)) both ways; 0903 refresh, 0907 openId, 0913 validate. */
    private synchronized String protocol(byte[] body) throws Exception {
        Map<String, String> fields = new HashMap<String, String>();
        Matcher m = XML_FIELD.matcher(text(ZipUtils.ungz(Base64.getDecoder().decode(body))));
        while (m.find()) {
            fields.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }
        String code = fields.get("ProtocolCode");
        Grant grant = liveGrant(fields.get("AccessToken"));
        StringBuilder reply = new StringBuilder();
        int rtnCode = 0;
        if ("0903".equals(code)) {
            Grant old = mRefreshes.remove(fields.get("RefreshToken"));
            if (old == null) {
                rtnCode = 2022;
            } else {
                mGrants.remove(old.access);
                Grant renewed = grant(old.account);
                reply.append("<AccessToken>").append(renewed.access).append("</AccessToken><RefreshToken>")
                        .append(renewed.refresh).append("</RefreshToken><Expiresin>").append(TOKEN_LIFE_MS)
                        .append("</Expiresin>");
            }
        } else if ("0907".equals(code)) {
            if (grant == null) {
                rtnCode = 2013;
            } else {
                reply.append("<OpenID>").append(grant.account.getString("openid")).append("</OpenID>");
            }
        } else if ("0913".equals(code)) {
            if (grant == null || !grant.account.getString("openid").equals(fields.get("UserID"))) {
                rtnCode = 2016;
            }
        } else {
            rtnCode = 2025;
        }
        String answer = "<Message><Header><ProtocolCode>" + code + "</ProtocolCode><RtnCode>" + rtnCode
                + "</RtnCode></Header><Body>" + reply + "</Body></Message>";
        return GzipHelper.strEncodeGzip(answer);
    }

    /** get_user_info and the ws2 user and score calls: a plain JSON object, null for a bad token. */
    private synchronized String account(String path, Map<String, String> params) throws JSONException {
        if (path.endsWith("/get_exchange_rate")) {
            String rate = mExchangeRates.get(params.get("appid"));
            return rate == null ? null : new JSONObject().put("exchange_rate", rate).toString();
        }
        Grant grant = liveGrant(params.get("access_token"));
        if (grant == null || !grant.account.getString("openid").equals(params.get("openid"))) {
            return null;
        }
        if (path.startsWith("/uac/api/m/score/")) {
            JSONObject score = mScores.get(grant.account.getString("username"));
            // an account no score was given to has earned nothing
            return score != null ? score.toString() : scoreOf(0, 0, 0).toString();
        }
        return grant.account.toString();
    }

    // ---- helpers ----

    private SSLContext sslContext() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new ByteArrayInputStream(readAll(new FileInputStream(new File(mDir, "service.example.p12")))),
                KEY_PASSWORD.toCharArray());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, KEY_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        return ssl;
    }

    /** Undoes AESencrp.encrypt with the key of the seed. */
    private static String decrypt(String base64, String seed) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, AESencrp.generateKey(seed));
        return text(cipher.doFinal(Base64.getDecoder().decode(base64)));
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String text(byte[] data) throws IOException {
        return new String(data, "UTF-8");
    }
}
