/*
 * Records a lesson attendance check-in. startSignTask looks up the site for siteId asynchronously.
 * doAttendanceTask shows a progress window while Baidu location runs. uploadAttendanceData then
 * sends the lesson id, distance to the site, coordinates and address to
 * LessonRequest.lessonAttendance. The shared instance is the last listener on the upload chain, so
 * onProcessTaskMessage turns the reply into an OnAttendanceFinishedEvent and a success or failure
 * dialog.
 */
package com.evlanix.valtevo.task;

import android.view.Gravity;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.android.gui.map.BDLocateTask;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.events.Events;
import com.evlanix.valtevo.model.LessonRequest;
import com.evlanix.valtevo.model.SiteManager;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.net.JSONResultObject;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AttendanceTask implements TaskListener {
	/**
	 * Holds no per-call state, so one instance serves every check-in.
	 */
	private static final AttendanceTask sAttendanceTask = new AttendanceTask();
	
	public static void startSignTask(final int lessonId, int siteId) {
		// A negative lesson id shows the retry tip, and no site lookup or location starts.
		if(lessonId < 0){
			T.showLong(R.string.sign_in_tip_retry);
			return;
		}
		
		SiteManager.sTheOne.getSiteInfomationByIdAsync(siteId, new SiteManager.OnGotSiteInformationListener() {
			@Override
			public void onGotSiteInformationListener(final SiteInformation siteInformation) {
				// If the site could not be found, the flow ends with the same retry tip.
				if (siteInformation == null) {
					T.showLong(R.string.sign_in_tip_retry);
					return;
				}
				
				sAttendanceTask.doAttendanceTask(lessonId, siteInformation);
			}
		});
	}

	protected void doAttendanceTask(final int lessonId, final SiteInformation siteInformation) {
		ProgressWindowHelper.showProgressWindow();
		BDLocateTask bdLocateTask = new BDLocateTask();
		bdLocateTask.execute(new BDLocationListener(){
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				// Hidden before any branching, so the progress window closes whether or not a
				// location arrived.
				ProgressWindowHelper.hideProgressWindow();
				
				int distance = -1;
				
				if (bdLocation != null && siteInformation != null) {
					// Straight-line distance in meters, truncated by the int cast, so 152.8
					// becomes 152.
					distance = (int)DistanceUtil.getDistance(siteInformation.getLatLng(), new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()));
				}
				
				// Covers a missing location or site: the failure tip is shown, but the upload
				// below still runs with distance -1.
				if (distance < 0) {
					distance = -1;
					T.showLong(R.string.sign_in_tip_locate_failed);
				}
				
				uploadAttendanceData(lessonId, distance, bdLocation);
			}});
	}

	protected void uploadAttendanceData(int lessonId, int distance, BDLocation bdLocation) {
		TaskListenerChain tc = new TaskListenerChain();
		tc.addListener(WebTaskListener.sDefault);
		tc.addListener(this);
		
		// Without a location fix, latitude and longitude are sent as -1 and the address as an
		// empty string.
		double latitude = bdLocation == null ? -1 : bdLocation.getLatitude();
		double longitude = bdLocation == null ? -1 : bdLocation.getLongitude();
		String locationDescription = bdLocation == null ? "" : bdLocation.getAddrStr();
		
		TaskManager.sTheOne.startUiSafeTask(LessonRequest.class, "lessonAttendance", 
				new Object[]{lessonId, distance, latitude, longitude, locationDescription}, tc, true);
	}

	@Override
	public Object onProcessTaskMessage(TaskMessage message) {
		JSONObject jo = null;
		if (message != null && message.getMessageType() == 2) {
			jo = (JSONObject)message.getMessage();
			// Success needs both code 0 and status 1, found anywhere in the reply. A missing field
			// reads as -1, so code 0 with status 0, or with no status, takes the failure path.
			if (jo == null || (JSONResultObject.getIntRecursive(jo, "code", -1) != 0 || JSONResultObject.getIntRecursive(jo, "status", -1) != 1)) {
				// A null reply still opens the failure dialog, with an empty message.
				processDoAttendanceNG(jo == null ? "" : JSONResultObject.getStringRecursive(jo, "message", ""));
			}
			else {
				processDoAttendanceOK();
			}
		}
		
		return null;
	}

	protected void processDoAttendanceOK() {
		EventBus.getDefault().post(new Events.OnAttendanceFinishedEvent(true));
		
		BlockSelectorDialog dlg = new BlockSelectorDialog(R.layout.dialog_attendance_succeed);
		dlg.setGravity(Gravity.CENTER);
		dlg.doModal();
	}

	protected void processDoAttendanceNG(String errorMessage) {
		EventBus.getDefault().post(new Events.OnAttendanceFinishedEvent(false));
		
		BlockSelectorDialog dlg = new BlockSelectorDialog(R.layout.dialog_attendance_failed);
		dlg.setGravity(Gravity.CENTER);
		dlg.addSetInfors(new BlockSelectorDialog.SetInfo("contentString", errorMessage, TextView.class));
		dlg.doModal();
	}
	
}
