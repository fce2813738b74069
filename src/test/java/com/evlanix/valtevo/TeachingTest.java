package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.MainPage;
import com.evlanix.valtevo.gui.page.personalcenter.ApplyAsTeacherPage;
import com.evlanix.valtevo.gui.page.personalcenter.MyLessonPage;
import com.evlanix.valtevo.gui.page.personalcenter.PersonalCenterPageV2;
import com.evlanix.valtevo.gui.page.personalcenter.PersonalConfigPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TeachingTest {

    BackendServer server;
    ActivityController<MainActivity> app;

    /** The backend's ports are shared with other test runs on this machine: wait for them. */
    static BackendServer startBackend() throws Exception {
        long end = System.currentTimeMillis() + 600000;
        while (true) {
            try {
                return AppRun.startBackend();
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(500);
            }
        }
    }

    @Before
    public void start() throws Exception {
        server = startBackend();
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /** Logs in, starts the app and opens the personal centre from the main page's action bar. */
    void openPersonalCentre(String phone, String password) throws Exception {
        AppRun.loginAs(phone, password);
        app = AppRun.launch();
        assertTrue(AppRun.pageShown(MainPage.class, 20000));
        app.get().getActionBar().getCustomView().findViewById(R.id.action_bar_right_button).performClick();
        assertTrue(AppRun.pageShown(PersonalCenterPageV2.class, 20000));
    }

    /** Clicks the personal centre's grid item with this caption. */
    void clickCentreItem(int captionRes) {
        final String caption = app.get().getString(captionRes);
        AdapterView<?> grid = app.get().findViewById(R.id.personConterItemsGridView);
        assertTrue(AppRun.runUntil(() -> grid.getChildCount() > 0, 10000));
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (texts(item).contains(caption)) {
                grid.performItemClick(item, i, grid.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no item " + caption);
    }

    /** The texts shown in view and its children. */
    static java.util.List<String> texts(View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof android.widget.TextView) {
            CharSequence t = ((android.widget.TextView) view).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** Once a new dialog showing text is up, notes its texts and closes it as a tap does. */
    static void closeDialogShowing(final Dialog before, final String text, final java.util.List<String> seen) {
        whenOnMain(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != before && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
        }, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            seen.addAll(texts(d.getWindow().getDecorView()));
            d.cancel();
        });
    }

    /**
     * The app's modal dialogs run a nested loop on the main thread: what the user does in one is
     * posted beforehand, and done on the main thread once the condition holds.
     */
    static void whenOnMain(final Callable<Boolean> ready, final Runnable action) {
        final Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ready.call()) {
                        action.run();
                        return;
                    }
                    Thread.sleep(20);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                h.post(this);
            }
        });
    }

    @Test
    public void teacherSeesHisLessonsAndTheTemplatesHeAskedFor() throws Exception {
        openPersonalCentre("13800000001", "teacher123");
        clickCentreItem(R.string.person_my_course);
        assertTrue(AppRun.pageShown(MyLessonPage.class, 10000));
        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(app.get()).contains("日语入门")
                && AppRun.visibleTexts(app.get()).contains("民谣吉他"), 10000));
        java.util.List<String> texts = AppRun.visibleTexts(app.get());
        System.out.println("MYLESSON " + texts);
        assertTrue(texts.toString(), texts.contains("英语口语") && texts.contains("钢琴启蒙"));
    }

    /** The first shown view whose own text is text. */
    static View viewWithText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString().trim()))
            return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = viewWithText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    /** Clicks the clickable view (or its clickable parent) showing text. */
    void clickText(String text) {
        View v = viewWithText(app.get().getWindow().getDecorView(), text);
        assertTrue("no " + text, v != null);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /** Presses the answer button of the app's next CommonSelectorDialog. */
    static void answerNextSelector(final int buttonId) {
        whenOnMain(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(buttonId) != null;
        }, () -> ShadowDialog.getLatestDialog().findViewById(buttonId).performClick());
    }

    static int flagOf(int courseId) throws Exception {
        org.json.JSONArray mine = com.evlanix.valtevo.model.MyLessonRequest.getAppliedCourseList();
        for (int i = 0; i < mine.length(); i++)
            if (mine.getJSONObject(i).optInt("id") == courseId) return mine.getJSONObject(i).optInt("flag");
        return -1;
    }

    @Test
    public void teacherClosesALessonFromItsDetailPage() throws Exception {
        openPersonalCentre("13800000001", "teacher123");
        clickCentreItem(R.string.person_my_course);
        assertTrue(AppRun.runUntil(() -> AppRun.visibleTexts(app.get()).contains("日语入门"), 10000));
        clickText("日语入门");
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.mylessons.LessonDetailPage.class, 10000));
        answerNextSelector(R.id.positiveButton);
        app.get().findViewById(R.id.closeLessonButton).performClick();
        String ok = app.get().getString(R.string.my_lesson_close_course_ok);
        assertTrue(AppRun.runUntil(() -> ok.equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())), 10000));
        assertEquals(2, flagOf(1004));
        assertEquals(0, flagOf(1001));
    }

    @Test
    public void onlyTheSellerOpensOrClosesACourse() throws Exception {
        AppRun.loginAs("13800000001", "teacher123");
        assertEquals(2500, com.evlanix.valtevo.model.MyLessonRequest.closeCourse(1002));   // 李老师's course
        assertEquals(0, com.evlanix.valtevo.model.MyLessonRequest.closeCourse(1001));
        assertEquals(2, flagOf(1001));
        assertEquals(0, com.evlanix.valtevo.model.MyLessonRequest.openCourse(1001));
        assertEquals(0, flagOf(1001));
    }

    @Test
    public void aSuggestionNeedsText() throws Exception {
        AppRun.loginAs("13800000002", "student123");
        assertEquals(2500, com.evlanix.valtevo.model.MyLessonRequest.submitSuggestion(101, "  "));
        assertEquals(0, com.evlanix.valtevo.model.MyLessonRequest.submitSuggestion(101, "more speaking"));
    }

    @Test
    public void aTeacherCannotApplyAgainAndTheCityMustTakeApplications() throws Exception {
        AppRun.loginAs("13800000001", "teacher123");
        org.json.JSONObject r = com.evlanix.net.HttpClient.instance().getJSONObject("/user/upgrade_as_teacher", null, null);
        assertEquals(2500, r.optInt("code"));
        AppRun.loginAs("13800000002", "student123");
        java.util.Map<String, Object> p = new java.util.HashMap<>();
        p.put("city_id", 500100);   // 重庆 takes no applications
        r = com.evlanix.net.HttpClient.instance().getJSONObject("/user/upgrade_as_teacher", p, null);
        assertEquals(2500, r.optInt("code"));
    }

    @Test
    public void interviewIsAskedOnlyForTemplatesInTraining() throws Exception {
        AppRun.loginAs("13800000001", "teacher123");
        assertEquals(2500, com.evlanix.valtevo.model.MyLessonRequest.applyInterview4Course(java.util.Arrays.asList(202)));
        assertEquals(0, com.evlanix.valtevo.model.MyLessonRequest.applyInterview4Course(java.util.Arrays.asList(201)));
        org.json.JSONArray asked = com.evlanix.valtevo.model.MyLessonRequest.getRequestedCourseTemplates();
        assertEquals(5, asked.getJSONObject(0).optInt("status"));
        assertEquals(1, asked.getJSONObject(1).optInt("status"));
    }

    }
