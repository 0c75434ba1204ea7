/*
 * Holds one person's profile, from identity and contact details to service, VIP and body
 * measurements, and converts it between fields, org.json objects, ContentValues and database
 * Cursor rows. The conversions go through paired getUserInfo and setUserInfo overloads keyed by
 * the shared KEY_ constants. Instances come only from the obtain factories, whose private
 * constructor assigns a generated id, stamps creation and edit time, and starts the edit count at
 * "0" with the sync flag "true". Edit time, edit count and the sync flag drive synchronisation:
 * updateEditTime advances them and compareUserInfo orders this object against a JSON copy by edit
 * time. Photo files live under one fixed image directory.
 */
package com.zenlalio.android.common.ui.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlalio.android.health.util.LogUtils;

import java.io.File;
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many values are kept as strings, such as sex, photo type, edit count, stature, weight and the
 * deleted and sync flags, and are parsed only when a getter needs a number. Whatever text the
 * JSON, ContentValues or Cursor supplied is therefore stored unchecked until it is read.
 */
public class User {
    private static final String TAG = "User";
    
    /**
     * One formatter, shared by every instance and every static caller, renders timestamps as
     * four-digit year, month and day, then 24-hour hours, minutes and seconds, in the device's
     * default time zone.
     */
    private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /**
     * Results of compareUserInfo describe the JSON copy relative to this object: NEWER means the
     * JSON edit time is later, OLDER means it is earlier, and ERROR means there was no JSON or no
     * usable nonzero edit time.
     */
    public final static int COMPARE_RESULT_EQUAL = 0;
    public final static int COMPARE_RESULT_NEWER = 1;
    public final static int COMPARE_RESULT_OLDER = 2;
    public final static int COMPARE_RESULT_ERROR = -1;
    
    /**
     * These names serve as JSON keys, ContentValues keys and Cursor column names alike, so
     * renaming one changes all three formats at once.
     */
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_COOLYUN_ID = "coolyun_id";
    public static final String KEY_USER_NAME = "username";
    public static final String KEY_CREATE_TIME = "create_time";
    public static final String KEY_EDIT_TIME = "edit_time";
    public static final String KEY_EDIT_COUNT = "edit_count";
    public static final String KEY_BIRTHDAY = "birthday";
    public static final String KEY_SEX = "sex";
    /**
     * Only read, by setUserInfo(ContentValues), where it is turned into a birthday through setAge;
     * no writer in this class emits it.
     */
    public static final String KEY_AGE = "age";
    public static final String KEY_IMAGE_TYPE = "image_type";
    public static final String KEY_IMAGE = "image";
    /**
     * The deleted flag, the sync flag and the order number travel only through ContentValues and
     * Cursor rows; getUserInfo(JSONObject) and setUserInfo(JSONObject, String) leave them out.
     */
    public static final String KEY_USAGE = "deleted";
    public static final String KEY_NEED_SYNC = "sync";
    public static final String KEY_ORDER_NUM = "order_num";

    public static final String KEY_REAL_NAME = "realname";
    public static final String KEY_IDCARD_TYPE = "idcard_type";
    public static final String KEY_IDCARD_NUMBER = "idcard_num";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_NATION = "nation";
    public static final String KEY_BIRTH_PLACE = "birth_place";
    public static final String KEY_MERRY_ST = "married";
    public static final String KEY_JOB = "job";
    public static final String KEY_TEL_NUMBER = "telephone";
    public static final String KEY_MOBILE_NUMBER = "mobile";
    public static final String KEY_HOME_ADDR = "home_address";
    public static final String KEY_POST_CODE = "postal_code";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_EMERGENCY_CONTACT = "emergency_contact";
    public static final String KEY_EMERGENCY_PHONE = "emergency_phone";
    public static final String KEY_SERVICE_TYPE = "service_type";
    public static final String KEY_SERVICE_CONTENT = "service_content";
    public static final String KEY_SERVICE_STARTTIME = "service_starttime";
    public static final String KEY_SERVICE_ENDTIME = "service_endtime";
    public static final String KEY_VIP_TYPE = "vip_type";
    public static final String KEY_VIP_LEVEL = "vip_level";
    public static final String KEY_ABOBLOOD = "aboblood";
    public static final String KEY_ALLERGIC = "allergic";
    public static final String KEY_ALLERGIC_OTHER = "allergic_othername";
    public static final String KEY_STATURE = "stature";
    public static final String KEY_WEIGHT = "weight";
    public static final String KEY_WAISTLINE = "waistline";
    public static final String KEY_HIPLINE = "hipline";
    public static final String KEY_PULSE = "pulse";
    public static final String KEY_HEART_RATE = "heart_rate";
    public static final String KEY_BLOOD_PRESSURE_LOW = "blood_pressure_low";
    public static final String KEY_BLOOD_PRESSURE_UP = "blood_pressure_up";
    
    /**
     * Overwritten by any setUserInfo overload that carries KEY_USER_ID, so the constructor's
     * generated value survives only for objects that never load one.
     */
    private String mUserId;
    /**
     * Saved under KEY_COOLYUN_ID. It is set by obtain(String), by setUserZalreLorId, by the second
     * argument of setUserInfo(JSONObject, String), or by the matching ContentValues key or Cursor
     * column.
     */
    private String mZalreLorId;
    private String mUserName;
    /**
     * Text form of PHOTO_TYPE_CUSTOM or PHOTO_TYPE_DEFAULT. getPhotoType reads null or empty as 0
     * (custom), while getUserInfo(JSONObject) writes null as "1" and getUserDataCompleteness
     * counts null the same as "1".
     */
    private String mPhotoType;
    /**
     * Both times are milliseconds since the epoch, and the constructor sets them to the same
     * instant. JSON carries them as decimal strings, while ContentValues and Cursor rows carry
     * them as longs.
     */
    private long mCreateTimeMS;
    private long mLastEditTimeMS;
    /**
     * A decimal integer held as text. updateEditTime parses it and writes back the incremented
     * value, so it must stay numeric.
     */
    private String mEditCount;
    /**
     * Expected as yyyy-MM-dd with a one-based month. getBirthDayYMD needs exactly ten characters,
     * and getUserAge parses it with the same pattern.
     */
    private String mBirthDay;
    /**
     * Text of SEX_FEMALE or SEX_MALE, parsed by getUserSex.
     */
    private String mSex;
    /**
     * Holds the file name part that setPhotoFile extracts, and every full path is built by
     * prefixing the fixed image directory to it.
     */
    private String mPhotoFileName;
    /**
     * Both flags are the strings "true" or "false" rather than booleans, and they are stored in
     * that text form under KEY_USAGE and KEY_NEED_SYNC.
     */
    private String mIsDeleted;
    private String mIsNeedUpdate;
    private String mRealName;
    private int mIdCardType;
    private String mIdCardNumber;
    private String mCountry;
    private String mNation;
    private String mBirthPlace;
    /**
     * Holds MERRY_STATE_UNMERRIED or MERRY_STATE_MERRIED as read; nothing in this class checks the
     * range.
     */
    private int mMarryState;
    private String mJob;
    private String mTelPhoneNumber;
    private String mMobilePhoneNumber;
    private String mHomeAddress;
    private String mPostcode;
    private String mEmailAddr;
    private String mEmergencyContact;
    private String mEmergencyNumber;
    private String mServiceType;
    private String mServiceContent;
    private String mServiceStartTime;
    private String mServiceEndTime;
    private int mVIPType;
    private int mVIPLevel;
    /**
     * Codes from the BLOOD_TYPE_ constants; 0 (unknown) is also the value of a new object.
     */
    private int mAboblood;
    /**
     * Codes from the ALLERGIC_TYPE_ constants, with mAllergic_othername carried alongside as free
     * text; 0 means none and is the value of a new object.
     */
    private int mAllergic;
    private String mAllergic_othername;
    /**
     * Stature and weight are parsed to int by their getters, while waistline and hipline are
     * handed back as the raw text.
     */
    private String mStature;
    private String mWeight;
    private String mWaistline;
    private String mHipline;
    private int mPulse;
    private int mHeart_rate;
    private int mBlood_pressure_low;
    private int mBlood_pressure_up;
    /**
     * Only moves through ContentValues and Cursor rows, never through JSON.
     */
    private int mOrderNumber;
    
    /**
     * Stored in mPhotoType as text; getUserDataCompleteness treats "1" (default) like a missing
     * photo.
     */
    public static final int PHOTO_TYPE_CUSTOM = 0;
    public static final int PHOTO_TYPE_DEFAULT = 1;
    
    public static final int SEX_FEMALE = 0;
    public static final int SEX_MALE = 1;
    
    public static final int MERRY_STATE_UNMERRIED = 0;
    public static final int MERRY_STATE_MERRIED = 1;
    
    public static final int BLOOD_TYPE_UNKWON = 0;
    public static final int BLOOD_TYPE_A = 1;
    public static final int BLOOD_TYPE_B = 2;
    public static final int BLOOD_TYPE_AB = 3;
    public static final int BLOOD_TYPE_O = 4;
    
    public static final int ALLERGIC_TYPE_NO = 0;
    public static final int ALLERGIC_TYPE_PENICILLIN = 1;
    public static final int ALLERGIC_TYPE_STREPTOMYCIN = 2;
    public static final int ALLERGIC_TYPE_SULFA = 3;
    public static final int ALLERGIC_TYPE_OTHER = 4;
    
    /**
     * The constructor is private, so every instance goes through obtain. A fresh object gets a new
     * id, identical create and edit times, edit count "0", needs-sync "true" and deleted "false";
     * every other field stays null or 0.
     */
    private User(){
        mUserId = generateUserId();
        mCreateTimeMS=System.currentTimeMillis();
        mLastEditTimeMS = mCreateTimeMS;
        mEditCount = "0";
        mIsNeedUpdate = "true";
        mIsDeleted = "false";
    }
    
    /**
     * Takes as many leading UUID characters as the octal timestamp has digits minus one, then
     * appends the timestamp. For a millisecond count with 14 octal digits, the first 13 UUID
     * characters (eight hex digits, a hyphen and four hex digits) are followed by those 14 digits,
     * 27 characters in all.
     */
    private String generateUserId(){
        String uuid = UUID.randomUUID().toString();
        String timemillis = Long.toOctalString(System.currentTimeMillis());
        return uuid.substring(0, timemillis.length()-1) + timemillis;
    }
    
    /**
     * Starts from the constructor defaults and records only the given id; every profile field is
     * still empty.
     */
    public static final User obtain(String coolcloudid){
        User userinfo = new User();
        userinfo.mZalreLorId = coolcloudid;
        return userinfo;
    }
    
    /**
     * Applies setUserInfo(ContentValues) over the constructor defaults, so any key missing from
     * info keeps its default. A null or empty info yields a plain new object with a generated id.
     */
    public static final User obtain(ContentValues info){
        User userinfo = new User();
        userinfo.setUserInfo(info);
        return userinfo;
    }
    
    /**
     * Formats the present instant with the shared formatter and logs it; nothing in the object is
     * read or changed.
     */
    public static String getCurrentTime() {
        Date dt = new Date();
        String temp_str = mDateFormat.format(dt);

        LogUtils.d(TAG, "getCurrentTime : " + temp_str);
        return temp_str;
    }
    
    public void setUserZalreLorId(String id){
        mZalreLorId = id;
    }
    
    public String getUserZalreLorId(){
        return mZalreLorId;
    }
    
    public String getUserId(){
        return mUserId;
    }
    
    public String getUserName(){
        return mUserName;
    }
    
    /**
     * java.sql.Time extends java.util.Date, so the shared formatter still prints the full date and
     * time of the stored milliseconds, not only the time of day.
     */
    public String getCreateTime(){
        Time time = new Time(mCreateTimeMS);
        return mDateFormat.format(time);
    } 
    
    /**
     * Same formatting as getCreateTime, applied to the last edit time.
     */
    public String getLastEditTimeFormat(){
        Time time = new Time(mLastEditTimeMS);
        return mDateFormat.format(time);
    }
    
    public long getLastEditTimeMs(){
        return mLastEditTimeMS;
    }
    
    public String getEditCount(){
        return mEditCount;
    }
    
    public String getRealName() {
        return mRealName;
    }
    
    /**
     * Counts whole days since creation. Both operands are long, so the division truncates before
     * 0.5 is added, and the int cast drops the 0.5 again: 36 hours gives 129600000 / 86400000 = 1,
     * then 1.5, then 1. A creation time equal to or after now gives 0.
     */
    public int getUsedNumberOfDays(){
        int numberofdays;
        long currenttime = System.currentTimeMillis();
        if(currenttime > mCreateTimeMS){
            double dayvalue = (currenttime - mCreateTimeMS)/(1000*60*60*24) + 0.5;
            numberofdays = (int) dayvalue;
        }else{
            numberofdays=0;
        }
        return numberofdays;
    }
    
    /**
     * Month is zero-based, as for Calendar.MONTH. The value is stored as a yyyy-MM-dd string, and
     * the method always returns true.
     */
    public boolean setBirthDay(int year, int month, int day){
        mBirthDay = transformBirthDay(year, month, day);
        LogUtils.d(TAG, "setBirthDay("+year+","+month+","+day+"), mBirthDay = " + mBirthDay);
        return true;
    }
    
    /**
     * The deprecated Date constructor takes years counted from 1900 and a zero-based month, and it
     * normalises out-of-range values. So month 0 prints as 01, and day 0 rolls back to the last
     * day of the previous month. The method builds its own date-only formatter rather than using
     * the shared date-and-time one.
     */
    public static String transformBirthDay(int year, int month, int day){
        Date date=new Date(year-1900,month,day);
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        String datestring = sdf.format(date);
        return datestring;
    }
    
    /**
     * Derives a birthday by putting today's month and day in the year that lies age years back, so
     * getUserAge reports exactly that age today. For age 30, year - (year - 30) - 1 = 29, then the
     * same month and a day not earlier adds one, giving 30. Negative ages are ignored.
     */
    public void setAge(int age){
        if(age >= 0){
        	LogUtils.d(TAG, "setAge("+age+")");
            Calendar calendar=Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int birthyear = year-age;
            setBirthDay(birthyear, calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        }
    } 
    
    public String getBirthDay(){
        return mBirthDay;
    } 
    
    /**
     * Packs the ten-character birthday into one number as year << 16 | month << 8 | day, using the
     * one-based month from the string. Month and day each stay below 256, so later dates give
     * larger values: month 5 and day 17 add 5*256 + 17 = 1297 to year*65536. A null value, any
     * other length, or a parse failure returns 0.
     */
    public long getBirthDayYMD(){
        long birthValue=0;
        if(mBirthDay != null && mBirthDay.length() == 10){  //String(10): 2000-05-17
            // Integer.valueOf throws NumberFormatException on non-digit text, and the catch below
            // turns that into a logged error and a result of 0.
            try{
                String yearstr = mBirthDay.substring(0, 4);
                String monthstr = mBirthDay.substring(5, 7);
                String daystr = mBirthDay.substring(8, 10);
                
                int year = Integer.valueOf(yearstr);
                int month = Integer.valueOf(monthstr);
                int day = Integer.valueOf(daystr);
                
                long retvalue=0;
                // The shifts happen in int; a four-digit year shifted by 16 stays below 2^31
                // (9999*65536 = 655294464), so nothing overflows before widening to long.
                retvalue |= year<<16;
                retvalue |= month<<8;
                birthValue = retvalue | day<<0;
            }catch(Exception e){
                LogUtils.e(TAG, e);
            }
        }
        return birthValue;
    }
    
    /**
     * Only null defaults to 0 (SEX_FEMALE). Any other text goes straight to Integer.valueOf, so an
     * empty or non-numeric string throws NumberFormatException to the caller.
     */
    public int getUserSex() {
        int sex = 0;
        if(mSex != null) {
            sex = Integer.valueOf(mSex);
        }
        return sex;
    }    

    /**
     * Returns true when the stored name was replaced, and false when filepath already names the
     * current file in the image directory. On a change, the file at the old path is deleted first,
     * even if the new path has the same file name in another directory. Then only the name after
     * the last '/' is kept, and a null or empty filepath clears the name.
     */
    public boolean setPhotoFile(String filepath){
        boolean retvalue=false;
        
        //delete the old photo file.
        String oldpath = "/data/data/com.zenlalio.android.health/image/" + mPhotoFileName;
        
        if(oldpath.equals(filepath)){ //is same
            retvalue = false;
        } else{ //is not same.
            // True is returned for any differing filepath, even when the name ends up the same,
            // such as clearing an already unset name.
            retvalue = true;
            if(mPhotoFileName != null && !mPhotoFileName.isEmpty()){
                File curphoto = new File(oldpath);
                if(curphoto != null){
                    curphoto.delete();
                    LogUtils.d(TAG, "setPhotoFile, oldfile:" + oldpath + " is deleted!");
                }
            }
            
            if(filepath != null && filepath.length()>0){
                int index = filepath.lastIndexOf('/');
                String filename;
                // Only an index above 0 strips the directory, so a path like "/a.jpg", whose only
                // slash is at index 0, is stored whole, slash included.
                if(index > 0){
                    filename = filepath.substring(index + 1);
                }else{
                    filename = filepath;
                }
                mPhotoFileName = filename;
            }else{
                mPhotoFileName = null;
            }
            
            LogUtils.d(TAG, "setPhotoFile, mPhotoFileName=" + mPhotoFileName);
        }
        
        return retvalue;
    }
    
    /**
     * Only a custom photo type with a non-empty name counts. Because getPhotoType reads an unset
     * type as custom, a null mPhotoType with a stored name still leads to the file check.
     */
    public boolean isPhotoFileExists(){
        boolean retvalue=false;
        if(getPhotoType() == PHOTO_TYPE_CUSTOM && mPhotoFileName != null && !mPhotoFileName.isEmpty()){
            String fullpath = "/data/data/com.zenlalio.android.health/image/" + mPhotoFileName;
            File file = new File(fullpath);
            if(file != null && file.exists()){
                retvalue = true;
            }
        }
        return retvalue;
    }
    
    /**
     * Null or empty means 0, PHOTO_TYPE_CUSTOM, unlike getPhotoTypeFromJson, which falls back to
     * PHOTO_TYPE_DEFAULT. Any other non-numeric text throws NumberFormatException.
     */
    public int getPhotoType(){
        int retvalue = 0;
        if(mPhotoType != null && (!mPhotoType.isEmpty())){
            retvalue = Integer.valueOf(mPhotoType);
        }
        return retvalue;
    }
    
    public String getPhotoFileName(){
        return mPhotoFileName;
    }
    
    /**
     * There is no null check, so with no name set the result ends in the text "null".
     */
    public String getPhotoFilePath(){
        return "/data/data/com.zenlalio.android.health/image/" + mPhotoFileName;
    }
    
    public int getIdCardType(){
        return mIdCardType;
    }
    
    public String getIdCardNumber(){
        return mIdCardNumber;
    }
    
    public String getUserCountry(){
        return mCountry;
    }
    
    public String getUserNation(){
        return mNation;
    }
    
    public String getUserBirthPlace(){
        return mBirthPlace;
    }
    
    public int getUserMarryState(){
        return mMarryState;
    }
    
    public String getUserJob(){
        return mJob;
    }
    
    public String getTelPhoneNumber(){
        return mTelPhoneNumber;
    }
    
    public String getMobilePhoneNumber(){
        return mMobilePhoneNumber;
    }
    
    public String getHomeAddress(){
        return mHomeAddress;
    }
    
    public String getPostCode(){
        return mPostcode;
    }
    
    public String getEmailAddr(){
        return mEmailAddr;
    }
    
    public String getEmergencyContact(){
        return mEmergencyContact;
    }
    
    public String getEmergencyNumber(){
        return mEmergencyNumber;
    }
    
    public String getServiceType() {
        return mServiceType;
    }
    
    public String getServiceContent() {
        return mServiceContent;
    }
    
    public String getServiceStartTime() {
        return mServiceStartTime;
    }

    public String getServiceEndTime() {
        return mServiceEndTime;
    }

    public int getVIPType(){
        return mVIPType;
    }
    
    public int getVIPLevel(){
        return mVIPLevel;
    }
    public int getBloodType(){
        return mAboblood;
    }
    
    public int getAllergic(){
        return mAllergic;
    }
    
    public String getOtherAllergic(){
        return mAllergic_othername;
    }
    
    /**
     * Parses the text as a whole integer. Null, empty or unparsable text such as "170.5" yields 0,
     * and the exception is logged.
     */
    public int getStature(){
        int stature=0;
        try{
        	if(mStature != null && mStature.length() > 0){
        		stature = Integer.valueOf(mStature);
        	}
        }catch(Exception e){
            LogUtils.e(TAG, e);
        }
        return stature;
    }
    
    /**
     * Same rules as getStature: "62" gives 62, while "62.5" is logged and gives 0.
     */
    public int getWeight(){
        int weight=0;
        try{
        	if(mWeight != null && mWeight.length() > 0){
        		weight = Integer.valueOf(mWeight);
        	}
        }catch(Exception e){
            LogUtils.e(TAG, e);
        }
        return weight;
    }
    
    public String getWaistline(){
        return mWaistline;
    }
    
    public String getHipline(){
        return mHipline;
    }
    
    public int getPulse(){
        return mPulse;
    }
    
    public int getHeartRate(){
        return mHeart_rate;
    }
    public int getBloodPressureLow(){
        return mBlood_pressure_low;
    }
    
    public int getBloodPressureUp(){
        return mBlood_pressure_up;
    }
    
    /**
     * An unset flag counts as needing sync; otherwise only the exact lowercase string "true" does.
     */
    public boolean isNeedUpdate() {
        return (mIsNeedUpdate == null) ? true : mIsNeedUpdate.equals("true");
    }
    
    /**
     * Marks a local change: the edit time becomes now, the edit count text goes up by one ("4"
     * becomes "5"), and the sync flag is raised so isNeedUpdate reports true. mEditCount must hold
     * a decimal integer at this point, or Integer.valueOf throws.
     */
    public void updateEditTime(){
        mLastEditTimeMS = System.currentTimeMillis();
        int editcount = Integer.valueOf(mEditCount);
        mEditCount = Integer.toString(editcount + 1);
        
        mIsNeedUpdate = "true";
    }
    
    /**
     * Stores the flag as the text "true" or "false" that goes out under KEY_NEED_SYNC.
     */
    public void setUpdateFlag(boolean needupdate){
        mIsNeedUpdate = needupdate ? "true" : "false";
    }

    /**
     * Defaults to PHOTO_TYPE_DEFAULT for a null object, a missing key or an empty value, and
     * clamps any number other than 0 or 1 to it, so "7" gives 1. The value must be a JSON string
     * for the cast to succeed.
     */
    public static int getPhotoTypeFromJson(JSONObject statisJson){
        int retvalue=PHOTO_TYPE_DEFAULT;
        if(statisJson != null){
            try{
                String value = (String) statisJson.get(KEY_IMAGE_TYPE);
                if (value != null && (!value.isEmpty())) {
                    retvalue = Integer.valueOf(value);
                    if(retvalue != PHOTO_TYPE_CUSTOM && retvalue != PHOTO_TYPE_DEFAULT){
                        retvalue = PHOTO_TYPE_DEFAULT;
                    }
                }
             }catch(JSONException e){
                 LogUtils.e(TAG, e);
             }
        }
        return retvalue;
    }

    /**
     * Returns the part after the last '/', so "a/b/c.jpg" gives "c.jpg". A value with no slash, or
     * whose only slash is the first character, gives null rather than the value itself.
     */
    public static String getFileNameFromJson(JSONObject statisJson){
        String filepath = getFileUrlFromJson(statisJson);
        if(filepath != null){
            int index = filepath.lastIndexOf('/');
            if(index > 0){
                return filepath.substring(index + 1);
            }
        }
        return null;
    }
    
    /**
     * A missing key is logged and, like an empty string, gives null.
     */
    public static String getFileUrlFromJson(JSONObject statisJson){
        String url=null;
        if(statisJson != null){
            try{
                String value = (String) statisJson.get(KEY_IMAGE);
                if (value != null && (!value.isEmpty())) {
                    url = value;
                }
             }catch(JSONException e){
                 LogUtils.e(TAG, e);
             }
        }
        return url;
    }

    public void setDeleteState(boolean isDelete){
        mIsDeleted = isDelete ? "true" : "false";
    }
    
    /**
     * An unset flag counts as not deleted; only the exact string "true" counts as deleted.
     */
    public boolean isDeleted(){
         return (mIsDeleted == null) ? false : mIsDeleted.equals("true"); 
    }
    
    public int getOrderNumber(){
        return mOrderNumber;
    }
    
    public void setOrderNumber(int order){
        mOrderNumber = order;
    }
    
    /**
     * Starts at the year difference minus one and adds one back once this year's birthday has been
     * reached, comparing the zero-based months of Calendar and Date. Take a birthday on the 17th
     * of month index 4: on the 16th of index 4 the birthday has not arrived and the result stays
     * at the difference minus one, while on the 17th it becomes the full difference. Unparsable
     * text logs a stack trace and gives 0, and a future birthday gives a negative age.
     */
    public int getUserAge(){
        int age = 0;
        if(mBirthDay != null && mBirthDay.length()>0){
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
            Date birth = null;
            try {
                // SimpleDateFormat.parse reads a leading yyyy-MM-dd prefix and is lenient by
                // default, so text with trailing characters still parses.
                birth = sdf.parse(mBirthDay);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if(birth != null){
                Calendar current = Calendar.getInstance();
                int curYear = current.get(Calendar.YEAR);    
                int curMonth= current.get(Calendar.MONTH);    
                int curDay = current.get(Calendar.DATE);     
                // The deprecated Date getters use the local time zone; getYear counts from 1900
                // and getMonth is zero-based, matching Calendar.MONTH.
                int birthYear = birth.getYear() + 1900;    
                int birthMonth = birth.getMonth();    
                int birthDay = birth.getDate();    
                age = curYear - birthYear -1;
                if (curMonth > birthMonth) {    
                    age++;    
                } else if (curMonth == birthMonth) {    
                    if (curDay >= birthDay) {    
                        age++;    
                    }    
                }    
            }
        }
        LogUtils.d(TAG, "getUserAge, return:" + age);
        return age;
    }
    
    /**
     * Starts from 100 and subtracts 20 each for a missing name, sex, birthday, stature and weight,
     * and 10 when the photo type is unset, empty or "1" (default). Deductions can reach 110, hence
     * the clamp: with nothing filled in, 100 - 110 = -10 becomes 0. With only a name and a custom
     * photo, the result is 100 - 80 = 20.
     */
    public int getUserDataCompleteness(){
        int completeness=100;
        if(mUserName == null || mUserName.isEmpty()){
            completeness -= 20;
        }
        
        if(mSex == null || mSex.isEmpty()){
            completeness -= 20;
        }
        
        if(mBirthDay == null || mBirthDay.isEmpty()){
            completeness -= 20;
        }
        
        if(mPhotoType == null || mPhotoType.isEmpty() || mPhotoType.equals("1")){
            completeness -= 10;
        }
        
        if(mStature == null || mStature.isEmpty()){
            completeness -= 20;
        }
        
        if(mWeight == null || mWeight.isEmpty()){
            completeness -= 20;
        }
        
        return completeness < 0 ? 0 : completeness;
    }
    
    /**
     * Reads KEY_EDIT_TIME with getLong, which also accepts the decimal string that
     * getUserInfo(JSONObject) writes. A missing, unparsable or zero value leaves ERROR. Otherwise,
     * with a local edit time of 1000, a JSON value of 2000 gives NEWER and a JSON value of 500
     * gives OLDER.
     */
    public int compareUserInfo(JSONObject statisJson){
        int rusultvalue = COMPARE_RESULT_ERROR;
        if(statisJson!=null){
            long jsonvalue=0;
            try {
                jsonvalue = statisJson.getLong(KEY_EDIT_TIME);
            } catch (JSONException e) {
                LogUtils.e(TAG, e);
            }
            if(jsonvalue != 0){
                if(jsonvalue == mLastEditTimeMS){
                    rusultvalue = COMPARE_RESULT_EQUAL;
                }else if(jsonvalue < mLastEditTimeMS){
                    rusultvalue = COMPARE_RESULT_OLDER;
                }else{
                    rusultvalue = COMPARE_RESULT_NEWER;
                }
            }
        }
        return rusultvalue;
    }
    
    /**
     * Writes into the caller's object, replacing existing keys, and returns false only for a null
     * object. Null strings become "", except sex, image type and service type, which default to
     * "0", "1" and "0". Times go out as decimal strings and the int fields as JSON numbers, while
     * the deleted flag, sync flag and order number are not written.
     */
    public boolean getUserInfo(JSONObject statisJson){
        boolean result=false;
        if(statisJson != null){
            try {
                statisJson.put(KEY_USER_ID, (mUserId != null) ? mUserId : "");
                statisJson.put(KEY_COOLYUN_ID, (mZalreLorId != null) ? mZalreLorId : "");
                statisJson.put(KEY_USER_NAME, (mUserName != null) ? mUserName : "");
                statisJson.put(KEY_CREATE_TIME, Long.toString(mCreateTimeMS));
                statisJson.put(KEY_EDIT_TIME, Long.toString(mLastEditTimeMS));
                statisJson.put(KEY_EDIT_COUNT, (mEditCount != null) ? mEditCount : "");
                statisJson.put(KEY_BIRTHDAY, (mBirthDay != null) ? mBirthDay : "");
                // A missing sex goes out as "0", SEX_FEMALE, matching what getUserSex returns for
                // null.
                statisJson.put(KEY_SEX, (mSex != null) ? mSex : "0");
                // A missing photo type goes out as "1", PHOTO_TYPE_DEFAULT, even though
                // getPhotoType reads null as custom.
                statisJson.put(KEY_IMAGE_TYPE, (mPhotoType != null) ? mPhotoType : "1");
                // Only the bare file name is sent here; getFileNameFromJson returns null for a
                // value without a slash after its first character.
                statisJson.put(KEY_IMAGE, (mPhotoFileName != null) ? mPhotoFileName : "");
                
                statisJson.put(KEY_REAL_NAME, (mRealName != null) ? mRealName : "");
                statisJson.put(KEY_IDCARD_TYPE, mIdCardType);
                statisJson.put(KEY_IDCARD_NUMBER, (mIdCardNumber != null) ? mIdCardNumber : "");
                statisJson.put(KEY_COUNTRY, (mCountry != null) ? mCountry : "");
                statisJson.put(KEY_NATION, (mNation != null) ? mNation : "");
                statisJson.put(KEY_BIRTH_PLACE, (mBirthPlace != null) ? mBirthPlace : "");
                statisJson.put(KEY_MERRY_ST, mMarryState);
                statisJson.put(KEY_JOB, (mJob != null) ? mJob : "");
                statisJson.put(KEY_TEL_NUMBER, (mTelPhoneNumber != null) ? mTelPhoneNumber : "");
                statisJson.put(KEY_MOBILE_NUMBER, (mMobilePhoneNumber != null) ? mMobilePhoneNumber : "");
                statisJson.put(KEY_HOME_ADDR, (mHomeAddress != null) ? mHomeAddress : "");
                statisJson.put(KEY_POST_CODE, (mPostcode != null) ? mPostcode : "");
                statisJson.put(KEY_EMAIL, (mEmailAddr != null) ? mEmailAddr : "");
                statisJson.put(KEY_EMERGENCY_CONTACT, (mEmergencyContact != null) ? mEmergencyContact : "");
                statisJson.put(KEY_EMERGENCY_PHONE, (mEmergencyNumber != null) ? mEmergencyNumber : "");
                
                statisJson.put(KEY_SERVICE_CONTENT, (mServiceContent != null) ? mServiceContent : "");
                statisJson.put(KEY_SERVICE_TYPE, (mServiceType != null) ? mServiceType : "0");
                statisJson.put(KEY_SERVICE_STARTTIME, (mServiceStartTime != null) ? mServiceStartTime : "");
                statisJson.put(KEY_SERVICE_ENDTIME, (mServiceEndTime != null) ? mServiceEndTime : "");
                statisJson.put(KEY_VIP_TYPE, mVIPType);
                statisJson.put(KEY_VIP_LEVEL, mVIPLevel);
                
                statisJson.put(KEY_ABOBLOOD, mAboblood);
                statisJson.put(KEY_ALLERGIC, mAllergic);
                statisJson.put(KEY_ALLERGIC_OTHER, (mAllergic_othername != null) ? mAllergic_othername : "");
                statisJson.put(KEY_STATURE, (mStature != null) ? mStature : "");
                statisJson.put(KEY_WEIGHT, (mWeight != null) ? mWeight : "");
                statisJson.put(KEY_WAISTLINE, (mWaistline != null) ? mWaistline : "");
                statisJson.put(KEY_HIPLINE, (mHipline != null) ? mHipline : "");
                statisJson.put(KEY_PULSE, mPulse);
                statisJson.put(KEY_HEART_RATE, mHeart_rate);
                statisJson.put(KEY_BLOOD_PRESSURE_LOW, mBlood_pressure_low);
                statisJson.put(KEY_BLOOD_PRESSURE_UP, mBlood_pressure_up);
                result = true;
             }catch(JSONException e){
                 e.printStackTrace();
                 LogUtils.e(TAG, e);
             }
        }
        return result;
    }
    
    /**
     * Copies whatever keys the JSON holds, and each key has its own try, so a missing key is
     * logged and only that field is skipped. The result reports that something was assigned, not a
     * real change. String fields count only when they differ, but both times, the image type and
     * every int field count whenever present. The photo file name is not taken from KEY_IMAGE
     * here.
     */
    public boolean setUserInfo(JSONObject statisJson, String coolYunId){
        boolean result=false;
        if(statisJson != null){
            // A null id keeps the current one, and the same id leaves the result unchanged.
            if(coolYunId != null && !coolYunId.equals(mZalreLorId)){
                mZalreLorId = coolYunId;
                result = true;
            }
            try{
                String value = (String) statisJson.get(KEY_USER_ID);
                if (value != null && !value.equals(mUserId)) {
                    mUserId = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_USER_NAME);
                if (value != null && !value.equals(mUserName)) {
                    mUserName = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }

            // Times must arrive as decimal strings, the form getUserInfo(JSONObject) writes,
            // because the value is cast to String before Long.valueOf.
            try{
                String value = (String) statisJson.get(KEY_CREATE_TIME);
                if (value != null && (!value.isEmpty())) {
                    mCreateTimeMS = Long.valueOf(value);
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_EDIT_TIME);
                if (value != null && (!value.isEmpty())) {
                    mLastEditTimeMS = Long.valueOf(value);
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_EDIT_COUNT);
                if (value != null && !value.equals(mEditCount)) {
                    mEditCount = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_BIRTHDAY);
                if (value != null && !value.equals(mBirthDay)) {
                    mBirthDay = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_SEX);
                if (value != null && !value.equals(mSex)) {
                    mSex = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_IMAGE_TYPE);
                if (value != null && (!value.isEmpty())) {
                    mPhotoType = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
                        
            try{
                String value = (String) statisJson.get(KEY_REAL_NAME);
                if (value != null && !value.equals(mRealName)) {
                    mRealName = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            // String.valueOf accepts either a JSON number, as getUserInfo(JSONObject) writes for
            // int fields, or numeric text. Integer.valueOf then needs a whole number, such as 3 or
            // "3".
            try{
                String value = String.valueOf(statisJson.get(KEY_IDCARD_TYPE));
                if (value != null && (!value.isEmpty())) {
                    mIdCardType = Integer.valueOf(value);
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_IDCARD_NUMBER);
                if (value != null && !value.equals(mIdCardNumber)) {
                    mIdCardNumber = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_COUNTRY);
                if (value != null && !value.equals(mCountry)) {
                    mCountry = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_NATION);
                if (value != null && !value.equals(mNation)) {
                    mNation = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_BIRTH_PLACE);
                if (value != null && !value.equals(mBirthPlace)) {
                    mBirthPlace = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = String.valueOf(statisJson.get(KEY_MERRY_ST));
                if (value != null && (!value.isEmpty())) {
                    mMarryState = Integer.valueOf(value);
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_JOB);
                if (value != null && !value.equals(mJob)) {
                    mJob = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_TEL_NUMBER);
                if (value != null && !value.equals(mTelPhoneNumber)) {
                    mTelPhoneNumber = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_MOBILE_NUMBER);
                if (value != null && !value.equals(mMobilePhoneNumber)) {
                    mMobilePhoneNumber = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_HOME_ADDR);
                if (value != null && !value.equals(mHomeAddress)) {
                    mHomeAddress = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_POST_CODE);
                if (value != null && !value.equals(mPostcode)) {
                    mPostcode = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_EMAIL);
                if (value != null && !value.equals(mEmailAddr)) {
                    mEmailAddr = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_EMERGENCY_CONTACT);
                if (value != null && !value.equals(mEmergencyContact)) {
                    mEmergencyContact = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_EMERGENCY_PHONE);
                if (value != null && !value.equals(mEmergencyNumber)) {
                    mEmergencyNumber = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_SERVICE_CONTENT);
                if (value != null && !value.equals(mServiceContent)) {
                    mServiceContent = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_SERVICE_TYPE);
                if (value != null && !value.equals(mServiceType)) {
                    mServiceType = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_SERVICE_STARTTIME);
                if (value != null && !value.equals(mServiceStartTime)) {
                    mServiceStartTime = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_SERVICE_ENDTIME);
                if (value != null && !value.equals(mServiceEndTime)) {
                    mServiceEndTime = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = String.valueOf(statisJson.get(KEY_VIP_TYPE));
                if (value != null && (!value.isEmpty())) {
                    mVIPType = Integer.valueOf(value);
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = String.valueOf(statisJson.get(KEY_VIP_LEVEL));
                if (value != null && (!value.isEmpty())) {
                    mVIPLevel = Integer.valueOf(value);
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = String.valueOf(statisJson.get(KEY_ABOBLOOD));
                if (value != null && (!value.isEmpty())) {
                    mAboblood = Integer.valueOf(value);
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = String.valueOf(statisJson.get(KEY_ALLERGIC));
                if (value != null && (!value.isEmpty())) {
                    mAllergic = Integer.valueOf(value);
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_ALLERGIC_OTHER);
                if (value != null && !value.equals(mAllergic_othername)) {
                    mAllergic_othername = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_STATURE);
                if (value != null && !value.equals(mStature)) {
                    mStature = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_WEIGHT);
                if (value != null && !value.equals(mWeight)) {
                    mWeight = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_WAISTLINE);
                if (value != null && !value.equals(mWaistline)) {
                    mWaistline = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = (String) statisJson.get(KEY_HIPLINE);
                if (value != null && !value.equals(mHipline)) {
                    mHipline = value;
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = String.valueOf(statisJson.get(KEY_PULSE));
                if (value != null && (!value.isEmpty())) {
                    mPulse = Integer.valueOf(value);
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = String.valueOf(statisJson.get(KEY_HEART_RATE));
                if (value != null && (!value.isEmpty())) {
                    mHeart_rate = Integer.valueOf(value);
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = String.valueOf(statisJson.get(KEY_BLOOD_PRESSURE_LOW));
                if (value != null && (!value.isEmpty())) {
                    mBlood_pressure_low = Integer.valueOf(value);
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
            
            try{
                String value = String.valueOf(statisJson.get(KEY_BLOOD_PRESSURE_UP));
                if (value != null && (!value.isEmpty())) {
                    mBlood_pressure_up = Integer.valueOf(value);
                    result = true;
                }
            }catch(JSONException e){
                LogUtils.e(TAG, e);
            }
        }
        return result;
    }
    
    /**
     * Copies every field raw, nulls included. Times go in as longs and the flags as "true"/"false"
     * text. The deleted flag, sync flag and order number, which the JSON form omits, are included.
     * Returns false only for a null values object.
     */
    public boolean getUserInfo(ContentValues values){
        boolean result=false;
        if(values != null){
            LogUtils.d(TAG, "getUserInfo(), mUserId="+mUserId);
            values.put(KEY_USER_ID, mUserId);
            values.put(KEY_COOLYUN_ID, mZalreLorId);
            values.put(KEY_USER_NAME, mUserName);
            values.put(KEY_IMAGE_TYPE, mPhotoType);
            values.put(KEY_IMAGE, mPhotoFileName);
            values.put(KEY_CREATE_TIME, mCreateTimeMS);
            values.put(KEY_EDIT_TIME, mLastEditTimeMS);
            values.put(KEY_EDIT_COUNT, mEditCount);
            values.put(KEY_BIRTHDAY, mBirthDay);
            values.put(KEY_SEX, mSex);
            
            values.put(KEY_USAGE, mIsDeleted);
            // Stored as the text "true" or "false"; setUserInfo(Cursor) reads it back into
            // mIsNeedUpdate.
            values.put(KEY_NEED_SYNC, mIsNeedUpdate);
            values.put(KEY_ORDER_NUM, mOrderNumber);
            
            values.put(KEY_REAL_NAME, mRealName);
            values.put(KEY_IDCARD_TYPE, mIdCardType);
            values.put(KEY_IDCARD_NUMBER, mIdCardNumber);
            values.put(KEY_COUNTRY, mCountry);
            values.put(KEY_NATION, mNation);
            values.put(KEY_BIRTH_PLACE, mBirthPlace);
            values.put(KEY_MERRY_ST, mMarryState);
            values.put(KEY_JOB, mJob);
            values.put(KEY_TEL_NUMBER, mTelPhoneNumber);
            values.put(KEY_MOBILE_NUMBER, mMobilePhoneNumber);
            values.put(KEY_HOME_ADDR, mHomeAddress);
            values.put(KEY_POST_CODE, mPostcode);
            values.put(KEY_EMAIL, mEmailAddr);
            values.put(KEY_EMERGENCY_CONTACT, mEmergencyContact);
            values.put(KEY_EMERGENCY_PHONE, mEmergencyNumber);
            values.put(KEY_SERVICE_CONTENT, mServiceContent);
            values.put(KEY_SERVICE_TYPE, mServiceType);
            values.put(KEY_SERVICE_STARTTIME, mServiceStartTime);
            values.put(KEY_SERVICE_ENDTIME, mServiceEndTime);
            values.put(KEY_VIP_TYPE, mVIPType);
            values.put(KEY_VIP_LEVEL, mVIPLevel);
            values.put(KEY_ABOBLOOD, mAboblood);
            values.put(KEY_ALLERGIC, mAllergic);
            values.put(KEY_ALLERGIC_OTHER, mAllergic_othername);
            values.put(KEY_STATURE, mStature);
            values.put(KEY_WEIGHT, mWeight);
            values.put(KEY_WAISTLINE, mWaistline);
            values.put(KEY_HIPLINE, mHipline);
            values.put(KEY_PULSE, mPulse);
            values.put(KEY_HEART_RATE, mHeart_rate);
            values.put(KEY_BLOOD_PRESSURE_LOW, mBlood_pressure_low);
            values.put(KEY_BLOOD_PRESSURE_UP, mBlood_pressure_up);
            result = true;
        }
        return result;
    }
    
    /**
     * Applies only what info carries: string keys with null values are ignored, while numeric keys
     * are checked with containsKey and then unboxed, so a present key must hold a value
     * convertible to a number. Returns false for null or empty info, and true otherwise even if no
     * key matched. KEY_USAGE and KEY_NEED_SYNC are not read here.
     */
    public boolean setUserInfo(ContentValues info){
        boolean result=false;
        if(info != null && info.size() != 0){
            String value;
            value = info.getAsString(KEY_USER_ID);
            if(value != null){
                mUserId = value;
            }
            
            value = info.getAsString(KEY_COOLYUN_ID);
            if(value != null){
                mZalreLorId = value;
            }
            
            value = info.getAsString(KEY_USER_NAME);
            if(value != null){
                mUserName = value;
            }
            
            // Create and edit times are taken as given, without comparing them to the current
            // values for recency.
            if(info.containsKey(KEY_CREATE_TIME)){
                long lvalue = info.getAsLong(KEY_CREATE_TIME);
                if(lvalue != mCreateTimeMS){
                    mCreateTimeMS = lvalue;
                }
            }
            
            if(info.containsKey(KEY_EDIT_TIME)){
                long lvalue = info.getAsLong(KEY_EDIT_TIME);
                if(lvalue != mLastEditTimeMS){
                    mLastEditTimeMS = lvalue;
                }
            }
            
            value = info.getAsString(KEY_EDIT_COUNT);
            if(value != null){
                mEditCount = value;
            }
            
            value = info.getAsString(KEY_BIRTHDAY);
            if(value != null){
                mBirthDay = value;
            }
            
            value = info.getAsString(KEY_SEX);
            if(value != null){
                mSex = value;
            }
            
            // Handled after KEY_BIRTHDAY, so an age in the same ContentValues replaces an explicit
            // birthday with one derived by setAge. A non-numeric age throws NumberFormatException.
            value = info.getAsString(KEY_AGE);
            if(value != null){
                int age = Integer.valueOf(value);
                setAge(age);
            }
            
            value = info.getAsString(KEY_IMAGE_TYPE);
            if(value != null){
                mPhotoType = value;
            }
            
            // Goes through setPhotoFile rather than a plain assignment, so a different image path
            // deletes the previously stored photo file and keeps only the new file name. An empty
            // string leaves the current name alone.
            String file = info.getAsString(KEY_IMAGE);
            if(file != null && file.length()>0){
                setPhotoFile(file);
            }
            
            value = info.getAsString(KEY_REAL_NAME);
            if(value != null){
                mRealName = value;
            }
            
            // getAsInteger converts an Integer or numeric text and yields null for anything else,
            // in which case the unboxing into the int field throws.
            if(info.containsKey(KEY_IDCARD_TYPE)){
                mIdCardType = info.getAsInteger(KEY_IDCARD_TYPE);
            }
            
            value = info.getAsString(KEY_IDCARD_NUMBER);
            if(value != null){
                mIdCardNumber = value;
            }
            
            value = info.getAsString(KEY_COUNTRY);
            if(value != null){
                mCountry = value;
            }
            
            value = info.getAsString(KEY_NATION);
            if(value != null){
                mNation = value;
            }
            
            value = info.getAsString(KEY_BIRTH_PLACE);
            if(value != null){
                mBirthPlace = value;
            }
            
            if(info.containsKey(KEY_MERRY_ST)){
                mMarryState = info.getAsInteger(KEY_MERRY_ST);
            }
            
            value = info.getAsString(KEY_JOB);
            if(value != null){
                mJob = value;
            }
            
            value = info.getAsString(KEY_TEL_NUMBER);
            if(value != null){
                mTelPhoneNumber = value;
            }
            
            value = info.getAsString(KEY_MOBILE_NUMBER);
            if(value != null){
                mMobilePhoneNumber = value;
            }
            
            value = info.getAsString(KEY_HOME_ADDR);
            if(value != null){
                mHomeAddress = value;
            }
            
            value = info.getAsString(KEY_POST_CODE);
            if(value != null){
                mPostcode = value;
            }
            
            value = info.getAsString(KEY_EMAIL);
            if(value != null){
                mEmailAddr = value;
            }
            
            value = info.getAsString(KEY_EMERGENCY_CONTACT);
            if(value != null){
                mEmergencyContact = value;
            }
            
            value = info.getAsString(KEY_EMERGENCY_PHONE);
            if(value != null){
                mEmergencyNumber = value;
            }
            
            value = info.getAsString(KEY_SERVICE_CONTENT);
            if(value != null){
                mServiceContent = value;
            }
            
            value = info.getAsString(KEY_SERVICE_TYPE);
            if(value != null){
                mServiceType = value;
            }
            
            value = info.getAsString(KEY_SERVICE_STARTTIME);
            if(value != null){
                mServiceStartTime = value;
            }
            
            value = info.getAsString(KEY_SERVICE_ENDTIME);
            if(value != null){
                mServiceEndTime = value;
            }
            
            if(info.containsKey(KEY_VIP_TYPE)){
                mVIPType = info.getAsInteger(KEY_VIP_TYPE);
            }
            
            if(info.containsKey(KEY_VIP_LEVEL)){
                mVIPLevel = info.getAsInteger(KEY_VIP_LEVEL);
            }
            
            if(info.containsKey(KEY_ABOBLOOD)){
                mAboblood = info.getAsInteger(KEY_ABOBLOOD);
            }
            
            if(info.containsKey(KEY_ALLERGIC)){
                mAllergic = info.getAsInteger(KEY_ALLERGIC);
            }
            
            value = info.getAsString(KEY_ALLERGIC_OTHER);
            if(value != null){
                mAllergic_othername = value;
            }
            
            value = info.getAsString(KEY_STATURE);
            if(value != null){
                mStature = value;
            }
            
            value = info.getAsString(KEY_WEIGHT);
            if(value != null){
                mWeight = value;
            }
            
            value = info.getAsString(KEY_WAISTLINE);
            if(value != null){
                mWaistline = value;
            }
            
            value = info.getAsString(KEY_HIPLINE);
            if(value != null){
                mHipline = value;
            }
            
            if(info.containsKey(KEY_PULSE)){
                mPulse = info.getAsInteger(KEY_PULSE);
            }
            
            if(info.containsKey(KEY_HEART_RATE)){
                mHeart_rate = info.getAsInteger(KEY_HEART_RATE);
            }
            
            if(info.containsKey(KEY_BLOOD_PRESSURE_LOW)){
                mBlood_pressure_low = info.getAsInteger(KEY_BLOOD_PRESSURE_LOW);
            }
            
            if(info.containsKey(KEY_BLOOD_PRESSURE_UP)){
                mBlood_pressure_up = info.getAsInteger(KEY_BLOOD_PRESSURE_UP);
            }
            
            // The order number only ever comes from ContentValues and Cursor rows.
            if(info.containsKey(KEY_ORDER_NUM)){
                mOrderNumber = info.getAsInteger(KEY_ORDER_NUM);
            }
            result = true;
        }
        return result;
    }
    
    /**
     * Reads the row at the cursor's current position, which the caller must set, and does not move
     * the cursor. Without a KEY_USER_ID column nothing changes and false is returned. Every other
     * column is optional and copied raw, including the deleted and sync flags, which the
     * ContentValues setter skips.
     */
    public boolean setUserInfo(Cursor cursor){
        boolean result=false;
        if(cursor != null){
            int position = cursor.getColumnIndex(KEY_USER_ID);
            if(position >= 0){
                // The id column only has to exist; whatever it holds replaces the current id.
                mUserId = cursor.getString(position);
                position = cursor.getColumnIndex(KEY_COOLYUN_ID);
                if(position>=0){
                    mZalreLorId = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_USER_NAME);
                if(position>=0){
                    mUserName = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_IMAGE_TYPE);
                if(position>=0){
                    mPhotoType = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_IMAGE);
                if(position>=0){
                    mPhotoFileName = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_CREATE_TIME);
                if(position>=0){
                    mCreateTimeMS = cursor.getLong(position);
                }
                
                position = cursor.getColumnIndex(KEY_EDIT_TIME);
                if(position>=0){
                    mLastEditTimeMS = cursor.getLong(position);
                }
                
                position = cursor.getColumnIndex(KEY_EDIT_COUNT);
                if(position>=0){
                    mEditCount = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_BIRTHDAY);
                if(position>=0){
                    mBirthDay = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_SEX);
                if(position>=0){
                    mSex = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_USAGE);
                if(position>=0){
                    mIsDeleted = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_NEED_SYNC);
                if(position>=0){
                    mIsNeedUpdate = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_REAL_NAME);
                if(position>=0){
                    mRealName = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_IDCARD_TYPE);
                if(position>=0){
                    mIdCardType = cursor.getInt(position);
                }
                
                position = cursor.getColumnIndex(KEY_IDCARD_NUMBER);
                if(position>=0){
                    mIdCardNumber = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_COUNTRY);
                if(position>=0){
                    mCountry = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_NATION);
                if(position>=0){
                    mNation = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_BIRTH_PLACE);
                if(position>=0){
                    mBirthPlace = cursor.getString(position);
                }

                position = cursor.getColumnIndex(KEY_MERRY_ST);
                if(position>=0){
                    mMarryState = cursor.getInt(position);
                }
                
                position = cursor.getColumnIndex(KEY_JOB);
                if(position>=0){
                    mJob = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_TEL_NUMBER);
                if(position>=0){
                    mTelPhoneNumber = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_MOBILE_NUMBER);
                if(position>=0){
                    mMobilePhoneNumber = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_HOME_ADDR);
                if(position>=0){
                    mHomeAddress = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_POST_CODE);
                if(position>=0){
                    mPostcode = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_EMAIL);
                if(position>=0){
                    mEmailAddr = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_EMERGENCY_CONTACT);
                if(position>=0){
                    mEmergencyContact = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_EMERGENCY_PHONE);
                if(position>=0){
                    mEmergencyNumber = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_SERVICE_TYPE);
                if(position>=0){
                    mServiceType = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_SERVICE_CONTENT);
                if(position>=0){
                    mServiceContent = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_SERVICE_STARTTIME);
                if(position>=0){
                    mServiceStartTime = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_SERVICE_ENDTIME);
                if(position>=0){
                    mServiceEndTime = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_VIP_TYPE);
                if(position>=0){
                    mVIPType = cursor.getInt(position);
                }
                
                position = cursor.getColumnIndex(KEY_VIP_LEVEL);
                if(position>=0){
                    mVIPLevel = cursor.getInt(position);
                }
                
                position = cursor.getColumnIndex(KEY_ABOBLOOD);
                if(position>=0){
                    mAboblood = cursor.getInt(position);
                }
                
                position = cursor.getColumnIndex(KEY_ALLERGIC);
                if(position>=0){
                    mAllergic = cursor.getInt(position);
                }
                
                position = cursor.getColumnIndex(KEY_ALLERGIC_OTHER);
                if(position>=0){
                    mAllergic_othername = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_STATURE);
                if(position>=0){
                    mStature = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_WEIGHT);
                if(position>=0){
                    mWeight = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_WAISTLINE);
                if(position>=0){
                    mWaistline = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_HIPLINE);
                if(position>=0){
                    mHipline = cursor.getString(position);
                }
                
                position = cursor.getColumnIndex(KEY_PULSE);
                if(position>=0){
                    mPulse = cursor.getInt(position);
                }
                
                position = cursor.getColumnIndex(KEY_HEART_RATE);
                if(position>=0){
                    mHeart_rate = cursor.getInt(position);
                }
                
                position = cursor.getColumnIndex(KEY_BLOOD_PRESSURE_LOW);
                if(position>=0){
                    mBlood_pressure_low = cursor.getInt(position);
                }
                
                position = cursor.getColumnIndex(KEY_BLOOD_PRESSURE_UP);
                if(position>=0){
                    mBlood_pressure_up = cursor.getInt(position);
                }
                
                position = cursor.getColumnIndex(KEY_ORDER_NUM);
                if(position>=0){
                    mOrderNumber = cursor.getInt(position);
                }
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Lists only the identity, birthday, sex, photo and sync bookkeeping fields, with a newline
     * before the image name; contact, service and health fields are left out.
     */
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("User's value is:");
        builder.append("user_id=" + mUserId);
        builder.append(" coolyun_id=" + mZalreLorId);
        builder.append(" username=" + mUserName);
        builder.append(" birthday=" + mBirthDay);
        builder.append(" sex=" + mSex);
        builder.append(" image_type=" + mPhotoType);
        builder.append("\nimage=" + mPhotoFileName);
        builder.append(" create_time=" + mCreateTimeMS);
        builder.append(" edit_time=" + mLastEditTimeMS);
        builder.append(" edit_count=" + mEditCount);
        builder.append(" deleted=" + mIsDeleted);
        builder.append(" sync=" + mIsNeedUpdate);
        
        return builder.toString();
    }
}
