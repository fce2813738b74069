/*
 * Shows the user's mailbox in a refreshable list and handles taps and long presses on mail rows. A
 * tap toggles the row and marks unread mail as read, both on screen and through a serial
 * background request. For two mail flags, a tap also opens a lesson page when the lesson start
 * time in the mail's note JSON has not passed. A long press opens a delete-or-cancel dialog;
 * choosing delete runs a background request and, on success, refreshes the adapter page holding
 * that row. Scroll state is saved on pause and reapplied when views are bound again, and each
 * resume clears new-mail notifications.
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

import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.android.gui.listview.RefreshableAdapter;
import com.evlanix.android.gui.listview.RefreshableListView;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.android.utils.T;
import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.MailList;
import com.evlanix.valtevo.adapter.loader.NotificationLoader;
import com.evlanix.valtevo.gui.page.joinlesson.InviteToJoinPage;
import com.evlanix.valtevo.gui.page.joinlesson.InviteToJoinPage_;
import com.evlanix.valtevo.model.MailRequest;
import com.evlanix.valtevo.model.beans.InviteToJoinInfo;
import com.evlanix.valtevo.model.beans.MailInfo;
import com.evlanix.valtevo.model.beans.Notification;
import com.evlanix.valtevo.task.LessonToJoinTask;
import com.evlanix.valtevo.view.personalcenter.mylessons.ViewMailListItem;
import com.evlanix.net.JSONResultObject;

import java.util.Calendar;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EFragment
public class MailBoxPage extends ActionBarPage implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    @ViewById
    RefreshableListView personalMailBoxListview;

    @ViewById
    View noMailView;

    /**
     * Kept across view recreation so loaded mail survives, and recreated in updateContent only
     * after it has been set to null.
     */
    RefreshableAdapter mAdapter;

    /**
     * Filled in onPause and applied in updateContent once the adapter is set again.
     */
    Parcelable lastPostionParcelabe = null;

    /**
     * Compared with MailInfo.getFlag() in handleJumpIfNeed to choose which page a tapped mail
     * opens.
     */
    private static final int TYPE_LESSON_TO_JOIN = 104;
    private static final int TYPE_LESSON_CANCELED_BY_JOINER = 105;

    @SuppressLint("InflateParams")
    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so the root's layout parameters from XML are not applied; the lint
        // warning for this is suppressed.
        return inflater.inflate(R.layout.fragment_personal_mail_box, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Only a switch to landscape drops the adapter, so the next updateContent builds and
            // loads a new MailList.
            mAdapter = null;
        }

    }

    @AfterViews
    protected void updateContent() {
        if (mAdapter == null) {
            mAdapter = new MailList(getActivity());
        }
        // Also reloads a list that holds nothing, e.g. after the login page that an expired
        // session opened over this page returns.
        if (mAdapter.isEmpty()) {
            mAdapter.refresh();
        }
        if (personalMailBoxListview != null) {
            personalMailBoxListview.setEmptyView(noMailView);
            personalMailBoxListview.setOnItemClickListener(this);
            personalMailBoxListview.setOnItemLongClickListener(this);
            // The adapter is set before onRestoreInstanceState so the saved scroll position
            // applies to the list that now holds the rows.
            personalMailBoxListview.setAdapter(mAdapter);

            if (lastPostionParcelabe != null) {
                personalMailBoxListview.onRestoreInstanceState(lastPostionParcelabe);
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (personalMailBoxListview != null) {
            lastPostionParcelabe = personalMailBoxListview.onSaveInstanceState();
        }
    }

    @Override
    public void onResumePage() {
        // Each resume only clears the new-mail notification event.
        clearEvent();
    }

    private void clearEvent() {
        NotificationLoader.sTheOne.clearEventByType(Notification.T_NEW_MAIL);
    }

    private void refreshByPosition(int position) {
        // onItemLongClick passes a value one less than the list position.
        mAdapter.refreshPageByPos(position, true);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onSetuptActionBar(ActionBar actionBar) {
        getActivity().setTitle(R.string.personal_mail_box_title);

        super.onSetuptActionBar(actionBar);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view != null && view instanceof ViewMailListItem) {
            ViewMailListItem mailView = (ViewMailListItem) view;

            // Toggles on every tap, whatever the mail's read state.
            mailView.toggle();

            MailInfo mailInfo = mailView.getMailInfo();
            // Only unread mail triggers the server request; mail that is already read is just
            // toggled and may still open a page.
            if (mailInfo != null && !mailInfo.isRead()) {

                // The row shows as read at once. If the request fails, a toast appears but the row
                // stays marked read.
                mailView.setAsReadForcely();
                updateMailStateAsRead(mailInfo);
            }

            handleJumpIfNeed(mailInfo);
        }

    }

    protected void handleJumpIfNeed(MailInfo mailInfo) {
        if (mailInfo != null) {

            // Any flag other than the two lesson types opens nothing.
            switch (mailInfo.getFlag()) {
                case TYPE_LESSON_TO_JOIN: {
                    doJumpToLessonToJoinPage(mailInfo);
                }
                break;
                case TYPE_LESSON_CANCELED_BY_JOINER: {
                    doJumpToInviteToJoinPage(mailInfo);
                }
                break;
                default: {
                }
            }
        }
    }

    private void doJumpToLessonToJoinPage(MailInfo mailInfo) {
        if (mailInfo != null) {

            // A missing start time gives null, which still opens the page. A start an hour from
            // now passes the after() test and opens the page; one an hour ago does not.
            Calendar curTime = JSONResultObject.getTimeRecursive(mailInfo.getNoteJsonObject(), "lesson_start_time");
            if (curTime == null || curTime.after(Calendar.getInstance(Locale.CHINA))) {
                // jump only if lesson not start
                int courseID = JSONResultObject.getIntRecursive(mailInfo.getNoteJsonObject(), "course_id", -1);
                int lessonID = JSONResultObject.getIntRecursive(mailInfo.getNoteJsonObject(), "lesson_id", -1);

                LessonToJoinTask.openLessonToJoinPage(lessonID, courseID);
            }
        }

    }

    private void doJumpToInviteToJoinPage(MailInfo mailInfo) {
        if (mailInfo != null) {

            Calendar curTime = JSONResultObject.getTimeRecursive(mailInfo.getNoteJsonObject(), "lesson_start_time");
            if (curTime == null || curTime.after(Calendar.getInstance(Locale.CHINA))) {
                // jump only if lesson not start
                int courseID = JSONResultObject.getIntRecursive(mailInfo.getNoteJsonObject(), "course_id", -1);
                int lessonID = JSONResultObject.getIntRecursive(mailInfo.getNoteJsonObject(), "lesson_id", -1);

                // The page is built from the same note fields as above and shown through
                // PageActivity.setPage.
                InviteToJoinInfo invitInfo = new InviteToJoinInfo(courseID, lessonID);
                InviteToJoinPage page = new InviteToJoinPage_();
                page.setInviteToJoinInfo(invitInfo);
                PageActivity.setPage(page, true);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {
        boolean result = false;
        if (view != null && view instanceof ViewMailListItem) {
            ViewMailListItem mailView = (ViewMailListItem) view;
            MailInfo mailInfo = mailView.getMailInfo();
            // Rows without a positive mail id return false, which leaves the long press
            // unconsumed.
            if (mailInfo != null && mailInfo.getMailId() > 0) {

                final int mailID = mailInfo.getMailId();
                // One less than the list position: for example, a long press at position 3 deletes
                // with pos 2 and later refreshes the page for 2.
                final int pos1 = pos - 1;
                // Posting with a 5 ms delay lets this callback return true before the dialog
                // opens. Any result of doModal other than R.id.delete leaves the mail in place.
                ThreadUtility.postOnUiThreadDelayed(new Runnable() {

                    @Override
                    public void run() {
                        int pressedButtonID = new BlockSelectorDialog(R.layout.dialog_delete_or_cancel).doModal();
                        if (pressedButtonID == R.id.delete) {
                            doDeleteMailInBackgroudTask(pos1, mailID);
                        }

                    }
                }, 5);

                result = true;
            }
        }

        return result;
    }

    protected void updateMailStateAsRead(MailInfo mailInfo) {
        doSetMailReadInBackgourndTask(mailInfo.getMailId());
    }

    /**
     * serial makes calls with the same serial id run one at a time, in call order, on a background
     * thread.
     */
    @Background(serial = "doSetMailReadInBackgourndTask")
    protected void doSetMailReadInBackgourndTask(int mailId) {
        ProgressWindowHelper.showProgressWindow();
        // Waits on this background thread for the request's result.
        Object resultObject = TaskManager.sTheOne.startSyncTask(MailRequest.class, "getMailByID", new Object[]{mailId}, WebTaskListener.sDefault,
                "onProcessTaskMessage", false, true);

        // The progress window is hidden before the result is checked, so it closes on failure too.
        ProgressWindowHelper.hideProgressWindow();
        // A null result, a result that is not a JSONObject, or a missing code (read as -1) all
        // count as failure, just like a nonzero code.
        if (resultObject == null || !(resultObject instanceof JSONObject) || JSONResultObject.getIntRecursive((JSONObject) resultObject, "code", -1) != 0) {
            T.showLong(R.string.personal_mail_box_set_as_read_failed);
        }
    }

    @Background(serial = "doDeleteMailInBackgroudTask")
    protected void doDeleteMailInBackgroudTask(int pos, int mailID) {
        ProgressWindowHelper.showProgressWindow();
        Object resultObject = TaskManager.sTheOne.startSyncTask(MailRequest.class, "deleteMailByID", new Object[]{mailID}, WebTaskListener.sDefault,
                "onProcessTaskMessage", false, true);
        ProgressWindowHelper.hideProgressWindow();
        // Success needs a JSONObject whose code is 0; every other outcome takes the failure
        // branch.
        if (resultObject != null && (resultObject instanceof JSONObject) && JSONResultObject.getIntRecursive((JSONObject) resultObject, "code", -1) == 0) {
            // DELETE MAIL OK
            doWhenDeleteMailOK(pos);
        } else {
            // DELETE MAIL FAILED
            doWhenDeleteMailFailed();
        }
    }

    /**
     * REUSE runs the method directly when already on the main thread. Called from the background
     * task, it is posted to the main thread instead.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void doWhenDeleteMailOK(int pos) {
        T.showLong(R.string.personal_mail_box_delete_succeed);
        refreshByPosition(pos);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void doWhenDeleteMailFailed() {
        T.showLong(R.string.personal_mail_box_delete_failed);
    }

}
