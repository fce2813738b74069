/*
 * Reuses CourseLine's two-cell row but fills it with CourseCellV3 cells through the createCell
 * hook. Binding is inherited unchanged.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row of two course cells in the newer style: CourseCellV3, which also shows the distance fee
 * and the sold-out mark.
 */
public class CourseLineV2 extends CourseLine {

    /**
     * Builds the V2 row and adds its cells, because the constructors leave the row empty.
     */
    public static CourseLineV2 create(Context context, ViewGroup parent) {
        CourseLineV2 line = new CourseLineV2(context);
        line.setupCells();
        return line;
    }

    public CourseLineV2(Context context) {
        super(context);
    }

    public CourseLineV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createCell(Context context) {
        // The generated CourseCellV3_ inflates course_cell_v3 and injects its views.
        return CourseCellV3_.build(context);
    }
}
