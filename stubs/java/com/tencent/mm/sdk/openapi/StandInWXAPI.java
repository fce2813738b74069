/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk, libammsdk), which no registry here
 * serves. Nothing talks to WeChat: requests are recorded and answered by StandInWXAPI.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays WeChat: every request is recorded, then answered the way WeChat answers, by starting the
 * app's entry activity (<package>.wxapi.WXPayEntryActivity for pay, .wxapi.WXEntryActivity for
 * shares) with the answer in its extras, for that activity to pass to handleIntent. No money
 * moves, so a pay request is answered as cancelled by the user unless a test sets another result.
 */
public class StandInWXAPI implements IWXAPI {
    private static final List<BaseReq> sSentRequests = new ArrayList<BaseReq>();
    private static int sPayErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    private static String sPayErrStr = null;
    private static int sShareErrCode = BaseResp.ErrCode.ERR_OK;

    private final Context mContext;

    StandInWXAPI(Context context, String appId) {
        mContext = context;
    }

    /** Test hook: the result later pay requests are answered with (an ErrCode value). */
    public static synchronized void setPayResult(int errCode, String errStr) {
        sPayErrCode = errCode;
        sPayErrStr = errStr;
    }

    /** Test hook: the result later share requests are answered with (ERR_OK unless set). */
    public static synchronized void setShareResult(int errCode) {
        sShareErrCode = errCode;
    }

    /** Test hook: the requests sent so far, oldest first. */
    public static synchronized List<BaseReq> getSentRequests() {
        return new ArrayList<BaseReq>(sSentRequests);
    }

    @Override
    public boolean registerApp(String appId) {
        return !TextUtils.isEmpty(appId);
    }

    @Override
    public boolean isWXAppInstalled() {
        // Always true here, unlike the WeChat SDK, which checks whether the WeChat app is
        // installed.
        return true;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        // Always true here, unlike the WeChat SDK, which checks whether the installed WeChat is
        // new enough for the API.
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        BaseResp resp;
        String entryActivity;
        synchronized (StandInWXAPI.class) {
            if (req instanceof PayReq) {
                resp = new PayResp();
                resp.errCode = sPayErrCode;
                resp.errStr = sPayErrStr;
                entryActivity = ".wxapi.WXPayEntryActivity";
            } else if (req instanceof SendMessageToWX.Req) {
                resp = new SendMessageToWX.Resp();
                resp.errCode = sShareErrCode;
                entryActivity = ".wxapi.WXEntryActivity";
            } else {
                // Any other request gets false here and is neither recorded nor answered, whereas
                // the WeChat SDK passes it on to WeChat.
                return false;
            }
            sSentRequests.add(req);
        }
        resp.transaction = req.transaction;

        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent();
        intent.setClassName(mContext.getPackageName(), mContext.getPackageName() + entryActivity);
        intent.putExtras(extras);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // An app without that entry activity never hears back, as with WeChat itself.
        try {
            mContext.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
        mContext.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra("_wxapi_command_type")) {
            return false;
        }
        BaseResp resp;
        // onReq is never called here, unlike the WeChat SDK, which hands requests coming from
        // WeChat to onReq.
        switch (intent.getIntExtra("_wxapi_command_type", 0)) {
            case PayReq.COMMAND_PAY_BY_WX:
                resp = new PayResp();
                break;
            case SendMessageToWX.COMMAND_SENDMESSAGE_TO_WX:
                resp = new SendMessageToWX.Resp();
                break;
            default:
                return false;
        }
        resp.fromBundle(intent.getExtras());
        handler.onResp(resp);
        return true;
    }
}
