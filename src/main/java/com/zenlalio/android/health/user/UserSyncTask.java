/*
 * Turns user records into form posts for the user sync server and passes them, with a listener, to
 * an AsyncUserHandler. The account id, server id and session are copied from the ZalreLorInfo once
 * at construction and added to the requests that send form values. Add and update send the user as
 * a one-element users JSON array, URL-encoded under userinfo, plus an optional local photo path;
 * photo download derives a local file name from the URL. analyseUserInfoFromServiceData parses a
 * fetch-all response and accepts it only for this account. After quit the task cannot be reused.
 */
package com.zenlalio.android.health.user;

import com.zenlalio.android.health.zalrelor.ZalreLorInfo;
import com.zenlalio.android.health.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UserSyncTask {
    private static final String TAG = "UserSyncTask";

    private AsyncUserHandler mHandler;
    /**
     * Account id from the ZalreLorInfo; sent as coolyun_id and compared against responses in
     * analyseUserInfoFromServiceData.
     */
    private String mCoolYunId;
    private String mServerID;
    private String mSession;
    
    /**
     * Form and JSON keys shared by the requests below; POST_PARAM_ZALRELOR_ID is used both as a
     * form field and inside the delete JSON.
     */
    public static final String POST_PARAM_ZALRELOR_ID="coolyun_id";
    public static final String POST_PARAM_SERVER_ID="serverid";
    public static final String POST_PARAM_SESSION="session";
    public static final String POST_PARAM_USER_ID="user_id";
    public static final String POST_PARAM_USERS="users";
    public static final String POST_PARAM_USERINFO="userinfo";
	

    public UserSyncTask(ZalreLorInfo zalreLorInfo) {
        LogUtils.d(TAG, "UserSyncTask() <init>");
        mCoolYunId = zalreLorInfo.mUserID;
        mServerID = zalreLorInfo.mServerID;
        mSession = zalreLorInfo.mSession;
        mHandler = new AsyncUserHandler();
    }

    public interface AddUserCompleteListener {
        void onAddUserComplete(String result, int errorCode);
    }
    
    public interface DeleteUserCompleteListener {
        void onDeleteUserComplete(String result, int errorCode);
    }
    
    public interface UpdateUserInfoToServiceCompleteListener {
        void onUpdateUserInfoToServiceComplete(String result, int errorCode);
    }
    
    public interface UpdateUserPhotoToServiceCompleteListener {
        void onUpdateUserPhotoToServiceComplete(String result, int errorCode);
    }
    
    public interface GetUserPhotoFromServiceCompleteListener {
        void onGetUserPhotoFromServiceCompletet(String result, int errorCode,String filePath);
    }

    public interface GetAllUserInfoFromServiceCompleteListener {
        boolean onGetAllUserInfoFromServiceComplete(Object result, int errorCode);
    }

    /**
     * Quits the handler and drops it, so later requests that reach the handler throw
     * NullPointerException.
     */
    public void quit() {
        mHandler.quit();
        mHandler = null;
    }

    public void getAllUserInfoFromService(GetAllUserInfoFromServiceCompleteListener listener) {
        LogUtils.d(TAG, "getAllUserInfoFromService()");
        HashMap<String, String> contentMap = new HashMap<String, String>();
        contentMap.put(POST_PARAM_ZALRELOR_ID, mCoolYunId);
        contentMap.put(POST_PARAM_SERVER_ID, mServerID);
        contentMap.put(POST_PARAM_SESSION, mSession);
        mHandler.getAllUserInfo(contentMap, listener);   
    }

    /**
     * Returns the users array only when the response parses, its coolyun_id equals this task's
     * account id and the array is non-empty; otherwise null.
     */
    public JSONArray analyseUserInfoFromServiceData(Object result) {
        String data = null;
        String coolYunId = null;
        JSONArray userList = null;

        if (result == null) {
            LogUtils.d(TAG, "analyseUserInfoFromServiceData(), return null becuase param is null");
            return userList;
        }
        

        // result must be a String, or the cast throws ClassCastException; the one-argument decode
        // uses the platform default charset.
        data = URLDecoder.decode((String)result);
        LogUtils.d(TAG, "analyseUserInfoFromServiceData(), data = " + data);

        try {
            JSONObject jObject = new JSONObject(data);
            coolYunId = jObject.getString(POST_PARAM_ZALRELOR_ID);
            userList = jObject.getJSONArray(POST_PARAM_USERS);
        } catch (JSONException E) {
            LogUtils.e(TAG, E);
        }

        if (coolYunId != null && coolYunId.equals(mCoolYunId) && userList!= null && userList.length() > 0) {
            return userList;
        }

        LogUtils.d(TAG, "analyseUserInfoFromServiceData(), return null array is null");
        return null;
    }

    public void addUser(User user, AddUserCompleteListener listener) {
        LogUtils.d(TAG, "addUser()");
        if (user == null) {
            LogUtils.d(TAG, "getUserById() return null");
            return;
        }

        // Server-side identity goes in plain form fields, while the user record itself travels in
        // the JSON below.
        HashMap<String, String> contentMap = new HashMap<String, String>();
        contentMap.put(POST_PARAM_ZALRELOR_ID, mCoolYunId);
        contentMap.put(POST_PARAM_SERVER_ID, mServerID);
        contentMap.put(POST_PARAM_SESSION, mSession);
        contentMap.put(POST_PARAM_USER_ID, user.getUserId());
        

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        // The record filled by user.getUserInfo is wrapped as users: [record], the same shape
        // updateUserInfoToService sends.
        user.getUserInfo(jsonObj);
        jsonArray.put(jsonObj);

        JSONObject jObject = new JSONObject();
        try {
            jObject.put(POST_PARAM_USERS, jsonArray);
        } catch (JSONException e1) {
            LogUtils.e(TAG, e1);
        }
        LogUtils.d(TAG, "addUser(), JSON data is:" + jObject.toString());

        
        // filePath stays null unless the user has photo type 0 and a non-empty file name; a null
        // path is passed on otherwise.
        String filePath = null;
        // photo type 0 is a custom photo stored in the app's image directory
        if(user.getPhotoType() == 0){
            String photofilename =user.getPhotoFileName();
            if(photofilename != null && !photofilename.isEmpty()){
                filePath = "/data/data/com.zenlalio.android.health/image/"+photofilename;
            }else{
                LogUtils.d(TAG, "getPhotoFilePath() return null");
            }
        }else{
            LogUtils.d(TAG, "photo type is not custom photo");
        }
        
        try {
            // If UTF-8 encoding fails the userinfo field is left out but the request is still
            // sent.
            contentMap.put(POST_PARAM_USERINFO, URLEncoder.encode(jObject.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, e);
        }
        mHandler.addUser(user.getUserId(), contentMap,listener,filePath);
    }
    
    public void deleteUser(User user, DeleteUserCompleteListener listener) {
        LogUtils.d(TAG, "deleteUser()");
        if (user == null) {
            LogUtils.d(TAG, "getUserById() return null");
            return;
        }
        // Delete sends no top-level coolyun_id; the account id and user id go inside the single
        // users entry instead.
        String userId = user.getUserId();
        HashMap<String, String> contentMap = new HashMap<String, String>();
        contentMap.put(POST_PARAM_SERVER_ID, mServerID);
        contentMap.put(POST_PARAM_SESSION, mSession);
        
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObj = new JSONObject();  
        try{
            jsonObj.put(POST_PARAM_ZALRELOR_ID, mCoolYunId);
            jsonObj.put(POST_PARAM_USER_ID, userId);
        }catch(JSONException e){
            LogUtils.e(TAG, e);
        }
        jsonArray.put(jsonObj);
    
        JSONObject usersObj = new JSONObject();
        try {
            usersObj.put(POST_PARAM_USERS, jsonArray);
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
        
        // The one-argument encode uses the platform default charset, unlike addUser which names
        // UTF-8.
        contentMap.put(POST_PARAM_USERINFO, URLEncoder.encode(usersObj.toString() ));
        mHandler.deleteUser(userId, contentMap, listener);        
    }
    
    public void updateUserInfoToService(User user, UpdateUserInfoToServiceCompleteListener listener,boolean needUpdatePhotoFile){
        LogUtils.d(TAG, "updateUserInfoToService()");
        if (user == null) {
            LogUtils.d(TAG, "getUserById() return null");
            return;
        }

        HashMap<String, String> contentMap = new HashMap<String, String>();
        contentMap.put(POST_PARAM_ZALRELOR_ID, mCoolYunId);
        contentMap.put(POST_PARAM_SERVER_ID, mServerID);
        contentMap.put(POST_PARAM_SESSION, mSession);
        contentMap.put(POST_PARAM_USER_ID, user.getUserId());
        

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObj = new JSONObject();        
        user.getUserInfo(jsonObj);
        jsonArray.put(jsonObj);

        JSONObject jObject = new JSONObject();
        try {
            jObject.put(POST_PARAM_USERS, jsonArray);
        } catch (JSONException e1) {
            LogUtils.e(TAG, e1);
        }
        LogUtils.d(TAG, "updateUserInfoToService(), JSON data is:" + jObject.toString());

        
        // A photo path is passed only when needUpdatePhotoFile is set and the user has photo type
        // 0 with a non-empty file name; e.g. false gives null even for a type 0 photo.
        String filePath = null;
      
        if(needUpdatePhotoFile ){
            if( user.getPhotoType() == 0 ){
                 if( user.getPhotoFileName()!= null && !user.getPhotoFileName().isEmpty()){
                        filePath = "/data/data/com.zenlalio.android.health/image/"+user.getPhotoFileName();
                 }
            }
        }    
        contentMap.put(POST_PARAM_USERINFO, URLEncoder.encode(jObject.toString()));
        mHandler.syncUserInfo(user.getUserId(), contentMap, listener,filePath);

    }
    
    public void updateUserPhotoToService(User user, UpdateUserPhotoToServiceCompleteListener listener){
        LogUtils.d(TAG, "updateUserPhotoToService()");
        if (user == null) {
            LogUtils.d(TAG, "updateUserPhotoToService, getUserById() return null");
            return;
        }

         // Without a file name nothing is sent and the listener is not called.
         String photofilename = user.getPhotoFileName();
         if( photofilename == null || photofilename.isEmpty()){
             LogUtils.d(TAG, "updateUserPhotoToService, getPhotoFilePath() return null");
             return;
         }
         String filePath = "/data/data/com.zenlalio.android.health/image/"+photofilename;
         String userId = user.getUserId();

         // Only ids are posted here; filePath is passed to the handler alongside them.
         HashMap<String, String> contentMap = new HashMap<String, String>();
         contentMap.put(POST_PARAM_SERVER_ID, mServerID);
         contentMap.put(POST_PARAM_SESSION, mSession);
         contentMap.put(POST_PARAM_ZALRELOR_ID, mCoolYunId);
         contentMap.put(POST_PARAM_USER_ID, userId);
         mHandler.updateUserPhoto(userId, filePath, contentMap, listener);
    }
    
    public void getUserPhotoFromService(User user, GetUserPhotoFromServiceCompleteListener listener,String fileurl){
        LogUtils.d(TAG, "getUserPhotoFromService(), fileurl = "+fileurl);
        // A null URL returns without calling the listener; user must be non-null since its id is
        // read below.
        if( fileurl == null ){
            LogUtils.d(TAG, "getUserPhotoFromService, fileurl is null");
            return;
        }  
        
        String userId =user.getUserId();
        // The local name is the text after the last slash: lastIndexOf("") returns the string
        // length, so end exceeds any slash index and the substring runs to the end, e.g.
        // .../img/a.jpg gives a.jpg.
        int start = fileurl.lastIndexOf('/');
        int end =fileurl.lastIndexOf("");
        String filePath = "";
        // A URL with no slash, or only one at index 0, gets no local path and nothing is
        // requested.
        if(start > 0){     
            if(end > start){
                filePath = fileurl.substring(start+1,end);
            }else{
                filePath = fileurl.substring(start+1);
            }
            filePath = "/data/data/com.zenlalio.android.health/image/"+filePath;
            mHandler.getUserPhoto(userId, fileurl, filePath, listener);
        }else{
            LogUtils.d(TAG, "getUserPhotoFromService, filepath is null");
        }
        
    }
}
