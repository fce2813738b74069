/*
 * Switches the app language. updateLanguageConfig pushes the chosen language into the shared
 * LanguageConfig resource, applies the matching locale to the current activity's resources through
 * LocaleUtils, and then stores the choice under LANG_STORE_KEY. The two getters read back either
 * the live config value or the stored one.
 */
package com.evlanix.android.languageconfig;

import com.evlanix.android.locale.LocaleUtils;
import com.evlanix.android.preference.PreferenceUtil;
import com.evlanix.app.Application;

import java.util.Locale;

public class LanguageUtils{
  //============================
  final static public String LANG_STORE_KEY  = "LocaleUtils.Language.Storekey";
  /** 根据语言模型更新语言配置**/
  public static void updateLanguageConfig(LanguageConfig.Languages language){
    // Exceptions, including a failed cast of the looked-up resource, are only printed, so a
    // failure after setLocale leaves the in-memory language changed but not stored.
    try{
      if(language != null){
        //Locale
        LanguageConfig lc = (LanguageConfig)Application.getApplication().getResource("com.evlanix.net.locale");
        lc.setLocale(language);
        // Only LANG_ZN maps to simplified Chinese; every other value, LANG_OTHERS included, maps
        // to English.
        LocaleUtils.changeLocale(language.equals(LanguageConfig.Languages.LANG_ZN)? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH);
        //Storage
        setStoredLanguageConfig(language);
      }
    }catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** 获取当前语言模型**/
  public static String getCurrentLanguageConfigValue(){
    // The LANG_ZN string is the fallback when the resource is missing or the lookup throws.
    String languageString = LanguageConfig.Languages.LANG_ZN.toString();
    try{
      LanguageConfig lc = (LanguageConfig)Application.getApplication().getResource("com.evlanix.net.locale");
      if(lc != null){
        languageString = lc.getLocale().toString();
      }
    }catch (Exception e) {
      e.printStackTrace();
    }
    return languageString;
  }
  /** 存储语言模型**/
  public static void setStoredLanguageConfig(LanguageConfig.Languages language){
    // A null language would throw here; updateLanguageConfig checks for null before calling this.
    PreferenceUtil.putString(LANG_STORE_KEY, language.toString());
  }
  /** 获取存储语言模型**/
  public static String getStoredLanguageConfigValue(){
    // Returns the LANG_OTHERS string when nothing has been stored yet.
    return PreferenceUtil.getStringByKey(LANG_STORE_KEY, LanguageConfig.Languages.LANG_OTHERS
        .toString());
  }

}
