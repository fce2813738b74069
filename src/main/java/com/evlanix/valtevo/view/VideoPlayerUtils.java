/*
 * Static helpers that open the video player page. A list of VideoInfo entries goes to a new
 * VideoPlayerPage_ that starts at index 0, and PageActivity.setPage shows that page. The
 * single-video overloads wrap one URL in a one-element list and take the same path.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.text.TextUtils;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.VideoPlayerPage;
import com.evlanix.valtevo.gui.page.VideoPlayerPage_;
import com.evlanix.valtevo.model.beans.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerUtils {

    public static void playVideoList(Context _ctx, List<VideoInfo> _list ){

        // A null context or list returns silently. The context is only checked here and is not
        // passed to the page.
        if( _ctx == null || _list == null )
            return;

        VideoPlayerPage page_ = new VideoPlayerPage_();
        page_.setVideoInfoList(_list, 0);
        PageActivity.setPage(page_,true);

    }

    public static void playSingleVideo(Context _ctx, String _url ){

        if( _ctx == null || TextUtils.isEmpty(_url) )
            return;

        List<VideoInfo> list_ = new ArrayList<VideoInfo>();
        // The name and the third field are empty strings; the overload below fills in the name.
        list_.add(new VideoInfo("",_url,""));
        playVideoList(_ctx, list_);

    }

    public static void playSingleVideo(Context _ctx, String _url , String _name){

        if( _ctx == null || TextUtils.isEmpty(_url) )
            return;

        List<VideoInfo> list_ = new ArrayList<VideoInfo>();
        list_.add(new VideoInfo(_name,_url,""));
        playVideoList(_ctx,list_);

    }
}
