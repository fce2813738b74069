package com.evlanix.android.gui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that drags an associated pager along: the associated one scrolls by the same share
 * of a page and settles on the same item. Two pagers may be associated with each other.
 */
public class AssociableViewPager extends ViewPager {
    protected AssociableViewPager mAssociated;
    /** Set while this pager is being moved by the one it is associated with. */
    private boolean mSyncing = false;

    public AssociableViewPager(Context context) {
        super(context);
    }

    public AssociableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAssociatedViewPager(AssociableViewPager pager) {
        mAssociated = pager;
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        if (mAssociated == null || mSyncing || mAssociated.getAdapter() == null) {
            return;
        }
        mAssociated.mSyncing = true;
        try {
            if (offset == 0) {
                mAssociated.setCurrentItem(position, false);
            } else {
                int pageWidth = mAssociated.getWidth() + mAssociated.getPageMargin();
                mAssociated.scrollTo((int) ((position + offset) * pageWidth), mAssociated.getScrollY());
            }
        } finally {
            mAssociated.mSyncing = false;
        }
    }
}
