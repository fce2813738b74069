/*
 * Lets the user pick a date from a DatePicker and an hour and minute from two NumberPickers,
 * starting from a copy of the given time or from now. On confirm, the pickers are written back
 * into that copy with seconds and milliseconds cleared, the listener receives it, and the dialog
 * closes. Closing the dialog any other way never calls the listener.
 */
package com.evlanix.valtevo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.evlanix.valtevo.R;

import java.util.Calendar;

/**
 * Picks a date, an hour and a minute (dialog_date_time_picker); confirming hands the chosen time to
 * the listener and closes the dialog.
 */
public class DateTimeSelectorDialog extends Dialog {

    public interface OnDateTimeSelectedListener {
        void onDateTimeSelected(Calendar time);
    }

    private final Calendar                   mTime;
    private final OnDateTimeSelectedListener mListener;

    public DateTimeSelectorDialog(Context context, Calendar initTime, OnDateTimeSelectedListener listener) {
        super(context);
        // The Calendar is cloned so picking never changes the caller's object. A null start time
        // uses the current time.
        mTime = (Calendar) (initTime == null ? Calendar.getInstance() : initTime.clone());
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_time_picker);
        final DatePicker datePicker = (DatePicker) findViewById(R.id.date_picker);
        final NumberPicker hourPicker = (NumberPicker) findViewById(R.id.hour_picker);
        final NumberPicker minutePicker = (NumberPicker) findViewById(R.id.minute_picker);
        datePicker.updateDate(mTime.get(Calendar.YEAR), mTime.get(Calendar.MONTH), mTime.get(Calendar.DAY_OF_MONTH));
        // Hours run from 0 to 23 to match HOUR_OF_DAY, so 3 pm shows as 15.
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(mTime.get(Calendar.HOUR_OF_DAY));
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(mTime.get(Calendar.MINUTE));
        findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker months are 0-based like Calendar months, so getMonth passes through
                // unchanged. For example, 2 is March.
                mTime.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        hourPicker.getValue(), minutePicker.getValue(), 0);
                mTime.set(Calendar.MILLISECOND, 0);
                if (mListener != null) {
                    // The same Calendar instance is handed over on every confirm, so a second
                    // confirm changes the object the listener already received.
                    mListener.onDateTimeSelected(mTime);
                }
                dismiss();
            }
        });
    }
}
