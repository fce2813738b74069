package com.evlanix.valtevo;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.MainPage;
import com.evlanix.valtevo.gui.page.personalcenter.PersonalCenterPageV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TeachingTest {

    BackendServer server;

    /** The backend's ports are shared with other test runs on this machine: wait for them. */
    static BackendServer startBackend() throws Exception {
        long end = System.currentTimeMillis() + 600000;
        while (true) {
            try {
                return AppRun.startBackend();
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(500);
            }
        }
    }

    @Before
    public void start() throws Exception {
        server = startBackend();
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void explore() throws Exception {
        AppRun.loginAs("13800000001", "teacher123");
        ActivityController<MainActivity> c = AppRun.launch();
        assertTrue(AppRun.pageShown(MainPage.class, 20000));
        PageActivity.setPage(new com.evlanix.valtevo.gui.page.personalcenter.PersonalCenterPageV2_(), true);
        assertTrue(AppRun.pageShown(PersonalCenterPageV2.class, 20000));
        AppRun.runUntil(() -> false, 2000);
        System.out.println("TEXTS " + AppRun.visibleTexts(c.get()));
        android.widget.GridView g = c.get().findViewById(R.id.personConterItemsGridView);
        System.out.println("GRID " + g.getAdapter() + " " + g.getChildCount()+" h="+g.getHeight()+" count="+g.getAdapter().getCount()+" decor="+c.get().getWindow().getDecorView().getHeight()+" parent="+((View)g.getParent()).getHeight()+" lr="+g.isLayoutRequested());
        android.view.ViewGroup pp=(android.view.ViewGroup)g.getParent(); for(int i=0;i<pp.getChildCount();i++) System.out.println("CH "+pp.getChildAt(i)+" "+pp.getChildAt(i).getHeight());
    }
}
