/*
 * Inflates dialog_site_info into SiteInfoView, binds its three child views by id, routes image
 * clicks to showBigImage and then runs updateContent. Each constructor registers this object with
 * its own OnViewChangedNotifier. onFinishInflate inflates once and fires that notifier, which
 * calls onViewChanged. The static build methods construct an instance and call onFinishInflate at
 * once for use from code, while layout inflation reaches onFinishInflate through the framework.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SiteInfoView_ extends SiteInfoView
        implements HasViews, OnViewChangedListener {

    /**
     * Prevents a second inflation when both build and the framework call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    public SiteInfoView_(Context context) {
        super(context);
        init_();
    }

    public SiteInfoView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SiteInfoView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static SiteInfoView build(Context context) {
        SiteInfoView_ instance = new SiteInfoView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.dialog_site_info, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current. This one is installed briefly and
        // the previous one is then restored, so other objects' registrations stay with their own
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static SiteInfoView build(Context context, AttributeSet attrs) {
        SiteInfoView_ instance = new SiteInfoView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SiteInfoView build(Context context, AttributeSet attrs, int defStyle) {
        SiteInfoView_ instance = new SiteInfoView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong expected type fails with ClassCastException where the
        // result is assigned.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        descTextView = ((TextView) hasViews.internalFindViewById(R.id.fee_text_view));
        mSiteImageView = ((ImageView) hasViews.internalFindViewById(R.id.site_image_view));
        addressTextView = ((TextView) hasViews.internalFindViewById(R.id.site_text_view));
        if (mSiteImageView != null) {
            mSiteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SiteInfoView_.this.showBigImage();
                }
            });
        }
        // Runs after binding, so a SiteInformation set before inflation is shown now.
        updateContent();
    }
}
