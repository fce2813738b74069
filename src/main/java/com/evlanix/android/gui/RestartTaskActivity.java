/*
 * Shows the restart layout on a transparent full-screen window, waits two seconds on the main
 * thread, then starts the activity class passed in the intent and finishes itself.
 */
package com.evlanix.android.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evlanix.android.R;

public class RestartTaskActivity extends Activity {

	public static final String TARGET_ACTIVITY_CLASS = "target_activity_class";

	private int mContentViewResId;

	private Handler handler = new Handler (Looper.getMainLooper());

	private Class<?> targetClass;

	public RestartTaskActivity() {
		mContentViewResId = R.layout.dialog_restart;
	}

	/**
	 * Null arguments are ignored; the Class travels as a Serializable extra and is read back in
	 * onCreate.
	 */
	public static void invokeRestartTask(Context context, Class<?> targetClass) {
		if (context == null || targetClass == null) {
			return;
		} 
		Intent intent = new Intent(context, RestartTaskActivity.class);
		intent.putExtra(TARGET_ACTIVITY_CLASS, targetClass);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is set before setContentView so the layout is inflated with it.
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);

		setContentView(mContentViewResId);
		
		if (getWindow() != null) {
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		
		Intent intent = getIntent();

		// Without a target class in the extras, no restart is scheduled and this screen stays
		// open.
		if (intent != null && intent.getExtras() != null) {
			Object paramClass = intent.getExtras().get(TARGET_ACTIVITY_CLASS);
			if (paramClass != null) {
				targetClass = (Class<?>)paramClass;
				startRestartTask();
			}
		}


	}

	private void startRestartTask() {

		// Posted to a handler on the main looper, so the launch runs on the UI thread after 2000
		// ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				invokeStartTargetActivity();
			}
		}, 2 * 1000);

	}
	
	private void invokeStartTargetActivity() {

		// If starting the target throws, the error is printed and finish() is skipped, leaving
		// this screen shown.
		try {
			Intent intent = new Intent(getApplicationContext(), targetClass);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
