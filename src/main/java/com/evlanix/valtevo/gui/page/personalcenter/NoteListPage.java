/*
 * Shows a user's notes in two lists, one for notes taken as a student and one for notes as a
 * teacher, with a radio group to switch between them. Teachers see both tabs; all other accounts
 * get only the student list, with the radio group hidden. After the views are bound, each list
 * gets its adapter, which is built and loaded once and then kept. Each resume re-selects a tab
 * from lastPage and restores the scroll state saved on pause. Tapping a row opens a details page,
 * and long-pressing a student row can delete that note in the background and then refresh the
 * list.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.android.gui.listview.RefreshableListView;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.StudentNoteListAdapter;
import com.evlanix.valtevo.adapter.TeacherNoteListAdapter;
import com.evlanix.valtevo.adapter.loader.NotificationLoader;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.model.NotesRequest;
import com.evlanix.valtevo.model.beans.Notification;
import com.evlanix.valtevo.model.beans.note.TeacherNoteInfo;
import com.evlanix.valtevo.view.NoteListItemView;
import com.evlanix.valtevo.view.StudentListViewItem;
import com.evlanix.net.JSONResultObject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EFragment
public class NoteListPage extends ActionBarPage implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	/**
	 * Remembers which tab was shown last so a teacher returns to it on resume; NONE means no tab
	 * has been shown yet.
	 */
	public enum LastPage{
		NONE,
		TEACHER_PAGE,
		STUDENT_PAGE
	}

	@ViewById	RadioGroup					noteRadioGroup;
	@ViewById	RadioButton					studentNoteButton, teacherNoteButton;

	@ViewById	FrameLayout					studentNoteLayout, teacherNoteLayout;

	@ViewById	LinearLayout				noStudentNoteLayout, noTeacherNoteLayout;

	@ViewById	RefreshableListView			studentNoteListView, teacherNoteListView;

	TeacherNoteListAdapter					mTeacherNoteListAdapter = null;

	StudentNoteListAdapter					mStudentNoteListAdapter = null;

	/**
	 * Scroll and position state of each list, taken in onPause and reapplied in onResumePage; null
	 * until the first pause.
	 */
	Parcelable								mLastTeacherListViewsState = null;

	Parcelable								mLastStudentListViewsState = null;

	LastPage lastPage = LastPage.NONE;

	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_note_list_page, container, false);
	}

	@AfterViews
	void updateContent() {

		// The student list is set up for every account, but the teacher list only for teachers, so
		// teacherNoteListView stays without an adapter otherwise.
		setupStudentNoteListViewAdapter();

		if(AccountRequest.isTeacher())
			setupTeacherNoteListViewAdapter();
	}

	private void setupStudentNoteListViewAdapter(){
		// The adapter is created and asked to load (onRefreshOrMore with null and false) only
		// while the field is null, so later setups reuse the loaded data instead of fetching
		// again.
		if (mStudentNoteListAdapter == null) {
			mStudentNoteListAdapter = new StudentNoteListAdapter(getActivity());
			mStudentNoteListAdapter.onRefreshOrMore(null, false);
		}

		if (studentNoteListView != null) {
			studentNoteListView.setAdapter(mStudentNoteListAdapter);
			studentNoteListView.setEmptyView(noStudentNoteLayout);
			// The student list gets both listeners; the teacher list below gets no long-click
			// listener, so deletion by long press is only offered on student notes.
			studentNoteListView.setOnItemClickListener(this);
			studentNoteListView.setOnItemLongClickListener(this);
		}
	}

	private void setupTeacherNoteListViewAdapter(){
		if (mTeacherNoteListAdapter == null) {
			mTeacherNoteListAdapter = new TeacherNoteListAdapter(getActivity());
			mTeacherNoteListAdapter.onRefreshOrMore(null, false);
		}

		if (teacherNoteListView != null) {
			teacherNoteListView.setAdapter(mTeacherNoteListAdapter);
			teacherNoteListView.setEmptyView(noTeacherNoteLayout);
			teacherNoteListView.setOnItemClickListener(this);
		}

	}

	@Click void studentNoteButton() {
		showAsStudentNoteList();
	}

	@Click void teacherNoteButton() {
		showAsTeacherNoteList();
	}

	@Override
	public void onSetuptActionBar(ActionBar actionBar) {
		getActivity().setTitle(R.string.note_page_title);
		super.onSetuptActionBar(actionBar);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Dropping both adapters on a switch to landscape makes the next setup build and load
		// fresh ones.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mStudentNoteListAdapter = null;
			mTeacherNoteListAdapter = null;
		}
	}



	@Override
	public void onResumePage() {
		super.onResumePage();

		// Non-teachers are always forced onto the student list. Teachers go back to the tab they
		// last saw, and NONE falls through to the teacher list.
		if(!AccountRequest.isTeacher()){
			hideRadioGroup();
			showAsStudentNoteList();
		}else{
			if(getLastPage() == LastPage.STUDENT_PAGE){
				showAsStudentNoteList();
			}else if(getLastPage() == LastPage.TEACHER_PAGE){
				showAsTeacherNoteList();
			}else{
				showAsTeacherNoteList();
			}
		}
		// This runs after the tab is chosen, so whichever list is visible gets back its saved
		// scroll position.
		restoreListViewState();

		clearEvent();	//清除本页面所有来自推送服务的事件
	}

	@Override
	public void onPause() {
		super.onPause();
		saveListViewState();
	}

	protected void restoreListViewState(){
		if(studentNoteListView != null && mLastStudentListViewsState != null)
			studentNoteListView.onRestoreInstanceState(mLastStudentListViewsState);

		if(teacherNoteListView != null && mLastTeacherListViewsState != null)
			teacherNoteListView.onRestoreInstanceState(mLastTeacherListViewsState);
	}

	protected void saveListViewState(){

		if(studentNoteListView != null)
			mLastStudentListViewsState = studentNoteListView.onSaveInstanceState();

		if(teacherNoteListView != null)
			mLastTeacherListViewsState = teacherNoteListView.onSaveInstanceState();
	}

	private void clearEvent(){
		NotificationLoader.sTheOne.clearEventByType(Notification.T_LESSON_ARCHIVE_UPDATED);
	}

	@Override
	protected boolean onRetainCustomView() {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(view instanceof NoteListItemView){
			// The adapter index is one less than the list position, so tapping list position 3
			// later refreshes adapter entry 2.
			final int pos = position - 1;
			NoteListItemView noteListItemView = (NoteListItemView)view;

			// Only teacher notes open a page here; a NoteListItemView that is not a teacher note
			// is ignored.
			if(noteListItemView.isTeacherNote()){
				TeacherNoteDetailsPage2 page2 = new TeacherNoteDetailsPage2_();
				page2.setHasShowHistoryNoteButton(true);	//显示“查看历史笔记”按钮
				page2.setNoteInfo(TeacherNoteInfo.parse(noteListItemView.getNoteJsonObject().toString()));
				page2.setFeedbackTaskListener(new TaskListener() {
					@Override
					public Object onProcessTaskMessage(TaskListener.TaskMessage taskMessage) {
						// A feedback message of type 2 from the details page reloads the teacher
						// list around the tapped entry; every other message is ignored.
						if (taskMessage != null && taskMessage.getMessageType() == 2) {
							refreshTeacherNoteListWithPosRestored(pos);
						}

						return null;
					}
				});
				PageActivity.setPage(page2, true);
			}
		}else if(view instanceof StudentListViewItem){
			// Student rows carry their note JSON as the view tag; a row without a tag does nothing
			// when tapped.
			JSONObject noteInfoJsonObject = (JSONObject)view.getTag();

			if(noteInfoJsonObject != null){
				StudentNoteDetailsPage2 page =  new StudentNoteDetailsPage2_();
				page.setNoteInfo(TeacherNoteInfo.parse(noteInfoJsonObject.toString()));
				PageActivity.setPage(page, true);
			}
		}
	}

	protected void refreshTeacherNoteListWithPosRestored(int position){
		if(mTeacherNoteListAdapter != null)
			mTeacherNoteListAdapter.refreshPageByPos(position, true);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		if(view != null && view instanceof StudentListViewItem){
			JSONObject noteInfoJsonObject = (JSONObject)view.getTag();

			// A missing tag or a lesson_id that is absent (read as -1) or negative returns false,
			// leaving the long press unhandled, so no delete dialog appears.
			if(noteInfoJsonObject == null || JSONResultObject.getIntRecursive(noteInfoJsonObject, "lesson_id", -1) < 0) {
				return false;
			}

			final int pos = position - 1;
			final int lessonId = JSONResultObject.getIntRecursive(noteInfoJsonObject, "lesson_id", -1);
			// The modal dialog is posted to run after this callback returns rather than being
			// shown from inside the long-click handler.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					if (new BlockSelectorDialog(R.layout.dialog_delete_or_cancel).doModal() == R.id.delete) {
						//删除选中笔记
						doDeleteStudentNoteItem(lessonId, pos);
					}
				}
			});
		}

		// Every other view, including teacher rows, also returns true, so their long press is
		// consumed without any action.
		return true;
	}

	/**
	 * Runs off the UI thread because syncCall blocks until the delete request finishes.
	 */
	@Background
	protected void doDeleteStudentNoteItem(int lessonId, int pos) {
		ProgressWindowHelper.showProgressWindow();

		DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(
																	NotesRequest.class, "deleteArchivesAsBuyer",
													new Object[] {lessonId},
													WebTaskListener.sDefault, "onProcessTaskMessage",
													-1L, false, true);
		// A response code of 0 means the note was deleted; any other code shows the failure
		// message. A null or non-JSON result shows no message, but the progress window is still
		// hidden and the list still refreshed.
		if(result != null && result.getData() != null && (result.getData() instanceof JSONObject)){
			int code = ((JSONObject)result.getData()).optInt("code");
			if(code == 0){
				com.evlanix.android.utils.T.showLong(R.string.string_delete_ok);
			}else{
				com.evlanix.android.utils.T.showLong(R.string.string_delete_failed);
			}
		}

		ProgressWindowHelper.hideProgressWindow();

		refreshStudentNoteList(pos);
	}

	/**
	 * REUSE runs the refresh at once when already on the UI thread and otherwise posts it there,
	 * which is needed because the caller runs in the background.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void refreshStudentNoteList(int pos){
		if(mStudentNoteListAdapter != null)
			mStudentNoteListAdapter.refreshPageByPos(pos, true);
	}

	/**
	 * Saves the tab as lastPage, then checks its radio button and shows only its layout; these
	 * views are used without null checks.
	 */
	private void showAsStudentNoteList(){
		setLastPage(LastPage.STUDENT_PAGE);
		studentNoteButton.setChecked(true);
		studentNoteLayout.setVisibility(View.VISIBLE);
		teacherNoteLayout.setVisibility(View.GONE);
	}

	private void showAsTeacherNoteList(){
		setLastPage(LastPage.TEACHER_PAGE);
		teacherNoteButton.setChecked(true);
		teacherNoteLayout.setVisibility(View.VISIBLE);
		studentNoteLayout.setVisibility(View.GONE);
	}

	private void hideRadioGroup(){
		if(noteRadioGroup != null)
			noteRadioGroup.setVisibility(View.GONE);
	}

	public LastPage getLastPage() {
		return lastPage;
	}

	public void setLastPage(LastPage lastPage) {
		this.lastPage = lastPage;
	}
}
