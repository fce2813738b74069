/*
 * ViewPager subclass for a banner that reports touches and window attachment to optional listeners
 * and can switch the scroller ViewPager uses for page animations. setScrollerByType reaches
 * ViewPager's private mScroller by reflection, saves the original on first use and then swaps in
 * either a lazily built fixed-duration scroller or the saved original. The touch hooks only notify
 * and then defer to ViewPager, so paging behaviour is unchanged.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * The banner's pager: tells its listeners when it is touched and when it is attached to a window,
 * and can swap the scroller that animates page changes.
 */
public class BannerViewPager extends ViewPager {
    /** ViewPager's own scroller. */
    public static final int SCROLLER_TYPE_DEFAULT = 0;
    /** A scroller that always takes SMOOTH_SCROLL_DURATION, for slow, even slides. */
    public static final int SCROLLER_TYPE_SMOOTH  = 1;

    /**
     * In milliseconds, the unit Scroller.startScroll takes.
     */
    private static final int SMOOTH_SCROLL_DURATION = 800;

    public interface OnBannerViewPagerTouchedListener {
        void onBannerViewPagerTouched();
    }

    public interface OnBannerViewPagerAttachedToWindowListener {
        void OnBannerViewPagerAttachedToWindow();
    }

    private OnBannerViewPagerTouchedListener          mOnTouchedListener;
    private OnBannerViewPagerAttachedToWindowListener mOnAttachedListener;
    /**
     * The pager's original scroller, saved on the first setScrollerByType call so that type 0 can
     * put it back.
     */
    private Scroller                                  mDefaultScroller;
    /**
     * Built once and reused on every switch to type 1.
     */
    private Scroller                                  mSmoothScroller;

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBannerViewPagerTouchedListener(OnBannerViewPagerTouchedListener listener) {
        mOnTouchedListener = listener;
    }

    public void setOnBannerViewPagerAttachedToWindowListener(OnBannerViewPagerAttachedToWindowListener listener) {
        mOnAttachedListener = listener;
    }

    /**
     * Uses SCROLLER_TYPE_SMOOTH for 1, else ViewPager's own scroller. The pager's private scroller
     * field is replaced by reflection; if that fails, the pager keeps its scroller.
     */
    public void setScrollerByType(int type) {
        try {
            // The field name must match the ViewPager class in use; if it does not,
            // NoSuchFieldException lands in the catch below and nothing changes.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            if (mDefaultScroller == null) {
                // Read before any replacement, so it always holds ViewPager's own scroller and
                // never the smooth one.
                mDefaultScroller = (Scroller) field.get(this);
            }
            if (type == SCROLLER_TYPE_SMOOTH) {
                if (mSmoothScroller == null) {
                    mSmoothScroller = new Scroller(getContext(), new DecelerateInterpolator()) {
                        @Override
                        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                            // The requested duration is dropped, so a one-page move and a
                            // three-page move both take 800 ms.
                            super.startScroll(startX, startY, dx, dy, SMOOTH_SCROLL_DURATION);
                        }
                    };
                }
                field.set(this, mSmoothScroller);
            } else {
                // Any type other than 1, unknown values included, restores the default.
                field.set(this, mDefaultScroller);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Down is reported here and up either here or from onTouchEvent, so one tap can notify
        // twice; listeners must tolerate repeats.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN || ev.getActionMasked() == MotionEvent.ACTION_UP) {
            notifyTouched();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            notifyTouched();
        }
        return super.onTouchEvent(ev);
    }

    private void notifyTouched() {
        if (mOnTouchedListener != null) {
            mOnTouchedListener.onBannerViewPagerTouched();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs after super, so the pager is already attached when the listener is called.
        if (mOnAttachedListener != null) {
            mOnAttachedListener.OnBannerViewPagerAttachedToWindow();
        }
    }
}
