/*
 * Shows web content in a single shared page instance that the app opens with a title and URL,
 * pushing it onto the page stack or popping back to it if it is already there. After the views
 * bind, it exposes two JavaScript bridges so page scripts can ask for a login redirect or offer
 * share data. Share data from a script either opens a share dialog right away or adds a share
 * button to the action bar. While the page is on the stack it listens for bus events and share
 * results, and forwards each share result back to a script callback.
 */
package com.evlanix.valtevo.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.net.HttpClient;
import com.evlanix.android.utils.ResUtils;
import com.evlanix.android.utils.T;
import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.broadcast.ShareResultBroadcastReceiver;
import com.evlanix.valtevo.events.Events;
import com.evlanix.valtevo.interfaces.js.CommonNativeInterfaces;
import com.evlanix.valtevo.interfaces.js.NativeShareInterfaces;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.model.beans.share.ShareInfo;
import com.evlanix.valtevo.task.CheckLoginTask;
import com.evlanix.valtevo.task.PendingLoginTask;
import com.evlanix.valtevo.view.dialogs.ShareAllDialog_;
import com.evlanix.valtevo.view.dialogs.ShareDialog;
import com.evlanix.valtevo.view.dialogs.ShareDialog_;
import com.evlanix.valtevo.view.webview.JsEnabledWebView;
import com.evlanix.net.JSONUtility;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment
public class CommonWebViewPageV3 extends ActionBarPage implements ShareResultBroadcastReceiver.OnShareResultReceivedListener {
	public static final String TAG = CommonWebViewPageV3.class.getCanonicalName();
	/**
	 * Holds the one page that every showWebPage call reuses, so its title, URL and web view carry
	 * over between calls.
	 */
	private static CommonWebViewPageV3 singlton = null;

	/**
	 * Kept so resetActionBarByShareInfo can rebuild the bar later with a different layout.
	 */
	ActionBar actionBar;

	public static CommonWebViewPageV3 getInstance() {
		if (singlton == null) {
			synchronized (CommonWebViewPageV3.class) {
				if (singlton == null) {
					// Creates the annotation-enhanced subclass, which binds webView and runs the
					// @AfterViews method.
					singlton = new CommonWebViewPageV3_();
				}
			}
		}
		return singlton;
	}

	public static void showWebPage(int titleSringId, String url) {
		showWebPage(ResUtils.getString(titleSringId), url);
	}

	/**
	 * The title and URL are set before the page is shown, so onCreatePageView and updateContent
	 * find them ready on a first show.
	 */
	public static void showWebPage(String titleStr, String url) {
		CommonWebViewPageV3 page = CommonWebViewPageV3.getInstance();
		page.setTitleString(titleStr);
		page.setUrlString(url);
		if (PageActivity.hasPage(page)) {
			PageActivity.popToPage(page);
		} else {
			PageActivity.setPage(page, true);
		}
	}

	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle(titleStr);
		return inflater.inflate(R.layout.fragment_web_view_page_v3, null);
	}

	@Override
	public void onSetuptActionBar(ActionBar actionBar) {
		try {
			super.onSetuptActionBar(actionBar);
			this.actionBar = actionBar;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAddedToStack() {
		super.onAddedToStack();
		ShareResultBroadcastReceiver.addOnShareResultReceivedListener(this);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onRemoveFromStack() {
		// Bus and share listeners are dropped right away, but the web view is only destroyed in a
		// posted UI-thread task, not inline.
		super.onRemoveFromStack();
		EventBus.getDefault().unregister(this);
		ShareResultBroadcastReceiver.removeOnShareResultReceivedListener(this);
		ThreadUtility.postOnUiThreadNonReuse(() -> {
			destroyWebView();
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUpdateTitle(Events.OnActivityTitleChangedEvent event) {
		TextView textView = getTitleTextView();
		// The shared instance stays registered while anywhere on the stack, so it acts only when
		// it is the current page.
		if (textView != null && getActivity() != null && PageActivity.getCurrentPage() == this) {
			textView.setText(getActivity().getTitle());
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onActionBarVisibilityChanged(Events.OnActionBarVisibilityChangedEvent event) {
		Activity activity = getActivity();
		if (activity != null && activity.getActionBar() != null && PageActivity.getCurrentPage() == this) {
			ActionBar actionBar = activity.getActionBar();
			if (event.isShow()) {
				actionBar.show();
			} else {
				actionBar.hide();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onActionBarVisibilityToggled(Events.OnActionBarVisibilityToggledEvent event) {
		Activity activity = getActivity();
		if (activity != null && activity.getActionBar() != null && PageActivity.getCurrentPage() == this) {
			ActionBar actionBar = activity.getActionBar();
			if (actionBar.isShowing()) {
				actionBar.hide();
			} else {
				actionBar.show();
			}
		}
	}

	protected void destroyWebView() {
		try {
			webView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			webView = null;
		}
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void resetActionBarByShareInfo(ShareInfo shareInfo) {
		// A share button shows only when share info exists and has at least one type; null, as
		// passed by onGoPreviousPage, gives the common bar with no right image.
		boolean hasShare = shareInfo != null && !shareInfo.hasNoType();
		mActionBarLayoutId = hasShare ? R.layout.action_bar_with_right_button : R.layout.action_bar_common;
		mRightImageButtonResourceId = hasShare ? R.drawable.action_bar_right_share : 0;
		onSetuptActionBar(actionBar);
	}

	@Override
	protected void onAciontBarRightButtonClicked(View v) {
		super.onAciontBarRightButtonClicked(v);
		this.openShareDialog();
	}

	String titleStr = "";
	String urlString;
	@ViewById
	WebView webView;
	ShareInfo shareInfo;

	/**
	 * JavaScript bridge calls arrive off the UI thread, so both callbacks post their work to it
	 * before touching fields or views.
	 */
	NativeShareInterfaces.NativeShareInterfaceCallListener nativeShareInterfaceCallListener = new NativeShareInterfaces.NativeShareInterfaceCallListener() {
		@Override
		public void share(ShareInfo shareInfo) {
			ThreadUtility.postOnUiThreadReuse(() -> {
				CommonWebViewPageV3.this.shareInfo = shareInfo;
				CommonWebViewPageV3.this.openShareDialog();
			});
		}

		@Override
		public void postShare(ShareInfo shareInfo) {
			ThreadUtility.postOnUiThreadReuse(() -> {
				CommonWebViewPageV3.this.shareInfo = shareInfo;
				resetActionBarByShareInfo(shareInfo);
			});
		}
	};

	// Queues the redirect to run once login succeeds, then opens the login page
	CommonNativeInterfaces.OnLoginCalledInterface onLoginCalledInterface = (redirectTo, paramJson, isResumeRedirectProcess) -> {
		ThreadUtility.postOnUiThreadReuse(() -> {
			if (!TextUtils.isEmpty(redirectTo) && !TextUtils.isEmpty(redirectTo.trim())) {
				// The redirect is queued rather than run now: when it runs, it opens the target
				// only if the user is then logged in, and otherwise shows a long toast.
				PendingLoginTask.addTask(101, () -> {
					if (AccountRequest.isLoggedIn()) {
						StringBuilder sb = new StringBuilder(redirectTo);
						if (paramJson != null && !TextUtils.isEmpty(paramJson.trim())) {
							// The JSON parameters become a query string, so a non-blank paramJson
							// gives the URL redirectTo, then '?', then those parameters.
							sb.append('?').append(JSONUtility.jsonStringToQueryParamString(paramJson));
						}
						Log.d(TAG, "redirectTo:" + HttpClient.createUrl(sb.toString()));
						showWebPage(titleStr, HttpClient.createUrl(sb.toString()));
					} else {
						T.showLong("您取消了登录!");
					}
				});
			}
			// This runs even when redirectTo is blank, in which case no redirect is queued.
			CheckLoginTask.checkAndJumpToLoginPage(!isResumeRedirectProcess, false);
		});
	};

	@AfterViews
	@SuppressLint("SetJavaScriptEnabled")
	protected void updateContent() {
		if (webView != null) {
			NativeShareInterfaces nativeShareInterfaces = new NativeShareInterfaces();
			CommonNativeInterfaces commonNativeInterfaces = new CommonNativeInterfaces();
			nativeShareInterfaces.setNativeShareInterfaceCalledListener(nativeShareInterfaceCallListener);
			commonNativeInterfaces.setOnLoginCalledInterface(onLoginCalledInterface);
			webView.addJavascriptInterface(commonNativeInterfaces, "nativeInterfaces");
			webView.addJavascriptInterface(nativeShareInterfaces, "nativeShareInterface");
			loadUrl(urlString);
		}
	}

	/**
	 * Returns false when there is no view or the URL is empty. It reloads when the view already
	 * shows the stored URL, ignoring case, and otherwise loads the address built by
	 * HttpClient.createUrl.
	 */
	protected boolean loadUrl(String urlString) {
		boolean b = false;
		if (webView != null && !TextUtils.isEmpty(urlString)) {
			String curUrl = webView.getUrl();
			if (!TextUtils.isEmpty(curUrl) && curUrl.equalsIgnoreCase(CommonWebViewPageV3.this.urlString)) {
				webView.reload();
			} else {
				webView.loadUrl(HttpClient.createUrl(urlString));
			}
			b = true;
		}
		return b;
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void openShareDialog() {
		if (shareInfo != null) {
			ShareDialog dialog;
			// Share info that has all types gets the larger dialog. Both dialogs are built on the
			// application context, not the activity.
			if (shareInfo.hasAllType()) {
				dialog = ShareAllDialog_.build(Application.instance());
			} else {
				dialog = ShareDialog_.build(Application.instance());
			}
			dialog.setShareInfo(shareInfo);
			dialog.doModal();
		}
	}

	@Override
	public void onResumePage() {
		super.onResumePage();
		// Resuming gives queued login tasks, such as the redirect above, a chance to run once the
		// user returns from the login page.
		PendingLoginTask.execOnceNow();
		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	public boolean onGoPreviousPage() {
		// The action bar goes back to the common layout first, so a share button from the old web
		// page does not stay. The method returns true only when the web view moved back in its own
		// history.
		resetActionBarByShareInfo(null);
		boolean b = false;
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			b = true;
		}
		return b;
	}

	public void setUrlString(String urlString) {
		// If the view exists, the URL loads at once and the field is cleared. If not, the URL is
		// stored for updateContent to load, and an empty URL also clears the field.
		if (!TextUtils.isEmpty(urlString) && !loadUrl(urlString)) {
			this.urlString = urlString;
		} else {
			this.urlString = "";
		}
	}

	public void callJsFunction(String function, String... parameters) {
		// Has an effect only when the bound view is a JsEnabledWebView; otherwise the call does
		// nothing.
		if (webView != null && webView instanceof JsEnabledWebView) {
			((JsEnabledWebView) webView).callJsFunction(function, parameters);
		}
	}

	public void setTitleString(String titleString) {
		this.titleStr = titleString;
		if (getTitleTextView() != null) {
			getTitleTextView().setText(titleString);
		}
	}

	@Override
	public void onShareResultReceived(String shareType, boolean success) {
		if (shareInfo != null && !TextUtils.isEmpty(shareInfo.getCallBackAfterShare())) {
			// After 1500 ms the page's callback is called with the share type and "0" on success
			// or "1" on failure.
			ThreadUtility.postOnUiThreadDelayed(() -> {
				callJsFunction(shareInfo.getCallBackAfterShare(), shareType, success ? "0" : "1");
			}, 1500L);
		}
	}
}
