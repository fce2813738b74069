/*
 * Shared handler for the server's payOrder reply. Code 0 shows nothing; 2001 to 2003 and 5100 swap
 * the server's "message" for a local string; any other code shows the server's message unchanged.
 */
package com.evlanix.valtevo.pay;

import android.content.Context;

import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.net.JSONResultObject;

import org.json.JSONObject;

public class CommmonInternalResultHandler implements IOnOrderPayResultInternal {
    private Context context;

    public CommmonInternalResultHandler(Context context){
        this.context = context;
    }

    public static CommmonInternalResultHandler create(Context context){
        return new CommmonInternalResultHandler(context);
    }

    @Override
    public void onOrderPayResultInternal(int errCode, Object result) {
        // Read before the switch so that codes not listed below still have the server's text to
        // show.
        String message = JSONResultObject.getStringRecursive((JSONObject) result, "message");

        switch (errCode){
            case 0:
                return;
            case 2001:
                message = getString(R.string.payment_failed_due_to_canceled_content);
                break;
            case 2002:
                message = getString(R.string.payment_failed_due_to_paid_content);
                break;
            case 2003:
                message = getString(R.string.payment_failed_due_to_expired_content);
                break;
            case 5100:
                message = getString(R.string.purchase_pending);
            default:
                break;
        }

        T.showLong(message);
    }

    private String getString(int strResId){
        // Without a context each local message becomes an empty string, and that empty toast is
        // still shown.
        return context == null ? "" : context.getString(strResId);
    }
}
