/*
 * Builds a SetJoinLessonBarView as a subclass. The constructors load the four string fields and
 * register the instance for view notifications. onFinishInflate inflates the bar layout into the
 * view once, and the resulting notification binds the child views, attaches the two click handlers
 * and calls updateContent. Instances created in code go through the build methods, which call
 * onFinishInflate themselves; instances inflated from XML get that call from the framework.
 */
package com.evlanix.valtevo.view.joinlesson;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evlanix.android.gui.CheckableLinearLayout;
import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SetJoinLessonBarView_
    extends SetJoinLessonBarView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops a second onFinishInflate call from inflating the layout again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SetJoinLessonBarView_(Context context) {
        super(context);
        init_();
    }

    public SetJoinLessonBarView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SetJoinLessonBarView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static SetJoinLessonBarView build(Context context) { 
        SetJoinLessonBarView_ instance = new SetJoinLessonBarView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Attaches the layout's children to this view, so that the findViewById calls in
            // onViewChanged can find them.
            inflate(getContext(), R.layout.view_set_join_lesson_bar, this);
            // Calls back onViewChanged on this instance, because init_ registered it with this
            // notifier.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Listener registration goes to whichever notifier is current, so this notifier is made
        // current just for that call and the previous one is put back at the end, leaving it
        // current for any enclosing view being built.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        // The strings are filled here in the constructor, so they are set before onFinishInflate
        // can reach updateContent.
        noJoinLessontitleString = resources_.getString(R.string.set_to_joinable_2nd_item_title);
        noJoinLessonContentString = resources_.getString(R.string.set_to_joinable_2nd_item_content);
        joinLessonPersonFormat = resources_.getString(R.string.set_to_joinable_title_format);
        joinLessonPriceFormat = resources_.getString(R.string.set_to_joinable_price_format);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static SetJoinLessonBarView build(Context context, AttributeSet attrs) {
        SetJoinLessonBarView_ instance = new SetJoinLessonBarView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SetJoinLessonBarView build(Context context, AttributeSet attrs, int defStyle) { 
        SetJoinLessonBarView_ instance = new SetJoinLessonBarView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: the caller's expected type decides T, and a mismatched view type
        // fails with ClassCastException where the result is assigned.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        setToJoinLayout = ((CheckableLinearLayout) hasViews.internalFindViewById(R.id.setToJoinLayout));
        lessonToJoinContentTextView = ((TextView) hasViews.internalFindViewById(R.id.lessonToJoinContentTextView));
        setNotToJoinLayout = ((CheckableLinearLayout) hasViews.internalFindViewById(R.id.setNotToJoinLayout));
        lessonToJointitleTextView = ((TextView) hasViews.internalFindViewById(R.id.lessonToJointitleTextView));
        // If the layout lacks this id, the field stays null and no handler is attached.
        if (setToJoinLayout!= null) {
            setToJoinLayout.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) { 

                    onsetToJoinLayoutClicked();
                }
            });
        }
        if (setNotToJoinLayout!= null) {
            setNotToJoinLayout.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) { 
                    onSetNoLessonToJoinClicked();
                }
            });
        }
        // Runs the content update once the views exist; it still does nothing until a
        // LessonToJoinInfo has been set.
        updateContent();
    }

}
