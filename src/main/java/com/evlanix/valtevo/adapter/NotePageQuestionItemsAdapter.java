/*
 * Fills a note page list with opening-question rows of type START_QUESTION, mapping each entry's
 * "question", "answer" and "id" keys onto a common item view; storage, blank rows and deletion
 * come from NotePageListItemsBaseAdapter.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.View;

import com.evlanix.valtevo.view.NoteItemViewFactory;
import com.evlanix.valtevo.view.NotePageCommonItemView;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotePageQuestionItemsAdapter extends NotePageListItemsBaseAdapter {

	public NotePageQuestionItemsAdapter(Context context, JSONArray array,
			boolean editable) {
		super(context, array, editable);

	}

	@Override
	public View getChildItemView(int position) {
		NotePageCommonItemView view = NoteItemViewFactory.getCommonItemView(
				context, NoteItemViewFactory.NoteItemType.START_QUESTION,
				editable);
		// The third mapped field is "id" here, where the keyword and sentence adapters use "rate".
		NotePageCommonItemView.NotePageItemDataMapping mapping = new NotePageCommonItemView.NotePageItemDataMapping(
				"question", "answer", "id");
		view.setNoteDataJsonObject((JSONObject) getItem(position), mapping);

		return view;
	}

}
