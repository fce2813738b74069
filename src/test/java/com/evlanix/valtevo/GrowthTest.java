/*
 * Drives the growth centre from the personal centre against the test backend. For a student it
 * checks the stage counts of each course, paging between courses and opening a teacher's note on a
 * lesson taken. For a teacher it checks the taught time per course, the name pager and the linked
 * pager moving together, and the manual's web page. One test calls GrowthRequest directly to show
 * that stage counts follow the logged-in user. Login, page lookup and waits come from TeachingRun.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.evlanix.valtevo.gui.page.CommonWebViewPage;
import com.evlanix.valtevo.gui.page.personalcenter.PersonalCenterPageV2;
import com.evlanix.valtevo.gui.page.personalcenter.StudentGrowthCenter;
import com.evlanix.valtevo.model.GrowthRequest;
import com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean;

import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The student's growth centre (stages of each course by the lessons taken) and the teacher manual. */
public class GrowthTest extends TeachingRun {

    @Test
    public void studentSeesHowFarHeGotInEachCourse() throws Exception {
        startAs("13800000002", "student123");
        openPersonalItem(PersonalCenterItemBean.ItemType.ID_GROWTH_CENTER);
        assertTrue(AppRun.pageShown(StudentGrowthCenter.class, 10000));
        // 英语口语: two lessons taken, so two of the four Starter lessons; Traveller not reached
        assertTrue(waitFor(() -> AppRun.visibleTexts(activity).contains("Starter"), 10000));
        // The texts are read once so the assertion's message shows the very list that was checked.
        java.util.List<String> texts = AppRun.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("英语口语") && texts.contains("2/4") && texts.contains("0/6")
                && texts.contains("Greetings and daily phrases"));
        // the next course has no stages
        AppRun.tap(page().findViewById(R.id.viewGoNext));
        // The no-stage text comes from the app's resources, so the check follows whatever wording
        // the strings hold.
        String none = activity.getString(R.string.no_stage_here);
        assertTrue(waitFor(() -> AppRun.visibleTexts(activity).contains(none), 10000));
        // Starter must be gone, so the page replaced the first course's stages rather than adding
        // the empty text beside them.
        assertFalse(AppRun.visibleTexts(activity).contains("Starter"));
        // Going back must bring the first course's counts back, which the wait on 2/4 checks.
        AppRun.tap(page().findViewById(R.id.viewGoBack));
        assertTrue(waitFor(() -> AppRun.visibleTexts(activity).contains("2/4"), 10000));
    }

    /** A note the teacher wrote on a lesson the student took opens from the growth centre's list. */
    @Test
    public void studentReadsATeachersNoteFromTheGrowthCentre() throws Exception {
        // The note is written as the teacher before the student's login replaces the session, so
        // it belongs to the teacher's side of the lesson the student took.
        AppRun.loginAs("13800000001", "teacher123");
        java.util.Map<String, Object> note = new java.util.HashMap<String, Object>();
        note.put("lesson_id", 5002);
        note.put("buyer_id", 3);
        note.put("content", "Practise the past tense");
        note.put("review", "Spoke clearly");
        com.evlanix.valtevo.model.NotesRequest.updateArchivesAsSeller(note);
        startAs("13800000002", "student123");
        openPersonalItem(PersonalCenterItemBean.ItemType.ID_GROWTH_CENTER);
        assertTrue(AppRun.pageShown(StudentGrowthCenter.class, 10000));
        // The list row shows the lesson's time span as TimeSpanUtil formats it, so the expected
        // text is built the same way rather than written out.
        String lesson = com.evlanix.android.utils.TimeSpanUtil.parseFullTimeSpanString("2026-12-12 09:00:00", "2026-12-12 10:30:00");
        assertTrue(shows(lesson));
        tapText(lesson);
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.StudentNotePagerPage.class, 10000));
        assertTrue(shows("Practise the past tense"));
        assertTrue(shows("Spoke clearly"));
    }

    @Test
    public void teacherSeesTheTeachingTimeOfEachOfHisCourses() throws Exception {
        startAs("13800000001", "teacher123");
        openPersonalItem(PersonalCenterItemBean.ItemType.ID_GROWTH_CENTER);
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.GrowthCenter.class, 10000));
        // The view is looked up once; the lambda below rereads its text on each poll until it
        // reaches 50/60.
        android.widget.TextView time = (android.widget.TextView) page().findViewById(R.id.timeText);
        // 英语口语: 3000 minutes taught, 50 hours of the first band's 60
        assertTrue(time.getText().toString(), waitFor(() -> "50/60".equals(time.getText().toString()), 10000));
        assertTrue(AppRun.visibleTexts(activity).containsAll(java.util.Arrays.asList("英语口语", "日语入门")));
        assertEquals(1, ((android.widget.ImageView) page().findViewById(R.id.expTimeLevelImageView)).getDrawable().getLevel());
        // the next course, 日语入门: 1200 minutes; the linked pager follows
        AppRun.tap(page().findViewById(R.id.right_btn));
        assertTrue(time.getText().toString(), waitFor(() -> "20/60".equals(time.getText().toString()), 10000));
        android.support.v4.view.ViewPager linkedPager = (android.support.v4.view.ViewPager) page().findViewById(R.id.lessonNameAssiciableViewPager);
        // the screen draws its frames while the name pager scrolls: the linked pager follows it
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
        assertTrue(linkedPager.getScrollX() + "", waitFor(() -> {
            activity.getWindow().getDecorView().draw(screen);
            // The scroll offset equals one page width only once the linked pager has settled on
            // item 1, not while it is midway.
            return linkedPager.getCurrentItem() == 1 && linkedPager.getScrollX() == linkedPager.getWidth();
        }, 10000));
        // no course after the last
        AppRun.tap(page().findViewById(R.id.right_btn));
        // Tapping right on the last of the two courses leaves the name pager on index 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) page().findViewById(R.id.lessonNameViewPager)).getCurrentItem());
    }

    @Test
    public void stagesCountOnlyMyLessonsOfThatTemplate() throws Exception {
        AppRun.loginAs("13800000001", "teacher123");   // took no lessons
        // loadCourseStage gives the template's levels and the logged-in user's lessons of it: the
        // teacher sees the same two levels with a count of 0, the student a count of 2, and
        // template 102 has no levels at all.
        JSONObject stages = GrowthRequest.loadCourseStage(101);
        assertEquals(2, stages.getJSONArray("course_levels").length());
        assertEquals(0, stages.getInt("lesson_count"));
        AppRun.loginAs("13800000002", "student123");
        assertEquals(2, GrowthRequest.loadCourseStage(101).getInt("lesson_count"));
        assertEquals(0, GrowthRequest.loadCourseStage(102).getJSONArray("course_levels").length());
    }

    @Test
    public void teacherOpensTheManualFromThePersonalCentre() throws Exception {
        startAs("13800000001", "teacher123");
        assertTrue(AppRun.tap(activity.getActionBar().getCustomView().findViewById(R.id.action_bar_right_button)));
        assertTrue(AppRun.pageShown(PersonalCenterPageV2.class, 5000));
        // the teacher's centre shows the manual's image button on its bar
        assertTrue(AppRun.tap(activity.getActionBar().getCustomView().findViewById(R.id.action_bar_right_image_button)));
        assertTrue(AppRun.pageShown(CommonWebViewPage.class, 5000));
        assertEquals(activity.getString(R.string.person_teacher_manual), activity.getTitle().toString());
        // The manual page's WebView carries the id registerPolicyTextView.
        WebView web = (WebView) page().findViewById(R.id.registerPolicyTextView);
        // Robolectric's WebView loads nothing and only records the URL, so the page's content is
        // fetched below from the same URL.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://localhost/mobile/docs/manual.html", url);
        // try-with-resources closes the stream even when the assertion fails.
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<title>Teacher manual</title>"));
        }
    }
}
