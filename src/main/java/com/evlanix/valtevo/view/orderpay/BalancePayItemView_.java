/*
 * Concrete BalancePayItemView that loads its format string, caption and red color during
 * construction, then inflates view_sub_order_item and binds the price and info text views by id.
 * Each constructor registers the instance on its own notifier and fills the resource fields. Each
 * build method calls onFinishInflate directly, which inflates once, notifies the listener and so
 * runs updateContent with every field ready. A view inflated from XML follows the same path when
 * the framework calls onFinishInflate.
 */
package com.evlanix.valtevo.view.orderpay;

import android.view.View;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BalancePayItemView_
    extends BalancePayItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures that only the first onFinishInflate call inflates the layout.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BalancePayItemView_(Context context) {
        super(context);
        init_();
    }

    public BalancePayItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BalancePayItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static BalancePayItemView build(Context context) {
        BalancePayItemView_ instance = new BalancePayItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_sub_order_item, this);
            // Fires onViewChanged, which assigns the two text views and redraws the row.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is current only while this method runs, so the registration
        // goes to it and the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Resources are read during construction, before inflation, so the strings and color are
        // already set when updateContent first runs.
        Resources resources_ = this.getContext().getResources();
        balancePayPriceFormaString = resources_.getString(R.string.discount_price_format);
        balancePayItemCaption = resources_.getString(R.string.balance_pay_item_caption);
        redColor = (resources_.getColor(R.color.red_color));
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static BalancePayItemView build(Context context, AttributeSet attrs) {
        BalancePayItemView_ instance = new BalancePayItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static BalancePayItemView build(Context context, AttributeSet attrs, int defStyle) {
        BalancePayItemView_ instance = new BalancePayItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Looks up within this layout; the cast in onViewChanged fixes the type, and a mismatch
        // fails there.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        priceTextView = ((TextView) hasViews.internalFindViewById(R.id.price_text_view));
        infoTextView = ((TextView) hasViews.internalFindViewById(R.id.lesson_time_text_view));
        // Redraws once the views exist, so a pay value set before inflation is shown.
        updateContent();
    }

}
