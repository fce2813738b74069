/*
 * Subclass that inflates view_banner into a BannerView and fills its two @ViewById fields. Each
 * constructor registers the instance with its own OnViewChangedNotifier. build and the framework
 * call onFinishInflate, which inflates once and fires the notifier so onViewChanged looks the
 * views up. An instance made with new stays with null fields until onFinishInflate runs.
 */
package com.evlanix.valtevo.view;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BannerView_
    extends BannerView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops a second inflation when onFinishInflate is called both by build and by the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BannerView_(Context context) {
        super(context);
        init_();
    }

    public BannerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BannerView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Runs onFinishInflate by hand because a view created in code is never inflated by the
     * framework.
     */
    public static BannerView build(Context context) {
        BannerView_ instance = new BannerView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_banner, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs after the children are bound, so BannerView sees
        // filled fields.
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener is static, so this instance's notifier is swapped in just
        // long enough to register, then the previous one is put back for any enclosing view.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static BannerView build(Context context, AttributeSet attrs) {
        BannerView_ instance = new BannerView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static BannerView build(Context context, AttributeSet attrs, int defStyle) {
        BannerView_ instance = new BannerView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public void onViewChanged(HasViews hasViews) {
        // The ids match the layout; a missing id leaves the field null, and BannerView's null
        // checks then skip that part.
        bannerViewPager = ((BannerViewPager) hasViews.internalFindViewById(R.id.bannerViewPager));
        bannerIndicatorTextview = ((TextView) hasViews.internalFindViewById(R.id.bannerIndicatorTextview));
    }

}
