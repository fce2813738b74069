/*
 * A modal dialog that shows an optional title, a web page and an optional opt-out checkbox whose
 * state is kept in BasicStorage. Constructors take the title and checkbox label either as strings
 * or as resource ids. The getters prefer a non-empty string, then a non-negative resource id, and
 * otherwise return an empty string. onCreate styles the window and calls onCreateView, which binds
 * the views, wires the confirm button to endModal(BUTTON_POSITIVE) and fills everything through
 * updateUIs. The checkbox writes 1 or 0 under getStoreKeyString() on every change, and
 * updateCheckStatus reads that value back when the view is built.
 */
package com.evlanix.valtevo.view;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evlanix.android.gui.BlockDialog;
import com.evlanix.android.net.HttpClient;
import com.evlanix.app.BasicStorage;
import com.evlanix.app.BasicStorageFactory;
import com.evlanix.valtevo.R;

public class WebViewNoticePopupDialog extends BlockDialog implements CompoundButton.OnCheckedChangeListener{
	
	private static final int sNotShowNextTimeStrResId = R.string.not_show_next_time;
	
	protected int mLayoutId = R.layout.dialog_web_view_notices;
	
	/**
	 * -1 means no resource id was given. Any negative value makes the getters fall back to an
	 * empty string.
	 */
	protected int mTitleStrResId = -1;
	protected int mCheckBoxStrResId = -1;
	
	protected String mTitleString;
	protected String mCheckBoxString;
		
	protected String mContentUrlString;
	
	/**
	 * Storage key for the checkbox state; when it is empty the checkbox is hidden.
	 */
	protected String mKeyString;

	protected TextView mTitleTextView;
	protected WebView mContentWebView;
	protected ScrollView mContentScrollView;
	protected ProgressBar mLoadingProgressBar;
	protected CheckBox mCheckBox;
		
	public WebViewNoticePopupDialog(int titleResStrID, String contentUrl){
		this.mTitleStrResId = titleResStrID;
		this.mContentUrlString = contentUrl;
	}
	
	public WebViewNoticePopupDialog(String titleString, String contentUrl){
		this.mTitleString = titleString;
		this.mContentUrlString = contentUrl;
	}

	public  WebViewNoticePopupDialog(String titleString, String contentUrl, String checkBoxString, String keyString) {
		this.mTitleString = titleString;
		this.mContentUrlString = contentUrl;
		this.mCheckBoxString = checkBoxString;
		this.mKeyString = keyString;
	}

	public  WebViewNoticePopupDialog(String contentUrl) {
		this.mContentUrlString = contentUrl;
	}

	public  WebViewNoticePopupDialog(int titleStrResID, String contentUrl, int checkBoxStrResID, String keyString) {
		this.mTitleStrResId = titleStrResID;
		this.mContentUrlString = contentUrl;
		this.mCheckBoxStrResId = checkBoxStrResID;
		this.mKeyString = keyString;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		View v = onCreateView(savedInstanceState);
		if(null != v){
			mDialog.setContentView(v);
		}
		// Set after setContentView so the window spans the full width and wraps the content
		// height.
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		// mParent serves as the Context for inflation and string lookups.
		View v = LayoutInflater.from(mParent).inflate(mLayoutId, null);
		mTitleTextView = (TextView)v.findViewById(R.id.titleTextView);
		mLoadingProgressBar = (ProgressBar)v.findViewById(R.id.loadingProgressBar);
		mContentWebView = (WebView)v.findViewById(R.id.contentWebView);
		mCheckBox = (CheckBox)v.findViewById(R.id.checkBox);
		mContentScrollView = (ScrollView)v.findViewById(R.id.contentScrollView);
		// The listener is attached before updateUIs. So when updateCheckStatus restores a stored
		// value that changes the box, onCheckedChanged runs and writes the same value back.
		mCheckBox.setOnCheckedChangeListener(this);
		
		v.findViewById(R.id.confirmBtn).setOnClickListener(
				new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						endModal(Dialog.BUTTON_POSITIVE);
					}});
		updateUIs();
		return v;
	}
	
	private void updateUIs(){
		setupTitleView(getTitleString());
		setupContentView(getContentString());
		setupCheckBox(getCheckBoxString());
		updateCheckStatus();
	}
	
	private void updateCheckStatus(){
		BasicStorage store = null;
		store = BasicStorageFactory.instance().getStorage();
		// Only a stored value of exactly 1 checks the box; a missing key reads as the default 0.
		mCheckBox.setChecked( 1 == store.getLong(getStoreKeyString(), 0));
	}
	
	public String getStoreKeyString(){
		return mKeyString;
	}
	
	private void setupCheckBox(String checkBoxString) {
		if(TextUtils.isEmpty(getStoreKeyString())){
			mCheckBox.setVisibility(View.GONE);
		}else{
			mCheckBox.setVisibility(View.VISIBLE);
			// An empty label falls back to the not_show_next_time string resource.
			String string = TextUtils.isEmpty(checkBoxString)? mParent.getString(sNotShowNextTimeStrResId) : checkBoxString;
			mCheckBox.setText(string);
		}
	}

	private String getCheckBoxString() {
		// Example: with mCheckBoxString null and mCheckBoxStrResId -1 the result is "", which
		// setupCheckBox then replaces with the default label.
		return TextUtils.isEmpty(mCheckBoxString)? (mCheckBoxStrResId < 0) ? "" : mParent.getString(mCheckBoxStrResId) : mCheckBoxString;
	}
	
	private void setupContentView(String contentUrl) {
		if(TextUtils.isEmpty(contentUrl)){
			mContentScrollView.setVisibility(View.GONE);
		}else{
			mContentScrollView.setVisibility(View.VISIBLE);
			mContentWebView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					// The spinner hides only when the finished page's URL equals the requested
					// one, ignoring case. A finish for any other URL leaves it shown.
					if(contentUrl.equalsIgnoreCase(url)){
						hideProgressBar();
					}
				}
			});
			mContentWebView.loadUrl(contentUrl);
		}
	}

	protected void hideProgressBar() {
		if(null != mLoadingProgressBar){
			mLoadingProgressBar.setVisibility(View.GONE);
		}
	}

	private void setupTitleView(String titleString) {
		if(TextUtils.isEmpty(titleString)){
			mTitleTextView.setVisibility(View.GONE);
		}else{
			mTitleTextView.setVisibility(View.VISIBLE);
			mTitleTextView.setText(titleString);
		}
	}

	private String getContentString() {
		// The stored string goes through HttpClient.createUrl before loading; an empty result
		// hides the content area.
		return HttpClient.createUrl(mContentUrlString);
	}

	private String getTitleString() {
		return TextUtils.isEmpty(mTitleString)? (mTitleStrResId < 0) ? "" : mParent.getString(mTitleStrResId) : mTitleString;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		BasicStorage basicStorage = BasicStorageFactory.instance().getStorage();
		// Stores 1 for checked and 0 for unchecked, as a long.
		basicStorage.put(getStoreKeyString(), Long.valueOf((isChecked)?"1":"0").longValue());
	}

	

}
