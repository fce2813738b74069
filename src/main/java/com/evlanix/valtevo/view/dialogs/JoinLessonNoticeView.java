/*
 * Shows a join-lesson notice built from a site's address, and lets the user confirm, cancel or
 * open a page with that site's details. Content comes from setSiteInformation or setSiteId, and
 * both go through updateContent. Once the text view is bound, that code formats the address
 * directly, or first fetches the site by id and re-enters setupJoinLessonNotice when the fetch
 * returns.
 */
package com.evlanix.valtevo.view.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.sitepages.CheckSiteInformationPage;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.task.RetrieveInfoTask;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EViewGroup(R.layout.view_join_lesson_notice_layout)
public class JoinLessonNoticeView extends AbsBaseDialogView {


    @ViewById
    TextView noticeTextView;
    @StringRes(R.string.join_lesson_notice_tip_format)
    String joinLessonNoticeFormatString;

    SiteInformation siteInformation;

    /**
     * -1 means no id was given; any value from 0 up is treated as a site id that can be fetched.
     */
    int siteId = -1;

    public JoinLessonNoticeView(Context context) {
        super(context);
    }

    public JoinLessonNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JoinLessonNoticeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }



    /**
     * Runs after view binding and from both setters, so whichever happens last fills the notice; a
     * setter call before binding does nothing here because noticeTextView is still null.
     */
    @AfterViews
    protected void updateContent(){
        if(noticeTextView != null && (siteId >= 0 || siteInformation != null)){
            setupJoinLessonNotice();
        }

    }


    protected void setupJoinLessonNotice(){

        if(siteInformation == null){

            // Site details not known yet: fetch them by id, then fill in the notice
            if(siteId >= 0){
                // When the fetch returns, the loaded site is stored and this method runs again,
                // now taking the formatting branch; a null result leaves the notice text
                // unchanged.
                SiteInformation.getSiteInfoByIdAsync(siteId, new RetrieveInfoTask.OnRetrieveFinishedListener<SiteInformation>() {
                    @Override
                    public void onRetrieveFinished(SiteInformation target) {
                        if(target != null){
                            siteInformation = target;
                            setupJoinLessonNotice();

                        }
                    }
                },true);
            }

        } else if(noticeTextView != null) {
            // The format resource receives the address as its single argument and is formatted in
            // the device's default locale.
            noticeTextView.setText(String.format(Locale.getDefault(),joinLessonNoticeFormatString, siteInformation.getAddress()));
        }
    }

    @Click(R.id.check_teacher_note_linearlayout)
    protected void onCheckLocationButtonClicked(){
        // Does nothing until site details exist, since the details page is handed them; -3 is
        // reported to the dialog before switching pages.
        if(siteInformation != null){
            notifyResultToDialog(-3);
            CheckSiteInformationPage checkSiteInformationPage = new CheckSiteInformationPage();
            checkSiteInformationPage.setCheckingSiteInformation(siteInformation);
            PageActivity.setPage(checkSiteInformationPage, true);
        }
    }

    @Click(R.id.confirmButton)
    protected void onConfirmed(){
        notifyResultToDialog(-1);
    }
    @Click(R.id.cancleButton)
    protected void onCancelled(){
        notifyResultToDialog(-2);

    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
        updateContent();
    }

    public void setSiteInformation(SiteInformation siteInformation) {
        this.siteInformation = siteInformation;
        updateContent();
    }
}
