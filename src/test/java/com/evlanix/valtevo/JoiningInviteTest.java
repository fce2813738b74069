package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.MainPage;
import com.evlanix.valtevo.gui.page.joinlesson.InviteToJoinFromClassMate;
import com.evlanix.valtevo.gui.page.joinlesson.InviteToJoinPage;
import com.evlanix.valtevo.gui.page.joinlesson.InviteToJoinPage_;
import com.evlanix.valtevo.model.beans.InviteToJoinInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/** Inviting others to join a lesson: classmates and phone contacts. */
@RunWith(RobolectricTestRunner.class)
public class JoiningInviteTest {

    BackendServer server;
    ActivityController<MainActivity> controller;

    @Before
    public void startBackend() throws Exception {
        server = AppRun.startBackend();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    List<String> texts() {
        return AppRun.visibleTexts(controller.get());
    }

    /** Logs in as 小红 (a buyer of lessons 7001 and 7003) and opens the invite page of lesson 7003
     *  as the mailbox and the course page do. */
    void openInvitePage() throws Exception {
        AppRun.loginAs("13800000005", "student123");
        controller = AppRun.launch();
        assertTrue("main page shown", AppRun.pageShown(MainPage.class, 20000));
        InviteToJoinPage page = new InviteToJoinPage_();
        page.setInviteToJoinInfo(new InviteToJoinInfo(1003, 7003));
        PageActivity.setPage(page, true);
        assertTrue(AppRun.pageShown(InviteToJoinPage.class, 5000));
    }

    @Test
    public void inviteClassmates() throws Exception {
        openInvitePage();
        controller.get().findViewById(R.id.inviteFromClassMateButton).performClick();
        assertTrue(AppRun.pageShown(InviteToJoinFromClassMate.class, 5000));
        final ListView list = (ListView) controller.get().findViewById(R.id.classMateListView);
        assertTrue("classmates listed", JoiningTest.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() == 2 && list.getChildCount() == 2, 10000));
        assertTrue(texts().toString(), texts().contains("小刚"));
        int row = -1;
        for (int i = 0; i < list.getChildCount(); i++)
            if (((android.widget.TextView) list.getChildAt(i).findViewById(R.id.nameTextView)).getText().toString().equals("小刚")) row = i;
        list.getChildAt(row).findViewById(R.id.inviteJoinLessonButton).performClick();
        final String sent = controller.get().getString(R.string.invite_class_mate_send_request_successd);
        assertTrue("invite sent", JoiningTest.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }
}
