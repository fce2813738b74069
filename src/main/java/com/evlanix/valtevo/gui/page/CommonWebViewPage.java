/*
 * Shows a URL in an embedded WebView under a title given either as a resource id or as a string.
 * The static showWebPage methods create the page and store the title and URL before the page is
 * displayed. When the views are created, onCreatePageView sets the activity title and
 * updateContent configures the WebView and loads the URL. Links open inside the same WebView, and
 * onGoPreviousPage walks that history back until the start URL is reached.
 */
package com.evlanix.valtevo.gui.page;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.net.HttpClient;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class CommonWebViewPage extends ActionBarPage {
	@ViewById(R.id.registerPolicyTextView)
	WebView contentWebView;
	String urlString;
	/**
	 * Zero means no resource title; a nonzero id wins over titleStr in onCreatePageView.
	 */
	int titleResId = 0;
	String titleStr = "";

	@SuppressLint("InflateParams")
	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (this.titleResId != 0) {
			this.getActivity().setTitle(this.titleResId);
		} else if (!TextUtils.isEmpty(this.titleStr)) {
			this.getActivity().setTitle(this.titleStr);
		}

		// Inflating with a null parent means the XML root's layout parameters are not applied; the
		// lint warning for this is suppressed above.
		return inflater.inflate(R.layout.fragment_web_view_page_v2, null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@AfterViews
	protected void updateContent() {
		if (contentWebView != null && !TextUtils.isEmpty(this.urlString)) {

			WebSettings webSettings = contentWebView.getSettings();
			// Every load fetches from the network instead of using the cache.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setJavaScriptEnabled(true);

			contentWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;

				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					ProgressWindowHelper.showProgressWindow(true);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					ProgressWindowHelper.hideProgressWindow();					
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Hides the progress window so it does not stay up after a failure, then shows
					// the error description as a long toast.
					ProgressWindowHelper.hideProgressWindow();
					T.showLong(description);
				}
			});

			contentWebView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					// Callbacks can arrive after the fragment is detached, so this is guarded. The
					// progress value is scaled by 1000; for example, 45 becomes 45000.
					if (getActivity() != null) {
						getActivity().setProgress(progress * 1000);
					}
				}
			});

			contentWebView.loadUrl(HttpClient.createUrl(urlString));
		}
	}

	/**
	 * The current URL is compared with createUrl of the start URL, ignoring case.
	 */
	@Override
	public boolean onGoPreviousPage() {
		// getUrl() is null while nothing has been loaded yet
		if (contentWebView != null
				&& contentWebView.getUrl() != null
				&& contentWebView.canGoBack()
				&& !contentWebView.getUrl().equalsIgnoreCase(
						HttpClient.createUrl(this.urlString))) {
			contentWebView.goBack();
			// Returns false at the start URL or without back history so the caller handles leaving the page.
			return true;
		}
		return false;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;

		// Before the views exist the URL is only stored, and updateContent loads it later.
		if (contentWebView != null) {
			contentWebView.loadUrl(HttpClient.createUrl(urlString));
		}
	}

	public void setTitleResId(int titleResId) {
		this.titleResId = titleResId;

		// Before the page view exists the text view is null, and the title is then applied through
		// onCreatePageView.
		if (this.getTitleTextView() != null) {
			this.getTitleTextView().setText(titleResId);
		}
	}

	public void setTitleString(String titleStr) {
		this.titleStr = titleStr;

		if (this.getTitleTextView() != null) {
			this.getTitleTextView().setText(titleStr);
		}
	}

	public static void showWebPage(int titleResId, String urlString) {
		// The setters run before the page is shown, so they only store values that are used when
		// the page creates its views.
		CommonWebViewPage curPage = new CommonWebViewPage_();
		curPage.setTitleResId(titleResId);
		curPage.setUrlString(urlString);
		PageActivity.setPage(curPage, true);
	}

	public static void showWebPage(String titleString, String urlString) {
		CommonWebViewPage curPage = new CommonWebViewPage_();
		curPage.setTitleString(titleString);
		curPage.setUrlString(urlString);
		PageActivity.setPage(curPage, true);
	}
}
