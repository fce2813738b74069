/*
 * Pages through teacher notes, showing each note's content, review and lesson time span on a page
 * inflated from item_note. generateView inflates a bare page, and bindView fills it for a position
 * from noteList. Batches of notes arrive through addToHead, which inserts them before the existing
 * ones, or addToLast, and each refreshes the pager. An empty content or review is replaced by a
 * placeholder string.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evlanix.android.utils.TimeSpanUtil;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.note.TeacherNoteInfo;

import java.util.ArrayList;
import java.util.List;

public class NotePagerAdapter extends CommonPagerAdapter {

	private Context context;
	private List<TeacherNoteInfo> noteList;

	public NotePagerAdapter(Context context) {
		this.context = context;
		noteList = new ArrayList<TeacherNoteInfo>();
	}

	@Override
	public View generateView(int position) {
		LayoutInflater inflate = LayoutInflater.from(context);
		// Inflated with a null parent, so no container is used to resolve the root's layout
		// parameters.
		View v = inflate.inflate(R.layout.item_note, null);
		return v;
	}

	@Override
	public void bindView(View view, int position) {
		TextView reviewContent = (TextView) view
				.findViewById(R.id.reviewContent);
		TextView reviewTextView = (TextView) view
				.findViewById(R.id.reviewTextView);
		TextView textViewDate = (TextView) view.findViewById(R.id.textViewDate);
		// position must lie between 0 and getCount() - 1. After addToHead, existing positions
		// shift by the batch size: adding 3 notes moves the old page 0 to position 3.
		TeacherNoteInfo noteInfo = noteList.get(position);

		reviewContent.setText(getContent(noteInfo));
		reviewTextView.setText(getReview(noteInfo));
		textViewDate.setText(TimeSpanUtil.parseFullTimeSpanString(
				noteInfo.getLesson_start_time(), noteInfo.getLesson_end_time()));
	}

	@Override
	public int getCount() {
		return noteList == null ? 0 : noteList.size();
	}

	/**
	 * Inserts the batch at index 0 and keeps its order; a null batch is ignored and nothing is
	 * notified.
	 */
	public void addToHead(List<TeacherNoteInfo> noteList) {
		if (noteList != null) {
			this.noteList.addAll(0, noteList);
			notifyDataSetChanged();
		}
	}

	public void addToLast(List<TeacherNoteInfo> noteList) {
		if (noteList != null) {
			this.noteList.addAll(noteList);
			notifyDataSetChanged();
		}
	}

	/**
	 * Falls back to note_no_review_content when the content is null or empty; getReview does the
	 * same with note_no_comment.
	 */
	private String getContent(TeacherNoteInfo teacherNoteInfo) {
		String content = teacherNoteInfo.getContent();
		if (TextUtils.isEmpty(content)) {
			content = context.getString(R.string.note_no_review_content);
		}

		return content;
	}

	private String getReview(TeacherNoteInfo teacherNoteInfo) {
		String review = teacherNoteInfo.getReview();
		if (TextUtils.isEmpty(review)) {
			review = context.getString(R.string.note_no_comment);
		}
		return review;
	}
}
