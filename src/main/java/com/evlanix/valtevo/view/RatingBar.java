/*
 * Lays out a row or column of clickable image items, each with a rated and an unrated drawable,
 * and tracks one selected value. setStateDrawablesResID picks a strategy by direction, which
 * builds the children and maps each child to a value. Clicks and setRateValue pass a value to that
 * strategy, which sets each child's image level, and then notify the listener. Values start at
 * mMinValue, and mCurrentRateValue is kept across rebuilds caused by a direction change. The
 * drawables must be set before a value is applied, since setRateValue uses the strategy without a
 * null check.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RatingBar extends LinearLayout implements View.OnClickListener {

    public interface OnRatingValueChangedListener {
        void onRatingValueChanged();
    }

    private OnRatingValueChangedListener mListener;
    private Context mContext;

    private int mMinValue = 0;

    /**
     * Raises the current value to the new minimum when it falls below; before the drawables exist
     * there are no children to update, so only the field changes.
     */
    public void setMinValue(int minValue) {
        mMinValue = minValue;
        if (mCurrentRateValue < mMinValue) {
            if (mRatingBarMethodImpl != null) {
                setRateValue(minValue);
            } else {
                // Set before the drawables: updateViewLayout applies it once they are set.
                mCurrentRateValue = minValue;
            }
        }
    }

    public static final int RATED = 1;
    public static final int UNRATED = 0;

    /**
     * Strategy for one layout direction: subclasses decide the child order and the child-to-value
     * mapping, while the level update below is shared.
     */
    private abstract class RatingBarMethodImpl {
        abstract int getRatingValue(View view);

        abstract void addChildRatingView(ViewGroup viewGroup, int[] ratedDrawLists, int[] unratedDrawLists, LayoutParams lp, OnClickListener listener);

        /**
         * Example with five left-to-right children and min 1 (values 1 to 5): value 3 rates the
         * first three children, or only the third one in single selection mode.
         */
        void setRateValue(int value) {
            for (int i = 0; i < getChildCount(); i++) {
                int setValue = getRatingValue(getChildAt(i));
                if (setValue < value && !mIsSingleSelectionMode) {
                    ((ImageView) getChildAt(i)).setImageLevel(RATED);
                } else if (setValue == value) {
                    ((ImageView) getChildAt(i)).setImageLevel(RATED);
                } else ((ImageView) getChildAt(i)).setImageLevel(UNRATED);
            }
        }
    }

    private LayoutParams mHorizontalLayoutParams;
    private LayoutParams mVerticalLayoutParams;

    private boolean mIsSingleSelectionMode = false;

    public static enum Direction {
        LTR,
        RTL
    }

    private Direction mDirection = Direction.LTR;

    private RatingBarMethodImpl mRatingBarMethodImpl;

    private int[] mRatedDrawLists;    //used for setting rating
    private int[] mUnRatedDrawLists;  //used for setting unrating
    private int mCurrentRateValue = -1;
    private boolean mIsEnable = true;

    public RatingBar(Context context, AttributeSet attrs,
                     int defStyle) {
        super(context, attrs, defStyle);
        initUIs(context, attrs);
    }

    public RatingBar(Context context) {
        this(context, null, 0);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initUIs(Context context, AttributeSet attrs) {
        mContext = context;
        // Zero size along the orientation axis plus weight 1 gives every item equal space; one
        // params object is shared by all children.
        mHorizontalLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        mVerticalLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1);
        mVerticalLayoutParams.gravity = Gravity.CENTER;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setStateDrawablesResID(int[] ratedDrawLists, int[] unratedDrawLists) {
        // Each item needs a rated and an unrated drawable, so arrays of different length are
        // rejected before any state changes.
        if (ratedDrawLists.length != unratedDrawLists.length)
            throw new RuntimeException("rated drawable should has same items with unratedDrawLists");
        if (mDirection == Direction.LTR) {
            mRatingBarMethodImpl = new L2RRatingBarMethodImpl();
        } else {
            mRatingBarMethodImpl = new R2LRatingBarMethodImpl();
        }
        mRatedDrawLists = ratedDrawLists;
        mUnRatedDrawLists = unratedDrawLists;
        updateViewLayout();
    }

    private void updateViewLayout() {
        // Clears the old items so a rebuild after a direction change does not duplicate them.
        removeAllViews();
        LayoutParams params = getOrientation() == LinearLayout.HORIZONTAL ?
                mHorizontalLayoutParams : mVerticalLayoutParams;
        mRatingBarMethodImpl.addChildRatingView(this, mRatedDrawLists, mUnRatedDrawLists, params, this);
        // Reapplies the kept value to the new children; the initial -1 is out of range when min is
        // 0 and is ignored, leaving every item unrated with no listener call.
        setRateValue(mCurrentRateValue);
    }

    private Drawable getDrawableByID(int resID) {
        return null == mContext ? null : mContext.getResources().getDrawable(resID);
    }

    @Override
    public void onClick(View v) {
        if (!mIsEnable) {
            return;
        }
        // Moves focus to the bar, which is focusable in touch mode.
        requestFocus();
        setRateValue(getRateValue(v));
    }

    public void setRateValue(int value) {
        // Accepted range is mMinValue through child count plus mMinValue; with five children and
        // min 0 that is 0 to 5. Anything else is dropped without notifying the listener.
        if (value > getChildCount() + mMinValue || value < mMinValue) return;
        mRatingBarMethodImpl.setRateValue(value);
        mCurrentRateValue = value;
        notifyRatingValueChanged();
    }


    private void notifyRatingValueChanged() {
        if (null != mListener) {
            mListener.onRatingValueChanged();
        }
    }

    private int getRateValue(View v) {
        return mRatingBarMethodImpl.getRatingValue(v);
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // onClick checks this flag, so disabling stops taps while setRateValue still works from
        // code.
        mIsEnable = enabled;
    }

    public int getRateValue() {
        // Stays -1 until a value is applied, unless setMinValue raised it.
        return mCurrentRateValue;
    }

    public void setOnRatingValueChangedListener(OnRatingValueChangedListener listener) {
        mListener = listener;
    }

    public void setSingleSelectionMode(boolean isSingleSelectionMode) {
        // Takes effect on the next setRateValue; the levels already shown are not refreshed here.
        mIsSingleSelectionMode = isSingleSelectionMode;
    }


    public void setDirection(Direction direction) {
        // Swaps the strategy at once but rebuilds only when drawables are set; otherwise
        // setStateDrawablesResID later builds with the stored direction.
        if (mDirection == direction) return;
        if (direction == Direction.LTR) {
            mRatingBarMethodImpl = new L2RRatingBarMethodImpl();
        } else {
            mRatingBarMethodImpl = new R2LRatingBarMethodImpl();
        }
        mDirection = direction;
        if (mRatedDrawLists != null && mUnRatedDrawLists != null) {
            updateViewLayout();
        }
    }

    private class R2LRatingBarMethodImpl extends RatingBarMethodImpl {

        @Override
        int getRatingValue(View view) {
            // Children are added in reverse array order, so with five items and min 0 the leftmost
            // child is worth 4 and the rightmost 0, and ratings fill from the right.
            return getChildCount() - 1 - indexOfChild(view) + mMinValue;
        }

        @Override
        void addChildRatingView(ViewGroup viewGroup, int[] ratedDrawLists,
                                int[] unratedDrawLists, LayoutParams lp, OnClickListener listener) {
            // Walking the arrays backward puts item i at child index length-1-i, whose value works
            // out to i plus mMinValue, the same value item i has in left-to-right order.
            for (int i = ratedDrawLists.length - 1; i >= 0; i--) {
                ImageView image = new ImageView(mContext);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                LevelListDrawable listDrawable = new LevelListDrawable(); //每个item都需要单独的Drawable对象
                listDrawable.addLevel(UNRATED, UNRATED, getDrawableByID(unratedDrawLists[i]));
                listDrawable.addLevel(RATED, RATED, getDrawableByID(ratedDrawLists[i]));
                image.setImageDrawable(listDrawable);
                image.setImageLevel(UNRATED);
                image.setOnClickListener(listener);
                image.setAdjustViewBounds(true);
                addView(image, lp);
            }
        }
    }

    private class L2RRatingBarMethodImpl extends RatingBarMethodImpl {


        @Override
        int getRatingValue(View view) {
            // The first child is worth mMinValue and each following child one more.
            return indexOfChild(view) + mMinValue;
        }

        @Override
        void addChildRatingView(ViewGroup viewGroup, int[] ratedDrawLists,
                                int[] unratedDrawLists, LayoutParams lp, OnClickListener listener) {
            for (int i = 0; i < ratedDrawLists.length; i++) {
                ImageView image = new ImageView(mContext);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                LevelListDrawable listDrawable = new LevelListDrawable(); //每个item都需要单独的Drawable对象
                listDrawable.addLevel(UNRATED, UNRATED, getDrawableByID(unratedDrawLists[i]));
                listDrawable.addLevel(RATED, RATED, getDrawableByID(ratedDrawLists[i]));
                image.setImageDrawable(listDrawable);
                image.setImageLevel(UNRATED);
                image.setOnClickListener(listener);
                image.setAdjustViewBounds(true);
                addView(image, lp);
            }
        }
    }
}
