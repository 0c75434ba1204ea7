/*
 * Wraps blocking HTTP access as static helpers: text GET and form POST via Apache HttpClient, a
 * gzip-decoded GET, image fetches and downloads via HttpURLConnection, and a multipart file upload
 * built by hand in the nested FormsPostSimulator. Each helper opens its own connection per call
 * and shares no state with the others. Failures are logged or printed rather than thrown, so
 * callers see null, -1 or an HTTP status code instead of an exception. The upload path needs the
 * simulator's methods called in a fixed order: start, parts, then endPost.
 */
package com.zenlalio.android.health.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenlalio.android.health.util.GzipHelper;
import com.zenlalio.android.health.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpManager {

    private final static String TAG = "HttpManager";
    /**
     * Maximum number of connection attempts made by getNetBitmap, counting the first one.
     */
    private static final int RETRY_TIME = 3;

    public static String get(final String url) {
        LogUtils.d(TAG, "get(" + url + ")");
        String htmlContent = null;
        HttpClient httpClient = new DefaultHttpClient();
        // Sets only the connect timeout, to 60000 ms; reading the body has no timeout set here.
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 1000 * 60);
        HttpGet httpget = new HttpGet(url);
        try {
            HttpResponse response = httpClient.execute(httpget);
            LogUtils.d(TAG, "get_statuscode:" + response.getStatusLine().getStatusCode());
            // Any status other than 200, including redirects that the client does not follow
            // itself, leaves htmlContent null.
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    htmlContent = EntityUtils.toString(entity, "utf-8");
                }
            }
        } catch (IOException e) {
            LogUtils.e(TAG, e);
            return null;
        }
        finally {
            // Runs on every path, including the early return, so each call's client is discarded
            // and the next call builds a fresh one.
            httpClient.getConnectionManager().shutdown();
        }
        return htmlContent;
    }

    public static String get2(final String url) {
        
        LogUtils.d(TAG, "get(" + url + ")");
        String jsonStr = null;
        GZIPInputStream gzipin = null;
        
        try {
            URL realurl = new URL(url);

            URLConnection conn = realurl.openConnection();

            conn.connect();

            // The body is always treated as gzip, whatever Content-Encoding the server sends; a
            // plain body makes this constructor throw, which lands in a catch below and yields
            // null.
            gzipin = new GZIPInputStream(conn.getInputStream());
            jsonStr  = GzipHelper.strDecodeGzip(gzipin);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
        	if(gzipin != null) {
				try {
					gzipin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
        
        return jsonStr;
		
	}
	
	/**
	 * Sends the map as an application/x-www-form-urlencoded body and returns the body only on
	 * status 200. A null map throws NullPointerException from the loop, which runs before the try.
	 */
	public static String post(final String url, final HashMap<String, String> contentMap) {
    	LogUtils.d(TAG, "post" + "(" + url + ")");
        String htmlContent = null;
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 1000 * 60);

        HttpPost httppost = new HttpPost(url);
        ArrayList<NameValuePair> statisPair = new ArrayList<NameValuePair>();
        // HashMap iteration order is unspecified, so the order of fields in the body may differ
        // from insertion order.
        for (String name : contentMap.keySet()) {
            statisPair.add(new BasicNameValuePair(name, contentMap.get(name)));
        }
        try {
            StringEntity entity = new UrlEncodedFormEntity(statisPair, "utf-8");
            // Non-chunked so the entity is sent with a Content-Length header.
            entity.setChunked(false);
            httppost.setEntity(entity);

            HttpResponse response = httpClient.execute(httppost);

            LogUtils.d(TAG, "status_code=" + response.getStatusLine().getStatusCode());
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                HttpEntity entity_r = response.getEntity();
                if (entity_r != null) {
                    htmlContent = EntityUtils.toString(entity_r, "utf-8");
                }
            }

        } catch (final UnsupportedEncodingException e1) {
            LogUtils.e(TAG, e1);
        } catch (final ClientProtocolException e2) {
            LogUtils.e(TAG, e2);
        } catch (final IOException e3) {
            LogUtils.e(TAG, e3);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
		} finally {
            httpClient.getConnectionManager().shutdown();
        }
        return htmlContent;
    }

    /**
     * Uploads the map's text fields plus one file part named "image" as multipart/form-data and
     * returns the raw response text, or null if any IOException occurs. Runtime exceptions, such
     * as a file path with no separator, are not caught here.
     */
    public static String postFile(final String url, final String filePath, final HashMap<String, String> contentMap) {
        LogUtils.d(TAG, "postFile" + "(" + url + "," + filePath);
        String resultCode = null;
        FormsPostSimulator simulator = new FormsPostSimulator();
        try {
            simulator.startPostForms2Server(url);
            for (String key : contentMap.keySet()) {
                // Entries under the key "userinfo" are left out of the upload.
                if (key.equals("userinfo")) {
                    continue;
                }
                simulator.writeTextForm2Server(key, contentMap.get(key));
            }
            simulator.writeFileForm2Server("image", "application/file", filePath);
			resultCode = simulator.endPost();
        } catch (IOException e) {
            LogUtils.e(TAG, e);
        }

        return resultCode;
    }

    /**
     * Holds one upload's connection and output stream between calls, so a single instance must go
     * through startPostForms2Server, any number of write calls, then endPost, in that order. The
     * output stream field is null until the start call.
     */
    public static class FormsPostSimulator {

        private final static String TAG = "FormsPostSimulator";

        private URL mUrl;
        private HttpURLConnection mConnection;

        private InputStream mIStream;
        private ByteArrayOutputStream mByteArrayOStream;
        private OutputStream mOStream;

        private String mBoundary;
        private String mFormsBoundary; 
        private String mEndPostBoundary; 
        private String mKeyValueBoundary;
        private String mConfirmBoundary;

        public FormsPostSimulator() {
            try {
                // Replaced by startPostForms2Server before any connection is opened.
                mUrl = new URL("http://localhost");
            } catch (MalformedURLException e) {
                LogUtils.e(TAG, e);
            }
            mBoundary = "------FORM_BOUNDARY_DEFINED_BY_SAMPLEDEV_20121229";
            // Each delimiter starts with CRLF, so it also ends the previous part's content. The
            // first part therefore gets a leading CRLF, which multipart parsers treat as preamble.
            mFormsBoundary = "\r\n" + "--" + mBoundary + "\r\n";
            mEndPostBoundary = "\r\n" + "--" + mBoundary + "--" + "\r\n";
            // The blank line that separates a part's headers from its content.
            mKeyValueBoundary = "\r\n\r\n";
            mConfirmBoundary = "\r\n";
        }

        private void setUrl(String urlString) throws MalformedURLException {
            mUrl = new URL(urlString);
        }

        public String getBoundary() {
            return mBoundary;
        }

        /**
         * The delimiter strings were built from the constructor's value, so a boundary set here
         * changes only the Content-Type header written by openHttpConnection.
         */
        public void setBoundary(String boundary) {
            this.mBoundary = boundary;
        }

        private void openHttpConnection() throws IOException {
            mConnection = (HttpURLConnection) mUrl.openConnection();
            mConnection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + mBoundary);
            mConnection.setRequestProperty("Charsert", "UTF-8");
            mConnection.setDoOutput(true);
            mConnection.setDoInput(true);
            mConnection.setUseCaches(false);
            mConnection.setRequestMethod("POST");
            // getOutputStream connects, so request properties and method must all be set before
            // this line.
            mOStream = mConnection.getOutputStream();
        }

        /**
         * Writes delimiter, header, blank line and the UTF-8 value, with no trailing CRLF because
         * the next delimiter supplies it.
         */
        public void writeTextForm2Server(String name, String value)
                throws UnsupportedEncodingException, IOException {
            StringBuffer sb = new StringBuffer();
            sb.append(mFormsBoundary)
                    .append("Content-Disposition: form-data; name=\"").append(name)
                    .append("\"").append(mKeyValueBoundary).append(value);
            mOStream.write(sb.toString().getBytes("utf-8"));
        }

        public void writeFileForm2Server(String name, String fileType, String filePath)
                throws UnsupportedEncodingException, IOException {
            StringBuffer sb = new StringBuffer();
            sb.append(mFormsBoundary)
                    .append("Content-Disposition: form-data; name=\"").append(name)
                    .append("\"").append("; filename=\"").append(filePath.substring(filePath.lastIndexOf(File.separator))).append("\"")
            		.append(mConfirmBoundary)
                    .append("Content-Type: ").append(fileType)
                    .append(mKeyValueBoundary);
            mOStream.write(sb.toString().getBytes("utf-8"));
            
            File file = new File(filePath);
            // A missing file throws FileNotFoundException, an IOException, after the part header
            // has already been written.
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            int bytes = 0;
            byte[] bufferOut = new byte[5120];
            // Copies the file in 5120-byte chunks; read returns -1 only at end of file.
            while ((bytes = in.read(bufferOut)) != -1) {
                mOStream.write(bufferOut, 0, bytes);
            }
            in.close();
        }

        private void writeEndBoundery2Server() throws UnsupportedEncodingException, IOException {
            mOStream.write(mEndPostBoundary.getBytes("utf-8"));
        }

        private String getResponse() throws IOException {
            // HttpURLConnection throws IOException here for status 400 and above, so an error
            // reply surfaces as an exception rather than as text.
            mIStream = mConnection.getInputStream();
            mByteArrayOStream = new ByteArrayOutputStream();
            int aChar;
            while ((aChar = mIStream.read()) != -1) {
                mByteArrayOStream.write(aChar);
            }
            // Decodes the bytes with the platform default charset, not necessarily UTF-8.
            return new String(mByteArrayOStream.toByteArray());
        }

        private void closeOutputStream() throws IOException {
            mOStream.close();
        }

        private void closeInputStream() throws IOException {
            mIStream.close();
        }

        /**
         * Closes input before output, then drops the connection; both streams must already be
         * open, which holds only after getResponse.
         */
        private void closeHttpConnection() throws IOException {
            closeInputStream();
            closeOutputStream();
            mConnection.disconnect();
        }

        public void startPostForms2Server(String urlString) throws IOException {
            setUrl(urlString);
            openHttpConnection();
        }

        /**
         * The closing delimiter must be written before reading, since getInputStream ends the
         * request body.
         */
        public String endPost() throws IOException {
            writeEndBoundery2Server();
            String response = getResponse();
            closeHttpConnection();
            return response;
        }

    }

    /**
     * Returns the open body stream on status 200 and null otherwise, including on IOException. The
     * connection is not disconnected here so the stream stays readable.
     */
    public static InputStream getImage(String urlString) {
        InputStream is = null;
        InputStream infile = null;;
        try {
            URL url = new URL(urlString);
            HttpURLConnection con = (HttpURLConnection)url.openConnection();
            con.connect();
            //使用getResponseCode()之前不需要调用getInputStream()方法
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                infile = con.getInputStream();
                // the caller reads and closes the returned stream
                is = infile;
            } else {
                LogUtils.e(TAG, "getImage() return error! code=" + con.getResponseCode());
            }
        } catch (IOException e) {
            LogUtils.e(TAG, e);
        }
        return is;
    }
    
    /**
     * Returns 0 after the image is saved to imagePath, the HTTP status when it is not 200 (for
     * example 404), and -1 for a null or empty URL, a null path, or a failed write.
     */
    public static int downLoadImageFile(String imageurl, String imagePath) {
    	
    	int result = -1;
    	InputStream imageStream = null;
    	FileOutputStream outfile = null;

        if ((imageurl == null) || (imageurl.isEmpty())) {
            return result;
        }
    	
        if (imagePath == null) {
			return result;
		}
        
        try {
            URL url = new URL(imageurl);
            URLConnection con = url.openConnection();
            HttpURLConnection httpConn = (HttpURLConnection)con;
            httpConn.connect();
            // If getInputStream throws after this, the catch returns this status (200) rather than
            // -1.
            result = httpConn.getResponseCode();
            if (result != HttpURLConnection.HTTP_OK) {
                LogUtils.e(TAG, "downLoadImageFile() return error! code = " + result);
                return result;
            }

            imageStream = httpConn.getInputStream();
            // Marks success; from here the only way back to -1 is a failure while writing the
            // file.
            result = 0;
        }
        catch (Exception e) {
            LogUtils.e(TAG, e);
            return result;
        }

        try {
            // false overwrites any existing file rather than appending; a partial file can remain
            // if the copy fails midway.
            outfile = new FileOutputStream(imagePath, false);
            byte[] buffer = new byte[2048];
            int len = 0;
            while ((len = imageStream.read(buffer, 0, buffer.length)) != -1) {
                outfile.write(buffer, 0, len);
            }
        }
        catch (Exception e) {
            LogUtils.e(TAG, e);
            result = -1;
        }
        finally {
            // Both streams are closed only if the output file was opened.
            if (outfile != null) {
                try {
                    imageStream.close();
                    outfile.close();
                } catch (IOException e2) {
                    LogUtils.e(TAG, e2);
                }
            }
        }
        
        return result;
    }
    
    /**
     * Fetches and decodes an image, retrying only when an exception is thrown; a non-200 status
     * returns null at once. decodeStream itself may return null for data it cannot decode.
     */
    public static Bitmap getNetBitmap(String imageurl) {
        InputStream imageStream = null;
        Bitmap result = null;
        int time = 0;

        if ((imageurl == null) || (imageurl.isEmpty())) {
            return result;
        }
        
        do {
            try {
                URL url = new URL(imageurl);
                URLConnection con = url.openConnection();
                HttpURLConnection httpConn = (HttpURLConnection)con;
                httpConn.connect();

                int responseCode = httpConn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    imageStream = httpConn.getInputStream();
                    result = BitmapFactory.decodeStream(imageStream);
                    return result;
                }
                else {
                    // an error response is not retried
                    LogUtils.e(TAG, "downLoadImageFile() return error! code = " + responseCode);
                    return result;
               }
            }
            catch (Exception e) {
                LogUtils.e(TAG, e);
            }
            finally {
                // Also runs before the return inside the try, so the stream is closed after
                // decoding on success.
                if (imageStream != null) {
                    try {
                        imageStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            
            ++time;
            // Trace with RETRY_TIME 3: failures set time to 1 and 2, each followed by a one-second
            // sleep, and the third failure returns null without sleeping, giving three attempts in
            // total.
            if (time >= RETRY_TIME) {
                return result;
            }
            
            try {
                // The pause between attempts; an interrupt only cuts it short and the loop
                // continues.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            
        } while (true);
    }

}
