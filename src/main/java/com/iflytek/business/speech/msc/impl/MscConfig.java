/*
 * Builds the comma-separated, NUL-terminated parameter strings passed to the speech service for
 * initialisation, login and each recognition session. Session parameters and grammars are chosen
 * by comparing a type name against MscType values and, for parameters, the sample rate. Device
 * details come from an AppConfig that is built from the stored Context on first use unless
 * setAppconfig supplied one. SMS parameters and grammar can be overridden by lines in a config
 * file on external storage, which is parsed lazily into two cached fields.
 */
package com.iflytek.business.speech.msc.impl;

import android.content.Context;

import com.iflytek.business.operation.entity.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 配置信息类，用于存储配置信息
 */
public class MscConfig {
	/**
	 * 服务器地址
	 */
	private static final String DEF_ADDR = "http://dev.speechservice.example:1028/index.htm";
	
	/**
	 * Only an exact match with this rate selects the 16K parameter strings; every other rate, such
	 * as 44100, gets the 8K ones.
	 */
	private static final int SampleRate16K = 16000;
	
	/**
	 * 短信参数
	 */
	private static final String SmsParams16K = "aue=speex-wb,ssm=1,sub=iat,auf=audio/L16;rate=16000," +
			"lang=sms,acous=anhui,rate=16k" + "\0";
	/**
	 * 短信参数
	 */
	private static final String SmsParams8K = "aue=speex-wb,ssm=1,sub=iat,auf=audio/L16;rate=8000," +
			"lang=sms,acous=anhui,rate=8k" + "\0";
	/**
	 * 短信语法
	 */
	private static final String SmsGrammar = "\0";
	
	
	/**
	 * 语音搜索的命令参数
	 */
	private static final String VoiceSearchParams16K = "aue=speex-wb,ssm=1,sub=iat,auf=audio/L16;rate=16000," +
			"lang=vsearch,acous=vsearch,rate=16k" + "\0";
	/**
	 * 语音搜索的命令参数
	 */
	private static final String VoiceSearchParams8K = "aue=speex-wb,ssm=1,sub=iat,auf=audio/L16;rate=8000," +
			"lang=vsearch,acous=vsearch,rate=8k" + "\0";
	/**
	 * 语音搜索的语法
	 */
	private static final String VoiceSearchGrammar = "\0";
	
	/**
	 * URL地址的命令参数
	 */
	private static final String UrlParams16K = "aue=speex-wb,ssm=1,auf=audio/L16;rate=16000" + "\0";
	/**
	 * URL地址的命令参数
	 */
	private static final String UrlParams8K = "aue=speex-wb,ssm=1,auf=audio/L16;rate=8000" + "\0";
	/**
	 * URL地址的语法
	 */
	private static final String UrlGrammar = "file:///c:/url.abnf" + "\0";
	
	/**
	 * 联系人识别的命令参数
	 */
	private static final String ContactParams16K = "aue=speex-wb,ssm=1,auf=audio/L16;rate=16000" + "\0";
	/**
	 * 联系人识别的命令参数
	 */
	private static final String ContactParams8K = "aue=speex-wb,ssm=1,auf=audio/L16;rate=8000" + "\0";
	/**
	 * 联系人的编号
	 */
	private static final String ContactGrammarID = "\0";
	
	/**
	 * 服务器交互的参数
	 */
	protected AppConfig mAppConfig;
	
	/**
	 * 上下文
	 */
	protected Context mContext;
	
	/**
	 * Overrides read from the config file; each stays null until a matching line is parsed, and
	 * after that it is reused by later calls.
	 */
	private String mSmsGrammar = null;
	private String mSmsParams = null;
	
	public MscConfig(Context ctx){
		mContext = ctx;
	}
	
	/**
	 * Reads at most 1024 bytes of the file, splits them on CRLF, and fills both override fields
	 * from the lines that name them. For example the line "SmsParams = aue=speex-wb " keeps
	 * everything after the first '=', trimmed and NUL-terminated, giving "aue=speex-wb\0". A
	 * missing file leaves both fields untouched.
	 */
	private void GetServerCfg() {
		File file = new File("/sdcard/iFlytekIME.cfg");
		if(file.exists())
		{
			byte []buffer = new byte[1024];	
			try {
				InputStream in = new FileInputStream(file);
				in.read(buffer);
				in.close();
		    } catch (FileNotFoundException e) {
				e.printStackTrace();
		    } catch (IOException e) {
				e.printStackTrace();
		    }
			String str = new String(buffer);
			String []strArr = str.split("\r\n");
			int ret = -1;
			for (int j = 0; j < strArr.length; j++) {
				// The grammar check comes first, so a line that mentions both keys only sets
				// mSmsGrammar.
				if(-1 != strArr[j].indexOf("SmsGrammar")){
					 ret = strArr[j].indexOf("=");
					 if(-1 != ret){					
						mSmsGrammar=strArr[j].substring(ret+1);
						mSmsGrammar=mSmsGrammar.trim()+"\0";						
					 }
				}else if(-1 != strArr[j].indexOf("SmsParams")){
					ret = strArr[j].indexOf("=");
					if(-1 != ret){					
					   mSmsParams=strArr[j].substring(ret+1);
					   mSmsParams=mSmsParams.trim()+"\0";
					}
				}
			}
		}		
	}

	/**
	 * 获取连接到服务器动态库时的参数
	 * @param appid 申请的appid
	 * @param ssn 超时时间
	 * @return 组合后的String参数
	 */
	public String getInitParam(String appid, int ssn){
		// The AppConfig is created lazily, so one set earlier through setAppconfig is kept.
		if(null == mAppConfig){
			mAppConfig = new AppConfig(mContext);
		}
		mAppConfig.getApnType().toString();
		
		// The result has the form
		// wap_proxy=<apn>,vad_enable=false,auth=1,usr=<IMEI>|<uid>,appid=<appid>,server_url=<url>,timeout=<ssn>,
		// followed by a NUL character.
		StringBuilder str = new StringBuilder();
		str.append("wap_proxy=");//代理的名称
		str.append(mAppConfig.getApnType().toString());
		str.append(",");
		
		// 跳过输入端点检测
		str.append("vad_enable=false,");
		
		//授权账号
		str.append("auth=1,");
		str.append("usr=");
		str.append(mAppConfig.getIMEI());
		str.append("|");
		str.append(mAppConfig.getUid());
		str.append(",");
		
		//appid号
		str.append("appid=");
		str.append(appid);
		str.append(",");
		
		//服务器的地址
		str.append("server_url=");
		str.append(getServerUrl());
		str.append(",");
		
		//timeout时间
		str.append("timeout=");
		str.append(ssn);
		str.append("\0");
		
		return str.toString();
	}
	
	/**
	 * 获取登陆的参数
	 * @param appid 申请的appid
	 * @return 登陆需要的参数
	 */
	public String getLoginParam(String appid){
		// Unlike getInitParam, this string needs no AppConfig and ends without a NUL.
		StringBuilder str = new StringBuilder();
		
		//appid号
		str.append("appid=");
		str.append(appid);
		str.append(",");
		
		//服务器的地址
		str.append("server_url=");
		str.append(getServerUrl());
		
		return str.toString();
	}
	/**
	 * 获取当前需要连接到的默认服务器地址
	 * @return 服务器地址
	 */
	public String getServerUrl(){
		return DEF_ADDR;
	}
	
	/**
	 * 获取会话的语法
	 * @param name 传入数据的资源类型
	 * @return 对应的语法，未匹配时返回传入值
	 */
	public String getSessionGrammar(String name){
		// The contact type and any unknown name match no branch, so the name itself comes back
		// unchanged.
		String ret = null;
		if(MscType.keyword.toString().equals(name)){
			ret = VoiceSearchGrammar;
		}
		else if(MscType.other.toString().equals(name) || MscType.sms.toString().equals(name)){
			// The grammar from the config file is used when present, otherwise the built-in SMS
			// grammar.
			ret = getSmsGrammar(SmsGrammar);
		}
		else if(MscType.url.toString().equals(name)){
			ret = UrlGrammar;
		}
		return ret == null ? name : ret;
	}
	
	/**
	 * 获取请求的命令
	 * @param name
	 * @return 命令值
	 */
	public String getSessionParam(String name, int sampleRate){
		if(null == mAppConfig){
			mAppConfig = new AppConfig(mContext);
		}
		StringBuilder str = new StringBuilder();
		//代理的名称
		str.append("wap_proxy=");
		str.append(mAppConfig.getApnType().toString());
		str.append(",");
		
		//扩展ID
		String sid = mAppConfig.getSid();
		str.append("extid=");
		// StringBuilder appends a null String as the text "null", so a missing or empty sid yields
		// "extid=null".
		str.append(sid == null || sid.length() == 0 ? null : sid);
		str.append(",");
		
		String ret = null;
		if(MscType.keyword.toString().equals(name)){
			ret = sampleRate == SampleRate16K ? VoiceSearchParams16K : VoiceSearchParams8K;
			str.append(ret);
		}
		else if(MscType.other.toString().equals(name) || MscType.sms.toString().equals(name)){
			ret = sampleRate == SampleRate16K ? SmsParams16K : SmsParams8K;
			// A SmsParams line in the config file replaces the chosen built-in string, whatever
			// the sample rate.
			ret = getSmsParams(ret);
			str.append(ret);
		}
		else if(MscType.url.toString().equals(name)){
			ret = sampleRate == SampleRate16K ? UrlParams16K : UrlParams8K;
			str.append(ret);
		}
		else if(MscType.contact.toString().equals(name)){
			ret = ContactParams16K;//联系人识别始终使用16K参数
			str.append(ret);
		}
		
		// For a name matching no type, the prefix built above is dropped and the name is returned
		// as is. For example "contact" yields "wap_proxy=<apn>,extid=<sid>," plus the 16K contact
		// parameters.
		if(null != ret)
		{
			return str.toString();
		}
		else
		{
			return name;
		}
	}

	/**
	 * Returns the cached override; otherwise it parses the config file and tries again, falling
	 * back to def. While no grammar line exists, the file is read again on every call.
	 */
	public String getSmsGrammar(String def){
		String ret = null;
		if(mSmsGrammar != null){
			ret = mSmsGrammar;		
		}
		else{
			GetServerCfg();
			if(mSmsGrammar != null){
				ret = mSmsGrammar;		
			}
		}
		return ret == null ? def : ret;
	}
	
	/**
	 * Works like getSmsGrammar for the session parameters and shares the same parse, so one read
	 * can fill both caches.
	 */
	public String getSmsParams(String def){
		String ret = null;
		if(mSmsParams != null){
			ret = mSmsParams;		
		}
		else{
			GetServerCfg();
			if(mSmsParams != null){
				ret = mSmsParams;		
			}
		}
		return ret == null ? def : ret;
	}
	
	/**
	 * 获取用户ID，当前始终返回null
	 * @return null
	 */
	public String getUserId()
	{
		return null;
	}
	
	/**
	 * 获取用户密码，当前始终返回null
	 * @return null
	 */
	public String getUserPasswd()
	{
		return null;
	}
	
	/**
	 * Replaces the AppConfig used by later getInitParam and getSessionParam calls, which otherwise
	 * build one from the Context.
	 */
	public void setAppconfig(AppConfig appconfig){
		this.mAppConfig = appconfig;
	}
	
}
