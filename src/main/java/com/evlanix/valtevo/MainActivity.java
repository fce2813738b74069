/*
 * The app's main activity. On create it registers the invite link handler, opens the launcher page
 * when a relaunch is needed, and sets the language config again from the stored value. Each new
 * intent is handed to ParseIntentTask after a delay. chooseTestEnvironment lets the user pick a
 * server host in a modal dialog, writes it into the application context, and then opens the
 * launcher page.
 */
package com.evlanix.valtevo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.languageconfig.LanguageConfig;
import com.evlanix.android.languageconfig.LanguageUtils;
import com.evlanix.android.locale.LocaleUtils;
import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.valtevo.gui.page.MeLauncherPage;
import com.evlanix.valtevo.model.beans.InviteToJoinInfo;
import com.evlanix.valtevo.task.ParseIntentTask;
import com.evlanix.valtevo.uri.UriHandleManager;
import com.evlanix.valtevo.view.CommonSelectorDialog;

public class MainActivity extends PageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered at the start rather than with the application, so the invite-link handler
        // takes the host setting that the start has set.
        UriHandleManager.sTheOne.register(new InviteToJoinInfo(0, 0));
        if (needRelaunch())
            openLauncherPage();
        // Runs on every create, so the stored language choice is applied again each time the
        // activity is built.
        restoreUserLanguageConfig();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void openLauncherPage() {
        // Checked again here because chooseTestEnvironment calls this directly, not through
        // onCreate.
        if (needRelaunch()) {
            setPage(new MeLauncherPage(), false);
        }
    }

    protected void chooseTestEnvironmentAsync() {
        // new Handler() binds to the looper of the calling thread, so this must be called on a
        // thread that has one. The dialog then runs after the current message is done.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                chooseTestEnvironment();
            }
        });
    }

    protected void chooseTestEnvironment() {
        // The production host is kept unless the dialog result is something other than the
        // positive button.
        String resHostAddr = "mobile.app-host.example";
        // Any exception here, such as a failed cast or dialog error, leaves the host as it was,
        // and the launcher page still opens below.
        try {
            // The cast holds only while the application class is McApplication.
            McApplication.AppContext appContext = ((McApplication)getApplication()).getAppContext();

            CommonSelectorDialog dialog = new CommonSelectorDialog("请选择您要启动的环境", "正式服务器", "测试服务器");
            int btnID = dialog.doModal();
            // Any result other than the positive button, such as the second button, picks the
            // development host.
            if (btnID != R.id.positiveButton)
                resHostAddr = "dev.app-host.example";
            // Overwrites the default host that AppContext's constructor put under this key.
            appContext.setResource("com.evlanix.net.hostaddr", resHostAddr);
        } catch (Exception e) {
            // Ignore
        }
        openLauncherPage();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // The intent is parsed on the UI thread 1500 ms after delivery, not inside onNewIntent. It
        // is declared final so the runnable can capture it.
        ThreadUtility.postOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                ParseIntentTask.parseIntent(intent);
            }
        }, 1500);
    }

    /**
     * 每次进入应用都重新获取一次用户的语言设置
     */
    private void restoreUserLanguageConfig() {
        // A stored LANG_OTHERS means the device locale decides: a China locale maps to LANG_ZN and
        // any other locale to LANG_EN. Any other stored value that is not LANG_ZN's string maps to
        // LANG_EN, so the config always ends up as one of those two.
        String language = LanguageUtils.getStoredLanguageConfigValue();
        if (language.equals(LanguageConfig.Languages.LANG_OTHERS.toString())) {
            if (LocaleUtils.isLocaleChina()) {
                LanguageUtils.updateLanguageConfig(LanguageConfig.Languages.LANG_ZN);
            } else {
                LanguageUtils.updateLanguageConfig(LanguageConfig.Languages.LANG_EN);
            }
        } else {
            boolean isChinese = language.equals(LanguageConfig.Languages.LANG_ZN.toString());
            LanguageUtils.updateLanguageConfig(isChinese ?
                    LanguageConfig.Languages.LANG_ZN :
                    LanguageConfig.Languages.LANG_EN);
        }
    }

}
