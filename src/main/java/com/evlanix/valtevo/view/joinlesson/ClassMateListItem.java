/*
 * Shows one classmate row with avatar, nickname, sex icon and course name, and lets the user send
 * that classmate a lesson invitation. Data arrives through setClassMateInfo, which redraws the
 * row, and through setInviteToJoinInfo, which supplies the course and lesson ids the invite needs.
 * setInviteToJoinInfo must therefore be called before the invite button is pressed. A press runs
 * the request on a background thread. On a zero result code, the shared ClassMateInfo is marked
 * invited on the UI thread and the checkable layout is refreshed.
 */
package com.evlanix.valtevo.view.joinlesson;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlanix.android.gui.CheckableImageView;
import com.evlanix.android.gui.CheckableLinearLayout;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.CourseRequest;
import com.evlanix.valtevo.model.beans.ClassMateInfo;
import com.evlanix.valtevo.model.beans.InviteToJoinInfo;
import com.evlanix.valtevo.view.FigureImageView;
import com.evlanix.net.JSONResultObject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONObject;

@EViewGroup(R.layout.view_class_mate_list_item)
public class ClassMateListItem extends FrameLayout {

	@ViewById
	CheckableImageView sexIndicator;
	@ViewById
	TextView nameTextView;
	@ViewById
	CheckableLinearLayout inviteToJoinCheckableLayout;
	@ViewById
	TextView infoTextView;
	@ViewById
	FigureImageView figureImageView;

	/**
	 * Row data. The getters tolerate null here and return an empty name, id -1, not male and not
	 * invited.
	 */
	ClassMateInfo classMateInfo;
	/**
	 * Supplies the course and lesson ids, read only when the invite button is pressed. Setting it
	 * does not redraw the row.
	 */
	InviteToJoinInfo inviteToJoinInfo;

	@StringRes(R.string.invite_class_mate_has_joined_with_tip)
	String hasJoinedWithTip;

	public ClassMateListItem(Context context) {
		super(context);
	}

	public ClassMateListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClassMateListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Runs after the views are bound and again on every setClassMateInfo call. The figureImageView
	 * check skips the whole refresh when it is called before inflation, while the view fields are
	 * still null.
	 */
	@AfterViews
	protected void updateContent() {

		if (figureImageView != null) {

			setupFigureImageView();
			setupClassMateName();
			setupClassMateSexIndicatorName();
			setupClassMateInfo();
			updateCheckedState();
		}
	}

	@Click(R.id.inviteJoinLessonButton)
	protected void onInviteJoinLessonButtonClicked() {

		// A classmate already invited is ignored, so repeated taps send nothing. All three ids
		// must be positive. A missing buyer gives -1 from getBuyerId and falls through to the
		// toast.
		if (!classMateInfo.hasInvited()) {
			int invitedBuyerId = getBuyerId();
			int courseId = inviteToJoinInfo.getCourseId();
			int lessonId = inviteToJoinInfo.getLessonId();
			if (courseId > 0 && lessonId > 0 && invitedBuyerId > 0)
				doSendInviteMailToClassMate(courseId, lessonId, getBuyerId());
			else
				T.showLong("Send request failed due to wrong infomation, please retry later!");
		}
	}

	/**
	 * Blocks its thread: it shows the progress window, runs sendInviteMailToClassMates
	 * synchronously, then hides the window. Success means the result is a JSONObject whose "code"
	 * value, read with default -1, equals 0. A null result, another type or any other code shows
	 * the failure toast.
	 */
	@Background
	protected void doSendInviteMailToClassMate(int courseId, int lessonId, int inviteBuyerId) {
		// The request takes an array of buyer ids, so the single id is wrapped in a one-element
		// array.
		Integer[] invitedBuyerIdsDuplicated = { inviteBuyerId };
		ProgressWindowHelper.showProgressWindow();
		Object result = TaskManager.sTheOne.startSyncTask(CourseRequest.class, "sendInviteMailToClassMates",
				new Object[] { courseId, lessonId, invitedBuyerIdsDuplicated }, WebTaskListener.sDefault,
				"onProcessTaskMessage", false, true);
		ProgressWindowHelper.hideProgressWindow();

		if (result != null && result instanceof JSONObject
				&& JSONResultObject.getIntRecursive((JSONObject) result, "code", -1) == 0)
			updateWhenInvitedFinished();
		else
			T.showLong(R.string.invite_class_mate_send_request_failed);
	}

	/**
	 * Marks the classmate invited on the shared model object. A later setClassMateInfo with the
	 * same object therefore keeps the invited look.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void updateWhenInvitedFinished() {
		if (classMateInfo != null) {
			T.showLong(R.string.invite_class_mate_send_request_successd);

			classMateInfo.setHasInvited(true);
			updateCheckedState();
		}
	}

	/**
	 * The layout is made non-clickable, and its checked state is set only here. Checked means the
	 * classmate has not been invited yet; after a successful invite it turns unchecked.
	 */
	private void updateCheckedState() {
		if (inviteToJoinCheckableLayout != null) {
			inviteToJoinCheckableLayout.setClickable(false);
			inviteToJoinCheckableLayout.setChecked(!hasInvited());
		}
	}

	private void setupClassMateName() {
		if (nameTextView != null)
			nameTextView.setText(getBuyerName());
	}

	private void setupFigureImageView() {
		if (figureImageView != null)
			figureImageView.loadFigure(getBuyerId());
	}

	private void setupClassMateSexIndicatorName() {
		if (sexIndicator != null)
			sexIndicator.setChecked(isMale());
	}

	private void setupClassMateInfo() {
		if (infoTextView != null)
			infoTextView.setText(getCourseName());
	}

	/**
	 * Each getter checks both classMateInfo and the nested bean and falls back to a neutral value.
	 * This lets the setup methods run from the after-views pass before any data is set.
	 */
	private String getBuyerName() {
		return classMateInfo != null && classMateInfo.getBuyerInfo() != null ? classMateInfo.getBuyerInfo()
				.getNickName() : "";
	}

	private int getBuyerId() {
		return classMateInfo != null && classMateInfo.getBuyerInfo() != null ? classMateInfo.getBuyerInfo().getId()
				: -1;
	}

	private boolean isMale() {
		return classMateInfo != null && classMateInfo.getBuyerInfo() != null ? classMateInfo.getBuyerInfo().isMale()
				: false;
	}

	private String getCourseName() {
		return classMateInfo != null && classMateInfo.getCourseInfo() != null ? classMateInfo.getCourseInfo().getName()
				: "";
	}

	private boolean hasInvited() {
		return classMateInfo != null ? classMateInfo.hasInvited() : false;
	}

	/**
	 * Replaces the row data and redraws at once, unlike setInviteToJoinInfo.
	 */
	public void setClassMateInfo(ClassMateInfo classMateInfo) {
		this.classMateInfo = classMateInfo;
		updateContent();
	}

	public void setInviteToJoinInfo(InviteToJoinInfo inviteToJoinInfo) {
		this.inviteToJoinInfo = inviteToJoinInfo;
	}
}
