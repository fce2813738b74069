/*
 * Decides at page resume whether the app must update before it launches, then starts LauncherTask
 * and switches to the main page when that task reports back. onResumePage runs
 * ClientVersionCheckTaskV2 through a listener chain. A type-2 reply is parsed into
 * McVersionInfoBean, which leads either to AppUpdateTask or straight to exceLauncherTask. The
 * LauncherTask result is routed by name to onLaunched. That method exits the app on a null
 * payload, or sets MainPage_ and passes the current activity's intent to ParseIntentTask.
 */
package com.evlanix.valtevo.gui.page;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.page.LauncherPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.ClientVersionCheckTaskV2;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.McVersionInfoBean;
import com.evlanix.valtevo.task.LauncherTask;
import com.evlanix.valtevo.task.McAppUpdateTask;
import com.evlanix.valtevo.task.ParseIntentTask;
import com.valtevo.appupdater.task.AppUpdateTask;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MeLauncherPage extends LauncherPage {

	public MeLauncherPage() {
		this.setImageId(R.drawable.ic_launcher);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_launcher, container,
				false);
		// A zero image id makes the page return no view at all.
		if (mImageId == 0)
			view = null;
		else {
			ImageView imageV = (ImageView) view.findViewById(R.id.imageView);
			if (imageV != null) {
				View b = view.findViewById(R.id.lancher_bg_view);
				// The image is set only when the layout has both the image view and the background
				// view.
				if (b != null) {
					imageV.setImageResource(mImageId);
					BitmapDrawable mBitmap = (BitmapDrawable) getResources()
							.getDrawable(mImageId);
					b.setBackgroundResource(R.color.white);
				}
			}
		}
		return view;
	}

	@Override
	public void onResumePage() {
		super.onResumePage();

		// WebTaskListener.sDefault is added first, so it sees each message before the
		// version-decision lambda.
		TaskListenerChain l = new TaskListenerChain();
		l.addListener(WebTaskListener.sDefault);
		l.addListener(message -> {
            // Messages of any other type, and null messages, fall through without starting the
            // launcher task.
            if (message != null && message.getMessageType() == 2) {
                McVersionInfoBean mvi = McVersionInfoBean.parse((JSONObject) message.getMessage());
                if (mvi != null) {
                    if (mvi.needUpdate()) {
                        AppUpdateTask.getInstance().checkForUpdate(getActivity(), true, (int code) -> { // 自动升级逻辑
                            // The callback's code is compared with the version the server
                            // reported. A match means the update check reached that version.
                            if (code == mvi.getLatest_version()) { //最新版本检查成功
                                if (mvi.forceUpdate())
                                    McAppUpdateTask.doForceUpdate(getActivity());
                                else {
                                    // For an optional update the launcher still runs, with network
                                    // off, alongside the normal update flow.
                                    exceLauncherTask(false);
                                    McAppUpdateTask.doNormalUpdate(getActivity());
                                }
                            } else { //最新版本检查失败,继续执行LauncherTask
                                // On a version mismatch the launcher runs with network allowed.
                                exceLauncherTask(true);
                            }
                        });
                    } else exceLauncherTask(false);
                } else exceLauncherTask(true);
            }
            return null;
        });
		TaskManager.sTheOne.startUiSafeTask(ClientVersionCheckTaskV2.sDefault, "run", new Object[]{false}, l);
	}

	public void exceLauncherTask(boolean allowNetwork) {
		// The task's messages are delivered to this page's onLaunched method, looked up by name.
		TaskManager.sTheOne.startUiSafeTask(new LauncherTask(), "run", new Object[]{allowNetwork}, this, "onLaunched", false);
	}

	public Object onLaunched(TaskListener.TaskMessage msg) {
		// Messages of other types are ignored and return null.
		if (msg.getMessageType() == 2
				|| msg.getMessageType() == 5) {
			if (msg.getMessage() == null) { // null object indicates fetch failed,
				// exit client app
				Application.exit();
				return false;
			}			
			final Activity a = Application.getCurrentActivity();
			if (a == null) {
				Logger.getLogger("ValteVo").log(Level.SEVERE,
						"No Activty is Running!");
				System.exit(-1);
				return null;
			}
			
			//load main page
			PageActivity.setPage(new MainPage_(), false);
			
			// The main page has already been set, so a missing intent only skips intent parsing.
			if (a.getIntent() == null) {
				return false;
			}
			
			/**
			 * parse intent of external notify events .
			 */
			ParseIntentTask.parseIntent(a.getIntent());
			return false;
		}

		return null;
	}

}
