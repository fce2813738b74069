/*
 * Opens a lesson's share link in the running app, taps the free seat offered to the user and
 * answers the join question through ModalShadow, then follows the order to the pay page. Paying
 * from the balance fills the password dialog as it appears. The tests then read the backend
 * through CourseRequest, BankAccoutRequest and PaymentRequest to check the order's status, the
 * balance and what cancelling does. ModalShadow's answer and onShown are set before the tap that
 * raises a dialog, and onShown is cleared after it.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.MainPage;
import com.evlanix.valtevo.gui.page.joinlesson.JoinLessonDetailsPage;
import com.evlanix.valtevo.gui.page.personalcenter.OrderPayPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/** Joining a lesson opened from its invite link: the user confirms, goes on to pay, pays from the balance. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class JoiningJoinTest {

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

    /** Logs in and opens the invite link to the lesson, as a tap on a shared link does. */
    void openLessonToJoin(String phone, int courseId, int lessonId, String course) throws Exception {
        AppRun.loginAs(phone, "student123");
        controller = AppRun.launch();
        assertTrue("main page shown", AppRun.pageShown(MainPage.class, 20000));
        // newIntent hands the link to the already running activity, as a tap on it while the app
        // is open does; the wait then needs the join details page showing the course's name.
        controller.newIntent(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(
                "http://localhost/mobile/promotion/share_lesson/lesson_info?course_id=" + courseId + "&lesson_id=" + lessonId)));
        assertTrue(JoiningTest.waitFor(() -> PageActivity.getCurrentPage() instanceof JoinLessonDetailsPage
                && texts().contains(course), 10000));
    }

    /** Taps the free seat offered to the user, answering the join question with the given button. */
    void tapFreeSeat(int answer) {
        // The join grid is nested: its outer view holds the GridView under the id gridView.
        GridView grid = (GridView) controller.get().findViewById(R.id.joinLessonGridView).findViewById(R.id.gridView);
        for (int i = 0; i < grid.getChildCount(); i++)
            if (grid.getChildAt(i) instanceof com.evlanix.valtevo.view.joinlesson.JoinLessonGridViewSelfToJoinItem) {
                ModalShadow.answer(answer);
                AppRun.tapItem(grid, grid.getChildAt(i), i, 0);
            }
    }

    @Test
    public void joinALessonAndGoOnToPay() throws Exception {
        openLessonToJoin("13800000002", 1003, 7002, "民谣吉他");
        // Dialogs shown so far are counted so the join question can be found as the next one, at
        // index asked.
        int asked = ModalShadow.shown.size();
        tapFreeSeat(R.id.positiveButton);
        assertEquals(asked + 1, ModalShadow.shown.size());
        assertTrue(ModalShadow.shown.get(asked).toString(),
                ModalShadow.shown.get(asked).contains(controller.get().getString(R.string.join_lesson_query_to_join_or_not)));
        assertTrue("pay page", JoiningTest.waitFor(() -> PageActivity.getCurrentPage() instanceof OrderPayPage, 10000));
        assertTrue(ShadowToast.showedToast(controller.get().getString(R.string.join_lesson_succeed)));
    }

    @Test
    public void answeringNoJoinsNothing() throws Exception {
        openLessonToJoin("13800000002", 1001, 7001, "英语口语");
        tapFreeSeat(R.id.negativeButton);
        // One and a half idle seconds let a join wrongly started by the negative answer show its
        // page or toast before the checks.
        JoiningTest.waitFor(() -> false, 1500);
        assertTrue(PageActivity.getCurrentPage() instanceof JoinLessonDetailsPage);
        assertTrue(!ShadowToast.showedToast(controller.get().getString(R.string.join_lesson_succeed)));
        // The seat is still free: tapping it again and answering yes joins.
        tapFreeSeat(R.id.positiveButton);
        assertTrue("pay page", JoiningTest.waitFor(() -> PageActivity.getCurrentPage() instanceof OrderPayPage, 10000));
    }

    /** Taps the pay page's balance row and answers the pay password dialog with password. */
    void payFromBalance(String password) {
        // The hook fills the password field of any modal that shows; dialogs without that field
        // are left alone.
        ModalShadow.onShown = d -> {
            android.widget.EditText e = (android.widget.EditText) d.findViewById(R.id.passwordEditText);
            if (e != null) e.setText(password);
        };
        ModalShadow.answer(R.id.confirmButton);
        AppRun.tap(controller.get().findViewById(R.id.payViaBalance));
        JoiningTest.waitFor(() -> false, 1000);
        // Clearing the hook keeps later dialogs, in this test or the next, from being filled.
        ModalShadow.onShown = null;
    }

    /** Joins lesson 7002 (小刚 in) as 小明 and waits for the pay page to show the second seat's price. */
    void joinLesson7002() throws Exception {
        openLessonToJoin("13800000002", 1003, 7002, "民谣吉他");
        tapFreeSeat(R.id.positiveButton);
        assertTrue("pay page", JoiningTest.waitFor(() -> PageActivity.getCurrentPage() instanceof OrderPayPage
                && texts().contains("Rmb108.00") && texts().contains("500"), 10000));
    }

    static double balance() throws Exception {
        return com.evlanix.valtevo.model.BankAccoutRequest.getAccountBalance().getDouble("amount");
    }

    @Test
    public void payTheJoinOrderFromTheBalanceThenInviteClassmates() throws Exception {
        joinLesson7002();
        assertTrue(texts().contains("民谣吉他") && texts().contains("李老师"));
        payFromBalance("123456");
        assertTrue("paid: on to invite", JoiningTest.waitFor(() -> PageActivity.getCurrentPage()
                instanceof com.evlanix.valtevo.gui.page.joinlesson.InviteToJoinPageAfterPay, 10000));
        assertTrue(ShadowToast.showedToast(controller.get().getString(R.string.purchase_pending)));
        // The balance of 500 less the seat's 108 leaves 392.
        assertEquals(392, balance(), 0.001);
        // The lesson now counts 小明 as a paid joiner.
        org.json.JSONObject mine = com.evlanix.valtevo.model.CourseRequest.getLessonInfoToJoin(7002, 1003)
                .getJSONObject("result").getJSONObject("self_sub_order");
        // Status 2 is what the user's sub-order of the lesson reads once paid; an unpaid one reads
        // 0 in the test below.
        assertEquals(2, mine.getInt("status"));
        // From the page after paying, his classmates of lessons 7002 and 7003: 小红 is invited to 7002.
        AppRun.tap(((android.app.Fragment) PageActivity.getCurrentPage()).getView().findViewById(R.id.inviteFromClassMateButton));
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.joinlesson.InviteToJoinFromClassMate.class, 5000));
        final android.widget.ListView list = (android.widget.ListView) ((android.app.Fragment) PageActivity.getCurrentPage()).getView().findViewById(R.id.classMateListView);
        assertTrue("classmates", JoiningTest.waitFor(() -> list.getChildCount() == 2, 10000));
        assertTrue(texts().toString(), texts().contains("小红") && texts().contains("小刚"));
        for (int i = 0; i < list.getChildCount(); i++)
            if (((android.widget.TextView) list.getChildAt(i).findViewById(R.id.nameTextView)).getText().toString().equals("小红"))
                AppRun.tap(list.getChildAt(i).findViewById(R.id.inviteJoinLessonButton));
        // User 3 invites user 7 to lesson 7002, and only that one invitation is recorded.
        assertTrue(JoiningTest.waitFor(() -> backend.JoiningApi.invitations().equals(java.util.Arrays.asList("3>7:7002")), 10000));
    }

    @Test
    public void aWrongPayPasswordLeavesTheJoinUnpaidAndCancellingItFreesTheSeat() throws Exception {
        joinLesson7002();
        payFromBalance("000000");
        // The backend's refusal arrives as a toast while the pay page stays in place.
        assertTrue(JoiningTest.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(PageActivity.getCurrentPage() instanceof OrderPayPage);
        // The refused payment leaves the balance at 500.
        assertEquals(500, balance(), 0.001);
        org.json.JSONObject mine = com.evlanix.valtevo.model.CourseRequest.getLessonInfoToJoin(7002, 1003)
                .getJSONObject("result").getJSONObject("self_sub_order");
        assertEquals(0, mine.getInt("status"));
        // The unpaid order is the one the pay page shows: one order, of lesson 7002's seat.
        org.json.JSONArray unpaid = com.evlanix.valtevo.model.PaymentRequest.getUnpaidOrders(0, 10).getJSONArray("orders");
        assertEquals(1, unpaid.length());
        // The sub-order's pay_order_id is the id of the one unpaid order, priced at the seat's
        // 108.
        assertEquals(mine.getInt("pay_order_id"), unpaid.getJSONObject(0).getInt("id"));
        assertEquals(108, unpaid.getJSONObject(0).getDouble("total_price"), 0.001);
        // Cancelling it frees the seat: the lesson has only 小刚 again.
        com.evlanix.valtevo.model.PaymentRequest.cancelOrder(mine.getInt("pay_order_id"));
        org.json.JSONObject lesson = com.evlanix.valtevo.model.CourseRequest.getLessonInfoToJoin(7002, 1003).getJSONObject("result");
        // After cancelling, the lesson counts one sold seat again and no longer holds a sub-order
        // of this user.
        assertEquals(1, lesson.getInt("sold_count"));
        assertTrue(!lesson.has("self_sub_order"));
    }
}
