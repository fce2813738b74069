/*
 * Builds preconfigured dialogs from shared layouts. The only one here is a centered, content-width
 * dialog with a white background, a fade-in animation and a single text.
 */
package com.evlanix.valtevo.view;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.gui.BlockDialog;
import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.valtevo.R;

public class DialogFactory {


    public static BlockDialog getCommonDialog(final String content) {

        BlockSelectorDialog checkoutDialog = new BlockSelectorDialog(R.layout.dialog_common_selector);

        // The content string goes to the "title" TextView entry, and every call creates a new
        // dialog.
        checkoutDialog.addSetInfors(new BlockSelectorDialog.SetInfo("title", content, TextView.class));

        checkoutDialog.setGravity(Gravity.CENTER);
        checkoutDialog.setLayoutWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        checkoutDialog.setWindowAnimations(android.R.anim.fade_in);
        checkoutDialog.setBackgroundColor(0xFFFFFFFF);

        return checkoutDialog;
    }

}
