/*
 * Supplies the runtime behaviour behind the annotations on JoinedHistorySoldOrderInfoView. The
 * constructor loads the colors, onFinishInflate inflates the layout once, and onViewChanged binds
 * every widget by id and then redraws. Thread hops happen here: updateContent and
 * setTimeLapseTimeView run directly on the main thread or are posted to it, while
 * setupTimeLapseView always runs its body on BackgroundExecutor. The static build methods create
 * the view from code so that inflation still happens.
 */
package com.evlanix.valtevo.view.joinlesson;

import android.view.View;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evlanix.android.gui.CheckableImageView;
import com.evlanix.android.gui.TimeLapseView;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.view.FigureImageView;

import java.util.Calendar;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class JoinedHistorySoldOrderInfoView_ extends JoinedHistorySoldOrderInfoView
        implements HasViews, OnViewChangedListener {

    /**
     * Prevents a second inflation, since onFinishInflate is reached both from build and from the
     * framework after XML inflation.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bound to the main looper; the UI-thread overrides below post through it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public JoinedHistorySoldOrderInfoView_(Context context) {
        super(context);
        init_();
    }

    public JoinedHistorySoldOrderInfoView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public JoinedHistorySoldOrderInfoView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Calls onFinishInflate itself because no XML inflater does so for a view made in code.
     */
    public static JoinedHistorySoldOrderInfoView build(Context context, AttributeSet attrs, int defStyle) {
        JoinedHistorySoldOrderInfoView_ instance = new JoinedHistorySoldOrderInfoView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating into this adds the layout's children; the notifier then triggers
            // onViewChanged to bind them.
            inflate(getContext(), R.layout.view_history_joined_oder_info, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Makes this view's notifier current while registering as its listener, so notifyViewChanged
     * later reaches onViewChanged, then restores whichever notifier was current before. The colors
     * are read here so they exist before any redraw.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        blueColor = resources_.getColor(R.color.blue_color);
        redColor = resources_.getColor(R.color.red_color);
        normalTextColor = resources_.getColor(R.color.text_color);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static JoinedHistorySoldOrderInfoView build(Context context, AttributeSet attrs) {
        JoinedHistorySoldOrderInfoView_ instance = new JoinedHistorySoldOrderInfoView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static JoinedHistorySoldOrderInfoView build(Context context) {
        JoinedHistorySoldOrderInfoView_ instance = new JoinedHistorySoldOrderInfoView_(context);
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
        // Binding comes before updateContent, so the redraw's check on orderNumberTextView passes
        // when the layout has that id; without an order the redraw still returns early.
        nameTextView = (TextView) hasViews.internalFindViewById(R.id.nameTextView);
        coursNameTextView = (TextView) hasViews.internalFindViewById(R.id.coursNameTextView);
        priceTextView = (TextView) hasViews.internalFindViewById(R.id.priceTextView);
        timeSpanTextView = (TextView) hasViews.internalFindViewById(R.id.timeSpanTextView);
        figureImageView = (FigureImageView) hasViews.internalFindViewById(R.id.figureImageView);
        sexIndicator = (CheckableImageView) hasViews.internalFindViewById(R.id.sexIndicator);
        lessonEndTextView = (TextView) hasViews.internalFindViewById(R.id.lessonEndTextView);
        timeTickTextView = (TimeLapseView) hasViews.internalFindViewById(R.id.timeTickTextView);
        orderNumberTextView = (TextView) hasViews.internalFindViewById(R.id.orderNumberTextView);
        seperator = hasViews.internalFindViewById(R.id.seperator);
        addressTextView = (TextView) hasViews.internalFindViewById(R.id.addressTextView);
        statusTextView = (TextView) hasViews.internalFindViewById(R.id.statusTextView);
        updateContent();
    }

    @Override
    public void setTimeLapseTimeView(final Calendar startCalendar, final Calendar serverCalendar) {
        // Runs at once on the main thread, otherwise posts to it; the background refund lookup
        // reaches the countdown this way.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setTimeLapseTimeView(startCalendar, serverCalendar);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    JoinedHistorySoldOrderInfoView_.super.setTimeLapseTimeView(startCalendar, serverCalendar);
                }
            });
        }
    }

    @Override
    public void updateContent() {
        // Same main-thread rule; the redraw after a background lookup marks an order refunded
        // arrives here and is posted.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateContent();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    JoinedHistorySoldOrderInfoView_.super.updateContent();
                }
            });
        }
    }

    @Override
    public void setupTimeLapseView() {
        // Queues the refund lookup with an empty id and serial and no delay, so updateContent
        // returns without waiting. Any throwable from the lookup goes to the default uncaught
        // exception handler rather than ending silently in the worker.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    JoinedHistorySoldOrderInfoView_.super.setupTimeLapseView();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
