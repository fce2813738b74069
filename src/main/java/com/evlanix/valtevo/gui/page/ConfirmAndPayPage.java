/*
 * Lets the user confirm a finished lesson, rate it and pay for it with a trade password, and can
 * show the lesson's details first. Callers pass in the sub-order through setSubOrderInfo and the
 * display flag through setShowLessonInfoView before the views are bound, because updateContent and
 * the page title both read them at that point. A submit click checks the password, then asks
 * NotesRequest whether the lesson already has a student note, and warns the user when it does not.
 * It then sends the order ids, weighted score, comment, hide-name flag and password through
 * LessonRequest.confirmLesson. Success clears the unpaid-order cache, shows a confirmation and
 * leaves the page; failure shows the server's message.
 */
package com.evlanix.valtevo.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evlanix.android.gui.BlockIconDialog;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.personalcenter.FindPasswordPage;
import com.evlanix.valtevo.model.LessonRequest;
import com.evlanix.valtevo.model.NotesRequest;
import com.evlanix.valtevo.model.beans.SubOrderInfo;
import com.evlanix.valtevo.task.UnpaidOrderTask;
import com.evlanix.valtevo.view.CommonSelectorDialog;
import com.evlanix.valtevo.view.LessonInfoView;
import com.evlanix.net.JSONResultObject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SeekBarProgressChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
@EFragment
public class ConfirmAndPayPage extends ActionBarPage {
	
	/**
	 * Supplies both order ids, the lesson id and the lesson details; while it is null every id
	 * getter returns -1.
	 */
	private SubOrderInfo  mSubOrderInfo;
	/**
	 * Mirrors the hide-name toggle and is sent with the confirmation.
	 */
	private boolean hideName2Comment = false;
	private boolean mShowLessonInfo = false;
	
	/**
	 * Optional extra listener, added to the confirmation chain after the default web listener and
	 * before this page's own result handler.
	 */
	private TaskListener feedbackTaskListener;
	
    @Override
	@SuppressLint("InflateParams")
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
    	// Inflated without a parent; the @ViewById fields are bound from this view after it is
    	// returned.
    	View view = inflater.inflate(R.layout.fragment_confirm_and_pay, null);
		
    	
		return view;
	}
    
    @ViewById
    protected LinearLayout lessonInfoLayout;
    
    @ViewById(R.id.lesson_info_view)
	protected LessonInfoView lessonInfoView;
    
    /**
     * Runs once the views are bound, so the sub-order and the display flag must already be set; if
     * either the layout or the sub-order is missing, the layout is left untouched.
     */
    @AfterViews
    protected void updateContent(){
    	if (lessonInfoLayout != null && mSubOrderInfo != null) {
    		lessonInfoLayout.setVisibility(mShowLessonInfo ? View.VISIBLE : View.GONE);
    		if (mShowLessonInfo) {
    			lessonInfoView.setDateTimeSpan(mSubOrderInfo.getStartTime(), mSubOrderInfo.getEndTime());
    			lessonInfoView.setName(mSubOrderInfo.getCourseName());
    			lessonInfoView.setSmallName(mSubOrderInfo.getTeacherName(), false);
    			lessonInfoView.setAddress(mSubOrderInfo.getSiteId());
    			
    			// The figure id comes from the teacher's "id" entry, and the gender flag is true
    			// only when "is_male" is exactly 1; both read 0 when the key is absent.
    			lessonInfoView.setFigureId(mSubOrderInfo.getTeacherInfo().optInt("id"));
    			lessonInfoView.setMale(mSubOrderInfo.getTeacherInfo().optInt("is_male", 0) == 1); 
    		}
    	}
    }
    
    @ViewById
    protected EditText comment;
    
    @ViewById
    protected ToggleButton hideNameToggleBtn;
    
    @SuppressWarnings("unused")
	@CheckedChange
	protected void hideNameToggleBtn(boolean isChecked)
	{
    	// Read at submit time through isHideName2Comment.
    	hideName2Comment = isChecked;
	}
    
    
    @ViewById
    protected TextView teacherScore;
    
    @ViewById
    protected TextView viewlookScore;
    
	@ViewById
	protected TextView timeScore;
	
    
    /**
     * Each seek bar handler only writes its progress into a score label. getFinalScore later
     * parses those labels, so the labels, not the seek bars, hold the scores that are sent.
     */
    @SuppressWarnings("unused")
	@SeekBarProgressChange
	protected void teachScoreSeekBar(SeekBar seekBar, int progress)
    {
    	if (teacherScore != null)
		{
    		teacherScore.setText(String.valueOf(progress));
		}
    }
    
    @SuppressWarnings("unused")
	@SeekBarProgressChange
	protected void viewlookScoreSeekBar(SeekBar seekBar, int progress)
    {
    	if (viewlookScore != null)
		{
    		viewlookScore.setText(String.valueOf(progress));
		}
    }
    
    @SuppressWarnings("unused")
	@SeekBarProgressChange
	protected void timeScoreSeekBar(SeekBar seekBar, int progress)
    {
    	if (timeScore != null)
		{
    		timeScore.setText(String.valueOf(progress));
		}
    }
    
    @ViewById(R.id.password_edit) 
    protected EditText passwordBox;
    
    /**
     * An empty password stops here before any request is made; otherwise the note check decides
     * whether confirmation needs an extra prompt.
     */
    @SuppressWarnings("unused")
	@Click(R.id.submit_button)
    protected void doSubmit(){
    	if (getPasswd().length() == 0)	// 校验交易密码
    	{
			T.showLong(R.string.confirm_and_pay_comment_need_passwd);
    		return;
		}
    	
    	doCheckNoteStatus();		//请求检查该课程是否写过课堂笔记
    }
    
    /**
     * Asks the notes service for the student's archive of this lesson. A type-2 message whose code
     * is 0 and that holds a "result" object counts as having a note. Any other type-2 message with
     * a payload takes the no-note path, which prompts before confirming. A missing lesson id (-1)
     * shows an error toast and sends nothing.
     */
    protected void doCheckNoteStatus(){
    	final int lessonId = getCourseLessonId();
    	
    	if (lessonId < 0)
    	{
			T.showLong(R.string.confirm_and_pay_lesson_info_err);
		} else{
			TaskListenerChain tl = new TaskListenerChain();
			tl.addListener(WebTaskListener.sDefault);
			tl.addListener(new TaskListener() {
				
				@Override
				public Object onProcessTaskMessage(TaskMessage message) {
					if (message != null
							&& message.getMessageType() == 2){
						if (message.getMessage() != null) {
							JSONObject jRet = (JSONObject) message.getMessage();
							int rCode = JSONResultObject.getIntRecursive(jRet, "code", -1);
							if (rCode == 0 && jRet.optJSONObject("result") != null) {
								doConfirmAndPay(true);	// 查询到本次课查到有笔记，直接进行确认打分
								return false;
							}else {
								doConfirmAndPay(false);	// 查询到本次课没有笔记，需要补笔记
							}
						}
						
					}
					
					return null;
				}
			});
			
			TaskManager.sTheOne.startUiSafeTask(
					NotesRequest.class, "getStudentArchivesByLessonId",
					new Object[] { lessonId }, tl, true);
			
			
		}
    }
    
    
    @Click(R.id.toLeftButton)
    protected void OnFindPasswd() {
		doOpenFindPasswdPay();
	}
    
    protected void doOpenFindPasswdPay() {
		PageActivity.setPage(new FindPasswordPage(), true);
	}
    
    /**
     * Without a note, the user must press the positive button of the warning dialog; any other
     * button cancels before a request is built.
     */
    protected void doConfirmAndPay(boolean hasStudentNote) {
    	// 未写笔记直接打分需要弹框提示
    	if (!hasStudentNote) {
    		CommonSelectorDialog csd = new CommonSelectorDialog(R.string.confirm_and_pay_whitout_note, R.string.str_positive, R.string.str_negative);
    		
    		if (csd.doModal() != R.id.positiveButton) {		// 取消打分操作
				return;
			}
    	}
    	
    	// Listener order: the default web listener, then the optional feedback listener, then the
    	// handler that reacts to the confirmation result.
    	TaskListenerChain tl = new TaskListenerChain();
		tl.addListener(WebTaskListener.sDefault);
		if (feedbackTaskListener != null) {
			tl.addListener(feedbackTaskListener);
		}
		
		tl.addListener(new TaskListener() {
			
			@Override
			public Object onProcessTaskMessage(TaskMessage message) {
				if (message != null
						&& message.getMessageType() == 2){
					JSONObject jRet = (JSONObject) message.getMessage();
					int rCode = JSONResultObject.getIntRecursive(jRet, "code", -1);
					if (rCode == 0) {	// 确认打分成功后清空订单缓存
						clearCacheData();
						showPayOKWindow();
					}else {
						showPayNGWindow(jRet);
					}
				}
				
				return null;
			}
		});
		
		// All inputs are read from the views here, on the calling thread, before the asynchronous
		// call starts.
		int payOrderId = getPayOrderId(); 
		int subOrderId = getSubOrderId(); 
		int score = getFinalScore();
		String commentText = getComment();
		boolean hideName = isHideName2Comment();
		// The trade password goes in the last argument slot of confirmLesson.
		String price = getPasswd(); 
		
		DataCacheManager.sTheOne.ayncCall(
				LessonRequest.class, "confirmLesson",
				new Object[] {
						payOrderId, 
						subOrderId, 
						score, 
						commentText, 
						hideName, 
						price}, 
			tl, "onProcessTaskMessage", -1L, true, true);
	}
    
    
    
    /**
     * REUSE runs the body directly when already on the UI thread and otherwise posts it there. The
     * page is left only after the dialog's doModal call returns.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showPayOKWindow(){
		BlockIconDialog  okDialog = new BlockIconDialog(
				R.drawable.ok, 
				R.string.confirm_and_pay_comment_confirm_ok);
		okDialog.doModal();
		
		PageActivity.goPreviousPage();		// 支付成功后，关闭支付界面
	}
    
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showPayNGWindow(JSONObject retobj){
    	String errMessage = "";
		if (retobj != null)
		{
			errMessage = retobj.optString("message", "");
		}
		

		String failedMessageString = getResources().getString(R.string.confirm_and_pay_comment_confirm_ng);
		BlockIconDialog  okDialog = new BlockIconDialog(
				R.drawable.failed, 
				failedMessageString + (TextUtils.isEmpty(errMessage) ? "" : "\n" + errMessage + "!"));
		okDialog.doModal();
		
	}
    
    
    private int getPayOrderId(){
    	return mSubOrderInfo == null ? -1 : mSubOrderInfo.getPayOrderId();
    }
    
    private int getSubOrderId(){
    	return mSubOrderInfo == null ? -1 : mSubOrderInfo.getSubOrderId();
    }
    
    /**
     * Weighted mean with weights 7, 1 and 2 out of 10, rounded to the nearest integer. For
     * example, teacher 8, view 5 and time 10 give (56+5+20)/10 = 8.1, which is sent as 8.
     */
    private int getFinalScore(){
    	float fscore = (7 * getTeachScore() + 1 * getViewLookScore() + 2* getTimeScore())/10.0F;
    	
    	return Math.round(fscore);
    }
    
    /**
     * Parses the label text written by the seek bar handler; Integer.valueOf throws if the label
     * holds non-numeric text.
     */
    private int getTeachScore(){
    	return teacherScore == null ? 0 : Integer.valueOf(teacherScore.getText().toString());
    }
    
    private int getViewLookScore(){
    	return viewlookScore == null ? 0 : Integer.valueOf(viewlookScore.getText().toString());
    }
    
    private int getTimeScore(){
    	return timeScore == null ? 0 : Integer.valueOf(timeScore.getText().toString());
    }
    
    private String getComment(){
    	return comment == null ? "" : comment.getText().toString();
    }
    
    
    
    private String getPasswd(){
    	return passwordBox == null ? "" : passwordBox.getText().toString();
    }
    
    /**
     * Reads "course_lesson_id" from the sub-order's raw JSON and falls back to -1, which
     * doCheckNoteStatus treats as a lesson info error.
     */
    private int getCourseLessonId(){
    	return mSubOrderInfo == null ? -1 : JSONResultObject.getIntRecursive(mSubOrderInfo.mSubOrder, "course_lesson_id", -1); 
    }
    
    @Override
	@SuppressLint("InflateParams")
	public void onSetuptActionBar(ActionBar actionBar) {
    	if (mShowLessonInfo) {
    		getActivity().setTitle(R.string.confirm_and_judge_page_title);
		}else {
			getActivity().setTitle(R.string.confirm_and_pay_page_title);
		}
    	
    	super.onSetuptActionBar(actionBar);
	}
    
    private void clearCacheData(){
    	// 清除所有的支付或打分订单，重新拉取
    	UnpaidOrderTask.clearCache();
    }

	public void setSubOrderInfo(SubOrderInfo subOrderInfo) {
		mSubOrderInfo = subOrderInfo;
	}

	public void setShowLessonInfoView(boolean showLessonInfo) {
		mShowLessonInfo = showLessonInfo;
	}

	public boolean isHideName2Comment() {
		return hideName2Comment;
	}

	/**
	 * Only read when doConfirmAndPay builds its chain, so it must be set before submitting.
	 */
	public void setFeedbackTaskListener(TaskListener feedbackTaskListener) {
		this.feedbackTaskListener = feedbackTaskListener;
	}

}
