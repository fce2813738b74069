/*
 * Modal popup for picking a date from a year/month/day view; the choice comes back through
 * getSelectDate. A calendar passed to setCalendar before the view is created becomes the view's
 * starting date. Pressing confirm copies the view's selection into that same field and ends the
 * modal with BUTTON_POSITIVE.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.evlanix.android.gui.BlockPopupDialog;
import com.evlanix.android.gui.dateselector.Utils;
import com.evlanix.android.gui.dateselector.YearMonthDayView;
import com.evlanix.valtevo.R;

import java.util.Calendar;
import java.util.Locale;

public class NormalDateSelectorDialog extends BlockPopupDialog {

	/**
	 * Starts from the current time in the Chinese locale, so getSelectDate returns this preset
	 * value when confirm is never pressed.
	 */
	private Calendar mCalendar = Utils.initCalendar(Calendar.getInstance(Locale.CHINA));
	final int defaultLayoutID = R.layout.dialog_normal_date_picker;
	
	public NormalDateSelectorDialog() {
		super();
	}

	public NormalDateSelectorDialog(Context parent) {
		super(parent);
	}

	public NormalDateSelectorDialog(Context parent, int theme) {
		super(parent, theme);
	}

	private YearMonthDayView 	mYearMonthDayView;
	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		
        LayoutInflater inflater = LayoutInflater.from(mParent);   
        View mainview = inflater.inflate(defaultLayoutID,null);
        
        Button confirmButton = (Button)mainview.findViewById(R.id.confirm_button);
        
        confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 mCalendar = mYearMonthDayView.getSelectedCalendar();
				 endModal(DialogInterface.BUTTON_POSITIVE);
			}
		});
        
    	// Bound after the click listener is set. The listener reads it only on a click, and by
    	// then it is assigned.
    	mYearMonthDayView = (YearMonthDayView)mainview.findViewById(R.id.dialogNormalDatePicker);
    	
    	mYearMonthDayView.setCalendar(mCalendar);
    	
       return mainview;
	}
	
	public void setCalendar(Calendar calendar)
	{
		this.mCalendar = calendar;
	}
	
	public Calendar getSelectDate()
	{
		return mCalendar;
	}

}
