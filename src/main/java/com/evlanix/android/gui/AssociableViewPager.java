/*
 * Keeps two pagers in step. Every scroll of this pager is mirrored onto mAssociated: as a raw
 * scrollTo while between pages, or as setCurrentItem once a page has settled. An observer on the
 * adapter records the count as of its last notice. mSyncing on the associated pager stops the
 * mirroring from bouncing back when the association goes both ways.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that drags an associated pager along: the associated one scrolls by the same share
 * of a page and settles on the same item. Two pagers may be associated with each other.
 * The associated pager follows only while it knows its adapter's count: two adapters over one list
 * are notified one after the other, and a pager moved before its own adapter's notice would see a
 * changed count (ViewPager's "changed without calling notifyDataSetChanged").
 */
public class AssociableViewPager extends ViewPager {
    protected AssociableViewPager mAssociated;
    /** Set while this pager is being moved by the one it is associated with. */
    private boolean mSyncing = false;
    /** The adapter's count as of its last notice to this pager. */
    private int mKnownCount = 0;
    private final DataSetObserver mCountObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mKnownCount = getAdapter() == null ? 0 : getAdapter().getCount();
        }
    };

    public AssociableViewPager(Context context) {
        super(context);
    }

    public AssociableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The observer moves with the adapter, so changes in an old adapter no longer update
        // mKnownCount.
        if (getAdapter() != null) {
            getAdapter().unregisterDataSetObserver(mCountObserver);
        }
        super.setAdapter(adapter);
        mKnownCount = adapter == null ? 0 : adapter.getCount();
        if (adapter != null) {
            adapter.registerDataSetObserver(mCountObserver);
        }
    }

    public void setAssociatedViewPager(AssociableViewPager pager) {
        mAssociated = pager;
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        // Skipped while the associated adapter's count differs from the last count it announced,
        // and while this pager is itself being moved by its partner.
        if (mAssociated == null || mSyncing || mAssociated.getAdapter() == null
                || mAssociated.mKnownCount != mAssociated.getAdapter().getCount()) {
            return;
        }
        mAssociated.mSyncing = true;
        try {
            if (offset == 0) {
                mAssociated.setCurrentItem(position, false);
            } else {
                // With width 1080 and margin 20, position 2 and offset 0.5 scroll the associated
                // pager to 2.5 × 1100 = 2750 px.
                int pageWidth = mAssociated.getWidth() + mAssociated.getPageMargin();
                mAssociated.scrollTo((int) ((position + offset) * pageWidth), mAssociated.getScrollY());
            }
        } finally {
            // The finally block clears the flag even when moving the associated pager throws.
            mAssociated.mSyncing = false;
        }
    }
}
