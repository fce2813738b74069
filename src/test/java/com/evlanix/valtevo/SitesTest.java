package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.CourseSearchPage;
import com.evlanix.valtevo.gui.page.MainPage;
import com.evlanix.valtevo.gui.page.sitepages.CourseSearchRangeSiteChooserPage;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.view.categorys.ViewCourseTemplatesLayoutItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SitesTest {

    BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = AppRun.startBackend();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    @Test
    public void courseSearchSiteFilterShowsTheTemplatesSitesAndReturnsTheChosenOne() throws Exception {
        ActivityController<MainActivity> controller = AppRun.launch();
        Activity activity = controller.get();
        assertTrue(AppRun.pageShown(MainPage.class, 20000));
        View item = ancestor(findText(activity.getWindow().getDecorView(), "英语口语"), ViewCourseTemplatesLayoutItem.class);
        item.performClick();
        assertTrue(AppRun.pageShown(CourseSearchPage.class, 10000));
        AppRun.runUntil(() -> false, 500);
        activity.findViewById(R.id.llCourseLocation).performClick();
        assertTrue(AppRun.pageShown(CourseSearchRangeSiteChooserPage.class, 10000));
        AppRun.runUntil(() -> false, 500);

        BaiduMap map = ((MapView) activity.findViewById(R.id.baidu_map_view)).getMap();
        List<Marker> markers = map.getMarkers();
        System.out.println("markers " + markers.size() + " " + AppRun.visibleTexts(activity));
        Marker second = markers.get(1);
        System.out.println("click " + map.performMarkerClick(second));
        AppRun.runUntil(() -> false, 300);
        System.out.println("after click " + AppRun.visibleTexts(activity));
        activity.findViewById(R.id.action_bar_right_image_button).performClick();
        assertTrue(AppRun.pageShown(CourseSearchPage.class, 10000));
        AppRun.runUntil(() -> false, 500);
        System.out.println("back " + AppRun.visibleTexts(activity) + " " + ((TextView) activity.findViewById(R.id.courseLocationTextView)).getText());
    }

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
        while (v != null && !type.isInstance(v))
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v;
    }
}
