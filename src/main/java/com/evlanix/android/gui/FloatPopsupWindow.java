/*
 * Preset popup window shown full width at the bottom of a parent's window. Its dismiss listener is
 * set in the constructor to relay every close, whether by dismiss or by closeImmediately, to the
 * registered closed listeners.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-width window floating at the bottom of a parent view, over its content (e.g. details of a
 * tapped map marker). Listeners hear when it closes.
 */
public class FloatPopsupWindow extends PopupWindow {

    public interface OnPopupWindowClosedListener {
        void onPopupWindowClosed();
    }

    protected final Context mContext;
    protected final List<OnPopupWindowClosedListener> mClosedListeners = new ArrayList<OnPopupWindowClosedListener>();

    public FloatPopsupWindow(Context context) {
        super(context);
        mContext = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Transparent background so only the content view is seen.
        setBackgroundDrawable(new ColorDrawable(0));
        // Touches outside the window do not dismiss it.
        setOutsideTouchable(false);
        // Callers register through addOnPopsupWindowClosedListener; a later setOnDismissListener
        // would replace this relay.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Iterates over a copy, so a listener can add listeners during the callback
                // without a ConcurrentModificationException.
                for (OnPopupWindowClosedListener l : new ArrayList<OnPopupWindowClosedListener>(mClosedListeners)) {
                    l.onPopupWindowClosed();
                }
            }
        });
    }

    public void addOnPopsupWindowClosedListener(OnPopupWindowClosedListener listener) {
        // Null and duplicate listeners are ignored, so each listener hears a close once.
        if (listener != null && !mClosedListeners.contains(listener)) {
            mClosedListeners.add(listener);
        }
    }

    /**
     * Shows the window at the bottom of parent's window.
     */
    public void show(View parent) {
        if (!isShowing()) {
            showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Closes without the window's exit animation.
     */
    public void closeImmediately() {
        if (isShowing()) {
            // Animation style 0 means no animation. It stays set, so later shows also run without
            // one.
            setAnimationStyle(0);
            dismiss();
        }
    }

    /**
     * Height of the content at the full screen width, measured when not laid out yet.
     */
    public int getWindowHeight() {
        View content = getContentView();
        if (content == null) {
            return 0;
        }
        if (content.getHeight() > 0) {
            return content.getHeight();
        }
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        // Measured at the full display width because the window is MATCH_PARENT, with unbounded
        // height so the content reports its natural height.
        content.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return content.getMeasuredHeight();
    }
}
