/*
 * Row view for one personal-center entry. A PersonalCenterItemBean supplies an icon resource, a
 * caption resource and an event flag, and updateContent copies them into icon, captionTextView and
 * indicator. updateContent runs once the views are bound and again on each
 * setPersonalCenterItemBean, so the bean can be set before or after inflation.
 */
package com.evlanix.valtevo.view.personalcenter.mylessons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_personal_center_item)
public class ViewPersonalCenterItem extends FrameLayout {
    
    @ViewById
    ImageView icon;

    @ViewById
    TextView  captionTextView;
    
    @ViewById
    ImageView indicator; //消息提示
    
    PersonalCenterItemBean personalCenterItemBean;
    
    public ViewPersonalCenterItem(Context context) {
        super(context);
    }
    
    public ViewPersonalCenterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @AfterViews
    @UiThread
    protected void updateContent() {
        
        // Does nothing until both the bound views and the bean exist. Only icon is checked, so
        // captionTextView and indicator are expected to be bound along with it.
        if(icon != null && personalCenterItemBean != null) {
            
            icon.setImageResource(personalCenterItemBean.getIconResId());
            captionTextView.setText(personalCenterItemBean.getCaptionResId());
            // GONE, unlike INVISIBLE, also removes the indicator's space from the layout.
            indicator.setVisibility((personalCenterItemBean.isHasEvent()) ? View.VISIBLE : View.GONE); //有提示时显示
        }
    }
    
    
    public PersonalCenterItemBean getPersonalCenterItemBean() {
        return personalCenterItemBean;
    }
    
    public void setPersonalCenterItemBean(PersonalCenterItemBean personalCenterItemBean) {
        
        // Passing null stores null, but updateContent then returns early, so the views keep
        // showing the previous values.
        this.personalCenterItemBean = personalCenterItemBean;
        updateContent();
    }

}
