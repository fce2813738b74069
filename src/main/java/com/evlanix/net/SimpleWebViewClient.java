/*
 * Returning true after loadUrl tells the WebView the navigation is handled, so the link loads in
 * this view rather than elsewhere.
 */
package com.evlanix.net;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens every link the page follows in the same WebView instead of handing it to a browser.
 */
public class SimpleWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
