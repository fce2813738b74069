/*
 * onCreateView builds the content: a message TextView and a right-aligned row of buttons inside
 * the dialog_message layout. Each button ends the modal with its DialogInterface code. The message
 * comes either as text or as a string resource id, and every constructor centres the popup instead
 * of using BlockPopupDialog's bottom position.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.R;

/**
 * Message box with a confirm button and, on request, a cancel button. doModal() returns
 * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE (-3 when dismissed).
 */
public class BlockMessageDialog extends BlockPopupDialog {
    protected CharSequence mMessage;
    /**
     * A value of 0 means there is no resource id, so the text in mMessage is shown instead.
     */
    protected int mMessageId = 0;
    protected boolean mHasCancel = false;

    public BlockMessageDialog(String message) {
        this(message, false);
    }

    public BlockMessageDialog(String message, boolean hasCancel) {
        super();
        mMessage = message;
        mHasCancel = hasCancel;
        setGravity(Gravity.CENTER);
    }

    public BlockMessageDialog(Context parent, int messageId, boolean hasCancel) {
        super(parent);
        mMessageId = messageId;
        mHasCancel = hasCancel;
        setGravity(Gravity.CENTER);
    }

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        // The layout's root must be a LinearLayout, because it is cast to one here.
        LinearLayout root = (LinearLayout) LayoutInflater.from(mParent).inflate(R.layout.dialog_message, null);
        root.setBackgroundColor(0xffffffff);
        TextView text = new TextView(mParent);
        // 16 dp of padding: at density 2.0 that is 32 px on each side.
        int padding = (int) (16 * mParent.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        if (mMessageId != 0) {
            text.setText(mMessageId);
        } else {
            text.setText(mMessage);
        }
        root.addView(text);

        LinearLayout buttons = new LinearLayout(mParent);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        // Cancel is added first so that, with the row aligned to the end, confirm sits at the far
        // right.
        if (mHasCancel) {
            buttons.addView(createButton(android.R.string.cancel, DialogInterface.BUTTON_NEGATIVE));
        }
        buttons.addView(createButton(R.string.confirm, DialogInterface.BUTTON_POSITIVE));
        root.addView(buttons);
        return root;
    }

    private Button createButton(int textId, final int result) {
        Button button = new Button(mParent);
        button.setText(textId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endModal(result);
            }
        });
        return button;
    }
}
