/*
 * Full-screen video page: onCreatePageView switches the activity to sensor landscape before
 * inflating, updateContent wires the player once the views are bound, and onRemoveFromStack puts
 * the activity back in portrait. The list and start index must be set through setVideoInfoList
 * before the views are bound, because updateContent passes them to the player only once. Playback
 * is paused whenever the page pauses.
 */
package com.evlanix.valtevo.gui.page;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.page.PageFragment;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.VideoInfo;
import com.evlanix.valtevo.view.ViewVideoPlayer;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Full-screen landscape player for a list of videos, starting at the entry given to
 * setVideoInfoList. The player's own back button leaves the page.
 */
@EFragment
public class VideoPlayerPage extends PageFragment {

    @ViewById
    ViewVideoPlayer videoView;

    /**
     * Null until setVideoInfoList is called; updateContent passes on whatever is here.
     */
    private List<VideoInfo> videoInfoList;
    private int startKey;

    @SuppressLint("InflateParams")
    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        return inflater.inflate(R.layout.fragment_video_play, null);
    }

    /**
     * Set before the page is shown; startKey is the index of the video played first.
     */
    public void setVideoInfoList(List<VideoInfo> videoInfoList, int startKey) {
        this.videoInfoList = videoInfoList;
        this.startKey = startKey;
    }

    @AfterViews
    protected void updateContent() {
        if (videoView != null) {
            videoView.setOnGoBackClickedListener(new ViewVideoPlayer.OnGoBackClickedListener() {
                @Override
                public void onGoBackClicked() {
                    PageActivity.goPreviousPage();
                }
            });
            videoView.setVideoInfoList(videoInfoList, startKey);
        }
    }

    /**
     * Empty, so resuming the page does not restart playback that onPause paused.
     */
    @Override
    public void onResumePage() {
    }

    @Override
    public void onPause() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRemoveFromStack() {
        super.onRemoveFromStack();
        // The other pages are portrait.
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
