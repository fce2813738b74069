/*
 * Bar of three FilterOptionButton entries (category, location and date) that shows the state of a
 * CourseSearchOption and reports taps. setCourseFilterOption stores the option and rewrites each
 * button's selected text from it. With no option set, the buttons keep the texts from their own
 * attributes. Taps on a button become a FilterOption value and go to the registered listener, if
 * there is one. The refresh and the setters both check for unbound buttons, so an option set
 * before the views exist is applied when @AfterViews runs.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.CourseSearchOption;
import com.evlanix.valtevo.model.beans.SiteInformation;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

/**
 * 课程样式罗列选项
 * 通过 {@link #setOnFilterOptionClickedListener(FilterOptionLayout.OnFilterOptionClickedListener)}
 * 可收到点击事件
 * 通过{@link #setCourseFilterOption(CourseSearchOption)}传入数据更新显示
 * @see com.evlanix.valtevo.view.FilterOptionButton
 */
@EViewGroup(R.layout.view_filter_option_layout)
public class FilterOptionLayout extends LinearLayout {

    @ViewById FilterOptionButton categoryLayout;
    @ViewById FilterOptionButton locationLayout;
    @ViewById FilterOptionButton dateLayout;

    @StringRes(R.string.filter_mainpage_filter_date_default_option)
    String dateTimeUnspecifiedString;
    @StringRes(R.string.filter_mainpage_filter_date_indicate_date)
    String dateTimeSpecifiedString;

    @StringRes(R.string.filter_mainpage_filter_category_unselected)
    String categoryUnSelectedString;

    @StringRes(R.string.filter_mainpage_filter_site_unselected)
    String siteUnselectedString;

    @StringRes(R.string.filter_mainpage_filter_site_selected)
    String siteSelectedString;

    /**
     * Current search option. Every update method reads it, and getCourseFilterOption returns it.
     */
    CourseSearchOption mCourseFilterOption;

    /**
     * Holds at most one listener: setting another replaces it, and null makes taps do nothing.
     */
    OnFilterOptionClickedListener onFilterOptionClickedListener;

    public enum FilterOption {CATEGORY, LOCATION, DATETIME}

    public interface OnFilterOptionClickedListener {
        void onFilterOptionClicked(FilterOption which);
    }

    public FilterOptionLayout(Context context) {
        this(context, null);
    }

    public FilterOptionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterOptionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * setCourseFilterOption also calls this, so the same refresh runs on binding and on every new
     * option.
     */
    @AfterViews
    protected void updateContent() {
        updateByCurFilterOptions();
    }

    public void updateByCurFilterOptions(){
        if ( mCourseFilterOption != null ) {
            updateButtonCaption();
        }
    }

    /**
     * Updates run in the order category, date, location, and each step touches only its own
     * button.
     */
    private void updateButtonCaption() {
        updateCategoryTextView();
        updateDateTextView();
        udpateLocationTextView();
    }

    private void udpateLocationTextView() {
        if (mCourseFilterOption != null) {
            // Any non-empty selected-site list shows the generic selected text rather than site
            // names. A null or empty list shows the unselected text.
            List<SiteInformation> sitesList = mCourseFilterOption.getSelectedSites();
            if (sitesList != null && sitesList.size() > 0) {
                setLocationTextView(siteSelectedString);
            } else {
                setLocationTextView(siteUnselectedString);
            }
        }
    }

    private void setLocationTextView(String addressStr) {
        if (locationLayout != null){
           locationLayout.setSelectedText(addressStr);
           // After setting the text, asks the location button's selected-text view for focus.
           locationLayout.getSelectedText().requestFocus();
        }
    }

    private void updateDateTextView() {
        if ( mCourseFilterOption != null ) {
            // Only whether getTimeSpans returns null decides the text; its content is not
            // examined.
            boolean isTimeSet = mCourseFilterOption.getTimeSpans() != null;
            setDateTextView(isTimeSet ? dateTimeSpecifiedString : dateTimeUnspecifiedString);
        }
    }

    private void setDateTextView(String timeString) {
        if (dateLayout != null)
            dateLayout.setSelectedText(timeString);
    }

    private void updateCategoryTextView(){
        if ( mCourseFilterOption != null ) {
            // With no category item the placeholder text is shown; otherwise the item's own name
            // is shown.
            if ( mCourseFilterOption.getCategoryItem() == null ) {
                setCategoryNameTextView(categoryUnSelectedString);
            } else {
                setCategoryNameTextView(mCourseFilterOption.getCategoryItem().getName());
            }
        }
    }

    private void setCategoryNameTextView(String categoryName){
        if (categoryLayout != null)
            categoryLayout.setSelectedText(categoryName);
    }

    @Click({R.id.categoryLayout})
    protected void doOpenCategoryPage() {
        notifyOnFilterOptionClicked(FilterOption.CATEGORY);
    }

    @Click({R.id.locationLayout})
    protected void doOpenLocationSelectPage() {
        notifyOnFilterOptionClicked(FilterOption.LOCATION);
    }

    @Click({R.id.dateLayout})
    protected void doOpenDateSelectDialog() {
        notifyOnFilterOptionClicked(FilterOption.DATETIME);
    }

    /**
     * For example, a tap on dateLayout arrives here as DATETIME and reaches the listener only if
     * one is set.
     */
    protected void notifyOnFilterOptionClicked(FilterOption filterOption){
        if (onFilterOptionClickedListener != null) {
            onFilterOptionClickedListener.onFilterOptionClicked(filterOption);
        }
    }

    public CourseSearchOption getCourseFilterOption() {
        return mCourseFilterOption;
    }

    /**
     * Passing null keeps the buttons' current texts, because the refresh skips a null option.
     */
    public void setCourseFilterOption(CourseSearchOption courseFilterOption){
        this.mCourseFilterOption = courseFilterOption;
        updateContent();
    }

    public void setOnFilterOptionClickedListener(OnFilterOptionClickedListener onFilterOptionClickedListener) {
        this.onFilterOptionClickedListener = onFilterOptionClickedListener;
    }


}
