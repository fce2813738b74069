/*
 * Shows a dialog modally by running a nested Looper.loop() on the UI thread, so doModal returns
 * only once the dialog ends. endModal records a result and posts a marker message; ModalHandler
 * throws a RuntimeException for that message, which unwinds the nested loop back into
 * doModalOnUiThread for cleanup. From another thread, doModal hands the work to the UI thread and
 * waits for it. The static sDialog holds the running modal, and lifecycle callbacks end it with -3
 * when any activity stops, as do cancel, an outside touch or window detach.
 */
package com.evlanix.android.gui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.evlanix.android.utils.ThreadUtility;

import java.util.logging.Level;
import java.util.logging.Logger;

public class BlockDialog implements Application.ActivityLifecycleCallbacks {
    /**
     * The modal currently inside its loop, or null.
     */
    protected static BlockDialog sDialog = null;
    protected int mResult = -3;

    protected Context mParent = null;
    protected int mTheme = 0;
    protected Dialog mDialog = null;
    protected Handler mHandler = null;
    /**
     * mMessage marks the one message that should end the loop, and mMessageException is the
     * exception thrown for it, so the catch can tell the intended unwind from a real error.
     */
    protected Message mMessage = null;
    protected RuntimeException mMessageException = null;
    protected View mView = null;

    public static BlockDialog getBlockDialog() {
        return sDialog;
    }

    public BlockDialog() {
        this(null, 0);
    }

    public BlockDialog(View view) {
        this();
        mView = view;
    }

    public BlockDialog(Context parent) {
        this(parent, 0);
    }

    public BlockDialog(Context parent, int theme) {
        mParent = parent;
        mTheme = theme;
    }

    public int doModal() {
        return Looper.getMainLooper().getThread() != Thread.currentThread() ? doModalOnNonUiThread()
                : doModalOnUiThread();
    }

    /**
     * Runs on the UI thread and waits. Cancelling fires the OnCancelListener set in DialogImpl,
     * which ends any modal loop with -3.
     */
    public void cancel() {
        ThreadUtility.runOnUiThreadBlocked(new Runnable() {
            @Override
            public void run() {
                if (isSafeToCallUi() && mDialog != null) {
                    mDialog.cancel();
                }
            }
        });

    }

    /**
     * Shows the dialog without a nested loop, so no result is captured and the call returns at
     * once.
     */
    public void show() {
        ThreadUtility.runOnUiThreadBlocked(new Runnable() {
            @Override
            public void run() {
                if (makeDialogImpl() == null) {
                    return;
                }
                if (isSafeToCallUi() == false) {
                    return;
                }
                mDialog.show();
            }
        });
    }

    /**
     * Creates a fresh handler per run so that endModal has a target. It returns -3 unchanged if
     * the dialog cannot be built or the parent is not safe to use.
     */
    protected int doModalOnUiThread() {
        mResult = -3;
        mHandler = new ModalHandler(this);
        BlockDialog previous = null;

        try {
            if (makeDialogImpl() == null) {
                return mResult;
            }
            if (isSafeToCallUi() == false) {
                return mResult;
            }
            // 应该只有一个modal dlg 在运行
            // The previous modal's loop lies beneath this one, so it is ended once this one returns.
            previous = sDialog;
            sDialog = this;
            com.evlanix.android.app.Application.instance().registerActivityLifecycleCallbacks(this);

            mDialog.show();
            // Blocks here, still dispatching UI events, until ModalHandler throws for the marker
            // message.
            Looper.loop();
        } catch (RuntimeException e) {
            // Any other RuntimeException raised inside the loop also ends the modal, but it is
            // logged as unexpected.
            if (e != mMessageException) {
                Logger.getLogger("Modal Dialog").log(Level.SEVERE,
                        "Unexpected message:" + e.getMessage(), e);
            }
        }

        onClosed();

        // mDialog is cleared before dismiss, so onDetachedFromWindow sees null and does not post
        // another end message while mHandler is still set.
        Dialog tmp = mDialog;
        mDialog = null;
        sDialog = null;
        com.evlanix.android.app.Application.instance().unregisterActivityLifecycleCallbacks(this);
        try {
            tmp.dismiss();
        } catch (Exception e) {
        }
        mMessageException = null;
        mHandler = null;
        // This posts the marker to the outer modal's handler, and its loop sits below this call on
        // the stack.
        if (previous != null) {
            previous.endModal(-3);
        }
        return mResult;
    }

    protected void onClosed() {
    }

    /**
     * The runnable stores the result in mResult, and that field is read only after the blocking
     * UI-thread call returns.
     */
    protected int doModalOnNonUiThread() {
        class ModalRunnable implements Runnable {
            @Override
            public void run() {
                mResult = doModalOnUiThread();
            }
        }
        ModalRunnable r = new ModalRunnable();
        ThreadUtility.runOnUiThreadBlocked(r);
        return mResult;
    }

    /**
     * A null parent is never safe. An Activity parent must be reported running by
     * Application.isActivityRunning, and any other Context is accepted.
     */
    public boolean isSafeToCallUi() {
        if (mParent == null)
            return false;
        if (mParent instanceof Activity
                && com.evlanix.android.app.Application.isActivityRunning((Activity) mParent) == false) {
            return false;
        }
        return true;
    }

    /**
     * A no-op when no modal is running. Each call obtains a new message, so if endModal is called
     * twice only the second message matches mMessage, and the last result set is the one returned.
     */
    public void endModal(int result) {
        if (mHandler != null) {
            mResult = result;
            mMessage = mHandler.obtainMessage();
            mHandler.sendMessage(mMessage);
        }
    }

    /**
     * Builds the dialog lazily and reuses it afterwards. With no parent given, it falls back to
     * the current activity.
     */
    protected Dialog makeDialogImpl() {
        if (mDialog != null) {
            return mDialog;
        }
        if (mParent == null) {
            mParent = com.evlanix.android.app.Application.getCurrentActivity();
        }
        if (!isSafeToCallUi()) {
            return null;
        }
        mDialog = new DialogImpl(mParent);
        return mDialog;
    }

    /**
     * Default setup: no title, cancel on an outside touch, a transparent background, and the view
     * from onCreateView when it is non-null.
     */
    protected void onCreate(android.os.Bundle savedInstanceState) {
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = onCreateView(savedInstanceState);
        if (view != null) {
            mDialog.setContentView(view);
        }
    }

    protected View onCreateView(Bundle savedInstanceState) {
        return mView;
    }

    /**
     * Passes creation to the outer onCreate and maps cancel to endModal(-3).
     */
    class DialogImpl extends Dialog {
        public DialogImpl(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    endModal(-3);
                }
            });
            BlockDialog.this.onCreate(savedInstanceState);
        }

        @Override
        public void onDetachedFromWindow() {
            if (mDialog != null) {
                // ended by another thread if mDialog already equals null
                endModal(-3);
            }
            super.onDetachedFromWindow();
        }
    }

    /**
     * Throws only for the marker message of its own dialog; any other message is ignored.
     */
    static class ModalHandler extends Handler {
        BlockDialog mDlg;

        public ModalHandler(BlockDialog dlg) {
            mDlg = dlg;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mDlg.mMessage == msg) {
                mDlg.mMessageException = new RuntimeException();
                throw mDlg.mMessageException;
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * Stopping any activity, not only the parent, ends the current modal with -3.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        if (sDialog != null) {
            sDialog.endModal(-3);
        }
    }
}
