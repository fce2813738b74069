/*
 * Modal tips dialog about site ranges, with a "don't show next time" check box whose state is
 * saved to preferences whenever the dialog ends. onCreateView restores the box from the stored
 * flag, wires the confirm button and builds the tip text. isSetToNotShowNextTime exposes the same
 * flag statically, so it can be checked without creating the dialog.
 */
package com.evlanix.valtevo.view.dialogs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.android.gui.CheckableLinearLayout;
import com.evlanix.android.preference.PreferenceUtil;
import com.evlanix.android.utils.SpanStringUtils;
import com.evlanix.valtevo.R;

public  class DialogRangeSiteTips extends BlockSelectorDialog{

	int tipsTitleResId = R.string.range_site_tips_desc;
	int publicAreaTipsResId = R.string.range_site_tips_public_area_desc;
	
	CheckableLinearLayout checkBox;
	private static final  String DONT_SHOW_NEXT_KEY = "DialogRangeSiteTips_dont_show_next_time";
	
	public DialogRangeSiteTips() {
		mLayoutId = R.layout.dialog_range_site_tips;
		setGravity(Gravity.CENTER);
	}
	
	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		checkBox = (CheckableLinearLayout) mRootView.findViewById(R.id.checkBox);
		checkBox.setChecked(isSetToNotShowNextTime());
		
		View confirmBtn = mRootView.findViewById(R.id.confirmBtn);
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				endModal(0);
			}
		});
		
		if (mParent != null) {
			String title = mParent.getString(tipsTitleResId);
			String publicAreaTips = mParent.getString(publicAreaTipsResId);
			
			
			
			
			int tipsColor = mParent.getResources().getColor(R.color.red_color);
			TextView tipsTextView = (TextView) mRootView.findViewById(R.id.tipsTitleTextView);
			
			// The text is the title, then ". ", then the public-area tip, and only the public-area
			// part is coloured with R.color.red_color.
			tipsTextView.setText(SpanStringUtils.foregroundColorSpan(
					title + ". " +publicAreaTips,  publicAreaTips, tipsColor,  true));
			
		}
		return mRootView;
	}
	
	
	

	@Override
	public void endModal(int result) {
		super.endModal(result);
		
		// The flag is stored as 1 or 0 because the preference holds a long; it is written on every
		// close, including the confirm button's endModal(0).
		PreferenceUtil.putLong(DONT_SHOW_NEXT_KEY, checkBox.isChecked() ? 1L : 0L);
	}




	public static boolean isSetToNotShowNextTime() {
		long val = PreferenceUtil.getLongByKey(DONT_SHOW_NEXT_KEY, 0L);
		// Any positive stored value means the tips should not be shown, and the default 0 means
		// they should be.
		return val > 0L;
	}
}
