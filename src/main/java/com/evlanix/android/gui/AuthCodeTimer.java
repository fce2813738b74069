/*
 * Runs a 60-second cooldown on an SMS-code button. The start time is kept in basic storage under a
 * key prefixed with the context's class name, so the countdown survives recreating this object for
 * the same screen. run() refreshes the button text once a second through a Handler until the
 * minute has passed, then re-enables the button and deletes the stored time.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.widget.Button;

import com.evlanix.android.R;
import com.evlanix.android.utils.T;
import com.evlanix.app.BasicStorageFactory;

import java.util.Calendar;

public class AuthCodeTimer implements Runnable {
    protected Button mButton = null;
    protected boolean mReset = false;
    protected Resources mResources = null;
    protected Handler mHandler = null;
    /**
     * Suffix only. The constructor prepends the context class name, so each screen class has its
     * own countdown.
     */
    protected String mStoreKey = ".AuthCodeTimer.start.time";
    protected String mSuffixText = "";

    public AuthCodeTimer(Button button, Context context, boolean reset) {
        mButton = button;
        mReset = reset;
        mResources = context.getResources();
        mSuffixText = mResources.getString(R.string.next_availiable_suffix);
        mStoreKey = context.getClass().getName() + mStoreKey;
        // Only a reset records a new start time; otherwise any countdown already stored is
        // resumed.
        if (mReset) {
            T.showShort(R.string.to_receive_sms);
            BasicStorageFactory.instance().getStorage().put(mStoreKey,
                    Calendar.getInstance().getTimeInMillis());
        }
        mHandler = new Handler();
        run();
        mHandler.postDelayed(this, 1000);
    }

    @Override
    public void run() {
        long startTime = BasicStorageFactory.instance().getStorage().getLong(mStoreKey, 0);
        long now = Calendar.getInstance().getTimeInMillis();
        // Despite the name, this is elapsed time. A start 45,300 ms ago shows (60000 - 45300) /
        // 1000 = 14 followed by the suffix. With no stored start, the default 0 makes the elapsed
        // time huge, so the button is enabled at once.
        long leftTime = now - startTime;

        // Once past 60000 ms this branch posts nothing, which ends the refresh cycle.
        if (leftTime > 60 * 1000) {
            mButton.setEnabled(true);
            mButton.setText(R.string.retrieve_sms_code);
            BasicStorageFactory.instance().getStorage().del(mStoreKey);
        } else {
            mButton.setEnabled(false);
            mButton.setText((60 * 1000 - leftTime) / 1000 + mSuffixText);
            mHandler.postDelayed(this, 1000);
        }
    }
}
