/*
 * Checks each JSON reply and throws OperationFailedException with the server's "message" when
 * "code" equals CODE_OPERATE_FAILED. All other replies are returned as they are, including null
 * replies and replies with no code, which is read as -1.
 */
package com.evlanix.valtevo.httpclient;

import com.evlanix.android.net.IHttpReqResultHandler;
import com.evlanix.app.OperationFailedException;
import com.evlanix.net.JSONResultObject;

import org.json.JSONObject;

public class ValtevoHttpReqResultHandler implements IHttpReqResultHandler {
    @Override
    public JSONObject handleHttpReqResult(String reqUrl, JSONObject httpReqResult) throws Exception {
        if (httpReqResult != null) {
            int code = httpReqResult.optInt("code", -1);
            if (code == JSONResultObject.CODE_OPERATE_FAILED) {
                String errMsg = httpReqResult.optString("message", "");
                throw new OperationFailedException(errMsg);
            }
        }
        return httpReqResult;
    }
}
