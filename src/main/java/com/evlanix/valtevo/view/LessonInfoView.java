/*
 * Inflates view_lesson_info and offers a setter for each field, some taking values directly and
 * some looking them up by id. setSmallUserName and setAddress(int) fetch a UserInfo or
 * SiteInformation asynchronously and post the text update to this view's queue, so the text may
 * appear after the call returns. A slower lookup can overwrite a value set directly later. Figures
 * load through PicassoHelp, with the default figure as placeholder.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.model.beans.UserInfo;
import com.evlanix.valtevo.picassohelp.PicassoHelp;
import com.evlanix.valtevo.task.RetrieveInfoTask;
import com.evlanix.valtevo.utils.CommonUrlUtils;

import java.util.Calendar;

/**
 * The summary of one lesson (view_lesson_info): a user's figure and sex, a name (the user or the
 * course), a smaller second name, the time span and the site address.
 */
public class LessonInfoView extends LinearLayout {

    private final ImageView mFigureImageView;
    private final TextView  mNameTextView;
    private final TextView  mSmallNameTextView;
    private final ImageView mSexIndicator;
    private final TextView  mTimeSpanTextView;
    private final TextView  mAddressTextView;

    public LessonInfoView(Context context) {
        this(context, null);
    }

    public LessonInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical orientation is set before the layout's children are merged into this view.
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_lesson_info, this, true);
        mFigureImageView = (ImageView) findViewById(R.id.figureImageView);
        mNameTextView = (TextView) findViewById(R.id.nameTextView);
        mSmallNameTextView = (TextView) findViewById(R.id.smallNameTextView);
        mSexIndicator = (ImageView) findViewById(R.id.sexIndicator);
        mTimeSpanTextView = (TextView) findViewById(R.id.timeSpanTextView);
        mAddressTextView = (TextView) findViewById(R.id.addressTextView);
    }

    public void setName(String name) {
        mNameTextView.setText(name);
    }

    /**
     * @param rounded whether the name is put in round brackets
     */
    public void setSmallName(String name, boolean rounded) {
        // Forced visible on every call; nothing in this class hides it again. For example, Tom
        // with rounded true shows (Tom).
        mSmallNameTextView.setVisibility(View.VISIBLE);
        mSmallNameTextView.setText(rounded ? "(" + name + ")" : name);
    }

    /** The small name is the nickname of the user, fetched by id. */
    public void setSmallUserName(int userId, final boolean rounded) {
        UserInfo.getUserInfoById(userId, new RetrieveInfoTask.OnRetrieveFinishedListener<UserInfo>() {
            @Override
            public void onRetrieveFinished(final UserInfo info) {
                // A lookup that returns null info leaves the current small name untouched.
                if (info != null) {
                    // The callback may run off the UI thread, so the text change goes through post
                    // to run on this view's thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setSmallName(info.getNickName(), rounded);
                        }
                    });
                }
            }
        });
    }

    public void setAddress(String address) {
        mAddressTextView.setText(address);
    }

    /** The address of the site, fetched by id. */
    public void setAddress(int siteId) {
        SiteInformation.getSiteInfoByIdAsync(siteId, new RetrieveInfoTask.OnRetrieveFinishedListener<SiteInformation>() {
            @Override
            public void onRetrieveFinished(final SiteInformation info) {
                if (info != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // The fetched address is shortened by Utility.getShortAddress before
                            // it is shown.
                            setAddress(Utility.getShortAddress(info.getAddress()));
                        }
                    });
                }
            }
        });
    }

    public void setDateTimeSpan(Calendar start, Calendar end) {
        // If either end is missing, the span is cleared instead of showing only half of it.
        mTimeSpanTextView.setText(start == null || end == null ? "" : Utility.parseTimeSpanString(start, end));
    }

    /** The user's figure; a negative id shows the default figure. */
    public void setFigureId(int userId) {
        // A negative id needs no request and shows the bundled image directly. Both branches crop
        // the image to fill the view.
        if (userId < 0) {
            PicassoHelp.load(R.drawable.icon_default_figure).fit().centerCrop().into(mFigureImageView);
        } else {
            PicassoHelp.load(Uri.parse(CommonUrlUtils.getUserPhotoImageUrlById(userId)))
                    .placeholder(R.drawable.icon_default_figure).fit().centerCrop().into(mFigureImageView);
        }
    }

    /** Image level 1 for male, 0 for female. */
    public void setMale(boolean male) {
        // The indicator's drawable chooses its image from the level, so it must define levels 0
        // and 1.
        mSexIndicator.setImageLevel(male ? 1 : 0);
    }

    public void setShowSexIndicator(boolean show) {
        // GONE also drops the indicator's space from the layout.
        mSexIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
