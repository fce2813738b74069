/*
 * Hosts a single AlertDialog built from the intent extras and ties the activity's life to it.
 * Dismissing the dialog, by a button or by cancelling, finishes the activity, and destroying the
 * activity closes the dialog.
 */
package com.evlanix.android.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shows a message dialog over a see-through activity, for use where no activity is at hand (e.g.
 * from the Application or a crash handler). Extras: "message_text" (String) and "buttons_text"
 * (String[], up to three: positive, negative, neutral). Any button or cancelling closes it.
 */
public class DialogActivity extends Activity {
    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message = getIntent().getStringExtra("message_text");
        String[] buttons = getIntent().getStringArrayExtra("buttons_text");

        // Every button only dismisses; the dismiss listener below then finishes the activity, so
        // there is one exit path.
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message);
        // Without the buttons extra the dialog has no buttons, and cancelling is the only way to
        // close it.
        if (buttons != null) {
            if (buttons.length > 0) builder.setPositiveButton(buttons[0], onClick);
            if (buttons.length > 1) builder.setNegativeButton(buttons[1], onClick);
            if (buttons.length > 2) builder.setNeutralButton(buttons[2], onClick);
        }
        mDialog = builder.create();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        mDialog.show();
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            // The listener is removed first, so dismissing here does not call finish on an
            // activity that is already being destroyed. Dismissing keeps the dialog window from
            // outliving its activity.
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
        }
        super.onDestroy();
    }
}
