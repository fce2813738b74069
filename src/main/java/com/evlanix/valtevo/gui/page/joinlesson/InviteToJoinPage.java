/*
 * Hub page for inviting others to join a lesson, holding the InviteToJoinInfo that all four invite
 * buttons use. The contact and classmate buttons pass that info to the matching sub-page before
 * opening it. Both WeChat buttons show a progress window, load the seller's photo off the main
 * thread, then share on the main thread. The share uses the text from getShareContent and the
 * info's share URL.
 */
package com.evlanix.valtevo.gui.page.joinlesson;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.InviteToJoinInfo;
import com.evlanix.valtevo.picassohelp.PicassoHelp;
import com.evlanix.valtevo.task.ShareTask;
import com.evlanix.valtevo.utils.CommonUrlUtils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.res.StringRes;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@EFragment
public class InviteToJoinPage extends ActionBarPage {
	
	@StringRes(R.string.join_lesson_invite_from_wechat_title)
	String inviteFromWeChatTitle;

	// 分享内容
	InviteToJoinInfo inviteToJoinInfo;

	/**
	 * Falls back to the bundled invite text when no info is set or the seller name is empty.
	 * Otherwise the seller name fills the %s of a fixed message.
	 */
	private String getShareContent() {
		if (inviteToJoinInfo == null
				|| TextUtils.isEmpty(inviteToJoinInfo.getSellerName())) {
			return getResources().getString(
					R.string.join_lesson_invite_from_wechat_content);
		} else {
			return String.format("我刚买了%s老师的课，来和我一起拼课吧!",
					inviteToJoinInfo.getSellerName());
		}
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle(R.string.join_lesson_invite_to_join_caption);
		return inflater.inflate(R.layout.fragment_invite_to_join, null);
	}
	
	@Click(R.id.inviteFromContactButton)
	protected void onInviteFromContactButtonClicked()
	{
		// The sub-page gets the share info before setPage because it reads the info only later,
		// when its views are bound or the invite is sent.
		InviteToJoinFromContactPage_ futureTeachersListPage = new InviteToJoinFromContactPage_();
		futureTeachersListPage.setInviteToJoinInfo(inviteToJoinInfo); 
		PageActivity.setPage(futureTeachersListPage, true);
	}
	
	@Click(R.id.inviteFromFriendCircleButton)
	protected void onInviteFromFriendCircleButtonClicked()
	{
		final Activity activity = Application.getCurrentActivity();
		// Does nothing without a current activity or share info. The activity is captured here
		// because the share runs later, inside the callback.
		if (activity != null && inviteToJoinInfo != null) {
			ProgressWindowHelper.showProgressWindow();
			getSellerPhotoAsync().subscribe(new Action1<Bitmap>() {
				@Override
				public void call(Bitmap bitmap) {
					ProgressWindowHelper.hideProgressWindow();
					// Differs from the chat button only in passing true and in swapping the
					// positions of the title and content arguments.
					ShareTask.doShareWithWeixin(activity, getShareContent(), inviteFromWeChatTitle, true, bitmap, inviteToJoinInfo.getShareUrl(), "");
				}
			});
		}
	}

	
	@Click(R.id.inviteFromWechatButton)
	protected void onInviteFromWechatButtonClicked()
	{
		final Activity activity = Application.getCurrentActivity();
		if (activity != null && inviteToJoinInfo != null) {
			ProgressWindowHelper.showProgressWindow();
			getSellerPhotoAsync().subscribe(new Action1<Bitmap>() {
				@Override
				public void call(Bitmap bitmap) {
					ProgressWindowHelper.hideProgressWindow();
					ShareTask.doShareWithWeixin(activity, inviteFromWeChatTitle, getShareContent(), false, bitmap, inviteToJoinInfo.getShareUrl(), "");
				}
			});
		}

	}
	
	@Click(R.id.inviteFromClassMateButton)
	protected void onInviteFromClassMateButtonClicked()
	{
		InviteToJoinFromClassMate inviteToJoinFromClassMate = new InviteToJoinFromClassMate_();
		inviteToJoinFromClassMate.setInviteToJoinInfo(inviteToJoinInfo);
		PageActivity.setPage(inviteToJoinFromClassMate, true);
	}

	public InviteToJoinInfo getInviteToJoinInfo() {
		return inviteToJoinInfo;
	}

	public void setInviteToJoinInfo(InviteToJoinInfo inviteToJoinInfo) {
		this.inviteToJoinInfo = inviteToJoinInfo;
	}

	/**
	 * Emits a bitmap and then completes. It uses the app icon when there is no info, when the
	 * seller ID is 0, or when loading the photo throws; otherwise it uses the seller's photo
	 * fetched with get() on the worker thread. Work runs on the io scheduler to keep loading off
	 * the main thread. Results arrive on the main thread so callers can hide the progress window
	 * and start the share there.
	 */
	private Observable<Bitmap> getSellerPhotoAsync() {
		return Observable.create(new Observable.OnSubscribe<Bitmap>() {
			@Override
			public void call(Subscriber<? super Bitmap> subscriber) {
				try {
					if (inviteToJoinInfo == null || inviteToJoinInfo.getSellerID() == 0) {
						subscriber.onNext(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_icon));
					} else {
						subscriber.onNext(PicassoHelp.load(CommonUrlUtils.getUserPhotoImageUrlById(inviteToJoinInfo.getSellerID())).get());
					}
				}
				catch (Exception x) {
					subscriber.onNext(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_icon));
				}
				subscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}
}
