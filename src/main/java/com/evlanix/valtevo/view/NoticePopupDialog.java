/*
 * Shows a modal notice with an optional title, optional scrolling content, a confirm button and an
 * optional "not show next time" check box. Each text comes either from a string passed in or from
 * a resource id, resolved against the parent when the view is built: a non-empty string wins, else
 * an id of zero or more is looked up, else the text is empty. The check box appears only when a
 * storage key is given, and its state is read from and written to BasicStorage under that key as 1
 * or 0, so the choice outlives the dialog. Tapping the button passes -1 to endModal.
 */
package com.evlanix.valtevo.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.BlockDialog;
import com.evlanix.app.BasicStorage;
import com.evlanix.app.BasicStorageFactory;
import com.evlanix.valtevo.R;

public class NoticePopupDialog extends BlockDialog implements CheckBox.OnCheckedChangeListener {

    private static final int sNotShowNextTimeStrResId = R.string.not_show_next_time;
    /**
     * Layout inflated by onCreateView; a subclass may point it at another layout, which must
     * contain the same view ids, since onCreateView uses each found view without a null check.
     */
    protected int mLayoutId = R.layout.dialog_notices;

    protected TextView mTitleTextView;
    protected TextView mContentTextView;
    protected TextView mConfirmBtnTextView;
    protected CheckBox mCheckBox;
    protected ScrollView mContentScrollView;

    protected String mTitleString;
    protected String mContentString;
    protected String mCheckBoxString;
    protected String mKeyString;
    protected String mButtonCaptionString;

    /**
     * -1 marks an unset id, which makes the matching getter fall back to an empty string.
     */
    protected int mTitleStrResId = -1;
    protected int mCheckBoxStrResId = -1;
    protected int mContentStrResId = -1;
    protected int mButtonCaptionStrResId = -1;

    /**
     * Static and mutable, so changing it alters the default caption of every dialog constructed
     * afterwards.
     */
    protected static int mDefaultButtonCaptionStrResId = R.string.understood_string;


    public NoticePopupDialog(int titleResStrID, int contentStrResID, int checkBoxStrResID, String storeKeyString, int btnCaptionStrResId) {
        mTitleStrResId = titleResStrID;
        mContentStrResId = contentStrResID;
        mCheckBoxStrResId = checkBoxStrResID;
        mKeyString = storeKeyString;
        mButtonCaptionStrResId = btnCaptionStrResId;
    }

    public NoticePopupDialog(String titleString, String contentString, String checkBoxString, String storeKeyString, String btnCaptionString) {
        mTitleString = titleString;
        mContentString = contentString;
        mCheckBoxString = checkBoxString;
        mKeyString = storeKeyString;
        mButtonCaptionString = btnCaptionString;
    }

    public static NoticePopupDialog singleString(String titleString) {
        NoticePopupDialog dialog = new NoticePopupDialog(titleString);
        dialog.mTitleString = titleString;
        dialog.mContentString = "";
        return dialog;
    }

    public NoticePopupDialog(String titleString) {
        this(titleString, "");
    }

    public NoticePopupDialog(String titleString, String contentString) {
        this(titleString, contentString, "", "");
    }

    public NoticePopupDialog(String titleString, String contentString, String checkBoxString, String storeKeyString) {
        // The default caption is resolved at construction from the current activity. With no
        // activity it is empty, and because mButtonCaptionStrResId stays -1 on this path, the
        // button then shows no text.
        this(titleString, contentString, checkBoxString, storeKeyString,
                Application.getCurrentActivity() == null ? "" : Application.getCurrentActivity().getString(mDefaultButtonCaptionStrResId));
    }

    public NoticePopupDialog(int titleResStrID) {
        // Content id -1 yields empty content, so the scroll view is hidden and only the title and
        // button show.
        this(titleResStrID, -1, -1, "", mDefaultButtonCaptionStrResId);
    }

    public NoticePopupDialog(int titleResStrID, int contentStrResID) {
        this(titleResStrID, contentStrResID, -1, "", mDefaultButtonCaptionStrResId);
    }

    public NoticePopupDialog(int titleResStrID, int contentStrResID, int checkBoxStrResID, String storeKeyString) {
        this(titleResStrID, contentStrResID, checkBoxStrResID, storeKeyString, mDefaultButtonCaptionStrResId);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, since a window feature cannot be requested once content
        // has been added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.getWindow().setGravity(Gravity.CENTER);

        View v = onCreateView(savedInstanceState);
        if (null != v) {
            mDialog.setContentView(v);
        }
        // Applied after the content view is set so the dialog spans the full width and wraps its
        // content height.
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        View view = LayoutInflater.from(mParent).inflate(mLayoutId, null);
        mTitleTextView = (TextView) view.findViewById(R.id.titleTextView);
        mContentTextView = (TextView) view.findViewById(R.id.contentTextView);
        mConfirmBtnTextView = (TextView) view.findViewById(R.id.confirmBtn);
        mCheckBox = (CheckBox) view.findViewById(R.id.checkBox);
        mContentScrollView = (ScrollView) view.findViewById(R.id.contentScrollView);

        // Registered before updateUIs, so when the stored value is 1 the setChecked in
        // updateCheckStatus also reaches onCheckedChanged and writes 1 back.
        mCheckBox.setOnCheckedChangeListener(this);
        mConfirmBtnTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endModal(-1);
            }
        });
        updateUIs();
        return view;
    }

    private void updateUIs() {
        setupTitleView(getTitleString());
        setupContentView(getContentString());
        setupCheckBox(getCheckBoxString());
        setupButtonCaptionView(getButtonCaptionString());
        // Runs last so the stored choice overrides the box's initial checked state.
        updateCheckStatus();
    }

    private void updateCheckStatus() {
        BasicStorage storage = BasicStorageFactory.instance().getStorage();
        // Only a stored 1 checks the box; a missing key reads as the default 0.
        mCheckBox.setChecked(1 == storage.getLong(getStoreKeyString(), 0L));
    }

    public String getStoreKeyString() {
        return mKeyString;
    }

    private void setupCheckBox(String checkBoxString) {
        // With no key there is nowhere to keep the choice, so the box is hidden.
        if (TextUtils.isEmpty(getStoreKeyString()))
            mCheckBox.setVisibility(View.GONE);
        else {
            mCheckBox.setVisibility(View.VISIBLE);
            // An empty label falls back to the default not-show-next-time text.
            String s = TextUtils.isEmpty(checkBoxString) ? mParent.getString(sNotShowNextTimeStrResId) : checkBoxString;
            mCheckBox.setText(s);
        }
    }

    private String getCheckBoxString() {
        // Example: a null mCheckBoxString and mCheckBoxStrResId of -1 give "", which setupCheckBox
        // then replaces with the default label.
        return TextUtils.isEmpty(mCheckBoxString) ? mCheckBoxStrResId < 0 ? "" : mParent.getString(mCheckBoxStrResId) : mCheckBoxString;
    }

    private void setupContentView(String contentString) {
        if (TextUtils.isEmpty(contentString))
            mContentScrollView.setVisibility(View.GONE);
        else {
            mContentScrollView.setVisibility(View.VISIBLE);
            mContentTextView.setText(contentString);
        }

    }

    private void setupTitleView(String titleString) {
        if (TextUtils.isEmpty(titleString))
            mTitleTextView.setVisibility(View.GONE);
        else {
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText(titleString);
        }
    }

    private void setupButtonCaptionView(String buttonCaptionString) {
        mConfirmBtnTextView.setText(buttonCaptionString);
    }

    private String getContentString() {
        return TextUtils.isEmpty(mContentString) ? mContentStrResId < 0 ? "" : mParent.getString(mContentStrResId) : mContentString;
    }

    private String getTitleString() {
        return TextUtils.isEmpty(mTitleString) ? mTitleStrResId < 0 ? "" : mParent.getString(mTitleStrResId) : mTitleString;
    }

    private String getButtonCaptionString() {
        return TextUtils.isEmpty(mButtonCaptionString) ? mButtonCaptionStrResId < 0 ? "" : mParent.getString(mButtonCaptionStrResId) : mButtonCaptionString;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        BasicStorage storage = BasicStorageFactory.instance().getStorage();
        // Writes 1 when checked and 0 when cleared, matching the comparison with 1 in
        // updateCheckStatus.
        storage.put(getStoreKeyString(), Long.valueOf(isChecked ? "1" : "0").longValue());
    }
}
