/*
 * Applies popup placement to the dialog window in onCreate: gravity, an optional background colour
 * and animations, and the layout width. The setters only store values, so they take effect only
 * when called before the dialog is created.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Modal dialog shown as a popup: full width at the bottom of the screen unless the gravity,
 * width, background or window animations are changed before it is created.
 */
public class BlockPopupDialog extends BlockDialog {
    protected int mGravity = Gravity.BOTTOM;
    protected int mLayoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * An Integer, so null can mean keeping the theme's background, while any int, 0 included, is a
     * colour to use.
     */
    protected Integer mBackgroundColor = null;
    /**
     * A value of 0 keeps the window's default animations.
     */
    protected int mWindowAnimations = 0;

    public BlockPopupDialog() {
        super();
    }

    public BlockPopupDialog(View view) {
        super(view);
    }

    public BlockPopupDialog(Context parent) {
        super(parent);
    }

    public BlockPopupDialog(Context parent, int theme) {
        super(parent, theme);
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    public void setLayoutWidth(int width) {
        mLayoutWidth = width;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public void setWindowAnimations(int resId) {
        mWindowAnimations = resId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = mDialog.getWindow();
        window.setGravity(mGravity);
        if (mBackgroundColor != null) {
            window.setBackgroundDrawable(new ColorDrawable(mBackgroundColor));
        }
        if (mWindowAnimations != 0) {
            window.setWindowAnimations(mWindowAnimations);
        }
        // The attributes are read, changed and set back so that the window picks up the new width.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = mLayoutWidth;
        window.setAttributes(lp);
    }
}
