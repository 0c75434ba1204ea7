/*
 * Collects statistics records as JSON strings and posts them deflated over HTTP from one shared
 * background thread. The i and e methods serialize their five arguments through toJson, while
 * Builder assembles arbitrary non-empty key/value pairs; all three end in submit. Error-level
 * records are sent at once, one per request. Any other level is appended to a static
 * newline-separated buffer under the class lock and is flushed as one batch only once the buffer
 * grows past 4096 characters. doSubmit compresses the text with ZipUtils.deflater and posts it,
 * logging the response code from the callback.
 */
package com.zalrelor.uac.android.api.stat;

import android.net.Uri;

import com.zalrelor.uac.android.api.util.LOG;
import com.zalrelor.uac.android.api.util.ZipUtils;
import com.zalrelor.uac.android.api.ws.HTTPTransporter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class StatReporter {

  private static final String TAG = "StatReporter";

  private static final String INFO_URL = "/statreport/info";

  private static final String ERROR_URL = "/statreport/error";

  /**
   * This is the flush threshold in characters. A batch is handed off only when the buffered length
   * strictly exceeds it, so any batch that is sent is longer than 4096.
   */
  private static final int MAX_BUFFER_SIZE = 1024 * 4;

  private static StringBuffer buffer = null;
  
  /**
   * A single worker thread runs queued submissions one at a time, in the order submit enqueued
   * them.
   */
  private static ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

  public static void i(String uid, String acc, String puv, int r, long tc) {
    String stats = toJson(uid, acc, puv, r, tc);
    submit("info", stats);
  }

  public static void e(String uid, String acc, String puv, int r, long tc) {
    String stats = toJson(uid, acc, puv, r, tc);
    submit("error", stats);
  }

  public static Builder build() {
    return new Builder();
  }

  private static void submit(String level, String stat) {
    if (isEmpty(stat))
      return;

    // Only the exact level "error" bypasses batching; any other string, including null, takes the
    // buffered path.
    if ("error".equals(level)) {
      final String url = Uri.parse("reports.example").buildUpon()
          .appendPath(ERROR_URL).toString();

      final String fstat = stat;
      executor.execute(new Runnable() {

        @Override
        public void run() {
          StatReporter.doSubmit(url, fstat);
        }
      });

    } else {
      final String stats = addAndPatch(stat);
      if (stats != null) {
        final String url = Uri.parse("reports.example").buildUpon()
            .appendPath(INFO_URL).toString();
        executor.execute(new Runnable() {

          @Override
          public void run() {
            StatReporter.doSubmit(url, stats);
          }
        });
      }
    }
  }

  /**
   * Synchronized because callers on different threads share the static buffer. For example, three
   * 1500-character records give 1500, then 3001, then 4502 characters; only the third call returns
   * the joined text and resets the buffer.
   */
  private synchronized static String addAndPatch(String stat) {
    String stats = null;
    if (!isEmpty(stat)) {
      // The buffer is created lazily and dropped after each flush, so the newline separator is
      // only added between records of the same batch.
      if (buffer == null) {
        buffer = new StringBuffer(MAX_BUFFER_SIZE);
      } else if (buffer.length() > 0) {
        buffer.append("\n");
      }
      buffer.append(stat);
    }

    if (buffer.length() > MAX_BUFFER_SIZE) {
      stats = buffer.toString();
      buffer = null;
    }
    return stats;
  }

  private static void doSubmit(String url, final String stat) {

    HTTPTransporter transporter = HTTPTransporter.createInstance(null);

    Map<String, String> headers = new HashMap<String, String>();
    headers.put("Accept-Encoding", "gzip");
    headers.put("Content-Type", "application/octet-stream");
    headers.put("Charset", "UTF-8");

    // If deflation fails, the record is dropped after it is logged; it is neither retried nor
    // re-buffered.
    byte[] reqb = ZipUtils.deflater(stat);
    if (reqb == null) {
      LOG.e(TAG, "[stat:" + stat + "] zip failed");
    } else {
      transporter.post(url, headers, reqb, new HTTPTransporter.OnRequestListener() {

        @Override
        public void onRequest(int rcode, byte[] body) {
          LOG.i(TAG, "[rcode:" + rcode + "][stat:" + stat + "] http post failed");
        }
      });
    }
  }
  
  /**
   * Null or empty string fields are left out, while r and tc are always written as decimal strings
   * under "ret" and "tc".
   */
  private static String toJson(String uid, String acc, String puv, int r, long tc) {
    JSONObject jo = new JSONObject();

    try {
      if (!isEmpty(uid))
        jo.put("uid", uid);
    } catch (JSONException e) {
      LOG.d(TAG, "put uid to json object failed(JSONException): " + e.getMessage());
    }

    try {
      if (!isEmpty(acc))
        jo.put("acc", acc);
    } catch (JSONException e) {
      LOG.d(TAG, "put acc to json object failed(JSONException): " + e.getMessage());
    }

    try {
      if (!isEmpty(puv))
        jo.put("puv", puv);
    } catch (JSONException e) {
      LOG.d(TAG, "put puv to json object failed(JSONException): " + e.getMessage());
    }
    
    try {
      jo.put("ret", "" + r);
    } catch (JSONException e) {
      LOG.d(TAG, "put r to json object failed(JSONException): " + e.getMessage());
    }

    try {
      jo.put("tc", "" + tc);
    } catch (JSONException e) {
      LOG.d(TAG, "put tc to json object failed(JSONException): " + e.getMessage());
    }
    
    return jo.toString();
  }
  
  private static boolean isEmpty(String input) {
    return (input == null || input.length() <= 0);
  }
  
  /**
   * Null or empty values are skipped. append returns the builder, so calls can be chained before
   * submit(level).
   */
  public static class Builder {
    private JSONObject jo;

    public Builder() {
      jo = new JSONObject();
    }

    public Builder append(String key, String value) {
      try {
        if (!isEmpty(value))
          jo.put(key, value);
      } catch (JSONException e) {
        LOG.d(TAG,
            "[key:" + key + "][value:" + value + "] put to json object failed(JSONException): "
                + e.getMessage());
      }
      return this;
    }

    public void submit(String level) {
      StatReporter.submit(level, jo.toString());
    }
  }
}
