/*
 * Subclass of CouponEditText that inflates its layout, binds the child views into the inherited
 * fields and routes clicks, focus changes and text edits to the parent's handler methods.
 * Construction runs init_, which registers this view with its own change notifier and loads the
 * discount tips string. onFinishInflate then inflates view_coupon_edit_text once and fires that
 * notifier, which calls onViewChanged to look up children, attach listeners and call
 * updateContent. The build factories call onFinishInflate themselves, so instances made in code
 * get the same wiring as ones inflated from XML. setCouponDiscountItem is forced onto the main
 * thread and validateCouponCodeInBg onto a background thread.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.DiscountItem;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CouponEditText_
    extends CouponEditText
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes onFinishInflate inflate the layout and bind listeners only on its first call; later
     * calls go straight to the parent.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread no matter which
     * thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public CouponEditText_(Context context) {
        super(context);
        init_();
    }

    public CouponEditText_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CouponEditText_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * The constructor alone never inflates the children, so the fields set in onViewChanged stay
     * null until onFinishInflate runs; build runs it before returning.
     */
    public static CouponEditText build(Context context) {
        CouponEditText_ instance = new CouponEditText_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_coupon_edit_text, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this instance's own one while registering,
        // then restored, so the listener lands on this view's notifier and whichever notifier was
        // current before stays in place.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Loaded during construction, before inflation, so the text is ready when updateContent
        // first runs from onViewChanged.
        discountTips = getContext().getResources().getString(R.string.discount_tips);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CouponEditText build(Context context, AttributeSet attrs) {
        CouponEditText_ instance = new CouponEditText_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CouponEditText build(Context context, AttributeSet attrs, int defStyle) {
        CouponEditText_ instance = new CouponEditText_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }


    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null if the layout lacks that id; each listener below is attached only
        // when its view was found.
        couponCodeEditText = ((EditText) hasViews.internalFindViewById(R.id.couponCodeEditText));
        clearCouponCodeBtn = ((Button) hasViews.internalFindViewById(R.id.clearCouponCodeBtn));
        container = ((LinearLayout) hasViews.internalFindViewById(R.id.container));
        validateCouponCodeBtn = ((Button) hasViews.internalFindViewById(R.id.validateCouponCodeBtn));
        if (clearCouponCodeBtn != null) {
            clearCouponCodeBtn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    onClearDiscountCodeBtnClicked();
                }

            }
            );
        }
        if (validateCouponCodeBtn != null) {
            validateCouponCodeBtn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    onValidateDiscountCodeBtnClicked();
                }

            }
            );
        }
        if (couponCodeEditText!= null) {
            couponCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                public void onFocusChange(View view, boolean hasFocus) {
                    onCouponEditTextFocusChanged(view, hasFocus);
                }

            }
            );
        }
        // The coupon field is looked up again as a TextView so the watcher can hand both the
        // edited text and the view to afterCouponEditTextChanged; only the after-change callback
        // does anything.
        final TextView view = ((TextView) hasViews.internalFindViewById(R.id.couponCodeEditText));
        if (view != null) {
            view.addTextChangedListener(new TextWatcher() {


                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    afterCouponEditTextChanged(s, view);
                }

            }
            );
        }
        // Runs after all fields and listeners are in place, so the first render can read every
        // view.
        updateContent();
    }

    public void setCouponDiscountItem(final DiscountItem discountItem) {
        // On the main thread the item is applied at once; from any other thread the call is posted
        // to handler_ and returns before the item is applied.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setCouponDiscountItem(discountItem);
        } else {
            handler_.post(new Runnable() {


                public void run() {
                    CouponEditText_.super.setCouponDiscountItem(discountItem);
                }

            }
            );
        }
    }

    public void validateCouponCodeInBg(final String couponCode, final int orderId) {
        // Returns at once; the parent's validation runs on a background thread, and any throwable
        // it raises is handed to the default uncaught exception handler instead of being dropped.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    CouponEditText_.super.validateCouponCodeInBg(couponCode, orderId);
                } catch (Throwable e) {
                    final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                    handler.uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
