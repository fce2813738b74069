/*
 * Drives the course page's site choosing against the backend through Robolectric. openChooser and
 * openRangeChooser log in, open a course and tap its location button. Each test then works on the
 * Baidu map the chooser shows, by tapping markers, map points, the address box or the action bar
 * tick, and checks what the course page's location button shows afterwards. Dialogs are answered
 * ahead of time with ModalShadow.answer, which has to be called before the tap that shows them.
 * MessagesRun.waitFor with a condition that is always false serves as a plain pause that keeps the
 * main looper's clock moving.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.CourseDetailPage;
import com.evlanix.valtevo.gui.page.sitepages.CheckSiteInformationPage;
import com.evlanix.valtevo.gui.page.sitepages.LessonRangeSiteChooserPage;
import com.evlanix.valtevo.gui.page.sitepages.RecommendSiteChooserPage;
import com.baidu.mapapi.model.LatLng;
import com.evlanix.valtevo.model.beans.SiteInformation;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The course page's site chooser: the backend's sites of the course on the map, one tapped shows its info, the tick returns it. */
@Config(shadows = ModalShadow.class, instrumentedPackages = ModalShadow.CLASS)
public class LessonSiteTest extends CoursesRun {

    /**
     * Opens the chooser as the user who is already logged in. The course page must show its
     * teacher before the location button is tapped. The 2 passed to AppRun.siteMap matches the two
     * sites the first test counts.
     */
    BaiduMap openChooser() {
        CoursesDetailTest.openCourse(this, "语言", "英语口语", "Rmb150");
        assertTrue(MessagesRun.waitFor(() -> shows("王老师"), 10000));
        assertTrue(AppRun.tap(activity.findViewById(R.id.locationButtonLayout)));
        assertTrue(AppRun.pageShown(RecommendSiteChooserPage.class, 10000));
        // A fixed 500 ms pause: the condition never holds, so waitFor only runs the looper for
        // that long and lets delayed posts come due.
        MessagesRun.waitFor(() -> false, 500);
        return AppRun.siteMap(activity, 2);
    }

    /**
     * The chooser keeps each marker's SiteInformation under "site_info" in its extra info bundle.
     * A marker without that entry gets null from getSerializable and fails here with a
     * NullPointerException.
     */
    static String address(Marker m) {
        return ((SiteInformation) m.getExtraInfo().getSerializable("site_info")).getAddress();
    }

    @Test
    public void chooseALessonSiteFromTheCoursePage() throws Exception {
        AppRun.loginAs("13800000002", "student123");
        BaiduMap map = openChooser();
        // The toast read here is the one the chooser shows as it opens, before any tap on the map.
        assertEquals(activity.getString(R.string.str_only_recommend_site_allowed), ShadowToast.getTextOfLatestToast());
        List<Marker> markers = map.getMarkers();
        assertEquals("the course's two sites", 2, markers.size());
        // The test relies on the markers coming back in the order of the course's sites.
        assertEquals("成都市锦江区春熙路1号", address(markers.get(0)));
        assertEquals("成都市青羊区天府广场", address(markers.get(1)));
        assertFalse(activity.findViewById(R.id.siteInfoView).isShown());
        // A first tap on a marker selects its site and returns true; the next test shows that a
        // second tap on the same marker returns false.
        assertTrue(map.performMarkerClick(markers.get(1)));
        MessagesRun.waitFor(() -> false, 300);
        assertTrue(activity.findViewById(R.id.siteInfoView).isShown());
        assertTrue(AppRun.visibleTexts(activity).toString(), shows("场地费20元"));
        // The right image button of the action bar is the tick. It closes the chooser, and the
        // course page's location button then shows the chosen site.
        AppRun.tap(activity.findViewById(R.id.action_bar_right_image_button));
        assertTrue(AppRun.coursePageShown(CourseDetailPage.class, 10000));
        MessagesRun.waitFor(() -> false, 500);
        String shown = ((TextView) activity.findViewById(R.id.location_button)).getText().toString();
        assertTrue(shown, shown.contains("天府广场"));
    }

    @Test
    public void aSiteTappedAgainOrLeftWithoutTheTickIsNotChosen() throws Exception {
        AppRun.loginAs("13800000002", "student123");
        BaiduMap map = openChooser();
        Marker first = map.getMarkers().get(0);
        assertTrue(map.performMarkerClick(first));
        MessagesRun.waitFor(() -> false, 300);
        assertTrue(shows("场地免费"));
        // Tapping the marker that is already selected deselects it, so the call returns false and
        // the info view hides.
        assertFalse("tapped again: deselected", map.performMarkerClick(first));
        MessagesRun.waitFor(() -> false, 300);
        assertFalse(activity.findViewById(R.id.siteInfoView).isShown());
        // The site is selected again, but the page is left with goPreviousPage instead of the
        // tick, so the location button must keep its default prompt.
        assertTrue(map.performMarkerClick(first));
        PageActivity.goPreviousPage();                                    // back, no tick
        assertTrue(AppRun.coursePageShown(CourseDetailPage.class, 10000));
        MessagesRun.waitFor(() -> false, 500);
        assertEquals(activity.getString(R.string.choose_lesson_location),
                ((TextView) activity.findViewById(R.id.location_button)).getText().toString());
    }

    @Test
    public void theTeacherChoosesNoSiteForHisOwnCourse() throws Exception {
        AppRun.loginAs("13800000001", "teacher123");
        CoursesDetailTest.openCourse(this, "语言", "英语口语", "Rmb150");
        assertTrue(MessagesRun.waitFor(() -> shows("十年英语教学经验"), 10000));
        AppRun.tap(activity.findViewById(R.id.locationButtonLayout));
        MessagesRun.waitFor(() -> false, 500);
        assertEquals(activity.getString(R.string.cant_operate_owned_lesson), ShadowToast.getTextOfLatestToast());
        assertTrue(PageActivity.getCurrentPage() instanceof CourseDetailPage);
    }

    /** A student opens the site chooser of 张老师's 钢琴启蒙 from its course page; its range tips are answered with their confirm. */
    void openRangeChooser() throws Exception {
        AppRun.loginAs("13800000002", "student123");
        CoursesDetailTest.openCourse(this, "音乐", "钢琴启蒙", "Rmb260");
        assertTrue(MessagesRun.waitFor(() -> shows("张老师"), 10000));
        // Registered before the tap because the range tips dialog appears as soon as the chooser
        // opens.
        ModalShadow.answer(R.id.confirmBtn);   // the range tips the chooser shows
        assertTrue(AppRun.tap(activity.findViewById(R.id.locationButtonLayout)));
        assertTrue(AppRun.pageShown(LessonRangeSiteChooserPage.class, 10000));
    }

    /** A course whose teacher has a range (张老师's 钢琴启蒙, 1 km round 春熙路): its sites and range on the map; only a place inside counts. */
    @Test
    public void aRangeCoursesSiteIsChosenInsideTheTeachersRange() throws Exception {
        openRangeChooser();
        assertTrue("the range tips", MessagesRun.waitFor(() -> ModalShadow.texts().toString().contains(activity.getString(R.string.range_site_tips_desc)), 3000));
        BaiduMap map = AppRun.siteMap(activity, 1);
        // The teacher's range is drawn as one circle, next to the course's single official site
        // marker.
        assertEquals(1, SitesTest.circles(map));
        assertEquals("成都市锦江区春熙路1号", address(map.getMarkers().get(0)));
        // A place the geocoder names far outside the range (天安门): not chosen, the tick does nothing.
        map.performMapClick(new LatLng(39.9151, 116.4039));
        MessagesRun.waitFor(() -> false, 800);
        // A place outside the range is answered with the invalid-address toast. Afterwards the
        // tick leaves the chooser open, as the instanceof check shows.
        assertEquals(activity.getString(R.string.range_site_selected_invalid_addr), ShadowToast.getTextOfLatestToast());
        AppRun.tap(activity.findViewById(R.id.action_bar_right_image_button));
        MessagesRun.waitFor(() -> false, 300);
        assertTrue(PageActivity.getCurrentPage() instanceof LessonRangeSiteChooserPage);
        // The official site inside the range is.
        assertTrue(map.performMarkerClick(map.getMarkers().get(0)));
        MessagesRun.waitFor(() -> false, 300);
        AppRun.tap(activity.findViewById(R.id.action_bar_right_image_button));
        assertTrue(AppRun.coursePageShown(CourseDetailPage.class, 10000));
        MessagesRun.waitFor(() -> false, 500);
        String shown = ((TextView) activity.findViewById(R.id.location_button)).getText().toString();
        assertTrue(shown, shown.contains("春熙路"));
    }

    /** The same chooser's address box: empty, a tap lists the user's own addresses; a typed address gets the place search's suggestions, and the one tapped inside the range is chosen. */
    @Test
    public void aRangeAddressIsTypedAndChosenFromItsSuggestions() throws Exception {
        openRangeChooser();
        // Waits for the map with its one marker; the returned map is not needed here.
        AppRun.siteMap(activity, 1);
        android.widget.AutoCompleteTextView box = (android.widget.AutoCompleteTextView) activity.findViewById(R.id.addressEditText);
        // the user's own addresses come from the backend in the background
        assertTrue(MessagesRun.waitFor(() -> com.evlanix.android.gui.task.DataCacheManager.sTheOne.getCallResult(
                com.evlanix.valtevo.model.SiteRequest.class, "getOwnDefinedSites", (Object[]) null) != null, 5000));
        MessagesRun.waitFor(() -> false, 300);
        // Tapping the empty box opens its drop-down with the user's own saved addresses.
        assertTrue(AppRun.tap(box));
        assertTrue("my own address listed", MessagesRun.waitFor(() -> box.isPopupShowing()
                && MessagesRun.textsOf(dropDown()).toString().contains("东大街100号"), 5000));
        // Typing starts the place search. The wait needs both the popup showing and a row carrying
        // that name.
        box.setText("太古里");
        assertTrue("suggestions", MessagesRun.waitFor(() -> box.isPopupShowing() && MessagesRun.row(dropDown(), "远洋太古里") != null, 8000));
        View row = MessagesRun.row(dropDown(), "远洋太古里");
        // The row's position is looked up in the drop-down itself, because the suggestion list is
        // rebuilt as results arrive.
        AppRun.tapItem(dropDown(), row, dropDown().getPositionForView(row), 0);
        // Choosing a suggestion fills the box and disables it, so the check waits for both before
        // the tick is tapped.
        assertTrue(box.getText().toString(), MessagesRun.waitFor(() -> box.getText().toString().contains("远洋太古里") && !box.isEnabled(), 3000));
        AppRun.tap(activity.findViewById(R.id.action_bar_right_image_button));
        assertTrue(AppRun.coursePageShown(CourseDetailPage.class, 10000));
        MessagesRun.waitFor(() -> false, 500);
        String shown = ((TextView) activity.findViewById(R.id.location_button)).getText().toString();
        assertTrue(shown, shown.contains("太古里"));
    }

    /**
     * Always returns the most recently created list popup, so it is called afresh each time rather
     * than kept. A popup created later would replace the box's drop-down here.
     */
    static android.widget.ListView dropDown() {
        return org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().getListView();
    }

    /** A group lesson with a seat left on the course page: its join notice names the site, and "check location" shows it on the map. */
    @Test
    public void checkTheSiteOfAGroupLessonFromItsJoinNotice() throws Exception {
        AppRun.loginAs("13800000002", "student123");
        CoursesDetailTest.openCourse(this, "语言", "英语口语", "Rmb150");
        // Waits for the one group lesson block that LeaveMsgTest.blocks picks out with 21.
        assertTrue("the group lesson", MessagesRun.waitFor(() -> LeaveMsgTest.blocks(activity, 21).size() == 1, 10000));
        // A one-element array lets the onShown lambda hand the notice text back to the test.
        String[] notice = {null};
        // onShown runs when a dialog shows. It waits for the notice text to be filled in, because
        // the text may arrive after the dialog is already visible.
        ModalShadow.onShown = d -> {
            TextView t = (TextView) d.findViewById(R.id.noticeTextView);
            MessagesRun.waitFor(() -> t.getText().length() > 0, 5000);
            notice[0] = t.getText().toString();
        };
        // The first answer is cancel. The notice is still captured, and the course page stays.
        ModalShadow.answer(R.id.cancleButton);
        assertTrue(AppRun.tap(LeaveMsgTest.blocks(activity, 21).get(0)));
        MessagesRun.waitFor(() -> false, 300);
        assertTrue(notice[0], notice[0].contains("春熙路"));
        assertTrue("cancelled: stays", PageActivity.getCurrentPage() instanceof CourseDetailPage);
        // The second answer taps the check-location choice, which opens CheckSiteInformationPage.
        ModalShadow.answer(R.id.check_teacher_note_linearlayout);
        assertTrue(AppRun.tap(LeaveMsgTest.blocks(activity, 21).get(0)));
        assertTrue(AppRun.pageShown(CheckSiteInformationPage.class, 10000));
        MessagesRun.waitFor(() -> false, 500);
        BaiduMap map = AppRun.siteMap(activity, 1);
        assertEquals("成都市锦江区春熙路1号", address(map.getMarkers().get(0)));
        // Unlike the chooser, this page shows the site's info from the start.
        assertTrue("its info shown", activity.findViewById(R.id.siteInfoView).isShown() && shows("场地免费"));
        assertTrue(map.performMarkerClick(map.getMarkers().get(0)));     // a tap hides the info, another shows it again
        MessagesRun.waitFor(() -> false, 300);
        assertFalse(activity.findViewById(R.id.siteInfoView).isShown());
        // onShown is static, so it is cleared here to keep the hook out of later tests in the same
        // JVM.
        ModalShadow.onShown = null;
    }
}
