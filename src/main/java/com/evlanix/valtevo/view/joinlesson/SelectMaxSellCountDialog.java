/*
 * Pops up a wheel for picking a count from 1 to maxCount and keeps the value picked when the
 * confirm button is pressed. Callers set the range with setRange before the dialog builds its
 * view, then read getChooseCount once it closes.
 */
package com.evlanix.valtevo.view.joinlesson;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.evlanix.android.gui.BlockPopupDialog;
import com.evlanix.valtevo.R;

public class SelectMaxSellCountDialog extends BlockPopupDialog{
    /**
     * Both default to 1; onCreateView copies them into the wheel, so changing them after the view
     * is built does not update it.
     */
    int maxCount = 1;
    int choosedCount = 1;

    private SelectMaxSellCountView selectMaxSellCountWheel;
    
    @SuppressLint("InflateParams")
    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(mParent).inflate(R.layout.dialog_student_count_selector, null);
        Button confirmButton = (Button) rootView.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Only this button copies the wheel's value; otherwise choosedCount keeps what
                // setRange gave. The dialog then ends with -1.
                choosedCount = selectMaxSellCountWheel.getChoosedCount();
                endModal(-1);
            }
        });
        selectMaxSellCountWheel = (SelectMaxSellCountView) rootView.findViewById(R.id.selectMaxSellCountView);
        // The maximum goes in first so that setChoosedCount wraps against the new item count.
        selectMaxSellCountWheel.setMaxCount(maxCount);
        selectMaxSellCountWheel.setChoosedCount(choosedCount);
        
        return rootView;
    }
    
    public void setRange(int maxCount, int choosedCount){
        this.maxCount = maxCount;
        this.choosedCount = choosedCount;
    }
    
    public int getChooseCount(){
        return choosedCount;
    }

}
