/*
 * Keeps an in-memory list of notification events and tells registered listeners whether any exist.
 * queryEvent trusts the local list while it is under two minutes old; otherwise it asks the server
 * through DataCacheManager, either for a yes/no flag or for the full summary list. Pushed
 * notifications are parsed and added directly, and every change to the list ends in
 * notifyHasEvent. Clearing sends a clearEvent task per type and drops both cached server calls. A
 * pushed notification can open its page at once or after a confirm dialog.
 */
package com.evlanix.valtevo.adapter.loader;

import android.content.Context;
import android.text.TextUtils;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.BlockDialog;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.ChatPage;
import com.evlanix.valtevo.gui.page.personalcenter.HistoryOrderPage;
import com.evlanix.valtevo.gui.page.personalcenter.HistoryOrderPage_;
import com.evlanix.valtevo.gui.page.personalcenter.LessonSchedulePage;
import com.evlanix.valtevo.gui.page.personalcenter.MailBoxPage_;
import com.evlanix.valtevo.gui.page.personalcenter.StudentNoteDetailsPage2;
import com.evlanix.valtevo.gui.page.personalcenter.StudentNoteDetailsPage2_;
import com.evlanix.valtevo.gui.page.personalcenter.UnpaidOrderPage;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.model.NotificationRequest;
import com.evlanix.valtevo.model.beans.Notification;
import com.evlanix.valtevo.view.CommonSelectorDialog;
import com.evlanix.net.JSONResultObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationLoader{

	/**
	 * Shared lifetime of the local list and both cached server calls: 2 * 60 * 1000 = 120000 ms.
	 */
	public static final long NOTIFICATION_CACHE_LIVE_TIME = 2 * 60 * 1000;

	private static final String TAG = "NotificationLoader";

	/**
	 * Time of the last successful summary download; the starting value of 0 makes the first
	 * isOutOfDate check true.
	 */
	private long mUpdateTime = 0;

	private boolean isDebug = false;

	private void Logf(String string) {
		if (isDebug) {
			Logger.getLogger(TAG).log(Level.INFO, string);
		}
	}

	private ArrayList<Notification> mNotifications = new ArrayList<Notification>();

	public static NotificationLoader sTheOne = new NotificationLoader();

	private NotificationLoader() {
	};

	/**
	 * Does nothing, and notifies no one, when no account is logged in. A fresh non-empty list
	 * answers true at once; a stale list is first cleared, which notifies false, before the server
	 * is asked.
	 */
	public void queryEvent(boolean isNeedToLoadEventList) {
		// when isNeedToLoadEventList is false we only check whether there is
		// any event, without loading the event list
		if (!AccountRequest.isLoggedIn()) {
			Logf("queryEvent: not loggin");
		} else {
			Logf("queryEvent: log in");
			if (checkLocalEventList()) {
				Logf("has local event list");
				notifyHasEvent(true);
			} else {
				Logf("no local event list");
				if (!isNeedToLoadEventList) {
					startCheckEventOnWeb();
				} else {
					startRetrieveEventListFromWeb();
				}
			}
		}
	}

	/**
	 * Asks the server only whether any event exists, with this listener placed after
	 * WebTaskListener.sDefault in the chain. On message type 2, a result field of 1 means true,
	 * and anything else or a parse failure means false; type 3 also means false. The local list is
	 * untouched.
	 */
	private void startCheckEventOnWeb() {
		Logf("startCheckEventOnWeb");
		TaskListenerChain chain = new TaskListenerChain();
		chain.addListener(WebTaskListener.sDefault,
				"onProcessTaskMessage");
		chain.addListener(new TaskListener() {
			@Override
			public Object onProcessTaskMessage(TaskMessage message) {
				if (message.getMessageType() == 2) {
					try {
						if (JSONResultObject.getIntRecursive(
								(JSONObject) message.getMessage(),
								"result", 0) == 1) {
							notifyHasEvent(true);
						} else {
							notifyHasEvent(false);
						}
					} catch (Throwable e) {
						notifyHasEvent(false);
					}
				} else if (message.getMessageType() == 3) {
					notifyHasEvent(false);
				}
				return null;
			}
		});
		DataCacheManager.sTheOne.ayncCall(NotificationRequest.class,
				"hasEvent", null, chain, NOTIFICATION_CACHE_LIVE_TIME, false,
				true);
	}

	/**
	 * True only for a fresh, non-empty list; a stale list is emptied and listeners are told false,
	 * even if it was already empty.
	 */
	private boolean checkLocalEventList() {
		boolean ret = false;
		if (isOutOfDate()) {
			clear();
		} else {
			if (mNotifications.size() != 0) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * E.g. updated at t=1000 and checked at t=121001 gives 120001 > 120000, so the list is stale;
	 * at t=121000 it is still fresh.
	 */
	private boolean isOutOfDate() {
		long curTime = System.currentTimeMillis();
		boolean ret = false;
		if (curTime - mUpdateTime > NOTIFICATION_CACHE_LIVE_TIME) {
			Logf("is OutOfDate");
			ret = true;
		} else {
			Logf("not OutOfDate");
		}
		return ret;
	}

	private void clear() {
		mNotifications.clear();
		notifyHasEvent(false);
	}

	public boolean hasEventType(int eventType) {
		boolean ret = false;
		for (int i = 0; i < mNotifications.size(); i++) {
			if (mNotifications.get(i).getEventType() == eventType) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * The i-- after remove re-checks the element that shifted into slot i: clearing type 5 from
	 * types [5,5,7] leaves [7]. Listeners then hear true only if something remains.
	 */
	private void clearByType(int type) {
		for (int i = 0; i < mNotifications.size(); i++) {
			if (mNotifications.get(i).getEventType() == type) {
				mNotifications.remove(i);
				i--;
			}
		}
		notifyHasEvent(mNotifications.size() == 0 ? false : true);
	}

	/**
	 * Same in-place removal for any type in the set; an empty set removes nothing but still
	 * notifies.
	 */
	private void clearByTypes(Set<Integer> types) {
		for (int i = 0; i < mNotifications.size(); i++) {
			if (types.contains(mNotifications.get(i).getEventType())) {
				mNotifications.remove(i);
				i--;
			}
		}
		notifyHasEvent(mNotifications.size() == 0 ? false : true);
	}

	/**
	 * Always notifies true; mUpdateTime is not changed, so the item still falls under the next
	 * staleness check.
	 */
	private void add(Notification notification) {
		mNotifications.add(notification);
		notifyHasEvent(true);
	}

	/**
	 * Notifies from the resulting size, so adding an empty batch to an empty list reports false.
	 */
	private void addAll(ArrayList<Notification> notifications) {
		mNotifications.addAll(notifications);
		notifyHasEvent(mNotifications.size() > 0);
	}

	/**
	 * Builds a new set on each call, so callers may edit it.
	 */
	private Set<Integer> getEventTypes() {
		Set<Integer> eventTypeSet = new HashSet<Integer>();
		for (int i = 0; i < mNotifications.size(); i++) {
			eventTypeSet.add(mNotifications.get(i).getEventType());
		}
		return eventTypeSet;
	}

	/**
	 * queryEvent calls this only when the local list is empty. On message type 2 the payload is
	 * read as a JSONArray, and each element becomes a WEB notification with an empty title; the
	 * batch is appended and mUpdateTime is set. An exception midway leaves both the list and the
	 * time unchanged.
	 */
	private void startRetrieveEventListFromWeb() {
		Logf("startRetrieveEventListFromWeb");
		TaskListenerChain chain = new TaskListenerChain();
		chain.addListener(WebTaskListener.sDefault,
				"onProcessTaskMessage");
		chain.addListener(new TaskListener() {
			@Override
			public Object onProcessTaskMessage(TaskMessage message) {
				if (message.getMessageType() == 2) {
					try {
						JSONArray results = (JSONArray) message.getMessage();
						ArrayList<Notification> notifications = new ArrayList<Notification>();
						for (int i = 0; i < results.length(); i++) {
							Notification notification = Notification
									.jSonToNotifications(
											"",
											results.optJSONObject(i),
											Notification.EventFrom.WEB);
							notifications.add(notification);
						}
						NotificationLoader.this.addAll(notifications);
						updateTime();
					} catch (Throwable e) {
					}
				}
				return null;
			}
		});
		DataCacheManager.sTheOne.ayncCall(NotificationRequest.class,
				"getEventSummaries", null, chain,
				NOTIFICATION_CACHE_LIVE_TIME, false, true);
	}

	private void updateTime() {
		mUpdateTime = System.currentTimeMillis();
		Logf("updateTime:" + mUpdateTime);
	}

	/**
	 * Backdating to -120000 makes now - (-120000) exceed 120000 for any positive clock, so the
	 * next queryEvent clears the list and goes to the server, whose cached answers were just
	 * dropped.
	 */
	public void invalidateLocalCache() {
		Logf("invalidateLocalCache");
		DataCacheManager.sTheOne.clear(NotificationRequest.class, "hasEvent",
				null);
		DataCacheManager.sTheOne.clear(NotificationRequest.class,
				"getEventSummaries", null);
		mUpdateTime = -NOTIFICATION_CACHE_LIVE_TIME;
	}

	/**
	 * Clears every held type except the three removed below. It sends one clearEvent task per type
	 * with {type, -1, -1}, then drops both cached calls, then removes the local items and notifies
	 * listeners. mUpdateTime is kept.
	 */
	public void clearEvent() {
		Logf("clearEvent");
		Set<Integer> eventTypeSet = NotificationLoader.sTheOne.getEventTypes();
		// these event types are not cleared in bulk
		eventTypeSet.remove(Notification.T_LESSON_CANCELED_BY_SELLER);
		eventTypeSet.remove(Notification.T_LESSON_TO_CONFIRM);
		eventTypeSet.remove(Notification.T_ORDER_CREATED);

		for (int i = 0; i < eventTypeSet.size(); i++) {
			int type = (Integer) eventTypeSet.toArray()[i];
			TaskManager.sTheOne.startUiSafeTask(NotificationRequest.class,
					"clearEvent", new Object[] { type, -1, -1 }, null, "",
					false);
		}
		DataCacheManager.sTheOne.clear(NotificationRequest.class, "hasEvent",
				null);
		DataCacheManager.sTheOne.clear(NotificationRequest.class,
				"getEventSummaries", null);
		clearByTypes(eventTypeSet);
	}

	/**
	 * Without a local notification of that type, no task is sent and listeners are not notified.
	 */
	public void clearEventByType(int type) {
		if (hasEventType(type)) {
			Logf("clearEventByType" + type);
			TaskManager.sTheOne.startUiSafeTask(NotificationRequest.class,
					"clearEvent", new Object[] { type, -1, -1 }, null, "",
					false);
			DataCacheManager.sTheOne.clear(NotificationRequest.class, "hasEvent", null);
			DataCacheManager.sTheOne.clear(NotificationRequest.class, "getEventSummaries", null);
			clearByType(type);
		}
	}

	/**
	 * The page opens at once when autoJump is set, or when a chat-replay notification arrives
	 * while ChatPage is current; otherwise the user is asked first. Both paths ignore a null
	 * notification, which comes from empty or invalid content.
	 */
	public void parsePushedNotifications(String title, String content,
			boolean autoJump) {
		Notification notification = parsePushedNotifications(title, content);
		if (autoJump || shouldInterceptQuery(notification)) {
			processAutoJump(notification);
		} else {
			processQueryAndJump(notification);
		}
	}

	private boolean shouldInterceptQuery(Notification notification) {
		return notification != null &&
				notification.getEventType() == Notification.T_CHAT_REPLAY_MINUTES &&
				PageActivity.getCurrentPage() instanceof ChatPage;
	}

	/**
	 * Empty or non-JSON content returns null and adds nothing. Otherwise the parsed item is stored
	 * (listeners hear true) and the caller gets its clone(); if clone throws, null is returned but
	 * the item stays stored.
	 */
	public Notification parsePushedNotifications(String title, String content){
		Notification notification = null;
		Logf("parsePushedNotifications:title->" + title + ", content->"
				+ content);
		if (!TextUtils.isEmpty(content)) {
			JSONObject results = null;
			try {
				results = new JSONObject(content);
			} catch (JSONException e) {
				e.printStackTrace();
				return notification;
			}

			notification = Notification.jSonToNotifications(title, results,
					Notification.EventFrom.PUSHED);
			NotificationLoader.sTheOne.add(notification);
			try {
				notification = (Notification) notification.clone();
			} catch (CloneNotSupportedException e) {
				notification = null;
				e.printStackTrace();
			}
		}	
		return notification;
	}

	/**
	 * ArrayList.clone is shallow: callers may change the returned list freely, but the
	 * Notification objects inside it are shared.
	 */
	public List<Notification> getEventSummariesList() {
		Logf("getEventSummariesList");
		return (List<Notification>) mNotifications.clone();
	}

	public interface OnHasEventLinstener {
		public void onHasEvent(boolean hasEvent);
	}

	private List<OnHasEventLinstener> mOnHasEventListeners = new ArrayList<OnHasEventLinstener>();

	/**
	 * Null and already-registered listeners are ignored, so each listener is called once per
	 * notify.
	 */
	public void addListener(OnHasEventLinstener listener) {
		if (null != listener && !mOnHasEventListeners.contains(listener)) {
			mOnHasEventListeners.add(listener);
		}
	}

	public void removeListener(OnHasEventLinstener listener) {
		if (null != listener) {
			mOnHasEventListeners.remove(listener);
		}
	}

	/**
	 * Listeners run synchronously on the calling thread, in registration order.
	 */
	private void notifyHasEvent(boolean hasEvent) {
		Logf("notifyHasEvent:" + hasEvent);
		for (OnHasEventLinstener l : mOnHasEventListeners) {
			l.onHasEvent(hasEvent);
		}
	}

	/**
	 * Ignores a null notification and a null dialog. The modal dialog runs from a Runnable posted
	 * to the UI thread after 10 ms, and only the positive button leads to processAutoJump.
	 */
	public void processQueryAndJump(final Notification notification) {
		if (notification != null) {
			final BlockDialog dialog = getQueryDialog(notification);
			if(dialog == null){
				return;
			}
			ThreadUtility.postOnUiThreadDelayed(new Runnable() {

				@Override
				public void run() {
					if (dialog.doModal() == R.id.positiveButton) {
						processAutoJump(notification);
					}
				}
			}, 10);
		}
	}

	/**
	 * Returns null when Application.instance() is null. Otherwise the dialog title is the
	 * notification's title, or empty for a null notification, and the check and ignore strings
	 * become its buttons.
	 */
	private static BlockDialog getQueryDialog(Notification notification) {
		Context context = Application.instance();
		BlockDialog dialog = null;
		if (context != null) {
			String strPositiveButton =
					context.getString(R.string.string_check);

			String strNegativeButton =
					context.getString(R.string.string_ignore);
			dialog =
					new CommonSelectorDialog(notification == null ? ""
							: notification.getTitle(), strPositiveButton,
							strNegativeButton);
		}
		return dialog;
	}

	/**
	 * For each known type, popupPage gets the page class before setPage installs a new instance.
	 * Archive updates pass getValue1 as the lesson id. Lesson-to-confirm and seller cancellation
	 * open order history on BOUGHT_PAGE, and refund requests open it on SOLD_PAGE. Chat replays
	 * open ChatPage only if it is not already current; unknown types do nothing.
	 */
	public void processAutoJump(Notification notification) {
		if (notification != null) {
			// opens the page that belongs to the event type
			int type = notification.getEventType();
			if (type == Notification.T_ORDER_PAID
					|| type == Notification.T_ORDER_SOLD
					|| type == Notification.T_TWENTYMIN_ATTENDANCE_NOTIFY) {
				PageActivity.popupPage(LessonSchedulePage.class);
				PageActivity.setPage(new LessonSchedulePage(), true);
			} else if (type == Notification.T_LESSON_CONFIRMED
					|| type == Notification.T_LESSON_CANCELED_BY_BUYER) {
				PageActivity.popupPage(HistoryOrderPage_.class);
				PageActivity.setPage(new HistoryOrderPage_(), true);
			} else if (type == Notification.T_LESSON_TO_CONFIRM
					|| type == Notification.T_LESSON_CANCELED_BY_SELLER) {
				PageActivity.popupPage(HistoryOrderPage_.class);
				HistoryOrderPage boughtPage = new HistoryOrderPage_();
				boughtPage
						.setLastPage(HistoryOrderPage.LastPage.BOUGHT_PAGE);
				PageActivity.setPage(boughtPage, true);
			} else if (type == Notification.T_ORDER_CREATED) {
				PageActivity.popupPage(UnpaidOrderPage.class);
				PageActivity.setPage(new UnpaidOrderPage(), true);
			} else if (type == Notification.T_LESSON_ARCHIVE_UPDATED) {
				PageActivity.popupPage(StudentNoteDetailsPage2_.class);
				StudentNoteDetailsPage2 studentNoteDetailsPage = new StudentNoteDetailsPage2_();
				studentNoteDetailsPage.setLessonID(notification.getValue1());
				PageActivity.setPage(studentNoteDetailsPage, true);
			} else if (type == Notification.T_NEW_MAIL) {
				PageActivity.popupPage(MailBoxPage_.class);
				PageActivity.setPage(new MailBoxPage_(), true);
			} else if (type == Notification.T_CHAT_REPLAY_MINUTES) {
				if (!(PageActivity.getCurrentPage() instanceof ChatPage)) {
					PageActivity.popupPage(ChatPage.class);
					PageActivity.setPage(new ChatPage(), true);
				}
			} else if (type == Notification.T_LESSON_REFUND_APPLY_BY_BUYER) {
				PageActivity.popupPage(HistoryOrderPage_.class);
				HistoryOrderPage page = new HistoryOrderPage_();
				page.setLastPage(HistoryOrderPage.LastPage.SOLD_PAGE);
				PageActivity.setPage(page, true);
			}
		}
	}

}
