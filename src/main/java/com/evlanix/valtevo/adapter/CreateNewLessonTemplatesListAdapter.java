/*
 * Loads the lesson templates for one category and shows each one as a collapsible container.
 * createRequestInfo names the request class, the method name and the category id argument for the
 * base adapter's load. onLoaded fills mNewLessonTemplates from a JSONArray result. getView returns
 * one cached container per position, and that cache is cleared only when the loaded templates
 * differ from the ones before.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.Utility;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.MyLessonRequest;
import com.evlanix.valtevo.view.CollapsibleContainer;
import com.evlanix.valtevo.view.CollapsibleContainer_;
import com.evlanix.valtevo.view.personalcenter.mylessons.ViewCreateNewLessonTemplates;
import com.evlanix.valtevo.view.personalcenter.mylessons.ViewCreateNewLessonTemplates_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateNewLessonTemplatesListAdapter extends HttpBaseAapter {

	List<JSONObject> mNewLessonTemplates = new ArrayList<JSONObject>();
	
	/**
	 * Replaced by the constructor argument, and passed as the only parameter of the request.
	 */
	int categoryId = -1;
	
	public CreateNewLessonTemplatesListAdapter(Context context, int categoryId) {
		super(context);
		this.categoryId = categoryId;
	}

	/**
	 * Views are kept per position until the templates change, so each container keeps its own
	 * state.
	 */
	Map<Integer, View> views = new HashMap<Integer, View>();
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so the list never recycles one template's container for another.
		return getOrCreateViews(position);
	}
	
	private View getOrCreateViews(int position) {
		View ret = views.get(position);
		
		if (ret == null) {
			JSONObject jsonObject = (JSONObject) getItem(position);

			CollapsibleContainer collapsibleContainer = CollapsibleContainer_.build(mContext);
			ViewCreateNewLessonTemplates viewCreateNewLessonTemplates = ViewCreateNewLessonTemplates_.build(mContext);
			viewCreateNewLessonTemplates.setLessonDetails(jsonObject);
			collapsibleContainer.setContentView(viewCreateNewLessonTemplates);
			collapsibleContainer.setTitle(jsonObject.optString("name"));
			// Each container gets its own new separator view.
			collapsibleContainer.setSeperatorView(createSeperatorView());
			collapsibleContainer.setHeaderBackgroundResId(R.drawable.collapsible_container_bg_selector_with_seperator);
			ret = collapsibleContainer;
			
			views.put(position, ret);
		}
		
		return ret;
	}
	
	private View createSeperatorView() {
		View seperatorView = new View(mContext);
		seperatorView.setBackgroundResource(R.drawable.gray_dotted_line);
		// The height is 2 dp, converted to pixels for the current screen.
		seperatorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.dip2Px(2, mContext)));
		
		// Draws the dotted background with software rendering instead of hardware.
		seperatorView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		return seperatorView;
	}
	

	@Override
	public RequestInfo createRequestInfo() {
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.mLoader = MyLessonRequest.class;
		requestInfo.mLoadFunName = "getLessonsTemplatesByCategoryID";
		requestInfo.mParams = new Object[] { categoryId };
		return requestInfo;
	}

	@Override
	public void onLoaded(Object loadedObject) {
		// A null result is ignored, and so is any result that is not a JSONArray, so the templates
		// loaded earlier stay.
		if (loadedObject != null)
			rebuildLessonCategoryList(loadedObject);
	}
	
	private void rebuildLessonCategoryList(Object loadedObject) {
		if (loadedObject != null && (loadedObject instanceof JSONArray)) {
			// The old list's string form is captured before clearing, to be compared with the
			// rebuilt list.
			String before = mNewLessonTemplates.toString();
			mNewLessonTemplates.clear();
			JSONArray resultsJsonArray = (JSONArray) loadedObject;
			for (int i = 0; i < resultsJsonArray.length(); i++)
				mNewLessonTemplates.add(resultsJsonArray.optJSONObject(i));
			// The containers are rebuilt only when the templates changed, so a reload keeps their state.
			if (!mNewLessonTemplates.toString().equals(before))
				views.clear();
		}
	}

	@Override
	public int getLoadedCount() {
		return mNewLessonTemplates.size();
	}

	@Override
	public Object getItem(int position) {
		return mNewLessonTemplates.get(position);
	}

	@Override
	public Object getLoadedItem(int index) {
		return getItem(index);
	}

}
