/*
 * Wraps an AsyncPictureHandler to fetch a picture list from a server, parse that response into a
 * JSON array, download single picture files, and query air quality and version info, with results
 * coming back through the nested listener interfaces. Three timed loops (image refresh,
 * picture-info reload, air-quality requery) each keep one lazily created Runnable that calls its
 * current listener and then reposts itself on the handler after its stored interval. Calls that
 * use the handler must come before quit(), which stops the handler and clears the field.
 */
package com.zenlalio.android.health.pictures;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.zenlalio.android.health.util.LogUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PictureSyncTask {
    private static final String TAG = "PictureSyncTask";

    private AsyncPictureHandler mHandler;
    private RefreshImagesListener mRefreshListener;
    /**
     * Stays null until the first refreshingImages call with a listener, then the same Runnable is
     * reused by every later call.
     */
    private Runnable mRefreshRunnable = null;
    private long mRefreshInterval = 0;
    private ReloadPictureInfoListener mReloadListener;
    private Runnable mReloadRunnable = null;
    private long mReloadInterval = 0;
    private RequeryAirQualityListener mRequeryListener;
    private Runnable mRequeryRunnable = null;
    private long mRequeryInterval = 0;

    // Returned when the server response carries no picture array
    private static final JSONArray mTempArray = new JSONArray();

    public PictureSyncTask() {
        LogUtils.d(TAG, "PictureSyncTask() <init>");

        mHandler = new AsyncPictureHandler();
    }

    public void quit() {
        mHandler.quit();
        mHandler = null;
    }

    public static final String POST_PARAM_APPNAME_VERSION = "app";
    public static final String POST_PARAM_FEATURE = "feature";
    public static final String POST_PARAM_WIDTH = "width";
    public static final String POST_PARAM_HEIGHT = "height";
    public static final String POST_PARAM_PRODUCT = "product";

    public static final String RESULT_FLAG = "flag";
    public static final String RESULT_DATA = "data";
    public static final String RESULT_CONTENT = "content";
    public static final String RESULT_PICTURE_CLICK_ACTION = "action";
    public static final String RESULT_PICTURE_URL = "picurl";
    public static final String RESULT_START = "start";
    public static final String RESULT_END = "end";
    public static final String RESULT_MD5 = "md5";
    public static final String RESULT_FEATURE = "feature";

    public void deleteAllPictures(DeleteAllPicturesCompleteListener l) {
        mHandler.deletePictures(l);
    }

    //get all pictures info
    public void downloadAllPicturesInfo(Context ctx, DownloadAllPicturesInfoCompleteListener l) {
        // Sends the app id, the feature "all", the screen size in pixels and the device model,
        // each URL-encoded with the platform default charset; a 1080 by 1920 screen sends width
        // "1080" and height "1920", and a model "A B" is sent as "A+B".
        HashMap<String, String> addition_param = new HashMap<>();
        addition_param.put(POST_PARAM_APPNAME_VERSION, URLEncoder.encode("APP_ID_PLACEHOLDER"));
        addition_param.put(POST_PARAM_FEATURE, URLEncoder.encode("all"));
        final DisplayMetrics disp = ctx.getResources().getDisplayMetrics();
        addition_param.put(POST_PARAM_WIDTH, URLEncoder.encode(Integer.toString(disp.widthPixels)));
        addition_param.put(POST_PARAM_HEIGHT, URLEncoder.encode(Integer.toString(disp.heightPixels)));
        addition_param.put(POST_PARAM_PRODUCT, URLEncoder.encode(Build.MODEL));
        LogUtils.d(TAG, "downloadAllPicturesInfo:" + addition_param.toString());

        mHandler.downloadPictureInfo("http://pictures.example/activate/api/getlist", addition_param, l);
    }

    /**
     * Returns null for null input or for any response that fails to parse, and otherwise returns
     * the "data" array of the decoded JSON object.
     */
    public JSONArray analysePictureInfoFromServiceData(Object data) {
        final String TAG_MTAG = "analysePictureInfoFromServiceData()";
        // Casting null to String is allowed, so null input logs "null" here, but a non-String
        // argument throws ClassCastException at this line.
        LogUtils.d(TAG, TAG_MTAG + ", data = " + (String)data);

        JSONArray jarray = null;
        if (null == data) {
            LogUtils.d(TAG, TAG_MTAG + ", return null becuase param is null");
            return jarray;
        } else {
            // Reverses the URL encoding before parsing, so "%7B%22data%22%3A%5B%5D%7D" becomes
            // {"data":[]} and yields an empty array; any '+' turns into a space.
            String decodedata = URLDecoder.decode((String)data);
            try {
                JSONObject resphone = new JSONObject(decodedata);
                jarray = resphone.getJSONArray(RESULT_DATA);
                if (null == jarray) {
                    jarray = mTempArray;
                }
            }catch (JSONException e) {
                LogUtils.e(TAG, e);
            }

            return jarray;
        }
    }

    public void downloadPicture(Picture picture, String localDir, DownloadPictureFileCompleteListener l) {
        // Returns without calling the listener, so a caller waiting on l gets no callback.
        if (null == picture || null == localDir) {
            return;
        } else {
            LogUtils.d(TAG, "downloadPicture, localDir=" + localDir);
            String filename = picture.getLocalFileName();
            // The directory is joined by plain concatenation, so it must end with a separator:
            // "/pics/" plus "a.jpg" gives "/pics/a.jpg", while "/pics" would give "/picsa.jpg".
            localDir += filename;
            mHandler.downloadPictureFile(picture.getFileUrl(), localDir, picture, picture.getMD5String(), l);
        }
    }

    public static interface DeleteAllPicturesCompleteListener {
        public void onDeleteAllPicturesComplete(int result);
    }

    public static interface DownloadAllPicturesInfoCompleteListener {
        public void onDownloadAllPicturesInfoComplete(int result, Object data);
    }


    public static interface DownloadPictureFileCompleteListener {
        public void onDownloadPictureFileComplete(int result, Object data, String path);
    }

    public static interface RefreshImagesListener {
        public void onRefreshImages();
    }

    public static interface ReloadPictureInfoListener {
        public void onReloadPictureInfo();
    }

    public static interface AirQualityQueryCompleteListener {
        public void onAirQualityQueryComplete(int result, String city, Object data);
    }

    public static interface RequeryAirQualityListener {
        public void onRequeryAirQuality();
    }

    public static interface WeatherQueryCompleteListener {
        public void onWeatherQueryComplete(int result, String city, Object data);
    }

    public static interface DownloadVersionInfoCompleteListener {
        public void onDownloadVersionInfoComplete(int result, Object data);
    }

    /**
     * A null listener only removes the pending run; a non-null one cancels any queued run so a
     * single chain exists, stores the new listener and interval, and schedules the first call one
     * interval later.
     */
    public void refreshingImages(long interval, RefreshImagesListener l) {
        //stop
        if (null == l) {
            mHandler.removeCallbacks(mRefreshRunnable);
        } else { //refresh
            LogUtils.d(TAG, "refreshingImages()");

            if (null != mRefreshRunnable) {
                mHandler.removeCallbacks(mRefreshRunnable);
            } else {
                // Reads the fields at run time, so a later call changes the listener and delay
                // without creating a new Runnable; with an interval of 60000 the listener fires
                // 60000 after the call and again 60000 after each firing.
                mRefreshRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (null != mRefreshListener) {
                            mRefreshListener.onRefreshImages();
                            mHandler.postDelayed(mRefreshRunnable, mRefreshInterval);
                        }
                    }
                };
            }

            mRefreshListener = l;
            mRefreshInterval = interval;
            mHandler.postDelayed(mRefreshRunnable, mRefreshInterval);
        }
    }

    /**
     * Unlike refreshingImages, a null listener does nothing here, so once started this loop keeps
     * running until the handler quits.
     */
    public void reloadPictureInfo(long interval, ReloadPictureInfoListener l) {
        if (null != l) {
            LogUtils.d(TAG, "reloadPictureInfo()");

            if (null != mReloadRunnable) {
                mHandler.removeCallbacks(mReloadRunnable);
            } else {
                mReloadRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (null != mReloadListener) {
                            mReloadListener.onReloadPictureInfo();
                            mHandler.postDelayed(mReloadRunnable, mReloadInterval);
                        }
                    }
                };
            }

            mReloadListener = l;
            mReloadInterval = interval;
            mHandler.postDelayed(mReloadRunnable, mReloadInterval);
        }
    }

    public void queryAirQuality(String cityname, AirQualityQueryCompleteListener l) {
        // A null or empty city name is ignored without any callback; "New York" is passed on as
        // "New+York".
        if (null != cityname && !cityname.isEmpty()) {
            LogUtils.d(TAG, "queryAirQuality(), city = " + cityname);
            String encodecity = URLEncoder.encode(cityname);
            mHandler.queryAirQuality(encodecity, l);
        }
    }

    /**
     * Same scheduling as reloadPictureInfo: a null listener is ignored and the loop has no stop
     * path of its own.
     */
    public void requeryAirQuality(long interval, RequeryAirQualityListener l) {
        if (null != l) {
            LogUtils.d(TAG, "requeryAirQuality()");

            if (null != mRequeryRunnable) {
                mHandler.removeCallbacks(mRequeryRunnable);
            } else {
                mRequeryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (null != mRequeryListener) {
                            mRequeryListener.onRequeryAirQuality();
                            mHandler.postDelayed(mRequeryRunnable, mRequeryInterval);
                        }
                    }
                };
            }

            mRequeryListener = l;
            mRequeryInterval = interval;
            mHandler.postDelayed(mRequeryRunnable, mRequeryInterval);
        }
    }

    public void downloadVersionInfo(DownloadVersionInfoCompleteListener l) {
        mHandler.queryVersionInfo(l);
    }

}
