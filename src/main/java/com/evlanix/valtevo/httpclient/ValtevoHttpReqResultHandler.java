package com.evlanix.valtevo.httpclient;

import com.evlanix.android.net.IHttpReqResultHandler;
import com.evlanix.app.OperationFailedException;

import org.json.JSONObject;

public class ValtevoHttpReqResultHandler implements IHttpReqResultHandler {
    @Override
    public JSONObject handleHttpReqResult(String reqUrl, JSONObject httpReqResult) throws Exception {
        if (httpReqResult != null) {
            int code = httpReqResult.optInt("code", -1);
            if (code == 2500) {
                String errMsg = httpReqResult.optString("message", "");
                throw new OperationFailedException(errMsg);
            }
        }
        return httpReqResult;
    }
}
