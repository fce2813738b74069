/*
 * Shows suggested lessons as a single collapsible section holding a two-column grid; tapping an
 * item opens a lesson suggestion page for that course's id. createRequestInfo names
 * MyLessonRequest's loadSuggestionLessons with null arguments. onLoaded copies every element of
 * the resulting JSONArray into suggestionLessons. getView wraps that list in a newly built
 * container keyed by the class's simple name, and getLoadedCount reports one row.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.personalcenter.mylessons.LessonSuggestionPage;
import com.evlanix.valtevo.gui.page.personalcenter.mylessons.LessonSuggestionPage_;
import com.evlanix.valtevo.model.MyLessonRequest;
import com.evlanix.valtevo.view.CollapsibleContainer;
import com.evlanix.valtevo.view.CollapsibleContainer_;
import com.evlanix.valtevo.view.ViewCategoryGridView;
import com.evlanix.valtevo.view.ViewMyLessonCategoryItem;
import com.evlanix.valtevo.view.ViewMyLessonCategoryItem_;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyLessonSuggestionListAdapter extends HttpBaseAapter {

	private static final String TAG = MyLessonSuggestionListAdapter.class
			.getSimpleName();
	/**
	 * Refilled on every load; optJSONObject yields null for an element that is not a JSONObject,
	 * so such elements appear here as null entries.
	 */
	private List<JSONObject> suggestionLessons = new ArrayList<JSONObject>();
	CollapsibleContainer container = null;

	public MyLessonSuggestionListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollapsibleContainer container = CollapsibleContainer_.build(mContext);
		ViewCategoryGridView view = new ViewCategoryGridView(mContext) {

			@Override
			protected View getChildView(int position, Object data) {
				ViewMyLessonCategoryItem view = ViewMyLessonCategoryItem_
						.build(MyLessonSuggestionListAdapter.this.mContext);
				view.setLessonJsonObject((JSONObject) data);
				// The listener reads the JSON back from the clicked view rather than capturing
				// data, and does nothing when the view holds none.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						JSONObject courseJsonObject = ((ViewMyLessonCategoryItem) v)
								.getLessonJsonObject();
						if (courseJsonObject != null) {
							// A course object without an "id" field opens the page with -1.
							int courseId = courseJsonObject.optInt("id", -1);
							openSuggestionWindow(courseId);
						}
					}
				});
				return view;
			}
		};
		view.setNumColumns(2);
		view.setChildList(suggestionLessons);
		container.setContentView(view);
		container.setTitle(R.string.my_lesson_suggestion_item_caption);
		container.setContainerKey(TAG);
		return container;
	}

	/**
	 * Hands the id to a new LessonSuggestionPage_ and shows it through PageActivity.setPage,
	 * passing true as the second argument.
	 */
	private void openSuggestionWindow(int courseId) {
		LessonSuggestionPage page = new LessonSuggestionPage_();
		page.setCoutseId(courseId);
		PageActivity.setPage(page, true);
	}

	@Override
	public void onLoaded(Object data) {
		// Clearing comes before the type check, so a null or non-array result empties the grid.
		suggestionLessons.clear();
		if (data != null && data instanceof JSONArray) {
			JSONArray result = (JSONArray) data;
			for (int i = 0; i < result.length(); i++) {
				JSONObject suggestion = result.optJSONObject(i);
				suggestionLessons.add(suggestion);
			}
		}

	}

	@Override
	public RequestInfo createRequestInfo() {
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.mLoader = MyLessonRequest.class;
		requestInfo.mLoadFunName = "loadSuggestionLessons";
		// Unlike the applied-list adapter, the arguments here are null rather than an empty array.
		requestInfo.mParams = (Object[]) null;
		return requestInfo;
	}

	@Override
	public int getLoadedCount() {
		return 1;
	}

	@Override
	public Object getLoadedItem(int index) {
		return new Object();
	}
}
