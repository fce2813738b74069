/*
 * Subclass of TranningVideoListPage that binds its views, reads the download-URL string, and sends
 * marked methods to the right thread. Views are looked up in onViewChanged, which fires from
 * onViewCreated through a notifier registered during onCreate; it then calls updateContent.
 * Methods that touch the UI run directly on the main thread, or are posted to a main-looper
 * Handler when called from other threads. doApplyInterview is queued on a background executor.
 * Instances come from builder(), which attaches the collected arguments.
 */
package com.evlanix.valtevo.gui.page.personalcenter.mylessons;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.gui.listview.RefreshableListView;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.view.NumberWheelImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TranningVideoListPage_
    extends TranningVideoListPage
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    /**
     * Per-instance notifier that collects the view-change listener for this fragment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier while init_ registers the listener, then restores the
        // previous one so registrations from elsewhere are not sent here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so view lookups in those
        // periods yield null.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the base teardown so that lookups from this point on find nothing.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Reads the string through the activity's resources, so getActivity must be non-null at
        // this point.
        trainVideoUrl = getActivity().getResources().getString(R.string.traning_video_download_url);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged after the base view setup, so the bound fields are ready before
        // updateContent runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is set from the inflated layout; an id absent from the layout leaves its
        // field null.
        unitsNumberWheelImageView = ((NumberWheelImageView) hasViews.internalFindViewById(R.id.units));
        noVideoView = ((LinearLayout) hasViews.internalFindViewById(R.id.noVideoView));
        trainigVideoListView = ((RefreshableListView) hasViews.internalFindViewById(R.id.videoListView));
        traingVideoUrl = ((TextView) hasViews.internalFindViewById(R.id.traingVideoUrl));
        videoInfoLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.videoInfoLayout));
        appliedInterviewButton = ((Button) hasViews.internalFindViewById(R.id.appliedInterviewButton));
        tensNumberWheelImageView = ((NumberWheelImageView) hasViews.internalFindViewById(R.id.tens));
        videoInfoTextView = ((TextView) hasViews.internalFindViewById(R.id.videoInfoTextView));
        // The click listener is attached only if a view with this id exists in the layout.
        View view = hasViews.internalFindViewById(R.id.applyInterviewButton);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    TranningVideoListPage_.this.applyInterviewButton();
                }

            }
            );
        }
        // Redraws once the views are bound, which covers data that was set before the view
        // existed.
        updateContent();
    }

    @Override
    public void showApplyInterviewFailedWindow() {
        // Same-thread calls run at once; calls from other threads are posted and run later, so a
        // caller cannot rely on the effect being visible when the call returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            TranningVideoListPage_.super.showApplyInterviewFailedWindow();
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    TranningVideoListPage_.super.showApplyInterviewFailedWindow();
                }

            }
            );
        }
    }

    @Override
    public void updateApplyInterviewButtonStatus() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            TranningVideoListPage_.super.updateApplyInterviewButtonStatus();
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    TranningVideoListPage_.super.updateApplyInterviewButtonStatus();
                }

            }
            );
        }
    }

    @Override
    public void setNumber2Wheels(final int number, final boolean animated) {
        // The final parameters are captured by the posted Runnable, so the deferred call uses the
        // same values.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            TranningVideoListPage_.super.setNumber2Wheels(number, animated);
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    TranningVideoListPage_.super.setNumber2Wheels(number, animated);
                }

            }
            );
        }
    }

    @Override
    public void showApplyInterviewSuccessWindow() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            TranningVideoListPage_.super.showApplyInterviewSuccessWindow();
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    TranningVideoListPage_.super.showApplyInterviewSuccessWindow();
                }

            }
            );
        }
    }

    @Override
    public void doApplyInterview() {
        // Queues the base method for background execution and returns at once; any Throwable goes
        // to the default uncaught handler instead of ending silently on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    TranningVideoListPage_.super.doApplyInterview();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TranningVideoListPage>
    {


        @Override
        public TranningVideoListPage build() {
            TranningVideoListPage_ fragment_ = new TranningVideoListPage_();
            // Passes the arguments gathered by the builder to the new fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
