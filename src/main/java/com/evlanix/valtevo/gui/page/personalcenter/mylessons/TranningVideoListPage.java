/*
 * Shows a lesson's training video list, the days left in its training period on two digit wheels,
 * an optional info text, and a button to apply for an interview. Every displayed value comes from
 * the JSONObject passed to setLessonInforJsonObject. updateContent redraws everything, but only
 * once both that object and the views are present, so it runs from the setter and again after view
 * binding. Applying runs a blocking server call off the main thread and reports the outcome in a
 * dialog. It then stores a local status so the button reflects the change without reloading the
 * JSON. The list's scroll state is saved in onPause and restored by the next initAdapter.
 */
package com.evlanix.valtevo.gui.page.personalcenter.mylessons;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.gui.BlockIconDialog;
import com.evlanix.android.gui.dateselector.Utils;
import com.evlanix.android.gui.listview.RefreshableListView;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.TraningVideoListAdapter;
import com.evlanix.valtevo.model.MyLessonRequest;
import com.evlanix.valtevo.view.NumberWheelImageView;
import com.evlanix.net.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.UiThread.Propagation;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONObject;

@EFragment
public class TranningVideoListPage extends ActionBarPage{
		
	@ViewById
	protected LinearLayout noVideoView;
	@ViewById
	protected LinearLayout videoInfoLayout;
	@ViewById(R.id.units)
	protected NumberWheelImageView unitsNumberWheelImageView;
	@ViewById(R.id.tens)
	protected NumberWheelImageView tensNumberWheelImageView;
	@ViewById(R.id.videoListView)
	protected RefreshableListView trainigVideoListView;
	@ViewById
	protected TextView traingVideoUrl;
	@ViewById
	protected TextView videoInfoTextView;
	@ViewById
	protected Button appliedInterviewButton;
	
	@StringRes(R.string.traning_video_download_url)
	String trainVideoUrl;
	
	JSONObject lessonInforJsonObject;
	
	TraningVideoListAdapter traningVideoListAdapter;
	
	/**
	 * Status stored locally after a successful application; zero or less means the JSON status is
	 * used instead.
	 */
	int mCurLessonStatusPendingUpdate = -1;

	
	@SuppressLint("InflateParams")
	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_personal_my_lesson_traning_list, null);		
	}
	
	@AfterViews
	protected void updateContent() {
		if(tensNumberWheelImageView != null && lessonInforJsonObject != null){
			initAdapter();
			initVideoInfoTextView();
			initRemainTrainingDays();		
			updateApplyInterviewButtonStatus();		
		}
	}
	
	protected void initRemainTrainingDays(){

		setNumber2Wheels(getTrainingRemainPeriod(), false);
	}
	
	protected void initVideoInfoTextView(){
		if(videoInfoLayout != null){
			String trainInfoText = getTrainingVideoInfoText();
			if(!TextUtils.isEmpty(trainInfoText)){
				videoInfoTextView.setText(trainInfoText);
				videoInfoLayout.setVisibility(View.VISIBLE);
			}else{
				videoInfoLayout.setVisibility(View.GONE);
			}
		}
	}

	@UiThread(propagation=Propagation.REUSE)
	protected void updateApplyInterviewButtonStatus(){
		// Only status 4 hides the button; after a successful application the local status 5 keeps
		// it visible.
		if(getLessonStatus() == 4){
			appliedInterviewButton.setVisibility(View.GONE);
		}else{
			appliedInterviewButton.setVisibility(View.VISIBLE);
		}
	}

	private void initAdapter(){
		// The adapter is built and loaded once and reused when the view is re-created;
		// onConfigurationChanged clears it to force a rebuild.
		if(traningVideoListAdapter == null){
			traningVideoListAdapter = new TraningVideoListAdapter(getActivity(),getTemplateId());
			traningVideoListAdapter.load(true);
		}
		if(null != trainigVideoListView){
			trainigVideoListView.setAdapter(traningVideoListAdapter);
			trainigVideoListView.setEmptyView(noVideoView);
			// Restores the scroll state captured in onPause, if there is one.
			if(null != videoListStateParcelable){
				trainigVideoListView.onRestoreInstanceState(videoListStateParcelable);
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			// Dropping the adapter in landscape makes the next initAdapter create and load a fresh
			// one.
			traningVideoListAdapter = null;	
		}
	}
	
	@UiThread(propagation=Propagation.REUSE)
	protected void setNumber2Wheels(int number,boolean animated){
		
		if(number < 0){
			number = 0;
		}
		
		// Only the last two digits are shown, and both wheel values are raised by 10 when the
		// number is above zero. For example, 37 splits into 3 and 7 and is set as 13 and 17. 125
		// keeps 25 and sets 12 and 15. Zero or any negative number sets 0 and 0.
		int n = number % 100;
		int displayNumberHigherBit  = n/10;
		int displayNumberLowerBit = n % 10;
		
		boolean isLargerThanZero = number > 0;

		if(isLargerThanZero){
			displayNumberHigherBit += 10;
		}

		if(isLargerThanZero){
			displayNumberLowerBit += 10;
		}
		
		tensNumberWheelImageView.setNumber(displayNumberHigherBit,animated);
		unitsNumberWheelImageView.setNumber(displayNumberLowerBit,animated);
		
	}
	
	private int getTrainingRemainPeriod(){
		int remainDays = 0;
		if(null != lessonInforJsonObject){
			// The training end is the begin time plus training_period days; a missing period reads
			// as 0.
			int period = lessonInforJsonObject.optInt("training_period");
			Calendar date = Utility.parseTimeFromServerFormat(lessonInforJsonObject.optString("traning_begin_time"));
			date.add(Calendar.DAY_OF_YEAR,period);
			int daySpan = Utils.calculateDaySpan(date, Calendar.getInstance(Locale.CHINA));
			// Only a negative span counts, and its magnitude is returned; a zero or positive span
			// yields 0 days. For example, a span of -12 shows 12.
			if(daySpan < 0){
				remainDays = Math.abs(daySpan);
			}
		}
		return remainDays;
	}
	
	private int getLessonStatus(){
		// A pending local status takes precedence over the JSON status field.
		if(mCurLessonStatusPendingUpdate > 0){
			return mCurLessonStatusPendingUpdate;
		}
		return  null == lessonInforJsonObject  ? 0 : lessonInforJsonObject.optInt("status");
	}
	
	private int getTemplateId(){
		return null == lessonInforJsonObject  ? 0 : lessonInforJsonObject.optInt("id");
	}
	
	private String getTrainingVideoInfoText(){
		return null == lessonInforJsonObject  ? "" : lessonInforJsonObject.optString("training_text");
	}
	
	private String getTemplateName(){
		// Falls back to a default title string when no lesson JSON has been set.
		return  null == lessonInforJsonObject  ? getString(R.string.traning_video_page_title) : lessonInforJsonObject.optString("name");
	}
	
	Parcelable videoListStateParcelable;
	
	@Override
	public void onPause() {
		super.onPause();
		if(trainigVideoListView != null){
			// Captured here so initAdapter can restore it when the view is rebuilt.
			videoListStateParcelable = trainigVideoListView.onSaveInstanceState();
		}
	}
	
	@SuppressLint("InflateParams")
	@Override
	public void onSetuptActionBar(ActionBar actionBar) {
		// Sets the title before the base class sets up the action bar.
		getActivity().setTitle(getTemplateName());
		super.onSetuptActionBar(actionBar);
	}
	
	@Click
	protected void applyInterviewButton(){
		doApplyInterview();
	}
	
	@Background
	protected  void doApplyInterview(){
		
		// Runs on a background thread, so the sync call below blocks only that thread; the
		// progress window covers the wait.
		ProgressWindowHelper.showProgressWindow();

		List<Integer> paras = new ArrayList<Integer>();
		paras.add(getTemplateId());
		// Sends the template id, wrapped in a list inside the argument array, to
		// applyInterview4Course.
		DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(MyLessonRequest.class, "applyInterview4Course", new Object[]{paras}, WebTaskListener.sDefault, "onProcessTaskMessage", -1L, false, true);

		ProgressWindowHelper.hideProgressWindow();

		if(null != result && null != result.getData()){
			// A result code of 0 is the only success path; a null result, null data or any other
			// code shows the failure dialog.
			int code = (Integer)result.getData();
			if(code == 0){
				// Set before the button refresh so that getLessonStatus already reports the new
				// status.
				mCurLessonStatusPendingUpdate = 5;
				showApplyInterviewSuccessWindow();  
				updateApplyInterviewButtonStatus();
				return;
			}
		}
		showApplyInterviewFailedWindow();
	}
	
	@UiThread(propagation=Propagation.REUSE)
	protected void showApplyInterviewSuccessWindow(){
		BlockIconDialog blockIconDialog = new BlockIconDialog(R.drawable.ok,R.string.traning_video_application_ok_context,R.string.traning_video_application_ok);
		blockIconDialog.doModal();
	}

	@UiThread(propagation=Propagation.REUSE)
	protected void showApplyInterviewFailedWindow(){
		BlockIconDialog blockIconDialog = new BlockIconDialog(R.drawable.failed,R.string.traning_video_application_failed_context,R.string.traning_video_application_failed);
		blockIconDialog.doModal();
	}	
	
	public void setLessonInforJsonObject(JSONObject lessonInforJsonObject){
		this.lessonInforJsonObject = lessonInforJsonObject;
		updateContent();
	}
}
