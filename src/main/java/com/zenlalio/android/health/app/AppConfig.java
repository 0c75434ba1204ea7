/*
 * Keeps the app's persistent settings and user state in Android SharedPreferences, through static
 * getter and setter pairs. Each pair names its own preferences file and key, and its defaults, so
 * the getter returns a fixed value until the matching setter has run. Every setter writes with
 * commit(), which saves to disk before it returns, and ignores the boolean it returns. Some
 * setters read the current value first and then write a new one: the step counter, the distance
 * total and the list of deleted step records. The class itself holds no state; any component with
 * a Context sees the same stored values.
 */
package com.zenlalio.android.health.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.api.maps.model.LatLng;
import com.zenlalio.android.common.ui.model.ChallengeAchie;
import com.zenlalio.android.health.zalrelor.BaseUserInfo;
import com.zenlalio.android.health.zalrelor.ZalreLorInfo;

import java.util.Map;

/**
 * Holds no fields and has only static methods, so every call goes back to the preferences file it
 * names.
 */
public class AppConfig
{

    /**
     * Returns false until setLoginPreference has stored a value in the "log_in" file.
     */
    public static boolean getLoginPreference(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences("log_in", Context.MODE_PRIVATE);
        boolean value = sp.getBoolean("is_login", false);
        return value;
    }

    /**
     * isLogin is a boxed Boolean, so passing null throws a NullPointerException when it is unboxed
     * for putBoolean.
     */
    public static void setLoginPreference(Context context,Boolean isLogin)
    {
        SharedPreferences sp = context.getSharedPreferences("log_in", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_login", isLogin);
        //提交编辑内容
        editor.commit();
    }
    /** 获取用户的授权状态信息 */
    public static boolean getLicensePreference(Context mContext)
    {
        // Stays false until setLicensePreference runs; no method in this class sets it back to
        // false.
        SharedPreferences sp = mContext.getSharedPreferences("License", Context.MODE_PRIVATE);
        boolean value = sp.getBoolean("Accepte", false);
        return value;
    }
    /** 记录用户的授权状态信息 */
    public static void setLicensePreference(Context mContext)
    {
        // Takes no flag and always stores true, so acceptance can only be recorded, not withdrawn,
        // through this class.
        SharedPreferences sp = mContext.getSharedPreferences("License", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("Accepte", true);
        //提交编辑内容
        editor.commit();
    }


    /** 记录用户是否首次开启软件 */
    public static boolean getMainPreference(Context mContext) {
        // A false result means setMainPreference has not yet run on this install.
        SharedPreferences sp = mContext.getSharedPreferences("main_activity", Context.MODE_PRIVATE);
        boolean value = sp.getBoolean("first_main", false);
        return value;
    }

    /** 记录用户是否首次开启软件 */
    public static void setMainPreference(Context mContext)
    {
        SharedPreferences sp = mContext.getSharedPreferences("main_activity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("first_main", true);
        //提交编辑内容
        editor.commit();
    }

    /**
     * 记录用户信息
     * @param mContext
     * @param name
     * @param nickname
     * @param session
     * @param serverid
     * @param id
     * @param mood
     */
    public static void setUserInfo(Context mContext,String name,String nickname,
                                String session,String serverid,String id,String mood,String icon_url)
    {
        // All seven values go into one editor and one commit, so a reader never sees half of an
        // update. A null string passed to putString removes that key, and the getter then returns
        // its default.
        SharedPreferences prefs = mContext.getSharedPreferences("main_user_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_name", name);
        editor.putString("user_nickname", nickname);
        editor.putString("user_session", session);
        editor.putString("user_serverid", serverid);
        editor.putString("user_id", id);
        editor.putString("user_mood", mood);
        editor.putString("iconurl", icon_url);
        editor.commit();
    }

    //获取用户信息
    public static ZalreLorInfo getUserInfoLocation(Context mContext){
        // Builds a new object on every call. Keys that were never written come back as "", except
        // the user id, which comes back as "guest"; that is how a missing login shows up to
        // callers.
        ZalreLorInfo mCoolInfo = new ZalreLorInfo();
        SharedPreferences prefs = mContext.getSharedPreferences("main_user_sp", Context.MODE_PRIVATE);
        mCoolInfo.mUserName = prefs.getString("user_name", "");
        mCoolInfo.mUserNickName = prefs.getString("user_nickname", "");
        mCoolInfo.mSession = prefs.getString("user_session", "");
        mCoolInfo.mServerID = prefs.getString("user_serverid", "");
        mCoolInfo.mUserID = prefs.getString("user_id", "guest");
        mCoolInfo.mMood = prefs.getString("user_mood", "");
        mCoolInfo.mUserPhotoUrl = prefs.getString("iconurl", "");
        return mCoolInfo;
    }

    /**
     * 记录用户个人基础信息
     * @param mContext
     * @param date
     * @param stature
     * @param weight
     * @param sex
     */
    public static void setUserBaseInfo(Context mContext,String weight,String date,String stature,int sex)
    {
        // The parameter order is weight, date, stature, sex, which is not the javadoc order, so
        // callers must pass the weight first.
        SharedPreferences prefs = mContext.getSharedPreferences("user_base_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("base_user_birthday", date);
        editor.putString("base_user_stature", stature);
        editor.putString("base_user_weight", weight);
        editor.putInt("base_user_sex", sex);
        editor.commit();
    }

    /**
     * 获取个人原始信息
     * @param mContext
     * @return  个人基础信息包括：生日，身高，体重，性别
     */
    public static BaseUserInfo getBaseUserInfo(Context mContext)
    {
        BaseUserInfo mUserInfo = new BaseUserInfo();
        SharedPreferences prefs = mContext.getSharedPreferences("user_base_info", Context.MODE_PRIVATE);
        // Because the default is "", a field that was never stored reaches the setter as an empty
        // string.
        String birthday = prefs.getString("base_user_birthday", "");
        if(null != birthday)
            mUserInfo.setBirthday(birthday);
        String stature = prefs.getString("base_user_stature", "");
        if(null != stature)
            mUserInfo.setStature(stature);
        String weight = prefs.getString("base_user_weight", "");
        if(null != weight)
            mUserInfo.setWeight(weight);
        // -1 marks a sex that has not been set yet, so it can be told apart from any value that
        // was stored.
        int sex = prefs.getInt("base_user_sex", -1);
        mUserInfo.setSex(sex);
        return mUserInfo;
    }

    /**
     * @return 每日目标步数，默认1000步
     */
    public static int getStepAmountOfDay(Context mContext)
    {
        SharedPreferences sp = mContext.getSharedPreferences("step_amount", Context.MODE_PRIVATE);
        // The default of 1000 applies only until setStepAmountOfDay stores a goal.
        return sp.getInt("step_amount", 1000);
    }

    /** 记录每日目标步数 */
    public static void setStepAmountOfDay(Context mContext, int amount)
    {
        SharedPreferences sp = mContext.getSharedPreferences("step_amount", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("step_amount", amount);
        editor.commit();
    }

    //获取步数
    public static int getStepTimes(Context mContext) {

        SharedPreferences sp = mContext.getSharedPreferences("step_times", Context.MODE_PRIVATE);
        // 0 when nothing has been counted, or after a reset through the two-argument setter.
        return sp.getInt("step_times", 0);
    }

    //自增一步,记录步数
    public static void setStepTimes(Context mContext) {
        // Reads the stored count and writes it back plus one; for example, a stored 41 becomes 42.
        // The read and the write are separate steps, each opening the same file.
        int times = getStepTimes(mContext);
        times++;
        SharedPreferences sp = mContext.getSharedPreferences("step_times", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("step_times", times);
        editor.commit();
    }

    //记录步数
    public static void setStepTimes(Context mContext, int times) {

        SharedPreferences sp = mContext.getSharedPreferences("step_times", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("step_times", times);
        editor.commit();
    }

    //获取距离
    public static float getStepDistance(Context mContext) {

        SharedPreferences sp = mContext.getSharedPreferences("step_distance", Context.MODE_PRIVATE);
        // Returns 0 when no distance has been stored.
        return sp.getFloat("step_distance", 0);
    }

    //累加距离并记录
    public static void setStepDistance(Context mContext, float kilometers) {
        // Adds to the stored total rather than replacing it; for example, a stored 2.5 plus 0.8
        // gives 3.3. Values are floats, so long sums keep only about seven significant digits.
        float distance = getStepDistance(mContext);
        distance += kilometers;
        SharedPreferences sp = mContext.getSharedPreferences("step_distance", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat("step_distance", distance);
        editor.commit();
    }

    //直接记录距离
    public static void setStepDistance2(Context mContext, float kilometers) {

        // Replaces the stored distance with the given value, unlike setStepDistance, which adds to
        // it.
        SharedPreferences sp = mContext.getSharedPreferences("step_distance", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat("step_distance", kilometers);
        editor.commit();
    }

    //获取本步数的获取方式
    public static int getStepType(Context mContext) {

        SharedPreferences sp = mContext.getSharedPreferences("step_type", Context.MODE_PRIVATE);
        // Returns 0 when no type has been stored.
        return sp.getInt("step_type", 0);
    }

    // 本次记录步数的方式
    public static void setStepType(Context mContext, int type) {

        SharedPreferences sp = mContext.getSharedPreferences("step_type", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("step_type", type);
        editor.commit();
    }

    //获取模式
    public static int getStepMode(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("step_mode_info", Context.MODE_PRIVATE);
        // Returns 0 when no mode has been stored.
        return sp.getInt("step_mode", 0);
    }

    // 设置模式信息
    public static void setStepMode(Context mContext, int step_mode) {
        SharedPreferences sp = mContext.getSharedPreferences("step_mode_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("step_mode", step_mode);
        editor.commit();
    }

    //设置达成时间进度信息
    public static void setChallengeAchie(Context mContext,int index,long time) {

        // Maps index 0 to 6 onto the seven challenge keys; for example, index 5 writes
        // "challenge_half_ma". Any other index writes no key, but the empty commit still runs.
        SharedPreferences sp = mContext.getSharedPreferences("challenge_achie", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if(index == 0) editor.putLong("challenge_1kilo", time);
        else if(index == 1) editor.putLong("challenge_5kilo", time);
        else if(index == 2) editor.putLong("challenge_10kilo", time);
        else if(index == 3) editor.putLong("challenge_15kilo", time);
        else if(index == 4) editor.putLong("challenge_20kilo", time);
        else if(index == 5) editor.putLong("challenge_half_ma", time);
        else if(index == 6) editor.putLong("challenge_full_ma", time);
        editor.commit();
    }

    //获取达成时间列表信息
    public static ChallengeAchie getChallengeAchie(Context mContext) {

        // Any missing key reads as 0, so 0 in a field means no time has been stored for that
        // challenge.
        ChallengeAchie mode = new ChallengeAchie();
        SharedPreferences sp = mContext.getSharedPreferences("challenge_achie", Context.MODE_PRIVATE);
        long time = sp.getLong("challenge_1kilo", 0);
        mode.setChal1kil(time);
        time = sp.getLong("challenge_5kilo", 0);
        mode.setChal5kil(time);
        time = sp.getLong("challenge_10kilo", 0);
        mode.setChal10kil(time);
        time = sp.getLong("challenge_15kilo", 0);
        mode.setChal15kil(time);
        time = sp.getLong("challenge_20kilo", 0);
        mode.setChal20kil(time);
        time = sp.getLong("challenge_half_ma", 0);
        mode.setChalHalfMA(time);
        time = sp.getLong("challenge_full_ma", 0);
        mode.setChalFullMA(time);
        return mode;
    }

    //记录最近一次达成是什么时候？
    public static void setStepNewRecord(Context mContext, long time) {

        SharedPreferences sp = mContext.getSharedPreferences("step_new_record", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("step_new_record", time);
        editor.commit();
    }

    //最近一次达成是什么时候
    public static long getStepNewRecord(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("step_new_record", Context.MODE_PRIVATE);
        // Returns 0 when no record time has been stored.
        return sp.getLong("step_new_record", 0);
    }

    //去服务器获取用户信息是否成功
    public static boolean getUserFromServiceFlag(Context mContext) {
        // Returns false until setUserFromServiceFlag stores true.
        SharedPreferences sp = mContext.getSharedPreferences("get_user_flag", Context.MODE_PRIVATE);
        boolean value = sp.getBoolean("get_user_flag", false);
        return value;
    }

    //去服务器获取用户信息
    public static void setUserFromServiceFlag(Context mContext,boolean flag)
    {
        SharedPreferences sp = mContext.getSharedPreferences("get_user_flag", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("get_user_flag", flag);
        editor.commit();
    }

    /**
     * 删除计步记录标记
     * @param context
     * @return
     */
    public static Map<String, String> getDeleteStepRecordPreference(Context context){
        SharedPreferences sp = context.getSharedPreferences("delete_record", Context.MODE_PRIVATE);
        // getAll returns every entry in the file, including the int under "count". The unchecked
        // cast does not convert it, so callers must skip "count" or read it as an Integer, or they
        // get a ClassCastException. Android documents that this returned map must not be modified.
        Map<String, String> map = (Map<String, String>) sp.getAll();
        return map;
    }

    /**
     * 删除计步记录标记
     * @param stepId
     */
    public static void setDeleteStepRecordPreference(Context context, String stepId){
        SharedPreferences sp = context.getSharedPreferences("delete_record", Context.MODE_PRIVATE);

        // "count" is the next free index; it is 0 in an empty or cleared file.
        int count = sp.getInt("count", 0);

        SharedPreferences.Editor editor = sp.edit();
        // The pre-increment stores the new size, and count-1 gives the slot; for example, count 3
        // stores count 4 and step_id_3. A repeated id gets a new slot, so duplicates are kept.
        editor.putInt("count", ++count);
        editor.putString("step_id_"+(count-1), stepId);
        editor.commit();
    }

    /**
     * 删除计步记录标记
     * @param stepIds
     */
    public static void setDeleteStepRecordPreference(Context context, String[] stepIds){
        SharedPreferences sp = context.getSharedPreferences("delete_record", Context.MODE_PRIVATE);

        int count = sp.getInt("count", 0);

        SharedPreferences.Editor editor = sp.edit();
        // Each id takes the next index in turn, and both are written in one commit; for example,
        // count 2 with two ids writes step_id_2 and step_id_3, then count 4. An empty array still
        // commits, with no change.
        for (int i = 0; i < stepIds.length; i++) {
            editor.putInt("count", ++count);
            editor.putString("step_id_"+(count-1), stepIds[i]);
        }
        editor.commit();
    }

    /**
     * 删除已删除记录的标记
     * @param context
     */
    public static void deleteStepRecordPreference(Context context){
        SharedPreferences sp = context.getSharedPreferences("delete_record", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // clear() also removes "count", so the next stored id starts again at step_id_0.
        editor.clear();
        editor.commit();
    }

    public static void setInitLocation(Context context, LatLng latLng){
        // Both coordinates are cast to float, which keeps about seven significant digits. Each one
        // is saved by its own edit and commit, so two disk writes happen.
        SharedPreferences locSharePref = context.getSharedPreferences("loc_status_data", Context.MODE_PRIVATE);
        locSharePref.edit().putFloat("latitude", (float) latLng.latitude).commit();
        locSharePref.edit().putFloat("longitude", (float) latLng.longitude).commit();
    }
    
    public static LatLng getInitLocation(Context context) {
        SharedPreferences locSharePref = context.getSharedPreferences("loc_status_data", Context.MODE_PRIVATE);
        // These fixed fallback coordinates apply when no location has been stored; values are
        // widened back from float to double.
        double latitude = locSharePref.getFloat("latitude", 22.560917f);
        double longitude = locSharePref.getFloat("longitude", 113.94445f);
        LatLng initPoint = new LatLng(latitude, longitude);
        return initPoint;
    }

    /**
     * 记录地图类型，卫星/普通
     * @param context
     * @param type
     */
    public static void setMapType(Context context, int type) {
        // The meaning of each int is set by callers; the getter returns 1 until a type has been
        // stored.
        SharedPreferences sharePref = context.getSharedPreferences("map_type", Context.MODE_PRIVATE);
        sharePref.edit().putInt("type", type).commit();
    }
    
    public static int getMapType(Context context) {
        SharedPreferences sharePref = context.getSharedPreferences("map_type", Context.MODE_PRIVATE);
        int type = sharePref.getInt("type", 1);
        return type;
    }

    /**
     * 记录正在记录计步的记录ID
     * @param context
     * @param recordId
     */
    public static void setCurrentStepRecord(Context context, String recordId) {
        // Stores the id of the step record currently in progress; the getter returns "" when none
        // has been stored.
        SharedPreferences sharePref = context.getSharedPreferences("current_record_id", Context.MODE_PRIVATE);
        sharePref.edit().putString("id", recordId).commit();
    }
    
    public static String getCurrentStepRecord(Context context) {
        SharedPreferences sharePref = context.getSharedPreferences("current_record_id", Context.MODE_PRIVATE);
        // An empty string means that no record id has been stored in this file.
        String recordId = sharePref.getString("id", "");
        return recordId;
    }
}
