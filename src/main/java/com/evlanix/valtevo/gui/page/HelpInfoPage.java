/*
 * Help page that reuses CommonWebViewPage with its own layout, and after the base content update
 * sets the WebView cache mode to LOAD_DEFAULT.
 */
package com.evlanix.valtevo.gui.page;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.evlanix.valtevo.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment
public class HelpInfoPage extends CommonWebViewPage {
	/* (non-Javadoc)
	 * @see com.evlanix.valtevo.gui.page.CommonWebViewPage#onCreatePageView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreatePageView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		// The title that setTitleResId gave, set as CommonWebViewPage sets it.
		if (this.titleResId != 0) {
			this.getActivity().setTitle(this.titleResId);
		}
		// The layout is inflated with no parent, which the lint suppression covers.
		return inflater.inflate(R.layout.fragment_help_info_page, null);
		
	}
	
	@Override
	@AfterViews
	protected void updateContent() {
		super.updateContent();
		// LOAD_DEFAULT serves cached resources while they are valid and fetches from the network
		// otherwise.
		contentWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
	}
}
