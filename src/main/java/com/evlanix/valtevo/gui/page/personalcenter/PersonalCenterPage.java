/*
 * Builds the personal-center screen: it inflates the page layout, opens one sub-page per menu row
 * through PageActivity.setPage, and shows teacher-only rows and a teacher action-bar button when
 * AccountRequest.isTeacher() is true. Each time the page resumes, it checks the login,
 * asynchronously fetches the count of lessons to take through DataCacheManager, and subscribes to
 * NotificationLoader. onPause unsubscribes again. NotificationLoader calls back onHasEvent, which
 * either hides every badge or scans the event summaries to set each badge, then clears a fixed set
 * of event types from the loader.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.gui.BlockIconDialog;
import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.loader.NotificationLoader;
import com.evlanix.valtevo.gui.page.ChatPage;
import com.evlanix.valtevo.gui.page.CommonWebViewPage;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.model.LessonRequest;
import com.evlanix.valtevo.model.beans.Notification;
import com.evlanix.valtevo.task.ChangeLanguageTask;
import com.evlanix.valtevo.task.CheckLoginTask;

import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class PersonalCenterPage extends ActionBarPage implements NotificationLoader.OnHasEventLinstener
{
	/**
	 * Bound to the lesson-count text view and written only by setLessonCount once the asynchronous
	 * count request answers.
	 */
	@ViewById(R.id.lesson_count_text_view)
	TextView mLessonCountEdit;
	
	@ViewById
	LinearLayout personTeacherRestTimeLayout;

	@ViewById
	View mySitesLayout;

	/**
	 * Badge images: onHasEvent and onGetEventSummaries toggle each one between VISIBLE and
	 * INVISIBLE, so the row keeps its layout space when the badge is hidden.
	 */
	@ViewById
	ImageView historySubOrderNotificationIndicator;

	@ViewById
	ImageView personMyMailBoxNotificationIndicator;
	
	@ViewById
	ImageView waitToPayNotificationIndicator;
	
	@ViewById
	ImageView lessonNoteNotificationIndicator;
	
	@ViewById
	ImageView mytimeTableImageView;
	
	@ViewById
	ImageView mytimeTableImageViewIndicator;

	@SuppressLint("InflateParams")
	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_personal_center, null);
	}

	@Click(R.id.my_timetable)
	protected void doOpenLessonSchedulePage()
	{
		PageActivity.setPage(new LessonSchedulePage(), true);
	}

	@Click(R.id.may_personal_config)
	protected void doOpenPersonConfigPage()
	{
		PageActivity.setPage(new PersonalConfigPage_(), true);
	}
	
	@Click(R.id.my_lesson_note)
	protected void doOpenNoteListPage()
	{
		PageActivity.setPage(new NoteListPage_(), true);
	}
	
	@Click(R.id.person_ic_history_sub_order)
	protected void doOpenHistoryOrderPage()
	{
		PageActivity.setPage(new HistoryOrderPage_(), true);
	}

	@Click(R.id.down_paid_layout)
	protected void doOpenUnpaidOrderPage()
	{
		PageActivity.setPage(new UnpaidOrderPage_(), true);
	}
	
	@Click(R.id.person_my_lessons_to_take)
	protected void doOpenMyLessonPage()
	{
		PageActivity.setPage(new MyLessonPage_(), true);
	}
	@Click(R.id.person_teacher_rest_time)
	protected void doOpenRestTimePage()
	{
		PageActivity.setPage(new RestTimePage_(), true);
	}
	
	@Click(R.id.grouthCenter)
	protected void doGrowthCenterPage()
	{
		PageActivity.setPage(new GrowthCenter_(), true);
	}

	@Click(R.id.person_my_mail_box)
	protected void doOpenMailBoxPage()
	{
		PageActivity.setPage(new MailBoxPage_(), true);
	}

	@Click(R.id.person_my_sites)
	protected void doOpenMySitePage()
	{
		PageActivity.setPage(new MySitesPage_(), true);
	}

	@Click(R.id.person_change_language)
	protected void doChangeLanguage()
	{
		ChangeLanguageTask.queryAndChangeLanguage(getPageActivity());
	}
	
	@Click(R.id.person_contact_service)
	protected void doContactService()
	{
		PageActivity.setPage(new ChatPage(), true);
	}

	@Click(R.id.person_contact_valtevo)
	protected void doContactValtevo()
	{
		// doModal blocks until the dialog closes and returns the id of the chosen control; only
		// the dial button goes on to place a call.
		BlockSelectorDialog bsd = new BlockSelectorDialog(R.layout.dialog_dial_or_cancel);
		if (bsd.doModal() == R.id.dial)
		{
			String telePhone = getResources().getString(R.string.chat_diag_seveice_number);
			// Splitting on every non-digit character and joining the pieces keeps only the digits,
			// so "400-123 456" becomes "400123456". If the resource holds no digits, the builder
			// stays empty and no call intent is started.
			String[] numbers = telePhone.split("[^\\d]");
			StringBuilder number = new StringBuilder();
			for (String tel : numbers)
			{
				number.append(tel);
			}
			if (number.length() != 0)
			{
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number.toString()));
				startActivity(intent);
			}
		}
	}

	protected void updateContent()
	{
		// The lesson count and teacher rows are refreshed only when the login check returns true;
		// otherwise nothing on the page changes here.
		if (CheckLoginTask.checkAndJumpToLoginPage(false, true))
		{
			updateTeacherlayout();
			retrieveLessonCount();
		}
	}

	private void updateTeacherlayout()
	{
		// Teacher status is read on every refresh, so the rest-time and my-sites rows follow
		// account changes between resumes. GONE removes them from the layout entirely.
		personTeacherRestTimeLayout.setVisibility(AccountRequest.isTeacher() ? View.VISIBLE : View.GONE);
		mySitesLayout.setVisibility(AccountRequest.isTeacher() ? View.VISIBLE : View.GONE);
	}

	protected void retrieveLessonCount()
	{
		// The chain passes each task message to WebTaskListener.sDefault and then to the anonymous
		// listener below, which extracts the count.
		TaskListenerChain chain = new TaskListenerChain();
		chain.addListener(WebTaskListener.sDefault);
		chain.addListener(new TaskListener()
		{
			@Override
			public Object onProcessTaskMessage(TaskMessage message)
			{
				// Only a message of type 2 with a non-null payload updates the count; its
				// payload's toString() becomes the displayed text. Every other message is ignored
				// and null is returned.
				if (message != null && message.getMessageType() == 2
						&& message.getMessage() != null)
				{
					setLessonCount(message.getMessage().toString());
				}
				return null;
			}
		});

		// Calls LessonRequest.getLessonCountToTake with no arguments and a five-minute duration,
		// DateUtils.MINUTE_IN_MILLIS * 5 = 300000 ms.
		DataCacheManager.sTheOne.ayncCall(LessonRequest.class, "getLessonCountToTake", (Object[]) null, chain, DateUtils.MINUTE_IN_MILLIS * 5,
				true, true);
	}

	protected void setLessonCount(String count)
	{
		// Skips the update if the view field is null.
		if (mLessonCountEdit != null)
		{
			mLessonCountEdit.setText(count);
		}
	}

	@Override
	public void onSetuptActionBar(ActionBar actionBar)
	{
		getActivity().setTitle(R.string.person_center_page_title);
		// Both fields are assigned before super.onSetuptActionBar runs, so the teacher layout and
		// icon are in place when the base setup uses them; for other accounts the base defaults
		// stay.
		if (AccountRequest.isTeacher())
		{
			mActionBarLayoutId = R.layout.action_bar_with_right_button;
			mRightImageButtonResourceId = R.drawable.ic_teacher_manual;
		}
		super.onSetuptActionBar(actionBar);
	}

	@Override
	protected void onAciontBarRightButtonClicked(View rightButton)
	{
		// Teachers get the manual web page; every other account gets a dialog with the
		// city-location icon and a message string.
		if (AccountRequest.isTeacher())
		{
			openTeacherManual();
		}
		else
		{
			chooseCity();
		}
	}

	private void openTeacherManual()
	{
		CommonWebViewPage.showWebPage(R.string.person_teacher_manual, "/mobile/docs/manual.html");
	}

	private void chooseCity()
	{
		BlockIconDialog dlg = new BlockIconDialog(R.drawable.icon_searchresult_city_location,
				R.string.filter_mainpage_filter_location_err_only_support_default);
		dlg.doModal();
	}


	@Override
	public void onResumePage()
	{
		// Runs on every resume: first the login-gated content refresh, then listener registration
		// and a fresh event query.
		updateContent();
		checkEvent();
	}

	private void checkEvent()
	{
		// The listener is added on each resume and removed in onPause, so callbacks reach this
		// page only while it is in the foreground.
		NotificationLoader.sTheOne.addListener(this);
		NotificationLoader.sTheOne.queryEvent(true);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		NotificationLoader.sTheOne.removeListener(this);
	}
	
	@Override
	public void onHasEvent(boolean hasEvent)
	{
		if (hasEvent)
		{
			onGetEventSummaries();
		}
		else
		{
			historySubOrderNotificationIndicator.setVisibility(View.INVISIBLE);
			waitToPayNotificationIndicator.setVisibility(View.INVISIBLE);
			lessonNoteNotificationIndicator.setVisibility(View.INVISIBLE);
			// Besides hiding all five badges, the no-event path restores the default timetable
			// image, which the event path never changes.
			mytimeTableImageView.setImageResource(R.drawable.my_timetable);
			mytimeTableImageViewIndicator.setVisibility(View.INVISIBLE);
			personMyMailBoxNotificationIndicator.setVisibility(View.INVISIBLE);
		}
	}

	
	/**
	 * Does nothing when no account is logged in, leaving the badges as they were.
	 */
	public void onGetEventSummaries()
	{
		if(AccountRequest.isLoggedIn())
		{
			boolean hasLessons = false;
			boolean hasAccountEvent = false;
			boolean hasNewAchives = false;
			boolean hasHistoryOrderEvent = false;
			boolean hasMailEvent = false;
			List<Notification> events = NotificationLoader.sTheOne.getEventSummariesList();
			// Each flag is tested only while it is still false, so it turns true as soon as any
			// event in the list has a matching type code and no later event can reset it. For
			// example, events with types 112 then 99 set the account and mail flags and leave the
			// other three false. An empty list leaves all five false.
			for (Notification n : events)
			{
				if(!hasLessons)
				{
					if(n.getEventType() == 101
					 || n.getEventType() == 102
					 || n.getEventType() == 110)
					{
						hasLessons = true;
					}
					else
					{
						hasLessons = false;
					}
				}
				
				if(!hasAccountEvent)
				{
					if (n.getEventType() == 112)
					{
						hasAccountEvent = true;
					}
					else
					{
						hasAccountEvent = false;
					}
				}
				
				if(!hasNewAchives)
				{
					if(n.getEventType() == 113)
					{
						hasNewAchives = true;
					}
					else
					{
						hasNewAchives = false;
					}
				}
				
				if(!hasHistoryOrderEvent)
				{
					// The history-order badge matches a wider set of codes than the timetable
					// badge, so the codes 101, 102 and 110 light both badges.
					if(n.getEventType() == 101
					   || n.getEventType() == 102
					   || n.getEventType() == 104
					   || n.getEventType() == 110
					   || n.getEventType() == 103
					   || n.getEventType() == 111)
					{
						hasHistoryOrderEvent = true;
					}
					else
					{
						hasHistoryOrderEvent = false;
					}
				}
				
				if(!hasMailEvent)
				{
					if(n.getEventType() == 99)
					{
						hasMailEvent = true;
					}
					else
					{
						hasMailEvent = false;
					}
				}
			}
			historySubOrderNotificationIndicator.setVisibility(hasHistoryOrderEvent ? View.VISIBLE : View.INVISIBLE);
			waitToPayNotificationIndicator.setVisibility(hasAccountEvent ? View.VISIBLE : View.INVISIBLE);
			lessonNoteNotificationIndicator.setVisibility(hasNewAchives ? View.VISIBLE : View.INVISIBLE);
			mytimeTableImageViewIndicator.setVisibility(hasLessons ? View.VISIBLE : View.INVISIBLE);
			personMyMailBoxNotificationIndicator.setVisibility(hasMailEvent ? View.VISIBLE : View.INVISIBLE);
			// Clearing runs only after the badges are set, so they still reflect the summaries as
			// they stood before these event types are removed from the loader.
			cleanUnnecessaryNotifications();
		}
	}
	
	private void cleanUnnecessaryNotifications()
	{
		// Removes the five listed notification types from NotificationLoader's shared state, so
		// later summary queries no longer report them.
		NotificationLoader.sTheOne.clearEventByType(Notification.T_TEACHING_APPROVED);
		NotificationLoader.sTheOne.clearEventByType(Notification.T_TEACHING_DENNIED);
		NotificationLoader.sTheOne.clearEventByType(Notification.T_LESSON_REMARKED);
		NotificationLoader.sTheOne.clearEventByType(Notification.T_BOOKING_ORDER);
		NotificationLoader.sTheOne.clearEventByType(Notification.T_NEW_BOOKING);
	}
}
