/*
 * Mutable holder for the chosen Languages value. The field is volatile, so a setLocale on one
 * thread is seen by later getLocale calls on other threads without locking.
 */
package com.evlanix.android.languageconfig;

/**
 * The language the user chose for the app, kept as resource
 * EvlanixWebApplicationContext.RES_USER_LOCALE.
 */
public class LanguageConfig {
    public enum Languages {
        LANG_ZN, // simplified Chinese
        LANG_EN, // English
        LANG_OTHERS // none chosen yet
    }

    private volatile Languages mLocale;

    public LanguageConfig(Languages locale) {
        mLocale = locale;
    }

    public Languages getLocale() {
        return mLocale;
    }

    public void setLocale(Languages locale) {
        mLocale = locale;
    }
}
