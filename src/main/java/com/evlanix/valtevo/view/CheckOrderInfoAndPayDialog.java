/*
 * Dialog that loads an order by id and shows its seller, time span and site in a LessonInfoView,
 * with a pay button. The view is built first with no order content. retrieveOrderInfoById then
 * requests the order through DataCacheManager, and when the result message arrives it is wrapped
 * in OrderInfo and updateContent fills the view. Tapping the lesson view opens the course of the
 * first suborder.
 */
package com.evlanix.valtevo.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.CourseDetailPage;
import com.evlanix.valtevo.gui.page.CourseDetailPage_;
import com.evlanix.valtevo.model.PaymentRequest;
import com.evlanix.valtevo.model.beans.OrderInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckOrderInfoAndPayDialog extends BlockSelectorDialog {

	/**
	 * -1 means no order. Any negative id skips the lookup and leaves the view unfilled.
	 */
	int orderId = -1;
	OrderInfo info = null;
	LessonInfoView lessonInfoView;
	public CheckOrderInfoAndPayDialog(int orderId) {
		super();
		this.orderId = orderId;
		// Set directly on the inherited field, since the no-argument super constructor takes no
		// layout.
		mLayoutId = R.layout.dialog_check_ordered_lesson_and_pay;
	}

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		final View rootView = super.onCreateView(savedInstanceState);

		lessonInfoView = (LessonInfoView)rootView.findViewById(R.id.lessonInfoView);
		Button payButton = (Button)rootView.findViewById(R.id.payButton);
		payButton.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Pay only closes the dialog, with result -1.
				endModal(-1);
			}						
		});
		
		retrieveOrderInfoById();

		return rootView;
	}

	protected void retrieveOrderInfoById() {
		if( orderId >= 0 ) {
			TaskListenerChain chain = new TaskListenerChain();
			chain.addListener(WebTaskListener.sDefault);
			chain.addListener(new TaskListener(){
				@Override
				public Object onProcessTaskMessage(TaskListener.TaskMessage message) {
					// 2: result message
					if ( message.getMessageType() == 2 ){
						JSONObject ret = (JSONObject)message.getMessage();
						// Each arriving result replaces info and refills the view.
						info = new OrderInfo( ret );
						updateContent(  );
					}
					return null;
				}
			});
			// Calls PaymentRequest.getOrderInfo with the order id and routes messages to the
			// chain's onProcessTaskMessage. 86400000L is one day in milliseconds.
			DataCacheManager.sTheOne.ayncCall(PaymentRequest.class,"getOrderInfo",
					new Object[]{orderId},chain, "onProcessTaskMessage",86400000L,true,true);
		}
	}

	protected void updateContent() {
		// Any exception, for example from a null info or a missing field, is caught here, which
		// can leave the view partly filled.
		try
		{
			JSONObject teacherInfo = info.getSellerInfo();
			// Seller info is optional, and the time span and site are filled either way.
			if(teacherInfo != null )
			{
				lessonInfoView.setName(teacherInfo.optString("nickname"));
				lessonInfoView.setFigureId(teacherInfo.optInt("id"));
				lessonInfoView.setMale(teacherInfo.optInt("is_male",0)==1);
			}

			lessonInfoView.setDateTimeSpan(info.getStartTime(), info.getEndTime());
			lessonInfoView.setAddress(info.getSiteId());

			lessonInfoView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Only the first suborder's course_id is used. No suborders, or a null
						// first entry, makes the tap do nothing, and a missing course_id opens the
						// page with id 0.
						JSONArray suborders = info == null ? null : info.getSuborderInfos();
						if(suborders == null || suborders.length() == 0)
							return;
						JSONObject suborder = suborders.optJSONObject(0);
						if(suborder != null){
							CourseDetailPage page = new CourseDetailPage_();
							page.setCourseId( suborder.optInt("course_id",0));
							PageActivity.setPage(page, true);
							endModal(-3);
						}
					}
				});
		}
		catch(Exception ex){}
	}
}
