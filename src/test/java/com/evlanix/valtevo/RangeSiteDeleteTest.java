/*
 * Logs in as the teacher, opens My sites and selects the saved range by tapping inside it on the
 * map. It then answers the delete dialog through ModalShadow. The circle count from SitesTest and
 * SiteRequest.loadRangeSite show whether the range is gone.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.evlanix.valtevo.gui.page.personalcenter.MySitesPage;
import com.evlanix.valtevo.model.SiteRequest;
import com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A teacher deletes a range of his from My sites, through the delete button and its dialog. */
@Config(shadows = ModalShadow.class, instrumentedPackages = ModalShadow.CLASS)
public class RangeSiteDeleteTest extends MessagesRun {

    BaiduMap openMySites() throws Exception {
        startAs("13800000001", "teacher123");
        openPersonalItem(PersonalCenterItemBean.ItemType.ID_MY_SITES);
        assertTrue(AppRun.pageShown(MySitesPage.class, 10000));
        // Waits 1500 ms, never ending early, for the saved range to be drawn before counting
        // circles.
        waitFor(() -> false, 1500);
        BaiduMap map = ((MapView) activity.findViewById(R.id.baidu_map_view)).getMap();
        assertEquals("the teacher's saved range", 1, SitesTest.circles(map));
        // A tap inside the range selects it: its panel shows its address and the delete button.
        map.performMapClick(new LatLng(30.6580, 104.0810));
        assertTrue(waitFor(() -> activity.findViewById(R.id.deleteButtonTextView).isShown(), 3000));
        return map;
    }

    @Test
    public void deleteARangeSiteFromMySites() throws Exception {
        BaiduMap map = openMySites();
        // Answered in advance, so the positive button confirms the dialog the delete tap opens.
        ModalShadow.answer(R.id.positiveButton);
        assertTrue(AppRun.tap(activity.findViewById(R.id.deleteButtonTextView)));
        assertTrue(ModalShadow.texts().toString(), ModalShadow.texts().contains("Do you want to delete it?"));
        assertTrue("removed from the map", waitFor(() -> SitesTest.circles(map) == 0, 5000));
        // The range list, loaded again, is empty, so the deletion reached the saved data too.
        assertEquals(0, SiteRequest.loadRangeSite().length());
    }

    @Test
    public void answeringNoKeepsTheRange() throws Exception {
        BaiduMap map = openMySites();
        ModalShadow.answer(R.id.negativeButton);
        assertTrue(AppRun.tap(activity.findViewById(R.id.deleteButtonTextView)));
        // Waits a full second so that a deletion started by mistake would show in the counts
        // below.
        waitFor(() -> false, 1000);
        assertEquals(1, SitesTest.circles(map));
        assertEquals(1, SiteRequest.loadRangeSite().length());
    }
}
