/*
 * Shows a grid of a seller's courses from MoreCoursesPageAdapter, with an empty-view layout when
 * there are none. setSellerInfo, and optionally setCurrentCourseInfo, must be called before the
 * view is built: both the title and the adapter are taken from those fields at that time. Grid
 * scroll state is saved in onPause and restored on the next setup. A switch to landscape drops the
 * adapter so that it is rebuilt and reloaded.
 */
package com.evlanix.valtevo.gui.page;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.MoreCoursesPageAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EFragment
public class MoreCoursePage extends ActionBarPage {

  @ViewById
  GridView moreCourseGridView;

  @ViewById
  LinearLayout   noMoreCourseLayout;

  Parcelable   lastStateOfGridView = null;

  MoreCoursesPageAdapter adapter;
  
  JSONObject  sellerInfo = null;

  JSONObject currentCourseInfo = null;
  
  @SuppressLint("InflateParams")
  @Override
  public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle b) {
	    // The title is read once here, so seller info set later does not change it.
	    getActivity().setTitle(getSellerName());
		return inflater.inflate(R.layout.fragment_more_couses_of_seller, null);
  }

  @AfterViews
  protected void  updateContent(){
	  setupGridView();
  }
  
  protected void  setupGridView(){
	  	if( moreCourseGridView != null ){
	  		// The adapter is reused when the view is recreated. Without seller info it stays null
	  		// and the grid shows the empty layout.
	  		if( adapter == null && sellerInfo != null ){
	  		  adapter = new MoreCoursesPageAdapter( getActivity(), sellerInfo,  currentCourseInfo );
        	  adapter.load(true);                  
            }
	  		
	  		moreCourseGridView.setAdapter(adapter);
            moreCourseGridView.setEmptyView(noMoreCourseLayout);  
            if( lastStateOfGridView != null ){
            	moreCourseGridView.onRestoreInstanceState(lastStateOfGridView);
            }
	  	}
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
     super.onConfigurationChanged(newConfig);
     if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ){
        // Only a landscape change clears the adapter, so the next setupGridView creates and loads
        // a fresh one.
        adapter = null;
     }
  }
  
  protected String getSellerName(){
	 // Returns an empty title when there is no seller info or it has no nickname.
	 return sellerInfo == null ? "" : sellerInfo.optString("nickname","");
  }
  
  @Override
  public void onPause() {
	super.onPause();
	if( moreCourseGridView != null ){
	  	lastStateOfGridView = moreCourseGridView.onSaveInstanceState();
	  }
  
  }
  
  public void setSellerInfo(JSONObject sellerInfo){
	  this.sellerInfo = sellerInfo;
  }
  
  public void setCurrentCourseInfo(JSONObject info){
	  currentCourseInfo = info;
  }
  
}
