/*
 * Replaces the alert layout with a lone ProgressBar on a transparent window.
 */
package com.evlanix.android.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * Busy indicator: a spinning progress bar on a transparent dialog, without title or buttons.
 */
public class ProgressWindow extends AlertDialog {

    public ProgressWindow(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate so it replaces the content installed there.
        setContentView(new ProgressBar(getContext()));
        // Clearing the background leaves only the spinner visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }
}
