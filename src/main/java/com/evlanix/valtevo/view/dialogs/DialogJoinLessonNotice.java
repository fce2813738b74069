/*
 * Modal dialog that hosts a JoinLessonNoticeView for one site, given either by id or as already
 * loaded SiteInformation, and closes with whatever result code the view reports.
 */
package com.evlanix.valtevo.view.dialogs;

import android.os.Bundle;
import android.view.View;

import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.valtevo.model.beans.SiteInformation;

public  class DialogJoinLessonNotice  extends BlockSelectorDialog{
	
	SiteInformation siteInformation;
	int siteId = -1;

	public DialogJoinLessonNotice(int siteId) {
		this.siteId = siteId;
	}
	
	public DialogJoinLessonNotice(SiteInformation sInfo) {
		this.siteInformation = sInfo;
	}
	
	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		
		JoinLessonNoticeView view = JoinLessonNoticeView_.build(mParent);
		if (view != null) {
			// siteId stays -1 when the SiteInformation constructor is used, so the SiteInformation
			// is passed on only in that case; an id of 0 still goes to setSiteId.
			if (siteId >= 0) {
				view.setSiteId(siteId);
			}else if(siteInformation != null){
				view.setSiteInformation(siteInformation);
			}
			
			view.setOnBlockDialogClickedListener(new AbsBaseDialogView.OnBlockDialogClickedListener() {
				
				@Override
				public void onBlockDialogClicked(int result) {
					endModal(result);
				}
			});
		}
		
		return view;
	}

	
}
