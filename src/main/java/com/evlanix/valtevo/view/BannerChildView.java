/*
 * Shows one banner entry as a rounded, fixed-ratio image loaded through Picasso. A tap opens a web
 * page, a video or a promotion page, depending on the entry's type. onClick expects setInfor to
 * have been called with a non-null entry first.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evlanix.android.gui.FitSizeRoundImageView;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.net.HttpClient;
import com.evlanix.valtevo.gui.page.CommonWebViewPageV3;
import com.evlanix.valtevo.gui.page.PromotionPage;
import com.evlanix.valtevo.gui.page.PromotionPage_;
import com.evlanix.valtevo.model.beans.BannerInfor;
import com.evlanix.valtevo.picassohelp.PicassoHelp;
import com.squareup.picasso.RequestCreator;

public class BannerChildView extends FitSizeRoundImageView implements View.OnClickListener {
	private BannerInfor mInfor;

	private final int defaultCornerRadius = 2;
	/**
	 * Gives 16, which is passed to setFactor together with 9 for a 16:9 shape.
	 */
	private final int defaultWidthFactor = 4 * 4;
	private final int defaultHeightFactor = 9;

	public BannerChildView(Context context) {
		this(context, null);
	}

	public BannerChildView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setScaleType(ImageView.ScaleType.FIT_XY);
		// The 2 dp radius is converted to pixels for the current display.
		setCornerRadius(Utility.dip2Px(defaultCornerRadius, getContext()));
		setFactor(defaultWidthFactor, defaultHeightFactor);
		setRecycleWhenDetachedFromWindow(false);

		this.setOnClickListener(this);
	}

	public void setInfor(BannerInfor infor) {
		// A null entry is ignored and the previous entry and image stay.
		if (infor != null) {
			this.mInfor = infor;
			// An out-of-date entry loads without the memory cache once, then the flag is cleared
			// so later loads may use the cached bitmap.
			this.setBitmap(mInfor.isOutOfDate());

			if (mInfor.isOutOfDate()) {
				mInfor.setOutOfDate(false);
			}
		}
	}

	private String getImageUriString() {
		return mInfor == null ? "" : HttpClient.createUrl(mInfor.getImageUriString());
	}

	@Override
	public void onClick(View v) {
		// Types other than URL, VIDEO and PROMOTION make a tap do nothing.
		if (mInfor.getType() == BannerInfor.BannerType.URL) {
			this.doOpenUrl(mInfor.getTitle(), mInfor.getUriString());
		} else if (mInfor.getType() == BannerInfor.BannerType.VIDEO) {
			this.doOpenVideo(mInfor.getUriString());
		} else if (mInfor.getType() == BannerInfor.BannerType.PROMOTION) {
			doOpenPromotionPage();
		}
	}

    private void doOpenPromotionPage() {
    	PromotionPage page = new PromotionPage_();
		page.setPromotionInfo(mInfor.getPromotionInfo());
		PageActivity.setPage(page, true);
    }


	private void doOpenUrl(String title, String url) {
		CommonWebViewPageV3.showWebPage(title, url);
	}

	private void doOpenVideo(String videoUrl) {
		VideoPlayerUtils.playSingleVideo(getContext(), videoUrl, mInfor.getTitle());
	}

	private void setBitmap(boolean skipCache) {
		// fit makes Picasso wait until the view is measured, then centerCrop scales the image to
		// fill those bounds.
		RequestCreator creator = PicassoHelp.load(getImageUriString()).config(Bitmap.Config.ARGB_8888).centerCrop().fit();

		if (skipCache) {
			// Skips both reading from and storing into Picasso's memory cache for this request.
			creator.skipMemoryCache();
		}

		creator.into(this);
	}
}
