/*
 * Lists classmates for a join-lesson invite. Once the views are bound, a login check gates setup;
 * then a ClassMateListAdapter is handed the share info, loaded and attached, and noClassMateLayout
 * shows whenever the list is empty. setInviteToJoinInfo has to be called before the views are
 * bound, because the adapter receives the value only once, at that point.
 */
package com.evlanix.valtevo.gui.page.joinlesson;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.ClassMateListAdapter;
import com.evlanix.valtevo.model.beans.InviteToJoinInfo;
import com.evlanix.valtevo.task.CheckLoginTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class InviteToJoinFromClassMate extends ActionBarPage {

	@ViewById
	ListView classMateListView;

	@ViewById
	View noClassMateLayout;

	ClassMateListAdapter adapter;
	InviteToJoinInfo inviteToJoinInfo;
	@SuppressLint("InflateParams")
	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
		getActivity().setTitle(R.string.join_lesson_pay_finished_invite_classmate);
		return inflater.inflate(R.layout.fragment_invite_to_join_from_class_mate, null);
	}

	@AfterViews
	protected void updateContent()
	{
		// When the check returns false, no adapter is created and the list stays unset.
		if (!CheckLoginTask.checkAndJumpToLoginPage(false,false)){
			return;
		}

		if (classMateListView != null)
		{
			classMateListView.setEmptyView(noClassMateLayout);
			adapter = new ClassMateListAdapter(getActivity());
			adapter.setInviteToJoinInfo(inviteToJoinInfo);
			adapter.load(true);
			classMateListView.setAdapter(adapter);
		}
	}

	public void setInviteToJoinInfo(InviteToJoinInfo inviteToJoinInfo) {
		this.inviteToJoinInfo = inviteToJoinInfo;
	}

}
