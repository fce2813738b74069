/*
 * From a course's detail page, taps the description to open its comments, checks which reviews
 * show under the default tab and then under the middle tab.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlanix.valtevo.gui.page.*;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The detail page's description opens the course's comments. */
@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class CoursesCommentsTest extends CoursesRun {
    @Test
    public void aCoursesDescriptionOpensItsComments() {
        CoursesDetailTest.openCourse(this, "语言", "英语口语", "Rmb150");
        assertTrue(MessagesRun.waitFor(() -> shows("十年英语教学经验"), 10000));
        // The description text itself takes the tap.
        click("十年英语教学经验");
        assertTrue(AppRun.pageShown(CommentViewPage.class, 10000));
        // the good reviews first: one of the course's two, and not the piano course's one
        assertTrue(AppRun.visibleTexts(activity).toString(), MessagesRun.waitFor(() -> shows("老师很耐心"), 10000));
        assertTrue(shows("小明"));
        assertFalse(shows("场地有点吵"));
        assertFalse(shows("孩子很喜欢"));
        // the middle ones: the other review with the teacher's answer
        AppRun.tap(activity.findViewById(R.id.commentMiddleLayout));
        assertTrue(AppRun.visibleTexts(activity).toString(), MessagesRun.waitFor(() -> shows("场地有点吵") && !shows("老师很耐心"), 10000));
        // The answer shows as a single text: the explanation label followed directly by the
        // teacher's reply.
        assertTrue(AppRun.visibleTexts(activity).toString(), shows(activity.getString(R.string.string_explaination) + "下次换安静的场地"));
    }
}
