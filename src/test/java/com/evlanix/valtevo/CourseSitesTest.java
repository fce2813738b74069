/*
 * Signs in as a teacher, opens one of his courses from My lessons, and goes through its location
 * button to the multi-site chooser, whose map markers are the city's sites. The tests toggle
 * markers and read the page's selection, then check through MyLessonRequest what the backend
 * stored. They also try a save left with no site and saves the backend must refuse. openChooser
 * hands back the map whose markers the tests click; selected and saveRefused are shared by both
 * tests.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.personalcenter.mylessons.LessonDetailPage;
import com.evlanix.valtevo.gui.page.sitepages.MultiSiteChooserPage;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A teacher sets where his course is held: my lessons, the course, its location button, the sites of the city on the map. */
@Config(shadows = ModalShadow.class, instrumentedPackages = ModalShadow.CLASS)
public class CourseSitesTest extends MessagesRun {

    /**
     * Returns the chooser's map only after its page has shown and had half a second to place the
     * markers.
     */
    BaiduMap openChooser() throws Exception {
        startAs("13800000001", "teacher123");
        openPersonalItem(PersonalCenterItemBean.ItemType.ID_MY_LESSON);
        assertTrue("my lessons", waitFor(() -> CoursesRun.find(activity.getWindow().getDecorView(), "英语口语") != null, 10000));
        View item = CoursesRun.find(activity.getWindow().getDecorView(), "英语口语");
        while (!item.isClickable()) item = (View) item.getParent();
        AppRun.tap(item);
        assertTrue(AppRun.pageShown(LessonDetailPage.class, 10000));
        TextView location = (TextView) activity.findViewById(R.id.location_button);
        // the course's sites and the city's come in the background: the user waits for the loading windows to go
        assertTrue("its sites loaded", AppRun.settled(() -> activity.getString(R.string.my_lesson_course_detail_change_location_hint)
                .equals(location.getText().toString()), 10000));
        // Set before the tap, so a dialog raised by it is answered with its confirm button.
        ModalShadow.answer(R.id.confirmBtn);
        assertTrue(AppRun.tap(location));
        assertTrue(AppRun.pageShown(MultiSiteChooserPage.class, 10000));
        // A condition that never holds turns waitFor into a plain 500 ms pause.
        waitFor(() -> false, 500);
        return AppRun.siteMap(activity, 2);
    }

    static List<Integer> selected() {
        List<Integer> ids = new ArrayList<>();
        for (SiteInformation s : ((MultiSiteChooserPage) PageActivity.getCurrentPage()).getSelectedSiteInformations()) ids.add(s.getId());
        // Sorted so the result does not depend on the order the page keeps its selection:
        // selecting 2 then 1 still gives "[1, 2]".
        java.util.Collections.sort(ids);
        return ids;
    }

    static String address(Marker m) {
        return LessonSiteTest.address(m);
    }

    @Test
    public void aTeacherChangesTheSitesOfHisCourse() throws Exception {
        BaiduMap map = openChooser();
        List<Marker> markers = map.getMarkers();
        // Both markers belong to the course's city, and both start selected.
        assertEquals("the sites of Chengdu", 2, markers.size());
        assertEquals("[1, 2]", selected().toString());                 // the course's sites now
        assertEquals("成都市锦江区春熙路1号", address(markers.get(0)));
        // The first marker is the one whose address was checked just above, so clicking it removes
        // site 1.
        map.performMarkerClick(markers.get(0));                          // unselect 春熙路
        assertEquals("[2]", selected().toString());
        // The right action-bar button saves the selection and returns to the lesson page.
        AppRun.tap(activity.findViewById(R.id.action_bar_right_image_button));
        assertTrue(AppRun.pageShown(LessonDetailPage.class, 10000));
        assertTrue("saved", waitFor(() -> activity.getString(R.string.my_lesson_change_site_ok).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Read back from the backend: course 1001 now holds only site 2.
        org.json.JSONArray now = com.evlanix.valtevo.model.MyLessonRequest.getSelfOperatedSites(1001);
        assertEquals(1, now.length());
        assertEquals(2, now.getJSONObject(0).optInt("id"));
    }

    @Test
    public void aCourseKeepsAtLeastOneSite() throws Exception {
        BaiduMap map = openChooser();
        // Each marker is clicked once; both started selected, so both end unselected.
        for (Marker m : map.getMarkers()) map.performMarkerClick(m);  // unselect both
        assertEquals("[]", selected().toString());
        // Going back with nothing selected is refused: a toast, the chooser stays, and the backend
        // keeps both sites.
        PageActivity.goPreviousPage();
        waitFor(() -> false, 300);
        assertEquals(activity.getString(R.string.my_lesson_open_lesson_need_choose_one_site), ShadowToast.getTextOfLatestToast());
        assertTrue("stays", PageActivity.getCurrentPage() instanceof MultiSiteChooserPage);
        assertEquals(2, com.evlanix.valtevo.model.MyLessonRequest.getSelfOperatedSites(1001).length());
        // Another teacher's course, or a site of another city, is refused by the backend.
        assertTrue(saveRefused(1002, 1));
        assertTrue(saveRefused(1001, 3));
        // No sites at all must be refused too.
        assertTrue(saveRefused(1001));
    }

    /**
     * Counts as refused when the save returns anything but 0 or throws; only a 0 result counts as
     * accepted.
     */
    static boolean saveRefused(int course, Integer... sites) {
        try {
            return com.evlanix.valtevo.model.MyLessonRequest.saveCourse(course, java.util.Arrays.asList(sites)) != 0;
        } catch (Exception e) {
            return true;
        }
    }
}
