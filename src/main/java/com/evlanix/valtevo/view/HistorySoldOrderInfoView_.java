/*
 * Concrete subclass of HistorySoldOrderInfoView that inflates view_history_oder_info into itself,
 * loads the color and string resources in its constructors, finds the child views by id and then
 * calls updateContent. It also routes calls by thread: updateContent and setTimeLapseTimeView run
 * directly on the main thread or are posted to it, and setupTimeLapseView always runs on a
 * background executor. The build methods are the way to create it in code, since they trigger the
 * inflation an XML inflater would otherwise trigger.
 */
package com.evlanix.valtevo.view;

import android.view.View;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.evlanix.android.gui.TimeLapseView;
import com.evlanix.valtevo.R;

import java.util.Calendar;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HistorySoldOrderInfoView_
    extends HistorySoldOrderInfoView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice when onFinishInflate is called both by build and
     * by the framework.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HistorySoldOrderInfoView_(Context context) {
        super(context);
        init_();
    }

    public HistorySoldOrderInfoView_(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public HistorySoldOrderInfoView_(Context context, android.util.AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Calling onFinishInflate here inflates the children for instances created in code.
     */
    public static HistorySoldOrderInfoView build(Context context, android.util.AttributeSet attrs, int defStyle) {
        HistorySoldOrderInfoView_ instance = new HistorySoldOrderInfoView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Notifying after inflation binds the views and runs updateContent through
            // onViewChanged.
            inflate(getContext(), R.layout.view_history_oder_info, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    public static HistorySoldOrderInfoView build(Context context, android.util.AttributeSet attrs) {
        HistorySoldOrderInfoView_ instance = new HistorySoldOrderInfoView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static HistorySoldOrderInfoView build(Context context) {
        HistorySoldOrderInfoView_ instance = new HistorySoldOrderInfoView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Swaps in this instance's notifier so that the registration targets it, then restores the
        // previous one at the end so that other views are unaffected.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        priceFormatString = resources_.getString(R.string.price_format);
        redColor = resources_.getColor(R.color.red_color);
        blueColor = resources_.getColor(R.color.blue_color);
        normalTextColor = resources_.getColor(R.color.text_color);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views missing from the layout end up null, which the parent's setup methods check for.
        timeTickTextView = ((TimeLapseView) hasViews.internalFindViewById(R.id.timeTickTextView));
        lessonEndTextView = ((TextView) hasViews.internalFindViewById(R.id.lessonEndTextView));
        addressTextView = ((TextView) hasViews.internalFindViewById(R.id.addressTextView));
        coursNameTextView = ((TextView) hasViews.internalFindViewById(R.id.coursNameTextView));
        priceTextView = ((TextView) hasViews.internalFindViewById(R.id.priceTextView));
        statusTextView = ((TextView) hasViews.internalFindViewById(R.id.statusTextView));
        viewOrderAgain = hasViews.internalFindViewById(R.id.viewOrderAgain);
        nameTextView = ((TextView) hasViews.internalFindViewById(R.id.nameTextView));
        timeSpanTextView = ((TextView) hasViews.internalFindViewById(R.id.timeSpanTextView));
        orderNumberTextView = ((TextView) hasViews.internalFindViewById(R.id.orderNumberTextView));
        figureImageView = ((FigureImageView) hasViews.internalFindViewById(R.id.figureImageView));
        // Runs after binding so that an order set earlier is drawn now.
        updateContent();
    }

    @Override
    public void setTimeLapseTimeView(final Calendar startCalendar, final Calendar serverCalendar) {
        // Runs directly on the main thread; from any other thread it posts to the main looper, so
        // the call returns before the view changes.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setTimeLapseTimeView(startCalendar, serverCalendar);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    HistorySoldOrderInfoView_.super.setTimeLapseTimeView(startCalendar, serverCalendar);

                }
            });
        }
    }

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread posted
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void updateContent() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateContent();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    HistorySoldOrderInfoView_.super.updateContent();

                }
            });
        }
    }

    @Override
    public void setupTimeLapseView() {
        // Keeps the blocking refunding-info request in the parent off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("",0, "") {


            @Override
            public void execute() {
                try {
                    HistorySoldOrderInfoView_.super.setupTimeLapseView();
                } catch (final Throwable e) {
                    // Errors go to the default uncaught-exception handler rather than being lost
                    // in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
