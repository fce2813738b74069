/*
 * Every child added gets a click listener that checks it through checkByIndex, which updates all
 * children and notifies the listener. mCheckedIndex is the single record of the choice.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * Row of checkable children (such as CheckableImageView) of which at most one is checked. A click
 * on a child checks it while the group is enabled.
 */
public class CheckableImageViewRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        /**
         * checkedId is the id of the checked child (View.NO_ID when it has none or none is checked).
         */
        void onCheckedChanged(CheckableImageViewRadioGroup group, int checkedId);
    }

    protected int mCheckedIndex = -1;
    protected OnCheckedChangeListener mListener;

    public CheckableImageViewRadioGroup(Context context) {
        super(context);
    }

    public CheckableImageViewRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void addView(final View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnabled()) {
                    // The index is looked up at click time, so it stays correct after children
                    // move.
                    checkByIndex(indexOfChild(v));
                }
            }
        });
        // A child added after a choice has been made is set to match it.
        if (mCheckedIndex >= 0) {
            setChildChecked(child, indexOfChild(child) == mCheckedIndex);
        }
    }

    /**
     * An index outside the children unchecks them all.
     */
    public void checkByIndex(int index) {
        // With three children, index 1 checks child 1 and unchecks 0 and 2, and index 5 gives -1.
        // The listener is called even when the index did not change.
        mCheckedIndex = index >= 0 && index < getChildCount() ? index : -1;
        for (int i = 0; i < getChildCount(); i++) {
            setChildChecked(getChildAt(i), i == mCheckedIndex);
        }
        if (mListener != null) {
            mListener.onCheckedChanged(this, mCheckedIndex < 0 ? View.NO_ID : getChildAt(mCheckedIndex).getId());
        }
    }

    public int getCheckedIndex() {
        return mCheckedIndex;
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        mCheckedIndex = -1;
    }

    /**
     * Children that are not Checkable show the choice through their selected state.
     */
    private static void setChildChecked(View child, boolean checked) {
        if (child instanceof Checkable) {
            ((Checkable) child).setChecked(checked);
        } else {
            child.setSelected(checked);
        }
    }
}
