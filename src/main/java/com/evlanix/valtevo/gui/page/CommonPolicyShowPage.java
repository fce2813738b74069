/*
 * Shows a web page full screen, with an optional title string resource, inside a PageActivity.
 * showWebPage creates the AndroidAnnotations-generated subclass, which binds the WebView and calls
 * updateContent once the views exist. For that reason the URL and title have to be set before the
 * page is shown.
 */
package com.evlanix.valtevo.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.net.HttpClient;
import com.evlanix.valtevo.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class CommonPolicyShowPage extends ActionBarPage {

	@ViewById WebView registerPolicyTextView;

	String urlString;
	
	int titleResId = 0;

	@Override
	@SuppressLint("InflateParams")
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle b) {
		return inflater.inflate(R.layout.fragment_web_view_page, null);
	}

	@Override
	@SuppressLint("InflateParams")
	public void onSetuptActionBar(final ActionBar actionBar) {

		// Zero means no title was set, and the activity title is then left as it is.
		if (titleResId != 0) {
			getActivity().setTitle(titleResId);
		}

		super.onSetuptActionBar(actionBar);
	}

	@AfterViews
	protected void updateContent() {

		// This runs once after the views are bound, so a URL set later is not loaded; with an
		// empty URL or a missing view, nothing is loaded.
		if (registerPolicyTextView != null && !TextUtils.isEmpty(urlString)) {
			registerPolicyTextView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			registerPolicyTextView.loadUrl(HttpClient.createUrl(urlString));
		}
	}

	public CommonPolicyShowPage() {

	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}

	public void setTitleResId(int titleResId) {
		this.titleResId = titleResId;
	}

	public static void showWebPage(Context context, int titleResId, String url) {
		if (context != null) {
			// The generated subclass is used because only it performs the @ViewById and
			// @AfterViews wiring; the context must be a PageActivity for the cast below.
			CommonPolicyShowPage page = new CommonPolicyShowPage_();
			page.setTitleResId(titleResId);
			page.setUrlString(url);
			((PageActivity) context).setPage(page, true);
		}
	}
}
