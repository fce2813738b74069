/*
 * Fills a note page list with keyword rows of type KEY_WORD, mapping each entry's "word",
 * "explain" and "rate" keys onto a common item view; storage, blank rows and deletion come from
 * NotePageListItemsBaseAdapter.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.View;

import com.evlanix.valtevo.view.NoteItemViewFactory;
import com.evlanix.valtevo.view.NotePageCommonItemView;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotePageKeywordItemsAdapter extends NotePageListItemsBaseAdapter {

	public NotePageKeywordItemsAdapter(Context context, JSONArray array,
			boolean editable) {
		super(context, array, editable);
	}

	@Override
	public View getChildItemView(int position) {
		// The mapping matches the key-sentence adapter except for the first field; a blank entry
		// supplies an empty "word" and a rate of 1.
		NotePageCommonItemView view = NoteItemViewFactory.getCommonItemView(
				context, NoteItemViewFactory.NoteItemType.KEY_WORD, editable);
		NotePageCommonItemView.NotePageItemDataMapping mapping = new NotePageCommonItemView.NotePageItemDataMapping("word",
				"explain", "rate");
		view.setNoteDataJsonObject((JSONObject) getItem(position), mapping);

		return view;
	}

}
