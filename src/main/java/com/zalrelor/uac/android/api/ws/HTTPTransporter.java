/*
 * Runs HTTP GET and POST requests through one shared, pooled Apache HttpClient and reports each
 * outcome to a caller-supplied listener instead of throwing. The public blocking methods delegate
 * to private do* workers, and the *Async variants wrap the same workers in a Runnable scheduled
 * with zero delay on the instance's ScheduledExecutorService. Each worker starts its result code
 * at 3000, sets 0 when a 2xx response has a body, 3003 when a 2xx response has no body and 3002
 * for any other status. The POST and GET workers also set 3004 or 3005 on protocol or I/O errors.
 * The listener is invoked from a finally block, so it fires exactly once per call, on the calling
 * thread or on an executor thread.
 */
package com.zalrelor.uac.android.api.ws;

import android.os.Build;

import com.zalrelor.uac.android.api.util.LOG;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Instances hold only an executor, while the HttpClient is static, so every instance shares one
 * connection pool.
 */
public class HTTPTransporter {
	
	private static final String TAG = "HTTPTransporter";
	
	/**
	 * Stays null when createInstance() is used, and schedule() dereferences it, so an executor
	 * must be supplied before any *Async call.
	 */
	private ScheduledExecutorService executor = null;
	
	/**
	 * Receives the result code together with the full response body, which is non-null only when
	 * the code is 0.
	 */
	public interface OnRequestListener {
		void onRequest(int code, byte[] resb);
	}
	
	/**
	 * Receives the result code and the downloaded bytes; on failure the array is empty or holds
	 * whatever had been read before the error.
	 */
	public interface OnDownloadListener {
		void onDownload(int code, byte[] file);
	}
	
	public interface OnUploadListener {
		void onUpload(int code);
	}
	
	/**
	 * Called after each chunk is read, with the running byte count and the entity's declared
	 * length, which HttpClient reports as negative when the length is unknown.
	 */
	public interface OnTransListener {
		void onTransfer(long wbytes, long total);
	}
	
	/**
	 * Built once in the static initializer and shared by all threads; ThreadSafeClientConnManager
	 * is what lets concurrent executor tasks use it.
	 */
	private static HttpClient httpClient = null;
	
	static {
		// Maps plain and TLS schemes to their default ports so that URLs with either scheme
		// resolve to a socket factory.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setUserAgent(params, "UAC/1.0.0 (Android " + android.os.Build.VERSION.RELEASE + "; Linux)");
        // Timeouts are in milliseconds: a caller waits up to 5 s for a pooled connection, 10 s to
        // connect and 20 s between reads; at most 5 connections per host and 20 in total.
        ConnManagerParams.setTimeout(params, 5000);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(5));
        ConnManagerParams.setMaxTotalConnections(params, 20);
        HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 20000);

		// The pool hands out connections per request, so every response entity must be fully read
		// or consumed to return its connection.
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
		
		httpClient = new DefaultHttpClient(ccm, params);
	}
	
	private HTTPTransporter(ScheduledExecutorService executor) {
		this.executor = executor;
	}
	
	/**
	 * Use this factory when the *Async methods are needed; the no-argument variant leaves the
	 * executor null.
	 */
	public static HTTPTransporter createInstance(ScheduledExecutorService executor) {
		return new HTTPTransporter(executor);
	}
	
	public static HTTPTransporter createInstance() {
		return new HTTPTransporter(null);
	}
	
	/**
	 * Replaces the executor for later schedule() calls only; tasks already scheduled keep running
	 * on the old one.
	 */
	public void setExecutor(ScheduledExecutorService executor) {
		this.executor = executor;
	}
	
	/**
	 * Blocks the calling thread until the listener has been called; the return value is true on
	 * every path.
	 */
	public boolean post(String url, Map<String, String> headers, byte[] reqb, OnRequestListener listener) {
		LOG.d(TAG, "[url:" + url + "] http post ...");
		return doPost(url, headers, reqb, listener);
	}
	
	public boolean get(String url, Map<String, String> headers, OnRequestListener listener) {
		LOG.d(TAG, "[url:" + url + "] http get ...");
		return doGet(url, headers, listener);
	}	
	
	public boolean download(String url, OnDownloadListener listener, OnTransListener transListener) {
		LOG.d(TAG, "[url:" + url + "] download file ...");
		return doDownload(url, listener, transListener);
	}
	
	/**
	 * Same as post() apart from the argument order and the absent log line.
	 */
	public boolean upload(String url, byte[] body, Map<String, String> headers, OnRequestListener listener) {
		return doPost(url, headers, body, listener);
	}
	
	/**
	 * The headers argument is not passed on to doUpload.
	 */
	public boolean uplaod(String url, Map<String, String> headers, OnUploadListener listener, OnTransListener transListener) {
		LOG.d(TAG, "[url:" + url + "] uplaod file ...");
		return doUpload(url, listener, transListener);
	}
	
	/**
	 * Returns true even when schedule() refused the task because the executor was shut down, in
	 * which case the listener is never called.
	 */
	public boolean postAsync(final String url, final Map<String, String> headers, final byte[] reqb, final OnRequestListener listener) {
		LOG.d(TAG, "[url:" + url + "] http post async ...");

		schedule(new Runnable(){
			public void run(){
				doPost(url, headers, reqb, listener);
			}
		}, 0, TimeUnit.MICROSECONDS);
		return true;
	}
	
	public boolean getAsync(final String url, final Map<String, String> headers, final OnRequestListener listener) {
		LOG.d(TAG, "[url:" + url + "] http get async ...");
		
		schedule(new Runnable(){
			public void run(){
				doGet(url, headers, listener);
			}
		}, 0, TimeUnit.MICROSECONDS);
		return true;
	}

	public boolean downloadAsync(final String url, final OnDownloadListener listener, final OnTransListener transListener) {
		LOG.d(TAG, "[url:" + url + "] download file async ...");
		
		schedule(new Runnable(){
			public void run(){
				doDownload(url, listener, transListener);
			}
		}, 0, TimeUnit.MICROSECONDS);
		return true;
	}
	
	public boolean uploadAsync(final String url, final OnUploadListener listener, final OnTransListener transListener) {
		LOG.d(TAG, "[url:" + url + "] upload file async ...");
		
		schedule(new Runnable(){
			public void run(){
				doUpload(url, listener, transListener);
			}
		}, 0, TimeUnit.MICROSECONDS);
		return true;
	}
	
	/**
	 * An exception from execute() or from reading the body is caught, mapped to a code and logged,
	 * so callers learn about failure only through the listener.
	 */
	private boolean doPost(String url, Map<String, String> headers, byte[] reqb, OnRequestListener listener) {
		// Stays 3000 only when an exception other than the two caught types escapes, for example
		// when a null headers map makes map2Header throw.
		int rcode = 3000;
		long start = 0;
		long millis = 0;
		long resMillis = 0;
		long recvMillis = 0;
		byte[] resb = null;
		
		try {
			HttpPost post = new HttpPost(url);
			post.setHeaders(map2Header(headers));
			// A null body sends a POST with no entity.
			if (null != reqb) {
				ByteArrayEntity bae = new ByteArrayEntity(reqb);
				post.setEntity(bae);
			}
			// start is reset before reading the body, so resMillis covers the round trip up to the
			// headers and recvMillis only the body transfer.
			start = System.currentTimeMillis();
			HttpResponse response = httpClient.execute(post);
			resMillis = (System.currentTimeMillis() - start);
			
			start = System.currentTimeMillis();
			StatusLine statusLine = response.getStatusLine();
			rcode = statusLine.getStatusCode();
			// Example: a 204 reply usually has no entity and ends as 3003, while a 200 with a body
			// ends as 0 and resb holds the bytes.
			if (rcode < 300 && rcode >=200) {
				HttpEntity res = response.getEntity();
				if (null != res) {
					resb = EntityUtils.toByteArray(res);
					recvMillis = (System.currentTimeMillis() - start);
					rcode = 0;
				} else {
					rcode = 3003;
				}
			} else {
				// Consuming the error body is what returns the connection to the pool; skipping it
				// could let error replies use up the 5 connections per host.
				rcode = 3002;
				HttpEntity res = response.getEntity();
				if (null != res) {
					res.consumeContent();
				}
			}
			LOG.i(TAG, new StringBuilder("[url:").append(url).append("] do post ok, resMillis:")
					   .append(resMillis).append(", recvMillis:").append(recvMillis).append("\n")
					   .append("response:").append(statusLine).toString());
			return true;
		} catch (ClientProtocolException e) {
			rcode = 3004;
			millis = (System.currentTimeMillis() - start);
			LOG.e(TAG, new StringBuilder("[url:").append(url).append("][millis:").append(millis).append("] do post failed(ClientProtocolException)").toString(), e);
			return true;
		} catch (IOException e) {
			rcode = 3005;
			millis = (System.currentTimeMillis() - start);
			LOG.e(TAG, new StringBuilder("[url:").append(url).append("][millis:").append(millis).append("] do post failed(IOException)").toString(), e);
			return true;
		} catch (Exception e) {
			millis = (System.currentTimeMillis() - start);
			LOG.e(TAG, new StringBuilder("[url:").append(url).append("][millis:").append(millis).append("] do post failed(Exception)").toString(), e);
			return true;
		} finally {
			// Runs after every return and every catch, so the listener sees the final rcode and
			// resb.
			if (null != listener)
				listener.onRequest(rcode, resb);
		}
	}
	
	/**
	 * Works like doPost, except that it builds an HttpGet and sends no body.
	 */
	private boolean doGet(String url, Map<String, String> headers, OnRequestListener listener) {
		int rcode = 3000;
		long start = 0;
		long millis = 0;
		long resMillis = 0;
		long recvMillis = 0;
		byte[] resb = null;
		
		try {
			HttpGet get = new HttpGet(url);
			get.setHeaders(map2Header(headers));

			start = System.currentTimeMillis();
			HttpResponse response = httpClient.execute(get);
			resMillis = (System.currentTimeMillis() - start);
			
			start = System.currentTimeMillis();
			StatusLine statusLine = response.getStatusLine();
			rcode = statusLine.getStatusCode();
			if (rcode < 300 && rcode >=200) {
				HttpEntity res = response.getEntity();
				if (null != res) {
					resb = EntityUtils.toByteArray(res);
					recvMillis = (System.currentTimeMillis() - start);
					rcode = 0;
				} else {
					rcode = 3003;
				}
			} else {
				rcode = 3002;
				HttpEntity res = response.getEntity();
				if (null != res) {
					res.consumeContent();
				}
			}
			LOG.i(TAG, new StringBuilder("[url:").append(url).append("] do get ok, resMillis:")
					   .append(resMillis).append(", recvMillis:").append(recvMillis).append("\r\n")
					   .append("response:").append(statusLine).toString());
			return true;
		} catch (ClientProtocolException e) {
			rcode = 3004;
			millis = (System.currentTimeMillis() - start);
			LOG.e(TAG, new StringBuilder("[url:").append(url).append("][millis:").append(millis).append("] do get failed(ClientProtocolException)").toString(), e);
			return true;
		} catch (IOException e) {
			rcode = 3005;
			millis = (System.currentTimeMillis() - start);
			LOG.e(TAG, new StringBuilder("[url:").append(url).append("][millis:").append(millis).append("] do get failed(IOException)").toString(), e);
			return true;
		} catch (Exception e) {
			millis = (System.currentTimeMillis() - start);
			LOG.e(TAG, new StringBuilder("[url:").append(url).append("][millis:").append(millis).append("] do get failed(Exception)").toString(), e);
			return true;
		} finally {
			if (null != listener)
				listener.onRequest(rcode, resb);
		}
	}
	
	/**
	 * Sends no custom headers and streams the body into memory in chunks so that progress can be
	 * reported.
	 */
	private boolean doDownload(String url, OnDownloadListener listener, OnTransListener transListener) {
		int rcode = 3000;
		long millis = 0;
		long start = 0;
		long resMills = 0;
		long recvMills = 0;
		
		// Created before the try block so the finally clause can always pass an array, never null,
		// to onDownload.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];

		try {
			HttpGet get = new HttpGet(url);
			start = System.currentTimeMillis();
			HttpResponse response = httpClient.execute(get);
			resMills = (System.currentTimeMillis() - start);
			
			start = System.currentTimeMillis();
			StatusLine statusLine = response.getStatusLine();
			rcode = statusLine.getStatusCode();
			if(rcode < 300 && rcode >= 200){
				HttpEntity res = response.getEntity();
				if (null != res) {
					// Example with a 10000-byte entity where every read fills the buffer:
					// onTransfer is called with (4096, 10000), then (8192, 10000), then (10000,
					// 10000). A read may return fewer than 4096 bytes, which only adds more calls.
					long rbytes = res.getContentLength();
					InputStream is = res.getContent();
					long wbytes = 0;
					int num = 0;
					// The inner finally closes the content stream even if a listener or a read
					// throws; the outer catches still log the error.
					try {
						while(-1 != (num = is.read(buffer))) {
							baos.write(buffer, 0, num);
							wbytes += num;
							if (null != transListener) {
								transListener.onTransfer(wbytes, rbytes);
							}
						}
					} finally {
						is.close();
					}
					recvMills = (System.currentTimeMillis() - start);
					rcode = 0;
				} else {
					rcode = 3003;
				}
			} else {
				rcode = 3002;
				HttpEntity res = response.getEntity();
				if (null != res) {
					res.consumeContent();
				}
			}
			LOG.i(TAG, new StringBuilder("[url:").append(url).append("] get file, resMillis:")
					   .append(resMills).append(", recvMills:").append(recvMills).append("\r\n")
					   .append("response:").append(statusLine).toString());
			return true;
		} catch (ClientProtocolException e) {
			millis = (System.currentTimeMillis() - start);
			LOG.e(TAG, new StringBuilder("[url:").append(url).append("][millis:").append(millis).append("] get file failed(ClientProtocolException)").toString(), e);
			return true;
		} catch (IOException e) {
			millis = (System.currentTimeMillis() - start);
			LOG.e(TAG, new StringBuilder("[url:").append(url).append("][millis:").append(millis).append("] get file failed(IOException)").toString(), e);
			return true;
		} catch (Exception e) {
			millis = (System.currentTimeMillis() - start);
			LOG.e(TAG, new StringBuilder("[url:").append(url).append("][millis:").append(millis).append("] get file failed(Exception)").toString(), e);
			return true;
		} finally {
			if (null != listener)
				listener.onDownload(rcode, baos.toByteArray());
		}
	}
	
	/**
	 * Follows the same GET-and-read sequence as doDownload, but the read bytes are not handed to
	 * the listener, which receives only the code.
	 */
	private boolean doUpload(String url, OnUploadListener listener, OnTransListener transListener) {
		int rcode = 3000;
		long millis = 0;
		long start = 0;
		long resMills = 0;
		long recvMills = 0;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];

		try {
			HttpGet get = new HttpGet(url);
			start = System.currentTimeMillis();
			HttpResponse response = httpClient.execute(get);
			resMills = (System.currentTimeMillis() - start);
			
			start = System.currentTimeMillis();
			StatusLine statusLine = response.getStatusLine();
			rcode = statusLine.getStatusCode();
			if(rcode < 300 && rcode >= 200){
				HttpEntity res = response.getEntity();
				if (null != res) {
					long rbytes = res.getContentLength();
					InputStream is = res.getContent();
					long wbytes = 0;
					int num = 0;
					while(-1 != (num = is.read(buffer))) {
						baos.write(buffer, 0, num);
						wbytes += num;
						if (null != transListener) {
							transListener.onTransfer(wbytes, rbytes);
						}
					}
					recvMills = (System.currentTimeMillis() - start);
					rcode = 0;
				} else {
					rcode = 3003;
				}
			} else {
				rcode = 3002;
				HttpEntity res = response.getEntity();
				if (null != res) {
					res.consumeContent();
				}
			}
			LOG.i(TAG, new StringBuilder("[url:").append(url).append("] get file, resMillis:")
					   .append(resMills).append(", recvMillis:").append(recvMills).append("\r\n")
					   .append("response:").append(statusLine).toString());
			return true;
		} catch (ClientProtocolException e) {
			millis = (System.currentTimeMillis() - start);
			LOG.e(TAG, new StringBuilder("[url:").append(url).append("][millis:").append(millis).append("] get file failed(ClientProtocolException)").toString(), e);
			return true;
		} catch (IOException e) {
			millis = (System.currentTimeMillis() - start);
			LOG.e(TAG, new StringBuilder("[url:").append(url).append("][millis:").append(millis).append("] get file failed(IOException)").toString(), e);
			return true;
		} catch (Exception e) {
			millis = (System.currentTimeMillis() - start);
			LOG.e(TAG, new StringBuilder("[url:").append(url).append("][millis:").append(millis).append("] get file failed(Exception)").toString(), e);
			return true;
		} finally {
			if (null != listener)
				listener.onUpload(rcode);
		}
	}
	
	/**
	 * Returns null when the executor is shut down or terminated, and the only signal is an error
	 * log line.
	 */
	private ScheduledFuture<?> schedule(Runnable runnable, long delay, TimeUnit unit){
		ScheduledFuture<?> sched = null;
		// An executor shut down after this check can still reject the task inside schedule(),
		// which throws to the *Async caller.
		if (executor.isShutdown() || executor.isTerminated()){
			LOG.e(TAG, "[executor:" + executor.hashCode() + "] executor is shutdown");
		} else  {
			sched = executor.schedule(runnable, delay, unit);
		}
		return sched;
	}
	
	/**
	 * Converts each map entry into one header in the map's iteration order; an empty map gives an
	 * empty array, which leaves the request without custom headers.
	 */
	private Header[] map2Header(Map<String, String> headerMap) {
        Header[] headers = new Header[headerMap.size()];
        int i = 0;
        Set<Entry<String, String>> entries = headerMap.entrySet();

        for (Entry<String, String> entry : entries) {
            headers[i++] = new BasicHeader(entry.getKey(), entry.getValue());
        }
        return headers;
    }
}
