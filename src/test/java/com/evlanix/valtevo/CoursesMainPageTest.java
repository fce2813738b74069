/*
 * Checks the main page of the current city once its list has loaded: the banner counter, the
 * service button, a category row, the current city id and the row's background picture. It then
 * triggers a refresh through the list's listener and waits for the rows to come back.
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

/** Main page: the banner, the function buttons and the category rows of the current city; pull to refresh. */
public class CoursesMainPageTest extends CoursesRun {
    @Test
    public void mainPageShowsBannerButtonsAndTheCategoriesOfTheCurrentCity() {
        assertTrue(waitFor("音乐"));
        // The banner counter reads "1/2" because there are two banners.
        assertTrue(shows("1/2"));          // two banners
        assertTrue(shows(activity.getString(R.string.contact_service)));
        assertTrue(shows("语言"));
        assertEquals(510100, DistrictManager.sTheOne.getCurrentCity().getId());
        // the category row's background picture arrives behind its title
        android.view.ViewGroup background = (android.view.ViewGroup) activity.findViewById(R.id.bluredBgFrameLayout);
        // The first child of the frame is the picture; instanceof is false while it has no
        // drawable, so the wait ends only when a bitmap is set.
        assertTrue(MessagesRun.waitFor(() -> ((android.widget.ImageView) background.getChildAt(0)).getDrawable()
                instanceof android.graphics.drawable.BitmapDrawable, 10000));
        // pull to refresh loads the list again
        com.evlanix.android.gui.listview.RefreshableListView list =
                (com.evlanix.android.gui.listview.RefreshableListView) activity.findViewById(R.id.mainPageListView);
        ((com.evlanix.android.gui.listview.RefreshableListView.RefreshableListViewListener) unwrap(list.getAdapter())).onRefreshOrMore(list, true);
        assertTrue(AppRun.runUntil(() -> shows("音乐") && shows("语言"), 10000));
    }
}
