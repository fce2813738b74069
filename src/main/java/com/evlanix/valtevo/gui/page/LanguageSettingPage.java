/*
 * Language settings page with English and Chinese rows whose checkmarks follow
 * LocaleUtils.isLocaleChina(). Tapping the row of the language not currently active calls
 * ChangeLanguageTask.queryAndChangeLanguage and then re-reads the locale to refresh the
 * checkmarks.
 */
package com.evlanix.valtevo.gui.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evlanix.android.gui.CheckableImageView;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.locale.LocaleUtils;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.task.ChangeLanguageTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class LanguageSettingPage extends ActionBarPage {

	@ViewById LinearLayout languageEnLayout;
	@ViewById LinearLayout languageCnLayout;
	@ViewById CheckableImageView languageEnCheckableImageview;
	@ViewById CheckableImageView languageCnCheckableImageview;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Activity parentAct = getActivity();
		parentAct.setTitle(R.string.language_setting_title);
		return inflater.inflate(R.layout.fragment_language_setting, null);
	}
	
	@AfterViews
	protected void updateContent(){
		// Skips the update until AndroidAnnotations has bound the views.
		if(languageEnCheckableImageview!=null){
			setupCurLanguageSetting();
		}
	}
	
	private void setupCurLanguageSetting() {
		if (languageEnCheckableImageview != null) {
			// English is checked for every locale other than China's.
			setCheckLanguage(!LocaleUtils.isLocaleChina());
		}
	}
	
	protected void setCheckLanguage(boolean isEnglish) {
		if (languageEnCheckableImageview != null) {
			languageEnCheckableImageview.setChecked(isEnglish); 
			// The two checkmarks are always set opposite, so exactly one is checked.
			languageCnCheckableImageview.setChecked(!isEnglish); 	
		}
	}
	
	@Click({R.id.language_en_layout,R.id.language_cn_layout})
	protected void onLanguageButtonClicked(View view) {
		if (view != null) {
			// Acts only when the tapped row differs from the active language; tapping the already
			// checked row does nothing.
			if ((view == languageEnLayout && LocaleUtils.isLocaleChina()) 
					|| ((view == languageCnLayout) && !LocaleUtils.isLocaleChina())) {
				ChangeLanguageTask.queryAndChangeLanguage(getPageActivity());	
				// Re-reads the locale, so the checkmarks show whatever language is in effect when
				// the task call returns.
				updateContent();
			}
		}
	}

}
