/*
 * Shows a UserInfo's nickname and photo. setUserInfo and the @AfterViews hook both call
 * updateContent, so a user set before the views are injected is shown once injection finishes.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.UserInfo;
import com.evlanix.valtevo.picassohelp.PicassoHelp;
import com.evlanix.valtevo.utils.CommonUrlUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * A user's figure and nickname, e.g. one buyer in UserGridView.
 */
@EViewGroup(R.layout.view_simple_user_info)
public class SimpleUserInfoView extends LinearLayout {

    @ViewById
    ImageView figureImageView;

    @ViewById
    TextView userNameTextView;

    UserInfo mUserInfo;

    public SimpleUserInfoView(Context context) {
        super(context);
    }

    public SimpleUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        updateContent();
    }

    @AfterViews
    protected void updateContent() {
        // Waits until both the injected views and a user exist, so whichever arrives last does the
        // fill.
        if (userNameTextView == null || mUserInfo == null)
            return;
        userNameTextView.setText(mUserInfo.getNickName());
        // The photo URL is built from the user id, and the default figure shows while the photo
        // loads.
        PicassoHelp.load(Uri.parse(CommonUrlUtils.getUserPhotoImageUrlById(mUserInfo.getId())))
                .placeholder(R.drawable.icon_default_figure).fit().centerCrop().into(figureImageView);
    }
}
