/*
 * Shows one stage's name and score from view_course_stage_content and keeps its own checked flag,
 * because LinearLayout is not Checkable. setData maps "reached" onto the selected state, while
 * setChecked drives the checked drawable state, so a background can style the two states
 * separately.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.valtevo.R;

/**
 * One stage of the growth center: the stage name and the achieved count, e.g. "2/4". A reached
 * stage shows as selected; the stage chosen in its radio group is checked.
 */
public class CourseStageView extends LinearLayout implements Checkable {
    /**
     * This state is added to the drawable state only while mChecked is true.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean mChecked;

    private final TextView mNameTextView;
    private final TextView mScoreTextView;

    public CourseStageView(Context context) {
        this(context, null);
    }

    public CourseStageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches the layout's children to this view, so the ids below are found inside it.
        LayoutInflater.from(context).inflate(R.layout.view_course_stage_content, this, true);
        mNameTextView = (TextView) findViewById(R.id.textViewName);
        mScoreTextView = (TextView) findViewById(R.id.textViewScore);
    }

    public void setData(String name, String score, boolean isReach) {
        mNameTextView.setText(name);
        mScoreTextView.setText(score);
        setSelected(isReach);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room for state_checked. Without
        // it, the merge would overflow the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // An unchanged value is skipped to avoid needless refreshes. A change calls
        // refreshDrawableState, which rebuilds the state through onCreateDrawableState.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
