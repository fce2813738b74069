/*
 * UI and backend tests of leaving a message to a teacher. The message is started by tapping one of
 * the teacher's rest-time blocks on a course's time table. LessonTimeTableGrid's private
 * view-to-block map is read by reflection to find blocks of a type and to map a tapped view back
 * to its block. The site chooser's map markers and queued dialog answers fill the place and date
 * slots. Stored messages are read straight from the backend's in-memory seed, so the tests can
 * check what the server kept. The tests also cover the page's own checks for a missing place or
 * date, and the backend's refusals when its request call is used directly.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.CourseDetailPage;
import com.evlanix.valtevo.gui.page.LeaveMsgToTeacherPage;
import com.evlanix.valtevo.gui.page.sitepages.RecommendSiteChooserPage;
import com.evlanix.valtevo.model.CourseRequest;
import com.evlanix.valtevo.model.beans.LessonBlock;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.view.LessonTimeTableGrid;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Leave a message to a teacher: tapping the teacher's rest time on the course page, choosing a place and a time, sending it. */
@Config(shadows = ModalShadow.class, instrumentedPackages = ModalShadow.CLASS)
public class LeaveMsgTest extends CoursesRun {

    /** What the backend keeps of the messages left (its "booking_requests"). */
    JSONArray kept() throws Exception {
        // Reflection reaches the server's private "api" object and then its "seed" JSONObject.
        // Each call reads the array again, so its size follows messages added since.
        java.lang.reflect.Field f = server.getClass().getDeclaredField("api");
        f.setAccessible(true);
        Object api = f.get(server);
        java.lang.reflect.Field seed = api.getClass().getDeclaredField("seed");
        seed.setAccessible(true);
        return ((JSONObject) seed.get(api)).getJSONArray("booking_requests");
    }

    /** The block views of the course page's time table whose block is of this type. */
    List<View> blocks(int type) throws Exception {
        // Uses this test's activity.
        return blocks(activity, type);
    }

    static List<View> blocks(android.app.Activity activity, int type) throws Exception {
        List<View> out = new ArrayList<>();
        // The search starts at the window's decor view, so every grid on screen is visited.
        collectBlocks(activity.getWindow().getDecorView(), type, out);
        return out;
    }

    @SuppressWarnings("unchecked")
    static void collectBlocks(View v, int type, List<View> out) throws Exception {
        // Only grids carry the map, and each of its entries is kept when the block's type matches.
        if (v instanceof LessonTimeTableGrid) {
            java.lang.reflect.Field f = LessonTimeTableGrid.class.getDeclaredField("mViewToBlock");
            f.setAccessible(true);
            for (Map.Entry<View, LessonBlock> e : ((Map<View, LessonBlock>) f.get(v)).entrySet())
                if (e.getValue().getBlockType() == type) out.add(e.getKey());
        }
        // The walk goes into every child, so grids nested at any depth are found.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectBlocks(((ViewGroup) v).getChildAt(i), type, out);
    }

    /** Opens the page as a student does: the course page, then a tap on the teacher's rest time of the first later day (on the table's shown page). */
    void openLeaveMsgPage() throws Exception {
        AppRun.loginAs("13800000002", "student123");
        CoursesDetailTest.openCourse(this, "语言", "英语口语", "Rmb150");
        // More than one rest time must be present before the search for a later day starts.
        assertTrue("the teacher's rest times", MessagesRun.waitFor(() -> blocks(1).size() > 1, 10000));
        // The table lays its blocks out once they are added: wait for one of a later day on its shown page.
        View[] later = {null};
        List<String> seen = new ArrayList<>();
        boolean found = MessagesRun.waitFor(() -> {
            // The log is cleared each round, so the failure message shows only the last round, as
            // "dayOfYear@x,y".
            seen.clear();
            for (View b : blocks(1)) {
                LessonBlock block = blockOf(b);
                int[] at = new int[2];
                b.getLocationOnScreen(at);   // on the table's shown page, not one beside it
                // A block counts as shown when it has width and its left edge lies within the
                // window's width. Blocks on the table's neighbouring pages fall outside.
                boolean shownPage = b.getWidth() > 0 && at[0] >= 0 && at[0] < activity.getWindow().getDecorView().getWidth();
                seen.add(block.getEndTime().get(Calendar.DAY_OF_YEAR) + "@" + at[0] + "," + at[1]);
                // The block's day must differ from today's day of the year.
                if (shownPage && block.getEndTime().get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
                    later[0] = b;
                    return true;
                }
            }
            return false;
        }, 10000);
        assertTrue("a later rest time on the shown page: " + seen, found);
        assertTrue(AppRun.tap(later[0]));
        assertTrue(AppRun.pageShown(LeaveMsgToTeacherPage.class, 10000));
        // The condition is always false, so this only lets the page settle for 300 ms.
        MessagesRun.waitFor(() -> false, 300);
    }

    @SuppressWarnings("unchecked")
    static LessonBlock blockOf(View v) throws Exception {
        // The method climbs parents until it reaches the grid that owns v. It assumes v sits
        // inside one, and the map lookup gives null if v is not one of its block views.
        java.lang.reflect.Field f = LessonTimeTableGrid.class.getDeclaredField("mViewToBlock");
        f.setAccessible(true);
        View grid = v;
        while (!(grid instanceof LessonTimeTableGrid)) grid = (View) grid.getParent();
        return ((Map<View, LessonBlock>) f.get(grid)).get(v);
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    void chooseSiteInSlot(int slotId, int marker) {
        // Tapping the slot opens the site chooser.
        assertTrue(AppRun.tap(view(slotId)));
        assertTrue("the site chooser", MessagesRun.waitFor(() -> PageActivity.getCurrentPage() instanceof RecommendSiteChooserPage, 10000));
        MessagesRun.waitFor(() -> false, 300);
        BaiduMap map = AppRun.siteMap(activity, 2);
        // The marker index picks a site. In the test below, marker 1 fills 天府广场 and marker 0 fills
        // 春熙路.
        assertTrue(map.performMarkerClick(map.getMarkers().get(marker)));
        // The right action bar button confirms the chosen site and returns to the message page.
        AppRun.tap(view(R.id.action_bar_right_image_button));
        assertTrue(AppRun.pageShown(LeaveMsgToTeacherPage.class, 10000));
        MessagesRun.waitFor(() -> false, 300);
    }

    /**
     * Joins the texts of every TextView under v, depth first, with spaces. For example, a group
     * holding "A" and "B" gives "A B". Only the ends are trimmed, so empty children leave inner
     * spaces.
     */
    static String text(View v) {
        List<String> t = new ArrayList<>();
        if (v instanceof TextView) t.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) t.add(text(((ViewGroup) v).getChildAt(i)));
        return String.join(" ", t).trim();
    }

    @Test
    public void leaveAMessageToTheTeacherFromHisRestTime() throws Exception {
        openLeaveMsgPage();
        chooseSiteInSlot(R.id.editTextDeleteViewLocation1, 1);
        assertTrue(text(view(R.id.editTextDeleteViewLocation1)), text(view(R.id.editTextDeleteViewLocation1)).contains("天府广场"));
        chooseSiteInSlot(R.id.editTextDeleteViewLocation2, 0);
        assertTrue(text(view(R.id.editTextDeleteViewLocation2)).contains("春熙路"));
        // The confirm answer is queued before the date slot's dialog opens.
        ModalShadow.answer(R.id.confirm);
        assertTrue(AppRun.tap(view(R.id.editTextDeleteViewDate1)));
        // The date slot shows the chosen time in yyyy-MM-dd HH:mm form.
        assertTrue(text(view(R.id.editTextDeleteViewDate1)).matches(".*\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}.*"));
        ((EditText) view(R.id.editTextNote)).setText("周末下午可以吗？");
        AppRun.tap(view(R.id.radioButtonWithFriends));
        assertTrue(AppRun.tap(view(R.id.textViewSubmit)));
        assertTrue("kept", MessagesRun.waitFor(() -> kept().size() == 1, 10000));
        JSONObject msg = kept().getJSONObject(0);
        assertEquals(3, msg.getIntValue("user_id"));
        assertEquals(1001, msg.getIntValue("course_id"));
        assertEquals("周末下午可以吗？", msg.getString("note"));
        assertEquals(2, msg.getIntValue("max_sell_count"));
        // Sites are stored in slot order. The first slot got site 2 and the second got site 1.
        assertEquals(2, msg.getJSONArray("site_infos").getJSONObject(0).getIntValue("site_id"));
        assertEquals(1, msg.getJSONArray("site_infos").getJSONObject(1).getIntValue("site_id"));
        // One date slot was filled, so there is one start time.
        assertEquals(1, msg.getJSONArray("lesson_start_times").size());
        assertTrue("back on the course page", MessagesRun.waitFor(() -> PageActivity.getCurrentPage() instanceof CourseDetailPage, 10000));
        // The success notice comes as a dialog recorded by ModalShadow.
        assertTrue(ModalShadow.texts().contains(activity.getString(R.string.leave_msg_to_teacher_ok)));
    }

    @Test
    public void aMessageWithoutPlaceOrTimeIsNotSent() throws Exception {
        openLeaveMsgPage();
        ((EditText) view(R.id.editTextNote)).setText("你好");
        // The place is checked first: with only a note, the location tip shows.
        AppRun.tap(view(R.id.textViewSubmit));
        assertEquals(activity.getString(R.string.leave_msg_to_teacher_no_location_tips), ShadowToast.getTextOfLatestToast());
        chooseSiteInSlot(R.id.editTextDeleteViewLocation1, 0);
        AppRun.tap(view(R.id.textViewSubmit));
        // With a place but no date, the date tip shows next.
        assertEquals(activity.getString(R.string.leave_msg_to_teacher_no_datetime_tips), ShadowToast.getTextOfLatestToast());
        // A chosen place cleared again counts as none.
        com.evlanix.valtevo.view.EditTextDeleteView slot = (com.evlanix.valtevo.view.EditTextDeleteView) view(R.id.editTextDeleteViewLocation1);
        // A date is now set, and then the place is cleared, so only the place is missing when the
        // message is sent.
        ModalShadow.answer(R.id.confirm);
        AppRun.tap(view(R.id.editTextDeleteViewDate1));
        clickDelete(slot);
        AppRun.tap(view(R.id.textViewSubmit));
        assertEquals(activity.getString(R.string.leave_msg_to_teacher_no_location_tips), ShadowToast.getTextOfLatestToast());
        // The test waits a little to show that no request reached the backend at any point.
        MessagesRun.waitFor(() -> false, 500);
        assertEquals(0, kept().size());
    }

    /** Taps the slot's delete mark. */
    static void clickDelete(com.evlanix.valtevo.view.EditTextDeleteView slot) throws Exception {
        // deleteView is the slot's private clear mark, so it is reached by reflection and then
        // tapped.
        java.lang.reflect.Field f = com.evlanix.valtevo.view.EditTextDeleteView.class.getDeclaredField("deleteView");
        f.setAccessible(true);
        assertTrue(AppRun.tap(((View) f.get(slot))));
    }

    @Test
    public void theBackendRefusesAnEmptyOrPastMessageAndOnesOwnCourse() throws Exception {
        AppRun.loginAs("13800000002", "student123");
        SiteInformation site = new SiteInformation();
        site.setId(2);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        List<SiteInformation> none = Collections.emptyList();
        // The backend call is refused for no site, for no time, and for a time in the past.
        assertTrue(refused(1001, none, Collections.singletonList(tomorrow)));
        assertTrue(refused(1001, Collections.singletonList(site), Collections.<Calendar>emptyList()));
        assertTrue(refused(1001, Collections.singletonList(site), Collections.singletonList(yesterday)));
        // A valid request returns 0.
        assertEquals(0, CourseRequest.createBookingRequest(1001, Collections.singletonList(site), Collections.singletonList(tomorrow), "", true, false));
        AppRun.loginAs("13800000001", "teacher123");
        // The same request is refused for the teacher who sells the course.
        assertTrue("his own course", refused(1001, Collections.singletonList(site), Collections.singletonList(tomorrow)));
        // Only the single accepted request was stored.
        assertEquals(1, kept().size());
    }

    /**
     * Any exception counts as a refusal, whatever its cause.
     */
    static boolean refused(int course, List<SiteInformation> sites, List<Calendar> times) {
        try {
            CourseRequest.createBookingRequest(course, sites, times, "", true, false);
            return false;
        } catch (Exception e) {
            return true;
        }
    }
}
