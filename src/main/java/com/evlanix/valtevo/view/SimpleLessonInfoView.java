/*
 * Inflates view_simple_lesson_info and fills the teacher's figure and name, the course name and
 * the short site address. The fields can be set one by one, or all at once from an OrderInfo.
 * setOrderInfo reads the order's seller and site JSON, falling back to empty text and the default
 * figure when either is missing.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.OrderInfo;
import com.evlanix.valtevo.picassohelp.PicassoHelp;
import com.evlanix.valtevo.utils.CommonUrlUtils;

import org.json.JSONObject;

/**
 * A short lesson summary (view_simple_lesson_info): the teacher's figure and name, the course name
 * and the site address.
 */
public class SimpleLessonInfoView extends LinearLayout {

    private final ImageView mFigureImageView;
    private final TextView  mCourseNameTextView;
    private final TextView  mTeacherNameTextView;
    private final TextView  mAddressTextView;

    public SimpleLessonInfoView(Context context) {
        this(context, null);
    }

    public SimpleLessonInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Orientation is set before the layout's children are merged into this view.
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_simple_lesson_info, this, true);
        mFigureImageView = (ImageView) findViewById(R.id.figureImageView);
        mCourseNameTextView = (TextView) findViewById(R.id.course_name);
        mTeacherNameTextView = (TextView) findViewById(R.id.teacherName);
        mAddressTextView = (TextView) findViewById(R.id.addressTextView);
    }

    public void setCourseName(String name) {
        mCourseNameTextView.setText(name);
    }

    public void setTeacherName(String name) {
        mTeacherNameTextView.setText(name);
    }

    public void setAddress(String address) {
        mAddressTextView.setText(address);
    }

    /** The teacher's figure; a negative id shows the default figure. */
    public void setFigureId(int userId) {
        if (userId < 0) {
            // A negative id needs no request and shows the bundled default figure. The other
            // branch keeps that figure as a placeholder until the photo loads.
            PicassoHelp.load(R.drawable.icon_default_figure).fit().centerCrop().into(mFigureImageView);
        } else {
            PicassoHelp.load(Uri.parse(CommonUrlUtils.getUserPhotoImageUrlById(userId)))
                    .placeholder(R.drawable.icon_default_figure).fit().centerCrop().into(mFigureImageView);
        }
    }

    /** Shows the order's course, teacher and site. */
    public void setOrderInfo(OrderInfo orderInfo) {
        // orderInfo must not be null; only its seller and site parts are null-checked.
        setCourseName(orderInfo.getCourseName());
        JSONObject seller = orderInfo.getSellerInfo();
        setTeacherName(seller == null ? "" : seller.optString("nickname"));
        // A seller without an id gives -1, which setFigureId turns into the default figure.
        setFigureId(seller == null ? -1 : seller.optInt("id", -1));
        JSONObject site = orderInfo.getSiteInfo();
        // With no site info the address stays blank. Otherwise the address string is shortened by
        // Utility.getShortAddress.
        setAddress(site == null ? "" : Utility.getShortAddress(site.optString("address")));
    }
}
