/*
 * Measures with a height so large that all rows count. When the column count is known, it derives
 * a column width that splits the inner width evenly.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that grows to show all its rows instead of scrolling, for use inside a scroll view.
 * Given no column width, its columns share its width (less the spacing between them).
 */
public class ResizeableGridVeiw extends GridView {
    private int mColumns;
    private int mSharedColumnWidth = -1;

    public ResizeableGridVeiw(Context context) {
        super(context);
    }

    public ResizeableGridVeiw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeableGridVeiw(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setNumColumns(int numColumns) {
        mColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int requested = getRequestedColumnWidth();
        // A width set by a caller is kept; only a width this view computed earlier, remembered in
        // mSharedColumnWidth, is recomputed. E.g. 720 px, 3 columns and 12 px spacing give (720 -
        // 24) / 3 = 232.
        if (mColumns > 0 && width > 0 && (requested <= 0 || requested == mSharedColumnWidth)) {
            mSharedColumnWidth = Math.max(1, (width - (mColumns - 1) * getRequestedHorizontalSpacing()) / mColumns);
            if (mSharedColumnWidth != requested)
                setColumnWidth(mSharedColumnWidth);
        }
        // Same tall AT_MOST spec as ResizeableListView, so the grid takes the full height of its
        // rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
