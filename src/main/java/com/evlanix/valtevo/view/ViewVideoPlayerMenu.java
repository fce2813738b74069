/*
 * Shows a list of videos and drives a ViewVideoPlayer from it. The caller supplies the list and a
 * start position through setVideoInfoList, and the player through setVideoPlayer. updateContent
 * builds the adapter only once both the bound list view and the list exist. It runs after view
 * binding and again after setVideoInfoList, so either order works. A tap on a row marks that row
 * checked, refreshes and scrolls the list, then pauses the player, loads that video and starts it.
 * The adapter reads the shared itemCheckedPosition on every row bind.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.VideoInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_video_list)
public class ViewVideoPlayerMenu extends LinearLayout{
	
	@ViewById
	ListView videoListView;
	
	List<VideoInfo> videoInfoList;
	/**
	 * Index of the highlighted row; it stays 0 until setVideoInfoList supplies a start position.
	 */
	int itemCheckedPosition = 0;
	ViewVideoPlayer videoPlayer;
	
	

	public ViewVideoPlayerMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ViewVideoPlayerMenu(Context context) {
		this(context, null);
	}
	
	public ViewVideoPlayerMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
    @AfterViews
    protected void updateContent(){
    	if(null != videoListView && null != videoInfoList) {
    		mVideoListAdapter = new VideoListAdapter(getContext(), videoInfoList);
    		videoListView.setAdapter(mVideoListAdapter);
    		videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    				playPosition(position);
    			}
    		});
		}
    }

	VideoListAdapter mVideoListAdapter;

	class VideoListAdapter extends BaseAdapter{
		/**
		 * The adapter keeps its own copy of the list. Later changes to the caller's list appear
		 * only after updateContent builds a new adapter, while playPosition still indexes the
		 * caller's list.
		 */
		private List<VideoInfo> mVideoList = new ArrayList<VideoInfo>();
		private Context mContext;
		public VideoListAdapter(Context context, List<VideoInfo> videoList){
			this.mContext = context;
			this.mVideoList.clear();
			this.mVideoList.addAll(videoList);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			ViewVideoListViewItem viewItem = null;
			
			if (convertView != null && convertView instanceof ViewVideoListViewItem) {
				viewItem = (ViewVideoListViewItem) convertView;
			} else {
				viewItem = ViewVideoListViewItem_.build(mContext);
			}
			// This is set on every bind, for recycled and new rows alike, so a reused row never
			// keeps an old checked state.
			viewItem.setChecked(position == itemCheckedPosition);
			viewItem.setVideoInfo((VideoInfo) getItem(position));

			return viewItem;
		}
		
		@Override
		public int getCount() {
			return this.mVideoList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.mVideoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so clicks go by position instead.
			return 0;
		}
	}
    
	private void checkPosition(int position){
    	if (null != videoListView){
    		itemCheckedPosition = position;
    		mVideoListAdapter.notifyDataSetChanged();
    		videoListView.setSelection(position);
    	}
    }
	
	
	/**
	 * setVideoPlayer must have been called first, because videoPlayer is used without a check.
	 * position indexes videoInfoList directly.
	 */
	public void playPosition(int position) {
		checkPosition(position);
		
		videoPlayer.pause();
		videoPlayer.setVideoInfo(videoInfoList.get(position));
		videoPlayer.startPlay();
	}

	public void setVideoInfoList(List<VideoInfo> mVideoInfoList, int startKey) {
		this.videoInfoList = mVideoInfoList;
		this.itemCheckedPosition = startKey;
		
		updateContent();
		
	}

	public void setVideoPlayer(ViewVideoPlayer viewVideoPlayer) {
		this.videoPlayer = viewVideoPlayer;
	}
}
