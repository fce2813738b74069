/*
 * Shows a launch image chosen by resource id, with the surrounding background coloured to match
 * the image's corner. setImageId must be called before the view is created. If mImageId is left at
 * 0, the page returns no view at all.
 */
package com.evlanix.android.gui.page;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evlanix.android.R;

public class LauncherPage extends PageFragment {
	protected int mImageId = 0;
	protected Object mTask = null;
	protected String mTaskMethod = null;
	protected Object mTaskListener = null;
	protected String mTaskListenerMethod = null;

	public void setImageId(int imageId) {
		mImageId = imageId;
	}

	@Override
	public void onResumePage() {

	}

	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_launcher, container, false);

		// An id of 0 discards the inflated layout and returns null.
		if(0 == mImageId) {
			view = null;
		}else {
			ImageView imageV = (ImageView)view.findViewById(R.id.imageView);
			if(null != imageV) {

				View bgView = view.findViewById(R.id.lancher_bg_view);
				if(null != bgView) {
					imageV.setImageResource(mImageId);
					//根据launcher图片左上角像素设置背景色
					BitmapDrawable d = (BitmapDrawable)getResources().getDrawable(mImageId);
					// getPixel(0, 0) gives the ARGB colour of the top-left pixel. The cast above
					// requires the resource to load as a BitmapDrawable.
					bgView.setBackgroundColor(d.getBitmap().getPixel(0, 0));
				}
			}
		}

		return view;
	}
}
