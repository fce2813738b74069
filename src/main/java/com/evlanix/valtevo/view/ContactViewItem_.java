/*
 * Concrete ContactViewItem that inflates R.layout.view_contact_list_view_item into itself and
 * assigns the four @ViewById fields. Constructors register the instance with a private
 * OnViewChangedNotifier. onFinishInflate inflates once and fires that notifier, which calls
 * onViewChanged to look up categoryTextView, contactNumber, checkableLayout and contactName, and
 * then reruns updateContent. The static build methods create the view in code and trigger the same
 * path at once.
 */
package com.evlanix.valtevo.view;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evlanix.android.gui.CheckableLinearLayout;
import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactViewItem_
    extends ContactViewItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Set before inflating, so a second onFinishInflate call (one from build, then one from the
     * framework) does not add the layout's children twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ContactViewItem_(Context context) {
        super(context);
        init_();
    }

    public ContactViewItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ContactViewItem_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ContactViewItem build(Context context) {
        ContactViewItem_ instance = new ContactViewItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_contact_list_view_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier only for the registration call and then puts the old
        // one back, so the listener is tied to this view's notifier alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ContactViewItem build(Context context, AttributeSet attrs) {
        ContactViewItem_ instance = new ContactViewItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ContactViewItem build(Context context, AttributeSet attrs, int defStyle) {
        ContactViewItem_ instance = new ContactViewItem_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Searches only this view's own subtree, which is where the layout was inflated.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        categoryTextView = ((TextView) hasViews.internalFindViewById(R.id.pinyin_list_item_catalog));
        contactNumber = ((TextView) hasViews.internalFindViewById(R.id.contactNumber));
        checkableLayout = ((CheckableLinearLayout) hasViews.internalFindViewById(R.id.checkableLayout));
        contactName = ((TextView) hasViews.internalFindViewById(R.id.contactName));
        // If setContactInfo was called before inflation, its updateContent did nothing, and this
        // call is the one that first fills the row.
        updateContent();
    }

}
