/*
 * Drives the app in Robolectric against a local backend to check sites: the course search's site
 * chooser, the ordering of search results by a chosen site, a teacher's range sites on the map,
 * and the backend's rules for saving and deleting ranges. The app is launched and navigated by
 * tapping views found by their text; maps are read through their markers and Circle overlays.
 * Static helpers are shared with other tests.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.model.LatLng;
import com.evlanix.app.SessionExpiredException;
import com.evlanix.valtevo.model.SiteRequest;
import com.evlanix.valtevo.model.beans.RangeSitesInformation;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.CourseSearchPage;
import com.evlanix.valtevo.gui.page.MainPage;
import com.evlanix.valtevo.gui.page.sitepages.CourseSearchRangeSiteChooserPage;
import com.evlanix.valtevo.view.categorys.ViewCourseTemplatesLayoutItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import org.json.JSONArray;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SitesTest {

    /**
     * Started before each test and stopped after it, so every test sees a fresh backend.
     */
    BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = AppRun.startBackend();
    }

    @After
    public void stopBackend() {
        // The mock location is cleared so a position set by one test does not carry into the next.
        com.baidu.location.LocationClient.setMockLocation(null);
        server.stop();
    }

    /** The app launched, the category's row tapped on the main page, then its template: the template's course search. */
    static Activity searchTemplate(String categoryName, String templateName) throws Exception {
        ActivityController<MainActivity> controller = AppRun.launch();
        Activity activity = controller.get();
        assertTrue(AppRun.pageShown(MainPage.class, 20000));
        // The category's row opens its templates.
        assertTrue(AppRun.visibleTexts(activity).toString(), AppRun.runUntil(() -> findText(activity.getWindow().getDecorView(), categoryName) != null, 10000));
        View category = findText(activity.getWindow().getDecorView(), categoryName);
        // The TextView holding the name is often not clickable itself, so the walk goes up to the
        // first clickable ancestor; it assumes one exists.
        while (!category.isClickable())
            category = (View) category.getParent();
        AppRun.tap(category);
        // The template's name may also appear outside its item, so the wait is for a
        // ViewCourseTemplatesLayoutItem that contains it.
        AppRun.runUntil(() -> ancestor(findText(activity.getWindow().getDecorView(), templateName), ViewCourseTemplatesLayoutItem.class) != null, 10000);
        View item = ancestor(findText(activity.getWindow().getDecorView(), templateName), ViewCourseTemplatesLayoutItem.class);
        AppRun.tap(item);
        assertTrue(AppRun.pageShown(CourseSearchPage.class, 10000));
        // A condition that never holds just runs the app for 500 ms, letting the search page
        // finish loading before it is returned.
        AppRun.runUntil(() -> false, 500);
        return activity;
    }

    @Test
    public void courseSearchSiteFilterShowsTheTemplatesSitesAndReturnsTheChosenOne() throws Exception {
        Activity activity = searchTemplate("语言", "英语口语");
        AppRun.tap(activity.findViewById(R.id.llCourseLocation));
        assertTrue(AppRun.pageShown(CourseSearchRangeSiteChooserPage.class, 10000));
        AppRun.runUntil(() -> false, 500);

        BaiduMap map = AppRun.siteMap(activity, 2);     // the template's two sites
        List<Marker> markers = map.getMarkers();
        // The second marker is tapped; its site's address and fee must then be among the visible
        // texts.
        assertTrue(map.performMarkerClick(markers.get(1)));
        AppRun.runUntil(() -> false, 300);
        List<String> texts = AppRun.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("成都市青羊区天府广场") && texts.contains("场地费20元"));

        // The right action-bar button confirms the chosen site and returns to the search page.
        AppRun.tap(activity.findViewById(R.id.action_bar_right_image_button));
        assertTrue(AppRun.pageShown(CourseSearchPage.class, 10000));
        // The choice is read from CourseSearchPage's private field through reflection, as the page
        // keeps it nowhere visible.
        java.lang.reflect.Field chosen = CourseSearchPage.class.getDeclaredField("choosedPoiInfo");
        chosen.setAccessible(true);
        com.baidu.mapapi.search.core.PoiInfo poi = (com.baidu.mapapi.search.core.PoiInfo) chosen.get(PageActivity.getCurrentPage());
        assertEquals("成都市青羊区天府广场", poi.address);
        assertEquals(30.6598, poi.location.latitude, 1e-6);
    }

    /** The prices of the search list's course cells, top to bottom. */
    static List<String> prices(View list) {
        List<String> out = new java.util.ArrayList<>();
        // Only texts that are exactly "Rmb" and digits count: "Rmb260" is kept, while "Rmb 260" or
        // "260" is not.
        for (String t : TeachingRun.textsOf(list)) if (t.matches("Rmb\\d+")) out.add(t);
        return out;
    }

    /**
     * Piano courses: the one taught at 春熙路, where the phone is, comes first; choosing 天府广场 on the
     * search's map puts the one taught there first.
     */
    @Test
    // the main page's 音乐 row on the screen; the template's introduction, shown once, closed as the user does
    @org.robolectric.annotation.Config(shadows = ModalShadow.class, instrumentedPackages = ModalShadow.CLASS)
    public void aChosenSitePutsTheCoursesNearItFirst() throws Exception {
        // The mock location is set before launch, so the first search sorts by distance from
        // latitude 30.6577, longitude 104.0810.
        com.baidu.location.LocationClient.setMockLocation(new com.baidu.location.BDLocation(30.6577, 104.0810, "成都", "春熙路"));
        Activity activity = searchTemplate("音乐", "钢琴启蒙");
        View list = activity.findViewById(R.id.listView);
        // Near the phone the Rmb260 course comes first; the list is polled because results arrive
        // asynchronously.
        assertTrue(prices(list).toString(), MessagesRun.waitFor(() -> prices(list).equals(List.of("Rmb260", "Rmb200")), 10000));
        AppRun.tap(activity.findViewById(R.id.llCourseLocation));
        assertTrue(AppRun.pageShown(CourseSearchRangeSiteChooserPage.class, 10000));
        BaiduMap map = ((MapView) activity.findViewById(R.id.baidu_map_view)).getMap();
        // The marker is found by position, not by index, because marker order is not relied on
        // here.
        assertTrue(MessagesRun.waitFor(() -> tianfu(map) != null, 10000));
        assertTrue(map.performMarkerClick(tianfu(map)));
        AppRun.runUntil(() -> false, 300);
        AppRun.tap(activity.findViewById(R.id.action_bar_right_image_button));
        assertTrue(AppRun.pageShown(CourseSearchPage.class, 10000));
        // the page's views are made anew on its return
        assertTrue(MessagesRun.waitFor(() -> prices(activity.findViewById(R.id.listView)).equals(List.of("Rmb200", "Rmb260")), 10000));
    }

    static Marker tianfu(BaiduMap map) {
        // A latitude within 1e-4 of 30.6598 (about 11 m) picks out the one marker at that site;
        // null when no marker is there yet.
        for (Marker m : map.getMarkers()) if (Math.abs(m.getPosition().latitude - 30.6598) < 1e-4) return m;
        return null;
    }

    @Test
    public void teacherAddsARangeSiteOnTheMapAndDeletesOne() throws Exception {
        AppRun.loginAs("13800000001", "teacher123");
        ActivityController<MainActivity> controller = AppRun.launch();
        Activity activity = controller.get();
        assertTrue(AppRun.pageShown(MainPage.class, 20000));
        // The sites page is opened directly through PageActivity.setPage rather than through the
        // menus.
        PageActivity.setPage(new com.evlanix.valtevo.gui.page.personalcenter.MySitesPage_(), true);
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.MySitesPage.class, 10000));
        AppRun.runUntil(() -> false, 1500);
        BaiduMap map = ((MapView) activity.findViewById(R.id.baidu_map_view)).getMap();
        // The seeded teacher starts with one saved range, drawn as one Circle.
        assertEquals("the teacher's saved range", 1, circles(map));
        // A tap on the map away from every range: the geocoder names the place, a new range is drawn.
        map.performMapClick(new LatLng(39.9151, 116.4039));
        AppRun.runUntil(() -> AppRun.visibleTexts(activity).contains("北京市东城区东长安街"), 3000);
        assertEquals(2, circles(map));
        AppRun.tap(activity.findViewById(R.id.saveButtonTextView));
        // The delete button appearing marks the save as done, so the backend can be queried.
        AppRun.runUntil(() -> activity.findViewById(R.id.deleteButtonTextView).isShown(), 3000);
        JSONArray saved = SiteRequest.loadRangeSite();
        assertEquals(2, saved.length());
        assertEquals("北京市东城区东长安街", saved.getJSONObject(1).getString("address"));
        // The new range is the second entry and is stored with a radius of 500.
        assertEquals(500, saved.getJSONObject(1).getInt("radius"));
        // A tap inside the first range selects it.
        map.performMapClick(new LatLng(30.6580, 104.0810));
        AppRun.runUntil(() -> AppRun.visibleTexts(activity).contains("成都市锦江区春熙路1号"), 3000);
        assertTrue(AppRun.visibleTexts(activity).contains("成都市锦江区春熙路1号"));
    }

    @Test
    public void rangeSitesAreTheLoggedInTeachersOwnAndKeepTheirLimits() throws Exception {
        try {
            // Without a login the load must throw SessionExpiredException; returning normally
            // fails the test.
            SiteRequest.loadRangeSite();
            fail("not logged in");
        } catch (SessionExpiredException expected) {
        }
        AppRun.loginAs("13800000002", "student123");
        assertFalse("a student sets no range", saves(range(2000, 100)));
        AppRun.loginAs("13800000001", "teacher123");
        // A radius of 100 is refused while 1000 is accepted, and type 7 is refused while 101 is
        // accepted.
        assertFalse("radius below 500 m", saves(range(100, 100)));
        assertFalse("unknown site type", saves(range(1000, 7)));
        assertTrue(saves(range(1000, 101)));
        assertEquals(2, SiteRequest.loadRangeSite().length());
        // After the save above the teacher has two ranges; deleting id 1 leaves one, and deleting
        // it again fails.
        SiteRequest.deleteRangeSite(1);
        assertEquals(1, SiteRequest.loadRangeSite().length());
        assertFalse("no such range", deletes(1));
        AppRun.loginAs("13800000003", "teacher123");
        // A second teacher cannot delete the first teacher's range and sees none of their own.
        assertFalse("another teacher's range", deletes(2));
        assertEquals(0, SiteRequest.loadRangeSite().length());
    }

    static RangeSitesInformation range(int radius, int type) {
        // Only radius and type vary between calls; id, address and coordinates are fixed.
        RangeSitesInformation r = new RangeSitesInformation();
        r.setId(-1);
        r.setAddress("成都市青羊区天府广场");
        r.setLatitude(30.6598);
        r.setLongitude(104.0657);
        r.setRadius(radius);
        r.setSite_type(type);
        return r;
    }

    static boolean saves(RangeSitesInformation r) {
        try {
            // A save counts only when the reply's code is 0; a missing code reads as -1, and any
            // exception is also a failure.
            return SiteRequest.saveRangeSite(r).optInt("code", -1) == 0;
        } catch (Exception e) {
            return false;
        }
    }

    static boolean deletes(int id) {
        try {
            // Same rule as saves: code 0 only, and exceptions such as an expired session count as
            // failure.
            return SiteRequest.deleteRangeSite(id).optInt("code", -1) == 0;
        } catch (Exception e) {
            return false;
        }
    }

    static int circles(BaiduMap map) {
        int n = 0;
        // Only Circle overlays are counted, so markers on the same map do not change the number.
        for (Object o : map.getOverlays())
            if (o instanceof Circle)
                n++;
        return n;
    }

    /**
     * Depth-first search in child order that returns the first TextView whose trimmed text equals
     * the given text, or null.
     */
    static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    static View ancestor(View v, Class<?> type) {
        // Walks up through parents that are Views; returns null when it reaches a non-View parent
        // without finding the type.
        while (v != null && !type.isInstance(v))
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v;
    }
}
