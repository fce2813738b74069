/*
 * Shows paged student notes from a StudentNotePageLoader, where each item is a JSONObject.
 * bindView fills a StudentListViewItem from the item's lesson start and end times, subject, seller
 * id and address. It also stores the whole object as the view's tag so later code can read it
 * back. Every field getter goes through getJsonObject, which supplies an empty object when an item
 * is missing.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.listview.RefreshableAdapter;
import com.evlanix.valtevo.adapter.loader.StudentNotePageLoader;
import com.evlanix.valtevo.view.StudentListViewItem;
import com.evlanix.valtevo.view.StudentListViewItem_;
import com.evlanix.net.Utility;

import java.util.Calendar;

import org.json.JSONObject;

public class StudentNoteListAdapter extends RefreshableAdapter {

	private Context mContext;

	public StudentNoteListAdapter(Context context) {
		super(new StudentNotePageLoader());
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StudentListViewItem itemView = null;
		if (convertView != null && convertView instanceof StudentListViewItem) {
			itemView = (StudentListViewItem) convertView;
		} else {
			itemView = StudentListViewItem_.build(mContext);
		}

		return bindView(itemView, position);
	}

	private View bindView(StudentListViewItem itemView, int position) {
		// Only a null view is checked here; getView always passes either a reused or a newly built
		// view.
		if (itemView == null) {
			return null;
		}
		itemView.setDateTimeSpan(getStartCalendar(position), getEndCalendar(position));
		itemView.setName(getSubject(position));
		// The seller id defaults to -1 when the field is missing, and the same value feeds both
		// the name lookup and the figure.
		itemView.setSmallUserName(getSellerId(position), false);
		itemView.setFigureId(getSellerId(position));
		itemView.setAddress(getAddress(position));
		itemView.setTag(getJsonObject(position));
		return itemView;
	}

	private String getAddress(int position) {
		return getJsonObject(position).optString("address", "");
	}

	private int getSellerId(int position) {
		return getJsonObject(position).optInt("seller_id", -1);
	}

	private String getSubject(int position) {
		return getJsonObject(position).optString("subject", "");
	}

	private Calendar getStartCalendar(int position) {
		String string = getJsonObject(position).optString("lesson_start_time");
		return Utility.parseTimeFromServerFormat(string);
	}

	private Calendar getEndCalendar(int position) {
		String string = getJsonObject(position).optString("lesson_end_time");
		return Utility.parseTimeFromServerFormat(string);
	}


	/**
	 * A missing item becomes an empty JSONObject, so the getters above fall back to their
	 * defaults: "" for address and subject, -1 for seller id, and "" for both lesson times. The
	 * item is looked up twice, once for the null test and once for the cast.
	 */
	private JSONObject getJsonObject(int position) {
		return (getItem(position) == null ? new JSONObject() : (JSONObject) getItem(position));
	}


	@Override
	public Object getItem(int position) {
		// The cast relies on the constructor having passed a StudentNotePageLoader.
		return ((StudentNotePageLoader) mPageLoader).getLoadedItem(position);
	}
}
