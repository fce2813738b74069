/*
 * Receives the Weibo client's share result. onCreate creates and registers the share API and
 * passes it the launching intent, and onNewIntent reuses that API for later intents. The SDK then
 * calls onResponse, which shows a toast, reports the outcome to PromotionShareResultTask and
 * through a "weibo" broadcast, and finishes the activity.
 */
package com.evlanix.valtevo.weiboapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.broadcast.ShareResultBroadcastReceiver;
import com.evlanix.valtevo.task.PromotionShareResultTask;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class WeiboRespoHandleActivity extends Activity implements IWeiboHandler.Response {

	IWeiboShareAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WeiboShareSDK.createWeiboAPI(this, Constants.APP_KEY);
		api.registerApp();
		api.handleWeiboResponse(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		api.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		boolean shareOk = false;

		// A code other than 0, 1 or 2 shows no toast and is reported as a failure, since shareOk
		// stays false.
		switch (baseResp.errCode) {
		case 0:	//成功
			shareOk = true;
			Toast.makeText(this, R.string.toast_share_success, Toast.LENGTH_LONG).show();
			break;
		case 1:	//取消
			shareOk  = false;
			Toast.makeText(this, R.string.toast_share_canceled, Toast.LENGTH_LONG).show();
			break;
		case 2:	//失败
			shareOk  = false;
			Toast.makeText(this, getString(R.string.toast_share_failed) + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
			break;
		}

		PromotionShareResultTask.promotionShareResultHandle(this, shareOk);

		ShareResultBroadcastReceiver.sendResultBroadcast(this, "weibo", shareOk);

		// Every code reaches this call, so the activity closes once the result has been reported.
		finish();
	}
}
