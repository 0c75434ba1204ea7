/*
 * Builds request strings for a user-account web service and sends them over HTTP, then reads
 * values out of the XML-like reply. RequestBuilder holds a device id and model, and each build
 * method passes those two values and its own arguments to ProtocolBuilder, then wraps the
 * resulting string in a Requester. Nothing is sent until one of the Requester execute methods is
 * called. execute compresses and Base64-encodes the request, posts it through HTTPTransporter, and
 * a listener stores the transport code and the decoded reply in the Requester. Callers then read
 * the outcome through isOK, getRcode and the getInt, getLong and getString accessors.
 */
package com.zalrelor.uac.android.api.ws;

import com.zalrelor.uac.android.api.util.Base64;
import com.zalrelor.uac.android.api.util.LOG;
import com.zalrelor.uac.android.api.util.ZipUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 构建与服务端Web Service 交互的请求
 * 
 */
@SuppressWarnings("deprecation")
public class RequestBuilder {

	/**
	 * Static, so the nested Requester class also uses this tag in its LOG calls.
	 */
	private static final String TAG = "RequestBuilder";

	/**
	 * 需要在构建请求前分别设置
	 */
	private String deviceId = null;
	/**
	 * Both device fields stay null until their setters run. Every build method reads their current
	 * values when it is called, so they must be set first. Because the request string is built at
	 * once, changing them later does not alter a Requester already returned.
	 */
	private String deviceModel = null;
	
	/**
	 * 构造函数
	 */
	public RequestBuilder() {}

	/**
	 * deviceId-设置 
	 *
	 * @param deviceId
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	/**
	 * deviceId-获取  
	 *
	 * @return 
	 */
	public String getDeviceId() {
		return deviceId;
	}
	
	/**
	 * deviceModel-设置 
	 *
	 * @param deviceModel
	 */
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	/**
	 * deviceModel-获取
	 *
	 * @return 
	 */
	public String getDeviceModel() {
		return deviceModel;
	}

	/**
	 * 构建一个RequestBuilder对象
	 *
	 * @return
	 */
	public static RequestBuilder createInstance() {
		// Same as calling the constructor: each call gives a separate builder whose device fields
		// start out null.
		return new RequestBuilder();
	}

	/**
	 * 构建登陆请求
	 *
	 * @param username
	 * @param password
	 * @param appId
	 * @return
	 */
	public Requester buildLoginRequest(String username, String password, String appId) {
		// Every build method follows this pattern: ProtocolBuilder turns the arguments plus
		// deviceId and deviceModel into one request string, which the new Requester only stores.
		// No network work happens until execute is called.
		String request = ProtocolBuilder.buildLoginRequest(username,  password, appId, deviceId, deviceModel);
		return new Requester(request);
	}
	
	/**
	 * 构建第三方登录请求
	 *
	 * @param appId
	 * @param username
	 * @param password
	 * @return
	 */
	public Requester buildLoginThirdRequest(String appId, String username, String password) {
		String request = ProtocolBuilder.buildLoginThirdRequest(appId, username, password, deviceId, deviceModel);
		return new Requester(request);
	}
	
	/**
	 * 构建第三方账号与酷云账号绑定请求
	 *
	 * @param appId
	 * @param uid
	 * @param thirdId
	 * @return
	 */
	public Requester buildBindThirdRequest(String appId, String uid, String thirdId) {
		String request = ProtocolBuilder.buildBindThirdRequest(appId, uid, thirdId, deviceId, deviceModel);
		return new Requester(request);
	}
	
	/**
	 * 构建检查账号是否绑定请求
	 * 
	 * @param account
	 * @return
	 */
	public Requester buildCheckUserBindedRequest(String account) {
		String request = ProtocolBuilder.buildCheckUserBindedRequest(account, deviceId, deviceModel);
		return new Requester(request);
	}

	/**
	 * 构建注销登陆请求
	 *
	 * @param uid
	 * @param sessionId
	 * @return
	 */
	public Requester buildLogoutRequest(String uid, String sessionId) {
		String request = ProtocolBuilder.buildLogoutRequest(uid, sessionId, deviceId, deviceModel);
		return new Requester(request);
	}

	/**
	 * 构建应用信息请求
	 *
	 * @param appId
	 * @return
	 */
	public Requester buildGetAppInfoRequest(String appId) {
		String request = ProtocolBuilder.buildGetAppInfoRequest(appId, deviceId, deviceModel);
		return new Requester(request);
	}

	/**
	 * 构建查询用户信息请求
	 *
	 * @param uid
	 * @return
	 */
	public Requester buildGetUserInfoRequest(String uid) {
		String request = ProtocolBuilder.buildGetUserInfoRequest(uid, deviceId, deviceModel);
		return new Requester(request);
	}

	/**
	 * 构建修改密码请求
	 *
	 * @param uId
	 * @param sid
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 */
	public Requester buildChangePasswordRequest(String uId, String sid, String oldPassword, String newPassword) {
		String request = ProtocolBuilder.buildChangePasswordRequest(uId, sid, oldPassword, newPassword, deviceId, deviceModel);
		return new Requester(request);
	}

	/**
	 * 构建变更用户信息请求
	 *
	 * @param uid
	 * @param sid
	 * @param value
	 * @param modifyType
	 * @return
	 */
	@SuppressWarnings("static-access")
	public Requester buildChangeUserInfoRequest(String uid, String sid, String value, int modifyType) {
		// The argument order differs from the other builders: the device fields come before
		// modifyType, which is passed last.
		String request = ProtocolBuilder.buildChangeUserInfoRequest(uid, sid, value, deviceId, deviceModel,modifyType);
		return new Requester(request);
	}

	/**
	 * 构建查询授权请求
	 *
	 * @param uid
	 * @param appId
	 * @param scope
	 * @return
	 */
	public Requester buildCheckAuthRequest(String uid, String appId, String scope) {
		String request = ProtocolBuilder.buildCheckAuthRequest(uid, appId, scope, deviceId, deviceModel);
		return new Requester(request);
	}

	/**
	 * 构建请求授权码请求
	 *
	 * @param uid
	 * @param sessionId
	 * @param appId
	 * @param appKey
	 * @param scope
	 * @return
	 */
	public Requester buildRequestTokenRequest(String uid, String sessionId, String appId, String appKey, String scope) {
		String request = ProtocolBuilder.buildRequestTokenRequest(uid, sessionId, appId, appKey, scope, deviceId, deviceModel);
		return new Requester(request);
	}
	
	/**
	 * 构建直接请求授权码请求
	 *
	 * @param uid
	 * @param sessionId
	 * @param appId
	 * @param appKey
	 * @param scope
	 * @return
	 */
	public Requester buildRequestTokenDirectlyRequest(String uid, String sessionId, String appId, String appKey, String scope) {
		String request = ProtocolBuilder.buildRequestTokenDirectlyRequest(uid, sessionId, appId, appKey, scope, deviceId, deviceModel);
		return new Requester(request);
	}

	/**
	 * 构建请求访问令牌请求
	 *
	 * @param uid
	 * @param sessionId
	 * @param appId
	 * @param appKey
	 * @param scope
	 * @param authToken
	 * @return
	 */
	public Requester buildAccessTokenRequest(String uid, String sessionId, String appId, String appKey, String scope, String authToken) {
		String request = ProtocolBuilder.buildAccessTokenRequest(uid, sessionId, appId, appKey, scope, authToken, deviceId, deviceModel);
		return new Requester(request);
	}

	/**
	 * 构建刷新访问令牌请求
	 *
	 * @param appId
	 * @param appKey
	 * @param refreshToken
	 * @return
	 */
	public Requester buildRefreshTokenRequest(String appId, String appKey, String refreshToken) {
		String request = ProtocolBuilder.buildRefreshTokenRequest(appId, appKey, refreshToken, deviceId, deviceModel);
		return new Requester(request);
	}

	/**
	 * 构建验证访问令牌的请求
	 *
	 * @param appId
	 * @param openId
	 * @param accessToken
	 * @return
	 */
	public Requester buildValidateTokenRequest(String appId, String openId, String accessToken) {
		String request = ProtocolBuilder.buildValidateTokenRequest(appId, openId, accessToken, deviceId, deviceModel);
		return new Requester(request);
	}

	/**
	 * 构建获取OpenId的请求
	 *
	 * @param accessToken
	 * @return
	 */
	public Requester buildGetOpenIdRequest(String accessToken) {
		String request = ProtocolBuilder.buildGetOpenIdRequest(accessToken, deviceId, deviceModel);
		return new Requester(request);
	}

	/**
	 * 构建请求短信验证码的请求
	 *
	 * @param username
	 * @return
	 */
	public Requester buildRequestAuthCodeRequest(String username) {
		String request = ProtocolBuilder.buildRequestAuthCodeRequest(username, deviceId, deviceModel);
		return new Requester(request);
	}
	
	/**
	 * 构建找回密码请求短信验证码的请求
	 * 
	 * @param username
	 * @return
	 */
	public Requester buildFindPwdAuthCodeRequest(String username) {
		String request = ProtocolBuilder.buildFindPwdAuthCodeRequest(username, deviceId, deviceModel);
		return new Requester(request);
	}

	/**
	 * 构建验证短信验证码的请求
	 *
	 * @param username
	 * @param authCode
	 * @return
	 */
	public Requester buildValidateAuthCodeRequest(String username, String authCode) {
		String request = ProtocolBuilder.buildValidateAuthCodeRequest(username, authCode, deviceId, deviceModel);
		return new Requester(request);
	}

	/**
	 * 构建快速账号的创建请求
	 *
	 * @param appId
	 * @return
	 */
	public Requester buildLightRegisterRequest(String appId) {
		String request = ProtocolBuilder.buildLightRegisterRequest(appId, deviceId, deviceModel);
		return new Requester(request);
	}

	/**
	 * 构建普通账号的创建请求
	 *
	 * @param appId
	 * @param username
	 * @param password
	 * @return
	 */
	public Requester buildRegisterRequest(String appId, String username, String password) {
		String request = ProtocolBuilder.buildRegisterRequest(appId, username, password, deviceId, deviceModel);
		return new Requester(request);
	}

	/**
	 * 构建绑定手机号请求短信验证码的请求
	 *
	 * @param appId
	 * @param uid
	 * @param sid
	 * @param phoneNo
	 * @return
	 */
	public Requester buildBindPhoneNoRequestAuthCodeRequest(String appId, String uid, String sid, String phoneNo) {
		String request = ProtocolBuilder.buildBindPhoneNoRequestAuthCodeRequest(appId, uid, sid, phoneNo, deviceId, deviceModel);
		return new Requester(request);
	}

	/**
	 * 构建绑定手机号请求短信验证码验证的请求
	 *
	 * @param appId
	 * @param uid
	 * @param sid
	 * @param phoneNo
	 * @param authCode
	 * @return
	 */
	public Requester buildBindPhoneNoValidateAuthCodeRequest(String appId, String uid, String sid, String phoneNo, String authCode) {
		String request = ProtocolBuilder.buildBindPhoneNoValidateAuthCodeRequest(appId, uid, sid, phoneNo, authCode, deviceId, deviceModel);
		return new Requester(request);
	}

	/**
	 * 构建绑定或解除绑定手机号请求
	 *
	 * @param appId
	 * @param uid
	 * @param phoneNo
	 * @param password
	 * @return
	 */
	public Requester buildBindPhoneNoRequest(String appId, String uid, String phoneNo, String password) {
		String request = ProtocolBuilder.buildBindPhoneNoRequest(appId, uid, phoneNo, password, deviceId, deviceModel);
		return new Requester(request);
	}

	/**
	 * 构建绑定或解除绑定邮箱请求
	 *
	 * @param appId
	 * @param uid
	 * @param email
	 * @param rebind
	 * @param password
	 * @return
	 */
	public Requester buildBindEmailRequest(String appId, String uid, String email, boolean rebind, String password) {
		String request = ProtocolBuilder.buildBindEmailRequest(appId, uid, email, rebind, password, deviceId, deviceModel);
		return new Requester(request);
	}

	/**
	 * 构建重置密码的请求
	 *
	 * @param username
	 * @param password
	 * @param authCode
	 * @return
	 */
	public Requester buildResetPwdRequest(String username, String password, String authCode) {
		String request = ProtocolBuilder.buildResetPwdRequest(username, password, authCode, deviceId, deviceModel);
		return new Requester(request);
	}

	/**
	 * 构建修改头像请求
	 *
	 * @param uid
	 * @param sid
	 * @param photoId
	 * @return
	 */
	public Requester buildModifyPhotoRequest(String uid, String sid, String photoId) {
		String request = ProtocolBuilder.buildModifyPhotoRequest(uid, sid, photoId, deviceId, deviceModel);
		return new Requester(request);
	}

	/**
	 * 基于ProtocolBuilder和HTTPTransporte，构建一个可直接执行与Web Service交互的对象
	 */
	public static class Requester {

		/**
		 * 初始化
		 *
		 * @param request
		 */
		public Requester(String request) {
			// The request string is stored as given. The response starts null and rcode starts at
			// 0 until an execute method assigns them.
			this.request = request;
		}

		/**
		 * 执行POST
		 *
		 */
		public void execute() {
			// A fresh transporter is made on every call, so a Requester keeps no connection
			// between executions.
			HTTPTransporter transporter = HTTPTransporter.createInstance(null);
			Map<String,String> headers = new HashMap<String,String>();
			// The body is gzip-compressed and Base64-encoded bytes, so the content type is a
			// generic byte stream rather than text.
			headers.put("Accept-Encoding", "gzip");
			headers.put("Content-Type", "application/octet-stream");
			headers.put("Charset", "UTF-8");
			// The request is encoded before the listener is made. If encoding fails, rcode becomes
			// 3004 and nothing is posted; the response keeps its earlier value.
			byte[] reqb = zipEncode(request);
			if (null == reqb) {
				LOG.e(TAG, "zip and encode failed");
				rcode = 3004;
				return;
			}
			// The listener's rcode parameter hides the field of the same name, so the field is
			// reached through Requester.this. The body is decoded only when the transport code is
			// 0; on any other code the response field is left unchanged.
			HTTPTransporter.OnRequestListener listener = new HTTPTransporter.OnRequestListener() {
				@Override
				public void onRequest(int rcode, byte[] resb) {
					Requester.this.rcode = rcode;
					if (Requester.this.rcode == 0) {
						// decodeUnzip returns null on a malformed body, so a transport code of 0
						// can still leave the response null, which makes isOK report false.
						response = decodeUnzip(resb);
					}
				}
			};
			// This overload always posts to one fixed service address. execute(String) is the same
			// flow with a caller-chosen address.
			boolean success = transporter.post("https://usermgr.account-service.example/UserManage/usermgrnewprofilter/", headers, reqb, listener);
			// A false return from post overwrites whatever the listener stored with 3000. This
			// happens after the post call, so it wins over any code the listener set during it.
			if (!success) {
			    rcode = 3000;
		    }
		}

		/**
		 * 执行POST
		 *
		 * @param uri
		 */
		public void execute(String uri) {
			// Same steps as the no-argument execute, including the 3004 and 3000 codes; only the
			// target address comes from the caller.
			HTTPTransporter transporter = HTTPTransporter.createInstance(null);
			Map<String,String> headers = new HashMap<String,String>();
			headers.put("Accept-Encoding", "gzip");
			headers.put("Content-Type", "application/octet-stream");
			headers.put("Charset", "UTF-8");
			byte[] reqb = zipEncode(request);
			if (null == reqb) {
				LOG.e(TAG, "zip and encode failed");
				rcode = 3004;
				return;
			}
			HTTPTransporter.OnRequestListener listener = new HTTPTransporter.OnRequestListener() {
				@Override
				public void onRequest(int rcode,byte[] b) {
					Requester.this.rcode = rcode;
					if (Requester.this.rcode == 0) {
						response = decodeUnzip(b);
					}
				}
			};
			// The reply is handled by the same Base64-then-gunzip decoding as the fixed-address
			// overload.
			boolean success = transporter.post(uri, headers, reqb, listener);
			if (!success) {
				rcode = 3000;
			}
		}
		
		/**
		 * Sends reqb exactly as given, with no gzip or Base64 step. The reply is read as plain
		 * UTF-8 text instead of being decoded and unzipped.
		 */
		public void execute(String url, byte[] reqb) {
			HTTPTransporter transporter = HTTPTransporter.createInstance(null);
			Map<String,String> headers = new HashMap<String,String>();
			headers.put("Accept-Encoding", "gzip");
			headers.put("Content-Type", "application/octet-stream");
			headers.put("Charset", "UTF-8");
			// On null bytes this returns before posting and leaves rcode and the response as they
			// were.
			if (null == reqb) {
				LOG.e(TAG, "fill is null");
				return;
			}
			HTTPTransporter.OnRequestListener listener = new HTTPTransporter.OnRequestListener() {
				@Override
				public void onRequest(int rcode,byte[] resb) {
					Requester.this.rcode = rcode;
					if (Requester.this.rcode == 0) {
						try {
							// The reply bytes are taken as UTF-8 directly; getString later parses
							// this text the same way as a decoded reply.
							response = new String(resb, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							LOG.e(TAG, "byte to string error!"+e.getMessage());
						}
					}
				}
			};
			boolean success = transporter.post(url, headers, reqb, listener);
			if (!success) {
				rcode = 3000;
			}
		}

		/**
		 * 执行返回的错误码
		 * @return
		 */
		public boolean isOK() {
			// 传输成功且响应中的返回码为0，则说明顺利执行
			return rcode == 0 && response != null && getInt("RtnCode", 0) == 0;
		}

		/**
		 * 返回码的获取
		 * @return
		 */
		public int getRcode() {
			// A nonzero transport or local code takes priority. Only when rcode is 0 is the
			// server's RtnCode read from the reply. For example, rcode 3000 gives 3000, while
			// rcode 0 with "<RtnCode>12</RtnCode>" gives 12.
			return (rcode != 0) ? rcode : getInt("RtnCode", 0);
		}

		/**
		 * 根据Key获取Int数值
		 * @param key
		 * @param defaultValue
		 * @return
		 */
		public int getInt(String key, int defaultValue) {
			// The default survives whenever parsing fails. A missing tag makes getString return
			// null, and Integer.valueOf then throws NumberFormatException, which is caught and
			// logged. For example, "<RtnCode>0</RtnCode>" yields 0, while a reply without that tag
			// yields defaultValue.
			int value = defaultValue;
			String valstr = getString(key);
			try {
				value = Integer.valueOf(valstr);
			} catch(Exception e) {
				LOG.e(TAG, "[key:" + key + "][value:" + valstr + "] get int failed(Exception)", e);
			}
			return value;
		}

		/**
		 * 根据Key获取Long类型数值
		 * @param key
		 * @param defaultValue
		 * @return
		 */
		public long getLong(String key, long defaultValue) {
			// Works like getInt but parses with Long.valueOf, so values beyond int range parse
			// here; a missing or non-numeric tag still falls back to defaultValue after logging.
			long value = defaultValue;
			String valstr = getString(key);
			try {
				value = Long.valueOf(valstr);
			} catch(Exception e) {
				LOG.e(TAG, "[key:" + key + "][value:" + valstr + "] get long failed(Exception)", e);
			}
			return value;
		}

		/**
		 * 返回
		 * @return
		 */
		public String getResponse() {
			return response;
		}

		/**
		 * 根据键值获取关键字
		 * @param key
		 * @return
		 */
		public String getString(String key) {
			// Plain string search, not a full XML parse: only the first opening tag and the first
			// closing tag of the key are found, and any attributes on the tag stop the match.
			String value = null;
			String keyStart = "<" + key + ">";
			String keyEnd = "</" + key + ">";
			// The CDATA form is tried first. Otherwise a wrapped value would match the plain tag
			// and come back with the CDATA markers still inside.
			String ckeyStart = "<" + key + "><![CDATA[";
			String ckeyEnd = "]]></" + key + ">";
			// For key "Name" and reply "<Name><![CDATA[abc]]></Name>", start moves past the
			// 15-character prefix "<Name><![CDATA[" and end is the index of "]]></Name>", so the
			// substring is "abc".
			int start = response.indexOf(ckeyStart);
			if (start >= 0) {
				start += ckeyStart.length();
				int end = response.indexOf(ckeyEnd);
				value = response.substring(start, end);
			} else {
				start = response.indexOf(keyStart);
				if (start >= 0) {
					start += keyStart.length();
					int end = response.indexOf(keyEnd);
					// Plain form: "<Uid>42</Uid>" gives "42". If neither form is present, value
					// stays null.
					value = response.substring(start, end);
				}
			}
			return value;
		}

		/**
		 * 根据字符串压缩
		 * @param value
		 * @return
		 */
		private byte[] zipEncode(String value) {
			// UTF-8 bytes, then gzip, then Base64, in that order. decodeUnzip undoes the steps in
			// reverse.
			try {
				byte[] data = value.getBytes("UTF-8");
				data = ZipUtils.gz(data);
				return Base64.encodeBase64(data);
			} catch (UnsupportedEncodingException e) {
				LOG.e(TAG, "gzip and encode failed(UnsupportedEncodingException)", e);
			} catch (Exception e) {
				// Any other failure, including a null value reaching getBytes, is caught here as
				// well, so callers only ever see null and never an exception.
				LOG.e(TAG, "gzip and encode failed(Exception)", e);
			}
			return null;
		}

		/**
		 * 根据解压降解
		 * @param value
		 * @return
		 */
		final String decodeUnzip(byte[] value) {
			// Reverses zipEncode: Base64 decode, then gunzip, then read as UTF-8. Returns null
			// when any step throws.
			String data = null;
			try {
				byte[] decoded = Base64.decodeBase64(value);
				byte[] unzipped = ZipUtils.ungz(decoded);
				data = new String(unzipped, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Concatenating the byte array logs its type and identity, not its contents.
				LOG.e(TAG, "[value:" + value + "] decode and ungzip failed(UnsupportedEncodingException)", e);
			} catch (Exception e) {
				LOG.e(TAG, "[value:" + value + "] decode and ungzip failed(Exception)", e);
			}
			return data;
		}

		// 代表请求
		private String request = null;
		// 代表返回
		private String response = null;
		// 代表状态
		int rcode = 0;
	}
	
}
