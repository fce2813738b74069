/*
 * Shows the lesson templates of one course category, titled with the category's parent name and
 * its own name. The caller must call setCategoryItem before the page shows, because
 * onSetuptActionBar and updateContent both read the item. The adapter is built once in
 * updateContent with the category ID and reloaded on every resume.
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
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.CourseCategoryItem;
import com.evlanix.valtevo.adapter.CreateNewLessonTemplatesListAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class CreateNewLessonTemplatesListPage extends ActionBarPage {

	@ViewById
	ListView createNewLessonTemplatesListView;
	
	private CreateNewLessonTemplatesListAdapter mCreateNewLessonListAdapter;
	
	/**
	 * Stays null until setCategoryItem is called; the private getters below then fall back to -1
	 * or to empty strings.
	 */
	CourseCategoryItem categoryItem = null;
	
	@Override
	@SuppressLint("InflateParams")
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_create_new_lesson_templates_list, null);
		return rootView;
	}

	@Override
	public void onSetuptActionBar(ActionBar actionBar) {
		// With parent name "Math" and name "Algebra" the title is "Math-Algebra"; with no item set
		// it is just "-".
		StringBuilder titleBuilder = new StringBuilder(getCategoryParentName()).append("-").append(getCategoryName());
		getActivity().setTitle(titleBuilder.toString());
		super.onSetuptActionBar(actionBar);
	}

	@AfterViews
	protected void updateContent() {
		// The category ID is fixed here as an int, so setting another item afterwards does not
		// change what this adapter loads.
		mCreateNewLessonListAdapter = new CreateNewLessonTemplatesListAdapter(getActivity(), getCategoryID());
		createNewLessonTemplatesListView.setAdapter(mCreateNewLessonListAdapter);
	}

	@Override
	public void onResumePage() {
		super.onResumePage();
		if (mCreateNewLessonListAdapter != null){
			mCreateNewLessonListAdapter.load(true);
		}
	}
	
	private int getCategoryID(){
		// -1 marks a missing category item.
		return getCourseCategoryItem() != null ? getCourseCategoryItem().getId() : -1;
	}
	
	private String getCategoryParentName(){
		return getCourseCategoryItem() == null ? "" : getCourseCategoryItem().getParentName();
	}
	
	private String getCategoryName(){
		return getCourseCategoryItem() == null ? "" : getCourseCategoryItem().getName();
	}
	
	public CourseCategoryItem getCourseCategoryItem() {
		return categoryItem;
	}

	public void setCategoryItem(CourseCategoryItem categoryItem) {
		this.categoryItem = categoryItem;
	}
}
