/*
 * Adds a zero-height header that grows as the user pulls down at the top, and a hidden footer that
 * shows while the next page loads. Touch handling moves between the pull states. Releasing past
 * mHeaderHeight, or scrolling the footer into view, calls startQuery. startQuery sets the
 * refreshing or loading state, asks the listener to start, then polls onQueryFinished every
 * POLL_INTERVAL on the view's message queue until onQueryEnded returns to STATE_NONE. Only one
 * query runs at a time, because both starts require a pull state or STATE_NONE. The list is its
 * own scroll listener and forwards events to the listeners that callers register.
 */
package com.evlanix.android.gui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlanix.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView with pull to refresh at the top and load of the next page at the bottom. The adapter
 * starts the load in onRefreshOrMore, and the list polls onQueryFinished until the load has ended.
 */
public class RefreshableListView extends ListView implements AbsListView.OnScrollListener {

    public interface RefreshableListViewListener {
        /**
         * Starts a refresh (isRefresh) or the load of the next page.
         */
        boolean onRefreshOrMore(RefreshableListView listView, boolean isRefresh);

        /**
         * Polled by the list after onRefreshOrMore; true once the load has ended.
         */
        boolean onQueryFinished(boolean isRefresh);
    }

    /**
     * NONE, PULL and RELEASE come from touches; REFRESHING and LOADING_MORE last from startQuery
     * until onQueryEnded.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    private static final int STATE_LOADING_MORE = 4;
    /**
     * Milliseconds between two onQueryFinished polls.
     */
    private static final long POLL_INTERVAL = 200;

    protected RefreshableListViewListener mListener;
    protected final List<OnScrollListener> mScrollListeners = new ArrayList<OnScrollListener>();

    protected LinearLayout mHeaderView;
    protected TextView mHeaderTextView;
    protected LinearLayout mFooterView;
    /**
     * Header height in pixels that counts as pulled far enough: 50 dp, for example 150 px at a
     * density of 3.0.
     */
    protected int mHeaderHeight;

    protected int mState = STATE_NONE;
    /**
     * -1 means no ACTION_DOWN has been seen, in which case a move takes its own y as the start.
     */
    protected float mDownY = -1;
    /** Adapter count at the last load of more rows that brought nothing; -1 when unknown. */
    protected int mNoMoreCount = -1;
    /**
     * Row count when the last load of more began; onQueryEnded compares it with the count
     * afterwards to find a page that brought nothing.
     */
    protected int mCountBeforeMore;

    public RefreshableListView(Context context) {
        this(context, null);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());
        LayoutInflater inflater = LayoutInflater.from(context);

        mHeaderView = (LinearLayout) inflater.inflate(R.layout.refreshable_list_view_header, this, false);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderTextView = new TextView(context);
        mHeaderView.addView(mHeaderTextView);
        // The header starts collapsed at height 0, and setHeaderHeight grows it during a pull.
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(mHeaderView, null, false);

        mFooterView = (LinearLayout) inflater.inflate(R.layout.refreshable_list_view_footer, this, false);
        mFooterView.setOrientation(LinearLayout.HORIZONTAL);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView footerText = new TextView(context);
        footerText.setText(R.string.is_loading);
        mFooterView.addView(footerText);
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The footer and its children are both hidden, so it takes no space until a load of more
        // begins.
        mFooterView.setVisibility(GONE);
        setFooterChildrenVisible(false);
        addFooterView(mFooterView, null, false);

        // Calls the base method directly, because the override below only fills mScrollListeners.
        super.setOnScrollListener(this);
    }

    /**
     * An adapter that is a RefreshableListViewListener also becomes the listener.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof RefreshableListViewListener) {
            mListener = (RefreshableListViewListener) adapter;
        }
        // A new adapter may have more rows, so the mark that stopped further loads is forgotten.
        mNoMoreCount = -1;
        super.setAdapter(adapter);
    }

    /**
     * The list keeps its own scroll listener; listeners set here are called after it.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Replaces every listener, including those from addOnScrollListener, keeping the
        // single-listener meaning of the base method.
        mScrollListeners.clear();
        if (l != null) {
            mScrollListeners.add(l);
        }
    }

    public void addOnScrollListener(OnScrollListener l) {
        // Duplicates are ignored, so each listener is called once per event.
        if (l != null && !mScrollListeners.contains(l)) {
            mScrollListeners.add(l);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownY < 0) {
                    mDownY = ev.getY();
                }
                float dy = ev.getY() - mDownY;
                if (mListener != null && (mState == STATE_NONE || mState == STATE_PULL || mState == STATE_RELEASE)
                        && isAtTop() && dy > 0) {
                    // The header grows at half the finger's travel. A 240 px pull gives 120 px,
                    // which is still PULL against 150 px, and RELEASE needs more than 300 px of
                    // travel.
                    int height = (int) (dy / 2);
                    setHeaderHeight(height);
                    setPullState(height >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
                    if (height > 0) {
                        // Consumes the move so the list does not scroll while the header is pulled
                        // open.
                        return true;
                    }
                } else if (mState == STATE_PULL || mState == STATE_RELEASE) {
                    setHeaderHeight(0);
                    mState = STATE_NONE;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared so that the next gesture measures from its own start.
                mDownY = -1;
                if (mState == STATE_RELEASE) {
                    // The header stays open at mHeaderHeight during the refresh, because
                    // startQuery sets it there.
                    startQuery(true);
                } else if (mState == STATE_PULL) {
                    setHeaderHeight(0);
                    mState = STATE_NONE;
                }
                break;
            default:
                break;
        }
        // Downs, ups and moves that are not consumed still reach ListView for scrolling and
        // clicks.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Iterates over a copy so a listener may add or remove listeners while it is being called.
        for (OnScrollListener l : new ArrayList<OnScrollListener>(mScrollListeners)) {
            l.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ListAdapter adapter = getAdapter();
        // The last row (the footer) is in sight while rows are shown: load the next page, unless
        // the last such load brought nothing and the row count has not changed since.
        if (mListener != null && mState == STATE_NONE && adapter != null && visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Header and footer count as rows of the adapter ListView wraps, so they are
            // subtracted. The condition on visibleItemCount skips calls made before layout, and
            // the STATE_NONE check skips calls made while pulling or loading.
            int count = adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
            // With 40 rows after a load that began at 40, mNoMoreCount is 40, and reaching the
            // footer does nothing until the count changes.
            if (count > 0 && count != mNoMoreCount) {
                mCountBeforeMore = count;
                startQuery(false);
            }
        }
        for (OnScrollListener l : new ArrayList<OnScrollListener>(mScrollListeners)) {
            l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    protected void startQuery(final boolean isRefresh) {
        // Without a listener there is nothing to start or poll, so the state is left unchanged.
        if (mListener == null) {
            return;
        }
        if (isRefresh) {
            mState = STATE_REFRESHING;
            // A refresh may bring a different row count, so the end-of-list mark is reset.
            mNoMoreCount = -1;
            setHeaderHeight(mHeaderHeight);
            mHeaderTextView.setText(R.string.refreshing);
        } else {
            mState = STATE_LOADING_MORE;
            mFooterView.setVisibility(VISIBLE);
            setFooterChildrenVisible(true);
        }
        // Captured so polling can tell whether setAdapter has since swapped the listener.
        final RefreshableListViewListener listener = mListener;
        listener.onRefreshOrMore(this, isRefresh);
        Runnable poll = new Runnable() {
            @Override
            public void run() {
                // A swapped listener ends the query at once; otherwise the runnable posts itself
                // again every POLL_INTERVAL until the load has ended.
                if (listener != mListener || listener.onQueryFinished(isRefresh)) {
                    onQueryEnded(isRefresh);
                } else {
                    postDelayed(this, POLL_INTERVAL);
                }
            }
        };
        // Checked once straight away, so a load that finishes inside onRefreshOrMore, such as a
        // cached page, ends without a delay.
        if (listener.onQueryFinished(isRefresh)) {
            onQueryEnded(isRefresh);
        } else {
            postDelayed(poll, POLL_INTERVAL);
        }
    }

    protected void onQueryEnded(boolean isRefresh) {
        mState = STATE_NONE;
        if (isRefresh) {
            setHeaderHeight(0);
        } else {
            setFooterChildrenVisible(false);
            mFooterView.setVisibility(GONE);
            ListAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
            // An unchanged count means the page brought nothing. With 40 rows before and 40 after,
            // mNoMoreCount becomes 40 and onScroll stops asking; any growth gives -1.
            mNoMoreCount = count == mCountBeforeMore ? count : -1;
        }
    }

    private boolean isAtTop() {
        View first = getChildAt(0);
        // The list is at the top when row 0 is the first visible row and not scrolled above the
        // padding; with no child, it also counts as at the top.
        return getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= getPaddingTop());
    }

    private void setPullState(int state) {
        mState = state;
        mHeaderTextView.setText(state == STATE_RELEASE ? R.string.release_to_start_refresh : R.string.pull_to_refresh);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        // A negative height is clamped to 0, the collapsed header.
        lp.height = Math.max(0, height);
        mHeaderView.setLayoutParams(lp);
    }

    private void setFooterChildrenVisible(boolean visible) {
        for (int i = 0; i < mFooterView.getChildCount(); i++) {
            mFooterView.getChildAt(i).setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
