/*
 * Reuses the two-cell row, but inflates join_course_cell for each cell and binds the course JSON
 * directly instead of using a CourseCell. Each bound cell shows the name, the price with two
 * decimals, the joinable count and an optional start date. Its click listener passes the lesson
 * and course ids to LessonToJoinTask.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.net.JSONResultObject;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.loader.CoursePageLoader.CoursePageItem;
import com.evlanix.valtevo.task.LessonToJoinTask;

import java.util.Calendar;
import java.util.Locale;

/**
 * A row of two join-lesson cells (join_course_cell): course name, price, joinable count and the
 * lesson date. A click opens the lesson to join (LessonToJoinTask), as an invite link does.
 */
public class JoinCourseLine extends CourseLineV2 {

    /**
     * Overrides the parent's factory so the row is a JoinCourseLine and setupCells builds join
     * cells.
     */
    public static JoinCourseLine create(Context context, ViewGroup parent) {
        JoinCourseLine line = new JoinCourseLine(context);
        line.setupCells();
        return line;
    }

    public JoinCourseLine(Context context) {
        super(context);
    }

    public JoinCourseLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createCell(Context context) {
        // Inflated with attachToRoot false, because setupCells adds the cell with its own weighted
        // layout params.
        return LayoutInflater.from(context).inflate(R.layout.join_course_cell, this, false);
    }

    @Override
    protected void bindCell(View cell, final CoursePageItem item) {
        // The click listener is cleared too, because a reused row may still hold one from an
        // earlier item.
        if (item == null || item.mCourseInfo == null) {
            cell.setVisibility(View.INVISIBLE);
            cell.setOnClickListener(null);
            return;
        }
        cell.setVisibility(View.VISIBLE);
        // Locale.US keeps the decimal point a dot. A price of 88.5 becomes the rmb string followed
        // by 88.50, and a missing price shows 0.00. A missing max_sell_count counts as 1.
        Context context = getContext();
        ((TextView) cell.findViewById(R.id.textViewCourseName)).setText(item.mCourseInfo.optString("name"));
        ((TextView) cell.findViewById(R.id.textViewCoursePrice)).setText(
                Utility.getPriceSpannableString(context.getString(R.string.rmb)
                        + String.format(Locale.US, "%.2f", item.mCourseInfo.optDouble("price", 0))));
        ((TextView) cell.findViewById(R.id.textViewCourseMaxJoinCount)).setText(String.format(
                context.getString(R.string.str_format_joinable_count), item.mCourseInfo.optInt("max_sell_count", 1)));
        // The lesson start, "start_time" or else "begin_time"; the date line is hidden without one.
        Calendar start = JSONResultObject.getTimeRecursive(item.mCourseInfo, "start_time",
                JSONResultObject.getTimeRecursive(item.mCourseInfo, "begin_time", null));
        TextView dateView = (TextView) cell.findViewById(R.id.textViewCourseDate);
        dateView.setVisibility(start == null ? View.GONE : View.VISIBLE);
        if (start != null) {
            // The Calendar itself is the format argument, so the string's %t date and time
            // conversions read it directly.
            dateView.setText(String.format(context.getString(R.string.str_join_lesson_date_format), start));
        }
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing id reaches the task as -1.
                LessonToJoinTask.openLessonToJoinPage(item.mCourseInfo.optInt("lesson_id", -1), item.mCourseInfo.optInt("id", -1));
            }
        });
    }
}
