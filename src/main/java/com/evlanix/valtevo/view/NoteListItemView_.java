/*
 * Inflates the note list row layout into itself, binds its four child views by id and then calls
 * updateContent. The static build methods construct an instance and call onFinishInflate directly,
 * since no XML inflater does it for them. The alreadyInflated_ flag makes a second call, such as
 * one from the framework, skip the inflation. Binding is routed through a per-instance notifier
 * registered during construction.
 */
package com.evlanix.valtevo.view;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NoteListItemView_
    extends NoteListItemView
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private boolean alreadyInflated_ = false;


    public NoteListItemView_(Context context) {
        super(context);
        init_();
    }

    public NoteListItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public NoteListItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static NoteListItemView build(Context context) {
        NoteListItemView_ instance = new NoteListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_note_list_item, this);
            // Triggers onViewChanged on this instance, which fills the fields before updateContent
            // runs.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The shared notifier is swapped for this instance's notifier only while registering, then
        // restored, so the registration lands on this instance alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static NoteListItemView build(Context context, AttributeSet attrs) {
        NoteListItemView_ instance = new NoteListItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static NoteListItemView build(Context context, AttributeSet attrs, int defStyle) {
        NoteListItemView_ instance = new NoteListItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type the caller expects must match the view found for the id.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        noteTitle = ((TextView) hasViews.internalFindViewById(R.id.noteTitle));
        noteContent = ((TextView) hasViews.internalFindViewById(R.id.noteContent));
        addedMark = ((CheckBox) hasViews.internalFindViewById(R.id.addedMark));
        userName = ((TextView) hasViews.internalFindViewById(R.id.userName));
        // Runs the @AfterViews step; it renders only if a note was already set.
        updateContent();
    }

}
