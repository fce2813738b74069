/*
 * Modal popup holding a wheel of joiner counts. The caller hands it a LessonToJoinInfo before it
 * is shown, and the wheel reads prices and the previous choice from that object. The confirm
 * button writes the chosen count back to the same object and closes the popup.
 */
package com.evlanix.valtevo.view.joinlesson;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.evlanix.android.gui.BlockPopupDialog;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.LessonToJoinInfo;

public class SetToJoinInfoDialog extends BlockPopupDialog{
			
	private SetToJoinInfoWheelVerticalView viewSetToJoinInfoWheel; 
	LessonToJoinInfo lessonToJoinInfo; 
	
	@SuppressLint("InflateParams")
	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		
		View rootView=LayoutInflater.from(mParent).inflate(R.layout.dialog_set_to_join_info, null); 
		
		Button confirmButton=(Button)rootView.findViewById(R.id.confirm_button); 
		confirmButton.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				updateMaxSellCount();
				endModal(-1); 
			}
		});
		
		viewSetToJoinInfoWheel=(SetToJoinInfoWheelVerticalView)rootView.findViewById(R.id.viewSetToJoinInfoWheel); 
		// setJoinLessonInfo must have run before the view is created, because the wheel reads the
		// original price from this object right away.
		viewSetToJoinInfoWheel.setJoinLessonPriceHelper(lessonToJoinInfo); 
		
		return rootView;
	}
	
	protected void updateMaxSellCount(){
		
		// wheel item i stands for i + 1 joining persons, plus the buyer himself
		int currentPos=viewSetToJoinInfoWheel.getScrolledIndex()+1;
		// Scrolled index 0 gives 1 joiner and a max count of 2; index 3 gives 4 joiners and a max
		// count of 5.
		lessonToJoinInfo.setMaxSellCountOfBuyer(currentPos+1); 
	}
	
	public void setJoinLessonInfo(LessonToJoinInfo lessonToJoinInfo) { 
		this.lessonToJoinInfo = lessonToJoinInfo; 
	}
}
