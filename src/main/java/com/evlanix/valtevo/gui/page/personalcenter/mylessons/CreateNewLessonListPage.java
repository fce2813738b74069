/*
 * Lists lesson categories for starting a new lesson and opens the template list of whichever
 * category is tapped. After the views are bound, updateContent builds the category adapter with
 * this page as its click listener. It opens every group and attaches the adapter to the list view.
 * onResumePage then reloads the adapter on each resume. A category click creates the templates
 * page, hands it the tapped item and navigates to it.
 */
package com.evlanix.valtevo.gui.page.personalcenter.mylessons;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.CourseCategoryItem;
import com.evlanix.valtevo.adapter.LessonCategoryListAdapter;
import com.evlanix.valtevo.view.CourseCategoryNormalChildView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class CreateNewLessonListPage extends ActionBarPage implements
		CourseCategoryNormalChildView.OnCourseCategoryItemClickListener {

	@ViewById
	ListView createNewLessonListView;

	private LessonCategoryListAdapter mCreateNewLessonListAdapter;

	@Override
	@SuppressLint("InflateParams")
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_create_new_lesson_list, null);
		return rootView;
	}

	@Override
	public void onSetuptActionBar(ActionBar actionBar) {
		getActivity().setTitle(R.string.my_lesson_create_new_lesson);
		super.onSetuptActionBar(actionBar);
	}

	@AfterViews
	protected void updateContent() {
		// Passing this page as the listener routes category clicks from the adapter back to
		// onCourseCategoryItemClick.
		mCreateNewLessonListAdapter = new LessonCategoryListAdapter(getActivity(), this);
		mCreateNewLessonListAdapter.setInitAllOpened();
		createNewLessonListView.setAdapter(mCreateNewLessonListAdapter);
	}

	@Override
	public void onResumePage() {
		super.onResumePage();
		// The guard skips the reload while the adapter is still null, that is before updateContent
		// has run.
		if (mCreateNewLessonListAdapter != null){
			mCreateNewLessonListAdapter.load(true);
		}
	}

	@Override
	public void onCourseCategoryItemClick(View v, CourseCategoryItem item) {
		CreateNewLessonTemplatesListPage selectedCategoryLessonTemplatesListPage =
				CreateNewLessonTemplatesListPage_.builder().build();
		// The item must be set before navigation, because the templates page reads it when it
		// builds its title and its adapter.
		selectedCategoryLessonTemplatesListPage.setCategoryItem(item);
		PageActivity.setPage(selectedCategoryLessonTemplatesListPage, true);
	}
}
