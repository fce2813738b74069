/*
 * Row button with an icon, a caption and a selected-value text, used as one entry of
 * FilterOptionLayout. The constructor reads the initial icon and texts from XML attributes into
 * fields, because the child views are not bound yet. Once they are bound, updateContext copies
 * those fields into the views. The public setters change the views directly and do nothing while a
 * view is still null.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.valtevo.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 课程搜索选项按钮
 * @see FilterOptionLayout
 *
 */
@EViewGroup(R.layout.view_filter_option_button)
public class FilterOptionButton extends LinearLayout {

    @ViewById ImageView icon;
    @ViewById TextView captionTextView;
    @ViewById TextView selectedText;

    int iconResId = -1;
    String captionTextString = "";
    String selectedTextString = "";

    public FilterOptionButton(Context context) {
        this(context , null);
    }

    public FilterOptionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public FilterOptionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        retrieveAttris(attrs);
    }

    /**
     * Reads indices 0 (icon), 1 (caption) and 2 (selected text) of the FilterOptionButton
     * styleable. With null attrs the fields keep their defaults, so the icon id stays -1; with
     * attrs but no icon attribute it becomes 0.
     */
    private void retrieveAttris(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FilterOptionButton);
            int id = 0;
            try {
                iconResId = a.getResourceId(0, 0);

                // A text attribute given as a resource reference is resolved through the
                // resources. A literal value has no resource id, so it falls back to getString,
                // which returns the raw text.
                id = a.getResourceId(1, -1);
                captionTextString = id > 0 ? a.getResources().getString(id) : a.getString(1);

                id = a.getResourceId(2, -1);
                selectedTextString = id > 0 ? a.getResources().getString(id) : a.getString(2);

            } catch (Exception e) {
            } finally {
                if (a != null) {
                    // Recycling in finally returns the TypedArray even when reading it throws.
                    a.recycle();
                }
            }
        }
    }

    /**
     * Runs once the child views are bound, pushing the values captured from attributes into them.
     */
    @AfterViews
    protected void updateContext() {
        setIconImageResId(iconResId);
        setCaptionText(captionTextString);
        setSelectedText(selectedTextString);
    }

    public void setIconImageResId(int imageResId){
        if(icon != null)
            icon.setImageResource(imageResId);
    }

    public void setCaptionText(String caption){
        if(captionTextView != null)
            captionTextView.setText(caption);
    }

    public void setCaptionText(int captionResId){
        if(captionTextView != null)
            captionTextView.setText(captionResId);
    }

    public void setSelectedText(String string){
        if(selectedText != null)
            selectedText.setText(string);
    }

    /**
     * Unlike setCaptionText(int), this resolves the string first and then goes through the
     * null-checked String setter.
     */
    public void setSelectedText(int stringResId){
        setSelectedText(getContext().getString(stringResId));
    }

    public TextView getSelectedText() {
        return selectedText;
    }

}
