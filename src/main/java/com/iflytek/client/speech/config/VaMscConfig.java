/*
 * Builds the speech-recognition parameter strings for one shared configuration object, as
 * comma-separated key=value text. createInstance must run once with a Context before getInstance
 * is usable. The setters store location, custom and user fields, and getSessionParam adds them
 * only for scenes other than SCENE_SMS. getInitParam, getLoginParam and getSessionParam each embed
 * getServerUrl or getUserId, so device identity from AppConfig reaches the strings.
 */
package com.iflytek.client.speech.config;

import android.content.Context;

import com.iflytek.business.operation.entity.AppConfig;
import com.iflytek.business.speech.msc.impl.MscConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VaMscConfig extends MscConfig {

	/**
	 * Holds the shared object; the constructor sets it itself, so createInstance and getInstance
	 * see it as soon as the first object is built.
	 */
	private static VaMscConfig instance;

	private String street;
	private String city;
	private String position;
	private String longitude;
	private String latitude;
	/**
	 * Reused with date on each getSessionParam call to stamp the request with the current day and
	 * time.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	private Date date = new Date();

	private String custom;
	private String userId;

	public static final String SCENE_SMS = "sms";
	public static final String SCENE_ALL = "all";

	/**
	 * Private so objects come only from createInstance; AppConfig is built here because every
	 * parameter method reads it.
	 */
	private VaMscConfig(Context context) {
		super(context);
		instance = this;
		this.mContext = context;

		mAppConfig = new AppConfig(mContext);
	}

	/**
	 * Returns the existing instance when there is one, ignoring the new context; otherwise the
	 * constructor registers the new object.
	 */
	public static VaMscConfig createInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		return new VaMscConfig(context);
	}

	/**
	 * Throws NullPointerException until createInstance has been called at least once.
	 */
	public static VaMscConfig getInstance() {
		if (instance == null) {
			throw new NullPointerException();
		}
		return instance;
	}

	@Override
	public String getInitParam(String userAcc, int timeOut) {
		StringBuilder builder = new StringBuilder();
		builder.append("wap_proxy=");
		builder.append(mAppConfig.getApnType().toString());
		builder.append(",");
		builder.append("vad_enable=false");
		builder.append(",auth=1");
		builder.append(",usr=");
		builder.append(getUserId());
		builder.append(",appid=");
		builder.append(userAcc);
		builder.append(",server_url=");
		builder.append(getServerUrl());
		builder.append(",timeout=");
		builder.append(timeOut);
		builder.append(",search_best_url=false");
		// A NUL terminator ends the string; getLoginParam adds none.
		builder.append('\0');
		return builder.toString();
	}

	@Override
	public String getLoginParam(String userAcc) {
		StringBuilder builder = new StringBuilder();
		builder.append("appid=");
		builder.append(userAcc);
		builder.append(",server_url=");
		builder.append(getServerUrl());
		return builder.toString();
	}

	@Override
	public String getServerUrl() {
		String mscUrl = "http://dev.speech-server.example/VocAsit.htm";
		return mscUrl;
	}

	@Override
	public String getSessionGrammar(String scene) {
		StringBuilder builder = new StringBuilder();

		builder.append('\0');
		return builder.toString();
	}

	@Override
	public String getSessionParam(String scene, int samplesRate) {
		StringBuilder builder = new StringBuilder();

		builder.append("wap_proxy=");
		builder.append(mAppConfig.getApnType().toString());

		// An empty sid is treated like a missing one; in both cases the append below writes the
		// text "null" as extid.
		String extid = mAppConfig.getSid();
		if (extid != null && extid.length() == 0) {
			extid = null;
		}

		if (getUserId() != null && getUserId().length() > 0) {
			builder.append(",usr=");
			builder.append(getUserId());
		}
		builder.append(",extid=");
		builder.append(extid);
		builder.append(",aue=speex-wb");
		builder.append(",ssm=1");
		builder.append(",auf=audio/L16;rate=");
		builder.append(samplesRate);
		builder.append(",sub=iat");
		// 8kHz audio ,engine must be sms8k
		builder.append(",ent=sms");
		// The rate is divided by 1000 with integer division, so 16000 gives "sms16k" and 11025
		// gives "sms11k".
		builder.append(samplesRate / 1000);
		builder.append("k");

		// SMS dictation asks for JSON results with sch=0. Any other scene switches to sch=1 and
		// carries the scene name plus the optional context fields below.
		if (SCENE_SMS.equals(scene)) {
			builder.append(",sch=0");
			builder.append(",rst=json");

		} else {
			builder.append(",sch=1");
			builder.append(",vaver=1.0");
			builder.append(",vascn=");
			builder.append(scene);

			// Each location field is added only when it is non-null and non-empty. It keeps its
			// last set value across sessions until a setter changes it.
			if (city != null && city.length() > 0) {
				builder.append(",vacity=");
				builder.append(city);
			}
			if (street != null && street.length() > 0) {
				builder.append(",vastreet=");
				builder.append(street);
			}
			if (position != null && position.length() > 0) {
				builder.append(",vapos=");
				builder.append(position);
			}
			if (longitude != null && longitude.length() > 0) {
				builder.append(",valong=");
				builder.append(longitude);
			}

			if (latitude != null && latitude.length() > 0) {
				builder.append(",valat=");
				builder.append(latitude);
			}

			date.setTime(System.currentTimeMillis());
			builder.append(",date=");
			builder.append(dateFormat.format(date));
			builder.append(",time=");
			builder.append(timeFormat.format(date));

			if (mAppConfig.getIMEI() != null && mAppConfig.getIMEI().length() > 0) {
				builder.append(",vaimei=");
				builder.append(mAppConfig.getIMEI());
			}

			// Unlike the other fields, custom is appended even when it is empty; only null leaves
			// it out.
			if (custom != null) {
				builder.append(",vacustom=");
				builder.append(custom);
			}
			
			if(userId != null && userId.length() > 0) {
				builder.append(",USRID=");
				builder.append(userId);
			}

		}

		return builder.toString();
	}

	@Override
	public String getUserId() {
		// Returns the IMEI followed by a bar, for example "123|"; a null IMEI gives "null|".
		return mAppConfig.getIMEI() + "|";
	}

	@Override
	public String getUserPasswd() {
		return null;
	}

	public void setVaCity(String city) {
		this.city = city;
	}

	public void setVaCustom(String custom) {
		this.custom = custom;
	}

	public void setVaLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * Stores into longitude, which getSessionParam writes as valong.
	 */
	public void setVaLongtitude(String longtitude) {
		this.longitude = longtitude;
	}

	public void setVaPos(String position) {
		this.position = position;
	}

	public void setVaStreet(String street) {
		this.street = street;
	}
	
	public void setVaUserId(String userId) {
		this.userId = userId;
	}

}
