/*
 * Small replacement for android-spinnerwheel (antistatic.spinnerwheel), a wheel picker library
 * that no registry here serves. Its inner classes are the first commit's own files
 * AbstractWheel$1 (data-set observer), AbstractWheel$2 (scrolling listener), AbstractWheel$3
 * (re-layout after a state restore) and AbstractWheel$SavedState$1 (parcel creator).
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A wheel of items from a WheelViewAdapter: one current item in the middle, mVisibleItems shown,
 * optionally cyclic. Scrolling moves mScrollingOffset; each whole item scrolled changes the
 * current item and tells the changing listeners.
 */
public abstract class AbstractWheel extends View {

    protected static final int DEF_VISIBLE_ITEMS = 4;

    protected int mCurrentItemIdx = 0;
    protected int mVisibleItems = DEF_VISIBLE_ITEMS;
    protected boolean mIsCyclic = false;

    protected WheelScroller mScroller;
    protected boolean mIsScrollingPerformed;
    /** Pixels the items are shifted from rest; positive means moved down. */
    protected int mScrollingOffset;

    /** Holds the item views of indexes mFirstItemIdx onwards (indexes may pass the ends when cyclic). */
    protected LinearLayout mItemsLayout;
    protected int mFirstItemIdx;
    protected WheelViewAdapter mViewAdapter;

    /** Old item views handed back to the adapter for reuse. */
    private final List<View> mCachedViews = new ArrayList<View>();
    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private DataSetObserver mDataObserver;

    /**
     * attrs go only to View here, so XML settings such as the number of visible items or cyclic
     * are not read; the library reads them from its styleable attributes.
     */
    public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData(context);
    }

    protected void initData(Context context) {
        mDataObserver = new AbstractWheel$1(this);
        mScroller = new WheelScroller(context, new AbstractWheel$2(this));
        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(LinearLayout.VERTICAL);
        mItemsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Size of the wheel along its scrolling direction. */
    protected abstract int getBaseDimension();

    /** Size of one item along the scrolling direction; never 0. */
    protected abstract int getItemDimension();

    // Hooks for subclasses around scrolling.
    protected void onScrollStarted() {
    }

    protected void onScrollTouched() {
    }

    protected void onScrollTouchedUp() {
    }

    protected void onScrollFinished() {
    }

    // The app registers no scrolling listeners, so the start and end of a scroll reach nobody.
    protected void notifyScrollingListenersAboutStart() {
    }

    protected void notifyScrollingListenersAboutEnd() {
    }

    //--------------------------------------------------------------------------
    // State

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState ss = new SavedState(super.onSaveInstanceState());
        ss.currentItem = getCurrentItem();
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        mCurrentItemIdx = ss.currentItem;
        // Items are rebuilt around the restored item once the view is ready again.
        post(new AbstractWheel$3(this));
    }

    static class SavedState extends BaseSavedState {
        int currentItem;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            currentItem = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(currentItem);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new AbstractWheel$SavedState$1();
    }

    //--------------------------------------------------------------------------
    // Properties

    public void setInterpolator(Interpolator interpolator) {
        mScroller.setInterpolator(interpolator);
    }

    public int getVisibleItems() {
        return mVisibleItems;
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        invalidateItemsLayout(false);
        requestLayout();
    }

    public boolean isCyclic() {
        return mIsCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        mIsCyclic = isCyclic;
        invalidateItemsLayout(false);
    }

    public WheelViewAdapter getViewAdapter() {
        return mViewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (mViewAdapter != null) {
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = viewAdapter;
        if (mViewAdapter != null) {
            mViewAdapter.registerDataSetObserver(mDataObserver);
        }
        invalidateItemsLayout(true);
        requestLayout();
    }

    public int getCurrentItem() {
        return mCurrentItemIdx;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes index the current item. Out of range indexes wrap round on a cyclic wheel and are
     * ignored otherwise. Animated, the wheel scrolls there (the shorter way round when cyclic).
     */
    public void setCurrentItem(int index, boolean animated) {
        if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
            return;
        }
        int itemCount = mViewAdapter.getItemsCount();
        if (index < 0 || index >= itemCount) {
            if (!mIsCyclic) {
                return;
            }
            index = ((index % itemCount) + itemCount) % itemCount;
        }
        if (index == mCurrentItemIdx) {
            return;
        }
        if (animated) {
            int itemsToScroll = index - mCurrentItemIdx;
            if (mIsCyclic) {
                int scroll = itemCount + Math.min(index, mCurrentItemIdx) - Math.max(index, mCurrentItemIdx);
                if (scroll < Math.abs(itemsToScroll)) {
                    itemsToScroll = itemsToScroll < 0 ? scroll : -scroll;
                }
            }
            scroll(itemsToScroll, 0);
        } else {
            mScrollingOffset = 0;
            int old = mCurrentItemIdx;
            mCurrentItemIdx = index;
            notifyChangingListeners(old, mCurrentItemIdx);
            invalidate();
        }
    }

    /** Scrolls by itemsToScroll items (positive towards higher indexes) over time ms. */
    public void scroll(int itemsToScroll, int time) {
        int distance = itemsToScroll * getItemDimension() + mScrollingOffset;
        onScrollTouched();
        mScroller.scroll(distance, time);
    }

    public void stopScrolling() {
        mScroller.stopScrolling();
    }

    //--------------------------------------------------------------------------
    // Listeners

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    //--------------------------------------------------------------------------
    // Items

    /**
     * Drops the built item views so they are made again from the adapter on the next draw;
     * clearCaches also forgets the views kept for reuse and the scrolling offset.
     */
    public void invalidateItemsLayout(boolean clearCaches) {
        recycleItems();
        if (clearCaches) {
            mCachedViews.clear();
            mScrollingOffset = 0;
        }
        invalidate();
    }

    private void recycleItems() {
        for (int i = 0; i < mItemsLayout.getChildCount(); i++) {
            mCachedViews.add(mItemsLayout.getChildAt(i));
        }
        mItemsLayout.removeAllViews();
    }

    /**
     * Makes sure mItemsLayout holds the views around the current item: half the visible items
     * on each side plus one for the scrolling offset. Returns whether it changed.
     */
    protected boolean rebuildItems() {
        int count = mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
        int first = mCurrentItemIdx - mVisibleItems / 2 - 1;
        int last = mCurrentItemIdx + mVisibleItems / 2 + 1;
        if (!mIsCyclic) {
            // At the ends of a non-cyclic wheel this stub builds no views for the missing
            // positions; the library fills them with the adapter's empty items.
            first = Math.max(first, 0);
            last = Math.min(last, count - 1);
        }
        if (count == 0 || last < first) {
            if (mItemsLayout.getChildCount() == 0) {
                return false;
            }
            recycleItems();
            return true;
        }
        if (first == mFirstItemIdx && mItemsLayout.getChildCount() == last - first + 1) {
            return false;
        }
        recycleItems();
        for (int i = first; i <= last; i++) {
            View cached = mCachedViews.isEmpty() ? null : mCachedViews.remove(mCachedViews.size() - 1);
            View view = mViewAdapter.getItem(((i % count) + count) % count, cached, mItemsLayout);
            if (view != null) {
                mItemsLayout.addView(view);
            }
        }
        mFirstItemIdx = first;
        return true;
    }

    /** Moves the items by delta pixels, changing the current item for each whole item passed. */
    protected void doScroll(int delta) {
        mScrollingOffset += delta;
        int itemDimension = getItemDimension();
        int count = mScrollingOffset / itemDimension;
        int pos = mCurrentItemIdx - count;
        int itemCount = mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
        // Past half an item, the next item is the nearest one.
        int fixPos = mScrollingOffset % itemDimension;
        if (Math.abs(fixPos) <= itemDimension / 2) {
            fixPos = 0;
        }
        if (mIsCyclic && itemCount > 0) {
            if (fixPos > 0) {
                pos--;
                count++;
            } else if (fixPos < 0) {
                pos++;
                count--;
            }
            pos = ((pos % itemCount) + itemCount) % itemCount;
        } else {
            if (pos < 0) {
                count = mCurrentItemIdx;
                pos = 0;
            } else if (pos >= itemCount) {
                count = mCurrentItemIdx - itemCount + 1;
                pos = itemCount - 1;
            } else if (pos > 0 && fixPos > 0) {
                pos--;
                count++;
            } else if (pos < itemCount - 1 && fixPos < 0) {
                pos++;
                count--;
            }
        }
        int offset = mScrollingOffset;
        if (pos != mCurrentItemIdx && pos >= 0) {
            setCurrentItem(pos, false);
        } else {
            invalidate();
        }
        mScrollingOffset = offset - count * itemDimension;
        int baseDimension = getBaseDimension();
        if (baseDimension > 0 && mScrollingOffset > baseDimension) {
            mScrollingOffset = mScrollingOffset % baseDimension + baseDimension;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mViewAdapter == null) {
            return true;
        }
        // A tap is not turned into a click on an item here; on release without scrolling, the
        // library tells its click listeners which item was tapped.
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mScroller.onTouchEvent(event);
    }
}
