/*
 * Fills a note page list with key-sentence rows: each row is a common item view of type
 * KEY_SETENCE, with its fields mapped to the entry's "sentence", "explain" and "rate" keys. List
 * storage, blank-row seeding and deletion come from NotePageListItemsBaseAdapter.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.View;

import com.evlanix.valtevo.view.NoteItemViewFactory;
import com.evlanix.valtevo.view.NotePageCommonItemView;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotePageKeysetenceItemsAdapter extends
		NotePageListItemsBaseAdapter {

	public NotePageKeysetenceItemsAdapter(Context context, JSONArray array,
			boolean editable) {
		super(context, array, editable);
	}

	@Override
	public View getChildItemView(int position) {
		// A new view is built for every row, with editability fixed by the constructor argument.
		NotePageCommonItemView view = NoteItemViewFactory.getCommonItemView(
				context, NoteItemViewFactory.NoteItemType.KEY_SETENCE,
				editable);
		NotePageCommonItemView.NotePageItemDataMapping mapping = new NotePageCommonItemView.NotePageItemDataMapping(
				"sentence", "explain", "rate");
		view.setNoteDataJsonObject((JSONObject) getItem(position), mapping);

		return view;
	}

}
