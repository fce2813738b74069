/*
 * Wraps another chat status listener and forwards each callback it overrides to it. Along the way
 * it tracks whether a message sent while logged out is still waiting for a reply. When a reply
 * arrives during that wait and the current page is not a ChatPage, it posts a system notification.
 * It also schedules a delayed UI-thread task that stops the chat unless the wait has ended or a
 * ChatPage is showing by then. The isWaitingForReply flag is the state shared between the
 * callbacks and that delayed task.
 */
package com.evlanix.valtevo.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.page.ActivityPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.valtevo.MainActivity;
import com.evlanix.valtevo.adapter.loader.ChatLoader;
import com.evlanix.valtevo.adapter.loader.ChatLoaderWrapper;
import com.evlanix.valtevo.gui.page.ChatPage;
import com.evlanix.valtevo.utils.NotificationFactory;

import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChatWaitingReplyHandler implements ChatLoader.OnChatStatusChangedListener{
	
	/**
	 * Delegate that receives every forwarded callback; the constructor guarantees it is non-null.
	 */
	ChatLoader.OnChatStatusChangedListener listener;
	
	static final int WAITING_REPLY_MAX_TIME = 180000;//3分钟
	
	static final int NOTIFICATION_ID = 124;
	
	/**
	 * Set on a send while logged out; cleared by a reply seen on a chat page, by a reply with no
	 * wait pending, or by stopChat.
	 */
	boolean isWaitingForReply = false;
	
	private boolean debug = true;
	
	private void logDebugMessage(String msg){
		if(debug){
			Logger.getLogger("ChatLoader").log(Level.INFO, msg);
		}
	}
	
	public ChatWaitingReplyHandler(@NonNull ChatLoader.OnChatStatusChangedListener listener){
		// The @NonNull annotation is not enforced at runtime, so a null is rejected here
		// explicitly.
		if(listener == null){
			throw new IllegalArgumentException("OnChatStatusChangedListener should not be null!");
		}
		this.listener =listener;
	}
	
	@Override
	public void onSentMessageOk() {
		// Only a send while logged out starts the wait; a logged-in send leaves the flag as it
		// was.
		if (AccountRequest.isLoggedIn() == false) {
			isWaitingForReply = true;
		}
		
		listener.onSentMessageOk();
		logDebugMessage("onSentMessageOk:isWaitingForReply=[" + isWaitingForReply + "]");
	}
	
	@Override
	public void onReceivedMessage() {
		
		ActivityPage curPage = PageActivity.getCurrentPage();
		
		if (isWaitingForReply) {
			
			// The user is already looking at the chat, so the wait ends with no notification or
			// delayed stop.
			if (curPage != null && curPage instanceof ChatPage) {
				isWaitingForReply = false;
				logDebugMessage("onReceivedMessage:isWaitingForReply=[false], curPage is chat page!");
			} else {
				// The flag stays true here so the delayed stop task can still act when it runs.
				invokeStopChatTaskDelayed();
				makeANotification();
				logDebugMessage("onReceivedMessage:invokeStopChatTaskDelayed&makeANotification");
			}
		} else {
			isWaitingForReply = false;
			logDebugMessage("onReceivedMessage:isWaitingForReply=[false]");
		}
		
		// Forwarded after the flag update, whichever branch ran.
		listener.onReceivedMessage();
	}
	
	/**
	 * One shared instance, so removeRunnableOnUiThread can cancel an earlier post of this same
	 * object.
	 */
	private Runnable stopChatDelayedRunnableOnUiThread = new Runnable() {
		
		@Override
		public void run() {
			stopChat();
		}
	};
	
	
	private void invokeStopChatTaskDelayed(){
		// Cancelling first restarts the timer instead of stacking tasks: replies at 0 and 60
		// seconds lead to a single stop, WAITING_REPLY_MAX_TIME after the second reply.
		removeStopChatTaskDelayed();
		ThreadUtility.postOnUiThreadDelayed(stopChatDelayedRunnableOnUiThread, WAITING_REPLY_MAX_TIME);
	}
	
	private void removeStopChatTaskDelayed(){
		ThreadUtility.removeRunnableOnUiThread(stopChatDelayedRunnableOnUiThread);
	}

	private void stopChat() {
		
		// State is re-checked at run time because the user may have opened the chat page, or the
		// wait may have ended, since the task was posted.
		ActivityPage curPage = PageActivity.getCurrentPage();
		if (!isWaitingForReply
				|| (curPage != null && curPage instanceof ChatPage)) {
			logDebugMessage("stopChat: do nothing!");
			return;
		}
		ChatLoaderWrapper.getInstance().stopChat();
		isWaitingForReply = false;
		logDebugMessage("stopChat: stopChat is done!");
	}

	@Override
	public void onChatDisconnected() {
		listener.onChatDisconnected();
	}
	
	@Override
	public void onStartWaitForApply() {
		listener.onStartWaitForApply();
	}
	
	@Override
	public void onChatApplied() {
		listener.onChatApplied();
	}
	
	@Override
	public void onChatWaitApplyTimeout() {
		listener.onChatWaitApplyTimeout();
	}

	public boolean isWaitingForReply() {
		return isWaitingForReply;
	}

	protected void makeANotification() {
		
		final NotificationManager noticeManager = (NotificationManager) Application.instance()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notication = NotificationFactory.create();
		notication.tickerText = "客服回复了您的消息";
		Intent intent = new Intent(Application.instance(), MainActivity.class);
		// NEW_TASK is needed to start an activity from the application context rather than from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("Notify_Conent", getTChatRepliedNotificationString());

		// A time-seeded random request code makes it unlikely that an earlier matching
		// PendingIntent, with its old extras, is reused.
		int requestCode = new Random(System.currentTimeMillis()).nextInt();
		PendingIntent pendIntent = PendingIntent.getActivity(Application.instance(), requestCode, intent, 0);
		notication.setLatestEventInfo(Application.instance(), "客服回复了您的消息",
				"点击查看详细内容", pendIntent);

		// Cancelling and then notifying under the same id keeps at most one such notification, the
		// newest.
		noticeManager.cancel(NOTIFICATION_ID);
		noticeManager.notify(NOTIFICATION_ID, notication);
	}
	

	/**
	 * Produces, for example, {"value1":"0","value2":"0","event_type":"124"}, with event_type taken
	 * from NOTIFICATION_ID.
	 */
	protected String getTChatRepliedNotificationString() {
		return "{\"value1\":\"0\",\"value2\":\"0\",\"event_type\":\"" 
				+ NOTIFICATION_ID + "\"}";
	}

	/**
	 * Bean counterpart of the extra string, using the same NOTIFICATION_ID and marked as PUSHED.
	 */
	protected com.evlanix.valtevo.model.beans.Notification getTChatRepliedNotification() {

		return new com.evlanix.valtevo.model.beans.Notification("", NOTIFICATION_ID, 0, 0,
				com.evlanix.valtevo.model.beans.Notification.EventFrom.PUSHED);
	}
}
