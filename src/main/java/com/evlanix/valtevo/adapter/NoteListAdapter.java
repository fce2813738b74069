/*
 * Lists a student's course notes as bars, each titled with the lesson's start-to-end time span.
 * Items come from a StudentCourseNotePageLoader that the constructor creates and passes to
 * RefreshableAdapter. setCourseID forwards the course id to that loader, and getItem reads loaded
 * items back from it.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.listview.RefreshableAdapter;
import com.evlanix.android.utils.TimeSpanUtil;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.loader.StudentCourseNotePageLoader;
import com.evlanix.valtevo.view.CommonRectBarView;
import com.evlanix.valtevo.view.CommonRectBarView_;

import org.json.JSONObject;

public class NoteListAdapter extends RefreshableAdapter {

	private Context mContext;

	public NoteListAdapter(Context context) {
		super(new StudentCourseNotePageLoader());
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonRectBarView view = null;
		// A recycled row is rebound in full by bindView, so title, description and arrow carry
		// nothing over from its previous position.
		if (convertView != null && convertView instanceof CommonRectBarView) {
			view = (CommonRectBarView) convertView;
		} else {
			view = CommonRectBarView_.build(mContext);
		}
		bindView(view, position);
		return view;
	}

	/**
	 * getView never passes null, so the null branch only matters for other callers. The title is
	 * built from the note's lesson_start_time and lesson_end_time, which are empty strings when
	 * missing, and the description is always blanked.
	 */
	private View bindView(CommonRectBarView view, int position) {
		View r = view;
		if (view == null) {
			r = null;
		} else {
			JSONObject note = (JSONObject) getItem(position);
			view.setTitle(TimeSpanUtil.parseFullTimeSpanString(
					note.optString("lesson_start_time"),
					note.optString("lesson_end_time")));
			view.setDesc("");
			view.setHasRightArrow(true);
			view.setRightArrowDrawable(R.drawable.icon_right_arrow_selector);
		}
		return r;
	}

	@Override
	public Object getItem(int position) {
		return ((StudentCourseNotePageLoader) mPageLoader)
				.getLoadedItem(position);
	}

	/**
	 * Forwards the id to the same page loader that getItem reads from.
	 */
	public void setCourseID(int courseTemplateID) {
		((StudentCourseNotePageLoader) mPageLoader).setCourse(courseTemplateID);
	}
}
