/*
 * Builds a compound item view that inflates its layout once, binds the child views into inherited
 * fields and wires their listeners. Construction runs init_, which registers the instance as a
 * listener on its own notifier. onFinishInflate then inflates the layout and fires that notifier,
 * which calls onViewChanged to look up each view, attach long-click and text-change handlers and
 * call updateContent. The build factories call onFinishInflate themselves, because a view created
 * in code does not get that callback from a layout inflater, and the flag keeps a second call from
 * inflating again.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotePageCommonItemView_
    extends NotePageCommonItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate so the layout is inflated and the views are bound only once, even
     * when both build and the framework call it.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier: init_ registers onViewChanged here, and onFinishInflate fires it
     * after inflation.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NotePageCommonItemView_(Context context) {
        super(context);
        init_();
    }

    public NotePageCommonItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public NotePageCommonItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Creates the view in code and triggers inflation and view binding at once, so the returned
     * view already has its child fields set.
     */
    public static NotePageCommonItemView build(Context context) {
        NotePageCommonItemView_ instance = new NotePageCommonItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_note_page_common_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier swaps the static current notifier, so registerOnViewChangedListener adds
        // this view to its own notifier. Restoring the previous notifier afterwards leaves
        // whichever notifier was current before untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static NotePageCommonItemView build(Context context, AttributeSet attrs) {
        NotePageCommonItemView_ instance = new NotePageCommonItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static NotePageCommonItemView build(Context context, AttributeSet attrs, int defStyle) {
        NotePageCommonItemView_ instance = new NotePageCommonItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type must match the view found, or a
        // ClassCastException surfaces where the result is used.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the inflated layout lacks that id, which is why listeners
        // below are attached only to views that were found.
        contentCaptionTextView = ((TextView) hasViews.internalFindViewById(R.id.contentCaptionTextView));
        ratingBar = ((StarRatingBar) hasViews.internalFindViewById(R.id.ratingBar));
        contentTextView = ((MaxByteRestrictedEditText) hasViews.internalFindViewById(R.id.contentTextView));
        titleCaptionTextView = ((TextView) hasViews.internalFindViewById(R.id.titleCaptionTextView));
        rightPaddingView = hasViews.internalFindViewById(R.id.rightPaddingView);
        titleTextView = ((MaxByteRestrictedEditText) hasViews.internalFindViewById(R.id.titleTextView));
        if (titleTextView!= null) {
            titleTextView.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    NotePageCommonItemView_.this.OnItemLongClicked(view);
                    // Returning true consumes the long press, so no further long-click handling
                    // runs for that view.
                    return true;
                }
            });
        }
        if (contentTextView!= null) {
            contentTextView.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    NotePageCommonItemView_.this.OnItemLongClicked(view);
                    return true;
                }
            });
        }
        if (rightPaddingView!= null) {
            rightPaddingView.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    NotePageCommonItemView_.this.OnItemLongClicked(view);
                    return true;
                }
            });
        }
        // Looks the title field up again as a TextView so the final local can be captured by the
        // watcher; only afterTextChanged forwards, passing the changed view and its Editable.
        final TextView view = ((TextView) hasViews.internalFindViewById(R.id.titleTextView));
        if (view!= null) {
            view.addTextChangedListener(new TextWatcher() {


                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    NotePageCommonItemView_.this.afterTitleChanged(view, editable);
                }

            });
        }
        final TextView view1 = ((TextView) hasViews.internalFindViewById(R.id.contentTextView));
        if (view1!= null) {
            view1.addTextChangedListener(new TextWatcher() {


                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    NotePageCommonItemView_.this.afterTitleChanged(view1, editable);
                }

            });
        }
        // Runs only after every field and listener above is in place, so updateContent can rely on
        // any bound view.
        updateContent();
    }

}
