/*
 * A bar showing a title, a description and an optional right arrow, configured from layout
 * attributes or setters. The constructor reads the attributes into fields before any child view
 * exists, and updateContent applies them once the views are bound. Each setter stores its value
 * and refreshes the matching view when that view is present.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.valtevo.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 通用的标题条
 */
@EViewGroup(R.layout.view_common_rect_bar)
public class CommonRectBarView extends LinearLayout {
    /**
     * Defaults kept when the colour attributes are absent.
     */
    int titleColor = 0xE5707070;
    int descColor = 0xE5707070;

    @ViewById
    TextView titleTextView;

    @ViewById
    TextView descTextView;

    @ViewById
    ImageView rightArrowImageView;

    String title = "";
    String desc = "";
    /**
     * Shown by default unless the attribute turns it off.
     */
    boolean hasRightArrow = true;

    public CommonRectBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initThis(attrs);
    }

    public CommonRectBarView(Context context) {
        this(context, null);
    }

    public CommonRectBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initThis(AttributeSet attrs) {
        // In the layout editor the attributes are not read, so the preview shows the field
        // defaults.
        if (isInEditMode()) {
            return;
        }

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CommonRectBarView);
        if (typedArray != null) {
            int attributeResId = -1;
            // Attributes are read by index 0 to 4 in the styleable's order. A text or colour given
            // as a resource reference has a positive id and is resolved through resources;
            // otherwise the literal value is used. An absent text attribute makes getString return
            // null, which replaces the empty default.
            attributeResId = typedArray.getResourceId(0, -1);
            title = attributeResId > 0? typedArray.getResources().getString(attributeResId) : typedArray.getString(0);
           
            attributeResId = typedArray.getResourceId(1, -1);
            desc = attributeResId > 0 ? typedArray.getResources().getString(attributeResId) : typedArray.getString(1);
           
            attributeResId = typedArray.getResourceId(2, -1);
            titleColor = attributeResId > 0 ? typedArray.getResources().getColor(attributeResId) : typedArray.getColor(2, titleColor);
           
            attributeResId = typedArray.getResourceId(3, -1);
            descColor = attributeResId > 0 ? typedArray.getResources().getColor(attributeResId) : typedArray.getColor(3, descColor);

            hasRightArrow = typedArray.getBoolean(4, hasRightArrow);

            // Recycled after the last read, since the array goes back to a shared pool.
            typedArray.recycle();
        }
    }

    @AfterViews
    protected void updateContent(){
        setupTitle();
        setupDesc();
        setupRightArrowState();
    }

    private void setupTitle(){
        if(titleTextView != null) {
            titleTextView.setText(title);
            titleTextView.setTextColor(titleColor);
        }
    }

    private void setupDesc(){
        if(descTextView != null) {
            descTextView.setText(desc);
            descTextView.setTextColor(descColor);
        }
    }

    private void setupRightArrowState(){
        if(rightArrowImageView != null){
            // INVISIBLE rather than GONE keeps the arrow's space in the layout.
            rightArrowImageView.setVisibility(hasRightArrow?View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Before binding only the field changes; updateContent applies it later.
     */
    public void setTitle(String title) {
        this.title = title;
        setupTitle();
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        setupTitle();
    }

    public void setDesc(String desc) {
        this.desc = desc;
        setupDesc();
    }

    public void setDescColor(int descColor) {
        this.descColor = descColor;
        setupDesc();
    }

    public void setHasRightArrow(boolean hasRightArrow) {
        this.hasRightArrow = hasRightArrow;
        setupRightArrowState();
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isHasRightArrow() {
        return hasRightArrow;
    }

    /**
     * Unlike the other setters, this one needs the views bound before it is called.
     */
    public void setRightArrowDrawable(@DrawableRes int drawableResId){
        rightArrowImageView.setImageResource(drawableResId);
    }

    public void setRightArrowDrawable(Drawable drawable){
        rightArrowImageView.setImageDrawable(drawable);
    }
}
