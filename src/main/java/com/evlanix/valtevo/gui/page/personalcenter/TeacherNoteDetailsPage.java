/*
 * Shows one lesson note (the student's grade, question/answer pairs, key words, key sentences and
 * two reviews) and lets the seller who owns it edit and submit it. The note arrives either
 * directly through setNoteInfoJsonObject or as a lesson/buyer id pair that triggers a cached
 * background fetch. Either way it lands in noteInfoJsonObject, and updateContent fills every view
 * from it. isMe decides whether the page is editable. On submit, buildUpDatas flattens the views
 * and list adapters into a request map, and the same map is compared against the stored note to
 * detect unsaved edits when leaving the page.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evlanix.android.gui.ResizeableListView;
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
import com.evlanix.valtevo.adapter.NotePageKeysetenceItemsAdapter;
import com.evlanix.valtevo.adapter.NotePageKeywordItemsAdapter;
import com.evlanix.valtevo.adapter.NotePageQuestionItemsAdapter;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.model.NotesRequest;
import com.evlanix.valtevo.model.beans.UserInfo;
import com.evlanix.valtevo.task.RetrieveInfoTask;
import com.evlanix.valtevo.view.CommonSelectorDialog;
import com.evlanix.valtevo.view.Utility;
import com.evlanix.net.JSONResultObject;
import com.evlanix.net.JSONUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The page for teacher to edit or view note details
 * 
 */
@EFragment
public class TeacherNoteDetailsPage extends ActionBarPage {

	@ViewById
	TextView locationTextView;

	@ViewById
	TextView studentNameTextView;

	@ViewById
	ScrollView scrollView;

	@ViewById
	RadioGroup studentLevelRadioGroup;
	@ViewById
	RadioButton level1;
	@ViewById
	RadioButton level2;
	@ViewById
	RadioButton level3;

	@ViewById
	ResizeableListView newQuestionListView;

	@ViewById
	ResizeableListView newGoldSetenceListView;

	@ViewById
	ResizeableListView newGoldWordListView;

	@ViewById
	TextView noGoldWordLayout;

	@ViewById
	TextView noGoldSetenceLayout;

	@ViewById
	Button addNewQuestion;
	@ViewById
	Button addNewGoldSetence;
	@ViewById
	Button addNewGoldWord;
	@ViewById
	Button addNewReview;
	@ViewById
	Button addNewReviewForSeller;
	@ViewById
	Button submitButton;

	@ViewById
	EditText reviewEditText;
	@ViewById
	EditText reviewForSellerEditText;

	@ViewById
	TextView noReviewLayout;
	@ViewById
	TextView noReviewForSellerLayout;

	/**
	 * Note as returned by the server and the single source for every getter below. It is replaced
	 * after a successful submit, so later unsaved-change checks compare against the saved state.
	 */
	JSONObject noteInfoJsonObject;

	// List View Adapter
	NotePageQuestionItemsAdapter notePageQuestionItemsAdapter;
	/**
	 * Each adapter is created in updateContent and edits copies of the note's arrays. They stay
	 * null until a note is shown, which is why the add handlers check for null.
	 */
	NotePageKeywordItemsAdapter notePageKeywordItemsAdapter;
	NotePageKeysetenceItemsAdapter notePageKeysetenceItemsAdapter;

	/**
	 * -1 means unset for both ids. updateContent only fetches by id when both are non-negative.
	 */
	int archiveLessonId = -1;
	int buyerId = -1;

	/**
	 * Read in onSetuptActionBar, so it must be set before the action bar is built.
	 */
	boolean hasShowHistoryNoteButton = false;

	@Override
	public void onSetuptActionBar(ActionBar actionBar) {
		getActivity().setTitle(getCourseName());
		// The layout and image are assigned before the superclass setup runs, so that setup sees
		// them.
		if (isHasShowHistoryNoteButton()) {
			mActionBarLayoutId = R.layout.action_bar_with_right_button;
			mRightImageButtonResourceId = R.drawable.action_bar_right_image_history_note;
		}
		super.onSetuptActionBar(actionBar);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle b) {
		return inflater.inflate(R.layout.fragment_teacher_note_page, null);

	}

	@Override
	public boolean onGoPreviousPage() {
		// The check runs only for the editable (owner) view. Any dialog result other than the
		// positive button returns true without the superclass navigation, keeping the user on the
		// page.
		if (isMe() && hasModificationInThisPage()) {
			CommonSelectorDialog dlg = new CommonSelectorDialog(R.string.leave_current_page_without_save, R.string.string_yes, R.string.string_no);
			if (dlg.doModal() != R.id.positiveButton) {
				return true;
			}
		}
		return super.onGoPreviousPage();
	}

	@Override
	protected void onAciontBarRightButtonClicked(View v) {
		this.openHistoryNotePage();
	}

	private void openHistoryNotePage() {
		// HistoryNotePage_ is the AndroidAnnotations-generated subclass, so its injected views and
		// annotations take effect.
		HistoryNotePage page = new HistoryNotePage_();
		page.setPageTitle(studentNameTextView.getText().toString());
		page.setLessonId(getLessonID(), getBuyerId());
		PageActivity.setPage(page, true);

	}

	@AfterViews
	protected void updateContent() {
		if (noteInfoJsonObject != null && studentNameTextView != null) {
			setupLocation();
			setupGrade();
			setupQuestionListAdapter();
			setupKeywordListAdapter();
			setupKeysetenceListAdapter();

			setupReview();
			setupReviewForSeller();

			// The add/submit visibility and the radio button states follow the adapters and grade,
			// so all views reflect the same isMe result.
			updateAddButtonVisibility();

			updateRadioButtonStatus();
			setupStudentName();
			setupPageTitle();
		} else if (archiveLessonId >= 0 && buyerId >= 0) {
			retrieveNoteInfoByLessonId(archiveLessonId, buyerId);
		}

	}

	private void setupPageTitle() {
		if (getTitleTextView() != null) {
			getTitleTextView().setText(this.getCourseName());
		}

	}

	private void updateRadioButtonStatus() {
		boolean isMe = isMe();
		level1.setEnabled(isMe);
		level2.setEnabled(isMe);
		level3.setEnabled(isMe);
	}

	private void updateAddButtonVisibility() {
		boolean isMe = isMe();
		addNewQuestion.setVisibility(isMe ? View.VISIBLE : View.GONE);
		addNewGoldWord.setVisibility(isMe ? View.VISIBLE : View.GONE);
		addNewGoldSetence.setVisibility(isMe ? View.VISIBLE : View.GONE);

		submitButton.setVisibility(isMe ? View.VISIBLE : View.GONE);
	}

	private void setupReview() {
		// Viewers get a disabled, hint-less field when a review exists, and a "no review" label
		// otherwise.
		if (!isMe()) {
			addNewReview.setVisibility(View.GONE);

			reviewEditText.setVisibility(View.VISIBLE);
			reviewEditText.setEnabled(false);
			reviewEditText.setHint("");

			String review = getReview();
			boolean hasReview = !TextUtils.isEmpty(review);
			if (hasReview) {
				reviewEditText.setText(review);
				noReviewLayout.setVisibility(View.GONE);
			} else {
				reviewEditText.setVisibility(View.GONE);
				noReviewLayout.setVisibility(View.VISIBLE);
			}

		} else {
			// The owner sees the add button only while the review is empty. Tapping it reveals the
			// field (see addNewReview).
			String review = getReview();
			addNewReview.setVisibility((review.length() > 0) ? View.GONE : View.VISIBLE);
			reviewEditText.setVisibility((review.length() > 0) ? View.VISIBLE : View.GONE);
			reviewEditText.setText(review);
			noReviewLayout.setVisibility(View.GONE);
		}
	}

	private void setupReviewForSeller() {
		if (!isMe()) {
			addNewReviewForSeller.setVisibility(View.GONE);

			reviewForSellerEditText.setVisibility(View.VISIBLE);
			reviewForSellerEditText.setEnabled(false);
			reviewForSellerEditText.setHint("");

			String reviewForSeller = getReviewForSeller();
			boolean hasReview = !TextUtils.isEmpty(reviewForSeller);
			if (hasReview) {
				reviewForSellerEditText.setText(reviewForSeller);
				noReviewForSellerLayout.setVisibility(View.GONE);
			} else {
				reviewForSellerEditText.setVisibility(View.GONE);
				noReviewForSellerLayout.setVisibility(View.VISIBLE);
			}

		} else {
			String review = getReviewForSeller();
			addNewReviewForSeller.setVisibility((review.length() > 0) ? View.GONE : View.VISIBLE);
			reviewForSellerEditText.setVisibility((review.length() > 0) ? View.VISIBLE : View.GONE);
			reviewForSellerEditText.setText(review);
			noReviewForSellerLayout.setVisibility(View.GONE);
		}
	}

	private void setupGrade() {
		// getGrade is -1 without a note and 0 when the note has no grade. Any value outside 1 to 3
		// leaves the radio group as it is.
		int grade = getGrade();
		switch (grade) {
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

	/**
	 * Maps the checked radio button back to 1, 2 or 3. It returns 0 when none is checked, which
	 * doSubmit rejects.
	 */
	private int getGradeVlue() {
		int ret = 0;
		switch (studentLevelRadioGroup.getCheckedRadioButtonId()) {
		case R.id.level1:
			ret = 1;
			break;
		case R.id.level2:
			ret = 2;
			break;
		case R.id.level3:
			ret = 3;
			break;
		}
		return ret;
	}

	private void setupKeysetenceListAdapter() {
		// getSentences returns a parsed copy, so the adapter's edits do not touch the note kept
		// for comparison.
		notePageKeysetenceItemsAdapter = new NotePageKeysetenceItemsAdapter(getActivity(), getSentences(), isMe());
		newGoldSetenceListView.setAdapter(notePageKeysetenceItemsAdapter);
		newGoldSetenceListView.setEmptyView(noGoldSetenceLayout);
	}

	private void setupKeywordListAdapter() {
		notePageKeywordItemsAdapter = new NotePageKeywordItemsAdapter(getActivity(), getWords(), isMe());
		newGoldWordListView.setAdapter(notePageKeywordItemsAdapter);
		newGoldWordListView.setEmptyView(noGoldWordLayout);

	}

	private void setupQuestionListAdapter() {
		notePageQuestionItemsAdapter = new NotePageQuestionItemsAdapter(getActivity(), getQuestions(), isMe());
		newQuestionListView.setAdapter(notePageQuestionItemsAdapter);
		// Lets focusable children of the rows, such as text fields, receive focus inside the list.
		// Unlike the word and sentence lists, this one has no empty view.
		newQuestionListView.setItemsCanFocus(true);
	}

	private void setupLocation() {
		locationTextView.setText(getAddress());
	}

	protected void setupStudentName() {
		// The nickname lookup completes asynchronously, so the name is set through the UI-thread
		// method below.
		UserInfo.getUserInfoById(getBuyerId(), new RetrieveInfoTask.OnRetrieveFinishedListener<UserInfo>() {

			@Override
			public void onRetrieveFinished(UserInfo info) {
				setStudentName(info.getNickName());
			}
		}, true);
	}

	/**
	 * REUSE runs the body directly when already on the UI thread, and posts it there otherwise.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void setStudentName(String name) {
		studentNameTextView.setText(name);
	}

	private boolean isMe() {
		// Editable only when the note's seller is the logged-in account.
		return AccountRequest.isMe(getSellerId());
	}

	private int getLessonID() {
		// Prefers the note's lesson_id and falls back to the id given through setArchiveLessonId.
		return noteInfoJsonObject == null ? archiveLessonId : noteInfoJsonObject.optInt("lesson_id", archiveLessonId);
	}

	private String getCourseName() {
		// Uses course_name, then subject, then an empty string.
		return noteInfoJsonObject == null ? "" : Utility.replaceNullString(noteInfoJsonObject.optString("course_name",
				noteInfoJsonObject.optString("subject", "")));
	}

	private String getAddress() {
		if (noteInfoJsonObject == null) {
			return "";
		}
		// Both variants fall back to the generic address key.
		String enAddress = Utility.replaceNullString(noteInfoJsonObject.optString("en_adress",
				Utility.replaceNullString(noteInfoJsonObject.optString("address"))));

		String siteAddress = Utility.replaceNullString(noteInfoJsonObject.optString("site_adress",
				Utility.replaceNullString(noteInfoJsonObject.optString("address"))));
		// The English address is used only outside the China locale and only when non-empty.
		// Otherwise the site address is used, e.g. locale US with an empty English address shows
		// the site address.
		return (!LocaleUtils.isLocaleChina() && !TextUtils.isEmpty(enAddress)) ? enAddress : siteAddress;

	}

	private String getReview() {
		return noteInfoJsonObject == null ? "" : Utility.replaceNullString(noteInfoJsonObject.optString("review", ""));
	}

	private String getReviewForSeller() {
		return noteInfoJsonObject == null ? "" : Utility
				.replaceNullString(noteInfoJsonObject.optString("review_seller_only", ""));
	}

	private int getGrade() {
		return noteInfoJsonObject == null ? -1 : noteInfoJsonObject.optInt("grade", 0);
	}

	private int getBuyerId() {
		return noteInfoJsonObject == null ? buyerId : noteInfoJsonObject.optInt("buyer_id", buyerId);
	}

	private int getSellerId() {
		// Without a seller_id key the current user counts as seller when the lesson id is
		// positive. For example, lesson 12 with no seller_id makes isMe true, while lesson -1
		// gives -1.
		return noteInfoJsonObject == null ? -1 : noteInfoJsonObject.optInt("seller_id",
				getLessonID() > 0 ? AccountRequest.getCurrentUserID() : -1);
	}

	private JSONArray getQuestions() {
		// A null note or a missing array throws inside the try and is swallowed, so callers always
		// receive an array. The same holds for getWords and getSentences.
		JSONArray ret = null;
		try {
			// Re-parsing the string yields an independent copy of the stored array.
			ret = new JSONArray(noteInfoJsonObject.optJSONArray("questions").toString());
		} catch (Exception e) {

		}
		if (ret == null) {
			ret = new JSONArray();
		}
		return ret;
	}

	private JSONArray getWords() {
		JSONArray ret = null;
		try {
			ret = new JSONArray(noteInfoJsonObject.optJSONArray("words").toString());
		} catch (Exception e) {

		}
		if (ret == null) {
			ret = new JSONArray();
		}
		return ret;
	}

	private JSONArray getSentences() {
		JSONArray ret = null;
		try {
			ret = new JSONArray(noteInfoJsonObject.optJSONArray("sentences").toString());
		} catch (Exception e) {

		}
		if (ret == null) {
			ret = new JSONArray();
		}
		return ret;
	}

	/**
	 * Runs on the UI thread, so the background fetch can call it directly.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void setNoteInfoJsonObject(JSONObject noteInfoJsonObject) {
		this.noteInfoJsonObject = noteInfoJsonObject;
		updateContent();
	}

	/**
	 * Calling this before the views exist still starts the fetch, because updateContent's fetch
	 * branch does not need the views.
	 */
	public void setArchiveLessonId(int lessonId, int buyerId) {
		this.archiveLessonId = lessonId;
		this.buyerId = buyerId;
		updateContent();
	}

	/**
	 * The 100 ms delay and the serial key keep repeated requests from running in parallel.
	 */
	@Background(delay = 100, serial = "TeacherNoteDetailsPage_retrieveNoteInfoByLessonId")
	protected void retrieveNoteInfoByLessonId(int lessonId, int buyerId) {
		ProgressWindowHelper.showProgressWindow();
		DataCacheManager.Result cacheResult = null;

		RequestInfo reqInfo = makeRequestInfoByArchiveLessonId(lessonId, buyerId);

		// Blocking cached call on the background thread. The cache key is built from loader,
		// method name and parameters, the same key that clearDataCache removes.
		cacheResult = DataCacheManager.sTheOne.syncCall(reqInfo.mLoader, reqInfo.mLoadFunName, reqInfo.mParams,
				WebTaskListener.sDefault, "onProcessTaskMessage", 300000, false, true);

		if (cacheResult != null && cacheResult.getData() != null) {
			// The note lives under the response's result member. A null or missing result leaves
			// the page unchanged.
			JSONObject noteInfoJsonObject = (JSONObject) JSONResultObject.getRecursive((JSONObject) cacheResult.getData(), "result");
			if (noteInfoJsonObject != null) {
				setNoteInfoJsonObject(noteInfoJsonObject);
			}
		}

		ProgressWindowHelper.hideProgressWindow();
	}

	/**
	 * Drops the cached fetch for this lesson/buyer pair, so the next fetch after a submit goes
	 * back to the server instead of returning the old note.
	 */
	protected static void clearDataCache(int lessonId, int buyerId) {
		RequestInfo reqInfo = makeRequestInfoByArchiveLessonId(lessonId, buyerId);
		DataCacheManager.sTheOne.clear(reqInfo.mLoader, reqInfo.mLoadFunName, reqInfo.mParams);
	}

	protected static RequestInfo makeRequestInfoByArchiveLessonId(int lessonId, int buyerId) {
		RequestInfo ret = new RequestInfo();
		ret.mLoader = NotesRequest.class;
		ret.mLoadFunName = "getArchivesByLessonId";
		ret.mParams = new Object[] { lessonId, buyerId };
		return ret;
	}

	/**
	 * Moves focus from any text field to the scroll view before values are read for submitting.
	 */
	protected void removeFocusFromCurrentEditText() {
		if (scrollView != null) {
			scrollView.requestFocus();
		}
	}

	@Click
	protected void addNewQuestion() {
		if (notePageQuestionItemsAdapter != null) {
			notePageQuestionItemsAdapter.addEmptyItem();
		}
	}

	@Click
	protected void addNewGoldWord() {
		if (notePageKeywordItemsAdapter != null) {
			notePageKeywordItemsAdapter.addEmptyItem();
		}
	}

	@Click
	protected void addNewGoldSetence() {
		if (notePageKeysetenceItemsAdapter != null) {
			notePageKeysetenceItemsAdapter.addEmptyItem();
		}

	}

	@Click
	protected void addNewReview() {
		// Only reveals the empty review field. The text is sent with the next submit.
		addNewReview.setVisibility(View.GONE);
		reviewEditText.setVisibility(View.VISIBLE);
	}

	@Click
	protected void addNewReviewForSeller() {
		addNewReviewForSeller.setVisibility(View.GONE);
		reviewForSellerEditText.setVisibility(View.VISIBLE);
	}

	@Click
	protected void submitButton() {
		this.removeFocusFromCurrentEditText();
		doSubmit();
	}

	TaskListener feedbackTaskListener;

	/**
	 * A grade is required. Without one, nothing is sent and only a message is shown.
	 */
	protected void doSubmit() {
		if (getGradeVlue() <= 0) {
			T.showLong(R.string.submit_need_student_level);
		} else {
			// Listeners run in the order added: the default web listener, the caller's optional
			// feedback listener, then the local result handler.
			TaskListenerChain chain = new TaskListenerChain();
			chain.addListener(WebTaskListener.sDefault);
			if (feedbackTaskListener != null) {
				chain.addListener(feedbackTaskListener);
			}
			chain.addListener(new TaskListener() {

				@Override
				public Object onProcessTaskMessage(TaskListener.TaskMessage message) {
					// message type 2 carries the JSON result of the web call
					if (message != null && message.getMessageType() == 2) {

						JSONObject json = (JSONObject) message.getMessage();
						int code = JSONResultObject.getIntRecursive(json, "code", -1);
						// A code of 0 means success. The saved result replaces the local note so
						// unsaved-change checks use it, and the fetch cache is cleared when the
						// page was opened by lesson id.
						if (code == 0) {

							noteInfoJsonObject = (JSONObject) JSONResultObject.getRecursive(json, "result");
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

			DataCacheManager.sTheOne.ayncCall(NotesRequest.class, "updateArchivesAsSeller", new Object[] { buildUpDatas() }, chain, "onProcessTaskMessage", -1, true,
					true);

		}
	}

	/**
	 * Builds the request map. lesson_id and grade are strings, the latter so it can be compared
	 * with String.valueOf(getGrade()), while buyer_id stays an int.
	 */
	private HashMap<String, Object> buildUpDatas() {
		HashMap<String, Object> ret = new HashMap<String, Object>();
		ret.put("buyer_id", getBuyerId());

		ret.put("lesson_id", String.valueOf(getLessonID()));
		ret.put("grade", "" + getGradeVlue());
		ret.put("review", reviewEditText.getText().toString());
		ret.put("review_seller_only", reviewForSellerEditText.getText().toString());

		List<JSONObject> questions = notePageQuestionItemsAdapter.getList();
		List<String> questionArray = new ArrayList<String>();
		List<String> answerArray = new ArrayList<String>();

		// Entries are trimmed, and a row is skipped only when both fields are empty. For example,
		// rows {question "A", answer ""} and {question "", answer " "} give questions ["A"] and
		// answers [""], kept parallel by index.
		for (JSONObject question : questions) {

			String quest = question.optString("question").trim();
			String answer = question.optString("answer").trim();

			if (TextUtils.isEmpty(quest) && TextUtils.isEmpty(answer)) {
				continue;
			}
			questionArray.add(quest);
			answerArray.add(answer);
		}
		ret.put("questions", questionArray);
		ret.put("answers", answerArray);

		List<JSONObject> keywords = notePageKeywordItemsAdapter.getList();
		List<String> words = new ArrayList<String>();
		List<String> word_progresses = new ArrayList<String>();
		List<String> word_rates = new ArrayList<String>();
		List<String> word_explains = new ArrayList<String>();

		for (JSONObject question : keywords) {

			String quest = question.optString("word").trim();
			String answer = question.optString("explain").trim();
			// A missing rate defaults to 1. Progress is always sent as "1" for every kept word or
			// sentence.
			int rate = question.optInt("rate", 1);

			if (TextUtils.isEmpty(quest) && TextUtils.isEmpty(answer)) {
				continue;
			}

			words.add(quest);
			word_explains.add(answer);
			word_progresses.add("1");
			word_rates.add(rate + "");
		}
		ret.put("words", words);
		ret.put("word_progresses", word_progresses);
		ret.put("word_rates", word_rates);
		ret.put("word_explains", word_explains);

		List<JSONObject> keysentences = notePageKeysetenceItemsAdapter.getList();
		List<String> sentences = new ArrayList<String>();
		List<String> sentence_progresses = new ArrayList<String>();
		List<String> sentence_rates = new ArrayList<String>();
		List<String> sentence_explains = new ArrayList<String>();

		for (JSONObject question : keysentences) {

			String quest = question.optString("sentence").trim();
			String answer = question.optString("explain").trim();
			int rate = question.optInt("rate", 1);

			if (TextUtils.isEmpty(quest) && TextUtils.isEmpty(answer)) {
				continue;
			}

			sentences.add(quest);
			sentence_explains.add(answer);
			sentence_progresses.add("1");
			sentence_rates.add(rate + "");
		}
		ret.put("sentences", sentences);
		ret.put("sentence_progresses", sentence_progresses);
		ret.put("sentence_rates", sentence_rates);
		ret.put("sentence_explains", sentence_explains);

		return ret;
	}

	/**
	 * Returns true at the first difference between the edited views and the stored note, checking
	 * grade, both reviews, then questions, words and sentences by count and position. It returns
	 * false only when all of these match.
	 */
	private boolean hasModificationInThisPage() {
		HashMap<String, Object> newNoteDetailsDataHashMap = buildUpDatas();
		boolean ret = true;
		// With no grade stored and none checked, both sides are "0" and count as unchanged.
		if (!newNoteDetailsDataHashMap.get("grade").equals(String.valueOf(getGrade()))) {
			return ret;
		}

		if (!newNoteDetailsDataHashMap.get("review").equals(getReview())) {
			return ret;
		}

		if (!newNoteDetailsDataHashMap.get("review_seller_only").equals(getReviewForSeller())) {
			return ret;
		}

		List<String> questionArray = (List<String>) newNoteDetailsDataHashMap.get("questions");
		List<String> answerArray = (List<String>) newNoteDetailsDataHashMap.get("answers");

		// Stored rows are filtered so that rows the user left empty do not look like deletions.
		List<JSONObject> questionsJson = removeItemWhichIsEmpty(getQuestions(), "question", "answer");
		if (questionArray.size() != questionsJson.size()) {
			return ret;
		}
		int i = 0;
		for (JSONObject question : questionsJson) {
			if (!question.optString("question").equals(questionArray.get(i))) {
				return ret;
			}
			if (!question.optString("answer").equals(answerArray.get(i))) {
				return ret;
			}
			++i;
		}

		List<String> words = (List<String>) newNoteDetailsDataHashMap.get("words");
		List<String> word_rates = (List<String>) newNoteDetailsDataHashMap.get("word_rates");
		List<String> word_explains = (List<String>) newNoteDetailsDataHashMap.get("word_explains");

		List<JSONObject> wordJson = removeItemWhichIsEmpty(getWords(), "word", "rate", "explain");
		if (words.size() != wordJson.size()) {
			return ret;
		}

		i = 0;
		for (JSONObject question : wordJson) {
			if (!question.optString("word").equals(words.get(i))) {
				return ret;
			}
			// Rates are compared as strings, e.g. a stored numeric rate of 2 reads as "2",
			// matching the rate + "" built for the request.
			if (!question.optString("rate").equals(word_rates.get(i))) {
				return ret;
			}
			if (!question.optString("explain").equals(word_explains.get(i))) {
				return ret;
			}
			++i;
		}

		List<String> sentences = (List<String>) newNoteDetailsDataHashMap.get("sentences");
		List<String> sentence_rates = (List<String>) newNoteDetailsDataHashMap.get("sentence_rates");
		List<String> sentence_explains = (List<String>) newNoteDetailsDataHashMap.get("sentence_explains");
		List<JSONObject> sentenceJson = removeItemWhichIsEmpty(getSentences(), "sentence", "rate", "explain");

		if (sentences.size() != sentenceJson.size()) {
			return ret;
		}
		i = 0;
		for (JSONObject question : sentenceJson) {
			if (!question.optString("sentence").equals(sentences.get(i))) {
				return ret;
			}
			if (!question.optString("rate").equals(sentence_rates.get(i))) {
				return ret;
			}
			if (!question.optString("explain").equals(sentence_explains.get(i))) {
				return ret;
			}
			++i;
		}

		ret = false;
		return ret;
	}

	/**
	 * Drops an item only when every listed key is present and maps to an empty string. A missing
	 * key reads as "null", which is non-empty and keeps the item. For example,
	 * {"question":"","answer":""} is dropped and {"question":""} is kept.
	 */
	protected List<JSONObject> removeItemWhichIsEmpty(JSONArray questions, String... keys) {
		List<JSONObject> ret = null;
		if (questions == null || questions.length() == 0) {
			ret = new ArrayList<JSONObject>();
		} else {
			ret = JSONUtility.toArrayList(questions);

			List<JSONObject> emptyItems = new ArrayList<JSONObject>();
			for (JSONObject jsonObject : ret) {
				boolean isMatch = true;
				for (String k : keys) {
					if (!TextUtils.isEmpty(jsonObject.optString(k, "null"))) {
						isMatch = false;
						break;
					}
				}
				if (isMatch)
					emptyItems.add(jsonObject);
			}
			// All empty items are collected first and removed afterwards, because removing inside
			// the loop would break the iteration.
			ret.removeAll(emptyItems);
		}

		return ret;
	}

	public void setHasShowHistoryNoteButton(boolean hasShowHistoryNoteButton) {
		this.hasShowHistoryNoteButton = hasShowHistoryNoteButton;
	}

	public boolean isHasShowHistoryNoteButton() {
		return hasShowHistoryNoteButton;
	}

	/**
	 * Optional extra listener inserted into the submit chain after the default web listener.
	 */
	public void setFeedbackTaskListener(TaskListener l) {
		this.feedbackTaskListener = l;
	}
}
