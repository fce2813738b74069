/*
 * Lets the user pick phone contacts and send them an SMS invite to join a lesson. After view
 * binding, contacts are read on a background thread. The result goes to UI-thread methods that
 * either reveal the no-contacts layout or inflate the list from its stub and wire up the invite
 * button. Tapping invite joins the adapter's selected numbers into one recipient string and
 * formats the message around the share URL from inviteToJoinInfo, which the caller sets before the
 * page is shown.
 */
package com.evlanix.valtevo.gui.page.joinlesson;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.phone.ContactInfoManager;
import com.evlanix.android.utils.PhoneUtil;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.ContactListViewAdapter;
import com.evlanix.valtevo.model.beans.InviteToJoinInfo;
import com.evlanix.valtevo.view.ContactListView;
import com.evlanix.net.HttpClient;

import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EFragment
public class InviteToJoinFromContactPage extends ActionBarPage
{
	@ViewById
	ContactListView frientsListView;
	
	@ViewById
	LinearLayout noContactListLayout;
	
	@ViewById
	View readingContactStateLayout;

	@ViewById
	ViewStub contactListViewContainer;

	@StringRes(R.string.invite_friend_to_join_sms_format)
	String inviteContactSmsFormatString;
	
	ContactListViewAdapter adapter;
	InviteToJoinInfo inviteToJoinInfo;

	@SuppressLint("InflateParams")
	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_invite_to_join_from_contact_list, null);
	}
	
	@AfterViews
	protected void updateContent()
	{
		setupContactListAdapter();
	}
	
	/**
	 * Runs off the UI thread because reading contacts can be slow. The adapter comes from
	 * ContactListView and is queried only when it holds no entries yet. Any selection it already
	 * holds is cleared before the list is shown.
	 */
	@Background
	protected void setupContactListAdapter()
	{
		if (Application.getCurrentActivity() != null)
		{
			adapter = ContactListView.getContactListViewAdapter(Application.getCurrentActivity());
			if (adapter.getCount() == 0) {
				adapter.queryContactList();
			}
			
			if (adapter.getCount() == 0) {
				processWhenContactNotFound();
			}
			else {
				adapter.clearSelectedList();
				processWhenContactFound();
			}
		}
	}
	
	/**
	 * REUSE runs the body directly when already on the UI thread and posts it there otherwise.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void processWhenContactFound() {
		if (readingContactStateLayout != null) {
			readingContactStateLayout.setVisibility(View.GONE);
		}

		if (contactListViewContainer != null) {
			inflateContactListView();
		}
	}

	/**
	 * The invite button lives inside the stub's layout, so it exists only after inflate(); that is
	 * why its listener is attached here instead of at view binding.
	 */
	private void inflateContactListView() {
		View contactListViewContainerLayout = contactListViewContainer.inflate();
		if (contactListViewContainerLayout != null) {
			Button btnInviteFriend = (Button) contactListViewContainerLayout.findViewById(R.id.inviteFrientToJoinButton);
			if (btnInviteFriend != null) {
				btnInviteFriend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onInviteFrientToJoinButtonClicked();
					}
				});
			}
		}
	}
	
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void processWhenContactNotFound() {
		if (noContactListLayout != null) {
			noContactListLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Click(R.id.inviteFrientToJoinButton)
	protected void onInviteFrientToJoinButtonClicked()
	{
		doSendInviteFriendSMS();
	}
	
	protected void doSendInviteFriendSMS()
	{
		// Works on a copy of the selection; when nothing is picked, the user only sees a tip.
		List<ContactInfoManager.ContactInfo> selectedContacts = adapter.getCloneOfSelectedContacts();
		if (selectedContacts.size() == 0) {
			T.showLong(R.string.join_lesson_invite_from_contact_select_tips);
		}
		else {
			String smsContent = getShareSmsString();
			if (!TextUtils.isEmpty(smsContent))
			{
				StringBuilder phoneNumbersBundle = new StringBuilder();
				for (ContactInfoManager.ContactInfo contactInfo : selectedContacts) {
					// Each number is followed by a semicolon, so two picks give "n1;n2;" as the
					// recipient string.
					phoneNumbersBundle.append(contactInfo.getPhoneNumber()).append(";");
				}

				PhoneUtil.sendMessage(getActivity(), phoneNumbersBundle.toString(), smsContent);
			}
		}
	}

	/**
	 * Returns null when formatting fails, for example when inviteToJoinInfo was never set, in
	 * which case doSendInviteFriendSMS sends nothing.
	 */
	protected String getShareSmsString()
	{
		String result = null;
		try {
			result = String.format(Locale.US, inviteContactSmsFormatString, HttpClient.createUrl(inviteToJoinInfo.getShareUrl()));
		} catch (Exception x) {
			T.showLong("failed to generate SMS due to wrong information, please retry later!");
		}

		return result;
	}

	public void setInviteToJoinInfo(InviteToJoinInfo inviteToJoinInfo) {
		this.inviteToJoinInfo = inviteToJoinInfo;
	}
}
