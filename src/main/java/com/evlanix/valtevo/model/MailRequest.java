/*
 * Wraps three in-app message endpoints as blocking static calls on the shared HttpClient: list a
 * page of messages, fetch one by id, and delete one by id. Every call turns a null response into a
 * ConnectException carrying the path, and turns code 0x901 into SessionExpiredException. Only the
 * list call also throws on any other non-zero code and unwraps "result". The two id calls return
 * the whole response, so the caller must read its code.
 */
package com.evlanix.valtevo.model;

import com.evlanix.app.SessionExpiredException;
import com.evlanix.net.HttpClient;

import java.net.ConnectException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailRequest {

    //获取站内信全部信息
    public static final String URI_getAllMails =  "/comm/usrmessage/getmessage";
    public static final String FUN_getAllMails =  "getAllMails";

    /**
     * Because optInt returns 0 when "code" is absent, a response without a code passes as success.
     * optJSONArray then returns null, without throwing, when "result" is missing or is not an
     * array.
     */
    public static JSONArray getAllMails(int offset,int count) throws Exception{
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", count);
        params.put("offset", offset);
        JSONObject jsonResult = HttpClient.instance().getJSONObject(URI_getAllMails, params, null);
        if (jsonResult == null) {
            throw new ConnectException(URI_getAllMails);
        }
        if (jsonResult.optInt("code") == 0x901) {
            throw new SessionExpiredException();
        }
        if (jsonResult.optInt("code") != 0) {
            throw new ConnectException(URI_getAllMails);
        }
        return jsonResult.optJSONArray("result");
    }

//    根据mailID获取单个站内信
    public static final String URI_getMailByID =  "/comm/usrmessage/getmessagebyid";
    public static final String FUN_getMailByID =  "getMailByID";

    /**
     * The id is sent under the key "mid". A non-zero code other than 0x901 is not thrown here, so
     * the caller must check "code" in the returned object before using it.
     */
    public static JSONObject getMailByID(int mailID) throws Exception{
        HashMap<String, Object> params = new HashMap<>();
        params.put("mid", mailID);
        JSONObject jsonResult = HttpClient.instance().getJSONObject(URI_getMailByID, params, null);
        if (jsonResult == null) {
            throw new ConnectException(URI_getMailByID);
        }
        if (jsonResult.optInt("code") == 0x901) {
            throw new SessionExpiredException();
        }
        return jsonResult;
    }

//    根据mailID删除站内信
    public static final String URI_deleteMailByID =  "/comm/usrmessage/delmessage";
    public static final String FUN_deleteMailByID =  "deleteMailByID";

    /**
     * Same contract as getMailByID: only a null response and code 0x901 throw, and any other
     * failure code reaches the caller inside the returned object.
     */
    public static JSONObject deleteMailByID(int mailID) throws Exception{
        HashMap<String, Object> params = new HashMap<>();
        params.put("mid", mailID);
        JSONObject jsonResult = HttpClient.instance().getJSONObject(URI_deleteMailByID, params, null);
        if (jsonResult == null) {
            throw new ConnectException(URI_deleteMailByID);
        }
        if (jsonResult.optInt("code") == 0x901) {
            throw new SessionExpiredException();
        }
        return jsonResult;
    }
}
