/*
 * Subclass of ViewTrainingVideoListItem that inflates
 * R.layout.view_my_lesson_traing_video_list_item into itself. It binds videoIcon, videoTitle and
 * videoAuthor, and connects the play button to playVideo. Each constructor registers the instance
 * with its own OnViewChangedNotifier; onFinishInflate inflates once and fires that notifier, which
 * leads to onViewChanged and then updateContent. The build methods call onFinishInflate
 * themselves, because a view created with a constructor does not get that callback from the
 * framework.
 */
package com.evlanix.valtevo.view.personalcenter.mylessons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.view.FigureImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ViewTrainingVideoListItem_
    extends ViewTrainingVideoListItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops the layout from being added a second time when onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    /**
     * A notifier that belongs to this instance; init_ adds this view as a listener, and
     * onFinishInflate fires it after inflating.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ViewTrainingVideoListItem_(Context context) {
        super(context);
        init_();
    }

    public ViewTrainingVideoListItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ViewTrainingVideoListItem_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Returns a view that is already inflated and bound, ready for setTrainingVideoInfo.
     */
    public static ViewTrainingVideoListItem build(Context context) {
        ViewTrainingVideoListItem_ instance = new ViewTrainingVideoListItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_my_lesson_traing_video_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier the shared current one only long enough to register this
        // view, then restores the previous notifier so other views' registrations stay untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ViewTrainingVideoListItem build(Context context, AttributeSet attrs) {
        ViewTrainingVideoListItem_ instance = new ViewTrainingVideoListItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ViewTrainingVideoListItem build(Context context, AttributeSet attrs, int defStyle) {
        ViewTrainingVideoListItem_ instance = new ViewTrainingVideoListItem_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null for an id that the inflated layout lacks.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        videoIcon = ((FigureImageView) hasViews.internalFindViewById(R.id.videoIcon));
        videoTitle = ((TextView) hasViews.internalFindViewById(R.id.videoTitle));
        videoAuthor = ((TextView) hasViews.internalFindViewById(R.id.videoAuthor));
        View view_playVideoButton = hasViews.internalFindViewById(R.id.playVideoButton);
        // If the layout has no playVideoButton, the row simply gets no click handling.
        if (view_playVideoButton!= null) {
            view_playVideoButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Delegates to the parent's playVideo, which reads the info, list and startKey
                    // as they are at click time.
                    ViewTrainingVideoListItem_.this.playVideo();
                }

            });
        }
        // Shows any video info that was set before inflation, now that videoTitle and videoIcon
        // exist.
        updateContent();
    }

}
