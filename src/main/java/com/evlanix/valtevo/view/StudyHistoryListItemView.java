/*
 * List row that shows one StudyHistoryInfo: course name, photo, teacher, time span, site address
 * and a mark for entries that have no archive. The info can be set before or after the child views
 * are bound. setStudyHistoryInfo stores it, and updateContent is called both from that setter and
 * after binding, but does nothing until figure and the info are both present. The address is
 * fetched asynchronously through SiteManager and applied only if the row still shows the same
 * info.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.gui.FitSizeImageView;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.SiteManager;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.model.beans.StudyHistoryInfo;
import com.evlanix.valtevo.picassohelp.PicassoHelp;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_study_history_list_item)
public class StudyHistoryListItemView extends LinearLayout {

    public StudyHistoryListItemView(Context context) {
        super(context);
    }

    public StudyHistoryListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StudyHistoryListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @ViewById(R.id.course_name_text_view)
    TextView courseName;
    @ViewById(R.id.figure_image_view)
    FitSizeImageView figure;
    @ViewById
    TextView notAddedMark;
    @ViewById(R.id.teacher_name_text_view)
    TextView teacherName;
    @ViewById(R.id.time_text_view)
    TextView timeTextView;
    @ViewById(R.id.site_text_view)
    TextView addressTextView;

    /**
     * Current entry; it is also the reference the asynchronous address callback compares against.
     */
    StudyHistoryInfo studyHistoryInfo;

    @AfterViews
    protected void updateContent() {
        // figure serves as the sign that the views are bound; each setup step still checks its own
        // view.
        if (figure != null && studyHistoryInfo != null) {
            setupCourseName();
            setupFingure();
            setupTeacherName();
            setupTimeSpan();
            setupAddress();
            setupNoteAddedMark();
        }
    }

    private void setupNoteAddedMark() {
        if (notAddedMark != null) {
            // An archive id of 0 or more counts as added and hides the mark; a negative id shows
            // it.
            notAddedMark.setVisibility(hasArchiveAdded() ? GONE : VISIBLE);
        }
    }

    private void setupAddress() {
        if (addressTextView != null) {
            // Captures the entry that was requested, so a late reply for an older entry is ignored
            // once the row has been reused for another one.
            final StudyHistoryInfo requestedInfo = studyHistoryInfo;
            SiteManager.sTheOne.getSiteInfomationByIdAsync(requestedInfo.getLessonSiteId()
                , new SiteManager.OnGotSiteInformationListener() {
                    @Override
                    public void onGotSiteInformationListener(SiteInformation information) {
                        // Reference comparison: if setStudyHistoryInfo was called while the lookup
                        // ran, the callback leaves the address text alone.
                        if (information != null && studyHistoryInfo == requestedInfo) {
                            addressTextView.setText(information.getAddress());
                        }
                    }
                });
        }
    }

    private void setupTimeSpan() {
        String startTimeString = studyHistoryInfo.getStartTimeString();
        String endTimeString = studyHistoryInfo.getEndTimeString();
        // Both strings must be non-empty; otherwise the previous text stays in place.
        if (timeTextView != null && !TextUtils.isEmpty(startTimeString)
                && !TextUtils.isEmpty(endTimeString)){
            timeTextView.setText(Utility.parseTimeSpanString(startTimeString, endTimeString));
        }

    }

    private void setupTeacherName() {
        if (teacherName != null) {
            teacherName.setText(studyHistoryInfo.getTeacherName());
        }
    }

    private void setupFingure() {
        if (figure != null) {
            String photoUrl = studyHistoryInfo.getPhotoUrl();
            // An empty URL skips loading and leaves the image view as it was.
            if (!TextUtils.isEmpty(photoUrl)) {
                PicassoHelp.load(photoUrl).centerCrop().fit().into(figure);
            }
        }
    }

    private void setupCourseName() {
        if (courseName != null) {
            courseName.setText(studyHistoryInfo.getCourseName());
        }
    }

    private boolean hasArchiveAdded() {
        return studyHistoryInfo != null && studyHistoryInfo.getArchiveId() >= 0;
    }

    public void setStudyHistoryInfo(StudyHistoryInfo studyHistoryInfo) {
        this.studyHistoryInfo = studyHistoryInfo;
        updateContent();
    }

    public StudyHistoryInfo getStudyHistoryInfo() {
        return studyHistoryInfo;
    }
}
