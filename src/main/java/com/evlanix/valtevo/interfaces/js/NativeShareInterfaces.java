/*
 * Takes share requests from page JavaScript as JSON strings and parses them into ShareInfo. The
 * result goes to the registered listener's share or postShare method. Nothing is parsed while no
 * listener is set. A string that fails to parse is logged and dropped, and the listener is not
 * called.
 */
package com.evlanix.valtevo.interfaces.js;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.evlanix.valtevo.interfaces.js.bean.JsCallAfterTaskBean;
import com.evlanix.valtevo.model.beans.share.ShareInfo;

import java.security.InvalidKeyException;

public class NativeShareInterfaces {
    private static final String TAG = "NativeShareInterfaces";

    private NativeShareInterfaceCallListener listener;

    @JavascriptInterface
    public void share(String shareObjJsonStr) {
        if (listener != null) {
            ShareInfo shareInfo = parseShareObjStr(shareObjJsonStr);
            if (shareInfo != null)
                listener.share(shareInfo);
        }
    }

    @JavascriptInterface
    public void postShare(String shareObjJsonStr) {
        if (listener != null) {
            ShareInfo shareInfo = parseShareObjStr(shareObjJsonStr);
            if (shareInfo != null)
                listener.postShare(shareInfo);
        }
    }

    /**
     * fastjson fills JsCallAfterTaskBean with InitStringFieldAsEmpty, so missing string fields
     * arrive as empty strings. sr_url is the only required field. Any exception, such as malformed
     * JSON or a missing url, makes the result null.
     */
    private static ShareInfo parseShareObjStr(String shareObjJsonStr) {
        ShareInfo shareInfo = null;
        try {
            shareInfo = new ShareInfo();
            JsCallAfterTaskBean jsCallAfterTaskBean = JSON.parseObject(shareObjJsonStr, JsCallAfterTaskBean.class, Feature.InitStringFieldAsEmpty);
            if (TextUtils.isEmpty(jsCallAfterTaskBean.getSr_url()))
                throw new InvalidKeyException("params(sr_url,sr_title,sr_img_url,sr_id is missing!");
            shareInfo.setUrl(jsCallAfterTaskBean.getSr_url());
            shareInfo.setTitle(jsCallAfterTaskBean.getSr_title());
            shareInfo.setIconUrl(jsCallAfterTaskBean.getSr_img_url());

            JsCallAfterTaskBean.SrTaskObjBean srTaskObjBean = jsCallAfterTaskBean.getSr_taskObj();
            if (srTaskObjBean != null) {
                // Share types are matched to weixin, pyq and weibo ignoring case, and other values
                // are skipped. A repeated type adds a repeated sub info. A null type list throws
                // and the whole parse returns null.
                for (String shareTypeString : srTaskObjBean.getShareTypes()) {
                    if (shareTypeString.equalsIgnoreCase("weixin"))
                        shareInfo.addShareSubInfo(new ShareInfo.ShareSubInfo("weixin"));
                    if (shareTypeString.equalsIgnoreCase("pyq"))
                        shareInfo.addShareSubInfo(new ShareInfo.ShareSubInfo("pyq"));
                    if (shareTypeString.equalsIgnoreCase("weibo"))
                        shareInfo.addShareSubInfo(new ShareInfo.ShareSubInfo("weibo"));
                }
                // The after-share callback is set only when a task object is present.
                shareInfo.setCallBackAfterShare(srTaskObjBean.getCallBackAfterShare());
            }
        } catch (Exception e) {
            // Reset here so a partly filled ShareInfo is never returned.
            shareInfo = null;
            Log.d(TAG, "parseShareObjStr failed:" + e.getMessage());
            e.printStackTrace();
        }
        return shareInfo;
    }

    public void setNativeShareInterfaceCalledListener(NativeShareInterfaceCallListener listener) {
        this.listener = listener;
    }

    public interface NativeShareInterfaceCallListener {
        void share(ShareInfo shareInfo);

        void postShare(ShareInfo shareInfo);
    }
}
