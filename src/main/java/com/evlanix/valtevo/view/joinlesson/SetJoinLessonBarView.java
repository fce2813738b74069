/*
 * Shows a two-choice bar for whether others may join a lesson, plus a summary of the joiner count
 * and price reduction. The state lives in the shared LessonToJoinInfo. Its max sell count of the
 * buyer is 1 for "not joinable" and greater than 1 otherwise. updateContent derives both the
 * checked layouts and the texts from that count. The "join" choice opens SetToJoinInfoDialog on
 * the same object, so whatever count the dialog writes is what the bar shows when updateContent
 * next runs.
 */
package com.evlanix.valtevo.view.joinlesson;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlanix.android.gui.CheckableLinearLayout;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.LessonToJoinInfo;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EViewGroup(R.layout.view_set_join_lesson_bar)
public class SetJoinLessonBarView extends FrameLayout{

	public SetJoinLessonBarView(Context context) { 
		this(context, null);
	}

	public SetJoinLessonBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SetJoinLessonBarView(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle);
	}
	
	LessonToJoinInfo lessonToJoinInfo; 

	@ViewById
	CheckableLinearLayout setToJoinLayout;
	@ViewById
	TextView lessonToJoinContentTextView;

	@StringRes(R.string.set_to_joinable_2nd_item_content)
	String noJoinLessonContentString;

	@ViewById
	CheckableLinearLayout setNotToJoinLayout;
	@ViewById
	TextView lessonToJointitleTextView;

	@StringRes(R.string.set_to_joinable_2nd_item_title)
	String noJoinLessontitleString;
	
	@StringRes(R.string.set_to_joinable_title_format)
	String joinLessonPersonFormat;

	@StringRes(R.string.set_to_joinable_price_format)
	String joinLessonPriceFormat;
	
	@AfterViews
	protected void updateContent(){
		
		// This runs both after the views are bound and from setLessonToJoinInfo; the null checks
		// let whichever of the two happens last fill in the content.
		if(setNotToJoinLayout!=null && lessonToJoinInfo!=null){
			setAsJoinable(isJoinable());
			resetJoinLessonInfoTextView();
		}
	}
	
	protected void setAsJoinable(boolean isJoinable){
		
		setNotToJoinLayout.setChecked(!isJoinable);
		setToJoinLayout.setChecked(isJoinable);
	}

	@Click(R.id.setNotToJoinLayout)
	protected void onSetNoLessonToJoinClicked(){
		setAsJoinable(false);
		// A count of 1 means only the buyer, so isJoinable turns false and the texts fall back to
		// the no-join strings.
		lessonToJoinInfo.setMaxSellCountOfBuyer(1);
		
		resetJoinLessonInfoTextView();
	}

	@Click(R.id.setToJoinLayout)
	protected void onsetToJoinLayoutClicked(){
		
		setAsJoinable(true);
		SetToJoinInfoDialog dialog=new SetToJoinInfoDialog();
		dialog.setJoinLessonInfo(lessonToJoinInfo);
		dialog.doModal();
		
		// Re-derives the checked layouts from the stored count, so if the count is still 1 at this
		// point the "not joinable" layout becomes checked again.
		updateContent();
	}
	
	protected void resetJoinLessonInfoTextView(){
		
		String title=noJoinLessontitleString;
		String content=noJoinLessonContentString;
		
		// The buyer counts as one: a max count of 3 gives 2 others, and the content shows the
		// original price minus getPrice(2), clamped to 0.
		int sellCountBesideInvoker=lessonToJoinInfo.getMaxSellCountOfBuyer()-1;
		
		if(sellCountBesideInvoker>0){
			
			double originalPrice=lessonToJoinInfo.getOriginalPrice();
			double joinLessonPrice=originalPrice-lessonToJoinInfo.getPrice(sellCountBesideInvoker);
			
			if (joinLessonPrice<0) { 
				joinLessonPrice=0;
			}

			title=String.format(Locale.US,joinLessonPersonFormat, sellCountBesideInvoker);
			content=String.format(Locale.US,joinLessonPriceFormat, joinLessonPrice);
		}
		
		lessonToJointitleTextView.setText(title);
		lessonToJoinContentTextView.setText(content);
	}

	protected boolean isJoinable() {
		return lessonToJoinInfo.getMaxSellCountOfBuyer() >1; 
	}
	
	public void setLessonToJoinInfo(LessonToJoinInfo lessonToJoinInfo) {
		this.lessonToJoinInfo = lessonToJoinInfo; 
		updateContent();
	}
}
