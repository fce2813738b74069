/*
 * Submits a suggestion text, with an optional contact, to one endpoint and turns a missing
 * response or a non-zero "code" into a ConnectException.
 */
package com.evlanix.valtevo.model;

import android.text.TextUtils;

import com.evlanix.net.HttpClient;

import java.net.ConnectException;
import java.util.HashMap;

import org.json.JSONObject;

public class SuggestionRequest {
	
	public static final String URI_submitSuggestion = "/contactus/suggestion/submit";
	public static final String FUN_submitSuggestion = "submitSuggestion";

	public static int submitSuggestion(String content, String contact) throws Exception{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("content", content);
		
		// A null or empty contact leaves the "contact" key out of the request.
		if(!TextUtils.isEmpty(contact))
			params.put("contact", contact);
		
		JSONObject ret = HttpClient.instance().getJSONObject("/contactus/suggestion/submit", params, null);
		
		if(ret == null){
			throw new ConnectException("/contactus/suggestion/submit");
		}
		
		int code = ret.optInt("code");
		
		if(code != 0)
			throw new ConnectException("/contactus/suggestion/submit");
		
		// Any non-zero code has already thrown, so this returns 0 whenever it returns.
		return code;
	}

}
