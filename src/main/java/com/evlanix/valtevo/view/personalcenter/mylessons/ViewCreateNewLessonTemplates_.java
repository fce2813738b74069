/*
 * Makes the annotated template view work at run time. The constructors call init_, which loads the
 * string resources and registers this instance for view-change callbacks. onFinishInflate inflates
 * the layout once and triggers onViewChanged, which looks up the child views, wires the click and
 * calls updateContent. getTrainingVideoList is moved onto BackgroundExecutor, and
 * updateTrainingVideoList is moved onto the main thread through handler_. Instances must come from
 * build or XML inflation so that onFinishInflate runs.
 */
package com.evlanix.valtevo.view.personalcenter.mylessons;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.gui.FitSizeImageView;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.valtevo.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ViewCreateNewLessonTemplates_
    extends ViewCreateNewLessonTemplates
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice, since build calls onFinishInflate itself and the
     * framework may call it again.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier; init_ registers this view on it, and onFinishInflate fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bound to the main looper so background work can post UI updates.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public ViewCreateNewLessonTemplates_(Context context) {
        super(context);
        init_();
    }

    public ViewCreateNewLessonTemplates_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ViewCreateNewLessonTemplates_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * The constructor does not inflate, so build calls onFinishInflate itself to make the views
     * and bindings exist before returning.
     */
    public static ViewCreateNewLessonTemplates build(Context context) {
        ViewCreateNewLessonTemplates_ instance = new ViewCreateNewLessonTemplates_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates with this as the root, so the layout's children are added to this
            // LinearLayout. The notify call then runs onViewChanged.
            inflate(getContext(), R.layout.view_my_lesson_create_lesson_template_details, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs on every call, including repeat calls that skip the
        // inflate.
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier current so the registration below attaches to it, then
        // restores whichever notifier was current before, leaving any outer notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        // Strings are loaded in the constructor, so they are ready before the views are bound and
        // updateContent first runs.
        loadingTrainingVideoString = resources_.getString(R.string.new_lesson_template_loading_video_list);
        dayString = resources_.getString(R.string.days);
        RMB = resources_.getString(R.string.rmb);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ViewCreateNewLessonTemplates build(Context context, AttributeSet attrs) {
        ViewCreateNewLessonTemplates_ instance = new ViewCreateNewLessonTemplates_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ViewCreateNewLessonTemplates build(Context context, AttributeSet attrs, int defStyle) {
        ViewCreateNewLessonTemplates_ instance = new ViewCreateNewLessonTemplates_(context, attrs, defStyle);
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
        // An id missing from the layout leaves its field null; updateContent's lessonImage check
        // then skips filling.
        lessonSubsidyPolicy = ((TextView) hasViews.internalFindViewById(R.id.lessonSubsidyPolicy));
        lessonDuration = ((TextView) hasViews.internalFindViewById(R.id.lessonDuration));
        lessonAuthor = ((TextView) hasViews.internalFindViewById(R.id.lessonAuthor));
        lessonTraningPeriods = ((TextView) hasViews.internalFindViewById(R.id.lessonTraningPeriods));
        lessonImage = ((FitSizeImageView) hasViews.internalFindViewById(R.id.lessonImage));
        lessonCopyrightPrice = ((TextView) hasViews.internalFindViewById(R.id.lessonCopyrightPrice));
        lessonRequirements = ((TextView) hasViews.internalFindViewById(R.id.lessonRequirements));
        lessonPrice = ((TextView) hasViews.internalFindViewById(R.id.lessonPrice));
        lessonTraningVideos = ((TextView) hasViews.internalFindViewById(R.id.lessonTraningVideos));
        lessonSubsidyPolicyLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.lessonSubsidyPolicyLayout));
        lessonDesc = ((TextView) hasViews.internalFindViewById(R.id.lessonDesc));
        {
            // The click listener is attached only if the layout contains a lessonApplication view.
            View view = hasViews.internalFindViewById(R.id.lessonApplication);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ViewCreateNewLessonTemplates_.this.lessonApplication();
                    }

                }
                );
            }
        }
        // Runs after every binding, so JSON passed to setLessonDetails before inflation is
        // displayed now.
        updateContent();
    }

    @Override
    public void updateTrainingVideoList(final DataCacheManager.Result result) {
        // Already on the main thread: run the parent method directly.
        if (Looper.getMainLooper() .getThread() .equals(Thread.currentThread())) {
            super.updateTrainingVideoList(result);
            return ;
        }
        // From any other thread the update is queued and runs later on the main thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ViewCreateNewLessonTemplates_.super.updateTrainingVideoList(result);
            }

        }
        );
    }

    @Override
    public void getTrainingVideoList() {
        // Task with an empty id, zero delay and an empty serial key, wrapping the parent's
        // blocking request.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ViewCreateNewLessonTemplates_.super.getTrainingVideoList();
                } catch (Throwable e) {
                    // Any Throwable from the request is handed to the default uncaught-exception
                    // handler on the worker thread instead of being dropped.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
