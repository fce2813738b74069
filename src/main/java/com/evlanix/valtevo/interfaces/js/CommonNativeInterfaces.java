/*
 * Bridges JavaScript running in a web view to the native app. Each method marked
 * @JavascriptInterface can be called from the page to read login state, the current city, cookies
 * and the language, to open a native course search page, or to change the title and the action
 * bar. Action bar changes are sent as EventBus events for whichever page subscribes, while the
 * title is set on the current activity through the UI thread. Login requests are handed to a
 * listener registered with setOnLoginCalledInterface and are ignored while none is set.
 */
package com.evlanix.valtevo.interfaces.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.languageconfig.LanguageUtils;
import com.evlanix.android.utils.HttpUtils;
import com.evlanix.district.DistrictManager;
import com.evlanix.valtevo.events.Events;
import com.evlanix.valtevo.gui.page.CourseSearchPage;
import com.evlanix.valtevo.gui.page.CourseSearchPage_;
import com.evlanix.valtevo.model.AccountRequest;

import org.greenrobot.eventbus.EventBus;

/**
 * 原生Java中提供的JS接口
 */
@SuppressWarnings({ "unused", "WeakerAccess" })
public class CommonNativeInterfaces {
    @JavascriptInterface
    public String getDeviceType() {
        return "Android";
    }

    @JavascriptInterface
    public boolean isLogin() {
        return AccountRequest.isLoggedIn();
    }

    /**
     * 用于获取当前选定的City
     */
    @JavascriptInterface
    public int getCurCityId() {
        return DistrictManager.sTheOne.getCurrentCity().getId();
    }

    @JavascriptInterface
    public String getCookieString() {
        return HttpUtils.getCurrentCookieString();
    }

    /**
     * 打开指定课程模板的课程搜索页
     */
    @JavascriptInterface
    public void openCourseTemplate(int course) {
        CourseSearchPage courseListPage = new CourseSearchPage_();
        courseListPage.setCourseTemplateId(course);
        PageActivity.setPage(courseListPage, false);
    }

    /**
     * 显示原生Java页面提供的登陆窗口
     */
    @JavascriptInterface
    public void login(String callMethodName, String param) {
        // Short form for pages that omit the redirect flag, which defaults to false.
        login(callMethodName, param, false);
    }

    /**
     * 修改当前页面的标题
     *
     * @param title
     */
    @JavascriptInterface
    public void title(String title) {
        // Null when no activity is current, in which case the title call does nothing.
        Activity currentActivity = Application.getCurrentActivity();
        if (currentActivity != null) {
            // The bridge runs on its own thread; the title views belong to the UI thread.
            currentActivity.runOnUiThread(() -> {
                currentActivity.setTitle(title);
                // Posted after setTitle on the same UI-thread task, so subscribers that react
                // already see the new title.
                EventBus.getDefault().post(new Events.OnActivityTitleChangedEvent());
            });
        }
    }

    /**
     * 显示当前窗口的ActionBar区域
     */
    @JavascriptInterface
    public void showNavBar() {
        // Only posts an event; whether the bar actually changes depends on its subscribers.
        EventBus.getDefault().post(new Events.OnActionBarVisibilityChangedEvent(true));
    }

    /**
     * 隐藏当前窗口的ActionBar区域
     */
    @JavascriptInterface
    public void hideNavBar() {
        EventBus.getDefault().post(new Events.OnActionBarVisibilityChangedEvent(false));
    }

    /**
     * 切换当前窗口的ActionBar区域为隐藏或显示
     */
    @JavascriptInterface
    public void toggleNavBarShowStatus() {
        EventBus.getDefault().post(new Events.OnActionBarVisibilityToggledEvent());
    }

    /**
     * 判断当前窗口的ActionBar区域是否隐藏
     */
    @JavascriptInterface
    public boolean isNavBarHidden() {
        Activity activity = Application.getCurrentActivity();
        // Reports false, meaning not hidden, when there is no current activity or it has no action
        // bar.
        return activity != null && activity.getActionBar() != null && !activity.getActionBar().isShowing();
    }

    @JavascriptInterface
    public String getAPPLanguage() {
        return LanguageUtils.getCurrentLanguageConfigValue();
    }

    /**
     * 用于页面调用登录窗口
     */
    @JavascriptInterface
    public void login(String callMethodName, String jObjJsonStr, boolean isDivertRedirect) {
        // With no listener registered, the login request is dropped.
        if (onLoginCalledInterface != null)
            onLoginCalledInterface.onLoginCalled(callMethodName, jObjJsonStr, isDivertRedirect);
    }

    // Set from native code and read on the bridge thread whenever JavaScript calls login.
    private OnLoginCalledInterface onLoginCalledInterface;

    public void setOnLoginCalledInterface(OnLoginCalledInterface onLoginCalledInterface) {
        this.onLoginCalledInterface = onLoginCalledInterface;
    }

    public interface OnLoginCalledInterface {
        void onLoginCalled(String callMethodName, String jObjJsonStr, boolean isDivertRedirect);
    }
}
