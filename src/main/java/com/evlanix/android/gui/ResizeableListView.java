/*
 * Replaces only the height spec, so the list is sized to its content.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that grows to show all its rows instead of scrolling, for use inside a scroll view.
 */
public class ResizeableListView extends ListView {

    public ResizeableListView(Context context) {
        super(context);
    }

    public ResizeableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec this large lets the list measure every row and take their total height.
        // Shifting by 2 keeps the value clear of the two mode bits of a MeasureSpec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
