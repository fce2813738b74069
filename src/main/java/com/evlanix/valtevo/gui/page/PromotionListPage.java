/*
 * Shows a refreshable list of promotions with an empty-view layout, and locks the activity to
 * portrait. The adapter is created and loaded once, and it is kept when the view is recreated.
 * List state is saved in onPause and restored on the next setup. A landscape configuration change
 * drops the adapter so the next setup builds a new one.
 */
package com.evlanix.valtevo.gui.page;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evlanix.android.gui.listview.RefreshableListView;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.PromotionListViewAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment
public class PromotionListPage extends ActionBarPage {

  @ViewById
  RefreshableListView promitionListView;

  @ViewById
  LinearLayout noPromotionLayout;

  PromotionListViewAdapter promotionListViewAdapter;

  Parcelable promotionListViewLastState = null;


  @SuppressLint("InflateParams")
  @Override
  public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle b) {
    // Portrait is requested each time the view is created.
    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    getActivity().setTitle(R.string.promotional_activities_title);

    return inflater.inflate(R.layout.fragment_promotion_list_page, null);
  }

  @AfterViews
  protected void  updateContent(){
  	setupPromotionListView();
  }
  
  
  /**
   * The annotation runs this on the UI thread after a 50 ms delay.
   */
  @UiThread(delay=50, propagation = UiThread.Propagation.REUSE)
  protected void  setupPromotionListView(){

      // Loading happens only when a new adapter is made, so revisiting the page reuses the loaded
      // data.
      if( promotionListViewAdapter == null ){
          promotionListViewAdapter = new PromotionListViewAdapter(getActivity());
          promotionListViewAdapter.load(false);
      }

      if( promitionListView != null ) {
          // The empty view is set before the adapter, so an empty result shows noPromotionLayout.
          promitionListView.setEmptyView(noPromotionLayout);
          promitionListView.setAdapter(promotionListViewAdapter);

          if (promotionListViewLastState != null) {
              promitionListView.onRestoreInstanceState(promotionListViewLastState);
          }
      }
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
     super.onConfigurationChanged(newConfig);
     if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ){
        // Clearing the adapter forces a fresh load on the next setupPromotionListView.
        promotionListViewAdapter = null;
     }
  }
  
  @Override
  public void onPause() {  	
  	super.onPause();
  	if( promitionListView != null ){
  	   // The saved state is restored in setupPromotionListView once the view exists again.
  	   promotionListViewLastState = promitionListView.onSaveInstanceState();
  	}
  }
  

}
