/*
 * Builds the XML request messages of the account protocol as strings, with one public static
 * method per operation. Each public method makes its own StringBuffer and appends parts in a fixed
 * order: the <Message> start, a <Header> holding an operation code and device fields, the <Body>
 * start, one node per request field, then the </Body> and </Message> ends. It then returns the
 * buffer as text. The private helpers only append to the buffer they are given and keep no state,
 * so calls do not affect one another. Body values go through escapeCdata, while header values are
 * appended as given.
 */
package com.zalrelor.uac.android.api.ws;

import com.zalrelor.uac.android.api.util.TextUtils;

/**
 * Has only static methods and no fields, so no instance or shared state is involved, and the same
 * arguments always give the same text except where the clock is read.
 */
public class ProtocolBuilder {
	
	/* 以下为UAC2.0接口报文格式 */
	
	/*
	 * 登录请求报文处理
	 * @param appId 应用的唯一标识，非必需，为空时使用默认值"1000000"
	 * @hide
	 */
	public static String buildLoginRequest(String account, String password,
			String appId, String deviceId , String deviceModel) {
		// 256 is only the starting capacity; StringBuffer grows as needed, so longer messages are
		// never cut short.
		StringBuffer builder = new StringBuffer(256);
		
		String businessId = "";
		// When TextUtils.isEmpty reports appId as empty it is replaced by "1000000"; any other
		// value goes into BusinessID unchanged, so "42" stays "42".
		if (TextUtils.isEmpty(appId)) {
			businessId = "1000000";
		} else {
			businessId = appId;
		}
		
		// The appends below must keep this order because no helper checks what came before, so a
		// step out of turn gives malformed XML. The four-argument header is used here, which
		// leaves UserGid and Session empty.
		buildMsgStart(builder);
		
		//add header msg
		buildHeader(builder, "0001", deviceId  ,deviceModel);
		
		// add body
		buildBodyStart(builder);
		// Each body node becomes one line; UserID "abc" gives <UserID><![CDATA[abc]]></UserID>
		// followed by a newline.
		buildBodyNode(builder, "UserID", account);
		buildBodyNode(builder, "Password", password);
		buildBodyNode(builder, "BusinessID", businessId);
		// The two extra password fields are sent as empty nodes,
		// <PrivatePassword><![CDATA[]]></PrivatePassword>, rather than being left out.
		buildBodyNode(builder, "PrivatePassword", "");
		buildBodyNode(builder, "ProtectPassword", "");
		buildBodyEnd(builder);

		// The closing tag has to come after buildBodyEnd, and the returned string always ends with
		// </Message> and a newline.
		buildMsgEnd(builder);

		return builder.toString();
	}
	
	/*
	 * 三方登录请求报文处理
	 * @param appId 应用唯一标识
	 * @param openId 用户在第三方平台的唯一id
	 * @param accessToken 第三方返回的accessToken
	 * @hide
	 */
	public static String buildLoginThirdRequest(String appId, String openId,
			String accessToken, String deviceId , String deviceModel) {
		StringBuffer builder = new StringBuffer(256);
		
		buildMsgStart(builder);
		
		//add header msg
		buildHeader(builder, "0255", deviceId  ,deviceModel);
		
		// add body
		buildBodyStart(builder);
		// The third-party openId takes the UserID slot and the accessToken takes the Password
		// slot. The body has the same shape as a normal login, except that ClientID stands where
		// BusinessID was and appId gets no default.
		buildBodyNode(builder, "UserID", openId);
		buildBodyNode(builder, "Password", accessToken);
		buildBodyNode(builder, "ClientID", appId);
		buildBodyNode(builder, "PrivatePassword", "");
		buildBodyNode(builder, "ProtectPassword", "");
		buildBodyEnd(builder);

		buildMsgEnd(builder);

		return builder.toString();
	}

	/*
	 * 三方登录请求绑定UAC账号请求
	 * @hide
	 */
	public static String buildBindThirdRequest(String appId, String uid,
			String thirdId, String deviceId , String deviceModel) {
		StringBuffer builder = new StringBuffer(256);
		
		buildMsgStart(builder);
		
		//add header msg
		buildHeader(builder, "0917", deviceId  ,deviceModel);
		
		// add body
		buildBodyStart(builder);
		// ClientID, UserID and OwnId carry the app id, the account id and the third-party id in
		// that order, and appId gets no default here either.
		buildBodyNode(builder, "ClientID", appId);
		buildBodyNode(builder, "UserID", uid);
		buildBodyNode(builder, "OwnId", thirdId);
		buildBodyEnd(builder);

		buildMsgEnd(builder);

		return builder.toString();
	}
	
	/*
	 * 三方登录请求查询用户是否绑定了UAC账号
	 * @param openId 用户在第三方平台的唯一id
	 * @hide
	 */
	public static String buildCheckUserBindedRequest(String openId,
			String deviceId , String deviceModel) {
		StringBuffer builder = new StringBuffer(256);
		
		buildMsgStart(builder);
		
		//add header msg
		buildHeader(builder, "0257", deviceId  ,deviceModel);
		
		// add body
		buildBodyStart(builder);
		// Only the openId goes in the body, while the device identity travels in the header built
		// above.
		buildBodyNode(builder, "UserID", openId);
		buildBodyEnd(builder);

		buildMsgEnd(builder);

		return builder.toString();
	}
	
	
	/*
	 * 构建登出请求报文
	 */
	public static String buildLogoutRequest(String uId, String sessionId , String deviceId , String deviceModel) {
		StringBuffer builder = new StringBuffer(256);
		buildMsgStart(builder);
		
		// add header
		buildHeader(builder, "0005", deviceId  ,deviceModel);

		// add body
		buildBodyStart(builder);
		// BusinessID is fixed at "0001" instead of coming from the caller. The sessionId goes in
		// the body's Session node, and the header Session stays empty because the four-argument
		// header is used.
		buildBodyNode(builder, "UserID", uId);
		buildBodyNode(builder, "BusinessID", "0001");
		buildBodyNode(builder, "Session", sessionId);
		buildBodyEnd(builder);

		buildMsgEnd(builder);

		return builder.toString();
	}
	
	/*
	 * 
	 * 获取第三方应用信息请求
	 */
	public static String buildGetAppInfoRequest(String appId  , String deviceId , String deviceModel){
		StringBuffer builder = new StringBuffer(256);
		buildMsgStart(builder);
		
		// add header
		buildHeader(builder, "0905", deviceId  ,deviceModel);

		// add body
		buildBodyStart(builder);
		// The body holds just the ClientID node, so the app id is the only request-specific input
		// besides the device fields.
		buildBodyNode(builder, "ClientID", appId);
		buildBodyEnd(builder);

		buildMsgEnd(builder);

		return builder.toString();
	}
	
	/*
	 * 获取当前登录用户信息
	 */
	public static String buildGetUserInfoRequest(String uId, String deviceId , String deviceModel){
		StringBuffer builder = new StringBuffer(256);
		buildMsgStart(builder);
		
		// add header
		buildHeader(builder, "0007", deviceId  ,deviceModel);

		// add body
		buildBodyStart(builder);
		// The user id is the only body value, and the four-argument header before it sends no
		// session.
		buildBodyNode(builder, "UserID", uId);
		buildBodyEnd(builder);

		buildMsgEnd(builder);

		return builder.toString();
	}
	
	
	/*
	 * 修改密码
	 */
	public static String buildChangePasswordRequest(String uId, String sId,
			String oldPwd, String newPwd, String deviceId , String deviceModel) {
		StringBuffer builder = new StringBuffer(256);
		// This request uses the six-argument header, so uId and sId fill UserGid and Session
		// inside CDATA, and uId also appears again in the body.
		buildMsgStart(builder);
		
		// add header
		buildHeader(builder, "0019", uId, sId, deviceId  ,deviceModel);

		// add body
		buildBodyStart(builder);
		buildBodyNode(builder, "UserID", uId);
		// Type is always sent as an empty node.
		buildBodyNode(builder, "Type", "");
		buildBodyNode(builder, "NewPassword", newPwd);
		buildBodyNode(builder, "OldPassword", oldPwd);
		buildBodyEnd(builder);

		buildMsgEnd(builder);

		return builder.toString();
	}
	
	/*
	 * 修改用户信息，包括昵称，性别，生日
	 */
	public static String buildChangeUserInfoRequest(String uId, String sId,
			String value, String deviceId ,
			String deviceModel , int modifyType) {
		StringBuffer builder = new StringBuffer(256);
		buildMsgStart(builder);
		
		// add header
		buildHeader(builder, "0233", uId, sId, deviceId  ,deviceModel);

		// add body
		buildBodyStart(builder);
		// modifyType is written in decimal, so 2 becomes "2" and -1 becomes "-1"; no range is
		// checked here.
		buildBodyNode(builder, "Type", String.valueOf(modifyType));
		buildBodyNode(builder, "Value", value);
		// BusinessID is fixed at "0001", the same as in the logout body.
		buildBodyNode(builder, "BusinessID", "0001");
		buildBodyEnd(builder);

		buildMsgEnd(builder);

		return builder.toString();
	}
	
	/**************************************OAuth2.0***********************************************/
	/*
	 * 检验应用是否已被授权
	 * @param uId 平台分配的用户唯一标识
	 * @param appId 接入方的应用标识
	 * @hide
	 */
	public static String buildCheckAuthRequest(String uId, String appId,
			String scope, String deviceId, String deviceModel) {
		StringBuffer builder = new StringBuffer(256);
		// Like the other OAuth builders this one uses the four-argument header, so no user id or
		// session travels in the header and identity is carried only by the body.
		buildMsgStart(builder);
		
		// add header
		buildHeader(builder, "0911", deviceId, deviceModel);
		
		// add body
		buildBodyStart(builder);
		/* Responsetype，返回码类型，固定为code*/
		buildBodyNode(builder, "Responsetype", "code");
		/* ClientID，应用唯一标识*/
		buildBodyNode(builder, "ClientID", appId);
		/* 用户唯一标识*/
		buildBodyNode(builder, "UserID", uId);
		buildBodyEnd(builder);

		buildMsgEnd(builder);

		return builder.toString();
	}
	
	
	/*
	 * 请求授权报文处理 （跳转授权页面的标志）
	 * @param uId 平台分配的用户唯一标识
	 * @param appId 接入方的应用标识
	 * @hide
	 */
	public static String buildRequestTokenRequest(String uId,
			String sId, String appId, String redirectURI,
			String scope, String deviceId , String deviceModel) {
		StringBuffer builder = new StringBuffer(256);
		buildMsgStart(builder);
		
		// add header
		buildHeader(builder, "0901",  deviceId, deviceModel);
		
		// add body
		buildBodyStart(builder);
		/* Responsetype，返回码类型，固定为code*/
		buildBodyNode(builder, "Responsetype", "code");
		/* ClientID，应用唯一标识*/
		buildBodyNode(builder, "ClientID", appId);
		/* Scope，应用的权限标识*/
		buildBodyNode(builder, "Scope", scope);
		/* 钩子URL，和应用注册时填写的钩子URL相同*/
		buildBodyNode(builder, "RedirectUrl", "http://www.test.com");
		/* 用户唯一标识*/
		buildBodyNode(builder, "UserID", uId);
		// Scope goes through escapeCdata like every body value, so a scope containing "]]>" still
		// gives well-formed XML.
		buildBodyEnd(builder);

		buildMsgEnd(builder);

		return builder.toString();
	}
	
	/*
	 * 用户没有登录的状态下请求授权Token
	 * @param uId 平台分配的用户唯一标识
	 * @param appId 接入方的应用标识
	 * @hide
	 */
	public static String buildRequestTokenDirectlyRequest(String uId,
			String sId, String appId, String appScreat,
			String scope, String deviceId , String deviceModel) {
		StringBuffer builder = new StringBuffer(256);
		// Apart from ClientID and UserID, every body node below is written empty, so the message
		// always has the same eight nodes in the same order whatever the input.
		buildMsgStart(builder);
		
		// add header
		buildHeader(builder, "0917", deviceId, deviceModel);
		
		// add body
		buildBodyStart(builder);
		/* Responsetype，返回码类型*/
		buildBodyNode(builder, "Responsetype", "");
		/* ClientID，应用唯一标识*/
		buildBodyNode(builder, "ClientID", appId);
		/* Scope，应用的权限标识*/
		buildBodyNode(builder, "Scope", "");
		/* 用户唯一标识*/
		buildBodyNode(builder, "UserID", uId);
		/* 用户的账户密码*/
		buildBodyNode(builder, "Password", "");
		/* 用户的accessToken*/
		buildBodyNode(builder, "AccessToken", "");
		/* 钩子URL*/
		buildBodyNode(builder, "RedirectUrl", "");
		/* 绑定第三方应用的openId*/
		buildBodyNode(builder, "OwnId", "");
		buildBodyEnd(builder);

		buildMsgEnd(builder);

		return builder.toString();
	}
	
	/*
	 * 获取OpenId
	 * @param accessToken 获取不同平台用户信息的唯一凭证
	 * @hide
	 */
	public static String  buildGetOpenIdRequest(String accessToken , String deviceId , String deviceModel){
		StringBuffer builder = new StringBuffer(256);
		buildMsgStart(builder);
		
		// add header
		buildHeader(builder, "0907",  deviceId, deviceModel);
		
		// add body
		buildBodyStart(builder);	
		/* AccessToken */
		buildBodyNode(builder, "AccessToken", accessToken);
		// The body holds only the AccessToken node and is closed straight after it.
		buildBodyEnd(builder);
		buildMsgEnd(builder);
		return builder.toString();
	}
	
	/*
	 * 请求accessToken
	 * @param uId 平台分配的用户唯一标识
	 * @param appId 接入方的应用标识
	 * @hide
	 */
	public static String buildAccessTokenRequest(String uId,
			String sId, String appId, String appScreat, String redirectURI,
			String authToken, String deviceId , String deviceModel) {
		StringBuffer builder = new StringBuffer(256);
		// Grantype is fixed to authorization_code, and the code received earlier travels as
		// Authcode together with the client id and secret.
		buildMsgStart(builder);
		
		// add header
		buildHeader(builder, "0903",  deviceId, deviceModel);
		
		// add body
		buildBodyStart(builder);
		
		/* Grantype，验证类型，固定为authorization_code*/
		buildBodyNode(builder, "Grantype", "authorization_code");
		/* ClientID，应用唯一标识*/
		buildBodyNode(builder, "ClientID", appId);
		/* ClientSecret，应用密钥*/
		buildBodyNode(builder, "ClientSecret", appScreat);
		/* Authcode，Token码*/
		buildBodyNode(builder, "Authcode", authToken);
		/* 钩子URL，和应用注册时填写的钩子URL相同*/
		buildBodyNode(builder, "RedirectUrl", "http://www.test.com");
		buildBodyEnd(builder);

		buildMsgEnd(builder);

		return builder.toString();
	}
	
	/*
	 * 刷新accessToken
	 * @hide
	 */
	public static String buildRefreshTokenRequest(
			String appId, String appScreat, String refreshToken, String deviceId , String deviceModel) {
		StringBuffer builder = new StringBuffer(256);
		// This uses operation code 0903, the same as buildAccessTokenRequest. The two bodies
		// differ only in Grantype, which is refresh_token here, and in sending RefreshToken
		// instead of Authcode.
		buildMsgStart(builder);
		
		// add header
		buildHeader(builder, "0903",  deviceId, deviceModel);
		
		// add body
		buildBodyStart(builder);
		/* Grantype，验证类型，固定为refresh_token*/
		buildBodyNode(builder, "Grantype", "refresh_token");
		/* ClientID，应用唯一标识*/
		buildBodyNode(builder, "ClientID", appId);
		/* ClientSecret，应用密钥*/
		buildBodyNode(builder, "ClientSecret", appScreat);
		/* RefreshToken，刷新令牌*/
		buildBodyNode(builder, "RefreshToken", refreshToken);
		/* 钩子URL，和应用注册时填写的钩子URL相同*/
		buildBodyNode(builder, "RedirectUrl", "http://www.test.com");
		buildBodyEnd(builder);

		buildMsgEnd(builder);

		return builder.toString();
	}
	
	/*
	 * 验证accessToken
	 * @param appId 应用标识
	 * @param accessToken 获取用户信息的唯一凭证
	 * @param openId 用户在接入方应用内的唯一标识
	 * @hide
	 */
	public static String buildValidateTokenRequest(String appId, String openId,
			String accessToken, String deviceId , String deviceModel) {
		StringBuffer builder = new StringBuffer(256);
		buildMsgStart(builder);

		// add header
		buildHeader(builder, "0913", deviceId, deviceModel);

		// add body
		buildBodyStart(builder);
		/* ClientID 应用唯一标识*/
		buildBodyNode(builder, "ClientID", appId);
		// The openId fills the UserID node, the same slot buildLoginThirdRequest uses for it.
		buildBodyNode(builder, "UserID", openId);
		buildBodyNode(builder, "AccessToken", accessToken);
		buildBodyEnd(builder);

		buildMsgEnd(builder);

		return builder.toString();
	}
	
	/***************************用户注册/绑定模块************************/
	
	/**
	 * 请求验证码
	 */
	public static String buildRequestAuthCodeRequest(String username , String deviceId, String deviceModel){
		StringBuffer builder = new StringBuffer(256);
		buildMsgStart(builder);
		
		// add header
		buildHeader(builder, "0075", deviceId, deviceModel);

		// add body
		buildBodyStart(builder);
		buildBodyNode(builder, "UserID", username);
		buildBodyNode(builder, "BusinessID", "0001");
		// CountryCode is fixed at "+086" here, and callers cannot change it through this method.
		buildBodyNode(builder, "CountryCode", "+086");  // 国家代码，国内用户默认是+086
		buildBodyEnd(builder);

		buildMsgEnd(builder);

		return builder.toString();
	}
	
	/**
	 * Builds a code request under operation 0017 with ActivateType fixed at "3", so the user name
	 * and device fields are the only varying inputs.
	 */
	public static String buildFindPwdAuthCodeRequest(String username , String deviceId , String deviceModel){
		StringBuffer builder = new StringBuffer(256);
		buildMsgStart(builder);

		// add header
		buildHeader(builder, "0017", deviceId, deviceModel);

		// add body
		buildBodyStart(builder);
		buildBodyNode(builder, "UserID", username);
		buildBodyNode(builder, "ActivateType", "3");
		buildBodyEnd(builder);

		buildMsgEnd(builder);

		return builder.toString();
	}
	
	/**
	 * 验证验证码
	 * @param username
	 * @param authCode
	 * @return
	 */
	public static String buildValidateAuthCodeRequest(String username, String authCode , String deviceId , String deviceModel){
		StringBuffer builder = new StringBuffer(256);
		buildMsgStart(builder);
		// add header
		buildHeader(builder, "0073", deviceId, deviceModel);

		// add body
		buildBodyStart(builder);
		buildBodyNode(builder, "UserID", username);
		buildBodyNode(builder, "AuthCode", authCode);
		// AuthType is always sent as "0"; only the user name and the code vary.
		buildBodyNode(builder, "AuthType", "0");
		buildBodyEnd(builder);

		buildMsgEnd(builder);

		return builder.toString();
	}
	
	/*
	 * 轻度非注册
	 */
	public static String buildLightRegisterRequest(String businessId , String deviceId , String deviceModel){
		StringBuffer builder = new StringBuffer(256);
		buildMsgStart(builder);

		// add header
		buildHeader(builder, "0915", deviceId, deviceModel);

		// add body
		buildBodyStart(builder);
		// The body carries only the caller's businessId, and no user id or password is sent.
		buildBodyNode(builder, "BusinessID", businessId);
		buildBodyEnd(builder);

		buildMsgEnd(builder);

		return builder.toString();
	}
	
	/*
	 * 注册请求
	 */
	public static String buildRegisterRequest(String businessId, String uid, String pwd , String deviceId , String deviceModel){
		StringBuffer builder = new StringBuffer(256);
		// The nickname is made from the clock, so a time of 12345 ms gives "CCNK12345"; two calls
		// in the same millisecond give the same nickname.
		String nickname = "CCNK" + System.currentTimeMillis();
		buildMsgStart(builder);
		
		// add header
		buildHeader(builder, "0003", deviceId, deviceModel);

		// add body
		buildBodyStart(builder);
		buildBodyNode(builder, "UserID", uid);
		buildBodyNode(builder, "NickName", nickname);
		buildBodyNode(builder, "Password", pwd);
		buildBodyNode(builder, "PrivatePassword", "");
		buildBodyNode(builder, "ProtectPassword", "");
		// RegisterType "1" and CountryCode "+086" are fixed values, while uid, pwd and businessId
		// come from the caller.
		buildBodyNode(builder, "RegisterType", "1");
		buildBodyNode(builder, "CountryCode", "+086");
		buildBodyNode(builder, "BusinessID", businessId);		
		buildBodyEnd(builder);

		buildMsgEnd(builder);

		return builder.toString();
	}
	
	/*
	 * 用户绑定手机号，需要先执行发送验证码的操作
	 */
	public static String buildBindPhoneNoRequestAuthCodeRequest(String businessId, String uid, String token, String userPhone, String deviceId , String deviceModel){
		StringBuffer builder = new StringBuffer(256);
		// The five-argument header overload is used here, so token fills the header Session and
		// UserGid stays empty.
		buildMsgStart(builder);
		
		// add header
		buildHeader(builder, "0033", token, deviceId, deviceModel);

		// add body
		buildBodyStart(builder);
		buildBodyNode(builder, "UserID", uid);
		buildBodyNode(builder, "PhoneNum", userPhone);
		// InspectCode is left empty in this first step. buildBindPhoneNoValidateAuthCodeRequest
		// sends the same six nodes in the same order with the received code in InspectCode.
		buildBodyNode(builder, "InspectCode", "");
		buildBodyNode(builder, "CountryCode", "");
		// Force is sent as "0" in both phone-binding steps.
		buildBodyNode(builder, "Force", "0");
		buildBodyNode(builder, "BusinessID", businessId);
		buildBodyEnd(builder);

		buildMsgEnd(builder);
		return builder.toString();
	}	
	
	/*
	 * 校验手机绑定验证码
	 */
	public static String buildBindPhoneNoValidateAuthCodeRequest(String businessId, String uid, String token, String userPhone, String authCode , String deviceId , String deviceModel){
		StringBuffer builder = new StringBuffer(256);
		buildMsgStart(builder);
		
		// add header
		buildHeader(builder, "0051", token, deviceId, deviceModel);

		// add body
		buildBodyStart(builder);
		buildBodyNode(builder, "UserID", uid);
		buildBodyNode(builder, "PhoneNum", userPhone);      
		// The code the user received goes in InspectCode; every other node matches the request
		// step so the server can pair the two.
		buildBodyNode(builder, "InspectCode", authCode);
		buildBodyNode(builder, "CountryCode", "");
		buildBodyNode(builder, "Force", "0");
		buildBodyNode(builder, "BusinessID", businessId);      
		buildBodyEnd(builder);

		buildMsgEnd(builder);
		return builder.toString();
	}	
	
    /**
     * 以手机号注册UAC账号，并关联临时UAC账号
     * 
     * @param businessId 应用ID 
     * @param uid  临时UAC账号
     * @param userPhone  手机号
     * @param pwd  密码
     * @param deviceId
     * @param deviceModel
     */	
	public static String buildBindPhoneNoRequest(String businessId, String uid, String userPhone, String pwd , String deviceId , String deviceModel){	
		StringBuffer builder = new StringBuffer(256);
		buildMsgStart(builder);
		
		// add header
		buildHeader(builder, "0919", deviceId, deviceModel);
 
		// add body
		buildBodyStart(builder);
		// The phone number, not uid, becomes UserID, and the temporary account id goes in TempUid,
		// so one message carries both accounts.
		buildBodyNode(builder, "UserID", userPhone);
		buildBodyNode(builder, "Password", pwd);
		buildBodyNode(builder, "PrivatePassword", "");
		buildBodyNode(builder, "ProtectPassword", "");
		buildBodyNode(builder, "RegisterType", "1");
		buildBodyNode(builder, "TempUid", uid);
		buildBodyNode(builder, "CountryCode", "+086");
		buildBodyNode(builder, "BusinessID", businessId);      
		buildBodyEnd(builder);

		buildMsgEnd(builder);

		return builder.toString();		  
	}
	
	/*
	 * 用户绑定邮箱，邮箱为UAC账户
	 */
	public static String buildBindEmailRequest(String businessId, String uid, String userEmail, boolean isRebind, String token ,String deviceId , String deviceModel){
		StringBuffer builder = new StringBuffer(256);
		buildMsgStart(builder);
		
		// add header
		buildHeader(builder, "0083", deviceId, deviceModel);
		// add body
		buildBodyStart(builder);
		buildBodyNode(builder, "UserID", uid);
		buildBodyNode(builder, "UserEmail", userEmail);
		// isRebind maps to ActiveType, where true gives "1" and false gives "0".
		buildBodyNode(builder, "ActiveType", isRebind? "1" : "0");
		buildBodyNode(builder, "BusinessID", businessId);      
		buildBodyEnd(builder);
		
		buildMsgEnd(builder);
		
		return builder.toString();
	}
	
	
	/*
	 * 修改密码接口
	 */
	public static String buildModifyPwdRequest(String uid, String pwd, String token , String deviceId , String deviceModel){
		StringBuffer builder = new StringBuffer(256);
		buildMsgStart(builder);
		
		// add header
		buildHeader(builder, "0077", deviceId, deviceModel);
		
		// add body
		buildBodyStart(builder);
		// The body holds only UserID and NewPassword, under operation code 0077.
		buildBodyNode(builder, "UserID", uid);
		buildBodyNode(builder, "NewPassword", pwd);
		
		buildBodyEnd(builder);
		buildMsgEnd(builder);
		return builder.toString();
	}
	
	/*
	 * 重置密码接口
	 */
	public static String buildResetPwdRequest(String uid, String pwd, String token ,String deviceId, String deviceModel){
		StringBuffer builder = new StringBuffer(256);
		buildMsgStart(builder);
		
		// add header
		buildHeader(builder, "0077", deviceId, deviceModel);
		
		// add body
		buildBodyStart(builder);
		// This uses the same operation code 0077 as buildModifyPwdRequest, but the body sends
		// Password, InspectCode and RandomCode instead of NewPassword. Here token goes in
		// InspectCode and RandomCode is empty.
		buildBodyNode(builder, "UserID", uid);
		buildBodyNode(builder, "Password", pwd);
		buildBodyNode(builder, "InspectCode", token);
		buildBodyNode(builder, "RandomCode", "");
		buildBodyEnd(builder);
		buildMsgEnd(builder);
		
		return builder.toString();
	}
	
	/*
	 * 修改头像 
	 */
	public static String buildModifyPhotoRequest(String userId, String sessionId, String photoUrl ,String deviceId , String deviceModel){
		StringBuffer builder = new StringBuffer(256);
		// The six-argument header is used, so userId and sessionId fill UserGid and Session.
		// FileType is fixed at "0" and the body carries the photo URL as given.
		buildMsgStart(builder);
		
		// add header
		buildHeader(builder, "0031", userId, sessionId,  deviceId, deviceModel);

		// add body
		buildBodyStart(builder);
		buildBodyNode(builder, "UserID", userId);
		buildBodyNode(builder, "IconUrl", photoUrl);
		buildBodyNode(builder, "FileType", "0");
		buildBodyEnd(builder);		
		buildMsgEnd(builder);
		
		return builder.toString();
	}
	
	/*
	 * 构建全局请求报文
	 */
	private static StringBuffer buildMsgStart(StringBuffer sb) {
		// Opens the root element, which must come first so every later element nests inside it. It
		// returns the same buffer, but callers here ignore the result.
		sb.append("<Message>").append("\n");
		return sb;
	}

	/*
	 * 构建全局请求报文
	 */
	private static StringBuffer buildMsgEnd(StringBuffer sb) {
		// Closes the root element and must be the last append before toString.
		sb.append("</Message>").append("\n");
		return sb;
	}
	
	/*
	 * 构建Header
	 */
	private static StringBuffer buildHeader(StringBuffer sb, String opCode, String deviceId , String deviceModel) {
		// In this four-argument header UserGid and Session are always empty. Session is still
		// wrapped in an empty CDATA section, while UserGid, OSVersion, ClientIP and ClientLan are
		// bare elements.
		String protocolVersion = "1.0";
		String osVersion = "";
		String packetType = "1001";
		String deviceType = "0";
		String userGid = "";
		String session = "";
		String clientIp = "";
		String clientLan = "";
		// Elements are written in the same order, ProtocolVersion through ClientLan, in all three
		// overloads. deviceId and deviceModel are appended without escapeCdata, and a null one is
		// written as the text null by StringBuffer.
		sb.append("<Header>").append("\n");
		// Protocol version
		sb.append("<ProtocolVersion><![CDATA[")
				.append(protocolVersion).append("]]></ProtocolVersion>")
				.append("\n");
		// OS version
		sb.append("<OSVersion>").append(osVersion)
				.append("</OSVersion>").append("\n");
		// DeviceId
		sb.append("<DeviceId><![CDATA[").append(deviceId)
				.append("]]></DeviceId>").append("\n");
		// PacketType
		sb.append("<PacketType><![CDATA[").append(packetType)
				.append("]]></PacketType>").append("\n");
		// ProtocolCode
		sb.append("<ProtocolCode><![CDATA[").append(opCode)
				.append("]]></ProtocolCode>").append("\n");
		// DeviceType
		sb.append("<DeviceType><![CDATA[").append(deviceType)
				.append("]]></DeviceType>").append("\n");
		// DeviceName
		sb.append("<DeviceName><![CDATA[").append(deviceModel)
				.append("]]></DeviceName>").append("\n");
		// userGId
		sb.append("<UserGid>").append(userGid)
				.append("</UserGid>").append("\n");
		// Session
		sb.append("<Session><![CDATA[").append(session)
				.append("]]></Session>").append("\n");
		// ClientIP
		sb.append("<ClientIP>").append(clientIp)
				.append("</ClientIP>").append("\n");
		// ClientLan
		sb.append("<ClientLan>").append(clientLan)
				.append("</ClientLan>").append("\n");
		// The header is closed before buildBodyStart is called, so Header and Body are siblings
		// under Message.
		sb.append("</Header>").append("\n");

		return sb;
	}
	
	/*
	 * 构建Header
	 */
	private static StringBuffer buildHeader(StringBuffer sb, String opCode, String uId,
			String sId, String deviceId , String deviceModel) {
		// This six-argument overload is chosen when a call passes both uId and sId, and it puts
		// them inside CDATA in UserGid and Session. The overloads are told apart only by argument
		// count, so swapping uId and sId still compiles but swaps the two header fields.
		String protocolVersion = "1.0";
		String osVersion = "";
		String packetType = "1001";
		String deviceType = "0";
		String clientIp = "";
		String clientLan = "";

		sb.append("<Header>").append("\n");
		// Protocol version
		sb.append("<ProtocolVersion><![CDATA[")
				.append(protocolVersion).append("]]></ProtocolVersion>")
				.append("\n");
		// OS version
		sb.append("<OSVersion>").append(osVersion)
				.append("</OSVersion>").append("\n");
		// DeviceId
		sb.append("<DeviceId><![CDATA[").append(deviceId)
				.append("]]></DeviceId>").append("\n");
		// PacketType
		sb.append("<PacketType><![CDATA[").append(packetType)
				.append("]]></PacketType>").append("\n");
		// ProtocolCode
		sb.append("<ProtocolCode><![CDATA[").append(opCode)
				.append("]]></ProtocolCode>").append("\n");
		// DeviceType
		sb.append("<DeviceType><![CDATA[").append(deviceType)
				.append("]]></DeviceType>").append("\n");
		// DeviceName
		sb.append("<DeviceName><![CDATA[").append(deviceModel)
				.append("]]></DeviceName>").append("\n");
		// userGId
		sb.append("<UserGid><![CDATA[")
				.append(uId).append("]]></UserGid>").append("\n");
		// Session
		sb.append("<Session><![CDATA[").append(sId)
				.append("]]></Session>").append("\n");
		// ClientIP
		sb.append("<ClientIP>").append(clientIp)
				.append("</ClientIP>").append("\n");
		// ClientLan
		sb.append("<ClientLan>").append(clientLan)
				.append("</ClientLan>").append("\n");
		sb.append("</Header>").append("\n");

		return sb;
	}
	
	/*
	 * 构建Header
	 */
	private static StringBuffer buildHeader(StringBuffer sb, String opCode, String sId, String deviceId , String deviceModel) {
		// In this five-argument overload the third argument goes to Session and UserGid stays
		// empty; the phone-binding calls pass their token through it.
		String protocolVersion = "1.0";
		String osVersion = "";
		String packetType = "1001";
		String deviceType = "0";
		String userGid = "";
		String clientIp = "";
		String clientLan = "";
		sb.append("<Header>").append("\n");
		// Protocol version
		sb.append("<ProtocolVersion><![CDATA[")
				.append(protocolVersion).append("]]></ProtocolVersion>")
				.append("\n");
		// OS version
		sb.append("<OSVersion>").append(osVersion)
				.append("</OSVersion>").append("\n");
		// DeviceId
		sb.append("<DeviceId><![CDATA[").append(deviceId)
				.append("]]></DeviceId>").append("\n");
		// PacketType
		sb.append("<PacketType><![CDATA[").append(packetType)
				.append("]]></PacketType>").append("\n");
		// ProtocolCode
		sb.append("<ProtocolCode><![CDATA[").append(opCode)
				.append("]]></ProtocolCode>").append("\n");
		// DeviceType
		sb.append("<DeviceType><![CDATA[").append(deviceType)
				.append("]]></DeviceType>").append("\n");
		// DeviceName
		sb.append("<DeviceName><![CDATA[").append(deviceModel)
				.append("]]></DeviceName>").append("\n");
		// userGId
		sb.append("<UserGid>").append(userGid)
				.append("</UserGid>").append("\n");
		// Session
		sb.append("<Session><![CDATA[").append(sId)
				.append("]]></Session>").append("\n");
		// ClientIP
		sb.append("<ClientIP>").append(clientIp)
				.append("</ClientIP>").append("\n");
		// ClientLan
		sb.append("<ClientLan>").append(clientLan)
				.append("</ClientLan>").append("\n");
		sb.append("</Header>").append("\n");

		return sb;
	}
	
	/*
	 * 构建请求包的<Body>标签
	 */
	private static StringBuffer buildBodyStart(StringBuffer sb) {
		// Opens the body and must come after the header and before any buildBodyNode call.
		sb.append("<Body>").append("\n");
		return sb;
	}	
	
	/*
	 * 构建请求包的</Body>标签
	 */
	private static StringBuffer buildBodyEnd(StringBuffer sb) {
		// Closes the body and must come before buildMsgEnd.
		sb.append("</Body>").append("\n");
		return sb;
	}
			
	/*
	 * 生成请求包的标签
	 */
	private static StringBuffer buildBodyNode(StringBuffer sb, String node, String data) {
		// The node name is written unescaped into both tags, so it must be a valid XML name; only
		// the data goes through escapeCdata. A null data comes back null, and StringBuffer then
		// writes the four characters null inside the CDATA section.
		sb.append("<").append(node).append("><![CDATA[").append(escapeCdata(data)).append("]]></")
			.append(node).append(">").append("\n");
		return sb;
	}

	/*
	 * 拆分值中的"]]>"，防止提前结束CDATA段
	 */
	private static String escapeCdata(String data) {
		// Null is passed straight back rather than turned into an empty string.
		if (data == null) {
			return null;
		}
		// Each "]]>" is split across two CDATA sections, so "a]]>b" becomes "a]]]]><![CDATA[>b".
		// Inside the surrounding section this reads as "a]]" followed by ">b", which a parser
		// joins back to "a]]>b". Data without "]]>" comes back unchanged.
		return data.replace("]]>", "]]]]><![CDATA[>");
	}
}
