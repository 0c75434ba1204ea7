/*
 * Keeps per-feature advertisement and guide pictures, air-quality data, weather and app-version
 * info for the health app, and pushes changes to registered observers. On construction it creates
 * the picture folders and loads each feature's picture list from the database. startWork then
 * creates the sync and weather tasks, and every network method here calls through those tasks, so
 * startWork must run before them. Server picture info replaces the in-memory notes and database
 * rows, and missing image files are then downloaded; a 5-second loop rotates the picture shown for
 * each feature. City lookup by location triggers the air-quality and weather queries, which are
 * repeated every half hour and whenever the network comes back.
 */
package com.zenlalio.android.health.pictures;

import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.zenlalio.android.common.ui.model.AqiBean;
import com.zenlalio.android.common.ui.model.RTWeatherBean;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.app.AppContext;
import com.zenlalio.android.health.database.PictureDbHelper;
import com.zenlalio.android.health.receiver.NetworkStateReceiver;
import com.zenlalio.android.health.user.GetWeatherTask;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.StringUtils;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance per process, reached through getInstance; every field below belongs to
 * that one object.
 */
public class PictureManager
{
    private static final String TAG = "PictureManager";

    // Picture Feature
    public static final String PIC_FEATURE_LOADING                  = "CP_CoolHealth_loading";
    public static final String PIC_FEATURE_COOLYUN_LOADING          = "CP_CoolHealth_coolyun_loading";
    public static final String PIC_FEATURE_COOLYUN_HEAD             = "CP_CoolHealth_flow_coolyun_head";
    public static final String PIC_FEATURE_SPO_TEST_BG              = "CP_CoolHealth_spo_test_bg";
    public static final String PIC_FEATURE_CREATE_USER_AD           = "CP_CoolHealth_role_ad";
    public static final String PIC_FEATURE_HUB_CONNECT_GUIDE        = "CP_Health_hub_test_guide";
    public static final String PIC_FEATURE_USER_BACK_AD             = "CP_CoolHealth_userback_ad";
    public static final String PIC_CLICK_LINK_URI                   = "http://shop.example";
    /**
     * Number of features readInfoFromDb walks; it indexes PIC_FEATURE_ARRAY with the loop counter,
     * so it must not exceed that array's length, which is 7 entries.
     */
    public static final int MAX_PIC_NOTE_COUNT                      = 7;
    
    /**
     * Order matters: notifyPictureQuantityChange and notifyPictureReplace turn a note's mPosition
     * back into its feature key by indexing this array, so every position handed to them must be a
     * valid index here.
     */
    public static final String [] PIC_FEATURE_ARRAY    =
        { PIC_FEATURE_LOADING,
          PIC_FEATURE_COOLYUN_LOADING,
          PIC_FEATURE_COOLYUN_HEAD,
          PIC_FEATURE_SPO_TEST_BG,
          PIC_FEATURE_CREATE_USER_AD,
          PIC_FEATURE_HUB_CONNECT_GUIDE,
          PIC_FEATURE_USER_BACK_AD};
    
    // Picture related dir
    private static final String EXTERNAL_DIR        					= Environment.getExternalStorageDirectory().getPath();
    /**
     * Each folder level gets its own constant because initFileDir creates them one at a time with
     * mkdir, which only makes the last path component. A note's files live in PICTURE_FILE_PATH
     * plus its position plus a slash.
     */
    private static final String EXTERNAL_FIRST_DIR     					= EXTERNAL_DIR + "/Android/";
    private static final String EXTERNAL_SECOND_DIR    					= EXTERNAL_DIR + "/Android/data/";
    public static final String PICTURE_FILE_DIR     					= EXTERNAL_DIR + "/Android/data/com.zenlalio.android.health/";
    public static final String PICTURE_FILE_PATH    					= EXTERNAL_DIR + "/Android/data/com.zenlalio.android.health/picture/";
    
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static PictureManager mInstance = null;
    /**
     * Context from the first getInstance call; contexts passed to later calls are ignored.
     */
    private Context mContext = null;
    private PictureDbHelper mPicDbHelper;
    private ArrayList<PictureObserver> mPictureObservers = null;
    private ArrayList<AirQualityObserver> mAirQualityObservers = null;
    private ArrayList<VersionObserver> mVersionObservers = null;
    private ArrayList<WeatherObserver> mWeatherObserver = null;
    private VersionInfo mVersionInfo = null;
    /**
     * Keyed by feature string; each note holds its ordered picture list, its local folder and the
     * rotation index used by notifyPictures.
     */
    private HashMap<String, PictureNote> mPictureNoteMap = null;
    private NetworkStateReceiver.NetworkObserver mNetworkObserver = null;
    /**
     * Last air-quality result that parsed; replayed to newly registered air-quality observers.
     */
    private AirQualityData mAirQData = null;
    /**
     * Status text for the air-quality view; set to null once data has been parsed, so a null here
     * with mAirQData set means data is available.
     */
    private String mCurrentState = null;
    private QuaryCityListener mQuaryCityListener = null;
    /**
     * Created in startWork and never set back to null, so a non-null value also marks the work as
     * already started.
     */
    private PictureSyncTask mPictureSyncTask = null;
    private GetWeatherTask mGetWeatherTask = null;
    private AppContext appContext;
    // 定义AMapLocationManager 对象
	private AMapLocationListener mLocationListener = null;
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Only written by onLocationChanged; the timeout task in getCity polls it, and because it is
	 * not cleared between runs, a location from an earlier run makes later timeout tasks cancel on
	 * their first tick.
	 */
	private AMapLocation aMapLocation;
	/**
	 * Handler created with no Looper argument, so it binds to the looper of the thread making the
	 * first getCity call; onQuaryCity always runs on that thread.
	 */
	private GetCityHandler mGetCityHandler;
	private static final int MSG_GET_CITY = 110;
	
	// saved city and weather
	private RTWeatherBean mRTWeatherBean;
	private AqiBean mAqiBean;
	/**
	 * City of the latest weather request, passed to weather observers together with the beans.
	 */
	private String currentCity;
    
    /**
     * Lists and the map must exist before readInfoFromDb, which fills the map and calls the notify
     * methods; at this point no observer can be registered yet, so those calls reach an empty
     * list.
     */
    private PictureManager(Context context)
    {
    	mContext = context;
		mPicDbHelper = PictureDbHelper.getInstance(mContext);
		mPictureObservers = new ArrayList<PictureManager.PictureObserver>();
		mAirQualityObservers = new ArrayList<PictureManager.AirQualityObserver>();
		mVersionObservers = new ArrayList<PictureManager.VersionObserver>();
		mWeatherObserver = new ArrayList<PictureManager.WeatherObserver>();
        mPictureNoteMap = new HashMap<String, PictureNote>();
        
        // The application object must be an AppContext, otherwise this cast throws
        // ClassCastException; startUpdateWeather uses it to read the device id.
        appContext = (AppContext) mContext.getApplicationContext();
        // make sure pictures' dir has been create.
        initFileDir();
        readInfoFromDb();
    }

    /**
     * Builds the instance on the first call only; the context given then is the one kept.
     */
    public static PictureManager getInstance(Context context)
    {
        if(mInstance == null)
        {
            mInstance = new PictureManager(context);
        }

        return mInstance;
    }

    // Starts the network tasks (air quality, version info, picture info) and
    // restarts them whenever the network becomes available.
    public void startWork()
    {
    	// Makes startWork run once: since mPictureSyncTask is never cleared, every later call
    	// returns here.
    	if(mPictureSyncTask != null)
    	{
    		LogUtils.d(TAG, "startWork(), mPictureSyncTask is not null. return");
    		return;
    	}
    	
    	LogUtils.d(TAG, "startWork(), start work now!");
    	mPictureSyncTask = new PictureSyncTask();
    	mGetWeatherTask = new GetWeatherTask();
    	// With network up, all four jobs start now, including the hourly picture-info reload;
    	// otherwise only the "network unavailable" state is shown. The network observer below does
    	// not schedule the hourly reload, so that reload exists only if the network was up at this
    	// moment.
    	if(NetworkStateReceiver.getInstance(mContext).isNetworkAvailable())
    	{
    	    LogUtils.d(TAG, "network is available, now start network task!");
    	    setupAirQualityUpdateTask();
    	    downloadVersionInfo();
            downloadAllPictureInfo();
            startGetPictureInfoTask();
    	}
    	else
    	{
    		LogUtils.d(TAG, "network is not available! just update air quality view's state");
    		mCurrentState = mContext.getResources().getString(R.string.aqi_state_network_unavailable);
    		notifyAirQualityStateChanged(mCurrentState);
    	}
    	
        // Registered in both branches, so every later change to "available" reruns the city lookup
        // with its half-hourly requery, the picture-info download and the version download.
        mNetworkObserver = new NetworkStateReceiver.NetworkObserver()
        {
            @Override
            public void onNetworkStateChanged(boolean isAvailable)
            {
                if(isAvailable)
                {
                    LogUtils.d(TAG, "network state changed, now start network task!");
                    setupAirQualityUpdateTask();
                    downloadAllPictureInfo();
                    downloadVersionInfo();
                }
                else
                {
                    LogUtils.d(TAG, "network state changed, newwork is unavailable, do nothing");
                }
            }
        };
        NetworkStateReceiver.getInstance(mContext).registerNetworkObserver(mNetworkObserver);
    }
    
    /**
     * Returns 0 for an unknown feature; the count includes overdue or not-yet-downloaded pictures.
     */
    public int getPictureCountByFeature(String feature)
    {
        PictureNote note = mPictureNoteMap.get(feature);
        if(note == null)
        {
            return 0;
        }
        
        return note.mPictures.size();
    }
    
    // Returns the click listener of the picture at index in this feature.
    public View.OnClickListener getPictureOnClickListener(String feature, int index)
    {
        LogUtils.d(TAG, "getPictureOnClickListener, feature=" + feature + ",index = " + index);
        if(feature == null)
            return null;

        PictureNote note = mPictureNoteMap.get(feature);
        if(note == null)
        {
            LogUtils.d(TAG, "getPictureOnClickListener, get note return null");
            return null;
        }
        
        if(index < 0 || index >= note.mPictures.size())
        {
            LogUtils.d(TAG, "getPictureOnClickListener, index is lager than picture count.");
            return null;
        }
        
        return note.mPictures.get(index);
    }
    
    /**
     * Returns the first picture, in list order, whose file exists in the note's folder and that
     * isPictureValid accepts; null when none qualifies or the feature has no note.
     */
    public View.OnClickListener getValidPictureOnClickListenerByFeature(String feature)
    {
        LogUtils.d(TAG, "getValidPictureOnClickListenerByFeature, feature=" + feature);
        View.OnClickListener listener = null;
        PictureNote note = mPictureNoteMap.get(feature);
        if(note == null)
        {
            return null;
        }
        
        ArrayList<Picture> pictures = note.mPictures;
        int count = pictures.size();
        Picture picture = null;
        for(int i = 0; i < count; i++)
        {
            picture = pictures.get(i);
            if(picture.isPictureExists(note.mLocalDir) && picture.isPictureValid())
            {
                return picture;
            }
        }
        
        return listener;
    }
    
    /**
     * Builds the path without checking that the file exists. Example: a note at position 2 gives
     * PICTURE_FILE_PATH + "2/" + the picture's local file name. Out-of-range or negative index
     * gives null.
     */
    public String getPictureFilePathByFeature(String feature, int index)
    {
        String filePath = null;
        PictureNote note = mPictureNoteMap.get(feature);
        if(note == null)
        {
            return null;
        }
        
        ArrayList<Picture> pictures = note.mPictures;
        if(pictures.size() <= index || index < 0)
        {
            return filePath;
        }
        
        Picture picture = pictures.get(index);
        filePath = note.mLocalDir;
        filePath += picture.getLocalFileName();
        return filePath;
    }

    /**
     * Same first-match rule as getValidPictureOnClickListenerByFeature, but returns the full file
     * path of that picture instead of the picture.
     */
    public String getValidPicturePathByFeature(String feature)
    {
        String filePath = null;
        PictureNote note = mPictureNoteMap.get(feature);
        if(note == null)
        {
            return null;
        }
        
        ArrayList<Picture> pictures = note.mPictures;
        int count = pictures.size();
        Picture picture = null;

        
        for(int i = 0; i < count; i++)
        {
            picture = pictures.get(i);
            if(picture.isPictureExists(note.mLocalDir) && picture.isPictureValid())
            {
                filePath = note.mLocalDir;
                filePath += picture.getLocalFileName();
                return filePath;
            }
        }

        return filePath;

    }
    
    // 1. Create all picture related dir if they not exists.
    private void initFileDir()
    {
        // Parent folders come first because mkdir fails when the parent is missing; the dir !=
        // null checks are always true for a freshly created File.
        File dir = new File(EXTERNAL_FIRST_DIR);
        if(dir != null && !dir.exists()){
            dir.mkdir();
        }
        
        dir = new File(EXTERNAL_SECOND_DIR);
        if(dir != null && !dir.exists()){
            dir.mkdir();
        }
        
        dir = new File(PICTURE_FILE_DIR);
        if(dir != null && !dir.exists()){
            dir.mkdir();
        }
        
        dir = new File(PICTURE_FILE_PATH);
        if(dir != null && !dir.exists()){
            dir.mkdir();
        }

    }
    
    // 1. Read picture information from database, and save it in the memory.
    private void readInfoFromDb()
    {
        ArrayList<Picture> pictures = null;
        int noteId = -1;
        PictureNote note = null;

        
        // Features whose id maps negative, or whose database lookup gives null, get no note at
        // all, so getters return null or 0 for them.
        for(int i = 0; i < MAX_PIC_NOTE_COUNT; i++)
        {
            noteId = PictureNote.transNameToIndex(PIC_FEATURE_ARRAY[i]);
            if(noteId < 0)
                continue;
            
            pictures = mPicDbHelper.getPictureByNoteId(noteId);
            if(pictures == null)
            {
                continue;
            }
            
            note = PictureNote.obtain();
            note.mFeature = PIC_FEATURE_ARRAY[i];
            note.mPosition = noteId;
            // Example: note id 3 gives the folder PICTURE_FILE_PATH + "3/", the same folder the
            // download step and every path getter use.
            note.mLocalDir = PICTURE_FILE_PATH + note.mPosition + "/";
            note.mPlayIndex = 0;
            note.mPictures = pictures;
            
            mPictureNoteMap.put(PIC_FEATURE_ARRAY[i], note);
            // The note id is reused as an index into PIC_FEATURE_ARRAY inside the notify method.
            notifyPictureQuantityChange(note.mPosition, pictures.size());
        }
        
        // Sends the first rotation step right away instead of waiting for the 5-second loop.
        notifyPictures();
    }
    
    // 1. Send async task to download the newest picture info form server.
    private void downloadAllPictureInfo()
    {
        mPictureSyncTask.downloadAllPicturesInfo(mContext, new PictureSyncTask.DownloadAllPicturesInfoCompleteListener(){
            @Override
            public void onDownloadAllPicturesInfoComplete(int resultCode, Object result)
            {
                LogUtils.d(TAG, "onDownloadAllPicturesInfoComplete(), resultcode=" + resultCode);
                // Result code 0 means success; on failure nothing is retried here, and the next
                // try is the hourly reload or a network change.
                if(resultCode == 0)
                {
                    analysePictureInfo(result);
                }
                else
                {
                    LogUtils.d(TAG, "onDownloadAllPicturesInfoComplete error!");
                }
            }
        });
    }
    
    /**
     * Works in two passes: first each feature entry in the server data is synced into the map and
     * the database; then every note in the map, including notes this response did not mention, is
     * checked for files to download and its count is reported.
     */
    private void analysePictureInfo(Object json)
    {
        if(json == null)
        {
            return;
        }
        
        // A null or empty array leaves every existing note and database row as it was.
        JSONArray array = mPictureSyncTask.analysePictureInfoFromServiceData(json);
        if(array == null || array.length() == 0)
        {
            return;
        }
        
        int count = array.length();
        
        // 1. For every json data, analyse and download pictures.
        for(int i = 0; i < count; i++)
        {
            try
            {
                JSONObject info = array.getJSONObject(i);
                if(info == null)
                {
                    continue;
                }
                
                String feature = null;
                try
                {
                    // An entry without a "feature" string is skipped.
                    feature = info.getString("feature");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                if(feature == null)
                {
                    continue;
                }
                // Features that map to a negative index are ignored, so unknown features never
                // enter the map.
                int posIndex = PictureNote.transNameToIndex(feature);
                if(posIndex < 0)
                {
                    continue;
                }
                
                JSONArray picArray = null;
                try
                {
                    picArray = info.getJSONArray("content");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                PictureNote note = mPictureNoteMap.get(feature);
                // Empty or missing content clears an existing note: its database rows are deleted
                // and its pictures recycled, but the note stays in the map with an empty list, so
                // pass two reports a count of 0 for it.
                if(picArray == null || picArray.length() == 0)
                {
                    if(note == null)
                    {
                        continue;
                    }
                    
                    // Delete old note and pictures.
                    int count4 = note.mPictures.size();
                    Picture pic4 = null;
                    for(int i4 = 0; i4 < count4; i4++)
                    {
                        pic4 = note.mPictures.get(i4);
                        mPicDbHelper.deletePicture(pic4);
                        pic4.recycle();
                    }
                    note.mPictures.clear();
                    continue;
                }
                
                // A feature seen for the first time gets a note built from this entry and stored
                // under that note's own feature key.
                if(note == null)
                {
                    // Add new note.
                    note = PictureNote.createFromJson(info);
                    if(note != null)
                        mPictureNoteMap.put(note.mFeature, note);
                }
                else
                {
                    // To update this note, delete old picture first.
                    int count2 = note.mPictures.size();
                    Picture pic = null;
                    for(int i2 = 0; i2 < count2; i2++)
                    {
                        pic = note.mPictures.get(i2);
                        mPicDbHelper.deletePicture(pic);
                        pic.recycle();
                    }
                    note.mPictures.clear();
                    note.recycle();
                    
                    // Add new note.
                    note = PictureNote.createFromJson(info);
                    if(note != null)
                        mPictureNoteMap.put(note.mFeature, note);
                }
                
                // Add record into database.
                int count3 = note.mPictures.size();
                Picture pic3 = null;
                for(int i3 = 0; i3 < count3; i3++)
                {
                    pic3 = note.mPictures.get(i3);
                    mPicDbHelper.addPicture(pic3);
                }
            }
            catch(JSONException e)
            {
                LogUtils.e(TAG, e);
            }
        }

        // 2. Download Picture files by picture info.
        Collection<PictureNote> Notes = mPictureNoteMap.values();
        int count1 = 0;
        if(Notes != null)
        {
            for(PictureNote note : Notes)
            {
                count1 = 0;
                // Check and downloads all valid pictures info.
                if(note.mPictures != null && note.mPictures.size() > 0)
                {
                    count1 = note.mPictures.size();
                    Picture pic = null;
                    for(int i = 0; i < count1; i++)
                    {
                        pic = note.mPictures.get(i);
                        // Only pictures that are not overdue and whose file is not yet in the
                        // note's folder are downloaded; existing files are kept and never fetched
                        // again.
                        if(!pic.isPictureOverdue() && !pic.isPictureExists(note.mLocalDir))
                        {
                            downloadPictureFile(pic, note.mLocalDir);
                        }
                        else
                        {
                            LogUtils.d(TAG, "pic is exist or is overdue! starttime=" + pic.getValidStartTime() + ",endtime=" + pic.getValidEndTime() + ",filename=" + pic.getLocalFileName() + ",currenttime=" + System.currentTimeMillis());
                        }
                    }
                }
                // count1 is the note's full list size, overdue pictures included, or 0 for an
                // empty note.
                notifyPictureQuantityChange(note.mPosition, count1);
            }
        }
    }
    
    /**
     * Starts one file download; a null picture or folder does nothing.
     */
    private void downloadPictureFile(Picture picture, String localDir)
    {
        if(picture == null || localDir == null)
        {
            return;
        }

        mPictureSyncTask.downloadPicture(picture, localDir, new PictureSyncTask.DownloadPictureFileCompleteListener(){
            @Override
            public void onDownloadPictureFileComplete(int resultCode, Object result, String md5)
            {
                LogUtils.d(TAG, "onDownloadPictureFileComplete(), resultcode=" + resultCode);
                if(resultCode == 0)
                {
                    Picture pic = (Picture) result;
                    // The downloaded picture's MD5 must equal the MD5 passed to the callback; on
                    // mismatch, or a null picture, the callback returns without any further step.
                    if(pic == null || !pic.getMD5String().equals(md5))
                    {
                        // check md5 failed!
                        LogUtils.w(TAG, "onDownloadPictureFileComplete(), md5 is not equel!");
                        return;
                    }
                    
                    int noteid = pic.getNoteId();
                    // Finds the owning note by turning the picture's note id back into its feature
                    // key.
                    String feature = PictureNote.transIndexToName(noteid);
                    PictureNote note = mPictureNoteMap.get(feature);
                    if(note == null)
                    {
                        LogUtils.w(TAG, "onDownloadPictureFileComplete(), picture to find note failed!");
                        return;
                    }
                    
                    // Success only logs here; no observer is told, and the new file is picked up
                    // by the next notifyPictures tick, which checks that the file exists.
                    boolean exists = pic.isPictureExists(note.mLocalDir);
                    if(!exists)
                    {
                        String path = note.mLocalDir;
                        path += pic.getLocalFileName();
                        LogUtils.w(TAG, "onDownloadPictureFileComplete(), picture is not exists! path=" + path);
                    }
                }
            }
        });
    }
    
    // 1. Start a thread to make a loop to refreash pictures.
    // 2. Every 5 seconds, notify the observer picture path by feature
    private void startRefreshingTask()
    {
        LogUtils.d(TAG, "startRefreshingTask()");
        // 5000 is the refresh period in milliseconds; stopRefreshingTask calls the same method
        // with 0 and null.
        mPictureSyncTask.refreshingImages(5000, new PictureSyncTask.RefreshImagesListener(){
            @Override
            public void onRefreshImages()
            {
                notifyPictures();
            }
        });
    }
    
    private void stopRefreshingTask()
    {
        mPictureSyncTask.refreshingImages(0, null);
        LogUtils.d(TAG, "stopRefreshingTask()");
    }
    
    // 2. Every 5 seconds, notify the observer picture path by feature
    private void notifyPictures()
    {
        if(mPictureNoteMap.size() == 0)
            return;
        
        Collection<PictureNote> Notes = mPictureNoteMap.values();
        PictureNote note = null;
        Picture pic = null;
        for(PictureNote noteData : Notes)
        {
            note = noteData;
            if(note.mPictures == null || note.mPictures.size() <= 1)
                continue;
            
            if(note.mPlayIndex >= note.mPictures.size() || note.mPlayIndex < 0)
            {
                note.mPlayIndex = 0;
            }
            pic = note.mPictures.get(note.mPlayIndex);
            if(pic == null || !pic.isPictureValid() || !pic.isPictureExists(note.mLocalDir))
            {
                notifyPictureReplace(note.mPosition, note.mPlayIndex, null);
            }
            else
            {
                notifyPictureReplace(note.mPosition, note.mPlayIndex, note.mLocalDir + pic.getLocalFileName());
            }
            note.mPlayIndex++;
        }
    }
    
    // 1. Start a 1 hour alarm to make a loop to reloading the newest picture info form server.
    // 2. Reloading call downloadAllPicturesInfo()
    private void startGetPictureInfoTask()
    {
        // The reload repeats once an hour and each run redownloads all picture info.
        mPictureSyncTask.reloadPictureInfo(AlarmManager.INTERVAL_HOUR, new PictureSyncTask.ReloadPictureInfoListener(){
            @Override
            public void onReloadPictureInfo()
            {
                LogUtils.d(TAG, "onReloadPictureInfo(), call downloadAllPictureInfo()");
                downloadAllPictureInfo();
            }
        });
    }
    
    /**
     * picIndex must be a valid index into PIC_FEATURE_ARRAY, or the array lookup throws
     * ArrayIndexOutOfBoundsException before any observer is called.
     */
    private void notifyPictureQuantityChange(int picIndex, int count)
    {
        int size = mPictureObservers.size();
        String feature = PIC_FEATURE_ARRAY[picIndex];
        for(int i = 0; i < size; i++)
        {
            mPictureObservers.get(i).onPictureQuantityChange(feature, count);
        }
    }
    
    private void notifyPictureReplace(int picIndex, int index, String filepath)
    {
        int size = mPictureObservers.size();
        String feature = PIC_FEATURE_ARRAY[picIndex];
        for(int i = 0; i < size; i++)
        {
            mPictureObservers.get(i).onPictureReplace(feature, index, filepath);
        }
    }

    /**
     * Null or already-registered observers are refused and false is returned; adding the first
     * observer starts the 5-second refresh loop, which uses mPictureSyncTask and so needs
     * startWork to have run.
     */
    public boolean registerPictureObserver(PictureObserver observer)
    {
        boolean value = false;
        if(observer != null && !mPictureObservers.contains(observer))
        {
            value = mPictureObservers.add(observer);
            if(value && mPictureObservers.size() == 1)
                startRefreshingTask();
        }
        else
        {
            LogUtils.w("PictureManager", "setPictureObserver(), the observer is always contains in array");
        }

        return value;
    }

    /**
     * The loop is stopped whenever the list is empty after the removal, even if this observer was
     * not registered.
     */
    public boolean unregisterPictureObserver(PictureObserver observer)
    {
        boolean ret = false;
        if(mPictureObservers != null)
        {
            ret = mPictureObservers.remove(observer);
            if(mPictureObservers.size() == 0)
                stopRefreshingTask();
        }
        
        return ret;
    }
    
    /**
     * onPictureQuantityChange reports a feature's list size; onPictureReplace gives the rotation
     * index and the file path, which is null when that picture cannot be shown.
     */
    public interface PictureObserver
    {
        void onPictureQuantityChange(String feature, int count);
        void onPictureReplace(String feature, int index, String filepath);
    }
    
    // AirQuality Data
    public class AirQualityData
    {
        public static final String RESULT_API       = "aqi";
        public static final String RESULT_CITY      = "area";
        public static final String RESULT_CO        = "co";
        public static final String RESULT_NO2       = "no2";
        public static final String RESULT_O3        = "o3";
        public static final String RESULT_PM10      = "pm10";
        public static final String RESULT_PM2_5     = "pm2_5";
        public static final String RESULT_SO2       = "so2";
        public static final String RESULT_PP        = "primary_pollutant";
        public static final String RESULT_QUALITY   = "quality";
        public static final String RESULT_TIME      = "time_point";
        
        public int mAPI;
        public String mCity;
        public String mCO;
        public String mNO2;
        public String mO3;
        public String mPM2_5;
        public String mPM10;
        public String mPrimaryPollutant;
        public String mQuality;
        public String mSO2;
        public String mTime;
        
        /**
         * Compares only the index values; the other fields are ignored.
         */
        public boolean equre(AirQualityData data)
        {
            return data.mAPI == this.mAPI;
        }
        
        @Override
        public String toString()
        {
            String str = "api:" + mAPI
                         + ",area:" + mCity
            		 + ",CO:" + mCO
            		 + ",NO2:" + mNO2
            		 + ",O3:" + mO3
            		 + ",SO2:" + mSO2
            		 + ",PM10:" + mPM10
            		 + ",PM2.5:" + mPM2_5
            		 + ",primary pollution:" + mPrimaryPollutant
            		 + ",quality:" + mQuality
            		 + ",Time:" + mTime;
            return str;
        }
    }
    
    public interface AirQualityObserver
    {
        void onAirQualityStateChanged(String state);
        void onAirQualityUpdate(AirQualityData data);
    }
    
    /**
     * The cached weather is replayed on every call, even when the observer was already registered,
     * but only when both beans are present.
     */
    public void registerWeatherObserver(WeatherObserver observer)
    {
        if(!mWeatherObserver.contains(observer))
        {
            mWeatherObserver.add(observer);
        }
        if(mRTWeatherBean != null && mAqiBean != null)
        {
        	observer.onWeatherUpdate(currentCity, mRTWeatherBean, mAqiBean);
        }
    }

    public boolean unregisterWeatherObserver(WeatherObserver observer)
    {
        return mWeatherObserver.remove(observer);
    }

    /**
     * Replay happens only on first registration: the status text first, then the last data if any.
     */
    public void registerAirQualityObserver(AirQualityObserver observer)
    {
        if(!mAirQualityObservers.contains(observer))
        {
        	mAirQualityObservers.add(observer);
            if(mCurrentState != null)
            {
                observer.onAirQualityStateChanged(mCurrentState);
            }
            if(mAirQData != null)
            {
                observer.onAirQualityUpdate(mAirQData);
            }
        }

    }

    public boolean unregisterAirQualityObserver(AirQualityObserver observer)
    {
        return mAirQualityObservers.remove(observer);
    }

    private void notifyAirQualityStateChanged(String txt)
    {
        int count = mAirQualityObservers.size();
        for (int i = 0; i < count; i++)
        {
            mAirQualityObservers.get(i).onAirQualityStateChanged(txt);
        }
    }

    private void notifyAirQualityUpdate(AirQualityData airQualityBean)
    {
        int count = mAirQualityObservers.size();
        for (int i = 0; i < count; i++)
        {
            mAirQualityObservers.get(i).onAirQualityUpdate(airQualityBean);
        }

    }
    
    private void notifyWeatherUpdate(String currentCity, RTWeatherBean mRTWeatherBean, AqiBean mAqiBean)
    {
        int count = mWeatherObserver.size();
        for (int i = 0; i < count; i++)
        {
        	mWeatherObserver.get(i).onWeatherUpdate(currentCity, mRTWeatherBean, mAqiBean);
        }

    }

    /**
     * The city listener is built once and kept. Each found city starts both the air-quality and
     * the weather query. getCity runs once right away, then the half-hourly requery runs it again.
     */
    private void setupAirQualityUpdateTask()
    {
    	if(mQuaryCityListener == null)
    	{
    		mQuaryCityListener = new QuaryCityListener(){
				@Override
				public void onQuaryCity(String city)
				{
					// A null or empty city is only logged, so neither query runs on that lookup.
					if(city == null || city.isEmpty())
					{
						LogUtils.d(TAG, "onQuaryCity(), city is empty!");
						return;
					}
					
					LogUtils.d(TAG, "onQuaryCity(), city=" + city);
					startUpdateAirQualityData(city);
					startUpdateWeather(city);
				}
    		};
    	}
    	
    	// For first update.
    	getCity(mQuaryCityListener);
        mPictureSyncTask.requeryAirQuality(AlarmManager.INTERVAL_HALF_HOUR, new PictureSyncTask.RequeryAirQualityListener(){
            @Override
            public void onRequeryAirQuality()
            {
                LogUtils.d(TAG, "onRequeryAirQuality(), call getCity()");
                getCity(mQuaryCityListener);
            }
        });
    }

    private interface QuaryCityListener
	{
    	void onQuaryCity(String city);
	}

	/**
	 * Null until the first air-quality response parses.
	 */
	public AirQualityData getAirQualityData()
    {
        return mAirQData;
    }

    /**
     * Null after a successful update, and also before startWork.
     */
    public String getAQIQurayState()
    {
        return mCurrentState;
    }
    
    /**
     * Removes the listener, destroys the manager and clears the field; with no manager it only
     * clears the field.
     */
    private void stopLocation()
    {
		if(aMapLocManager != null)
		{
			if(mLocationListener != null)
			{
				aMapLocManager.removeUpdates(mLocationListener);
			}
			aMapLocManager.destory();
		}
		aMapLocManager = null;
    }
    
	/**
	 * Without network it returns at once and leaves the current state text unchanged.
	 */
	private void getCity(QuaryCityListener listener)
	{
		if (!NetworkStateReceiver.getInstance(mContext).isNetworkAvailable())
		{
			LogUtils.d(TAG, "getCity(), network is unavailable. just return");
			return;
		}
		
		// Stops locating and reports an error on the 12th run if no location arrived.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask()
		{
			int i = 0;

			@Override
			public void run()
			{
				i++;
				if (i == 12 && aMapLocation == null)
				{
					stopLocation();
					mCurrentState = mContext.getResources().getString(R.string.aqi_state_quray_city_error);
					notifyAirQualityStateChanged(mCurrentState);
					LogUtils.d(TAG, "LocationListener.onProviderDisabled()");
					timer.cancel();
				}
				else if (aMapLocation != null)
				{
					timer.cancel();
				}
			}
		};
		timer.schedule(task, 1000, 1000);

		// The "querying city" state is sent before location starts, so air-quality observers see
		// it at once.
		mCurrentState = mContext.getResources().getString(R.string.aqi_state_quray_for_city);
		notifyAirQualityStateChanged(mCurrentState);
		
		if(mGetCityHandler == null)
		{
			mGetCityHandler = new GetCityHandler();
		}
		// 定义监听器，后续处理定位成功后事件
		if(mLocationListener == null)
		{
			mLocationListener = new AMapLocationListener()
			{
		
				// The plain-platform Location overload is left empty; only the AMapLocation
				// overload below handles results.
				@Override
				public void onLocationChanged(Location location){}
		
				@Override
				public void onProviderDisabled(String provider)
				{
					mCurrentState = mContext.getResources().getString(R.string.aqi_state_quray_city_error);
					notifyAirQualityStateChanged(mCurrentState);
					LogUtils.d(TAG, "LocationListener.onProviderDisabled()");
				}
		
				@Override
				public void onProviderEnabled(String provider)
				{
					mCurrentState = mContext.getResources().getString(R.string.aqi_state_quray_for_city);
					notifyAirQualityStateChanged(mCurrentState);
					LogUtils.d(TAG, "LocationListener.onProviderEnabled()");
				}
		
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras)
				{
					LogUtils.d(TAG, "LocationListener.onStatusChanged()");
				}
		
				@Override
				public void onLocationChanged(AMapLocation location)
				{
					// Stored even when null, which keeps the timeout task running.
					aMapLocation = location;
					if (location != null)
					{
						LogUtils.d(TAG, "LocationListener.onLocationChanged(), Latitude=" + location.getLatitude() + ",Longitude=" + location.getLongitude());
						if (timer != null)
						{
							timer.cancel();
						}
						String city = location.getCity();
		
						// Remove the trailing city suffix.
						LogUtils.d(TAG, "in getCity(), city pre=" + city);
						// The suffix is removed only when lastIndexOf finds it starting at the
						// last character, and exactly one character is cut, so this works for a
						// one-character suffix. Example: city "AbcX" with filter "X" gives index
						// 3, which equals 4 - 1, so the result is "Abc".
						String filter = mContext.getResources().getString(R.string.pollute_city_filter);
						int index = (city == null) ? -1 : city.lastIndexOf(filter);
						if(index >= 0 && index == city.length() - 1)
						{
							city = city.substring(0, city.length()-1);
							LogUtils.d(TAG, "in getCity(), city post=" + city);
						}
						
						// Hands the city to the handler so the queries start on the handler's
						// thread, not the location callback's thread.
						Message msg = mGetCityHandler.obtainMessage(MSG_GET_CITY, city);
						mGetCityHandler.sendMessage(msg);
					
					}
				}
		
			};
		}
		
		// A fresh manager is fetched on each call and requests updates every 2000 ms with this
		// shared listener.
		aMapLocManager = LocationManagerProxy.getInstance(mContext);
		// 设置定位监听事件，2000 毫秒定位一次
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, mLocationListener);
	}

    /**
     * Runs the city listener for a non-empty city and then stops location so further fixes do not
     * repeat the queries; a null or empty city leaves location updates running.
     */
    private class GetCityHandler extends Handler
    {

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_GET_CITY:
			String city = (String)msg.obj;
			if(city != null && !city.isEmpty())
			{
				mQuaryCityListener.onQuaryCity(city);
				stopLocation();
			}
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
    };
    
    /**
     * The state text is set from the network check, but the query is sent in both cases. Success
     * with parsed data clears the state and sends the data; success that cannot be parsed sends
     * the "not supported" state; a non-zero result sends the "query error" state. A success with
     * null city or result returns early, leaving the "querying" state shown.
     */
    private void startUpdateAirQualityData(String city)
    {
        if (!NetworkStateReceiver.getInstance(mContext).isNetworkAvailable())
        {
            mCurrentState = mContext.getResources().getString(R.string.aqi_state_network_unavailable);
        }
        else
        {
            mCurrentState = mContext.getResources().getString(R.string.aqi_state_quray_for_aqi);
        }
        notifyAirQualityStateChanged(mCurrentState);
    	mPictureSyncTask.queryAirQuality(city, new PictureSyncTask.AirQualityQueryCompleteListener(){
            @Override
            public void onAirQualityQueryComplete(int resultCode, String city, Object result)
            {
                if(resultCode == 0)
                {
                    if(city == null || result == null)
                    {
                        return;
                    }
                    mAirQData = analyseAirQualityData(city, result);
                    if(mAirQData != null)
                    {
                        mCurrentState = null;
                        notifyAirQualityUpdate(mAirQData);
                    }
                    else
                    {
                        mCurrentState = mContext.getResources().getString(R.string.aqi_state_quray_aqi_nonsupport);
                        notifyAirQualityStateChanged(mCurrentState);
                    }
                    
                }
                else
                {
                    mCurrentState = mContext.getResources().getString(R.string.aqi_state_quray_aqi_error);
                    notifyAirQualityStateChanged(mCurrentState);
                }
            }
        });
    }

    /**
     * The response must be a String; the literal text "null" means no data. The text is
     * URL-decoded and parsed, and any missing or mistyped key throws a JSONException, which turns
     * the whole result into null rather than a partial object.
     */
    private AirQualityData analyseAirQualityData(String city, Object json)
    {
        AirQualityData airQData = null;

        	String data=(String)json;
            if(data.equals("null"))
            {
                LogUtils.d(TAG, "analyseAirQualityData, not get anly air quality data ,return");
                return airQData;
            }
            String decodedata=URLDecoder.decode(data);
            LogUtils.d(TAG, "analyseAirQualityData, data = " + decodedata);
            
            try
            {
            	JSONObject allData = new JSONObject(decodedata);
            	airQData = new AirQualityData();

            	airQData.mAPI =allData.getInt(AirQualityData.RESULT_API);
            	airQData.mCity =allData.getString(AirQualityData.RESULT_CITY);                    	
            	airQData.mCO =allData.getString(AirQualityData.RESULT_CO);
            	airQData.mNO2 =allData.getString(AirQualityData.RESULT_NO2);
            	airQData.mO3 =allData.getString(AirQualityData.RESULT_O3);
            	airQData.mSO2 =allData.getString(AirQualityData.RESULT_SO2);
            	airQData.mPM10 =allData.getString(AirQualityData.RESULT_PM10);
            	airQData.mPM2_5 =allData.getString(AirQualityData.RESULT_PM2_5);
            	airQData.mPrimaryPollutant = allData.getString(AirQualityData.RESULT_PP);
            	airQData.mQuality =allData.getString(AirQualityData.RESULT_QUALITY);
            	airQData.mTime =allData.getString(AirQualityData.RESULT_TIME);
             }

            catch (JSONException e)
            {
            	LogUtils.e(TAG, e);
            	airQData = null;
            }

        return airQData;
    }
    
    /**
     * The missing-network case is only logged; city and query go ahead anyway. currentCity is set
     * first, so observers get the city of the latest request.
     */
    private void startUpdateWeather(String city)
    {
        if (!NetworkStateReceiver.getInstance(mContext).isNetworkAvailable())
        {
            LogUtils.e(TAG, "startUpdateWeather network is not available");
        }
        
        currentCity = city;
        
        // When the telephony service gives no device id, a fixed all-nines id is sent instead.
        String deviceid = appContext.getTelService().getDeviceId();
        if (deviceid == null)
        {
            deviceid = "999999999";
        }
        mGetWeatherTask.queryWeather(city, "mobile", StringUtils.getString(deviceid), new GetWeatherTask.WeatherCompleteListener(){
            
            @Override
            public void onWeatherComplete(int resultCode, String city, Object result)
            {
                // A null result is logged; a non-zero code with a result is dropped silently.
                if (result == null)
                {
                     LogUtils.d(TAG, "onWeatherQueryComplete result is null");
                }
                else if (resultCode == 0)
                {
                     LogUtils.d(TAG, "Success to querry weather info!");
                     try
                      {
                        String data = (String) result;
                        LogUtils.d(TAG, "Weather data = " + data);
                        
                        // Both cached beans are overwritten before the null check, so a failed
                        // parse also clears the cache, and registerWeatherObserver stops replaying
                        // until a later success.
                        mRTWeatherBean = parseRTWeather(data);
                        mAqiBean = parseAqiWeather(data);
                        
                        if (mRTWeatherBean == null || mAqiBean == null)
                        {
                            return;
                        }
                        notifyWeatherUpdate(currentCity, mRTWeatherBean, mAqiBean);
                     }
                     catch (Exception e)
                     {
                         e.printStackTrace();
                     }

                }
            }
        });
    }

    /**
     * Needs rtnCode "0", compared ignoring case, and a non-empty "data" array; fields come from
     * the "actual" object of the first element. Returns null before the bean exists, but a missing
     * field after that returns the bean filled only up to that field.
     */
    public RTWeatherBean parseRTWeather(String data)
    {
        RTWeatherBean rtWeatherBean = null;
        if (null == data)
        {
            LogUtils.d(TAG, "parseWeatherJson, false, jsonStr is null!");
            return rtWeatherBean;
        }
        try
        {
            JSONObject jsonObj = new JSONObject(URLDecoder.decode(data));
            String rtnCode = jsonObj.getString("rtnCode");
            if (!rtnCode.equalsIgnoreCase("0"))
            {
                LogUtils.d(TAG, "parseWeatherJson, rtnCode is " + rtnCode + "msg is: " + jsonObj.getString("rtnMsg"));
                return rtWeatherBean;
            }
            JSONArray dataArray = jsonObj.getJSONArray("data");
            LogUtils.d(TAG, "parseWeatherJson, data is : "+  dataArray.toString());
            if (dataArray.length() == 0)
            {
                LogUtils.d(TAG, "parseWeatherJson, data is empty! ori rtn is: " +data);
                return rtWeatherBean;
            }
            rtWeatherBean = new RTWeatherBean();
            JSONObject rtWeatherObj = dataArray.getJSONObject(0).getJSONObject("actual");

            rtWeatherBean.setPublishTime(rtWeatherObj.getString("PTM"));
            rtWeatherBean.setFeelTemp(rtWeatherObj.getString("feelT"));
            rtWeatherBean.setFestival(rtWeatherObj.getString("ftv"));
            rtWeatherBean.setHighTemp(rtWeatherObj.getString("high"));
            rtWeatherBean.setHumiture(rtWeatherObj.getString("hum"));
            rtWeatherBean.setChinaDate(rtWeatherObj.getString("ldt"));
            rtWeatherBean.setLowTemp(rtWeatherObj.getString("low"));
            rtWeatherBean.setAirPressure(rtWeatherObj.getString("pre"));
            rtWeatherBean.setCurTemp(rtWeatherObj.getString("tmp"));
            rtWeatherBean.setVisibility(rtWeatherObj.getString("vis"));
            rtWeatherBean.setWeek(rtWeatherObj.getString("week"));
            rtWeatherBean.setWeather(rtWeatherObj.getString("wea"));
            rtWeatherBean.setWindDir(rtWeatherObj.getString("wd"));
            rtWeatherBean.setWindPower(rtWeatherObj.getString("wp"));
            rtWeatherBean.setWindSpeed(rtWeatherObj.getString("ws"));

        }
        catch (JSONException e)
        {
            Log.d(TAG, "JSONException=" + e);
            e.printStackTrace();
        }
        return rtWeatherBean;
    }

    /**
     * Same checks as parseRTWeather, reading the "air" object of the first element; the "pm2" key
     * feeds setPm25. A missing field after creation likewise returns a partly filled bean.
     */
    public AqiBean parseAqiWeather(String data)
    {
        AqiBean aqiBean = null;
        if (null == data)
        {
            Log.d(TAG, "parseWeatherJson, false, jsonStr is null!");
            return aqiBean;
        }
        try
        {
            JSONObject jsonObj = new JSONObject(URLDecoder.decode(data));
            String rtnCode = jsonObj.getString("rtnCode");
            if (!rtnCode.equalsIgnoreCase("0"))
            {
                Log.d(TAG, "parseWeatherJson, rtnCode is " + rtnCode + "msg is: " + jsonObj.getString("rtnMsg"));
                return aqiBean;
            }
            JSONArray dataArray = jsonObj.getJSONArray("data");
            if (dataArray.length() == 0)
            {
                System.out.println("parseWeatherJson, data is empty! ori rtn is: " +data);
                return aqiBean;
            }
            aqiBean = new AqiBean();
            JSONObject aqirObj = dataArray.getJSONObject(0).getJSONObject("air");

            aqiBean.setAqi(aqirObj.getString("aqi"));
            aqiBean.setCo(aqirObj.getString("co"));
            aqiBean.setNo2(aqirObj.getString("no2"));
            aqiBean.setO3(aqirObj.getString("o3"));
            aqiBean.setPm10(aqirObj.getString("pm10"));
            aqiBean.setPm25(aqirObj.getString("pm2"));
            aqiBean.setSo2(aqirObj.getString("so2"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return aqiBean;
    }
    
    
    /**
     * Receives the city and both beans together; never called with a null bean.
     */
    public interface WeatherObserver
    {
        void onWeatherUpdate(String currentCity, RTWeatherBean mRTWeatherBean, AqiBean mAqiBean);
    }
    
    //Version Manager ...
    public interface VersionObserver
    {
        public void onQueryVersionInfoComplete(VersionInfo versionInfo);
    }
    
    /**
     * Inner non-static class; toString reads the outer mContext for its labels.
     */
    public class VersionInfo
    {
        // Version info
        final static String KEY_CONFIG_TIME         = "config_time";
        final static String KEY_MIN_ANDROID_VERSION = "min_android_ver";
        final static String KEY_APK_VERSION         = "apk_ver";
        final static String KEY_APK_SIZE            = "apk_size";
        final static String KEY_APK_FILE_MD5        = "apk_md5";
        final static String KEY_APK_FILE_URL        = "apk_url";
        final static String KEY_APK_DISC            = "apk_disc";
        
        private long    mConfigTime;
        private int     mMinAndroidVersion;
        private String  mApkVersion;
        private long    mApkSize;
        private String  mApkFileMD5;
        private String  mApkFileUrl;
        private List<String>   mApkUpdateDiscription;
        /**
         * One formatter per instance, using the default locale and time zone.
         */
        private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


        /**
         * Clears the description list in place instead of dropping it, so a list already returned
         * by getApkUpdateDiscription is emptied too.
         */
        public void reset()
        {
            mConfigTime = 0;
            mMinAndroidVersion = 0;
            mApkVersion = null;
            mApkSize = 0;
            mApkFileMD5 = null;
            mApkFileUrl = null;
            if(mApkUpdateDiscription != null)
                mApkUpdateDiscription.clear();
        }
        
        /**
         * mConfigTime is taken as epoch milliseconds; for example 0 formats as 1970-01-01 00:00:00
         * only when the default time zone is UTC.
         */
        public String getConfigTime() {
        	Date date = new Date(mConfigTime);
        	String timestring = this.mDateFormat.format(date);	
        	return timestring;
        }
        
        public long getConfigTimeMS() {
			return mConfigTime;
		}
        
        void setConfigTime(long configTime) {
			this.mConfigTime = configTime;
		}
        public int getMinAndroidVersion() {
          return mMinAndroidVersion;
        }
        
        void setMinAndroidVersion(int minAndroidVersion) {
          this.mMinAndroidVersion = minAndroidVersion;
        }

        public String getApkVersion() {
          return mApkVersion;
        }
        
        void setApkVersion(String apkVersion) {
          this.mApkVersion = apkVersion;
        }
        
        public long getApkSize() {
          return mApkSize;
        }
        
        void setApkSize(long apkSize) {
          this.mApkSize = apkSize;
        }
        
        public String getApkFileMd5() {
          return mApkFileMD5;
        }
        
        void setApkFileMd5(String apkFileMD5) {
          this.mApkFileMD5 = apkFileMD5;
        }
        
        public String getApkFileUrl() {
          return mApkFileUrl;
        }
        
        void setApkFileUrl(String apkFileUrl) {
          this.mApkFileUrl = apkFileUrl;
        }
        
        public List<String> getApkUpdateDiscription() {
          return mApkUpdateDiscription;
        }
        
        void setApkUpdateDiscription(List<String> apkUpdateDiscription) {
          this.mApkUpdateDiscription = apkUpdateDiscription;
        }

        public boolean needUpdate(Context context)
        {
            if(mApkVersion == null)
                return false;
            
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            if(currentapiVersion < mMinAndroidVersion)
                return false;
            
            boolean required = false;
            
            PackageManager pkg = context.getPackageManager();
            PackageInfo packInfo;
            try
            {
                packInfo = pkg.getPackageInfo(context.getPackageName(), 0);
                String currentVer = packInfo.versionName.substring(0, 8);
                String oldVer = mApkVersion.substring(0, 8);
                if(!currentVer.equals(oldVer))
                {        
                    if(currentVer.compareToIgnoreCase(oldVer) < 0)
                        required = true;
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            return required;
        }
        
        
        /**
         * Builds three labelled parts: the server version up to its first underscore, the
         * formatted release time, and each update note on its own line indented by four spaces.
         * mApkVersion must be non-null here.
         */
        @Override
        public String toString()
        {
        	String retvalue = mContext.getString(R.string.version_code);
        	retvalue += mApkVersion.split("_")[0];
        	
            retvalue += "\n";
            
        	retvalue += mContext.getString(R.string.release_time);
        	Date date = new Date(mConfigTime);
        	String timestring = this.mDateFormat.format(date);	
        	retvalue += timestring;
            
            retvalue += "\n";
            
            retvalue += mContext.getString(R.string.update_notice);
            retvalue += "\n";
            if(mApkUpdateDiscription != null)
            {
                for(int i=0;i<mApkUpdateDiscription.size();i++){
                	retvalue += "    "+mApkUpdateDiscription.get(i);
                    retvalue += "\n";            	
                }
            }
            
            return retvalue;
        }
    }
    
    /**
     * True only when the package source folder starts with "/system/app"; a null context or a
     * failed package lookup gives false.
     */
    public static final boolean isAPKBuildIn(Context context)
    {
        boolean isBuildIn = false;
        if(context != null)
        {
            PackageManager pkg = context.getPackageManager();
            PackageInfo packInfo;
            try
            {
                packInfo = pkg.getPackageInfo(context.getPackageName(), 0);
                String srcdir = packInfo.applicationInfo.sourceDir;
                LogUtils.v(TAG, "Current APK Source Dir=" + srcdir);
                if(srcdir != null)
                {
                    isBuildIn = srcdir.startsWith("/system/app");
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                LogUtils.e(TAG, e);
            }
        }
        
        return isBuildIn;
    }
    
    /**
     * The new observer is called at once with the current mVersionInfo, which is null until the
     * first version response has parsed.
     */
    public void registerVersionObserver(VersionObserver observer)
    {
        if(observer != null && !mVersionObservers.contains(observer))
        {
            mVersionObservers.add(observer);
            observer.onQueryVersionInfoComplete(mVersionInfo);
        }
    }

    public void unregisterVersionObserver(VersionObserver observer)
    {
        mVersionObservers.remove(observer);
    }
    
    public VersionInfo getVersionInfo()
    {
        return mVersionInfo;
    }
    
    /**
     * Nothing is sent while no version info exists.
     */
    private void notifyVersionInfoQueryComplete()
    {
        if(mVersionInfo != null)
        {
            int count = mVersionObservers.size();
            for (int i = 0; i < count; i++)
            {
                VersionObserver observer = mVersionObservers.get(i);
                observer.onQueryVersionInfoComplete(mVersionInfo);
            }
        }
    }
    
    /**
     * Public, but it uses mPictureSyncTask, so it needs startWork to have run; a non-zero result
     * is only logged.
     */
    public void downloadVersionInfo()
    {
        LogUtils.d(TAG, "downloadVersionInfo()");
        mPictureSyncTask.downloadVersionInfo(new PictureSyncTask.DownloadVersionInfoCompleteListener(){

            @Override
            public void onDownloadVersionInfoComplete(int resultCode, Object result)
            {
                if(resultCode == 0)
                {
                    analyseVersionInfo(result);
                }
                else
                {
                    LogUtils.e(TAG, "in onDownloadVersionInfoComplete() return resultCode=" + resultCode);
                    return;
                }
            }
            
        });
    }
    
    /**
     * The same VersionInfo object is reused after reset, so callers holding it see the new values.
     * Observers are notified only if every key parses; on a JSON error the object stays reset or
     * partly filled, with no notification, and getVersionInfo still returns it.
     */
    private void analyseVersionInfo(Object json)
    {
        if(json == null)
            return;
        
        String info = (String)json;
        
        LogUtils.d(TAG, "analyseVersionInfo(), info=" + info);
        
        // 2. Analyse json data from server
        if(mVersionInfo == null)
            mVersionInfo = new VersionInfo();
        else
            mVersionInfo.reset();
        
        try
        {
            JSONObject updateJsonObj = new JSONObject(info);
            long configTime = updateJsonObj.getLong(VersionInfo.KEY_CONFIG_TIME);
            mVersionInfo.setConfigTime(configTime);

            int minAndroidVersion = updateJsonObj.getInt(VersionInfo.KEY_MIN_ANDROID_VERSION);
            mVersionInfo.setMinAndroidVersion(minAndroidVersion);

            String apkVersion = updateJsonObj.getString(VersionInfo.KEY_APK_VERSION);
            mVersionInfo.setApkVersion(apkVersion);

            long apkSize = updateJsonObj.getLong(VersionInfo.KEY_APK_SIZE);
            mVersionInfo.setApkSize(apkSize);

            String apkFileUrl = updateJsonObj.getString(VersionInfo.KEY_APK_FILE_URL);
            mVersionInfo.setApkFileUrl(apkFileUrl);

            String apkFileMD5 = updateJsonObj.getString(VersionInfo.KEY_APK_FILE_MD5);
            mVersionInfo.setApkFileMd5(apkFileMD5);

            // Empty or null description strings are dropped; an empty array stores null rather
            // than an empty list.
            JSONArray updateDiscJsonArray = updateJsonObj.getJSONArray(VersionInfo.KEY_APK_DISC);
            int len = updateDiscJsonArray.length();
            if(len > 0){
              List<String> apkUpdateDiscription = new ArrayList<String>();
              String disc = null;
              for(int i = 0; i < len; i++)
              {
                  disc = updateDiscJsonArray.getString(i);
                  if(disc != null && !disc.isEmpty())
                      apkUpdateDiscription.add(disc);
              }
              mVersionInfo.setApkUpdateDiscription(apkUpdateDiscription);
            }
            else {
              mVersionInfo.setApkUpdateDiscription(null);
            }
            notifyVersionInfoQueryComplete();
        }
        catch(JSONException e)
        {
            LogUtils.e(TAG, e);
        }
    }
    

}
