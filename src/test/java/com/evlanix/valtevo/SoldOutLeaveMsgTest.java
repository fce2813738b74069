/*
 * Drives a student from the guitar course list to a sold-out course's site chooser and on to a
 * left message, checking what the backend stored. The backend's seed is reached through
 * reflection, so a test can change a course before navigating and read booking_requests
 * afterwards. openChooser and leaveMessage split the flow: the first ends on the chooser, the
 * second assumes a place there is already chosen.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.CourseSearchPage;
import com.evlanix.valtevo.gui.page.LeaveMsgToTeacherPage;
import com.evlanix.valtevo.gui.page.SoldOutCourseDetailPage;
import com.evlanix.valtevo.gui.page.sitepages.LeaveMsgToTeacherRangeSiteChooserPage;
import com.evlanix.valtevo.gui.page.sitepages.LeaveMsgToTeacherRecommendSiteChooserPage;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.CoursesSeed;

/**
 * Leave a message to the teacher of a sold-out course: its cell opens the sold-out page, whose "check
 * location" opens the site chooser the course's site_attr selects (the teacher's range, or only the
 * course's own sites); a place chosen there goes on to the leave-message page, then a time and submit.
 */
@Config(shadows = ModalShadow.class, instrumentedPackages = ModalShadow.CLASS)
public class SoldOutLeaveMsgTest extends CoursesRun {

    /** The backend's memory: its seed objects by key. */
    JSONArray backend(String key) throws Exception {
        // Reads the server's private api field, then that object's seed; the returned JSONArray is
        // the live data, so edits to it change what the backend serves.
        java.lang.reflect.Field f = server.getClass().getDeclaredField("api");
        f.setAccessible(true);
        Object api = f.get(server);
        java.lang.reflect.Field seed = api.getClass().getDeclaredField("seed");
        seed.setAccessible(true);
        return ((JSONObject) seed.get(api)).getJSONArray(key);
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    BaiduMap map() {
        return ((MapView) view(R.id.baidu_map_view)).getMap();
    }

    /** From the main page as a student: the guitar list, the sold-out cell at this price, its "check location". */
    void openChooser(String price, Class<?> chooser) throws Exception {
        // Logs in first, so the stored message carries the student's user_id.
        AppRun.loginAs("13800000002", "student123");
        assertTrue(waitFor("音乐"));
        click("音乐");
        assertTrue(waitFor("民谣吉他"));
        click("民谣吉他");
        assertTrue(AppRun.pageShown(CourseSearchPage.class, 10000));
        View list = view(R.id.listView);
        assertTrue(MessagesRun.waitFor(() -> find(list, price) != null, 10000));
        // A sold-out course's cell opens SoldOutCourseDetailPage rather than the normal detail
        // page.
        CoursesSoldOutTest.tapCell(list, price);
        assertTrue(AppRun.coursePageShown(SoldOutCourseDetailPage.class, 10000));
        assertTrue("the teacher", MessagesRun.waitFor(() -> shows("张老师"), 10000));
        assertTrue(AppRun.tap(view(R.id.location_button)));
        // The chooser's class depends on the course, so the caller names the one it expects.
        assertTrue("the chooser", MessagesRun.waitFor(() -> chooser.isInstance(PageActivity.getCurrentPage()), 10000));
        MessagesRun.waitFor(() -> false, 500);
    }

    /** On the chooser: the place is chosen, its button opens the leave-message page; a time, a note, submit. */
    void leaveMessage(String note) throws Exception {
        // The button shows only once a valid place is chosen, so calling this before a marker tap
        // fails here.
        assertTrue(view(R.id.leaveMsgToTeacherButton).isShown());
        assertTrue(AppRun.tap(view(R.id.leaveMsgToTeacherButton)));
        assertTrue(AppRun.pageShown(LeaveMsgToTeacherPage.class, 10000));
        MessagesRun.waitFor(() -> false, 300);
        // The confirm answer is queued before the date field is tapped, so the dialog it opens is
        // closed by accepting.
        ModalShadow.answer(R.id.confirm);
        assertTrue(AppRun.tap(view(R.id.editTextDeleteViewDate1)));
        ((EditText) view(R.id.editTextNote)).setText(note);
        assertTrue(AppRun.tap(view(R.id.textViewSubmit)));
    }

    @Test
    public void leaveAMessageFromASoldOutCourseThroughEitherChooser() throws Exception {
        // A second sold-out guitar course (another teacher) held only at its own two sites.
        int own = CoursesSeed.copy(server, 1007, 160, 0);
        for (Object o : backend("courses"))
            if (((JSONObject) o).getIntValue("id") == own) {
                ((JSONObject) o).put("site_attr", 1);
                ((JSONObject) o).put("site_ids", new JSONArray(java.util.Arrays.<Object>asList(1, 2)));
            }

        // 1007: site_attr unset, its teacher's range (1 km round 春熙路) with the course's site in it
        openChooser("Rmb140", LeaveMsgToTeacherRangeSiteChooserPage.class);
        // The range chooser draws the teacher's single range as one circle.
        assertEquals(1, SitesTest.circles(AppRun.siteMap(activity, 1)));
        assertTrue(map().performMarkerClick(map().getMarkers().get(0)));
        MessagesRun.waitFor(() -> false, 300);
        leaveMessage("周六下午");
        // The backend's booking_requests list is polled until the submit lands.
        assertTrue("kept", MessagesRun.waitFor(() -> backend("booking_requests").size() == 1, 10000));
        JSONObject msg = backend("booking_requests").getJSONObject(0);
        assertEquals(1007, msg.getIntValue("course_id"));
        assertEquals(3, msg.getIntValue("user_id"));
        assertEquals("周六下午", msg.getString("note"));
        // The first marker is site 1, and it is the site the message carries.
        assertEquals(1, msg.getJSONArray("site_infos").getJSONObject(0).getIntValue("site_id"));
        assertTrue("back on the sold-out page", MessagesRun.waitFor(() -> PageActivity.getCurrentPage() instanceof SoldOutCourseDetailPage, 10000));
        // The success string was among the shown modals' texts.
        assertTrue(ModalShadow.texts().contains(activity.getString(R.string.leave_msg_to_teacher_ok)));

        // the other course: only its own sites, on the recommend chooser
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(AppRun.pageShown(CourseSearchPage.class, 10000));
        MessagesRun.waitFor(() -> false, 300);
        View list = view(R.id.listView);
        assertTrue(MessagesRun.waitFor(() -> find(list, "Rmb160") != null, 10000));
        CoursesSoldOutTest.tapCell(list, "Rmb160");
        assertTrue(AppRun.coursePageShown(SoldOutCourseDetailPage.class, 10000));
        assertTrue(AppRun.visibleTexts(activity).toString(), MessagesRun.waitFor(() -> shows("张老师") && shows("160"), 10000));
        assertTrue(AppRun.tap(view(R.id.location_button)));
        assertTrue("the recommend chooser", MessagesRun.waitFor(() -> PageActivity.getCurrentPage() instanceof LeaveMsgToTeacherRecommendSiteChooserPage, 10000));
        MessagesRun.waitFor(() -> false, 500);
        // Waits for the two own sites; marker 1 is checked by its address before it is tapped.
        AppRun.siteMap(activity, 2);
        assertEquals("成都市青羊区天府广场", LessonSiteTest.address(map().getMarkers().get(1)));
        assertTrue(map().performMarkerClick(map().getMarkers().get(1)));
        MessagesRun.waitFor(() -> false, 300);
        leaveMessage("");
        assertTrue("kept", MessagesRun.waitFor(() -> backend("booking_requests").size() == 2, 10000));
        msg = backend("booking_requests").getJSONObject(1);
        assertEquals(own, msg.getIntValue("course_id"));
        // The second message is the copy's, with site 2 from the tapped marker.
        assertEquals(2, msg.getJSONArray("site_infos").getJSONObject(0).getIntValue("site_id"));
        assertTrue(MessagesRun.waitFor(() -> PageActivity.getCurrentPage() instanceof SoldOutCourseDetailPage, 10000));
    }

    /** On the range chooser a place outside the teacher's range is refused: no leave-message button until one inside is chosen. */
    @Test
    public void aPlaceOutsideTheTeachersRangeIsRefused() throws Exception {
        openChooser("Rmb140", LeaveMsgToTeacherRangeSiteChooserPage.class);
        AppRun.siteMap(activity, 1);
        // No place is chosen yet, so the button is hidden.
        assertFalse(view(R.id.leaveMsgToTeacherButton).isShown());
        map().performMapClick(new LatLng(39.9151, 116.4039));   // 天安门, far away
        MessagesRun.waitFor(() -> false, 800);
        // The refusal is reported by a toast with the invalid-address string.
        assertEquals(activity.getString(R.string.range_site_selected_invalid_addr), ShadowToast.getTextOfLatestToast());
        assertFalse(view(R.id.leaveMsgToTeacherButton).isShown());
        assertTrue(map().performMarkerClick(map().getMarkers().get(0)));
        MessagesRun.waitFor(() -> false, 300);
        // A marker inside the range shows the button; a later outside tap hides it again.
        assertTrue(view(R.id.leaveMsgToTeacherButton).isShown());
        map().performMapClick(new LatLng(39.9151, 116.4039));
        MessagesRun.waitFor(() -> false, 800);
        assertFalse("an outside place again: hidden", view(R.id.leaveMsgToTeacherButton).isShown());
        // Nothing was submitted, so the backend holds no booking requests.
        assertEquals(0, backend("booking_requests").size());
    }
}
