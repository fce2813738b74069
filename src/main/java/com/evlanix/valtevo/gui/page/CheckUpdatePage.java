/*
 * Version settings page that shows the app's version name and a toggle bound to the silent-update
 * preference in SystemConfig. AndroidAnnotations injects the views and calls updateContent after
 * they exist. Each toggle change is written straight back to the preference.
 */
package com.evlanix.valtevo.gui.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.app.Application;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.config.SystemConfig;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 应用版本更新设置
 * 
 * 
 */
@EFragment
public class CheckUpdatePage extends ActionBarPage {

	@ViewById
	ToggleButton silentUpdateToggleButton;

	@ViewById
	TextView versionNameTextView;

	private int versionCode = 0;

	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
			Bundle b) {
		getActivity().setTitle(R.string.version_info);
		//加载页面
		return inflater.inflate(R.layout.fragment_update_setting, null);
		
	}

	@AfterViews
	protected void updateContent() {
		// The views are null until injection, so the check stops updateContent from running early.
		if (versionNameTextView != null) {
			//获取版本名
			versionNameTextView.setText(Application.getApplication().getVersionName());
			//是否静默更新
			silentUpdateToggleButton.setChecked(SystemConfig
					.isSilentUpdateOn());
		}
	}

	/**
	 * This also fires when updateContent sets the initial checked state, which writes back the
	 * value just read.
	 */
	@CheckedChange(R.id.silentUpdateToggleButton)
	protected void onSilentUpdateToggled(boolean checked) {
		SystemConfig.updateSilentUpdateSetting(checked);
	}
}
