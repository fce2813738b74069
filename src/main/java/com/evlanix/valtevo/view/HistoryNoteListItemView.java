/*
 * Renders one history note JSON object as a title of lesson start and end times and a line of text
 * that prefers course_name over subject. setHistoryNoteInfo and the @AfterViews hook both call
 * updateContent, so a note set before the views are injected is shown once injection finishes.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.valtevo.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * One earlier note of a lesson in the history list: the lesson time span as the title and the
 * subject or course name under it.
 */
@EViewGroup(R.layout.view_note_history_list_item)
public class HistoryNoteListItemView extends LinearLayout {

	@ViewById
	TextView noteTitle;
	@ViewById
	TextView noteContent;

	JSONObject historyNoteInfo;

	public HistoryNoteListItemView(Context context) {
		super(context);
	}

	public HistoryNoteListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHistoryNoteInfo(JSONObject info) {
		historyNoteInfo = info;
		updateContent();
	}

	/** Never null: an empty object before a note is set. */
	public JSONObject getHistoryNoteInfoJsonObject() {
		return historyNoteInfo == null ? new JSONObject() : historyNoteInfo;
	}

	@AfterViews
	protected void updateContent() {
		// Returns early until both a note and the injected views exist, so whichever of the two
		// arrives last does the real fill.
		if (historyNoteInfo == null || noteTitle == null)
			return;
		noteTitle.setText(Utility.parseTimeSpanString(historyNoteInfo.optString("lesson_start_time"),
				historyNoteInfo.optString("lesson_end_time")));
		// Missing keys default to empty strings before Utility.replaceNullString. An empty course
		// name falls back to the subject: course_name "" with subject "Math" shows Math.
		final String subject = Utility.replaceNullString(historyNoteInfo.optString("subject", ""));
		final String courseName = Utility.replaceNullString(historyNoteInfo.optString("course_name", ""));
		noteContent.setText(TextUtils.isEmpty(courseName) ? subject : courseName);
	}
}
