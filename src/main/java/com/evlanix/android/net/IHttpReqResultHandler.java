/*
 * Hook with a single method; because it also receives reqUrl, one handler can treat the answers of
 * different requests differently.
 */
package com.evlanix.android.net;

import org.json.JSONObject;

/**
 * Looks at every JSON answer of HttpClientWithResultHandler. It returns the answer to hand on
 * (the same one or a replacement) or throws to fail the request.
 */
public interface IHttpReqResultHandler {
	JSONObject handleHttpReqResult(String reqUrl, JSONObject httpReqResult) throws Exception;
}
