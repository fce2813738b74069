/*
 * Covers the lesson pages of the personal centre against the local backend, using TeachingRun's
 * harness. The UI tests open My lessons or the student's lesson list, tap a title to reach a
 * course's detail or suggestion page, and answer confirmation dialogs in advance through
 * ModalShadow. They then check toasts and the state the backend has stored. The remaining tests
 * call MyLessonRequest directly to check the server's rules: only a course's seller may open,
 * close or relocate it; a suggestion needs text and an existing course; and a course keeps at
 * least one known site.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.evlanix.valtevo.gui.page.personalcenter.MyLessonPage;
import com.evlanix.valtevo.gui.page.personalcenter.mylessons.LessonDetailPage;
import com.evlanix.valtevo.gui.page.personalcenter.mylessons.LessonSuggestionPage;
import com.evlanix.valtevo.gui.page.personalcenter.mylessons.StudentMyLessonPage;
import com.evlanix.valtevo.model.MyLessonRequest;
import com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.TeachingApi;

/** My lessons: the teacher closes and opens a course from its page and advises on it; a student advises on a course. */
public class MyLessonsTest extends TeachingRun {

    /**
     * Scans the logged-in user's applied-course list for the id and returns that entry's flag, or
     * -1 when the id is absent. In these tests 0 follows an open and 2 follows a close.
     */
    static int flagOf(int courseId) throws Exception {
        JSONArray mine = MyLessonRequest.getAppliedCourseList();
        for (int i = 0; i < mine.length(); i++)
            if (mine.getJSONObject(i).optInt("id") == courseId) return mine.getJSONObject(i).optInt("flag");
        return -1;
    }

    /**
     * Polls for up to 10 s until the most recent toast's text equals the string resource. Only the
     * latest toast is compared, so each call should follow the action that raises it.
     */
    boolean toast(int res) {
        final String text = activity.getString(res);
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /**
     * page() is read for each view because the page being shown can change between calls.
     */
    void suggest(String text) {
        ((EditText) page().findViewById(R.id.suggestionDesc)).setText(text);
        AppRun.tap(page().findViewById(R.id.submitSuggestion));
    }

    @Test
    public void teacherClosesOpensAndAdvisesOnALesson() throws Exception {
        startAs("13800000001", "teacher123");
        openPersonalItem(PersonalCenterItemBean.ItemType.ID_MY_LESSON);
        assertTrue(AppRun.pageShown(MyLessonPage.class, 10000));
        // Waiting on one title makes sure the list has loaded before the other titles are checked.
        assertTrue(waitFor(() -> AppRun.visibleTexts(activity).contains("日语入门"), 10000));
        // his open courses, the template he applies for and the one he trains for
        assertTrue(AppRun.visibleTexts(activity).containsAll(java.util.Arrays.asList("英语口语", "民谣吉他", "钢琴启蒙")));
        tapText("日语入门");
        assertTrue(AppRun.pageShown(LessonDetailPage.class, 10000));
        assertTrue(AppRun.visibleTexts(activity).contains("五十音与基础会话"));
        // "no" keeps it open
        ModalShadow.answer(R.id.negativeButton);
        AppRun.tap(page().findViewById(R.id.closeLessonButton));
        // A condition that never holds simply runs the app for 500 ms, giving any request time to
        // finish before the flag is read.
        AppRun.runUntil(() -> false, 500);
        // Course 1004 (日语入门) keeps flag 0, so declining sent no close.
        assertEquals(0, flagOf(1004));
        ModalShadow.answer(R.id.positiveButton);
        AppRun.tap(page().findViewById(R.id.closeLessonButton));
        assertTrue(toast(R.string.my_lesson_close_course_ok));
        assertEquals(2, flagOf(1004));
        // Closing 1004 leaves the teacher's other course, 1001, open.
        assertEquals(0, flagOf(1001));
        // Once the course is closed, the detail page offers the open button.
        assertTrue(waitFor(() -> page().findViewById(R.id.openLessonButton).getVisibility() == View.VISIBLE, 5000));
        ModalShadow.answer(R.id.positiveButton);
        AppRun.tap(page().findViewById(R.id.openLessonButton));
        assertTrue(toast(R.string.my_lesson_open_course_ok));
        assertEquals(0, flagOf(1004));
        // The close tip appears among the recorded dialog texts, so the confirmation showed it.
        assertTrue(ModalShadow.texts().contains(activity.getString(R.string.my_lesson_course_detail_close_lesson_tips)));

        AppRun.tap(page().findViewById(R.id.lessonSuggestionButton));
        assertTrue(AppRun.pageShown(LessonSuggestionPage.class, 10000));
        suggest("Add a listening part");
        assertTrue(toast(R.string.my_lesson_suggestion_submit_ok));
        // Submitting returns to the detail page the suggestion page was opened from.
        assertTrue("back on the lesson", waitFor(() -> PageShown.is(LessonDetailPage.class), 5000));
        // The advices stored by the backend are copied into org.json form. Exactly one entry means
        // the single submit was stored once.
        JSONArray kept = new JSONArray(TeachingApi.kept(server, "course_advices").toJSONString());
        assertEquals(1, kept.length());
        assertEquals(1004, kept.getJSONObject(0).getInt("course_id"));
        assertEquals("Add a listening part", kept.getJSONObject(0).getString("content"));
    }

    /** A section starts open; one tap on its header folds it, the next opens it again. */
    @Test
    public void aSectionFoldsAtTheFirstTapOnItsHeader() throws Exception {
        startAs("13800000001", "teacher123");
        openPersonalItem(PersonalCenterItemBean.ItemType.ID_MY_LESSON);
        assertTrue(AppRun.pageShown(MyLessonPage.class, 10000));
        assertTrue(waitFor(() -> AppRun.visibleTexts(activity).contains("民谣吉他"), 10000));
        String applications = activity.getString(R.string.my_lesson_applicating_item_caption);
        // isShown is false whenever the container or any of its ancestors is hidden, so it
        // reflects folding.
        assertTrue("open at first", sectionContent(applications).isShown());
        tapItem(applications, R.id.headerCheckBox);
        assertTrue("folded", waitFor(() -> !sectionContent(applications).isShown(), 2000));
        tapItem(applications, R.id.headerCheckBox);
        assertTrue("open again", waitFor(() -> sectionContent(applications).isShown(), 2000));
        // After reopening, the section still lists its course.
        assertTrue(textsOf(sectionContent(applications)).contains("民谣吉他"));
    }

    /** The content of the section whose header reads title. */
    View sectionContent(String title) {
        // Starts at the view showing the title and climbs through parents until one holds a
        // container. That ancestor is the section, and its container is returned.
        View v = viewWithText(activity.getWindow().getDecorView(), title);
        while (v.findViewById(R.id.container) == null) v = (View) v.getParent();
        return v.findViewById(R.id.container);
    }

    @Test
    public void studentAdvisesOnACourseButNotWithAnEmptyText() throws Exception {
        startAs("13800000002", "student123");
        openPersonalItem(PersonalCenterItemBean.ItemType.ID_MY_ACCOUNT_AS_STUDENT);
        assertTrue(AppRun.pageShown(StudentMyLessonPage.class, 10000));
        assertTrue(waitFor(() -> AppRun.visibleTexts(activity).contains("民谣吉他"), 10000));
        tapText("民谣吉他");
        assertTrue(AppRun.pageShown(LessonSuggestionPage.class, 10000));
        // The empty attempt gets its own error toast and stores nothing, so the list checked below
        // holds only the second text.
        suggest("");
        assertTrue(toast(R.string.my_lesson_suggestion_submit_err_empty_content));
        suggest("More songs, please");
        assertTrue(toast(R.string.my_lesson_suggestion_submit_ok));
        assertTrue("back on my lessons", waitFor(() -> PageShown.is(StudentMyLessonPage.class), 5000));
        JSONArray kept = new JSONArray(TeachingApi.kept(server, "course_advices").toJSONString());
        assertEquals(1, kept.length());
        // 202 is the course behind 民谣吉他 in the student's list, and 3 is the logged-in student's
        // id.
        assertEquals(202, kept.getJSONObject(0).getInt("course_id"));
        assertEquals(3, kept.getJSONObject(0).getInt("user_id"));
    }

    @Test
    public void onlyTheSellerOpensOrClosesACourse() throws Exception {
        AppRun.loginAs("13800000001", "teacher123");
        // assertFailed expects the call to be refused. A successful closeCourse or openCourse
        // returns 0.
        assertFailed(() -> MyLessonRequest.closeCourse(1002));   // 李老师's course
        assertEquals(0, MyLessonRequest.closeCourse(1001));
        assertEquals(2, flagOf(1001));
        assertEquals(0, MyLessonRequest.openCourse(1001));
        assertEquals(0, flagOf(1001));
    }

    @Test
    public void aSuggestionNeedsTextAndAKnownCourse() throws Exception {
        AppRun.loginAs("13800000002", "student123");
        // Whitespace-only text counts as empty, and course 999 is unknown. Neither is stored, so
        // the count is 1 after the valid call.
        assertFailed(() -> MyLessonRequest.submitSuggestion(101, "  "));
        assertFailed(() -> MyLessonRequest.submitSuggestion(999, "more speaking"));
        assertEquals(0, MyLessonRequest.submitSuggestion(101, "more speaking"));
        assertEquals(1, TeachingApi.kept(server, "course_advices").size());
    }

    /** 英语口语 is taught at 春熙路 and 天府广场; the teacher keeps only 春熙路 on the site map. */
    @Test
    public void teacherChangesWhereALessonIsTaught() throws Exception {
        openOwnCourse();
        String change = activity.getString(R.string.my_lesson_course_detail_change_location_hint);
        // its sites and the sites it may be taught at come in the background: the user waits for the loading windows to go
        assertTrue("its sites loaded", AppRun.settled(() -> AppRun.visibleTexts(activity).contains(change), 10000));
        // Queued before the tap, so a confirmation raised by the location button gets its confirm
        // button pressed.
        ModalShadow.answer(R.id.confirmBtn);
        AppRun.tap(page().findViewById(R.id.location_button));
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.sitepages.MultiSiteChooserPage.class, 10000));
        com.baidu.mapapi.map.BaiduMap map = ((com.baidu.mapapi.map.MapView) activity.findViewById(R.id.baidu_map_view)).getMap();
        // Two markers, one for each of the course's current sites.
        assertTrue(waitFor(() -> map.getMarkers().size() == 2, 5000));
        java.util.List<com.baidu.mapapi.map.Marker> markers = map.getMarkers();
        // tapping the selected 天府广场 (site 2) takes it off
        com.baidu.mapapi.map.Marker tianfu = null;
        // The marker for 天府广场 is picked by its latitude, accepting anything within 1e-4 degrees of
        // 30.6598.
        for (com.baidu.mapapi.map.Marker m : markers)
            if (Math.abs(m.getPosition().latitude - 30.6598) < 1e-4) tianfu = m;
        map.performMarkerClick(tianfu);   // a tap on a selected site deselects it (and reports false)
        // Gives the deselection 300 ms to take effect before saving.
        waitFor(() -> false, 300);
        // The bar's right image button sends the chosen sites and returns to the lesson page.
        AppRun.tap(activity.findViewById(R.id.action_bar_right_image_button));
        assertTrue(AppRun.pageShown(LessonDetailPage.class, 10000));
        assertTrue(toast(R.string.my_lesson_change_site_ok));
        assertEquals("[1]", TeachingApi.courseSites(server, 1001).toString());
    }

    @Test
    public void aCourseKeepsAtLeastOneKnownSite() throws Exception {
        AppRun.loginAs("13800000001", "teacher123");
        // Three refusals: an empty list, a list with unknown site 99 next to a known one, and
        // another teacher's course. The sites are still [1,2] after all three.
        assertFailed(() -> MyLessonRequest.saveCourse(1001, new java.util.ArrayList<Integer>()));
        assertFailed(() -> MyLessonRequest.saveCourse(1001, java.util.Arrays.asList(1, 99)));
        assertFailed(() -> MyLessonRequest.saveCourse(1002, java.util.Arrays.asList(1)));   // 李老师's
        assertEquals("[1,2]", TeachingApi.courseSites(server, 1001).toString());
        // A single known site is accepted and replaces the whole list.
        assertEquals(0, MyLessonRequest.saveCourse(1001, java.util.Arrays.asList(2)));
        assertEquals("[2]", TeachingApi.courseSites(server, 1001).toString());
    }
}
