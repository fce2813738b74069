/*
 * A centred popup that lists cities through an adapter. onCreateView inflates the layout, wires
 * the list, the confirm button and the outer container, and caches two colours. It then gives the
 * list the adapter that was set earlier with setAdaAapter and starts its load. Item clicks and
 * confirmation are empty, overridable hooks. getDefaultChildTextView builds padded, single-line,
 * centred TextViews that other code can use as rows.
 */
package com.evlanix.valtevo.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evlanix.android.gui.BlockPopupDialog;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.HttpBaseAapter;

public class CityChooseDialog extends BlockPopupDialog implements AdapterView.OnItemClickListener {

    static final int CHILD_TEXTVIEW_DEFAULT_PADDING = 12;
    /**
     * These constants hold resource ids, not colour values; the resolved colours go into the
     * fields in onCreateView.
     */
    static final int CHILD_TEXTVIEW_DEFAULT_CHECKED_BG_COLOR = R.color.blue_color;
    static final int CHILD_TEXTVIEW_DEFAULT_COLOR = R.color.text_color;

    HttpBaseAapter adapter;

    protected ListView cityListView;
    protected CheckedTextView confirmButton;
    LinearLayout confirmLayout,titleLayout;
    TextView titleTextView;
    /**
     * Stays 0 until onCreateView resolves it.
     */
    int checkTextViewBgColor = 0;
    int normalTextColor = 0;

    public CityChooseDialog() {
        super();
        super.setGravity(Gravity.CENTER);

    }

    /**
     * Must be called before the view is created for the list to receive data; a later call only
     * stores the adapter.
     */
    public void setAdaAapter(HttpBaseAapter adaAapter) {
        this.adapter = adaAapter;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View onCreateView(Bundle savedInstanceState) {

        View rootView = LayoutInflater.from(mParent).inflate(R.layout.dialog_enable_cities, null, false);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.titleLayout);
        confirmLayout = (LinearLayout) rootView.findViewById(R.id.confirmButtonLayout);
        titleTextView = (TextView) rootView.findViewById(R.id.title);
        cityListView = (ListView) rootView.findViewById(R.id.cityListView);
        cityListView.setOnItemClickListener(this);
        confirmButton = (CheckedTextView) rootView.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClicked();
            }
        });

        //设置点击事件，关闭对话框
        rootView.findViewById(R.id.containerLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the container layout ends the dialog with -3.
                endModal(-3);
            }
        });

        checkTextViewBgColor = mParent.getResources().getColor(R.color.blue_color);
        normalTextColor = mParent.getResources().getColor(R.color.text_color);
        // Runs last, after the listeners and colours are set up.
        start2LoadData();
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

    }

    protected void onConfirmClicked() {
    }

    protected TextView getDefaultChildTextView(){
        // 12 dp converted to pixels for the current screen density.
        int paddingInDip = Utility.dip2Px(CHILD_TEXTVIEW_DEFAULT_PADDING, mParent);
        TextView tv = new TextView(mParent);
        tv.setBackgroundColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, paddingInDip, 0, paddingInDip);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
        return tv;
    }

    protected void start2LoadData() {
        // With no adapter, the list stays empty and nothing is loaded.
        if( adapter != null) {
            cityListView.setAdapter(adapter);
            adapter.load(false);
        }
    }

    public HttpBaseAapter getAdaAapter () {
        return adapter;
    }
}
