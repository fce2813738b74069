/*
 * Builds a horizontal row of two course cells with equal weight and binds a pair of page items to
 * them. The constructors leave the row empty; only create calls setupCells. setupCells must run
 * before setCell, or the cell fields are still null. Subclasses change the row only through the
 * createCell and bindCell hooks.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.loader.CoursePageLoader.CoursePageItem;

/**
 * A list row of two course cells side by side. A cell without an item stays invisible, so a lone
 * cell keeps its half of the row.
 */
public class CourseLine extends LinearLayout {

    protected View mCell0;
    protected View mCell1;

    /**
     * parent is not used. The row is built unattached.
     */
    public static CourseLine create(Context context, ViewGroup parent) {
        CourseLine line = new CourseLine(context);
        line.setupCells();
        return line;
    }

    public CourseLine(Context context) {
        super(context);
    }

    public CourseLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds the two cells, each taking half the width. */
    protected void setupCells() {
        // Each cell has zero width and weight 1, so the two cells split the row evenly by weight
        // alone, whatever their content.
        setOrientation(HORIZONTAL);
        mCell0 = createCell(getContext());
        // Each cell gets its own fixed id, so the two cells in one row are told apart.
        mCell0.setId(R.id.coursCeell0);
        mCell1 = createCell(getContext());
        mCell1.setId(R.id.coursCeell1);
        addView(mCell0, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mCell1, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Hook for subclasses. The default builds a CourseCell and passes this row as its parent.
     */
    protected View createCell(Context context) {
        return CourseCell.create(context, this);
    }

    /** Shows item0 in the left cell and item1, which may be null, in the right one. */
    public void setCell(CoursePageItem item0, CoursePageItem item1) {
        bindCell(mCell0, item0);
        bindCell(mCell1, item1);
    }

    protected void bindCell(View cell, CoursePageItem item) {
        if (item == null) {
            // INVISIBLE keeps the cell's space so the other cell does not stretch. The hidden cell
            // still holds its previous item.
            cell.setVisibility(View.INVISIBLE);
        } else {
            cell.setVisibility(View.VISIBLE);
            ((CourseCell) cell).setPageItem(item);
        }
    }
}
