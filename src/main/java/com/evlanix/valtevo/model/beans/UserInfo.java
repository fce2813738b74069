/*
 * Wraps a user's JSON record and fetches it asynchronously through one shared RetrieveInfoTask,
 * which calls AccountRequest's getUserInfoById with the user id. Getters read fields from the JSON
 * with defaults. When the record is null they fall back to a shared empty object. Fetching and
 * clearing by id both go through that same static task instance.
 */
package com.evlanix.valtevo.model.beans;

import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.task.RetrieveInfoTask;
import com.evlanix.valtevo.view.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfo {
	static protected final JSONObject EMPTY_JSON_OBJECT = new JSONObject();

	protected JSONObject userInfObject;
	
	/**
	 * Any reply that is not a JSONArray, or any exception while reading it, yields a UserInfo over
	 * the empty object instead of an error.
	 */
	protected static RetrieveInfoTask<UserInfo> task = new RetrieveInfoTask<UserInfo>() {
		@Override
		protected UserInfo parseResult(Object resultMessage) {
			UserInfo userInfo = new UserInfo(EMPTY_JSON_OBJECT);
			try {
				// An empty array gives null here; getUserInfoJsonObject later treats that null
				// record as empty.
				JSONObject UserInfoJsonObject = ((JSONArray) resultMessage).optJSONObject(0);
				userInfo = new UserInfo(UserInfoJsonObject);
			} catch (Exception e) {
			}
			return userInfo;
		}

		@Override
		protected RequestInfo makeRequestInfo(Object[] params) {
			RequestInfo requestInfo = new RequestInfo();
			requestInfo.mLoader = AccountRequest.class;
			// The loader method is named by string, so renaming it in AccountRequest breaks the
			// lookup; params are forwarded unchanged.
			requestInfo.mLoadFunName = "getUserInfoById";
			requestInfo.mParams = params;
			return requestInfo;
		}
	};
	
	
	
	public UserInfo(JSONObject userInfObject) {
		super();
		this.userInfObject = userInfObject;
	}
	
	public JSONObject getUserInfoJsonObject() {
		if (userInfObject == null) {
			return EMPTY_JSON_OBJECT;
		}
		return userInfObject;
	}

	public String getNickName(){
		return Utility.replaceNullString(getUserInfoJsonObject().optString("nickname", ""));
	}
	public int getId(){
		return getUserInfoJsonObject().optInt("id", 0);
	}
	
	public boolean speakChinese() {
		// Flags are stored as integers, and only exactly 1 reads true; a missing key, 0 or 2 all
		// read false.
		return getUserInfoJsonObject().optInt("speak_chinese", 0) == 1;
	}
	
	public boolean isMale() {
		return getUserInfoJsonObject().optInt("is_male", 0) == 1;
	}
	
	public static void getUserInfoById(int userId, RetrieveInfoTask.OnRetrieveFinishedListener<UserInfo> onRetrieveFinishedListener){
		getUserInfoById(userId, onRetrieveFinishedListener, false);
	}
	
	public static void getUserInfoById(int userId, RetrieveInfoTask.OnRetrieveFinishedListener<UserInfo> onRetrieveFinishedListener, boolean isShowProgrssBar){
		task.getInfoAsync(RetrieveInfoTask.simpleParamsWrapper(userId), onRetrieveFinishedListener, isShowProgrssBar);
	}
	
	public static void clearUserInfoById(int userId) {
		task.clear(RetrieveInfoTask.simpleParamWrapper(userId));
	}
}
