/*
 * Concrete FilterOptionLayout that loads its strings, inflates view_filter_option_layout into
 * itself and wires up the three buttons. The constructor's init_ registers the instance with its
 * own notifier and fills the five string fields from resources before any view exists.
 * onFinishInflate then inflates once and fires the notifier, so onViewChanged binds the buttons,
 * attaches click handlers and runs updateContent. Views created in code should come from a build
 * method, which triggers this inflation immediately.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FilterOptionLayout_
        extends FilterOptionLayout
        implements OnViewChangedListener, HasViews
{

    /**
     * Makes later onFinishInflate calls skip inflation and binding, so the buttons and their click
     * handlers are set up only once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FilterOptionLayout_(Context context) {
        super(context);
        init_();
    }

    public FilterOptionLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public FilterOptionLayout_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static FilterOptionLayout build(Context context) {
        FilterOptionLayout_ instance = new FilterOptionLayout_(context);
        // The framework calls onFinishInflate only after XML inflation, so a code-built instance
        // needs this call to get its buttons.
        instance.onFinishInflate();
        return instance;
    }

    public static FilterOptionLayout build(Context context, AttributeSet attrs) {
        FilterOptionLayout_ instance = new FilterOptionLayout_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static FilterOptionLayout build(Context context, AttributeSet attrs, int defStyle) {
        FilterOptionLayout_ instance = new FilterOptionLayout_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_filter_option_layout, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in this instance's notifier lets registerOnViewChangedListener target it; the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        // The strings are loaded here, during construction, so they are ready when updateContent
        // first reads them after binding.
        dateTimeUnspecifiedString = resources_.getString(R.string.filter_mainpage_filter_date_default_option);
        dateTimeSpecifiedString = resources_.getString(R.string.filter_mainpage_filter_date_indicate_date);
        categoryUnSelectedString = resources_.getString(R.string.filter_mainpage_filter_category_unselected);
        siteUnselectedString = resources_.getString(R.string.filter_mainpage_filter_site_unselected);
        siteSelectedString = resources_.getString(R.string.filter_mainpage_filter_site_selected);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        categoryLayout = ((FilterOptionButton) hasViews.internalFindViewById(R.id.categoryLayout));
        locationLayout = ((FilterOptionButton) hasViews.internalFindViewById(R.id.locationLayout));
        dateLayout = ((FilterOptionButton) hasViews.internalFindViewById(R.id.dateLayout));
        // Each click handler is set on the button view itself, and only when that button exists in
        // the layout. It forwards to the matching doOpen method, which maps the tap to a
        // FilterOption.
        if (dateLayout != null) {
            dateLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    doOpenDateSelectDialog();
                }

            });
        }
        if (categoryLayout != null) {
            categoryLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    doOpenCategoryPage();
                }

            });
        }
        if (locationLayout != null) {
            locationLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    doOpenLocationSelectPage();
                }

            });
        }
        // Runs last, after binding, so the refresh can find the buttons; if no option has been set
        // yet it changes nothing.
        updateContent();
    }

}
