/*
 * Builds the personal-center page, which shows teachers and students a grid of shortcuts, a count
 * of lessons, and red-dot markers for pending events. onResumePage first checks login and rebuilds
 * the grid, then starts an asynchronous lesson-count request, then registers with
 * NotificationLoader and asks it to query events. The loader calls back onHasEvent. That either
 * clears every dot or scans the event summaries and sets flags on the shared static item beans
 * before redrawing the adapter. onPause unregisters the listener, matching the register on each
 * resume.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.loader.NotificationLoader;
import com.evlanix.valtevo.gui.page.CommonWebViewPageV3;
import com.evlanix.valtevo.gui.page.MyBankAccountPage_;
import com.evlanix.valtevo.gui.page.personalcenter.mylessons.StudentMyLessonPage_;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.model.LessonRequest;
import com.evlanix.valtevo.model.beans.Notification;
import com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean;
import com.evlanix.valtevo.task.CheckLoginTask;
import com.evlanix.valtevo.view.personalcenter.mylessons.ViewPersonalCenterItem;
import com.evlanix.valtevo.view.personalcenter.mylessons.ViewPersonalCenterItem_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**学生或老师的个人中心页面*/
@EFragment
public class PersonalCenterPageV2 extends ActionBarPage implements NotificationLoader.OnHasEventLinstener
{
	@ViewById
	View mySitesLayout;
	/**
	 * Filled only by setLessonCount, from the lesson-count request that retrieveLessonCount
	 * starts.
	 */
	@ViewById(R.id.lesson_count_text_view)
	TextView mLessonCountEdit;
	/**
	 * Not injected, unlike its neighbours: onSetuptActionBar looks it up, and it stays null if the
	 * custom action-bar view has no such button, which is why onGetEventSummaries tests it before
	 * use.
	 */
	ImageView rightImageViewInTitlebar;
	/**
	 * Made visible or invisible from the my-lesson event flag computed in onGetEventSummaries.
	 */
	@ViewById
	ImageView mytimeTableImageViewIndicator;
	@ViewById
	ImageView mytimeTableImageView;
	@ViewById
	GridView personConterItemsGridView;
	
	@Override
	@SuppressLint("InflateParams")
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Teachers swap in the action-bar layout with a right button showing the teaching-manual
		// icon; students keep the inherited defaults and so get no manual button.
		getActivity().setTitle(R.string.person_center_page_title);
		if (AccountRequest.isTeacher())
		{
			this.mActionBarLayoutId = R.layout.action_bar_with_right_button;
			this.mRightImageButtonResourceId = R.drawable.ic_teacher_manual;//教学指南
		}
		// A null root is passed, so the layout is not attached here; the lint suppression above
		// covers that warning.
		return inflater.inflate(R.layout.fragment_personal_center_v2, null);
	}
	
	
	@Override
	public void onSetuptActionBar(ActionBar actionBar)
	{
		super.onSetuptActionBar(actionBar);
		//cache right image button
		rightImageViewInTitlebar = (ImageView)actionBar.getCustomView().
				findViewById(R.id.action_bar_right_image_button);
	}
	
	@Override
	public void onResumePage()
	{
		updateContent();
		checkEvent();
	}
	
	/**
	 * The grid and the lesson count are built only when the login check returns true, so a
	 * logged-out user sees neither refreshed.
	 */
	protected void updateContent()
	{
		if (CheckLoginTask.checkAndJumpToLoginPage(false, true))
		{
			setupPersonalItemsGridView();
			retrieveLessonCount();
		}
	}
	
	//=====================================================================
	//begin -- 功能按钮Grid view的处理
	static final PersonalCenterItemBean MY_ACCOUNT = 
			PersonalCenterItemBean.create(PersonalCenterItemBean.ItemType.ID_MY_ACCOUNT, 
					R.drawable.ic_my_bank_account, R.string.my_bank_account_caption, false);
	
	/**
	 * These beans are static and each adapter copies the same references, so red-dot flags set on
	 * them outlive a grid rebuild and are shared by every instance of this page.
	 */
	static final PersonalCenterItemBean WAIT_TO_PAY = 
			PersonalCenterItemBean.create(PersonalCenterItemBean.ItemType.ID_WAIT_TO_PAY, 
					R.drawable.ic_wait_for_pay, R.string.wait_to_pay, false);
	static final PersonalCenterItemBean HISTORY_ORDERS = 
			PersonalCenterItemBean.create(PersonalCenterItemBean.ItemType.ID_HISTORY_ORDERS, 
					R.drawable.ic_history_orders, R.string.history_sub_order, false);
	
	
	static final PersonalCenterItemBean NOTE = 
			PersonalCenterItemBean.create(PersonalCenterItemBean.ItemType.ID_NOTE, 
					R.drawable.ic_note, R.string.lesson_note, false);
	
	
	static final PersonalCenterItemBean MY_LESSON = 
			PersonalCenterItemBean.create(PersonalCenterItemBean.ItemType.ID_MY_LESSON, 
					R.drawable.ic_mylesson, R.string.person_my_course, false);
	static final PersonalCenterItemBean REST_TIME = 
			PersonalCenterItemBean.create(PersonalCenterItemBean.ItemType.ID_REST_TIME, 
					R.drawable.ic_rest_time, R.string.person_my_rest_time, false);
	static final PersonalCenterItemBean GROWTH_CENTER = 
			PersonalCenterItemBean.create(PersonalCenterItemBean.ItemType.ID_GROWTH_CENTER, 
					R.drawable.ic_growth_center, R.string.person_my_growth_center, false);
	static final PersonalCenterItemBean MAIL_BOX = 
			PersonalCenterItemBean.create(PersonalCenterItemBean.ItemType.ID_MAIL_BOX, 
					R.drawable.ic_mail_box, R.string.person_my_mailbox, false);
	static final PersonalCenterItemBean MY_SITES = 
			PersonalCenterItemBean.create(PersonalCenterItemBean.ItemType.ID_MY_SITES, 
					R.drawable.ic_set_range_site, R.string.person_my_sites, false);
	static final PersonalCenterItemBean PERSON_INFO = 
			PersonalCenterItemBean.create(PersonalCenterItemBean.ItemType.ID_PERSON_INFO, 
					R.drawable.ic_person_info, R.string.person_config, false);
	static final PersonalCenterItemBean CLASS_MATERIALS = 
			PersonalCenterItemBean.create(PersonalCenterItemBean.ItemType.ID_CLASS_MATERIALS, 
					R.drawable.ic_class_materials, R.string.class_materials, false);
	/**
	 * Reuses the my-lesson icon but has its own type, so a tap opens StudentMyLessonPage_ rather
	 * than MyLessonPage_.
	 */
	static final PersonalCenterItemBean MY_ACCOUNT_AS_STUDENT = 
			PersonalCenterItemBean.create(PersonalCenterItemBean.ItemType.ID_MY_ACCOUNT_AS_STUDENT, 
					R.drawable.ic_mylesson, R.string.person_my_course_as_student, false);
	/**
	 * Replaced on each successful updateContent; onHasEvent checks it for null, since an event can
	 * arrive before the grid exists.
	 */
	PresonalConterItemAdapter adapter;
	/**安装基础按钮等*/
	private void setupPersonalItemsGridView()
	{
		if (personConterItemsGridView != null)
		{
			final List<PersonalCenterItemBean> lst = new ArrayList<PersonalCenterItemBean>();
			// Teachers get eleven items, including sites, rest time and notes. Students get eight:
			// a pending teacher sees MY_LESSON where other students see MY_ACCOUNT_AS_STUDENT.
			// Order here is display order only.
			if (AccountRequest.isTeacher())
			{
				lst.add(MY_SITES);
				lst.add(REST_TIME);
				lst.add(NOTE);
				lst.add(MY_LESSON);
				lst.add(CLASS_MATERIALS);
				lst.add(GROWTH_CENTER);
				lst.add(HISTORY_ORDERS);
				lst.add(WAIT_TO_PAY);
				lst.add(MY_ACCOUNT);
				lst.add(MAIL_BOX);
				lst.add(PERSON_INFO);
			}
			else 
			{
				lst.add(GROWTH_CENTER);
				lst.add(CLASS_MATERIALS);
				if(AccountRequest.isPendingTeacher()){
					lst.add(MY_LESSON);
					
				}else{
					lst.add(MY_ACCOUNT_AS_STUDENT);
				}
				lst.add(WAIT_TO_PAY);
				lst.add(HISTORY_ORDERS);
				lst.add(MY_ACCOUNT);
				lst.add(MAIL_BOX);
				lst.add(PERSON_INFO);
			}
			adapter = new PresonalConterItemAdapter(lst);
			personConterItemsGridView.setAdapter(adapter);
			// Dispatch goes by the id from getItemId, which is the item type's value and not the
			// position, so reordering the lists above does not change what a tap opens.
			personConterItemsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView parent, View view, int position,
						long id)
				{
					if (view != null && view instanceof ViewPersonalCenterItem)
					{
						ViewPersonalCenterItem item = (ViewPersonalCenterItem)view;
						performClickItem(id);
					}
				}
			});
		}
	}
	
	/**
	 * Compares the id with each type value in turn, and an id matching none does nothing.
	 * GROWTH_CENTER is the one entry that branches on role, and CLASS_MATERIALS opens a web page
	 * instead of a native page.
	 */
	private void performClickItem(long id)
	{
		if (id == PersonalCenterItemBean.ItemType.ID_MY_ACCOUNT.toValue())
		{
			PageActivity.setPage(new MyBankAccountPage_(), true);
		}
		else if (id == PersonalCenterItemBean.ItemType.ID_WAIT_TO_PAY.toValue())
		{
			PageActivity.setPage(new UnpaidOrderPage_(), true);//未缴费订单页面
		}
		else   if (id == PersonalCenterItemBean.ItemType.ID_HISTORY_ORDERS.toValue())
		{
			PageActivity.setPage(new HistoryOrderPage_(), true); //历史订单页面
		}
		else if (id == PersonalCenterItemBean.ItemType.ID_NOTE.toValue())
		{
			PageActivity.setPage(new NoteListPage_(), true);
		}
		else if (id == PersonalCenterItemBean.ItemType.ID_MY_LESSON.toValue())
		{
			PageActivity.setPage(new MyLessonPage_(), true);
		}
		else if (id == PersonalCenterItemBean.ItemType.ID_GROWTH_CENTER.toValue())
		{
			//成长中心
			if (AccountRequest.isTeacher())
				PageActivity.setPage(new GrowthCenter_(), true);
			else 
				PageActivity.setPage(new StudentGrowthCenter(), true);
		}
		else if (id == PersonalCenterItemBean.ItemType.ID_REST_TIME.toValue())
		{
			PageActivity.setPage(new RestTimePage_(), true);
		}
		else if (id == PersonalCenterItemBean.ItemType.ID_MAIL_BOX.toValue())
		{
			PageActivity.setPage(new MailBoxPage_(), true);
		}
		else if (id == PersonalCenterItemBean.ItemType.ID_MY_SITES.toValue())
		{
			PageActivity.setPage(new MySitesPage_(), true);
		}
		else if (id == PersonalCenterItemBean.ItemType.ID_PERSON_INFO.toValue())
		{
			PageActivity.setPage(new PersonalConfigPage_(), true);
		}
		else if (id == PersonalCenterItemBean.ItemType.ID_MY_ACCOUNT_AS_STUDENT.toValue())
		{
			PageActivity.setPage(new StudentMyLessonPage_(), true);
		}
		else if (id == PersonalCenterItemBean.ItemType.ID_CLASS_MATERIALS.toValue())
		{
			CommonWebViewPageV3.showWebPage(R.string.class_materials, "/mobile/topic_card/index.html");
		}
	}
	
	/**
	 * Holds its own copy of the bean list, so later changes to the caller's list do not reach it,
	 * while flag changes on the shared beans do.
	 */
	static class PresonalConterItemAdapter extends BaseAdapter
	{
		public PresonalConterItemAdapter(List<PersonalCenterItemBean> ls)
		{
			if (ls != null)
				itemBeanList.addAll(ls);
		}
		
		final List<PersonalCenterItemBean> itemBeanList = new ArrayList<PersonalCenterItemBean>();
		
		public  List<PersonalCenterItemBean> getItemBeanList(){
			return itemBeanList;
		}
		
		@Override
		public int getCount()
		{
			return itemBeanList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return itemBeanList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The row id is the bean's type value, which performClickItem matches against.
			return ((PersonalCenterItemBean)getItem(position)).getType().toValue();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewPersonalCenterItem item;
			// A recycled view is reused only if it already is an item view; otherwise a new one is
			// built on the application context. Either way the bean is bound again, so
			// notifyDataSetChanged repaints the red dots.
			if (convertView != null && convertView instanceof ViewPersonalCenterItem)
				item = (ViewPersonalCenterItem)convertView;
			else 
			{
				item = ViewPersonalCenterItem_.build(Application.instance());
			}
			item.setPersonalCenterItemBean((PersonalCenterItemBean)getItem(position));
			return item;
		}
	}
	// -- 功能按钮Grid view的处理
  //=====================================================================
	
	@Click(R.id.lessonSchedule)
	protected void doOpenLessonSchedulePage()
	{
		PageActivity.setPage(new LessonSchedulePage(), true);
	}
	
	/**获取可排课程数*/
	protected void retrieveLessonCount()
	{
		// WebTaskListener.sDefault is added first, then the listener that reads the result. Only a
		// message of type 2 with a non-null payload updates the count text, using the payload's
		// toString.
		final TaskListenerChain chain = new TaskListenerChain();
		chain.addListener(WebTaskListener.sDefault);
		chain.addListener(new TaskListener()
		{
			@Override
			public Object onProcessTaskMessage(TaskListener.TaskMessage message)
			{
				if (message != null && message.getMessageType() == 2 &&
						message.getMessage() != null)
				{
					setLessonCount(message.getMessage().toString());
				}
				return null;
			}
		});
		// Calls LessonRequest.getLessonCountToTake with no arguments through the cache manager,
		// passing the chain to receive its messages.
		DataCacheManager.sTheOne.ayncCall(
				LessonRequest.class, 
				"getLessonCountToTake", (Object[]) null,
				chain, 300000L, 
				true, true);
	}
	
	protected void setLessonCount(String countString)
	{
		if (mLessonCountEdit != null)
		{
			mLessonCountEdit.setText(countString);
		}
	}
	
	
	/**
	 * Only teachers react, matching onCreatePageView, where only teachers get the right button.
	 */
	@Override
	protected void onAciontBarRightButtonClicked(View btn)
	{
		//打开教学指南页面
		if (AccountRequest.isTeacher())
			openTeacherManual();
	}
	
	private void openTeacherManual()
	{
		TeacherManualPage.showWebPage(R.string.person_teacher_manual, "/mobile/docs/manual.html");//教学指南
	}
	
	private void checkEvent()
	{
		//update notification before update ui
		NotificationLoader.sTheOne.addListener(this);
		// The listener is registered before the query, so a result delivered straight away still
		// reaches onHasEvent.
		NotificationLoader.sTheOne.queryEvent( true);
	}
	
	@Override
	public void  onPause(){
		super.onPause();
		// Balances the addListener made in checkEvent on every resume, so a paused page gets no
		// notification callbacks.
		NotificationLoader.sTheOne.removeListener(this);
	}
	
	@Override
	public void onHasEvent(boolean state)
	{
		//如果为false 不处理 直接隐藏所有按钮的红点
		if(state){
			// A false state clears the dot flag on every bean in the current adapter list and
			// resets the timetable image; a true state hands off to the full summary scan.
			onGetEventSummaries();
		}else{
			if (adapter != null)
			{
				for (PersonalCenterItemBean bean : adapter.getItemBeanList()) {
					bean.setHasEvent(false);
				}
				adapter.notifyDataSetChanged();
			}
			//我的课时隐藏红点
			mytimeTableImageView.setImageResource(R.drawable.my_timetable);
		}
	}
	
	/**
	 * Each flag is latched: it is tested only while still false, so one matching notification
	 * anywhere in the list keeps it true. For example, types [112, 99] set the unpaid and mail
	 * flags and leave the rest false. The manual flag becomes true as soon as the history flag is
	 * true, or otherwise from type 114, so types [104] turn on both the history and the manual
	 * dot.
	 */
	public void onGetEventSummaries()
	{
		if (AccountRequest.isLoggedIn())
		{	
			boolean hasMyLessonEvent =false;
			boolean hasUnpaidOrderEvent =false;
			boolean hasNewLessonFeedback = false;
			boolean hasHistoryOrderEvent =false;
			boolean hasMailEvent=false;
			boolean hasTeacherManualChangedEvent=false;
			List<Notification> notifications = NotificationLoader.sTheOne.getEventSummariesList();
			//从所有事件中，挑出来直接影响到首页的事件来处理，并触发数据刷新
			for(Notification notification : notifications){
				if (!hasMyLessonEvent)
				{
					hasMyLessonEvent = (notification.getEventType()==101||notification.getEventType()==102
							||notification.getEventType()==110);
				}
				if (!hasUnpaidOrderEvent)
				{
					hasUnpaidOrderEvent = (notification.getEventType()==112);
				}
				if (!hasNewLessonFeedback)
				{
					hasNewLessonFeedback = notification.getEventType()==113;
				}
				if (!hasHistoryOrderEvent)
				{
					hasHistoryOrderEvent = (notification.getEventType()==101||notification.getEventType()==102
							||notification.getEventType()==104||notification.getEventType()==110
							||notification.getEventType()==103||notification.getEventType()==111);
				}
				if(!hasMailEvent){
					hasMailEvent =notification.getEventType()==99;
				}
				if(hasHistoryOrderEvent){
					hasTeacherManualChangedEvent = true;
				}else if(!hasTeacherManualChangedEvent){
					hasTeacherManualChangedEvent = notification.getEventType()==114;
				}
			}
			// New-feedback events (type 113) mark the notes item for teachers and the
			// growth-center item for students, since each role sees the feedback in a different
			// place.
			if(AccountRequest.isTeacher()){
				NOTE.setHasEvent(hasNewLessonFeedback);
			}else{
				GROWTH_CENTER.setHasEvent(hasNewLessonFeedback);
			}
			HISTORY_ORDERS.setHasEvent(hasHistoryOrderEvent);
			WAIT_TO_PAY.setHasEvent(hasUnpaidOrderEvent);
			MAIL_BOX.setHasEvent(hasMailEvent);
			adapter.notifyDataSetChanged();
			mytimeTableImageViewIndicator.setVisibility(hasMyLessonEvent ? View.VISIBLE : View.INVISIBLE);//我的课表  我的课时红点
			//是不是老师，教案是不是有过修改
			if (AccountRequest.isTeacher() && rightImageViewInTitlebar != null)
			{
				if (hasTeacherManualChangedEvent)
					rightImageViewInTitlebar.setImageResource(R.drawable.ic_teacher_manual_with_red_point); //有颜色的教学指南
				else
					rightImageViewInTitlebar.setImageResource(R.drawable.ic_teacher_manual); //教学指南
			}
			// Runs after the dots are drawn, so the cleared types still count once in this pass.
			cleanUnnecessaryNotifications();
		}
	}
	
	/**清除不必要的提示*/
	private void cleanUnnecessaryNotifications()
	{
		NotificationLoader.sTheOne.clearEventByType(Notification.T_TEACHING_APPROVED);
		NotificationLoader.sTheOne.clearEventByType(Notification.T_TEACHING_DENNIED);
		NotificationLoader.sTheOne.clearEventByType(Notification.T_LESSON_REMARKED);
		NotificationLoader.sTheOne.clearEventByType(Notification.T_BOOKING_ORDER);
		NotificationLoader.sTheOne.clearEventByType(Notification.T_NEW_BOOKING);
	}
}
