/*
 * Builds a note page item view and configures its captions, rating bar visibility, byte limits and
 * editability from the item type. Each type starts from shared defaults, and the switch overrides
 * only what differs.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.view.View;

import com.evlanix.valtevo.R;

public class NoteItemViewFactory {

	public static enum NoteItemType{
		START_QUESTION,
		KEY_WORD,
		KEY_SETENCE
	}

	public static NotePageCommonItemView getCommonItemView(Context context, NoteItemType type, boolean editable){
		
		final NotePageCommonItemView itemView = NotePageCommonItemView_.build(context);
		
		int titleCaptionResID = R.string.note_item_student_caption;
		int contentCaptionResID = R.string.note_item_student_caption;
		// Only opening questions hide the rating bar; the other two types show it.
		int ratingBarVisibility = type == NoteItemType.START_QUESTION ? View.GONE : View.VISIBLE;
		// The default 255-byte limits hold for questions and key sentences; key words override
		// them with 50 and 60.
		int titleMaxBytes = 255;
		int contentMaxBytes = 255;
		
		switch (type) {
		case START_QUESTION:
			titleCaptionResID = R.string.note_question;
			contentCaptionResID = R.string.note_answer;
			break;
		case KEY_WORD:
			titleCaptionResID = R.string.note_word;
			contentCaptionResID = R.string.note_explain;
			titleMaxBytes = 50;
			contentMaxBytes = 60;
			break;
		case KEY_SETENCE:
			itemView.setTitleCaption(context.getString(R.string.note_setence));
			itemView.setContentCaption(context.getString(R.string.note_explain));
			titleCaptionResID = R.string.note_setence;
			contentCaptionResID = R.string.note_explain;
			break;
		default:
			break;
		}
		
		itemView.setTitleCaption(context.getString(titleCaptionResID));
		itemView.setContentCaption(context.getString(contentCaptionResID));
		// Visibility is set before any data is bound, which matters because the item view applies
		// a rating only while the bar is visible.
		itemView.setRatingBarVisibility(ratingBarVisibility);
		itemView.setTitleMaxBytes(titleMaxBytes);
		itemView.setContentMaxBytes(contentMaxBytes);
		itemView.setEditable(editable);
		return itemView;
	}
	
}
