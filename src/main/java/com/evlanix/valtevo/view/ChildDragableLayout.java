/*
 * Lets one child of a FrameLayout be dragged and, when released, docks it to the left or right
 * padding edge at the height where it was dropped. setDragView picks the child, but the
 * ViewDragHelper and its ChildAutoDockCallBack are built only after the first layout, because the
 * bounds depend on laid-out sizes. Whichever comes last, setDragView or the first onLayout, does
 * the setup. The docked position lives in the callback and is written to preferences on detach. On
 * the next setup it is read back and applied as right and bottom margins. Until the helper exists,
 * touch handling falls through to FrameLayout.
 */
package com.evlanix.valtevo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evlanix.android.preference.PreferenceUtil;

/**
 * 可允许子视图拖拽的容器
 */
public class ChildDragableLayout extends FrameLayout {
    /**
     * Constant keys, so every instance reads and writes the same saved position.
     */
    private static final String DRAG_CHILD_LAST_POS_X="ChildDragableLayout_child_last_pos_x";
    private static final String DRAG_CHILD_LAST_POS_Y="ChildDragableLayout_child_last_pos_y";

    private float mDefaultSensitivity = 1.0f;
    private boolean hasLayoutFinished = false;
    private View mDrdagView = null;
    private ViewDragHelper mDragger = null;
    private ChildAutoDockCallBack mChildAutoDockCallBack = null;

    public ChildDragableLayout(Context context) {
        this(context, null);
    }

    public ChildDragableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChildDragableLayout(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the first layout triggers setup; the flag is set first so initDragableView's layout
        // check passes.
        if (!hasLayoutFinished) {
            hasLayoutFinished = true;
            initDragableView(mDrdagView);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Saves only if drag setup has happened, because without a callback there is no position
        // to save.
        recordLastPosForDragChild();
    }

    private int readLastXPosFroDragChild(){
        // Stored as a long; -1 comes back when nothing has been saved, and initDragableView treats
        // any negative value as "no saved position".
        return (int)PreferenceUtil.getLongByKey(DRAG_CHILD_LAST_POS_X,-1L);
    }

    private int readLastYPosFroDragChild() {
        return (int)PreferenceUtil.getLongByKey(DRAG_CHILD_LAST_POS_Y, -1L);
    }

    private void recordLastPosForDragChild() {
        if (mChildAutoDockCallBack != null) {
            PreferenceUtil.putLong(DRAG_CHILD_LAST_POS_X,mChildAutoDockCallBack.getxPos());
            PreferenceUtil.putLong(DRAG_CHILD_LAST_POS_Y,mChildAutoDockCallBack.getyPos());
        }
    }

    @Override
    public void computeScroll() {
        // continueSettling advances the docking animation started in onViewReleased, and
        // invalidate keeps computeScroll running each frame until it ends.
        if (mDragger != null && mDragger.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragger == null ? super.onInterceptTouchEvent(ev) : mDragger
                .shouldInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (mDragger == null) {
            result = super.onTouchEvent(event);
        } else {
            // Once a helper exists, every touch reaching this view is consumed, so the helper sees
            // the whole gesture.
            mDragger.processTouchEvent(event);
            result = true;
        }
        return result;
    }

    public void setDragView(View dragView) {
        // Null views and views that are not children are ignored; before the first layout the view
        // is only stored.
        if (dragView != null && indexOfChild(dragView) >= 0) {
            mDrdagView = dragView;
            initDragableView(dragView);
        }
    }

    private void initDragableView(View dragView) {
        if (dragView != null && hasLayoutFinished) {
            int xPos = readLastXPosFroDragChild();
            int yPos = readLastYPosFroDragChild();
            // Both coordinates must be non-negative to restore a saved spot.
            if (xPos >= 0 && yPos >= 0)
                mChildAutoDockCallBack = new ChildAutoDockCallBack(dragView,xPos,yPos);
            else
                mChildAutoDockCallBack = new ChildAutoDockCallBack(dragView);
            // Each call builds a new helper and callback, replacing the old ones; the callback
            // needs the helper to settle the view on release.
            mDragger = ViewDragHelper.create(ChildDragableLayout.this,
                    mDefaultSensitivity, mChildAutoDockCallBack);
            mChildAutoDockCallBack.setDragHelper(mDragger);
        }
    }

    private class ChildAutoDockCallBack extends ViewDragHelper.Callback {
        int xPos = -1;
        int yPos = -1;
        boolean newPosSettle = false;
        View dragableView = null;
        ViewDragHelper dragHelper;

        ChildAutoDockCallBack(View drawableView) {
            dragableView = drawableView;
        }

        /**
         * Applies the restored position right away through margins.
         */
        ChildAutoDockCallBack(View drawableView,int initXPos,int initYPos) {
            xPos = initXPos;
            yPos = initYPos;
            dragableView = drawableView;
            updateDraggedViewPos();
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == dragableView;
        }

        private int getLeftBound() {
            return getPaddingLeft();
        }

        private int getRightBound() {
            // The largest left the child can take while staying inside the padding: width 1080, no
            // padding, child 200 gives 880.
            return getWidth() - getPaddingRight()
                    - (dragableView == null ? 0 : dragableView.getWidth());
        }

        private int getTopBound() {
            return getPaddingTop();
        }

        private int getBottomBound() {
            return getHeight() - getPaddingBottom()
                    - (dragableView == null ? 0 : dragableView.getHeight());
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the child inside the bounds: with the 880 right bound, left -50 becomes 0 and
            // left 1000 becomes 880.
            return dragableView == null ? super.clampViewPositionHorizontal(
                    child, left, dx) : Math.min(
                    Math.max(left, getLeftBound()), getRightBound());
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return dragableView == null ? super.clampViewPositionHorizontal(
                    child, top, dy) : Math.min(Math.max(top, getTopBound()),
                    getBottomBound());
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getMeasuredWidth() - child.getMeasuredWidth();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getMeasuredHeight() - child.getMeasuredHeight();
        }

        private boolean isNearLeftEdge(float xPos) {
            // Compares against half the layout width, so a center at exactly the midpoint counts
            // as left.
            return xPos <= getWidth() / 2;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // SETTLING raises the flag and the next IDLE applies the final spot as margins, so the
            // position is held by layout params and not only by the helper's offsets.
            if (newPosSettle && state == ViewDragHelper.STATE_IDLE) {
                newPosSettle = false;
                updateDraggedViewPos();
            } else if (state == ViewDragHelper.STATE_SETTLING){
                newPosSettle = true;
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (dragableView != null && dragHelper != null) {
                // Uses the child's horizontal center. With width 1080 and a 200-wide child, left
                // 300 puts the center at 400, which is ≤ 540, so it docks left. Left 500 puts the
                // center at 600, so it docks at the right bound.
                boolean isNearLeftEdge = isNearLeftEdge(dragableView.getLeft()
                        + dragableView.getWidth() / 2);
                int newXPos = isNearLeftEdge ? getLeftBound()
                        : getRightBound();
                int newYPos = dragableView.getTop();
                dragHelper.settleCapturedViewAt(newXPos, newYPos);
                // Records the dock target, not the current position, so the saved value is the
                // target even if settling is cut short.
                recordLatestPos(newXPos, dragableView.getTop());
                invalidate();
            }
        }

        public void updateDraggedViewPos() {
            if (dragableView != null) {
                final LayoutParams layoutParams = (LayoutParams) dragableView
                        .getLayoutParams();
                if (layoutParams != null) {
                    // Margins are the distances from the saved spot to the right and bottom
                    // bounds; a spot at the right bound gives a right margin of 0.
                    layoutParams.rightMargin = getRightBound() - xPos;
                    layoutParams.bottomMargin = getBottomBound() - yPos;
                    dragableView.requestLayout();
                }
            }
        }

        public void recordLatestPos(int xPos, int yPos) {
            this.xPos = xPos;
            this.yPos = yPos;
        }

        public int getxPos() {
            return xPos;
        }

        public int getyPos() {
            return yPos;
        }

        public void setDragHelper(ViewDragHelper dragHelper) {
            this.dragHelper = dragHelper;
        }

    }
}
