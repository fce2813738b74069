/*
 * Reads and changes the locale of the application's resources. The two checks compare only the
 * language part of getLocale(), so the region is ignored. changeLocale narrows any request to
 * simplified Chinese or English and writes it into the current activity's resource configuration.
 */
package com.evlanix.android.locale;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.evlanix.android.app.Application;

import java.util.Locale;

public class LocaleUtils {
  private static final String TAG = "LocaleUtils";

  /**
   * 判断当前系统语言是否是英文
   */
  public static boolean isLocaleEnglish() {
    return getLocale().getLanguage().equals(Locale.ENGLISH.getLanguage());
  }

  /**
   * 判断当前系统语言是否是中文
   */
  public static boolean isLocaleChina() {
    return getLocale().getLanguage().equals(Locale.CHINA.getLanguage());
  }

  /**
   * 获取系统语言
   */
  public static Locale getLocale() {
    // Locale.CHINA is returned if the application or its resources cannot be reached.
    Locale locale = Locale.CHINA;
    try {
      Configuration configuration =
          Application.instance().getResources().getConfiguration();
      locale = configuration.locale;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return locale;
  }

  /**
   * 更改Locale
   */
  public static void changeLocale(Locale locale) {
    try {
      Activity context = Application.getCurrentActivity();
      Resources resources = context.getResources();// 获得res资源对象
      Configuration config = resources.getConfiguration();// 获得设置对象
      DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
      // Any Chinese-language locale, for example zh_TW, becomes simplified Chinese, and anything
      // else, such as fr_FR, becomes English.
      if (locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
        config.locale = Locale.SIMPLIFIED_CHINESE; // 简体中文
      } else {
        config.locale = Locale.ENGLISH; // 英文
      }
      // Changes the configuration object taken from the same Resources, then applies it again with
      // the current display metrics. A null current activity ends up in the catch.
      resources.updateConfiguration(config, dm);
    } catch (Exception e) {
      e.printStackTrace();
      Log.d("TAG", "Change locale failed!");
    }
  }
}
