/*
 * Lists a buyer's study history for one lesson in a refreshable list, with an empty-state layout
 * when there are no entries. The list loads once both IDs are set and the views are injected. Its
 * scroll state is saved on pause and restored on resume. Tapping an entry opens the teacher note
 * details page for that lesson; for entries with no archive yet, it passes a listener that
 * refreshes that row when the details page's feedback task reports message type 2. Switching to
 * landscape discards the adapter, so the next updateContent builds and loads a new one.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.evlanix.android.gui.listview.RefreshableListView;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.StudyHistoryListAdapter;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.model.beans.StudyHistoryInfo;
import com.evlanix.valtevo.view.StudyHistoryListItemView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class StudyHistoryPage extends ActionBarPage implements AdapterView.OnItemClickListener {

    @ViewById
    RefreshableListView studyHistoryListView;

    @ViewById
    LinearLayout noStudyHistoryLayout;

    StudyHistoryListAdapter studyHistoryListAdapter;
    Parcelable studyHistoryListViewState = null;

    /**
     * -1 marks an ID as unset; updateContent waits until both are 0 or more.
     */
    private int lessonId = -1;
    private int buyerId = -1;

    @Override
    @SuppressLint("InflateParams")
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_study_history_list_page, null);
    }

    @AfterViews
    protected void updateContent(){
        if (buyerId >= 0 && lessonId >= 0 && studyHistoryListView != null) {
            // The adapter is built and its first load started only once; later calls reattach the
            // existing adapter without reloading.
            if(studyHistoryListAdapter == null){
                studyHistoryListAdapter = new StudyHistoryListAdapter(getActivity(), lessonId, buyerId);
                studyHistoryListAdapter.onRefreshOrMore(studyHistoryListView, true);
            }

            studyHistoryListView.setAdapter(studyHistoryListAdapter);
            studyHistoryListView.setEmptyView(noStudyHistoryLayout);
            studyHistoryListView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onResumePage() {
        // Restores the scroll position saved in onPause, so returning from the details page keeps
        // the user's place.
        if (studyHistoryListView != null && studyHistoryListViewState != null) {
            studyHistoryListView.onRestoreInstanceState(studyHistoryListViewState);
        }
    }

    @Override
    public void onPause() {
        if (studyHistoryListView != null) {
            studyHistoryListViewState = studyHistoryListView.onSaveInstanceState();
        }

        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Dropping the adapter makes the next updateContent create a new one and reload from
            // scratch; portrait changes keep it.
            studyHistoryListAdapter = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view != null && view instanceof StudyHistoryListItemView) {
            position--; // 列表位置偏移一位
            final StudyHistoryInfo studyHistoryInfo = ((StudyHistoryListItemView) view).getStudyHistoryInfo();
            // Rows lacking a lesson or seller ID of at least 0 are ignored.
            if(studyHistoryInfo != null && studyHistoryInfo.getCourseLessonId() >= 0 && studyHistoryInfo.getSellerId() >= 0){
                boolean hasArchiveId = studyHistoryInfo.getArchiveId() >= 0;
                // An entry opens when it already has an archive, or when it has none and its
                // seller is the current account; e.g. archive ID -1 with another seller does
                // nothing.
                if(hasArchiveId || (!hasArchiveId && AccountRequest.isMe(studyHistoryInfo.getSellerId())) ){
                    // needMonitorUpdate is true exactly when there is no archive yet.
                    doOpenStudyNoteHistoryPage(studyHistoryInfo.getCourseLessonId(), !hasArchiveId, position);
                }
            }
        }
    }

    private void doOpenStudyNoteHistoryPage(int couseLessonId, boolean needMonitorUpdate, final int position){
        TeacherNoteDetailsPage2 teacherNoteDetailsPage = new TeacherNoteDetailsPage2_();
        // Turns off the history-note button on the details page.
        teacherNoteDetailsPage.setHasShowHistoryNoteButton(false);
        teacherNoteDetailsPage.setArchiveLessonId(couseLessonId, buyerId);
        if(needMonitorUpdate) {
            teacherNoteDetailsPage.setFeedbackTaskListener(new TaskListener() {
                @Override
                public Object onProcessTaskMessage(TaskMessage taskMessage) {
                    if (taskMessage.getMessageType() == 2) {
                        if (studyHistoryListAdapter != null) {
                            // Uses the adjusted index captured at tap time, so a tap at list
                            // position 3 refreshes position 2.
                            studyHistoryListAdapter.refreshPageByPos(position, true);
                        }
                    }
                    return null;
                }
            });
        }
        PageActivity.setPage(teacherNoteDetailsPage, true);
    }

    @Override
    @SuppressLint("InflateParams")
    public void onSetuptActionBar(ActionBar actionBar) {
        getActivity().setTitle(R.string.study_history_title);
        super.onSetuptActionBar(actionBar);
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public void setBuyerId(int buyerId) {
        this.buyerId = buyerId;
    }
}
