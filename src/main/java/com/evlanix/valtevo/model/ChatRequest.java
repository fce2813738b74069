/*
 * Static wrappers for the chat session endpoints on the shared HttpClient: startChat opens a
 * session, and its caller passes the session id into receiveMessages and sendMessages. Each call
 * throws ConnectException on a null response and SessionExpiredException on code 2305. Other
 * codes, including CODE_CHAT_DISCONNECTED, are not checked here and reach the caller in the
 * response.
 */
package com.evlanix.valtevo.model;

import com.evlanix.app.SessionExpiredException;
import com.evlanix.net.HttpClient;

import java.net.ConnectException;
import java.util.HashMap;

import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class ChatRequest {

	public static final int CODE_CHAT_DISCONNECTED = 4001;
	public static final int CODE_CHAT_OK = 0;
	public static final String URI_startChat = "/chat/user/start_session";
	public static final String FUN_startChat = "startChat";
	public static final String URI_receiveMessages = "/chat/user/receive_messages";
	public static final String FUN_receiveMessages = "receiveMessages";
	public static final String URI_sendMessages = "/chat/user/send_message";
	public static final String FUN_sendMessages = "sendMessages";
	
	/**
	 * Returns only the result object, which is null if the response has none.
	 */
	public static JSONObject startChat() throws Exception {

		JSONObject result = HttpClient.instance().getJSONObject(URI_startChat,null, null);
		if(result == null){
			throw new ConnectException(URI_startChat);
		}
		if(result.optInt("code") == 2305){
			throw new SessionExpiredException();
		}
		return result.optJSONObject("result");
	}
	
	/**
	 * All three arguments are passed through unchanged as session_id, latest_message_id and block;
	 * the whole response is returned so the caller can read its code.
	 */
	public static JSONObject receiveMessages(int sessionId,int latestMessageId,int block) throws Exception {

		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("session_id", sessionId);
		params.put("latest_message_id", latestMessageId);
		params.put("block", block);
		new BasicHeader("Connection","close");
		JSONObject result = HttpClient.instance().getJSONObject(URI_receiveMessages,params, null);
		if(result == null){
			throw new ConnectException(URI_receiveMessages);
		}
		if(result.optInt("code") == 2305){
			throw new SessionExpiredException();
		}
		return result;
	}
	
	public static JSONObject sendMessages(int sessionId,String message) throws Exception {

		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("session_id", sessionId);
		params.put("message", message);
		new BasicHeader("Connection","close");
		JSONObject result = HttpClient.instance().getJSONObject(URI_sendMessages,params, null);
		if(result == null){
			throw new ConnectException(URI_sendMessages);
		}
		if(result.optInt("code") == 2305){
			throw new SessionExpiredException();
		}
		return result;
	}
}
