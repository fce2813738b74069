/*
 * List row for one training video. It shows the video's name and a thumbnail loaded through
 * PicassoHelp, and its play button opens a TrainingVideoDetailsPage. The row keeps the video, its
 * own copy of the whole list and a startKey, and passes all three to the page on click.
 * setTrainingVideoInfo updates the display at once if the views are bound; otherwise updateContent
 * fills them in after binding.
 */
package com.evlanix.valtevo.view.personalcenter.mylessons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.personalcenter.mylessons.TrainingVideoDetailsPage;
import com.evlanix.valtevo.gui.page.personalcenter.mylessons.TrainingVideoDetailsPage_;
import com.evlanix.valtevo.model.beans.TrainingVideoInfo;
import com.evlanix.valtevo.picassohelp.PicassoHelp;
import com.evlanix.valtevo.view.FigureImageView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_my_lesson_traing_video_list_item)
public class ViewTrainingVideoListItem extends LinearLayout {
    
    @ViewById
    FigureImageView videoIcon;

    @ViewById
    TextView videoTitle;
    
    @ViewById
    TextView videoAuthor;
    
    private TrainingVideoInfo videoInfo;
    
    /**
     * Stays null until setWholeTraingVideoList receives a non-null list; playVideo passes whatever
     * is held here, null included.
     */
    private ArrayList<TrainingVideoInfo> wholeTraingVideoList;
    
    /**
     * Sent to the details page together with the list; it stays 0 until a non-null list is set.
     */
    private int startKey;
    
    public ViewTrainingVideoListItem(Context context) {
        this(context, null);
    }
    
    public ViewTrainingVideoListItem(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }
    
    public ViewTrainingVideoListItem(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

    }
    
    @AfterViews
    void updateContent(){
        
        // videoTitle stands in for the bound views. Before binding the call does nothing, and the
        // values are applied when binding finishes.
        if(videoInfo != null && videoTitle != null){
            
            videoTitle.setText(getVideoTitle());
            setupThumbnail();
        }
    }
    
    private void setupThumbnail(){
        if(videoInfo != null){
            // fit and centerCrop scale the image to fill the icon's bounds and crop what
            // overflows; if loading fails, the icon shows plain black.
            PicassoHelp.load(videoInfo.getThumbnailUrl(), true).fit().centerCrop().error(new ColorDrawable(Color.BLACK)).into(videoIcon);
        }
    }
    
    private String getVideoTitle(){
        
        return videoInfo.getName();
    }
    
    @Click(R.id.playVideoButton)
    void playVideo(){
        
        TrainingVideoDetailsPage page = new TrainingVideoDetailsPage_();
        
        // The page gets the video and list held at click time, not at bind time.
        page.setTrainingVideoInfo(videoInfo);
        page.setWholeTraingVideoList(wholeTraingVideoList, startKey);
        PageActivity.setPage(page, true);
    }
    
    public void setTrainingVideoInfo(TrainingVideoInfo info){
        videoInfo = info;
        updateContent();
    }
    
    public void setWholeTraingVideoList(ArrayList<TrainingVideoInfo> list, int startKey){
        
        // A null list is ignored and also leaves startKey unchanged, so an earlier list and key
        // stay in effect.
        if (list != null){
            // ArrayList.clone makes a shallow copy: later additions to or removals from the
            // caller's list do not reach this row, but the TrainingVideoInfo objects are shared.
            wholeTraingVideoList = (ArrayList<TrainingVideoInfo>) list.clone();
            this.startKey = startKey;
        }
    }
}
