/*
 * An HTTP client that passes every JSON result from its GET and POST overrides through an optional
 * result handler. Each override first runs the request in the superclass. handleReqResultIfNeed
 * then gives the URL and the parsed object to the handler, and the handler's return value becomes
 * the caller's result. With no handler, the response comes back unchanged.
 */
package com.evlanix.android.net;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class HttpClientWithResultHandler extends HttpClient {
  //=========================================================================
  IHttpReqResultHandler mHttpReqResultHandler;
  //=========================================================================
  public HttpClientWithResultHandler(IHttpReqResultHandler handler) {
    mHttpReqResultHandler = handler;
  }
  //=========================================================================

  @Override
  public JSONObject getJSONObject(String url, Map<String, Object> params, Header[] headers) throws Exception{
    return handleReqResultIfNeed(url, super.getJSONObject(url, params, headers));
  }

  @Override
  public JSONObject postJSONObject(String url, Map<String, Object> params, Header[] headers) throws Exception{
    return handleReqResultIfNeed(url, super.postJSONObject(url, params, headers));
  }
  //=========================================================================
  protected JSONObject handleReqResultIfNeed(String url, JSONObject result) throws Exception{
    // Exceptions from the handler reach the caller through the throws clause.
    return  (mHttpReqResultHandler != null)? mHttpReqResultHandler.handleHttpReqResult(url, result) : result;
  }
  //=========================================================================
}
