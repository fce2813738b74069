/*
 * The WeChat API object is made with the static APP_ID when the activity is created, so the paying
 * code must set APP_ID and the handler before the request starts. The first intent and any later
 * ones both go through handleIntent.
 */
package com.evlanix.valtevo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat starts this activity with the result of a pay request. The result goes to the handler
 * set with setWXAPIEventHandler, which serves that one request; with none set it is dropped.
 * The activity shows nothing and finishes at once.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	/** The WeChat app id of the current pay request; set before the request is sent. */
	public static String APP_ID;

	/**
	 * Static so that the paying screen and this activity, which WeChat starts separately, can
	 * share it; onResp reads it and clears it.
	 */
	private static IWXAPIEventHandler sHandler = null;

	private IWXAPI api;

	public static void setWXAPIEventHandler(IWXAPIEventHandler handler) {
		sHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// onResp finishes the activity; an intent without a result finishes it here.
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// The handler is copied to a local and cleared before it is called. A second result then
		// finds no handler, and a new handler set during the call survives.
		IWXAPIEventHandler handler = sHandler;
		// A handler serves the one request it was set for.
		sHandler = null;
		if (handler != null) {
			handler.onResp(resp);
		}
		finish();
	}
}
