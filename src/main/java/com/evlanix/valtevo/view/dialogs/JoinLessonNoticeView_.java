/*
 * Subclass that inflates and binds the views of JoinLessonNoticeView. Each constructor loads the
 * notice format string and registers the instance with its own change notifier. build creates an
 * instance and calls onFinishInflate, which inflates the layout once and fires the notifier.
 * onViewChanged then looks up the text view, attaches the three click handlers and calls
 * updateContent, so the parent's content logic can show nothing before this binding.
 */
package com.evlanix.valtevo.view.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class JoinLessonNoticeView_ extends JoinLessonNoticeView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when both build and the framework's own XML
     * inflation call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public JoinLessonNoticeView_(Context context) {
        super(context);
        init_();
    }

    public JoinLessonNoticeView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public JoinLessonNoticeView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Prefer the build methods when creating the view in code: a bare constructor does not inflate
     * the layout until something calls onFinishInflate.
     */
    public static JoinLessonNoticeView build(Context context) {
        JoinLessonNoticeView_ instance = new JoinLessonNoticeView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_join_lesson_notice_layout, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener adds to whichever notifier is current, so this instance's
        // notifier is swapped in for the registration and the previous one is restored afterwards,
        // keeping other views' registrations apart.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        joinLessonNoticeFormatString = getContext().getResources().getString(R.string.join_lesson_notice_tip_format);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static JoinLessonNoticeView build(Context context, AttributeSet attrs) {
        JoinLessonNoticeView_ instance = new JoinLessonNoticeView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static JoinLessonNoticeView build(Context context, AttributeSet attrs, int defStyle) {
        JoinLessonNoticeView_ instance = new JoinLessonNoticeView_(context, attrs, defStyle);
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
        // A lookup returns null if the layout lacks that id; each button is wired only when
        // present, so a missing button just gets no handler.
        noticeTextView = ((TextView) hasViews.internalFindViewById(R.id.noticeTextView));
        View view_cancleButton = hasViews.internalFindViewById(R.id.cancleButton);
        if (view_cancleButton!= null) {
            view_cancleButton.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    JoinLessonNoticeView_.this.onCancelled();
                }

            });
        }
        View view_checkTeacherNoteLinearlayout = hasViews.internalFindViewById(R.id.check_teacher_note_linearlayout);
        if (view_checkTeacherNoteLinearlayout != null) {
            view_checkTeacherNoteLinearlayout.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    JoinLessonNoticeView_.this.onCheckLocationButtonClicked();
                }

            });
        }
        View view_confirmButton = hasViews.internalFindViewById(R.id.confirmButton);
        if (view_confirmButton!= null) {
            view_confirmButton.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    JoinLessonNoticeView_.this.onConfirmed();
                }

            });
        }
        // Fills the content now that noticeTextView is set, picking up any site id or site
        // information given before inflation.
        updateContent();
    }

}
