/*
 * List row for one VideoInfo: a title, a description and a thumbnail loaded through PicassoHelp,
 * plus a checked state shown by the title colour. The generated subclass binds the views and calls
 * updateContent after inflation, and setVideoInfo calls it again. The videoTitle null check turns
 * a call made before binding into a no-op, so the views fill in whichever order the two calls
 * happen.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.VideoInfo;
import com.evlanix.valtevo.picassohelp.PicassoHelp;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

@EViewGroup(R.layout.view_video_list_item)
public class ViewVideoListViewItem extends LinearLayout {
	@ViewById TextView videoTitle;

	@ViewById TextView videoDesc;

	@ViewById ImageView videoIcon;

	/**
	 * Injected colour value used for the title when the row is checked.
	 */
	@ColorRes(R.color.light_blue_color) int checkedItemColor;

	private VideoInfo videoInfo;


	public ViewVideoListViewItem(Context context) {
		this(context, null, 0);
	}

	public ViewVideoListViewItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewVideoListViewItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@AfterViews
	protected void updateContent(){

		if( null != videoTitle && videoInfo != null){
			setupTitle();
			setupDesc();
			setupVideoThumbnail();
		}
	}

	private void setupVideoThumbnail(){
		if( videoInfo != null ) {
			// On a load error the icon turns plain black; fit and centerCrop fill the icon bounds
			// without stretching.
			PicassoHelp.load(videoInfo.getThumbnailUrl(), true)
					.fit()
					.centerCrop()
					.error(new ColorDrawable(Color.BLACK))
					.into(videoIcon);
		}
	}

	/**
	 * Checked uses checkedItemColor and unchecked is always white. Before the views bind, this
	 * call does nothing, and updateContent does not reapply it.
	 */
	public void setChecked(final boolean _bCheked){
		if( null != videoTitle )
			videoTitle.setTextColor(_bCheked ? checkedItemColor : Color.WHITE);
	}

	private void setupDesc(){

		// A null or empty description writes an empty string, so text set earlier on this view is
		// cleared.
		if( !TextUtils.isEmpty(videoInfo.getDesc())){
			videoDesc.setText(videoInfo.getDesc());
		}else{
			videoDesc.setText("");
		}

	}
	private void setupTitle(){

		videoTitle.setText(videoInfo.getName());

	}

	/**
	 * Callback type for row clicks that passes the row itself, so the receiver can read its
	 * VideoInfo.
	 */
	public interface OnViewVideoListViewItemClickedListener{
		void onViewVideoListViewItemClicked(final ViewVideoListViewItem _item);
	}

	public void setVideoInfo(final VideoInfo _videoInfo){
			videoInfo = _videoInfo;

			// 初始化内容
			updateContent();
	}

	public VideoInfo getVideoInfo(){
		return videoInfo;
	}

}
