/*
 * Each update works out the remaining whole seconds from the stored end time and clock offset,
 * shows them, sets the text color, and then either posts itself again a second later or stops and
 * notifies. setEndTime starts the chain, attaching restarts it and detaching cancels it. No ticks
 * run off screen, and the display catches up on return.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evlanix.android.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Countdown text to an end time, ticking once a second as HH:mm:ss. The current time is given by
 * the caller (e.g. the server's), so a wrong device clock does not move the end. With a days
 * threshold set, longer remaining times show as whole days; below the alert level the text turns
 * red. The listener hears once when the time has run out.
 */
public class TimeLapseView extends TextView {

    public interface onTimeLapsedListener {
        void onTimeLapsed();
    }

    protected onTimeLapsedListener mListener;
    protected long mEndMillis = 0;
    /** Given current time minus device time. */
    protected long mClockOffset = 0;
    protected long mShowInDaysThresholdSeconds = 0;
    protected long mAlertSeconds = 0;
    protected boolean mRunning = false;
    /**
     * Text color at construction, restored whenever the remaining time is at or above the alert
     * level. A color set later by a caller is overwritten on the next tick.
     */
    private int mNormalColor;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public TimeLapseView(Context context) {
        this(context, null);
    }

    public TimeLapseView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TimeLapseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mNormalColor = getCurrentTextColor();
    }

    public void setOnTimeLapsedListener(onTimeLapsedListener listener) {
        mListener = listener;
    }

    public void setShowInDaysModeThresholdSeconds(long seconds) {
        mShowInDaysThresholdSeconds = seconds;
    }

    public void setAlertSeconds(long seconds) {
        mAlertSeconds = seconds;
    }

    /**
     * Starts counting down to endTime; now is the current time as the caller knows it.
     */
    public void setEndTime(Calendar endTime, Calendar now) {
        mEndMillis = endTime.getTimeInMillis();
        // A null now takes the device clock as current, with offset 0.
        mClockOffset = now == null ? 0 : now.getTimeInMillis() - System.currentTimeMillis();
        mRunning = true;
        // Removing any pending tick before update keeps a single one-second chain running.
        removeCallbacks(mTick);
        update();
    }

    protected void update() {
        if (!mRunning) {
            return;
        }
        // E.g. with the caller's time 5 s ahead of the device, the offset is 5000; an end 65 s
        // after that time gives (70000 - 5000) / 1000 = 65, shown as 00:01:05. Division truncates,
        // so the count reaches 0 with under a second left.
        long remaining = Math.max(0, (mEndMillis - System.currentTimeMillis() - mClockOffset) / 1000);
        if (mShowInDaysThresholdSeconds > 0 && remaining >= mShowInDaysThresholdSeconds) {
            setText(remaining / 86400 + getContext().getString(R.string.days));
        } else {
            // %02d sets only a minimum width, so 100 hours or more show three digits.
            setText(String.format(Locale.US, "%02d:%02d:%02d", remaining / 3600, remaining / 60 % 60, remaining % 60));
        }
        setTextColor(mAlertSeconds > 0 && remaining < mAlertSeconds ? Color.RED : mNormalColor);
        // mRunning is cleared before notifying, so later updates return early and the listener is
        // called once per setEndTime.
        if (remaining == 0) {
            mRunning = false;
            if (mListener != null) {
                mListener.onTimeLapsed();
            }
        } else {
            postDelayed(mTick, 1000);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(mTick);
        // If the end passed while the view was detached, this update shows zero and fires the
        // listener now.
        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }
}
