/*
 * Stand-in for the Alipay SDK's pay entry (com.alipay.sdk.app), which no registry here serves.
 * Nothing talks to Alipay and no money moves, so every pay is answered as cancelled by the user
 * (resultStatus 6001) unless a test sets another raw result with setResult.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public static final String CANCELED_RESULT = "resultStatus={6001};memo={user cancelled};result={}";

    private static volatile String sResult = CANCELED_RESULT;

    public PayTask(Activity activity) {
    }

    /** Pays the order string; returns the raw result once the user leaves the pay screen. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return sResult;
    }

    /** Test hook: the raw result every later pay is answered with; null restores the default. */
    public static void setResult(String rawResult) {
        sResult = rawResult == null ? CANCELED_RESULT : rawResult;
    }
}
