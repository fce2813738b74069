/*
 * Builds a SetToJoinInfoWheelVerticalView as a subclass. The constructors load the format string
 * and register for view notifications. onFinishInflate inflates the shared wheel layout once, and
 * the notification binds the wheel, then refreshes its adapter and position. The build methods
 * call onFinishInflate themselves for instances created in code.
 */
package com.evlanix.valtevo.view.joinlesson;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;

import antistatic.spinnerwheel.WheelVerticalView;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SetToJoinInfoWheelVerticalView_
    extends SetToJoinInfoWheelVerticalView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops the layout from being inflated a second time.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SetToJoinInfoWheelVerticalView_(Context context) {
        super(context);
        init_();
    }

    public SetToJoinInfoWheelVerticalView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SetToJoinInfoWheelVerticalView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static SetToJoinInfoWheelVerticalView build(Context context) { 
        SetToJoinInfoWheelVerticalView_ instance = new SetToJoinInfoWheelVerticalView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_common_wheel_selector, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this notifier current only while registering, then restores the previous one.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Loaded in the constructor so the format string exists before any item text is built.
        lessonPriceInfoFormat = this.getContext().getResources().getString(R.string.set_to_joinable_person_and_price_format);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static SetToJoinInfoWheelVerticalView build(Context context, AttributeSet attrs) {
        SetToJoinInfoWheelVerticalView_ instance = new SetToJoinInfoWheelVerticalView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SetToJoinInfoWheelVerticalView build(Context context, AttributeSet attrs, int defStyle) { 
        SetToJoinInfoWheelVerticalView_ instance = new SetToJoinInfoWheelVerticalView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds the wheel that scrollToPreviousSetMarkPrice uses; that method skips its work while
        // this field is null.
        wheelVerticalView = ((WheelVerticalView) hasViews.internalFindViewById(R.id.wheelVerticalView));
        updateAdapter();
        // updateContent calls updateAdapter again and then scrolls to the stored count; the scroll
        // is skipped while no info has been set.
        updateContent();
    }

}
