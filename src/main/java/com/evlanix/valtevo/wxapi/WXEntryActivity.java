/*
 * The WeChat client starts this activity with a share result. onCreate and onNewIntent pass the
 * intent to the WeChat API, which calls onReq or onResp. onResp shows a toast for success, cancel
 * or failure, reports the outcome to PromotionShareResultTask and as a broadcast tagged with
 * sLastShareType, then finishes; a request from WeChat only finishes the activity.
 */
package com.evlanix.valtevo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.broadcast.ShareResultBroadcastReceiver;
import com.evlanix.valtevo.task.PromotionShareResultTask;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Receives the share result from the WeChat client, reports it, then closes itself.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Where the last share went, "weixin" or "pyq"; set by WeixinShareManager before sending.
	 */
	public static String sLastShareType = "weixin";

	IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Constants.APP_KEY);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the intent being handled when a result arrives
		// while the activity is still open.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only ERR_OK counts as shared. A cancel is reported to the task and the broadcast as a
		// failure, though it gets its own toast.
		boolean shareOk = resp.errCode == BaseResp.ErrCode.ERR_OK;
		if (shareOk)
			Toast.makeText(this, R.string.toast_share_success, Toast.LENGTH_LONG).show();
		else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
			Toast.makeText(this, R.string.toast_share_canceled, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(this, getString(R.string.toast_share_failed) + "Error Message: " + resp.errStr, Toast.LENGTH_LONG).show();

		PromotionShareResultTask.promotionShareResultHandle(this, shareOk);

		ShareResultBroadcastReceiver.sendResultBroadcast(this, sLastShareType, shareOk);

		finish();
	}
}
