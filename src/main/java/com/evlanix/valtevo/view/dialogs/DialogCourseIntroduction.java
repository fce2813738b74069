/*
 * Centred modal dialog that shows a CourseIntroductionView for the given course template and
 * closes when the view reports any result.
 */
package com.evlanix.valtevo.view.dialogs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.evlanix.android.gui.BlockSelectorDialog;

import org.json.JSONObject;

public  class DialogCourseIntroduction extends BlockSelectorDialog{

	JSONObject courseTemplateInfo;
	
	/**
	 * The template is kept until onCreateView hands it to the view.
	 */
	public DialogCourseIntroduction(JSONObject courseTemplateInfo) {
		setGravity(Gravity.CENTER);
		this.courseTemplateInfo = courseTemplateInfo;
	}
	
	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		CourseIntroductionView view = CourseIntroductionView_.build(mParent);
		
		if (view != null) {
			view.setCourseTemplatInfo(courseTemplateInfo);
			view.setOnBlockDialogClickedListener(new AbsBaseDialogView.OnBlockDialogClickedListener() {
				
				@Override
				public void onBlockDialogClicked(int result) {
					// Every result, including the confirm button's positive one, is collapsed to
					// 0.
					endModal(0);
				}
			});
		}
		return view;
	}
}
