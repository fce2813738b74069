/*
 * Shows one MailInfo as a list row: date, link-enabled title, message body and an unread marker.
 * updateContent runs after view binding and from setMailInfo, and fills the row only when both the
 * views and the mail exist. toggle switches the body between a two-line ellipsized form and
 * unlimited lines. showTimeStamp is kept as a flag and reapplied whenever content is refreshed.
 */
package com.evlanix.valtevo.view.personalcenter.mylessons;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.MailInfo;
import com.evlanix.net.Utility;

import java.util.Calendar;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

@EViewGroup(R.layout.view_mail_box_list_view_item)
public class ViewMailListItem extends LinearLayout{
    /**
     * Line count of the body in its collapsed form.
     */
    private static final int MAX_SHOWN_LINES = 2;
    @ViewById
    TextView mailDesc;

    @ViewById
    TextView unreadMark;

    @ViewById
    TextView mailTitle;

    @ViewById
    TextView mailTimeStamp;

    MailInfo mailInfo;

    /**
     * Whether the date is shown; read by resetTimeStampVisibility on every content refresh.
     */
    boolean showTimeStamp = true;

    /**
     * Records whether expand or collapse ran last; toggle flips it, so the first toggle expands.
     */
    boolean isExpaned = false;

    @ColorRes(R.color.blue_color)
    int hyperLinkColor;

    public ViewMailListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ViewMailListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewMailListItem(Context context) {
        this(context, null);
    }

    public void toggle(){
        if (!isExpaned){
            expand();
        }else {
            collapse();
        }
    }

    @AfterViews
    void updateContent(){
        // mailTimeStamp stands for bound views; a mail set before binding is shown once
        // @AfterViews calls this.
        if (mailTimeStamp != null && mailInfo != null){
            setupMailTimeStamp();
            setupMailTitle();
            setupMailContent();
            setupMailReadMark();
            // Reapplied after the content so a setShowTimeStamp call made before binding still
            // takes effect.
            resetTimeStampVisibility();
        }
    }

    private void setupMailTimeStamp() {
        if (mailTimeStamp != null){
            mailTimeStamp.setText(Utility.getYearMonthDateString(getMailTimeStamp()));
        }
    }

    private void setupMailTitle() {
        if (mailTitle != null){
            mailTitle.setText(getMailTitle());
            // LinkMovementMethod lets clickable spans in the title respond to taps.
            mailTitle.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void setupMailContent() {
        if (mailDesc != null){
            mailDesc.setText(getMailContent());
        }
    }

    private void setupMailReadMark() {
        if (unreadMark != null) {
            unreadMark.setVisibility(isRead() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Marks the stored MailInfo read and hides the marker without rebuilding the other fields;
     * mailInfo must be set first, since it is dereferenced directly.
     */
    public void setAsReadForcely() {
        getMailInfo() .setRead();
        setupMailReadMark();
    }

    private Calendar getMailTimeStamp() {
        // Without a mail the current time is used.
        return mailInfo == null ? Calendar.getInstance(Locale.CHINA) : mailInfo.getMailTimeStamp();
    }

    private CharSequence getMailTitle() {
        return mailInfo == null ? "" : mailInfo.getHyperlinkTitle(null);
    }

    private CharSequence getMailContent() {
        return mailInfo == null? "" : mailInfo.getMessage();
    }

    private boolean isRead(){
        return mailInfo == null? false: mailInfo.isRead();
    }



    private void expand() {
        isExpaned = true;
        // Integer.MAX_VALUE lifts the line limit, and a null ellipsize shows the full text.
        mailDesc.setMaxLines(Integer.MAX_VALUE);
        mailDesc.setEllipsize(null);
    }

    private void collapse(){
        isExpaned = false;
        // Cuts the body to MAX_SHOWN_LINES with an ellipsis at the end.
        mailDesc.setMaxLines(MAX_SHOWN_LINES);
        mailDesc.setEllipsize(TextUtils.TruncateAt.END);
    }

    private void showTimeStamp(){
        if (mailTimeStamp != null) {
            mailTimeStamp.setVisibility(View.VISIBLE);
        }
    }

    private void hideTimeStamp(){
        if (mailTimeStamp != null) {
            mailTimeStamp.setVisibility(View.GONE);
        }
    }


    public void setMailInfo(MailInfo mailInfo) {
        this.mailInfo = mailInfo;
        updateContent();
    }

    /**
     * Can be called at any time; null views are skipped and the flag is applied again later.
     */
    public void setShowTimeStamp(boolean showTimeStamp){
        this.showTimeStamp = showTimeStamp;
        resetTimeStampVisibility();
    }

    private void resetTimeStampVisibility() {
        if (showTimeStamp){
            showTimeStamp();
        }else {
            hideTimeStamp();
        }
    }

    public MailInfo getMailInfo(){
        return mailInfo;
    }
}
