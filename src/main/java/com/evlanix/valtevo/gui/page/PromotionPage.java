/*
 * Shows a promotion's web page with a coupon query appended, and lets a logged-in user share it.
 * setPromotionInfo and the @AfterViews hook both call updateContent, which does nothing until the
 * web view and promotionInfo both exist. updateContent then starts a background fetch of the
 * promotion code and loads the share image. A fetched code reaches setupWebView on the UI thread,
 * which loads the content URL built from promotionInfo plus the coupon query. The share buttons
 * add the same query to the share URL and attach whatever bitmap has loaded by then.
 */
package com.evlanix.valtevo.gui.page;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.evlanix.android.gui.gallery.ImageLoaderTask;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.preference.PreferenceUtil;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.PromotionRequest;
import com.evlanix.valtevo.model.beans.PromotionCode;
import com.evlanix.valtevo.model.beans.PromotionInfo;
import com.evlanix.valtevo.task.CheckLoginTask;
import com.evlanix.valtevo.task.ShareTask;
import com.evlanix.net.HttpClient;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
@EFragment
public class PromotionPage extends ActionBarPage {

	@StringRes(R.string.share_weibo_link_title)
	String shareWeiBoLinkTitle;

	@ViewById
	Button shareWithFriendCircle;
	@ViewById
	Button shareWithWeiboFriend;
	@ViewById
	WebView webContentView;

	/**
	 * Set by setPromotionInfo; while it is null every title and URL getter returns an empty string
	 * and getPmCode returns null.
	 */
	PromotionInfo promotionInfo;
	/**
	 * Assigned only from a non-null parsed fetch result; until then setupWebView loads nothing and
	 * the coupon query is empty.
	 */
	PromotionCode promotionCode;
	/**
	 * Stays null until the image loader reports success, and goes back to null on failure; sharing
	 * passes it on as it is.
	 */
	Bitmap sharePmBitmap = null;

	/**
	 * Used with Locale.ENGLISH so decimals use a dot; for example code "A B", price 12.5 and rate
	 * 0.8 give ?coupon_code=A%20B&price=12.50&rate=0.80.
	 */
	static final String PROMOTION_CODE_URL_FORMAT = "?coupon_code=%s&price=%.2f&rate=%.2f";
	/**
	 * Holds getPmCode()[0] after a Weixin share and getPmCode()[1] after a Weibo share, written
	 * before the share call.
	 */
	public static final String PROMOTION_SHARE_PM_KEY = "PromotionPage_share_pm_key";

	@Override
	@SuppressLint("InflateParams")
	public View onCreatePageView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
		return inflater.inflate( R.layout.fragment_promotion_page, null);
	}
	

	@Override
	public void onResumePage() {
		// Only the title is refreshed on resume; content loading is driven by updateContent.
		setupTitle();
	}

	@AfterViews
	protected void updateContent() {
		// Called both after views bind and from setPromotionInfo; only a call that finds both the
		// view and the info starts loading, and each such call loads again.
		if (webContentView != null && promotionInfo != null) {
			int [] pmIds = getPmCode();
			if (pmIds != null && pmIds.length > 0) {
				// Only the first id picks the page's coupon code; the second id is used only for
				// the Weibo share.
				retrievePromotionCode(pmIds[0]);
			}
			retrievePromotionImage();
		}
	}

	private void retrievePromotionImage() {
		ImageLoaderTask loader = ImageLoaderTask.Build(getActivity()).config(Bitmap.Config.ARGB_8888);
		loader.setOnImageLoaderTaskLoadedListner(new ImageLoaderTask.OnImageLoaderTaskLoadedListner() {
			@Override
			public void onImageLoaded(Bitmap bitmap) {
				ProgressWindowHelper.hideProgressWindow();
				sharePmBitmap = bitmap;
			}

			@Override
			public void onImageLoadFailed() {
				ProgressWindowHelper.hideProgressWindow();
				sharePmBitmap = null;
			}
		});
		// The progress window is shown after execute and hidden by either listener callback, so it
		// closes whether the image loads or fails.
		loader.execute(getPmImageUrl());
		ProgressWindowHelper.showProgressWindow();
	}

	/**
	 * AndroidAnnotations runs this on a background thread, so the blocking syncCall does not stall
	 * the UI; the progress window is hidden afterwards even when no data comes back.
	 */
	@Background
	protected void retrievePromotionCode(int pmId) {
		ProgressWindowHelper.showProgressWindow();
		// Requests getPromotionCode for this id with a time argument of 300000 ms (five minutes);
		// the result data is cast to a JSONObject.
		DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(PromotionRequest.class, "getPromotionCode",
				new Object[] {pmId}, WebTaskListener.sDefault, "onProcessTaskMessage", 5 * DateUtils.MINUTE_IN_MILLIS, false, true);
		if (result != null && result.getData() != null) {
			JSONObject retJsonObject = (JSONObject) result.getData();
			// setupPromotionCode ignores a null parse result, so an unparsable reply leaves the
			// web view unloaded.
			setupPromotionCode(PromotionCode.parseJson(retJsonObject));
		}
		ProgressWindowHelper.hideProgressWindow();
	}

	@Click({R.id.shareWithFriendCircle, R.id.shareWithWeiboFriend})
	protected void sharePromotion(View view) {
		// Nothing happens unless the login check passes; both buttons need at least two promotion
		// ids, index 0 for Weixin and index 1 for Weibo.
		if (CheckLoginTask.checkAndJumpToLoginPage(true, false)) {
			if (getPmCode() == null || getPmCode().length < 2) {
				T.showLong("未知原因分享失败, 请稍后重试!");
				return;
			}

			// sharePmBitmap may still be null here if the image has not loaded yet or failed.
			if (view == shareWithFriendCircle) {
				PreferenceUtil.putLong(PROMOTION_SHARE_PM_KEY, getPmCode()[0]);
				ShareTask.doShareWithWeixin(getActivity(), getPmTitle(), getPmTitle(), true, sharePmBitmap, getPmUrl(), "");
			}
			else if (view == shareWithWeiboFriend) {
				PreferenceUtil.putLong(PROMOTION_SHARE_PM_KEY, getPmCode()[1]);
				ShareTask.doShareWithWeibo(getActivity(), getPmTitle(), getPmTitle(), getPmUrl(), shareWeiBoLinkTitle, sharePmBitmap, "");
			}
		}
	}

	private void setupPromotionCode( PromotionCode _promotionCode) {
		if (_promotionCode != null) {
			promotionCode = _promotionCode;
			setupWebView();
		}
	}

	private void setupTitle() {
		if (webContentView != null && promotionInfo != null) {
			if (getTitleTextView() != null) {
				getTitleTextView().setText(getContentTitle());
			}
		}
	}

	/**
	 * REUSE runs the body at once when already on the UI thread and posts it there otherwise,
	 * which matters because retrievePromotionCode reaches here from a background thread.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void setupWebView() {
		if (webContentView != null && promotionInfo != null && promotionCode != null) {
			webContentView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					ProgressWindowHelper.showProgressWindow();
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					ProgressWindowHelper.hideProgressWindow();
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
					T.showLong("加载页面错误:" + description + ",错误code:" + errorCode);
					ProgressWindowHelper.hideProgressWindow();
				}
			});
			// JavaScript is enabled before loadUrl, so scripts already run on the first page load.
			webContentView.getSettings().setJavaScriptEnabled(true);
			webContentView.loadUrl(getContentUrl());
		}
	}

	private String getContentTitle() {
		return promotionInfo == null ? "" : promotionInfo.getContentTitle();
	}

	private String getContentUrl() {

		String url = "";

		// Falls back to createUrl with an empty path whenever the info, the code or the content
		// URL is missing, so a content URL is only ever loaded together with its coupon query.
		if (promotionInfo != null &&	promotionCode != null) {
			if (TextUtils.isEmpty(promotionInfo.getContentUrl())) {
				url = HttpClient.createUrl("");
			}
			else {
				String urlString = promotionInfo.getContentUrl() + getPromotionCodeUrl();
				url = HttpClient.createUrl(urlString);
			}

		}
		else {
			url = HttpClient.createUrl("");
		}

		return url;
	}

	public String getPromotionCodeUrl() {
		String PromoCodeUrl = "";
		// Any exception, such as one from a null promotionCode, is swallowed and leaves the suffix
		// empty.
		try {
			PromoCodeUrl = String.format(Locale.ENGLISH, PROMOTION_CODE_URL_FORMAT,
									Uri.encode(promotionCode.getCode_txt()), promotionCode.getDiscount_price(), Float.valueOf(promotionCode.getDiscount_rate()));
		} catch (Exception e) {
		}

		return PromoCodeUrl;
	}

	private String getPmTitle() {
		return promotionInfo == null ? "" : promotionInfo.getPmShareTitle();
	}

	private int[] getPmCode() {
		// Returns the raw id array; callers check it for null and length themselves.
		return promotionInfo == null ? null : promotionInfo.getIds();
	}

	private String getPmUrl() {
		// Without a promotionCode the coupon suffix is empty, so the share URL goes out without
		// it.
		return promotionInfo == null || promotionInfo.getPmShareUrl() == null ?
							"" : HttpClient.createUrl(promotionInfo.getPmShareUrl() + getPromotionCodeUrl());
	}

	private String getPmImageUrl() {
		return promotionInfo == null || promotionInfo.getPmShareImageUrl() == null ?
				"" : HttpClient.createUrl(promotionInfo.getPmShareImageUrl());
	}

	public void setPromotionInfo(PromotionInfo promotionInfo) {
		this.promotionInfo = promotionInfo;
		updateContent();
	}
}
