/*
 * Dialog that shows a refund reason under a fixed header: onCreateView takes the parent class's
 * view and writes the header string followed by reasonString into its refundReason text view.
 */
package com.evlanix.valtevo.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.valtevo.R;

public class HandleRefundingDialog extends BlockSelectorDialog {


    int mReasonHeaderStringResId = R.string.order_refunding_reason;
    String reasonString = "";

    public HandleRefundingDialog(int refundDialogResId) {
        super(refundDialogResId);
    }

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        View contentView = super.onCreateView(savedInstanceState);
        TextView tv = (TextView) contentView.findViewById(R.id.refundReason);
        String reasonHeader = mParent.getString(mReasonHeaderStringResId);
        tv.setText(reasonHeader + reasonString);
        return contentView;
    }

    /**
     * Must be called before the view is created; otherwise the empty default leaves only the
     * header.
     */
    public void setReasonString(String reason) {
        this.reasonString = reason;
    }

}
