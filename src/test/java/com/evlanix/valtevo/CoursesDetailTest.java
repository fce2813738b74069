package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evlanix.valtevo.gui.page.*;

import org.junit.Test;

/** A course of the list opens its detail page, and its description opens the comments. */
public class CoursesDetailTest extends CoursesRun {
    @Test
    public void aCourseOpensItsDetailAndComments() {
        assertTrue(waitFor("语言"));
        click("语言");
        assertTrue(waitFor("英语口语"));
        click("英语口语");
        assertTrue(AppRun.pageShown(CourseSearchPage.class, 10000));
        AppRun.runUntil(() -> false, 5000);
        System.out.println("LIST " + AppRun.visibleTexts(activity));
        assertTrue(waitFor("英语口语"));
        click("英语口语");
        assertTrue(AppRun.pageShown(CourseDetailPage.class, 10000));
        assertTrue(AppRun.visibleTexts(activity).toString(), waitFor("日常交流与旅行英语"));
        click("日常交流与旅行英语");
        assertTrue(AppRun.pageShown(CommentViewPage.class, 10000));
        System.out.println(AppRun.visibleTexts(activity));
    }
}
