/*
 * A LinearLayout registered as its own click listener, so a subclass reacts to a click anywhere in
 * it by overriding onClick.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Layout that acts as one button: it is clickable and handles its own clicks in onClick, which
 * subclasses override. Children may also pass it as their OnClickListener.
 */
public class ButtonViewGroup extends LinearLayout implements View.OnClickListener {

    public ButtonViewGroup(Context context) {
        this(context, null);
    }

    public ButtonViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }
}
