/*
 * Share dialog that keeps ShareDialog's behaviour unchanged but inflates the dialog_share layout
 * instead of dialog_share_part.
 */
package com.evlanix.valtevo.view.dialogs;

import android.content.Context;

import com.evlanix.valtevo.R;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.dialog_share)
public class ShareAllDialog extends ShareDialog {

    public ShareAllDialog(Context context) {
        super(context);
    }
}
