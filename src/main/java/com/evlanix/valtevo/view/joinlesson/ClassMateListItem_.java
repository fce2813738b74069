/*
 * Subclass that carries out what the annotations on ClassMateListItem declare. It inflates the row
 * layout once, binds the view fields, hooks up the invite button and loads the string resource. It
 * also moves the invite request onto a background executor and its completion back onto the main
 * thread. The static build methods call onFinishInflate, so a row created in code is inflated and
 * bound before it is returned. Binding ends in updateContent, so a row built before data is set
 * shows neutral values until setClassMateInfo is called.
 */
package com.evlanix.valtevo.view.joinlesson;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evlanix.android.gui.CheckableImageView;
import com.evlanix.android.gui.CheckableLinearLayout;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.view.FigureImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ClassMateListItem_ extends ClassMateListItem implements HasViews, OnViewChangedListener {

	/**
	 * Prevents inflating twice, since build calls onFinishInflate and the framework can call it
	 * again for a view inflated from XML.
	 */
	private boolean alreadyInflated_ = false;
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	/**
	 * Bound to the main looper, so posted runnables run on the UI thread whichever thread created
	 * the view.
	 */
	private Handler handler_ = new Handler(Looper.getMainLooper());

	public ClassMateListItem_(Context context) {
		super(context);
		init_();
	}

	public ClassMateListItem_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public ClassMateListItem_(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init_();
	}

	public static ClassMateListItem build(Context context) {
		ClassMateListItem_ instance = new ClassMateListItem_(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.view_class_mate_list_item, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// This view's notifier is made current only while registering, so
		// registerOnViewChangedListener attaches the view to its own notifier. The previous
		// notifier is then put back.
		OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		hasJoinedWithTip = getContext().getResources().getString(R.string.invite_class_mate_has_joined_with_tip);
		OnViewChangedNotifier.replaceNotifier(previousNotifier_);
	}

	public static ClassMateListItem build(Context context, AttributeSet attrs) {
		ClassMateListItem_ instance = new ClassMateListItem_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	public static ClassMateListItem build(Context context, AttributeSet attrs, int defStyle) {
		ClassMateListItem_ instance = new ClassMateListItem_(context, attrs, defStyle);
		instance.onFinishInflate();
		return instance;
	}


	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}
	/**
	 * Called after inflation. An id missing from the layout leaves its field null, which the
	 * parent's null checks allow for. The click listener is attached only if the button exists.
	 */
	@Override
	public void onViewChanged(HasViews hasViews) {
		nameTextView = (TextView) hasViews.internalFindViewById(R.id.nameTextView);
		sexIndicator = (CheckableImageView) hasViews.internalFindViewById(R.id.sexIndicator);
		inviteToJoinCheckableLayout = (CheckableLinearLayout) hasViews
				.internalFindViewById(R.id.inviteToJoinCheckableLayout);
		infoTextView = (TextView) hasViews.internalFindViewById(R.id.infoTextView);
		figureImageView = (FigureImageView) hasViews.internalFindViewById(R.id.figureImageView);
		View view_inviteJoinLessonButton = hasViews.internalFindViewById(R.id.inviteJoinLessonButton);
		if (view_inviteJoinLessonButton != null) {
			view_inviteJoinLessonButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ClassMateListItem_.this.onInviteJoinLessonButtonClicked();
				}
			});
		}
		updateContent();
	}

	/**
	 * Runs the parent method directly when already on the main thread; otherwise it posts the call
	 * to the main looper.
	 */
	@Override
	public void updateWhenInvitedFinished() {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.updateWhenInvitedFinished();
		} else {
			handler_.post(new Runnable() {
				@Override
				public void run() {
					ClassMateListItem_.super.updateWhenInvitedFinished();
				}
			});
		}
	}

	/**
	 * Returns immediately while the parent's blocking request runs on the executor. Any throwable
	 * is passed to the default uncaught-exception handler.
	 */
	@Override
	public void doSendInviteMailToClassMate(final int courseId, final int lessonId, final int inviteBuyerId) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					ClassMateListItem_.super.doSendInviteMailToClassMate(courseId, lessonId, inviteBuyerId);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}
}
