/*
 * Static wrappers for the account endpoints on the shared HttpClient: a null response throws
 * ConnectException, and most calls also throw unless the code is CODE_OK or one of a few codes
 * left for the caller. Successful register and login store the profile in DataCacheManager under
 * AccountRequest.class and FUN_getSelfInfo, and every current-user accessor reads that entry.
 * Logout is two-phase: logout sets isLoggingOut and stops push, the push listener later wipes the
 * caches, and login waits briefly for that wipe so it does not erase the new session.
 */
package com.evlanix.valtevo.model;

import android.content.Context;

import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.push.Utils;
import com.evlanix.app.SessionExpiredException;
import com.evlanix.valtevo.adapter.loader.NotificationLoader;
import com.evlanix.net.HttpClient;
import com.evlanix.net.JSONResultObject;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountRequest {

	public static final String KEY_LOGINNED_PHONE = "loginned_account";
	public final static int REFRESH_TIME = 30 * 60 * 1000;
	/**
	 * 90 * 24 * 60 * 60 = 7,776,000, the number of seconds in 90 days; register and login send it
	 * as keep_login.
	 */
	public static final int KEEP_LOGIN_TIME = 90 * 24 * 60 * 60;
	public static final String SMS_TYPE_BIND = "BindPhone";
	public static final String SMS_TYPE_LOGIN = "Login";
	public static final String SMS_TYPE_REG = "Registration";
	public static final String URI_getUserInfoByIds = "/userinfo/get_user_infos_by_ids";
	public static final String FUN_getUserInfoByIds = "getUserInfoById";
	public static final String URI_getUserDefaultCollectingAccount = "/userinfo/get_default_collecting_account";
	public static final String FUN_getUserDefaultCollectingAccount = "getUserDefaultCollectingAccount";
	
	public static final String URI_updateUserPasswd = "/user/resetpwd";
	public static final String URI_updateSelfInfo = "/user/updateself";
	public static final String URI_updateMobileInfo = "/user/updateself";
	public static final String URI_resetPasswordBySms = "/user/reset_password_by_sms";
	public static final String URI_applyAsTeacher = "/user/upgrade_as_teacher";
	public static final String FUN_retrieveSmsCode = "retrieveSmsCode";
	public static final String FUN_register = "register";
	/**
	 * FUN_getSelfInfo is also the DataCacheManager key, paired with AccountRequest.class, under
	 * which the signed-in user's profile is stored and read.
	 */
	public static final String FUN_getSelfInfo = "getSelfInfo";
	public static final String FUN_login = "login";
	public static final String FUN_updateSelfInfo = "updateSelfInfo";
	public static final String FUN_updateMobileInfo = "updateMobileInfo";
	public static final String FUN_updateUserPasswd = "updateUserPasswd";
	public static final String FUN_applyAsTeacher = "applyAsTeacher";
	public static final String FUN_resetPasswordBySms = "resetPasswordBySms";
	public static final int CODE_OK = 0;
	
	
	public static final int CODE_PHONE_REGISTERED = 2101;
	public static final int CODE_INVALID_LOGINNAME = 2304;
	public static final int CODE_USER_DISABLED = 101;
	public static final int CODE_PASSWD_ILLEGAL = 2302;
	public static final int CODE_PASSWD_NOT_RECEIVED = 2303;
	public static final int CODE_INVALID_PASSWORD = 2402;
	public static final int CODE_USER_NAME_DUMPLICATED = 3002;
	public static final int CODE_INVALID_CHARACTERS = 1780;
	public static final int CODE_INVALID_SMS_CODE = 2460;
	public static final int CODE_SMS_CODE_RESEND = 2461;
	
	/**
	 * Values of the profile's type field; isTeacher accepts 12, 13 and 14, while 11 is reported
	 * only by isPendingTeacher and 10 by neither.
	 */
	public static final int USER_TYPE_TEACHER_PENDING = 11;
	public static final int USER_TYPE_TEACHER = 12;
	public static final int USER_TYPE_TEACHER_UPDATING = 13;
	public static final int USER_TYPE_TEACHER_APPLIED = 14;
	public static final int USER_TYPE_STUDENT = 10;
	
	/**
	 * True only between logout and the wipe: logout sets it, and the listener or the login timeout
	 * clears it.
	 */
	public static final AtomicBoolean isLoggingOut = new AtomicBoolean(false);
	/**
	 * Runs when push stopping reports back; it is the only place in this class that calls
	 * clearAllData.
	 */
	private static TaskListener onLogoutTaskListener = new TaskListener() {


		@Override
		public Object onProcessTaskMessage(TaskMessage message) {
			// getAndSet(false) checks and consumes the flag in one step, so a type-2 message wipes
			// data at most once per logout; other messages leave the flag set.
			if(message != null && message.getMessageType() == 2 && isLoggingOut.getAndSet(false)){
				clearAllData();
			}
			return null;
		}};
	/**
	 * Unlike register and login, this reads the profile without writing it to the cache; a missing
	 * result field returns null.
	 */
	public static JSONObject getSelfInfo() throws Exception{
		Map<String,Object> paramsMap = new HashMap<String,Object>();
		paramsMap.put("with_collecting_account", 1);
		paramsMap.put("refresh", 1);
		JSONObject re = HttpClient.instance().getJSONObject("/user/get_self_info", paramsMap, null);
		// optInt defaults to -1 here, so a missing code is a failure; elsewhere optInt without a
		// default yields 0, which reads a missing code as CODE_OK.
		if(re == null || re.optInt("code",-1) != CODE_OK){
			throw new ConnectException("/user/get_self_info");
		}
		return re.optJSONObject("result");
	}
	
	/**
	 * The whole response is returned so the caller can tell CODE_OK from 2101 and 2304, which are
	 * let through; every other code throws.
	 */
	public static JSONObject retrieveSmsCode(String phoneNumber,String smsFunType) throws Exception{
		Map<String,Object> paramsMap = new HashMap<String,Object>();
		paramsMap.put("sms_phone_number", phoneNumber);
		paramsMap.put("sms_auth_type", smsFunType);
		
		JSONObject re = HttpClient.instance().getJSONObject("/smsauth/codesend", paramsMap, null);
		if(re == null){
			throw new ConnectException("/smsauth/codesend");
		}
		int code = re.optInt("code");
		if(code !=  CODE_OK && code != CODE_PHONE_REGISTERED && code != CODE_INVALID_LOGINNAME){
			throw new ConnectException("/smsauth/codesend");
		}
		return re;
	}
	public static JSONObject register(String smsAuthCode,String password) throws Exception{
		Map<String,Object> paramsMap = new HashMap<String,Object>();
		paramsMap.put("sms_auth_code", smsAuthCode);
		paramsMap.put("password", password);
		paramsMap.put("keep_login", KEEP_LOGIN_TIME);
		JSONObject re = HttpClient.instance().postJSONObject("/user/submitregister", paramsMap, null);
		if(re == null){
			throw new ConnectException("/user/submitregister");
		}
		int code = re.optInt("code");
		if(code !=  CODE_OK && code != CODE_PHONE_REGISTERED && code != CODE_SMS_CODE_RESEND && code != CODE_INVALID_SMS_CODE && code != CODE_INVALID_CHARACTERS){
			throw new ConnectException("/user/submitregister");
		}
		// Caching the result is what makes isLoggedIn true, provided the result has an id of 1 or
		// more.
		if(code == CODE_OK){
			DataCacheManager.sTheOne.put(AccountRequest.class, FUN_getSelfInfo, re.optJSONObject("result"));
		}
		return re;
		
	}
	
	/**
	 * compareAndSet lets only the first of concurrent calls stop push; clearing happens later in
	 * the listener, so isLoggedIn stays true until then.
	 */
	public static void logout(Context context){
		if(isLoggingOut.compareAndSet(false, true)){
			Utils.stopPush(context, null, onLogoutTaskListener);
		}
	}

	private static void clearAllData(){
		
		DataCacheManager.sTheOne.clear();
		
		HttpClient.instance().getCookieStore().clear();
		
		NotificationLoader.sTheOne.invalidateLocalCache();
	}
	public static JSONObject login(String loginName,String password) throws Exception{
		// wait up to 5 seconds for a pending logout to finish
		int waitTime = 0;
		// Polls once a second; after 5 polls (5000 ms) it resets the flag itself, so a late type-2
		// message finds getAndSet returning false and no longer wipes this login's cache. An
		// interrupt just stops the waiting.
		while(isLoggingOut.get()){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				break;
			}
			waitTime += 1000;
			if(waitTime >= 5000){
				isLoggingOut.compareAndSet(true, false);
				break;
			}
		}
		
		Map<String,Object> paramsMap = new HashMap<String,Object>();
		paramsMap.put("login_name", loginName);
		paramsMap.put("password", password);
		paramsMap.put("keep_login", KEEP_LOGIN_TIME);
		JSONObject re = HttpClient.instance().postJSONObject("/user/auth", paramsMap, null);
		if(re == null){
			throw new ConnectException("/user/auth");
		}
		
		int code = re.optInt("code");
		// Invalid login name, invalid password and disabled user are returned for the caller to
		// report; other codes throw.
		if(code !=  CODE_OK && code != CODE_INVALID_LOGINNAME && code != CODE_INVALID_PASSWORD && code != CODE_USER_DISABLED){
			throw new ConnectException("/user/submitregister");
		}
		if(code == CODE_OK){
			DataCacheManager.sTheOne.put(AccountRequest.class, FUN_getSelfInfo, re.optJSONObject("result"));
		}
		return re;
		
	}
	/**
	 * The single id is sent under the ids key; CODE_NOT_LOGIN is checked first so an expired
	 * session raises SessionExpiredException rather than ConnectException.
	 */
	public static JSONArray getUserInfoById(int userId) throws Exception{
		HashMap<String,Object> paramsMap = new HashMap<String,Object>();
		paramsMap.put("ids", userId);
		JSONObject re = HttpClient.instance().getJSONObject(URI_getUserInfoByIds, paramsMap, null);
		if(re == null){
			throw new ConnectException(URI_getUserInfoByIds);
		}
		int code = re.optInt("code");
		if(code == JSONResultObject.CODE_NOT_LOGIN){
			throw new SessionExpiredException();
		}
		if(code !=  CODE_OK){
			throw new ConnectException(URI_getUserInfoByIds);
		}
		return re.optJSONArray("result");
	}
	/**
	 * The caller's map is sent unchanged; CODE_INVALID_CHARACTERS and CODE_USER_NAME_DUMPLICATED
	 * come back in the response instead of throwing.
	 */
	public static JSONObject updateSelfInfo(HashMap<String,Object> params)throws Exception{
		JSONObject re = HttpClient.instance().postJSONObject(URI_updateSelfInfo, params, null);
		if(re == null){
			throw new ConnectException(URI_updateSelfInfo);
		}
		int code = re.optInt("code");
		if(code != CODE_OK && code != CODE_INVALID_CHARACTERS && code != CODE_USER_NAME_DUMPLICATED){
			throw new ConnectException(URI_updateSelfInfo);
		}
		return re;
	}
	/**
	 * Codes 2302, 2303 and 2402 are returned for the caller to inspect; the new password goes
	 * under password and the current one under old_password.
	 */
	public static JSONObject updateUserPasswd(String newPasswd,String oldPasswd) throws Exception{
		HashMap<String,Object> paramsMap = new HashMap<String,Object>();
		paramsMap.put("password", newPasswd);
		paramsMap.put("old_password", oldPasswd);
		JSONObject re = HttpClient.instance().postJSONObject(URI_updateUserPasswd, paramsMap, null);
		if(re == null){
			throw new ConnectException(URI_updateUserPasswd);
		}
		int code = re.optInt("code");
		if(code !=  CODE_OK && code != CODE_PASSWD_ILLEGAL && code != CODE_PASSWD_NOT_RECEIVED && code != CODE_INVALID_PASSWORD){
			throw new ConnectException(URI_updateUserPasswd);
		}
		return re;
		
	}
	
	/**
	 * Sends the request with no parameters, throwing SessionExpiredException for CODE_NOT_LOGIN
	 * and ConnectException for any other non-OK code.
	 */
	public static JSONObject getUserDefaultCollectingAccount() throws Exception{
		HashMap<String,Object> paramsMap = new HashMap<String,Object>();
		paramsMap.put("password", 1);
		paramsMap.put("old_password", 1);
		
		JSONObject re = HttpClient.instance().getJSONObject(URI_getUserDefaultCollectingAccount, null, null);
		if(re == null){
			throw new ConnectException(URI_getUserDefaultCollectingAccount);
		}
		int code = re.optInt("code");
		if( re.optInt("code") == JSONResultObject.CODE_NOT_LOGIN){
			throw new SessionExpiredException();
		}
		if(code !=  CODE_OK){
			throw new ConnectException(URI_getUserDefaultCollectingAccount);
		}
		return re;
	}
	
	/**
	 * phoneNumber is not sent: the request carries the SMS code plus nickname, birth_date and
	 * is_male copied from the cached profile (only the code when logged out), and phoneNumber is
	 * written into that profile after CODE_OK.
	 */
	public static JSONObject updateMobileInfo(String phoneNumber,String code) throws Exception{
		JSONObject self = getCurrentSelfInfo();
		HashMap<String,Object> paramsMap = new HashMap<String,Object>();
		paramsMap.put("sms_auth_code", code);
		if(self != null){
			paramsMap.put("nickname", self.optString("nickname"));
			paramsMap.put("birth_date", self.optString("birth_date"));
			paramsMap.put("is_male", self.optInt("is_male"));
		}
		
		JSONObject re = HttpClient.instance().getJSONObject(URI_updateMobileInfo, paramsMap, null);
		if(re == null){
			throw new ConnectException(URI_updateMobileInfo);
		}
		int rCode = re.optInt("code");
		// Re-putting the patched profile keeps getMobilePhone current without another getSelfInfo
		// call; non-OK codes are returned, not thrown.
		if(rCode == CODE_OK){
			JSONObject selfInfo = getCurrentSelfInfo();
			selfInfo.put("mobile_phone",phoneNumber);
			DataCacheManager.sTheOne.put(AccountRequest.class, FUN_getSelfInfo, selfInfo);
		}
		return re;
	}
	
	/**
	 * No code is checked, so any non-null response, success or not, is returned to the caller.
	 */
	public static JSONObject resetPasswordBySms(String smsCode,String newPasswd) throws Exception{
		HashMap<String,Object> paramsMap = new HashMap<String,Object>();
		paramsMap.put("sms_auth_code", smsCode);
		paramsMap.put("password", newPasswd);
		JSONObject re = HttpClient.instance().postJSONObject(URI_resetPasswordBySms, paramsMap, null);
		if(re == null){
			throw new ConnectException(URI_resetPasswordBySms);
		}
		return re;
	}
	
	
	public static int applyAsTeacher(int cityId) throws Exception{
		Map<String,Object> paramsMap = new HashMap<String,Object>();
		if(cityId >= 0){
			paramsMap.put("city_id", cityId);
		}
		JSONObject result = HttpClient.instance().getJSONObject(URI_applyAsTeacher, paramsMap, null);
		if(result == null){
			throw new ConnectException(URI_applyAsTeacher);
		}
		int code = result.optInt("code");
		if(code == JSONResultObject.CODE_NOT_LOGIN){
			throw new SessionExpiredException();
		}
		// Every code other than CODE_NOT_LOGIN, including failures, is returned as the method's
		// result.
		return code;
		
	}
	
	public static int getCurrentUserID(){
		return isLoggedIn() ? JSONResultObject.getIntRecursive(getCurrentSelfInfo(),"id",0) : -1;
	}
	
	public static int getCurrentUserType(){
		return isLoggedIn() ? JSONResultObject.getIntRecursive(getCurrentSelfInfo(),"type",-1) : -1;
	}
	
	public static JSONObject getCurrentSelfInfo(){
		return isLoggedIn() ? (JSONObject)DataCacheManager.sTheOne.getCallResult(AccountRequest.class, AccountRequest.FUN_getSelfInfo, null).getData() : null;
	}
	
	/**
	 * Pending applicants (type 11) are not counted; see isPendingTeacher.
	 */
	public static boolean isTeacher(){
		if(isLoggedIn()){
			int type = getCurrentUserType();
			if(type == USER_TYPE_TEACHER || type == USER_TYPE_TEACHER_UPDATING || type == USER_TYPE_TEACHER_APPLIED ){
				return true;
			}
		}
		return false;
	}
	
	public static boolean isPendingTeacher(){
		return isLoggedIn() && getCurrentUserType() == USER_TYPE_TEACHER_PENDING;
	}
	
	public static boolean isMe(int userId){
		return isLoggedIn() && getCurrentUserID() == userId;
	}
	
	public static boolean isAdmin(){
		return isLoggedIn() && getCurrentUserType() == 3;
	}

	/**
	 * Logged in means the cache has a profile entry with data and an id of at least 1; a profile
	 * with no id reads as 0 and counts as logged out.
	 */
	public static boolean isLoggedIn(){
		DataCacheManager.Result ret = DataCacheManager.sTheOne.getCallResult(AccountRequest.class, AccountRequest.FUN_getSelfInfo, null);
		return ret != null && ret.getData() != null && JSONResultObject.getIntRecursive((JSONObject)ret.getData(),"id",0) >= 1;
	}
	public static String getMobilePhone() {
			JSONObject infObject = getCurrentSelfInfo();
			return infObject != null ? infObject.optString("mobile_phone"):null;
	}
	public static AtomicBoolean isloggingout(){
		return isLoggingOut;
	}
}
