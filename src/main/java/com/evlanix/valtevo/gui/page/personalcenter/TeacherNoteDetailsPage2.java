/*
 * Shows one teacher's note about a lesson and lets the seller who owns it edit and resubmit it.
 * The note either arrives through setNoteInfo or is loaded in the background from the lesson and
 * buyer ids given to setArchiveLessonId. Either way updateContent fills every view from
 * teacherNoteInfo and enables the inputs only when isMe holds. Submitting reads the views back
 * into a field map and sends it only if it differs from teacherNoteInfo; a success code replaces
 * the note and clears the cached archive entry. Leaving with unsaved edits asks for confirmation
 * first.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evlanix.android.gui.CheckableImageViewRadioGroup;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.locale.LocaleUtils;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.model.NotesRequest;
import com.evlanix.valtevo.model.beans.UserInfo;
import com.evlanix.valtevo.model.beans.note.TeacherNoteInfo;
import com.evlanix.valtevo.task.RetrieveInfoTask;
import com.evlanix.valtevo.view.CommonSelectorDialog;
import com.evlanix.net.JSONResultObject;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EFragment
public class TeacherNoteDetailsPage2 extends ActionBarPage {

	/**
	 * This optional listener joins the submit chain after the default web listener and before the
	 * page's own result handler. It may stay null.
	 */
	TaskListener feedbackTaskListener;

	/**
	 * The note on display is also the baseline that hasModificationInThisPage compares the views
	 * against. Most helpers read it without a null check, so they may only run once it is set.
	 */
	TeacherNoteInfo teacherNoteInfo;
	@ViewById
	TextView locationTextView;
	@ViewById
	TextView studentNameTextView;
	@ViewById
	RadioGroup studentLevelRadioGroup;
	@ViewById
	RadioButton level1;
	@ViewById
	RadioButton level2;
	@ViewById
	RadioButton level3;
	@ViewById
	EditText lessonTaughtEditText;
	@ViewById
	EditText reviewEditText;
	@ViewById
	EditText reviewForSellerEditText;
	@ViewById
	EditText reviewContentForLearnersEditText;
	@ViewById
	CheckableImageViewRadioGroup lessonTaugtStatus;
	@ViewById
	CheckableImageViewRadioGroup linteningSkillLevel;
	@ViewById
	CheckableImageViewRadioGroup speakingSkillLevel;
	@ViewById
	CheckableImageViewRadioGroup readingSkillLevel;
	@ViewById
	CheckableImageViewRadioGroup writingSkillLevel;
	@ViewById
	ScrollView scrollView;

	@ViewById
	View submitButton;

	/**
	 * These ids load the note when none was passed in. The value -1 means unset, and updateContent
	 * fetches only when both are zero or greater.
	 */
	int archiveLessonId = -1;
	int buyerId = -1;

	/**
	 * onSetuptActionBar reads this flag, so it must be set before the action bar is built for the
	 * history button to appear.
	 */
	boolean hasShowHistoryNoteButton = false;
	/**
	 * True when the resolved seller id is the current account. It gates the inputs, the submit
	 * button's visibility and the leave-page prompt.
	 */
	boolean isMe = false;

	@Override
	public View onCreatePageView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

		// The resize mode makes the soft keyboard shrink the window instead of covering the lower
		// edit fields.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		return layoutInflater.inflate(R.layout.fragment_teacher_note_page2, null);
	}

	@SuppressLint("InflateParams")
	@Override
	public void onSetuptActionBar(ActionBar actionbar) {
		// getCourseName returns an empty string while no note is set; setupPageTitle sets the
		// title again once the note arrives.
		getActivity().setTitle(getCourseName());

		if (this.isHasShowHistoryNoteButton()) {

			// The layout and image must be swapped before super builds the bar; the right button
			// then reaches onAciontBarRightButtonClicked.
			this.mActionBarLayoutId = R.layout.action_bar_with_right_button;
			this.mRightImageButtonResourceId = R.drawable.action_bar_right_image_history_note;
		}
		super.onSetuptActionBar(actionbar);
	}

	@Override
	public void onResumePage() {
		super.onResumePage();
	}

	/**
	 * This runs once the views are bound and again from setNoteInfo and setArchiveLessonId. Those
	 * may be called before the views exist or from the background load. REUSE runs the body
	 * directly when already on the UI thread and posts it otherwise.
	 */
	@AfterViews
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void updateContent() {

		// Rendering needs both the note and the bound views. Without a note, the method falls back
		// to loading by ids, and the loaded note comes back through setNoteInfo, which re-enters
		// this method.
		if (teacherNoteInfo != null && studentNameTextView != null) {

			// isMe is computed first because every setup call below reads it to enable or disable
			// its control.
			isMe = AccountRequest.isMe(this.getSellerId());

			this.setupLocation();
			this.setupGrade();
			this.setupLessonTaught();
			this.setupLessonTaughtStatus();
			this.setupListeningSkillLvl();
			this.setupSpeakingSkillLvl();
			this.setupReadingSkillLvl();
			this.setupWritingSkillLvl();
			this.setupReview();
			this.setupReviewForSeller();
			this.setupContent();
			this.updateAddButtonVisibility();
			this.updateRadioButtonStatus();
			this.setupStudentName();
			this.setupPageTitle();
		} else {
			// This branch is reached both when there is no note and when the views are not bound
			// yet. A fetch starts only when both ids were set.
			if (this.archiveLessonId >= 0 && this.buyerId >= 0) {
				this.retrieveNoteInfoByLessonId(archiveLessonId, buyerId);
			}
		}
	}

	private void setupLocation() {
		locationTextView.setText(this.getAddress());
	}

	private void setupGrade() {

		// Grades 1 to 3 map to the three radio buttons. Any other value leaves the group's current
		// check unchanged.
		switch (this.getSettleGrade()) {
		case 1:
			studentLevelRadioGroup.check(R.id.level1);
			break;
		case 2:
			studentLevelRadioGroup.check(R.id.level2);
			break;
		case 3:
			studentLevelRadioGroup.check(R.id.level3);
			break;
		}
	}

	private void setupLessonTaught() {

		this.lessonTaughtEditText.setEnabled(this.isMe);
		this.lessonTaughtEditText.setText(teacherNoteInfo.getLesson_taught());
	}

	private void setupLessonTaughtStatus() {

		this.lessonTaugtStatus.setEnabled(this.isMe);
		this.lessonTaugtStatus.checkByIndex(teacherNoteInfo.getStatus());
	}

	private void setupWritingSkillLvl() {

		this.writingSkillLevel.setEnabled(this.isMe);
		this.writingSkillLevel.checkByIndex(teacherNoteInfo.getWriting());
	}

	private void setupReadingSkillLvl() {

		this.readingSkillLevel.setEnabled(this.isMe);
		this.readingSkillLevel.checkByIndex(teacherNoteInfo.getReading());
	}

	private void setupSpeakingSkillLvl() {

		this.speakingSkillLevel.setEnabled(this.isMe);
		this.speakingSkillLevel.checkByIndex(teacherNoteInfo.getSpeaking());
	}

	private void setupListeningSkillLvl() {

		this.linteningSkillLevel.setEnabled(this.isMe);
		this.linteningSkillLevel.checkByIndex(teacherNoteInfo.getListening());
	}

	private void setupPageTitle() {

		if (getTitleTextView() != null) {
			getTitleTextView().setText(getCourseName());
		}
	}

	private void updateRadioButtonStatus() {

		this.level1.setEnabled(this.isMe);
		this.level2.setEnabled(this.isMe);
		this.level3.setEnabled(this.isMe);
	}

	private int getLessonID() {

		return teacherNoteInfo.getLesson_id();
	}

	private void updateAddButtonVisibility() {
		this.submitButton.setVisibility(isMe ? View.VISIBLE : View.GONE);
	}

	private void setupReview() {
		this.reviewEditText.setEnabled(this.isMe);
		this.reviewEditText.setText(teacherNoteInfo.getReview());
	}

	private void setupReviewForSeller() {
		this.reviewForSellerEditText.setEnabled(this.isMe);
		this.reviewForSellerEditText.setText(teacherNoteInfo.getReview_seller_only());
	}

	private void setupContent() {
		this.reviewContentForLearnersEditText.setEnabled(this.isMe);
		this.reviewContentForLearnersEditText.setText(teacherNoteInfo.getContent());
	}

	protected void setupStudentName() {

		// The buyer's user info arrives through a callback. setStudentName's @UiThread annotation
		// moves the text update onto the UI thread if the callback runs elsewhere.
		UserInfo.getUserInfoById(getBuyerId(), new RetrieveInfoTask.OnRetrieveFinishedListener<UserInfo>() {

			@Override
			public void onRetrieveFinished(UserInfo userInfo) {

				setStudentName(userInfo.getNickName());
			}
		}, true);
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void setStudentName(String nickName) {

		studentNameTextView.setText(nickName);
	}

	private String getCourseName() {

		// course_name为空是默认使用subject
		String result = "";
		// The result is empty before any note is set, which is the case when the action bar is
		// built while a load by ids is still pending.
		if (null == teacherNoteInfo) {
			return result;
		}
		result = teacherNoteInfo.getCourse_name();
		if (TextUtils.isEmpty(result)) {
			result = teacherNoteInfo.getSubject();
		}
		return result;
	}

	/**
	 * Each of the English and site addresses falls back to the plain address when empty. The site
	 * address wins in a China locale or when the English one is still empty; otherwise the English
	 * one wins. For example, with the site address empty, the English address "X" and a non-China
	 * locale, the result is "X"; in a China locale the same note gives the plain address.
	 */
	private String getAddress() {

		String address = teacherNoteInfo.getAddress();
		String enAddress = TextUtils.isEmpty(teacherNoteInfo.getEn_adress()) ? address : teacherNoteInfo.getEn_adress();
		String siteAddress = TextUtils.isEmpty(teacherNoteInfo.getSite_adress()) ? address
				: teacherNoteInfo.getSite_adress();
		siteAddress = (LocaleUtils.isLocaleChina() || TextUtils.isEmpty(enAddress)) ? siteAddress : enAddress;
		return siteAddress;
	}

	/**
	 * The result is 0 when no level is checked, and that 0 is then sent as "grade".
	 */
	private int getSettleGradeVlue() {
		int id = this.studentLevelRadioGroup.getCheckedRadioButtonId();

		switch (id) {
		case R.id.level1:
			return 1;
		case R.id.level2:
			return 2;
		case R.id.level3:
			return 3;
		default:
			return 0;
		}
	}

	private int getSettleStatus() {

		return this.lessonTaugtStatus.getCheckedIndex();
	}

	private int getSettleListening() {
		return this.linteningSkillLevel.getCheckedIndex();
	}

	private int getSettleSpeaking() {

		return this.speakingSkillLevel.getCheckedIndex();
	}

	private int getSettleWriting() {

		return this.writingSkillLevel.getCheckedIndex();
	}

	private int getSettleReading() {

		return this.readingSkillLevel.getCheckedIndex();
	}

	private String getSettleLessonTauaght() {

		return this.lessonTaughtEditText.getText().toString();
	}

	private String getSettleReview() {

		return this.reviewEditText.getText().toString();
	}

	private String getSettleReviewForSeller() {

		return this.reviewForSellerEditText.getText().toString();
	}

	private String getSettleContent() {

		return this.reviewContentForLearnersEditText.getText().toString();
	}

	private int getSettleGrade() {
		return teacherNoteInfo.getGrade();
	}

	private int getBuyerId() {

		return teacherNoteInfo.getBuyer_id();
	}

	private int getSellerId() {

		int sellerId = teacherNoteInfo.getSeller_id();
		// A seller id of zero is treated as unset. For example, seller 0 with lesson 12 yields the
		// current user's id, while seller 0 with lesson 0 yields -1.
		if (sellerId == 0) {
			// 未设置卖家ID时, 有效课程使用当前用户的ID
			sellerId = getLessonID() > 0 ? AccountRequest.getCurrentUserID() : -1;
		}
		return sellerId;
	}

	/**
	 * The load runs on a background thread after a 100 ms delay. The serial key queues repeated
	 * calls so they run one after another.
	 */
	@Background(delay = 100, serial = "TeacherNoteDetailsPage_retrieveNoteInfoByLessonId")
	protected void retrieveNoteInfoByLessonId(int lessonId, int buyerId) {
		ProgressWindowHelper.showProgressWindow();

		// 同步加载
		RequestInfo requestInfo = makeRequestInfoByArchiveLessonId(lessonId, buyerId);
		// The call blocks this background thread for up to 300000 ms. It uses the same request key
		// that clearDataCache removes, so after a clear the next load does not reuse the old
		// entry.
		DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(requestInfo.mLoader,
				requestInfo.mLoadFunName, requestInfo.mParams, WebTaskListener.sDefault, "onProcessTaskMessage", 300000L,
				false, true);

		if (result != null && result.getData() != null) {
			// The note sits under the "result" key. A missing key or an unparsable note leaves
			// teacherNoteInfo unchanged.
			JSONObject noteInfoJsonObject = (JSONObject) JSONResultObject.getRecursive((JSONObject) result.getData(),
					"result");
			TeacherNoteInfo noteInfo = noteInfoJsonObject == null ? null
					: TeacherNoteInfo.parse(noteInfoJsonObject.toString());
			if (noteInfo != null) {
				this.setNoteInfo(noteInfo);
			}
		}

		// This is reached whether or not a note was found, so an empty response still hides the
		// progress window.
		ProgressWindowHelper.hideProgressWindow();
	}

	/**
	 * 清除缓存数据
	 */
	protected static void clearDataCache(int lessonId, int buyerId) {

		// A successful submit calls this, so the next load for the same lesson and buyer ids
		// cannot return the cached copy of the old note.
		RequestInfo requestInfo = makeRequestInfoByArchiveLessonId(lessonId, buyerId);
		DataCacheManager.sTheOne.clear(requestInfo.mLoader, requestInfo.mLoadFunName, requestInfo.mParams);
	}

	/**
	 * 构建请求数据
	 */
	protected static RequestInfo makeRequestInfoByArchiveLessonId(int lessonId, int buyerId) {
		// The loader class, method name and parameter array together form the cache key, so the
		// load and the clear must build them the same way.
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.mLoader = NotesRequest.class;
		requestInfo.mLoadFunName = "getArchivesByLessonId";
		requestInfo.mParams = new Object[] { lessonId, buyerId };
		return requestInfo;
	}

	protected void removeFocusFromCurrentEditText() {
		// Moving focus to the scroll view makes any focused edit text give up focus before its
		// text is read.
		if (null != this.scrollView)
			this.scrollView.requestFocus();
	}

	@Click
	protected void submitButton() {

		removeFocusFromCurrentEditText();
		doSubmit();
	}

	protected void doSubmit() {

		// The checks run in this order and stop at the first failure, so only one message shows
		// per attempt. Text made only of whitespace counts as empty.
		if (getSettleLessonTauaght().trim().length() == 0) {
			T.showShort(R.string.submit_need_lesson_taught_questions);
		} else if (getSettleReview().trim().length() == 0) {
			T.showShort(R.string.submit_need_evaluation_for_teacher);
		} else if (getSettleContent().trim().length() == 0) {
			T.showShort(R.string.submit_need_review_content);
		} else if (getSettleReviewForSeller().trim().length() == 0) {
			T.showShort(R.string.submit_need_evaluation_for_learner);
		} else {
			// When nothing changed, the submit sends nothing and shows no message.
			if (this.hasModificationInThisPage()) {
				TaskListenerChain listener = new TaskListenerChain();
				listener.addListener(WebTaskListener.sDefault);
				if (this.feedbackTaskListener != null)
					listener.addListener(feedbackTaskListener);

				listener.addListener(new TaskListener() {

					@Override
					public Object onProcessTaskMessage(TaskListener.TaskMessage taskMessage) {

						// message type 2: task succeeded
						if (taskMessage != null && taskMessage.getMessageType() == 2) {
							JSONObject data = (JSONObject) taskMessage.getMessage();
							// Code 0 means success. A missing code reads as -1 and is treated as a
							// failure.
							int retcode = JSONResultObject.getIntRecursive(data, "code", -1);

							if (retcode == 0) {
								JSONObject noteInfoJsonObject = (JSONObject) JSONResultObject.getRecursive(data,
										"result");
								TeacherNoteInfo noteInfo = TeacherNoteInfo.parse(noteInfoJsonObject.toString());

								// Replacing the baseline means a following back press finds no
								// modification.
								updateNoteInfo(noteInfo);
								if (archiveLessonId >= 0) {
									clearDataCache(archiveLessonId, buyerId);
								}
								T.showLong(R.string.string_submit_ok);
							} else {
								T.showLong(R.string.string_submit_failed);
							}
						}
						return null;
					}
				});
				// The request sends the map from buildUpDatas as its single argument, and its
				// results reach the chain through onProcessTaskMessage.
				DataCacheManager.sTheOne.ayncCall(NotesRequest.class, "updateArchivesAsSeller",
						new Object[] { buildUpDatas() }, listener, "onProcessTaskMessage", -1L, true, true);
			}
		}
	}

	/**
	 * Course and address fields are copied from the old note into the new one, so getCourseName
	 * and getAddress keep returning the old values. A null response note is ignored.
	 */
	private void updateNoteInfo(TeacherNoteInfo newNoteInfo) {
		if (null != newNoteInfo) {
			if (teacherNoteInfo != null) {
				newNoteInfo.setCourse_id(teacherNoteInfo.getCourse_id());
				newNoteInfo.setCourse_name(teacherNoteInfo.getCourse_name());
				newNoteInfo.setCategory0_id(teacherNoteInfo.getCategory0_id());

				newNoteInfo.setCourse_address(teacherNoteInfo.getCourse_address());
				newNoteInfo.setSite_adress(teacherNoteInfo.getSite_adress());
				newNoteInfo.setEn_adress(teacherNoteInfo.getEn_adress());
				newNoteInfo.setAddress(teacherNoteInfo.getAddress());
			}
			this.teacherNoteInfo = newNoteInfo;
		}
	}

	/**
	 * The keys use the server field names, and the same map is the comparison input for
	 * hasModificationInThisPage. The lesson id goes in as a string; the other numbers go in as
	 * boxed Integers.
	 */
	private HashMap<String, Object> buildUpDatas() {

		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("buyer_id", this.getBuyerId());
		values.put("lesson_id", String.valueOf(this.getLessonID()));

		values.put("grade", this.getSettleGradeVlue());
		values.put("review", this.getSettleReview());
		values.put("review_seller_only", this.getSettleReviewForSeller());
		values.put("content", this.getSettleContent());
		values.put("lesson_taught", this.getSettleLessonTauaght());
		values.put("status", this.getSettleStatus());
		values.put("reading", this.getSettleReading());
		values.put("writing", this.getSettleWriting());
		values.put("speaking", this.getSettleSpeaking());
		values.put("listening", this.getSettleListening());
		return values;
	}

	private boolean hasModificationInThisPage() {

		HashMap<String, Object> newNoteDetailsDataHashMap = this.buildUpDatas();

		// Numbers are compared as boxed Integers. Text is compared against the note's value with
		// null read as "", since the edit texts return a String from toString(). For example, a
		// null review with an empty field is no change, while a field holding "ok" is a change.
		boolean modification = !newNoteDetailsDataHashMap.get("grade").equals(teacherNoteInfo.getGrade())
				|| !newNoteDetailsDataHashMap.get("review")
						.equals(teacherNoteInfo.getReview() == null ? "" : teacherNoteInfo.getReview())
				|| !newNoteDetailsDataHashMap.get("review_seller_only")
						.equals(teacherNoteInfo.getReview_seller_only() == null ? ""
								: teacherNoteInfo.getReview_seller_only())
				|| !newNoteDetailsDataHashMap.get("content")
						.equals(teacherNoteInfo.getContent() == null ? "" : teacherNoteInfo.getContent())
				|| !newNoteDetailsDataHashMap.get("lesson_taught")
						.equals(teacherNoteInfo.getLesson_taught() == null ? "" : teacherNoteInfo.getLesson_taught())
				|| !newNoteDetailsDataHashMap.get("status").equals(teacherNoteInfo.getStatus())
				|| !newNoteDetailsDataHashMap.get("reading").equals(teacherNoteInfo.getReading())
				|| !newNoteDetailsDataHashMap.get("writing").equals(teacherNoteInfo.getWriting())
				|| !newNoteDetailsDataHashMap.get("speaking").equals(teacherNoteInfo.getSpeaking())
				|| !newNoteDetailsDataHashMap.get("listening").equals(teacherNoteInfo.getListening());

		// When any field differs, every compared field is logged, not only the differing ones.
		if (modification) {
			Log.d("111",
					"grade expected:'" + newNoteDetailsDataHashMap.get("grade") + "', but actual:'"
							+ teacherNoteInfo.getGrade() + "'");
			Log.d("111",
					"review expected:'" + newNoteDetailsDataHashMap.get("review") + "', but actual:'"
							+ teacherNoteInfo.getReview() + "'");
			Log.d("111",
					"review_seller_only expected:'" + newNoteDetailsDataHashMap.get("review_seller_only")
							+ "', but actual:'" + teacherNoteInfo.getReview_seller_only() + "'");
			Log.d("111", "content expected:'" + newNoteDetailsDataHashMap.get("content") + "', but actual:'"
					+ teacherNoteInfo.getContent() + "'");
			Log.d("111", "lesson_taught expected:'" + newNoteDetailsDataHashMap.get("lesson_taught")
					+ "', but actual:'" + teacherNoteInfo.getLesson_taught() + "'");
			Log.d("111",
					"status expected:'" + newNoteDetailsDataHashMap.get("status") + "', but actual:'"
							+ teacherNoteInfo.getStatus() + "'");
			Log.d("111",
					"reading expected:'" + newNoteDetailsDataHashMap.get("reading") + "', but actual:'"
							+ teacherNoteInfo.getReading() + "'");
			Log.d("111",
					"writing expected:'" + newNoteDetailsDataHashMap.get("writing") + "', but actual:'"
							+ teacherNoteInfo.getWriting() + "'");
			Log.d("111",
					"speaking expected:'" + newNoteDetailsDataHashMap.get("speaking") + "', but actual:'"
							+ teacherNoteInfo.getSpeaking() + "'");
			Log.d("111",
					"listening expected:'" + newNoteDetailsDataHashMap.get("listening") + "', but actual:'"
							+ teacherNoteInfo.getListening() + "'");
		}
		return modification;
	}

	@Override
	public boolean onGoPreviousPage() {

		// Only the owner with unsaved changes gets the prompt.
		if (this.isMe && hasModificationInThisPage()) {

			CommonSelectorDialog dlg = new CommonSelectorDialog(R.string.leave_current_page_without_save,
					R.string.string_yes, R.string.string_no);

			int ret = dlg.doModal();

			// Any button other than the positive one returns true without calling super, so the
			// page stays open.
			if (ret != R.id.positiveButton) {
				return true;
			}
		}
		return super.onGoPreviousPage();
	}

	@Override
	protected void onAciontBarRightButtonClicked(View view) {
		this.openHistoryNotePage();
	}

	private void openHistoryNotePage() {
		if (null == teacherNoteInfo)
			return;
		HistoryNotePage page = new HistoryNotePage_();
		// The new page's title is whatever the name view shows at this moment, so it can be stale
		// if the name lookup has not returned yet.
		page.setPageTitle(studentNameTextView.getText().toString());
		page.setLessonId(getLessonID(), getBuyerId());
		PageActivity.setPage(page, true);
	}

	public void setHasShowHistoryNoteButton(boolean hasShowHistoryNoteButton) {

		this.hasShowHistoryNoteButton = hasShowHistoryNoteButton;
	}

	public boolean isHasShowHistoryNoteButton() {

		return hasShowHistoryNoteButton;
	}

	public void setFeedbackTaskListener(TaskListener l) {
		this.feedbackTaskListener = l;
	}

	/**
	 * This triggers a full re-render, and it is also how the background load delivers its note.
	 */
	public void setNoteInfo(TeacherNoteInfo noteInfo) {
		this.teacherNoteInfo = noteInfo;
		this.updateContent();
	}

	public void setArchiveLessonId(int archiveLessonId, int buyerId) {
		this.archiveLessonId = archiveLessonId;
		this.buyerId = buyerId;
		this.updateContent();
	}
}
