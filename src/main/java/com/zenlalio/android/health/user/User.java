/*
 * Holds one person's profile (identity, contact details, service and VIP data, and body
 * measurements) and converts it between three forms: ContentValues and Cursor rows for local
 * storage, and a JSONObject for cloud exchange. Instances come only from the obtain factories,
 * which start with a generated id, equal create and edit times, an edit count of "0" and the
 * need-sync flag set. A setUserInfo overload then overlays stored or received values.
 * updateEditTime advances the edit time and count and sets the sync flag, and compareUserInfo
 * checks that edit time against the one in a cloud JSON record.
 */
package com.zenlalio.android.health.user;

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
 * The constructor is private, so every instance comes from one of the two obtain factories and
 * starts with the defaults set in the constructor. The KEY_ constants serve as ContentValues keys,
 * Cursor column names and JSON member names alike, so renaming one changes all three formats at
 * once.
 */
public class User {
	private static final String TAG = "User";
	/*user table key */
	public static final String KEY_USER_ID = "user_id";
	/**
	 * Keys the mZalreLorId field in all three formats. In setUserInfo(JSONObject, String) this key
	 * is not read from the JSON; the value comes from the second argument instead.
	 */
	public static final String KEY_COOLYUN_ID = "coolyun_id";
	public static final String KEY_USER_NAME = "username";
	public static final String KEY_IMAGE = "image";
	public static final String KEY_IMAGE_TYPE = 	"image_type";
	public static final String KEY_CREATE_TIME = 	"create_time";//导入时间
	public static final String KEY_EDIT_TIME =		"edit_time";//最后修改时间
	public static final String KEY_EDIT_COUNT = 	"edit_count";
	public static final String KEY_BIRTHDAY = 		"birthday";
	public static final String KEY_SEX = 			"sex";//0:女士，  1:男士
	/**
	 * Only read, never written: setUserInfo(ContentValues) turns a value under this key into a
	 * birthday through setAge. No age is stored, and getUserAge recomputes it from the birthday.
	 */
	public static final String KEY_AGE = 			"age";
	/**
	 * Holds mIsDeleted as the text "true" or "false". It appears in the ContentValues and Cursor
	 * paths but is never written to JSON.
	 */
	public static final String KEY_USAGE =			"deleted";
	/**
	 * Holds mIsNeedUpdate as "true" or "false". Like KEY_USAGE, it is stored locally only and is
	 * absent from the JSON produced by getUserInfo(JSONObject).
	 */
	public static final String KEY_NEED_SYNC = 		"sync";//是否需要同步
	/**
	 * Order number column; it exists only in the ContentValues and Cursor paths, not in JSON.
	 */
	public static final String KEY_ORDER_NUM =		"order_num";

	public static final String KEY_REAL_NAME =		"realname";//真实姓名
	public static final String KEY_IDCARD_TYPE =	"idcard_type";//证件类型
	public static final String KEY_IDCARD_NUMBER =	"idcard_num";//证件号码
	public static final String KEY_COUNTRY =		"country";//国籍
	public static final String KEY_NATION =			"nation";//民族
	public static final String KEY_BIRTH_PLACE =	"birth_place";//出生地
	public static final String KEY_MERRY_ST = 		"married";//婚姻状态
	public static final String KEY_JOB = 			"job";//职业
	public static final String KEY_TEL_NUMBER =		"telephone";//电话号码
	public static final String KEY_MOBILE_NUMBER =	"mobile";//手机号码
	public static final String KEY_HOME_ADDR =		"home_address";//家庭住址
	public static final String KEY_POST_CODE =		"postal_code";//邮政编码
	public static final String KEY_EMAIL =			"email";//电子邮件
	public static final String KEY_EMERGENCY_CONTACT = "emergency_contact";//紧急联系人
	public static final String KEY_EMERGENCY_PHONE =	"emergency_phone";//紧急联系人电话
	public static final String KEY_SERVICE_CONTENT =	"service_content";//服务内容
	public static final String KEY_SERVICE_TYPE =	"service_type";//服务类型
	public static final String KEY_SERVICE_STARTTIME =	"service_starttime";//VIP服务起始时间
	public static final String KEY_SERVICE_ENDTIME =	"service_endtime";//VIP服务结束时间
	public static final String KEY_VIP_TYPE =			"vip_type";//VIP服务类型
	public static final String KEY_VIP_LEVEL =			"vip_level";//VIP服务等级

	/**
	 * The codes listed here match the BLOOD_TYPE_ constants below; mAboblood stores the raw int
	 * without range checking.
	 */
	public static final String KEY_ABOBLOOD =		"aboblood";//血型 0:未知，1：a型,2：b型，3：ab型，4：o型
	public static final String KEY_ALLERGIC =		"allergic";// 0：无过敏，1：青霉素，2：链霉素，3：磺胺，4：其他
	public static final String KEY_ALLERGIC_OTHER =	"allergic_othername";//过敏药物名称
	public static final String KEY_STATURE =		"stature";//身高
	public static final String KEY_WEIGHT =			"weight";//体重
	public static final String KEY_WAISTLINE =		"waistline";//腰围
	public static final String KEY_HIPLINE = 		"hipline";//臀围
	public static final String KEY_PULSE =			"pulse";//脉率
	public static final String KEY_HEART_RATE =		"heart_rate";//心率
	public static final String KEY_BLOOD_PRESSURE_LOW = "blood_pressure_low";//血压低压
	public static final String KEY_BLOOD_PRESSURE_UP =	"blood_pressure_up";//血压高压
	/*end*/
	
	/*compare result value*/
	public static final int COMPARE_RESULT_ERROR	= -1;
	/**
	 * Values returned by compareUserInfo. The error value -1 comes back when the JSON is null or
	 * its edit time is missing or zero.
	 */
	public static final int COMPARE_RESULT_EQUAL	= 	0;
	public static final int COMPARE_RESULT_NEWER	= 	1;	//本地更新
	public static final int COMPARE_RESULT_OLDER	= 	2;	//云端更新
	/*end*/
	/*photo type value*/
	public static final int PHOTO_TYPE_CUSTOM			 	= 0;	//自定义图像
	/**
	 * mPhotoType holds one of these codes as a string. Defaults differ by path: getPhotoType
	 * treats an unset type as custom (0), while getPhotoTypeFromJson and the JSON writer fall back
	 * to default (1).
	 */
	public static final int PHOTO_TYPE_DEFAULT				= 1;	//缺省图像
	/*end*/
	
	public static final int BLOOD_TYPE_UNKWON 	=	0;
	public static final int BLOOD_TYPE_A 		=	1;
	public static final int BLOOD_TYPE_B 		=	2;
	public static final int BLOOD_TYPE_AB 		=	3;
	public static final int BLOOD_TYPE_O 		=	4;
	
	public static final int ALLERGIC_TYPE_NO			=	0;	//无过敏
	public static final int ALLERGIC_TYPE_PENICILLIN 	=	1;	//青霉素
	public static final int ALLERGIC_TYPE_STREPTOMYCIN 	=	2;	//链霉素
	public static final int ALLERGIC_TYPE_SULFA 		=	3;	//磺胺
	public static final int ALLERGIC_TYPE_OTHER 		=	4;	//其他
		
	/**
	 * mSex holds one of these codes as a string; getUserSex parses it and reads null as female.
	 */
	public static final int SEX_FEMALE 	=	0;
	public static final int SEX_MALE 		=	1;
	//婚姻状态
	public static final int MERRY_STATE_UNMERRIED 		=	0;	//未婚
	public static final int MERRY_STATE_MERRIED 		=	1;	//已婚
	
	/**
	 * Shared by getCurrentTime, getCreateTime and getLastEditTimeFormat. The pattern prints a full
	 * date and time with 24-hour hours down to seconds. Birthday formatting uses a separate
	 * date-only pattern instead.
	 */
	private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/*key field;*/
	private String mUserId;
	/**
	 * Account id taken from obtain(String), the ContentValues or Cursor column KEY_COOLYUN_ID, or
	 * the second argument of setUserInfo(JSONObject, String).
	 */
	private String mZalreLorId;
	private String mUserName;
	/*key field*/
	private long mCreateTimeMS;
	/**
	 * Epoch milliseconds of the last edit. updateEditTime sets it, and compareUserInfo compares it
	 * with the cloud record's KEY_EDIT_TIME.
	 */
	private long mLastEditTimeMS;
	/**
	 * Decimal string because it round-trips through storage and JSON as text. updateEditTime
	 * parses it with Integer.valueOf, so anything but digits there, including null, throws
	 * NumberFormatException at the next edit.
	 */
	private String mEditCount;
	/**
	 * Plain int copied to and from storage; no method here reorders or validates it.
	 */
	private int mOrderNumber;
	
	/**
	 * Expected in yyyy-MM-dd form with a 1-based month. getBirthDayYMD requires exactly 10
	 * characters, and getUserAge parses it with the same pattern.
	 */
	private String mBirthDay;
	/**
	 * String form of SEX_FEMALE or SEX_MALE; null reads as female in getUserSex and is written as
	 * "0" to JSON.
	 */
	private String mSex;
	/**
	 * String form of a PHOTO_TYPE_ code; the literal "1" counts as no photo in
	 * getUserDataCompleteness.
	 */
	private String mPhotoType;
	/**
	 * Bare file name without a directory. The full path is always the fixed image directory plus
	 * this name; see setPhotoFile and getPhotoFilePath.
	 */
	private String mPhotoFileName;

	/**
	 * Stored as "true"/"false" text so it can go straight into ContentValues; isDeleted treats
	 * null as false.
	 */
	private String mIsDeleted;
	/**
	 * Stored as "true"/"false" text; isNeedUpdate treats null as true, so a record with no flag is
	 * considered unsynced.
	 */
	private String mIsNeedUpdate;

	/*user additional information*/
	private String mRealName;
	/**
	 * Plain int code with no constants defined here; copied through unchanged in every format.
	 */
	private int mIdCardType;
	private String mIdCardNumber;
	private String mCountry;
	private String mNation;
	private String mBirthPlace;
	private int mMarryState;//婚姻状态
	private String mJob;//职业
	private String mTelPhoneNumber;
	private String mMobilePhoneNumber;
	private String mHomeAddress;
	private String mPostcode;
	private String mEmailAddr;
	private String mEmergencyContact;
	private String mEmergencyNumber;
	private String mServiceContent;
	private String mServiceType;
	private String mServiceStartTime;//VIP服务起始时间
	private String mServiceEndTime;//VIP服务结束时间
	private int mVIPType;		//VIP服务类型
	private int mVIPLevel;		//VIP服务等级

	private int mAboblood;//血型
	private int mAllergic;// 0：无过敏，1：青霉素，2：链霉素，3：磺胺，4：其他
	private String mAllergic_othername;//过敏药物名称
	/**
	 * Stature and weight are strings, but getStature and getWeight parse them as whole numbers. A
	 * value such as "170.5" therefore reads back as 0.
	 */
	private String mStature;//身高
	private String mWeight;//体重
	private String mWaistline;//腰围
	private String mHipline;	//臀围
	/**
	 * Pulse, heart rate and the two blood pressures are plain ints that default to 0 when never
	 * set.
	 */
	private int mPulse;		//脉率
	private int mHeart_rate;//心率
	private int mBlood_pressure_low;	//血压低压
	private int mBlood_pressure_up;	//血压高压
	/*user additional information*/
	
	private User(){
		// Gives the new user an id, even though obtain(ContentValues) or a later setUserInfo call
		// may overwrite it with a stored one.
		mUserId = generateUserId();

		// Create and edit times start equal, so an untouched new user carries its creation instant
		// as the edit time that compareUserInfo checks.
		mCreateTimeMS = System.currentTimeMillis();
		mLastEditTimeMS = mCreateTimeMS;

		// Starts at "0" so that the first updateEditTime can parse it and store "1".
		mEditCount	= "0";
		// A fresh user is flagged as needing sync and as not deleted. Both flags use the same text
		// form that getUserInfo(ContentValues) writes out.
		mIsNeedUpdate = "true";
		mIsDeleted = "false";
	}
	
	/**
	 * Builds the id from a random UUID prefix plus the current time in octal. The prefix is one
	 * character shorter than the octal time string. For example, a 14-digit octal time keeps the
	 * UUID's first 13 characters (8 hex digits, a hyphen, 4 hex digits), giving a 27-character id.
	 * Two ids made in the same millisecond differ only in the random prefix.
	 */
	private String generateUserId(){
    	String personaluuid = UUID.randomUUID().toString();
    	String strphonetime = Long.toOctalString(System.currentTimeMillis());
    	int lenOfPhoneTime = strphonetime.length();
    	String userid = personaluuid.substring(0, lenOfPhoneTime-1) + strphonetime;
    	return userid;
    }
	
	/**
	 * get a default user model
	 * */
	public static final User obtain(String coolcloudid){
		User retValue = new User();
		retValue.mZalreLorId = coolcloudid;	//user zalrelor id here;
		return retValue;
	}
	
	/**
	 * Starts from the constructor defaults, then lets setUserInfo(ContentValues) replace whatever
	 * keys are present. A stored KEY_USER_ID therefore overrides the generated one, and absent
	 * keys keep the defaults.
	 */
	public static final User obtain(ContentValues info){
		User retValue = new User();
		retValue.setUserInfo(info);
		return retValue;
	}
	
	/**
	 * get current time	 
	 * 
	 * */
	public static String getCurrentTime(){ 
	    Date dt=new Date();
	    String temp_str = mDateFormat.format(dt);
	    LogUtils.d(TAG,"getCurrentTime : " + temp_str);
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
	 * java.sql.Time extends java.util.Date, so the shared formatter prints the full creation date
	 * and time, not only the time of day. getLastEditTimeFormat below works the same way on the
	 * edit time.
	 */
	public String getCreateTime(){
		Time time=new Time(mCreateTimeMS);
		return mDateFormat.format(time);
	}
	
	public String getLastEditTimeFormat(){
		Time time=new Time(mLastEditTimeMS);
		return mDateFormat.format(time);
	}
	
	public long getLastEditTimeMs(){
		return mLastEditTimeMS;
	}
	
	public String getEditCount(){
		return mEditCount;
	}

	public String getRealName(){
		return mRealName;
	}
	
	/**get used days of this user
	 * */
	public int getUsedNumberOfDays(){
		long curMS = System.currentTimeMillis();
		int retValue = 0;
		if(curMS > mCreateTimeMS){
			double dayValue = (curMS - mCreateTimeMS)/(24*60*60*1000) +0.5;
			retValue = (int)dayValue;
		}
		return retValue;
	}
	
	/**set user's birthday
	 * 
	 * */
	public boolean setBirthDay(int year,int month,int day){
		mBirthDay = transformBirthDay(year,month,day);
		LogUtils.d(TAG, "setBirthDay(" + year + "," + month +"," + day + "), mBirthDay = " + mBirthDay);
		return true;
	}
	
	/**
	 * Uses the Date(int, int, int) constructor, whose year is an offset from 1900 and whose month
	 * runs 0 to 11. Out-of-range parts roll over, so month 12 becomes January of the following
	 * year. The output pattern prints the month 1-based: month index 0 appears as "01".
	 */
	public static String transformBirthDay(int year,int month,int day)
	{
		Date date = new Date(year-1900,month,day);//注意date的month是0-11
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
		String datestring=sdf.format(date);
		return datestring;
	}
	
	/**set user's age
	 * 
	 * */
	public void setAge(int age){
		if(age >= 0){
			LogUtils.d(TAG, "setAge(" + age + ")");
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			int birthyear = year - age;
			setBirthDay(birthyear,month,day);
		}
	}
	
	/**get user's birthday
	 * 
	 * */
	public String getBirthDay(){
		return mBirthDay;
	}
	
	/**get user's birthday packed as (year<<16)|(month<<8)|day
	 * 
	 * */
	public long getBirthDayYMD(){
		long retvalue = 0;
		if(mBirthDay != null && mBirthDay.length() == 10){
			try {
				String year_s = mBirthDay.substring(0,4);
				String month_s = mBirthDay.substring(5,7);
				String day_s = mBirthDay.substring(8,10);
				
				int year = Integer.valueOf(year_s);
				int month = Integer.valueOf(month_s);
				int day = Integer.valueOf(day_s);
				
				long temp = year;
				retvalue |= temp<<16;	//year
				temp = month;
				retvalue |= temp<<8;	//month;
				temp = day;
				retvalue |= temp<<0;	//day;
			} catch (Exception e) {
				LogUtils.e(TAG, e);
			}
		}
		return retvalue;
	}
	
	/**get user's sex
	 * return : 0 or 1
	 * */
	public int getUserSex(){
		return (mSex != null) ? Integer.valueOf(mSex):SEX_FEMALE;
	}
	
	/**set photo file
	 * filepath :new photo file path, include file name
	 * */
	public boolean setPhotoFile(String filepath){
		boolean Result = false;
		// When mPhotoFileName is null this string ends in "null", so the equality test compares
		// against that text.
		String oldpath = "/data/data/com.zenlalio.android.health/image/"+mPhotoFileName;
		if(oldpath.equals(filepath)){
			return Result;
		}
		//delete old one
		if(mPhotoFileName != null && !mPhotoFileName.isEmpty()){
			File curphoto = new File(oldpath);
			if(curphoto != null){
				curphoto.delete();
				LogUtils.d(TAG, "setPhotoFile, oldfile:" + oldpath + " is deleted!");
			}
		}
		if(filepath != null && filepath.length()>0){
			//get file name
			int index = filepath.lastIndexOf('/');
			String fName = filepath;
			if(index > 0){
				fName = filepath.substring(index+1);
			}
			mPhotoFileName = fName;
		}else{
			mPhotoFileName = null;
		}
		Result = true;
		LogUtils.d(TAG, "setPhotoFile, mPhotoFileName=" + mPhotoFileName);
		return Result;
	}

	/**photo file is exists
	 * 
	 * */
	public boolean isPhotoFileExists(){
		boolean Result = false;
		if(getPhotoType() == PHOTO_TYPE_CUSTOM
				&& mPhotoFileName != null 
				&& !mPhotoFileName.isEmpty()){
			File checkFile = new File("/data/data/com.zenlalio.android.health/image/"+mPhotoFileName);
			if(checkFile != null && checkFile.exists()){
				Result = true;
			}
		}
		return Result;
	}
	
	/**get photo type
	 * 
	 * */
	public int getPhotoType(){
		int retvalue = PHOTO_TYPE_CUSTOM;
		if(mPhotoType != null && !mPhotoType.isEmpty()){
			retvalue = Integer.valueOf(mPhotoType);
		}
		return retvalue;
	}
	
	/**get photo file name
	 * 
	 * */
	public String getPhotoFileName(){
		return mPhotoFileName;
	}
	
	/**get photo file path;
	 * */
    public String getPhotoFilePath(){
    	return "/data/data/com.zenlalio.android.health/image/"+mPhotoFileName;
    }

	/**get user's Id card type
	 * 
	 * */
	 public int getIdCardType(){
		 return mIdCardType;
	 }
	 
	/**get user's Id card Number
	 * 
	 * */
	 public String getIdCardNumber(){
		 return mIdCardNumber;
	 }
	 
	 /**get user's country info
	  * 
	  * */
	  public String getUserCountry(){
		  return mCountry;
	  }
	  
	 /**get user's Nation info
	  * 
	  * */
	  public String getUserNation(){
		  return mNation;
	  }
	  
	 /**get user's BirthPlace
	  * 
	  * */
	  public String getUserBirthPlace(){
		  return mBirthPlace;
	  }
	  
	 /**get user's marry state
	  * 
	  * */
	  public int getUserMarryState(){
		  return mMarryState;
	  }
	  
	 /**get user's job
	  * 
	  * */
	  public String getUserJob(){
		  return mJob;
	  }
	  
	 /**get user's telephone number
	  * 
	  * */
	  public String getTelPhoneNumber(){
		  return mTelPhoneNumber;
	  }
	  
	  /**get user's mobile phone number
	   * 
	   * */
	  public String getMobilePhoneNumber(){
		  return mMobilePhoneNumber;
	  }
	  
	  /**get user's home address
	   * 
	   * */
	  public String getHomeAddress(){
		  return mHomeAddress;
	  }

	  /**get user's postal code
	   * 
	   * */
	  public String getPostCode(){
		  return mPostcode;
	  }
	  
	 /**get user's Email address
	  * 
	  * */
	  public String getEmailAddr(){
		  return mEmailAddr;
	  }
	  
	 /**get user's emergency contact
	  * 
	  * */
	  public String getEmergencyContact(){
		  return mEmergencyContact;
	  }
	  
	 /**get user's emergency contact number
	  * 
	  * */
	  public String getEmergencyNumber(){
		  return mEmergencyNumber;
	  }
	  
	  /**get user's service type
	   * 
	   * */
	  public String getServiceType(){
		  return mServiceType;
	  }
	  
	  /**get user's service content
	   * 
	   * */
	  public String getServiceContent(){
		  return mServiceContent;
	  }
	  
	  /**get user's service start time
	   * 
	   * */
	  public String getServiceStartTime(){
		  return mServiceStartTime;
	  }
	  
	  /**get user's service end time
	   * 
	   * */
	  public String getServiceEndTime(){
		  return mServiceEndTime;
	  }
	  
	  
	 /**get user's vip type
	  * 
	  * */
	  public int getVIPType(){
		  return mVIPType;
	  }
	  
	 /**get user's vip level
	  * 
	  * */
	  public int getVIPLevel(){
		  return mVIPLevel;
	  }

	 /**get user's blood type
	  * 
	  * */
	  public int getBloodType(){
		  return mAboblood;
	  }
	  
	 /**get user's allergic info
	  * 
	  * */
	  public int getAllergic(){
		  return mAllergic;
	  }
	  
	 /**get user's other allergic info
	  * 
	  * */
	  public String getOtherAllergic(){
		  return mAllergic_othername;
	  }
	  
	 /**get user's stature
	  * 
	  * */
	  public int getStature(){
		  int stature = 0;
		  try {
			  if(mStature != null && mStature.length()> 0){
				  stature = Integer.valueOf(mStature);
			  }
		} catch (Exception e) {
			LogUtils.e(TAG, e);
		}
		  
		  return stature;
	  }
	  
	 /**get user's weight
	  * 
	  * */
	  public int getWeight(){
		  int weight = 0;
		  try {
			  if(mWeight != null && mWeight.length()> 0){
				  weight = Integer.valueOf(mWeight);
			  }
			} catch (Exception e) {
				LogUtils.e(TAG, e);
			}
		  return weight;
	  }
	  
	 /**get user's waist line
	  * 
	  * */
	  public String getWaistline(){
		  return mWaistline;
	  }
	  
	 /**get user's hip line
	  * 
	  * */
	  public String getHipline(){
		  return mHipline;
	  }
	  
	 /**get user's pulse
	  * 
	  * */
	  public int getPulse(){
		  return mPulse;
	  }
	  
	 /**get user's hart rate
	  * 
	  * */
	  public int getHeartRate(){
		  return mHeart_rate;
	  }
	  
	 /**get user's blood pressure low
	  * 
	  * */
	  public int getBloodPressureLow(){
		  return mBlood_pressure_low;
	  }
	  
	 /**get user's blood pressure up
	  * 
	  * */
	  public int getBloodPressureUp(){
		  return mBlood_pressure_up;
	  }
	  
	 /**is need update;
	  * 
	  * */
	  public boolean isNeedUpdate(){
		  return mIsNeedUpdate == null ? true:mIsNeedUpdate.equals("true");
	  }

	 /**update Edit Time
	  * 
	  * */
	  public void updateEditTime(){
		  mLastEditTimeMS = System.currentTimeMillis();
		  int edittime = Integer.valueOf(mEditCount);
		  mEditCount = Integer.toString(edittime+1);
		  mIsNeedUpdate = "true";
	  }
	  /**set that if need update;
	  * 
	  * */
	  public void setUpdateFlag(boolean isNeedUpdate){
		  mIsNeedUpdate = isNeedUpdate?"true":"false";
	  }
	  
	 /**set delete state;
	  * 
	  * */
	  public void setDeleteState(boolean isDelete){
		  mIsDeleted = isDelete?"true":"false";
	  }
	  
	 /**is delete user;
	  * 
	  * */
	  public boolean isDeleted(){
		  return mIsDeleted == null ? false:mIsDeleted.equals("true");
	  }
	  
	  /**
		 *  get user order number
		 * */
		 public int getOrderNumber(){
			 return mOrderNumber;
		 }
	  
	  /**
		 *  set user order number
		 * */
		 public void setOrderNumber(int order){
			  mOrderNumber = order;
		 }
	
	/**get user age
	 * */
	public int getUserAge(){
		int Age = 0;
		if(mBirthDay != null && mBirthDay.length() > 0){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date birth = null;
			try {
				 birth = sdf.parse(mBirthDay);  
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			if(birth != null){
				Calendar currentCal = Calendar.getInstance();
				int CurYear = currentCal.get(Calendar.YEAR);
				int CurMonth = currentCal.get(Calendar.MONTH);
				int CurDay = currentCal.get(Calendar.DAY_OF_MONTH);  
				 
				int birthYear = birth.getYear() + 1900;  
				int birthMonth = birth.getMonth();
				int birthDay = birth.getDate();  

				Age = CurYear - birthYear - 1;
				if(CurMonth > birthMonth){
					Age++;
				}else if(CurMonth == birthMonth && CurDay >= birthDay){
					Age++;
				}
			}
		}
		LogUtils.d(TAG, "getUserAge, return:" + Age);
		return Age;
	}
	
	/**user completion;
	 * max is 100;
	 * 
	 * */
	public int getUserDataCompleteness(){
		int value = 100;
		
		//name
		if(mUserName == null || mUserName.isEmpty()){
			value -=20;
		}
		
		//sex
		if(mSex == null || mSex.isEmpty()){
			value -=20;
		}
		
		//birth day
		if(mBirthDay == null || mBirthDay.isEmpty()){
			value -=20;
		}
		
		//photo
		if(mPhotoType == null || mPhotoType.isEmpty() || mPhotoType.equals("1")){
			value -=10;
		}
		
		//stature
		if(mStature == null || mStature.isEmpty()){
			value -=20;
		}
		
		//weight
		if(mWeight == null || mWeight.isEmpty()){
			value -=20;
		}
		
		return value < 0 ? 0 : value;
	}
	

	/**
	 *  compare user with cloud user
	 * */
	public int compareUserInfo(JSONObject statisJson){
		int rusultvalue = COMPARE_RESULT_ERROR;
		if(statisJson != null){
			long jsonvalue = 0;
			try {
				jsonvalue = statisJson.getLong(KEY_EDIT_TIME);
			} catch (JSONException e1) {
				LogUtils.e(TAG, e1);
			}
			
			if(jsonvalue != 0){
				if(jsonvalue == mLastEditTimeMS){
					rusultvalue = COMPARE_RESULT_EQUAL;
				}else if( jsonvalue < mLastEditTimeMS){
					rusultvalue = COMPARE_RESULT_OLDER;
				}else{
					rusultvalue = COMPARE_RESULT_NEWER;
				}
			}
		}
		return rusultvalue;
	}
	
	/**get user image file name ;
	 * */
	public static String getFileNameFromJson(JSONObject statisJson){
		String filepath = getFileUrlFromJson(statisJson);
		if(filepath != null){
			int index = filepath.lastIndexOf('/');
			if(index > 0){
				String fName = filepath.substring(index+1);
				return fName;
			}
		}
		return null;
	}
	
	/**get user image file url ;
	 * */
	public static String getFileUrlFromJson(JSONObject statisJson){
		String filepath = null;
		if(statisJson != null){
			try {
				String value = (String)statisJson.get(KEY_IMAGE);
				if(value != null && !value.isEmpty()){
					filepath = value;
				}
			} catch (JSONException e) {
				LogUtils.e(TAG, e);
			}
		}
		return filepath;
	}
	
	/**get user image file type ;
	 * */
	public static int getPhotoTypeFromJson(JSONObject statisJson){
		int retvalue = PHOTO_TYPE_DEFAULT;
		if(statisJson != null){
			try {
				String value = (String)statisJson.get(KEY_IMAGE_TYPE);
				if(value != null && !value.isEmpty()){
					retvalue = Integer.valueOf(value);
					if(retvalue != PHOTO_TYPE_CUSTOM && retvalue != PHOTO_TYPE_DEFAULT){
						retvalue = PHOTO_TYPE_DEFAULT;
					}
				}
			} catch (JSONException e) {
				LogUtils.e(TAG, e);
			}
		}
		return retvalue;
	}
	
	/**
	 *  get user information and write to jsonObject
	 * */
	public boolean getUserInfo(JSONObject statisJson){
		boolean result = false;
		if(statisJson != null){
			try {
				statisJson.put(KEY_USER_ID, mUserId !=null?mUserId:"");
				statisJson.put(KEY_COOLYUN_ID, mZalreLorId !=null?mZalreLorId:"");
				statisJson.put(KEY_USER_NAME, mUserName !=null?mUserName:"");
				statisJson.put(KEY_CREATE_TIME, Long.toString(mCreateTimeMS));
				statisJson.put(KEY_EDIT_TIME, Long.toString(mLastEditTimeMS));
				statisJson.put(KEY_EDIT_COUNT, mEditCount !=null?mEditCount:"");	        		
				
				statisJson.put(KEY_BIRTHDAY, mBirthDay !=null?mBirthDay:"");
				statisJson.put(KEY_SEX, mSex !=null?mSex:"0");
				statisJson.put(KEY_IMAGE_TYPE, mPhotoType !=null?mPhotoType:"1");
				statisJson.put(KEY_IMAGE, mPhotoFileName !=null?mPhotoFileName:"");
				
				statisJson.put(KEY_REAL_NAME, mRealName !=null?mRealName:"");//真实姓名
				statisJson.put(KEY_IDCARD_TYPE, mIdCardType);//证件类型
				statisJson.put(KEY_IDCARD_NUMBER, mIdCardNumber !=null?mIdCardNumber:"");//证件号码
				statisJson.put(KEY_COUNTRY, mCountry !=null?mCountry:"");//国籍
				statisJson.put(KEY_NATION, mNation !=null?mNation:"");//民族
				statisJson.put(KEY_BIRTH_PLACE, mBirthPlace !=null?mBirthPlace:"");//出生地
				statisJson.put(KEY_MERRY_ST, mMarryState);//婚姻状态
				statisJson.put(KEY_JOB, mJob !=null?mJob:"");//职业
				statisJson.put(KEY_TEL_NUMBER, mTelPhoneNumber !=null?mTelPhoneNumber:"");//电话号码
				statisJson.put(KEY_MOBILE_NUMBER, mMobilePhoneNumber !=null?mMobilePhoneNumber:"");//手机号码
				statisJson.put(KEY_HOME_ADDR, mHomeAddress !=null?mHomeAddress:"");//家庭住址
				statisJson.put(KEY_POST_CODE, mPostcode !=null?mPostcode:"");//邮政编码
				statisJson.put(KEY_EMAIL, mEmailAddr !=null?mEmailAddr:"");//电子邮件
				statisJson.put(KEY_EMERGENCY_CONTACT, mEmergencyContact !=null?mEmergencyContact:"");//紧急联系人
				statisJson.put(KEY_EMERGENCY_PHONE, mEmergencyNumber != null?mEmergencyNumber:"");//紧急联系人电话
				statisJson.put(KEY_SERVICE_CONTENT,mServiceContent != null?mServiceContent:"");//服务信息
				statisJson.put(KEY_SERVICE_TYPE,mServiceType != null?mServiceType:"0");//服务类型
				statisJson.put(KEY_SERVICE_STARTTIME,mServiceStartTime != null?mServiceStartTime:"");
				statisJson.put(KEY_SERVICE_ENDTIME, mServiceEndTime != null?mServiceEndTime:"");
				
				statisJson.put(KEY_VIP_TYPE, mVIPType);
				statisJson.put(KEY_VIP_LEVEL,mVIPLevel );
				
				//health info
				statisJson.put(KEY_ABOBLOOD, mAboblood);//血型
				statisJson.put(KEY_ALLERGIC, mAllergic);//过敏内容
				statisJson.put(KEY_ALLERGIC_OTHER, mAllergic_othername != null ?mAllergic_othername:"");//过敏其他
				statisJson.put(KEY_STATURE, mStature != null? mStature:"");//身高
				statisJson.put(KEY_WEIGHT, mWeight != null ?mWeight:"");//体重
				statisJson.put(KEY_WAISTLINE, mWaistline != null ?mWaistline:"");//腰围
				statisJson.put(KEY_HIPLINE, mHipline != null ?mHipline:"");//臀围
				statisJson.put(KEY_PULSE, mPulse );//脉率
				statisJson.put(KEY_HEART_RATE, mHeart_rate);//心率
				statisJson.put(KEY_BLOOD_PRESSURE_LOW, mBlood_pressure_low);//血压低压
				statisJson.put(KEY_BLOOD_PRESSURE_UP, mBlood_pressure_up);//血压高压
				result = true;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtils.e(TAG, e);
			}
		}
		return result;
	}
	
	/**
	 *  set user information from jsonObject
	 * */
	public boolean setUserInfo(JSONObject statisJson,String coolyunid){
		boolean result = false;
		String value;
		if(statisJson == null){
			return result;
		}
		// A null coolyunid leaves the account id unchanged; it is applied before any JSON member
		// is read.
		if(coolyunid != null && !coolyunid.equals(mZalreLorId)){
			mZalreLorId = coolyunid;
			result = true;
		}
		try {
			// String members are read with a cast, so a member sent as a JSON number throws
			// ClassCastException, which these catch blocks do not handle.
			value = (String)statisJson.get(KEY_USER_ID);
			if(value != null && !value.equals(mUserId)){
				mUserId = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_USER_NAME);
			if(value != null && !value.equals(mUserName)){
				mUserName = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			// Parsed with Long.valueOf because getUserInfo(JSONObject) writes the time as a
			// decimal string. An empty string leaves the current time in place.
			value = (String)statisJson.get(KEY_CREATE_TIME);
			if(value != null && !value.isEmpty()){
				mCreateTimeMS = Long.valueOf(value);
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_EDIT_TIME);
			if(value != null && !value.isEmpty()){
				mLastEditTimeMS = Long.valueOf(value);
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_EDIT_COUNT);
			if(value != null && !value.equals(mEditCount)){
				mEditCount = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_BIRTHDAY);
			if(value != null && !value.equals(mBirthDay)){
				mBirthDay = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_SEX);
			if(value != null && !value.equals(mSex)){
				mSex = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			// An empty type string keeps the current type, unlike the string members above, where
			// "" replaces the stored value.
			value = (String)statisJson.get(KEY_IMAGE_TYPE);
			if(value != null && !value.isEmpty()){
				mPhotoType = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_REAL_NAME);
			if(value != null && !value.equals(mRealName)){
				mRealName = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			// String.valueOf lets the member arrive as either a JSON number or a numeric string
			// before Integer.valueOf parses it. The VIP, blood, allergy, pulse, heart-rate and
			// pressure members below are read the same way.
			value = String.valueOf(statisJson.get(KEY_IDCARD_TYPE));
			if(value != null && !value.isEmpty()){
				mIdCardType = Integer.valueOf(value);
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_IDCARD_NUMBER);
			if(value != null && !value.equals(mIdCardNumber)){
				mIdCardNumber = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_COUNTRY);
			if(value != null && !value.equals(mCountry)){
				mCountry = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_NATION);
			if(value != null && !value.equals(mNation)){
				mNation = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_BIRTH_PLACE);
			if(value != null && !value.equals(mBirthPlace)){
				mBirthPlace = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = String.valueOf(statisJson.get(KEY_MERRY_ST));
			if(value != null && !value.isEmpty()){
				mMarryState = Integer.valueOf(value);
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_JOB);
			if(value != null && !value.equals(mJob)){
				mJob = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_TEL_NUMBER);
			if(value != null && !value.equals(mTelPhoneNumber)){
				mTelPhoneNumber = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_MOBILE_NUMBER);
			if(value != null && !value.equals(mMobilePhoneNumber)){
				mMobilePhoneNumber = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_HOME_ADDR);
			if(value != null && !value.equals(mHomeAddress)){
				mHomeAddress = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_POST_CODE);
			if(value != null && !value.equals(mPostcode)){
				mPostcode = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_EMAIL);
			if(value != null && !value.equals(mEmailAddr)){
				mEmailAddr = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_EMERGENCY_CONTACT);
			if(value != null && !value.equals(mEmergencyContact)){
				mEmergencyContact = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_EMERGENCY_PHONE);
			if(value != null && !value.equals(mEmergencyNumber)){
				mEmergencyNumber = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_SERVICE_CONTENT);
			if(value != null && !value.equals(mServiceContent)){
				mServiceContent = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_SERVICE_TYPE);
			if(value != null && !value.equals(mServiceType)){
				mServiceType = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_SERVICE_STARTTIME);
			if(value != null && !value.equals(mServiceStartTime)){
				mServiceStartTime = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_SERVICE_ENDTIME);
			if(value != null && !value.equals(mServiceEndTime)){
				mServiceEndTime = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = String.valueOf(statisJson.get(KEY_VIP_TYPE));
			if(value != null && !value.isEmpty()){
				mVIPType = Integer.valueOf(value);
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = String.valueOf(statisJson.get(KEY_VIP_LEVEL));
			if(value != null && !value.isEmpty()){
				mVIPLevel = Integer.valueOf(value);
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = String.valueOf(statisJson.get(KEY_ABOBLOOD));
			if(value != null && !value.isEmpty()){
				mAboblood = Integer.valueOf(value);
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = String.valueOf(statisJson.get(KEY_ALLERGIC));
			if(value != null && !value.isEmpty()){
				mAllergic = Integer.valueOf(value);
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_ALLERGIC_OTHER);
			if(value != null && !value.equals(mAllergic_othername)){
				mAllergic_othername = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_STATURE);
			if(value != null && !value.equals(mStature)){
				mStature = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_WEIGHT);
			if(value != null && !value.equals(mWeight)){
				mWeight = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_WAISTLINE);
			if(value != null && !value.equals(mWaistline)){
				mWaistline = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = (String)statisJson.get(KEY_HIPLINE);
			if(value != null && !value.equals(mHipline)){
				mHipline = value;
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = String.valueOf(statisJson.get(KEY_PULSE));
			if(value != null && !value.isEmpty()){
				mPulse = Integer.valueOf(value);
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = String.valueOf(statisJson.get(KEY_HEART_RATE));
			if(value != null && !value.isEmpty()){
				mHeart_rate = Integer.valueOf(value);
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}	
		try {
			value = String.valueOf(statisJson.get(KEY_BLOOD_PRESSURE_LOW));
			if(value != null && !value.isEmpty()){
				mBlood_pressure_low = Integer.valueOf(value);
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		try {
			value = String.valueOf(statisJson.get(KEY_BLOOD_PRESSURE_UP));
			if(value != null && !value.isEmpty()){
				mBlood_pressure_up = Integer.valueOf(value);
				result = true;
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		
		return result;
	}

	/**
	 *  get user information and writer to ContentValues
	 * */
	public boolean getUserInfo(ContentValues values){
		boolean result = false;
		if(values == null){
			return result;
		}
		LogUtils.d(TAG, "getUserInfo(), mUserId="+mUserId);
		values.put(KEY_USER_ID, mUserId);
		values.put(KEY_COOLYUN_ID, mZalreLorId);
		values.put(KEY_USER_NAME, mUserName);
		values.put(KEY_IMAGE_TYPE,mPhotoType);
		values.put(KEY_IMAGE,mPhotoFileName);
		values.put(KEY_CREATE_TIME, mCreateTimeMS);
		values.put(KEY_EDIT_TIME, mLastEditTimeMS);
		values.put(KEY_EDIT_COUNT, mEditCount);
		
		
		values.put(KEY_BIRTHDAY, mBirthDay);
		values.put(KEY_SEX, mSex);
		
		values.put(KEY_USAGE, mIsDeleted);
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
		values.put(KEY_SERVICE_CONTENT,mServiceContent);
		values.put(KEY_SERVICE_TYPE,mServiceType);
		values.put(KEY_SERVICE_STARTTIME,mServiceStartTime);
		values.put(KEY_SERVICE_ENDTIME, mServiceEndTime);
		values.put(KEY_VIP_TYPE,mVIPType);
		values.put(KEY_VIP_LEVEL,mVIPLevel);
		
		values.put(KEY_ABOBLOOD,mAboblood);//血型
		values.put(KEY_ALLERGIC,mAllergic);
		values.put(KEY_ALLERGIC_OTHER,mAllergic_othername);
		values.put(KEY_STATURE,mStature);
		values.put(KEY_WEIGHT,mWeight);
		values.put(KEY_WAISTLINE,mWaistline);
		values.put(KEY_HIPLINE,mHipline);
		values.put(KEY_PULSE,mPulse);
		values.put(KEY_HEART_RATE,mHeart_rate);
		values.put(KEY_BLOOD_PRESSURE_LOW,mBlood_pressure_low);
		values.put(KEY_BLOOD_PRESSURE_UP,mBlood_pressure_up);
		
		return true;
	}
	
	/**
	 * set user info from ContentValues
	 * 
	 * */
	public boolean setUserInfo(ContentValues info){
		boolean result = false;
		if(info == null || info.size() == 0){
			return result;
		}
		
		String value = info.getAsString(KEY_USER_ID);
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
		// The nested comparison only skips assigning an identical value; the end result equals a
		// plain assignment.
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
		// Read after KEY_BIRTHDAY, so an age, when given, replaces any birthday in the same values
		// with one derived from today's date. A non-numeric age throws NumberFormatException.
		value = info.getAsString(KEY_AGE);
		if(value != null){
			int age = Integer.valueOf(value);
			setAge(age);
		}
		value = info.getAsString(KEY_IMAGE_TYPE);
		if(value != null){
			mPhotoType = value;
		}
		// Goes through setPhotoFile rather than assigning directly, so the directory part is
		// stripped and the previously stored photo file is deleted first. An empty string is
		// skipped entirely, leaving the current name.
		value = info.getAsString(KEY_IMAGE);
		if(value != null && value.length() > 0){
			setPhotoFile(value);
		}
		value = info.getAsString(KEY_REAL_NAME);
		if(value != null){
			mRealName = value;
		}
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
		if(info.containsKey(KEY_ORDER_NUM)){
			mOrderNumber = info.getAsInteger(KEY_ORDER_NUM);
		}
		result = true;
		return result;
	}
	
	/**
	 * set user info from Cursor
	 * 
	 * */
	public boolean setUserInfo(Cursor cursor){
		boolean result = false;
		if(cursor == null){
			return result;
		}
		int pos = cursor.getColumnIndex(KEY_USER_ID);
		if(pos >= 0){
			mUserId = cursor.getString(pos);
			pos = cursor.getColumnIndex(KEY_COOLYUN_ID);
			if(pos >= 0){
				mZalreLorId = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_USER_NAME);
			if(pos >= 0){
				mUserName = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_IMAGE_TYPE);
			if(pos >= 0){
				mPhotoType = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_IMAGE);
			if(pos >= 0){
				mPhotoFileName = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_CREATE_TIME);
			if(pos >= 0){
				mCreateTimeMS = cursor.getLong(pos);
			}
			pos = cursor.getColumnIndex(KEY_EDIT_TIME);
			if(pos >= 0){
				mLastEditTimeMS = cursor.getLong(pos);
			}
			pos = cursor.getColumnIndex(KEY_EDIT_COUNT);
			if(pos >= 0){
				mEditCount = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_BIRTHDAY);
			if(pos >= 0){
				mBirthDay = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_SEX);
			if(pos >= 0){
				mSex = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_USAGE);
			if(pos >= 0){
				mIsDeleted = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_NEED_SYNC);
			if(pos >= 0){
				mIsNeedUpdate = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_REAL_NAME);
			if(pos >= 0){
				mRealName = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_IDCARD_TYPE);
			if(pos >= 0){
				mIdCardType = cursor.getInt(pos);
			}
			pos = cursor.getColumnIndex(KEY_IDCARD_NUMBER);
			if(pos >= 0){
				mIdCardNumber = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_COUNTRY);
			if(pos >= 0){
				mCountry = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_NATION);
			if(pos >= 0){
				mNation = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_BIRTH_PLACE);
			if(pos >= 0){
				mBirthPlace = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_MERRY_ST);
			if(pos >= 0){
				mMarryState = cursor.getInt(pos);
			}
			pos = cursor.getColumnIndex(KEY_JOB);
			if(pos >= 0){
				mJob = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_TEL_NUMBER);
			if(pos >= 0){
				mTelPhoneNumber = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_MOBILE_NUMBER);
			if(pos >= 0){
				mMobilePhoneNumber = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_HOME_ADDR);
			if(pos >= 0){
				mHomeAddress = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_POST_CODE);
			if(pos >= 0){
				mPostcode = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_EMAIL);
			if(pos >= 0){
				mEmailAddr = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_EMERGENCY_CONTACT);
			if(pos >= 0){
				mEmergencyContact = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_EMERGENCY_PHONE);
			if(pos >= 0){
				mEmergencyNumber = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_SERVICE_TYPE);
			if(pos >= 0){
				mServiceType = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_SERVICE_CONTENT);
			if(pos >= 0){
				mServiceContent = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_SERVICE_STARTTIME);
			if(pos >= 0){
				mServiceStartTime = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_SERVICE_ENDTIME);
			if(pos >= 0){
				mServiceEndTime = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_VIP_TYPE);
			if(pos >= 0){
				mVIPType = cursor.getInt(pos);
			}
			pos = cursor.getColumnIndex(KEY_VIP_LEVEL);
			if(pos >= 0){
				mVIPLevel = cursor.getInt(pos);
			}

			pos = cursor.getColumnIndex(KEY_ABOBLOOD);
			if(pos >= 0){
				mAboblood = cursor.getInt(pos);
			}
			pos = cursor.getColumnIndex(KEY_ALLERGIC);
			if(pos >= 0){
				mAllergic = cursor.getInt(pos);
			}
			pos = cursor.getColumnIndex(KEY_ALLERGIC_OTHER);
			if(pos >= 0){
				mAllergic_othername = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_STATURE);
			if(pos >= 0){
				mStature = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_WEIGHT);
			if(pos >= 0){
				mWeight = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_WAISTLINE);
			if(pos >= 0){
				mWaistline = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_HIPLINE);
			if(pos >= 0){
				mHipline = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex(KEY_PULSE);
			if(pos >= 0){
				mPulse = cursor.getInt(pos);
			}
			pos = cursor.getColumnIndex(KEY_HEART_RATE);
			if(pos >= 0){
				mHeart_rate = cursor.getInt(pos);
			}
			pos = cursor.getColumnIndex(KEY_BLOOD_PRESSURE_LOW);
			if(pos >= 0){
				mBlood_pressure_low = cursor.getInt(pos);
			}
			pos = cursor.getColumnIndex(KEY_BLOOD_PRESSURE_UP);
			if(pos >= 0){
				mBlood_pressure_up = cursor.getInt(pos);
			}
			pos = cursor.getColumnIndex(KEY_ORDER_NUM);
			if(pos >= 0){
				mOrderNumber = cursor.getInt(pos);
			}
			result = true;
		}
		return result;
	}
	
	/**
	 * Lists only the identity, photo, timing and flag fields, with a line break before the image
	 * name. The contact and health fields are left out of log output.
	 */
	@Override
	public String toString() {
		return new StringBuffer("User's value is:" + KEY_USER_ID + "=" + mUserId
				+ " " + KEY_COOLYUN_ID + "=" + mZalreLorId
				+ " " + KEY_USER_NAME + "=" + mUserName
				+ " " + KEY_BIRTHDAY + "=" + mBirthDay
				+ " " + KEY_SEX + "=" + mSex
				+ " " + KEY_IMAGE_TYPE + "=" + mPhotoType
				+ "\n" + KEY_IMAGE + "=" + mPhotoFileName
				+ " " + KEY_CREATE_TIME + "=" + mCreateTimeMS
				+ " " + KEY_EDIT_TIME + "=" + mLastEditTimeMS
				+ " " + KEY_EDIT_COUNT + "=" + mEditCount
				+ " " + KEY_USAGE + "=" + mIsDeleted
				+ " " + KEY_NEED_SYNC + "=" + mIsNeedUpdate
				).toString();
	}
}
