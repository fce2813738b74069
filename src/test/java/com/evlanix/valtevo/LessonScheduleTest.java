/*
 * Robolectric tests of a teacher's lesson schedule, reached from the personal centre. The teacher
 * signs in at a lesson about to start using a mocked location. Each sign-in test first adds a
 * weekly lesson 10 minutes ahead through TeachingApi. It then sets LocationClient's mock location,
 * opens the schedule and taps the first visible sign-in mark. The outcome is read from the dialogs
 * recorded by ModalShadow and from the backend's "attended_lessons". Other tests open a student's
 * study history from a schedule row, and check through the model API that a teacher sees only
 * lessons taken with him.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.evlanix.valtevo.gui.page.personalcenter.LessonSchedulePage;
import com.evlanix.valtevo.gui.page.personalcenter.PersonalCenterPageV2;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import backend.TeachingApi;

/** The teacher's lesson schedule from the personal centre, and signing in at a lesson about to start. */
public class LessonScheduleTest extends TeachingRun {

    @After
    public void noLocation() {
        // The mock location is static, so it is cleared after each test and the next one starts
        // without a fix.
        LocationClient.setMockLocation(null);
    }

    /** 英语口语 gets a weekly lesson 10 minutes from now, at 春熙路 (site 1). */
    void lessonSoon() {
        Calendar at = Calendar.getInstance();
        // Ten minutes ahead puts the lesson among those the schedule offers to sign in.
        at.add(Calendar.MINUTE, 10);
        TeachingApi.addWeeklyLesson(server, 1001, at);
    }

    AdapterView<?> openSchedule() throws Exception {
        startAs("13800000001", "teacher123");
        // The custom action bar's right button opens the personal centre.
        assertTrue(AppRun.tap(activity.getActionBar().getCustomView().findViewById(R.id.action_bar_right_button)));
        assertTrue(AppRun.pageShown(PersonalCenterPageV2.class, 5000));
        AppRun.tap(page().findViewById(R.id.lessonSchedule));
        assertTrue(AppRun.pageShown(LessonSchedulePage.class, 5000));
        // Filled rows are checked before returning.
        AdapterView<?> list = (AdapterView<?>) page().findViewById(R.id.listView);
        assertTrue(waitFor(() -> AppRun.visibleTexts(activity).contains("英语口语"), 10000));
        return list;
    }

    /** The sign-in mark of the first row that shows one. */
    static View signInMark(AdapterView<?> list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a mark, or with a hidden one, are skipped, and null means no row offers
            // sign-in.
            View mark = list.getChildAt(i).findViewById(R.id.imageViewSignIn);
            if (mark != null && mark.getVisibility() == View.VISIBLE) return mark;
        }
        return null;
    }

    @Test
    public void teacherSignsInAtHisNextLesson() throws Exception {
        lessonSoon();
        LocationClient.setMockLocation(new BDLocation(30.6577, 104.0810, "成都", "春熙路"));   // ~50 m from the site
        AdapterView<?> list = openSchedule();
        java.util.List<String> texts = AppRun.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("日语入门") && texts.contains("成都市锦江区春熙路1号"));
        View mark = signInMark(list);
        assertTrue("only the lesson about to start can be signed in", mark != null);
        assertTrue(AppRun.tap(mark));
        String ok = activity.getString(R.string.sign_in_ok);
        assertTrue(waitFor(() -> ModalShadow.texts().contains(ok), 10000));
        assertEquals(1, TeachingApi.kept(server, "attended_lessons").size());
        // The stored lesson id divided by 100000 gives its course. For example, 100100007 / 100000
        // = 1001.
        int lesson = TeachingApi.kept(server, "attended_lessons").getIntValue(0);
        assertEquals(1001, lesson / 100000);
    }

    @Test
    public void signingInFarFromTheSiteOrWithoutAFixFails() throws Exception {
        lessonSoon();
        // The location is Beijing, far from the Chengdu site.
        LocationClient.setMockLocation(new BDLocation(39.9087, 116.3975, "北京", "天安门"));
        AdapterView<?> list = openSchedule();
        AppRun.tap(signInMark(list));
        assertTrue(waitFor(() -> ModalShadow.texts().contains("离上课地点太远"), 10000));
        // no fix: after the locating time runs out the app says so and the backend refuses
        LocationClient.setMockLocation(null);
        AppRun.tap(signInMark(list));
        assertTrue(waitFor(() -> ModalShadow.texts().contains("无法确定您的位置"), 30000));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.sign_in_tip_locate_failed)));
        // Neither attempt was stored.
        assertEquals(0, TeachingApi.kept(server, "attended_lessons").size());
    }

    /** From a lesson's students on the schedule to one student's lessons with this teacher. */
    @Test
    public void teacherOpensAStudentsStudyHistoryFromTheSchedule() throws Exception {
        AdapterView<?> list = openSchedule();
        View row = null;
        // The loop stops at the first row whose texts include the course name.
        for (int i = 0; i < list.getChildCount() && row == null; i++)
            if (textsOf(list.getChildAt(i)).contains("英语口语")) row = list.getChildAt(i);
        // the lesson's students show on tapping it
        assertTrue(AppRun.tap(row.findViewById(R.id.viewInfo)));
        // A final copy is made for the lambda.
        final View tapped = row;
        assertTrue(waitFor(() -> textsOf(tapped).contains("小明"), 5000));
        View avatar = row.findViewById(R.id.imageViewAvatar1);
        assertTrue(AppRun.tap(avatar));
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.StudyHistoryPage.class, 5000));
        assertTrue(waitFor(() -> AppRun.visibleTexts(activity).contains("英语口语"), 10000));
        // 小明's two lessons of 英语口语 with him, newest first
        java.util.List<String> texts = AppRun.visibleTexts(activity);
        // The newer date must come before the older one in screen order.
        assertTrue(texts.toString(), texts.indexOf("12-12 09:00-10:30") >= 0 && texts.indexOf("12-12 09:00-10:30") < texts.indexOf("12-05 09:00-10:30"));
        assertTrue(texts.contains("王老师"));
    }

    @Test
    public void aTeacherSeesOnlyTheLessonsAStudentTookWithHim() throws Exception {
        AppRun.loginAs("13800000003", "teacher123");   // 李老师
        // Another teacher gets none of this student's lessons.
        assertEquals(0, com.evlanix.valtevo.model.CourseRequest.getBuyerHistoryLessons(0, 3, 0, 10).getJSONArray("lessons").length());
        AppRun.loginAs("13800000001", "teacher123");
        assertEquals(2, com.evlanix.valtevo.model.CourseRequest.getBuyerHistoryLessons(0, 3, 0, 10).getJSONArray("lessons").length());
        // Changing the third argument from 0 to 1 leaves one of the two lessons.
        assertEquals(1, com.evlanix.valtevo.model.CourseRequest.getBuyerHistoryLessons(0, 3, 1, 10).getJSONArray("lessons").length());
        // With 5 in place of 3 as the second argument, the list is empty.
        assertEquals(0, com.evlanix.valtevo.model.CourseRequest.getBuyerHistoryLessons(0, 5, 0, 10).getJSONArray("lessons").length());
    }
}
