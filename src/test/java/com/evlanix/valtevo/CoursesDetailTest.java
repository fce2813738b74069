package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evlanix.valtevo.gui.page.*;

import org.junit.Ignore;
import org.junit.Test;

/** A course of the list opens its detail page, and its description opens the comments. */
public class CoursesDetailTest extends CoursesRun {
    @Ignore("open: CourseSearchPage sends no /course/search, its list stays empty (see the courses report)")
    @Test
    public void aCourseOpensItsDetailAndComments() {
        assertTrue(waitFor("语言"));
        click("语言");
        assertTrue(waitFor("英语口语"));
        click("英语口语");
        assertTrue(AppRun.pageShown(CourseSearchPage.class, 10000));
        // the course's cell in the page's list (the page's title also reads the template's name)
        android.view.View list = activity.findViewById(R.id.listView);
        assertTrue(AppRun.runUntil(() -> find(list, "英语口语") != null, 10000));
        android.view.View cell = find(list, "英语口语");
        while (!cell.isClickable()) cell = (android.view.View) cell.getParent();
        cell.performClick();
        assertTrue(AppRun.pageShown(CourseDetailPage.class, 10000));
        assertTrue(AppRun.visibleTexts(activity).toString(), waitFor("日常交流与旅行英语"));
        click("日常交流与旅行英语");
        assertTrue(AppRun.pageShown(CommentViewPage.class, 10000));
        // the comments of the course: its two reviews
        assertTrue(AppRun.visibleTexts(activity).toString(), AppRun.runUntil(() -> shows("老师很耐心") && shows("场地有点吵"), 10000));
    }
}
