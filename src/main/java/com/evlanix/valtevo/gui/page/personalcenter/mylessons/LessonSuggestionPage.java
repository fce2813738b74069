/*
 * Lets the user write a suggestion for one course and send it to the server. The course id must be
 * set through setCoutseId before the page is shown; LessonDetailPage and StudentMyLessonPage both
 * do this. A submit click checks the id and the text, then sends them on a background thread. On a
 * 0 result it shows a success toast and goes back to the previous page one second later.
 */
package com.evlanix.valtevo.gui.page.personalcenter.mylessons;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.MyLessonRequest;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Teacher add or edit his lesson push suggestion.
 */

@EFragment
public class LessonSuggestionPage extends ActionBarPage {

	@ViewById
    EditText suggestionDesc;
	/**
	 * -1 means no course was set, and submission is refused for any negative id.
	 */
	private int coutseId = -1;

	@SuppressLint("InflateParams")
	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_personal_lesson_suggestion, null);
	}
	
	@Click(R.id.submitSuggestion)
	protected void doSubmitSuggestion() {
		// The id is checked before the text. The text is not trimmed, so text made only of spaces
		// counts as content.
		if ( coutseId < 0 ) {
			T.showLong(R.string.my_lesson_suggestion_submit_err_by_params);
		}
		else  if (getSuggestionContent().length() == 0) {
			T.showLong(R.string.my_lesson_suggestion_submit_err_empty_content);
		}
		else {
			submitSuggestion();
		}
	}
	
	private String getSuggestionContent() {
		// Returns an empty string before the view is injected, which makes the empty-content check
		// fail.
		return suggestionDesc == null?"":suggestionDesc.getText().toString();
	}
	
	@Background
	protected void submitSuggestion() {
		ProgressWindowHelper.showProgressWindow();
		DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(MyLessonRequest.class, 
				"submitSuggestion", new Object[] {coutseId, getSuggestionContent()}, 
				WebTaskListener.sDefault, "onProcessTaskMessage", -1, false, true);
		ProgressWindowHelper.hideProgressWindow();
		// A null result only hides the progress window and shows no message.
		if (result != null && result.getData() != null) {
			int ret = (Integer) result.getData();
			if ( ret == 0) {
				T.showLong(R.string.my_lesson_suggestion_submit_ok);
				goBack();
			}
			else {
				T.showLong(R.string.my_lesson_suggestion_submit_failed);
			}
		}
	}

	/**
	 * Waits 1000 ms on the UI thread before leaving the page.
	 */
	@UiThread(delay = 1000)
	protected void goBack(){
		PageActivity.goPreviousPage();
	}

	@SuppressLint("InflateParams")
	@Override
	public void onSetuptActionBar(ActionBar actionBar) {
        getActivity().setTitle(R.string.my_lesson_suggestion_page_title);
		super.onSetuptActionBar(actionBar);
    }

	public void setCoutseId(int coutseId) {
		this.coutseId = coutseId;
	}
}
