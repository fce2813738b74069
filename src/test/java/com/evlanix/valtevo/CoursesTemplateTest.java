/*
 * Walks from the main page's music category to the piano template and checks that CourseSearchPage
 * opens for that one template, with the guitar template's name absent.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.district.DistrictManager;
import com.evlanix.valtevo.gui.page.*;

import org.junit.Test;

/** A category row opens its templates; a template opens the city's courses of it. */
public class CoursesTemplateTest extends CoursesRun {
    @Test
    public void aTemplateOfACategoryOpensItsCoursesInTheCity() {
        assertTrue(waitFor("音乐"));
        click("音乐");
        assertTrue(waitFor("钢琴启蒙"));
        click("钢琴启蒙");
        assertTrue(AppRun.pageShown(CourseSearchPage.class, 10000));
        // The guitar template belongs to the same category, so its absence shows that the page
        // lists this template only and not the whole category.
        assertTrue(AppRun.runUntil(() -> shows("钢琴启蒙") && !shows("民谣吉他"), 10000));   // the page of that template
    }
}
