/*
 * Shows one training video's title, description and thumbnail, and opens the player when tapped.
 * The caller passes the video through setTrainingVideoInfo, and the full list with a start
 * position through setWholeTraingVideoList. Either call may come before or after the views are
 * bound. updateContent runs both from the setter and after view injection, and does nothing until
 * both the data and the views exist. A click converts the stored list and hands it, with startKey,
 * to a new player page.
 */
package com.evlanix.valtevo.gui.page.personalcenter.mylessons;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.VideoPlayerPage;
import com.evlanix.valtevo.gui.page.VideoPlayerPage_;
import com.evlanix.valtevo.model.beans.TrainingVideoInfo;
import com.evlanix.valtevo.model.beans.VideoInfo;
import com.evlanix.valtevo.picassohelp.PicassoHelp;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class TrainingVideoDetailsPage extends ActionBarPage{
	
	@ViewById
	TextView videoTitle;
	@ViewById
	TextView videoDetail;
	@ViewById
	TextView videoAuthor;
	@ViewById
	ImageView videoBg;
	
	private TrainingVideoInfo videoInfo;
	/**
	 * Holds a shallow copy of the caller's list, so later changes to the caller's ArrayList do not
	 * alter what the player receives.
	 */
	private ArrayList< ? extends VideoInfo> wholeTraingVideoList;
	private int startKey;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Locks the hosting activity to portrait each time this view is built.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		View view = inflater.inflate(R.layout.fragment_personal_my_lesson_training_video,null);
		
		return view;

	}
	
	@AfterViews	
	protected void updateContent() {
		// The videoTitle check covers a setter call made before views are injected; the
		// @AfterViews call fills the views in later.
		if(null != videoInfo && null != videoTitle){
			videoTitle.setText(getVideoName());
			videoDetail.setText(getVideoDesc());
			setupVideoThumbnail();
		}
	}
	
	private void setupVideoThumbnail(){
		if(null != videoInfo){
			PicassoHelp.load(videoInfo.getThumbnailUrl(),true)
			.fit()
			.centerCrop()
			.error(new ColorDrawable(Color.BLACK))
			.into(videoBg);
		}
	}
	
	private int getVideoId(){
		return videoInfo.getVideoId();
	}
	
	private String getVideoName(){
		return videoInfo.getName();
	}
	
	private String getVideoDesc(){
		return videoInfo.getDesc();
	}
	
	/**
	 * Both the play button and the thumbnail start playback.
	 */
	@Click({R.id.playButton,R.id.videoBg})
	protected  void onPlayVideoClicked(){
		VideoPlayerPage videoPlayerPage = new VideoPlayerPage_();
		videoPlayerPage.setVideoInfoList(getVideoInfos(),startKey);
		PageActivity.setPage(videoPlayerPage,true);
	}
	
	/**
	 * Copies the wildcard-typed list into a List<VideoInfo> for the player; returns an empty list
	 * when no list was set.
	 */
	private List<VideoInfo> getVideoInfos(){
		List<VideoInfo> list = new ArrayList<VideoInfo>();
		if (wholeTraingVideoList != null) {
			for (VideoInfo videoInfo : wholeTraingVideoList) {
				list.add((VideoInfo) videoInfo);
			}
		}
		return list;
	}
	
	public void setTrainingVideoInfo(TrainingVideoInfo videoInfo){
		this.videoInfo=videoInfo;
		updateContent();
	}
	
	public void setWholeTraingVideoList(ArrayList< TrainingVideoInfo> traingVideoList,int startKey){
		// A null list is ignored, and the previous list and startKey are kept.
		if(traingVideoList != null){
			wholeTraingVideoList = (ArrayList<TrainingVideoInfo>)traingVideoList.clone();
			this.startKey = startKey;
		}
	}
}
