/*
 * Drives the app's buying flows end to end under Robolectric: buying lessons, paying or cancelling
 * orders, coupons, recharge, refunds, cancellations and rescheduling. Each test logs in through
 * start or AppRun.loginAs, preset dialog answers with ModalShadow.answer before the tap that opens
 * the dialogs, then taps views and polls with AppRun.runUntil or MessagesRun.waitFor under a
 * timeout. It checks both what the current page shows (texts, toast) and what the backend holds,
 * reading orders, balance, coupons and sub-orders through the model request classes. The inherited
 * activity field is shared by every helper and is reassigned whenever the app is launched again.
 * Money checks start from a balance of 500, with lessons at 150 each.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.CourseDetailPage;
import com.evlanix.valtevo.gui.page.CourseSearchPage;
import com.evlanix.valtevo.gui.page.MainPage;
import com.evlanix.valtevo.gui.page.personalcenter.OrderPayPage;
import com.evlanix.valtevo.model.PaymentRequest;
import com.evlanix.valtevo.view.LessonTimeTableGrid;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.BackendServer;

/** The buying jobs through the pages (see BuyingRun). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class BuyingPagesTest extends BuyingRun {
    /**
     * Books two lessons from the course page and checks the resulting pay page, the single unpaid
     * order's total, and the start times of its two lessons.
     */
    @Test
    public void bookLessonsFromTheCoursePage() throws Exception {
        start("13800000002", "student123");
        bookTwoLessons();
        // The pay page must name the expected course, teacher and address before the order itself
        // is checked.
        assertTrue(texts().toString(), texts().contains("英语口语") && texts().contains("王老师") && texts().contains("成都市锦江区春熙路1号"));
        org.json.JSONArray orders = unpaid();
        assertEquals(1, orders.length());
        // Two lessons at 150 each give 300; the delta of 0.001 absorbs rounding from optDouble.
        assertEquals(300, orders.getJSONObject(0).optDouble("total_price"), 0.001);
        // the lessons at the tapped cells' times: tomorrow 11:00, the day after 16:00
        org.json.JSONArray lessons = PaymentRequest.getOrderInfo(orders.getJSONObject(0).optInt("id")).optJSONArray("sub_orders");
        assertEquals(2, lessons.length());
        // The pattern matches the form the order's lesson_start_time strings are compared in, so
        // each formatted Calendar must equal one returned string exactly.
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        java.util.Set<String> times = new java.util.HashSet<>();
        for (int i = 0; i < lessons.length(); i++) times.add(lessons.getJSONObject(i).optString("lesson_start_time"));
        // Both sides are sets, so the check does not depend on the order the sub-orders come back
        // in, only on both times being present.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(f.format(BuyingTest.daysAhead(1, 11).getTime()),
                f.format(BuyingTest.daysAhead(2, 16).getTime()))), times);
    }

    /** Back on the course page, the lesson just ordered (at a free time, not a weekly one) shows as one's own unpaid order: tapping it shows the order and pays it. */
    @Test
    public void theCoursePageShowsOnesOwnUnpaidLesson() throws Exception {
        start("13800000002", "student123");
        bookTwoLessons();
        // Going back returns to the course page, where the cell just booked should now show as the
        // student's own unpaid lesson.
        PageActivity.goPreviousPage();
        assertTrue(AppRun.coursePageShown(CourseDetailPage.class, 5000));
        // The condition is never true, so this is a plain 1500 ms pause that lets the course page
        // fill its time table before the cell is tapped.
        MessagesRun.waitFor(() -> false, 1500);
        // The pay answer is preset before tapping, so the dialog the tap opens is answered at once
        // and leads to the pay page.
        ModalShadow.answer(R.id.payButton);
        // Same cell as the one booked, so the tap lands on the order just made rather than on a
        // free time.
        tapCell(1, 2);
        assertTrue(ModalShadow.texts().toString(), AppRun.pageShown(OrderPayPage.class, 5000));
        assertTrue(AppRun.runUntil(() -> texts().contains("Rmb300.00"), 5000));
    }

    /** A lesson booked for two (the join dialog's first count): the order keeps the count, and its pay page, opened again, shows it on the join bar. */
    @Test
    public void aBookingKeepsTheJoinCountItWasMadeWith() throws Exception {
        start("13800000002", "student123");
        openCourse();
        chooseSite(0);
        pickLesson(1, 2);
        // The join dialog opened by the submit tap is answered with its confirm button, which
        // keeps its first count.
        ModalShadow.answer(R.id.confirm_button);
        AppRun.tap(activity.findViewById(R.id.submit_order_to_join_button));
        assertTrue(AppRun.pageShown(OrderPayPage.class, 10000));
        // Reopening the order from the wait-to-pay list checks that the count was stored with the
        // order, not just held by the page that made it.
        openPersonalItem(com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean.ItemType.ID_WAIT_TO_PAY);
        assertTrue(AppRun.runUntil(() -> rows().size() == 1, 5000));
        ModalShadow.answer(R.id.to_pay_button);
        // The to-pay answer preset just before handles the row's dialog and opens the pay page
        // again.
        AppRun.tap(rows().get(0));
        assertTrue(AppRun.pageShown(OrderPayPage.class, 5000));
        // The join bar's title is built from the same string resource with the count 1, so the
        // check follows the resource rather than a fixed text.
        String oneMore = String.format(java.util.Locale.US, activity.getString(R.string.set_to_joinable_title_format), 1);
        assertTrue(texts().toString(), AppRun.runUntil(() -> page().findViewById(R.id.setJoinLessonBarView).isShown() && texts().contains(oneMore), 5000));
    }

    /** With lessons picked, the order bar shows below the time table, which still takes taps: a picked cell is unpicked. */
    @Test
    public void theTimeTableTakesTapsAboveTheOrderBar() throws Exception {
        start("13800000002", "student123");
        openCourse();
        chooseSite(0);
        pickLesson(1, 2);
        // Two lessons are picked so that the order bar is shown before the time table is tapped
        // again.
        pickLesson(2, 12);
        assertTrue(activity.findViewById(R.id.submitOrderLayout).isShown());
        // A picked cell's tap opens a dialog; confirming it unpicks the cell.
        ModalShadow.answer(R.id.confirm_button);
        tapCell(2, 12);
        // After unpicking one of the two picks, the bar's counter reads one lesson, hence the "/1"
        // followed by the lesson word.
        assertTrue(texts().toString(), texts().contains("/1" + activity.getString(R.string.lesson)));
    }

    /**
     * Pays the booked order from the balance, first with a wrong pay password and then with the
     * right one, checking the balance and the analytics event count.
     */
    @Test
    public void payFromTheBalanceWithThePayPassword() throws Exception {
        start("13800000002", "student123");
        bookTwoLessons();
        // The wrong password must leave the order on the pay page and the balance untouched at
        // 500.
        payFromBalance("000000");
        assertEquals("支付密码错误", toast());
        assertTrue(PageActivity.getCurrentPage() instanceof OrderPayPage);
        assertEquals(500, balance(), 0.001);
        // Recorded analytics events are cleared before the second attempt, so the count below
        // covers only the payment that succeeds.
        com.umeng.analytics.MobclickAgent.clear();
        payFromBalance("123456");
        assertEquals(activity.getString(R.string.purchase_pending), toast());
        // A successful payment moves the app on to the lesson schedule page.
        assertTrue(MessagesRun.waitFor(() -> PageActivity.getCurrentPage() instanceof com.evlanix.valtevo.gui.page.personalcenter.LessonSchedulePage, 5000));
        // the paid order is counted once
        assertEquals(1, com.umeng.analytics.MobclickAgent.getEvents().stream().filter(e -> e.id.equals("umeng_pay_order")).count());
        // 500 minus the order's 300 leaves 200, and no unpaid order remains.
        assertEquals(200, balance(), 0.001);
        assertEquals(0, unpaid().length());
    }

    /** A coupon chosen on the pay page lowers the price paid. */
    @Test
    public void aCouponLowersThePriceWhenPaying() throws Exception {
        start("13800000002", "student123");
        // The coupon is added to the account before booking, so the pay page counts it as one
        // coupon.
        com.evlanix.valtevo.model.BankAccoutRequest.addCouponTicket("WELCOME20");
        bookTwoLessons();
        assertTrue(texts().toString(), AppRun.runUntil(() -> texts().contains("1 coupons"), 5000));
        AppRun.tap(activity.findViewById(R.id.myCouponTickets));
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.CouponTicketUsePage.class, 5000));
        assertTrue(AppRun.runUntil(() -> texts().contains("新人立减20元"), 5000));
        android.widget.ListView list = (android.widget.ListView) page().findViewById(R.id.couponTicketsListView);
        // the coupon's row, after the code box: tap its use mark; the page goes back to the pay page by itself 120 ms later
        AppRun.tap(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.useCouponView));
        // The number of dialogs shown so far is noted here, so the check below needs a new dialog
        // shown after the return to the pay page.
        int modals = ModalShadow.shown.size();
        assertTrue(MessagesRun.waitFor(() -> PageActivity.getCurrentPage() instanceof OrderPayPage, 5000));
        // back on the pay page, it shows its pay notice again
        assertTrue(AppRun.runUntil(() -> ModalShadow.shown.size() > modals, 5000));
        // The coupon takes 20 off the 300 order, giving 280, and its title is shown on the pay
        // page.
        assertTrue(texts().toString(), AppRun.runUntil(() -> texts().contains("Rmb280.00") && texts().contains("新人立减20元"), 5000));
        // the pay choices answer a tap once the balance, fetched again, is shown
        assertTrue(texts().toString(), AppRun.runUntil(() -> texts().contains("500"), 10000));
        payFromBalance("123456");
        assertEquals(ModalShadow.texts().toString(), activity.getString(R.string.purchase_pending), toast());
        // 500 minus the discounted 280 leaves 220, and the used coupon no longer appears in the
        // coupon list.
        assertEquals(220, balance(), 0.001);
        assertEquals(0, com.evlanix.valtevo.model.BankAccoutRequest.getCouponTicketList(0).length());
    }

    /**
     * Starts a payment through Alipay and then through WeChat Pay, and checks that each ends
     * cancelled with the order unpaid and the balance unchanged.
     */
    @Test
    public void alipayAndWeChatPayLeaveTheOrderUnpaid() throws Exception {
        start("13800000002", "student123");
        bookTwoLessons();
        AppRun.tap(activity.findViewById(R.id.payViaAliPay));
        assertTrue(AppRun.runUntil(() -> "unknow status:user cancelled".equals(toast()), 5000));
        // Toasts are reset so that the WeChat check below cannot be met by the Alipay toast still
        // held.
        org.robolectric.shadows.ShadowToast.reset();
        AppRun.tap(activity.findViewById(R.id.payViaWeChat));
        // WeChat answers by starting the app's pay entry activity, as Android does with its intent
        android.content.Intent answer = MessagesRun.waitFor(() -> false, 1000) ? null
                : org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertTrue(String.valueOf(answer), answer != null && answer.getComponent().getClassName().endsWith(".wxapi.WXPayEntryActivity"));
        // Building and setting up the entry activity with that intent delivers WeChat's answer to
        // the app, which raises the cancelled toast checked next.
        org.robolectric.Robolectric.buildActivity(com.evlanix.valtevo.wxapi.WXPayEntryActivity.class, answer).setup();
        assertTrue(String.valueOf(toast()), AppRun.runUntil(() -> activity.getString(R.string.order_pay_was_canceld).equals(toast()), 5000));
        assertTrue(PageActivity.getCurrentPage() instanceof OrderPayPage);
        // Both attempts leave the one order unpaid and the balance at 500.
        assertEquals(1, unpaid().length());
        assertEquals(500, balance(), 0.001);
    }

    /**
     * Types a coupon code on the coupon page, taps add, then pauses 1500 ms, because the condition
     * is never true, so that the request and its toast finish before the caller checks.
     */
    void typeCode(String code) {
        ((EditText) activity.findViewById(R.id.couponTicketEditTextView)).setText(code);
        AppRun.tap(activity.findViewById(R.id.addCouponTicketButton));
        AppRun.runUntil(() -> false, 1500);
    }

    /**
     * Checks the account page's balance and coupon count, adding coupons by code (empty, unknown,
     * valid) and a recharge through Alipay that ends cancelled.
     */
    @Test
    public void accountCouponsAndRecharge() throws Exception {
        start("13800000002", "student123");
        openPersonalItem(com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean.ItemType.ID_MY_ACCOUNT);
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.MyBankAccountPage.class, 5000));
        assertTrue(texts().toString(), AppRun.runUntil(() -> texts().contains("¥500.00") && texts().contains("0 coupons"), 5000));
        AppRun.tap(activity.findViewById(R.id.myCouponTickets));
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.CouponTicketPage.class, 5000));
        typeCode("");                  // an empty code sends nothing
        // No request is sent for an empty code, so no toast is expected at all.
        assertEquals(null, toast());
        typeCode("NOSUCHCODE");
        assertEquals("优惠码无效", toast());
        typeCode("WELCOME20");
        // A valid code shows the coupon's title and its condition text on the coupon page.
        assertTrue(texts().toString(), texts().contains("新人立减20元") && texts().contains("满100元可用"));
        PageActivity.goPreviousPage();
        // Back on the account page, the count is refreshed to one coupon.
        assertTrue(texts().toString(), AppRun.runUntil(() -> texts().contains("1 coupons"), 5000));
        // recharge 100 through Alipay: the billing stand-in answers cancelled, the balance stays
        android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) page().findViewById(R.id.couponItemsGridView);
        // The pay choice is preset before the grid tap, so the charge dialog is answered with
        // Alipay.
        ModalShadow.answer(R.id.chargeByAlipay);
        // Taps the grid's first item, at position 0, as the amount to recharge.
        AppRun.tapItem(grid, grid.getChildAt(0), 0, 0);
        assertTrue(AppRun.runUntil(() -> "unknow status:user cancelled".equals(toast()), 5000));
        // A cancelled recharge leaves the balance at 500.
        assertEquals(500, balance(), 0.001);
    }

    /**
     * Lists two unpaid orders, opens the larger one for payment, then cancels the smaller one from
     * the list.
     */
    @Test
    public void unpaidOrdersArePaidOrCancelledFromTheirPage() throws Exception {
        start("13800000002", "student123");
        // Two orders are booked through the API: one lesson (150) and then two lessons (300).
        BuyingTest.book(BuyingTest.daysAhead(1, 14));
        BuyingTest.book(BuyingTest.daysAhead(2, 14), BuyingTest.daysAhead(3, 14));
        openPersonalItem(com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean.ItemType.ID_WAIT_TO_PAY);
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.UnpaidOrderPage.class, 5000));
        assertTrue(AppRun.runUntil(() -> rows().size() == 2, 5000));
        // the newest order first: two lessons, 300
        assertTrue(texts().toString(), texts().contains("Rmb300.0") && texts().contains("Rmb150.0"));
        ModalShadow.answer(R.id.to_pay_button);
        AppRun.tap(rows().get(0));
        assertTrue(AppRun.pageShown(OrderPayPage.class, 5000));
        assertTrue(AppRun.runUntil(() -> texts().contains("Rmb300.00"), 5000));
        PageActivity.goPreviousPage();
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.UnpaidOrderPage.class, 5000));
        ModalShadow.answer(R.id.to_cancle_button);
        // After the return the list is waited on to show both rows again before indexing it; the
        // result is not asserted because the tap below needs row 1 in any case.
        AppRun.runUntil(() -> rows().size() == 2, 5000);
        // Row 1 is the older 150 order; the preset cancel answer removes it, leaving the 300 order
        // as the only unpaid one.
        AppRun.tap(rows().get(1));
        assertTrue(AppRun.runUntil(() -> rows().size() == 1, 5000));
        assertTrue(texts().toString(), texts().contains("Rmb300.0") && !texts().contains("Rmb150.0"));
        assertEquals(1, unpaid().length());
    }

    /** An unpaid order that comes without its lessons (no sub-orders) still shows its row: course, order number, no lessons. */
    @Test
    public void anUnpaidOrderWithoutLessonsShowsItsRow() throws Exception {
        start("13800000002", "student123");
        // The id returned for the booked order is kept so its lessons can be dropped and its
        // number looked for in the row.
        int id = BuyingTest.book(BuyingTest.daysAhead(1, 14));
        backend.BuyingApi.dropLessons(id);
        openPersonalItem(com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean.ItemType.ID_WAIT_TO_PAY);
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.UnpaidOrderPage.class, 5000));
        assertTrue(texts().toString(), AppRun.runUntil(() -> rows().size() == 1, 5000));
        // A row whose order has no sub-orders still shows the course name and order number, and
        // its lesson counter reads zero, hence "/0".
        assertTrue(texts().toString(), texts().contains("英语口语") && texts().contains(String.valueOf(id))
                && texts().contains("/0" + activity.getString(R.string.lesson)));
    }

    /**
     * Every shown unpaid-order row view on the current page, in view-tree order, which is the
     * list's top-to-bottom order.
     */
    List<View> rows() {
        List<View> found = new java.util.ArrayList<>();
        collect(page(), com.evlanix.valtevo.view.UnpaidOrderInfoView.class, found);
        return found;
    }

    /**
     * Depth-first walk that adds each view of the given type. A null or unshown view ends the walk
     * at that point, so its whole subtree is skipped and rows of a hidden list are never counted.
     */
    static void collect(View v, Class<?> type, List<View> found) {
        if (v == null || !v.isShown()) return;
        if (type.isInstance(v)) found.add(v);
        // Matching views are still descended into, so nested matches are collected as well.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, found);
    }

    /** The rows of the shown history list. */
    List<View> historyRows() {
        // Collects with the same walk as rows, so only rows on screen are counted.
        List<View> found = new java.util.ArrayList<>();
        collect(page(), com.evlanix.valtevo.view.BaseHistoryOrderInfoView.class, found);
        return found;
    }

    /**
     * The bought-orders list when it is shown, otherwise the sold-orders list, whichever the
     * history page is showing.
     */
    android.widget.ListView historyList() {
        View v = page().findViewById(R.id.boughtOrdersListView);
        return (android.widget.ListView) (v.isShown() ? v : page().findViewById(R.id.soldOrdersListView));
    }

    /** The position in the shown history list of the row showing text. */
    int historyRow(String text) {
        android.widget.ListView list = historyList();
        for (int i = 0; i < list.getChildCount(); i++)
            if (find(list.getChildAt(i), text) != null) return list.getFirstVisiblePosition() + i;
        // Failing here stops the test and lists the page's texts, so a missing row can be seen in
        // the failure message.
        throw new AssertionError("no row " + text + " in " + texts());
    }

    /**
     * Books the given lesson times through the API and pays them from the balance at 150 per
     * lesson, so two times pay 300f. The reply must carry code 5100, or the helper fails the test.
     */
    int paidOrder(java.util.Calendar... times) throws Exception {
        int id = BuyingTest.book(times);
        assertEquals(5100, PaymentRequest.payOrder(id, PaymentRequest.PAY_METHOD_BALANCE, 0, 0, "123456", 150f * times.length).optInt("code"));
        return id;
    }

    @Test
    public void historyBoughtAndSoldAndDeleteAnEndedOne() throws Exception {
        start("13800000002", "student123");
        paidOrder(BuyingTest.daysAhead(1, 14));
        // The second order is booked and then cancelled without being paid, so the history has one
        // lesson waiting and one cancelled order.
        PaymentRequest.cancelOrder(BuyingTest.book(BuyingTest.daysAhead(2, 16)));   // an order left unpaid and cancelled
        openPersonalItem(com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean.ItemType.ID_HISTORY_ORDERS);
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.HistoryOrderPage.class, 5000));
        String waiting = activity.getString(R.string.student_wait_to_take), cancelled = activity.getString(R.string.student_canceled_by_creator);
        assertTrue(texts().toString(), AppRun.runUntil(() -> historyRows().size() == 2 && texts().contains(waiting) && texts().contains(cancelled), 5000));
        // a lesson to be taken can't be deleted: a long press does nothing
        android.widget.ListView list = historyList();
        int row = historyRow(waiting);
        // A long press on the lesson still to be taken must return false, meaning the press is not
        // handled and nothing is offered. The child index is the position minus the first visible
        // position.
        assertTrue(!list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row - list.getFirstVisiblePosition()), row, 0));
        // the cancelled one: a long press offers delete
        ModalShadow.answer(R.id.delete);
        row = historyRow(cancelled);
        // On the cancelled row the listener handles the press, and the preset delete answer
        // removes the row.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row - list.getFirstVisiblePosition()), row, 0));
        assertTrue(texts().toString(), MessagesRun.waitFor(() -> historyRows().size() == 1 && !texts().contains(cancelled), 5000));
        // Only the paid lesson remains among the student's bought sub-orders.
        assertEquals(1, com.evlanix.valtevo.model.LessonRequest.getBoughtSubOrders(0, 10).optJSONArray("sub_orders").length());

        // the teacher sees the lesson sold
        AppRun.loginAs("13800000001", "teacher123");
        // The app is launched again as the teacher and activity is replaced, so every later lookup
        // uses the new activity.
        activity = AppRun.launch().get();
        assertTrue(AppRun.pageShown(MainPage.class, 20000));
        openPersonalItem(com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean.ItemType.ID_HISTORY_ORDERS);
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.HistoryOrderPage.class, 5000));
        String sold = activity.getString(R.string.teacher_wait_to_take);
        // The teacher's history shows the lesson as sold and waiting to be taken, together with
        // the student's name.
        assertTrue(texts().toString(), AppRun.runUntil(() -> texts().contains(sold) && texts().contains("小明"), 5000));
    }

    @Test
    public void cancelAPaidLessonFromTheHistory() throws Exception {
        start("13800000002", "student123");
        paidOrder(BuyingTest.daysAhead(5, 14), BuyingTest.daysAhead(6, 14));
        // Two lessons at 150 each leave 500 minus 300, which is 200.
        assertEquals(200, balance(), 0.001);
        openPersonalItem(com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean.ItemType.ID_HISTORY_ORDERS);
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.HistoryOrderPage.class, 5000));
        assertTrue(texts().toString(), AppRun.runUntil(() -> historyRows().size() == 2, 5000));
        // The two answers are preset in the order their dialogs appear: first the lesson's dialog,
        // then the fee notice.
        ModalShadow.answer(R.id.cancel_button);     // the lesson's dialog: cancel lesson
        ModalShadow.answer(R.id.confirm_button);    // the fee notice: confirm
        android.widget.ListView list = historyList();
        int row = historyRow(activity.getString(R.string.student_wait_to_take));
        AppRun.tapItem(list, list.getChildAt(row - list.getFirstVisiblePosition()), row, 0);
        String cancelled = activity.getString(R.string.student_lesson_canceled_by_me);
        assertTrue(texts().toString() + ModalShadow.texts(), MessagesRun.waitFor(() -> texts().contains(cancelled), 5000));
        // The fee notice shown is the cancel_fee_3 text, for a lesson five days off.
        assertTrue(ModalShadow.texts().contains(activity.getString(R.string.cancel_fee_3)));
        // Cancelling one of the two lessons returns its 150: 200 plus 150 is 350, and the other
        // lesson still shows as waiting to be taken.
        assertEquals(350, balance(), 0.001);
        assertTrue(texts().contains(activity.getString(R.string.student_wait_to_take)));
    }

    /** The lesson time a history row shows for a lesson days before today at 14:00. */
    static String takenOn(int daysAgo) {
        return new java.text.SimpleDateFormat("MM-dd", java.util.Locale.US).format(BuyingTest.daysAhead(-daysAgo, 14).getTime()) + " 14:00-15:00";
    }

    /**
     * Taps the shown history row holding the text, then pauses 300 ms so the dialog or page the
     * tap opens can appear before the caller checks.
     */
    void tapHistoryRow(String text) {
        android.widget.ListView list = historyList();
        int row = historyRow(text);
        AppRun.tapItem(list, list.getChildAt(row - list.getFirstVisiblePosition()), row, 0);
        MessagesRun.waitFor(() -> false, 300);
    }

    /**
     * Confirms and rates the newest taken lesson at start-up, then asks for a refund of the other
     * one from the history.
     */
    @Test
    public void confirmATakenLessonOrAskForItsMoneyBack() throws Exception {
        // two lessons the student took (the days passing): yesterday's has its note written
        backend.BuyingApi.takenLesson(3, 1001, 1, 2, 14, null);
        // Only this lesson is created with a note; the other has none.
        backend.BuyingApi.takenLesson(3, 1001, 1, 1, 14, "Past tense");
        AppRun.loginAs("13800000002", "student123");
        activity = AppRun.launch().get();
        // at start the app asks to confirm the newest lesson taken
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.ConfirmAndPayPage.class, 20000));
        assertTrue(texts().toString(), AppRun.runUntil(() -> texts().contains("英语口语") && texts().contains("王老师"), 5000));
        ((EditText) activity.findViewById(R.id.comment)).setText("Clear and patient");
        AppRun.tap(activity.findViewById(R.id.submit_button));
        // Submitting without a pay password only raises a toast asking for it.
        assertEquals(activity.getString(R.string.confirm_and_pay_comment_need_passwd), toast());
        ((EditText) activity.findViewById(R.id.password_edit)).setText("000000");
        AppRun.tap(activity.findViewById(R.id.submit_button));
        assertTrue(String.valueOf(toast()), AppRun.runUntil(() -> "支付密码错误".equals(toast()), 5000));
        ((EditText) activity.findViewById(R.id.password_edit)).setText("123456");
        AppRun.tap(activity.findViewById(R.id.submit_button));
        assertTrue(AppRun.pageShown(MainPage.class, 5000));
        // A correct password leads to the main page and a dialog confirming that the lesson was
        // confirmed.
        assertTrue(ModalShadow.texts().toString(), ModalShadow.texts().contains(activity.getString(R.string.confirm_and_pay_comment_confirm_ok)));

        // the history: yesterday's confirmed; ask for the money back of the other, with a reason
        openPersonalItem(com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean.ItemType.ID_HISTORY_ORDERS);
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.HistoryOrderPage.class, 5000));
        String confirmed = activity.getString(R.string.student_confirmed), toConfirm = activity.getString(R.string.student_wait_to_confirm);
        assertTrue(texts().toString(), AppRun.runUntil(() -> texts().contains(confirmed) && texts().contains(toConfirm), 5000));
        ModalShadow.answer(R.id.to_refund_button);
        // The lesson two days back is the one still waiting for confirmation; the preset refund
        // answer opens the refund request page.
        tapHistoryRow(takenOn(2));
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.RefundRequestPage.class, 5000));
        AppRun.tap(activity.findViewById(R.id.refundConfirmButton));
        // A refund without a reason is refused with a toast, and the page stays open.
        assertEquals(activity.getString(R.string.refund_faild_due_to_no_reason), toast());
        ((EditText) activity.findViewById(R.id.refundReasonBox)).setText("The teacher came late");
        AppRun.tap(activity.findViewById(R.id.refundConfirmButton));
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.HistoryOrderPage.class, 5000));
        String refunding = activity.getString(R.string.student_refunding);
        // The refunded lesson shows as refunding, while the one confirmed before still shows as
        // confirmed.
        assertTrue(texts().toString(), MessagesRun.waitFor(() -> texts().contains(refunding) && texts().contains(confirmed), 5000));
    }

    /**
     * The teacher agrees to one refund and refuses the other with a reason; the student's balance
     * gains one lesson's price.
     */
    @Test
    public void theTeacherAgreesToOneRefundAndRefusesAnother() throws Exception {
        backend.BuyingApi.takenLesson(3, 1001, 1, 2, 14, null);
        backend.BuyingApi.takenLesson(3, 1001, 1, 1, 14, null);
        // the student asked for both lessons' money back (RefundRequestPage sends this)
        AppRun.loginAs("13800000002", "student123");
        // The student's bought sub-orders are read so that a refund can be asked for each one
        // through its pay_order_id and id, both with the reason "Late".
        org.json.JSONArray taken = com.evlanix.valtevo.model.LessonRequest.getBoughtSubOrders(0, 10).getJSONArray("sub_orders");
        for (int i = 0; i < taken.length(); i++)
            com.evlanix.valtevo.model.LessonRequest.refundLesson(taken.getJSONObject(i).getInt("pay_order_id"), taken.getJSONObject(i).getInt("id"), false, "Late");
        // Asking for a refund moves no money; the balance stays at 500 until the teacher answers.
        assertEquals(500, balance(), 0.001);

        start("13800000001", "teacher123");
        openPersonalItem(com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean.ItemType.ID_HISTORY_ORDERS);
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.HistoryOrderPage.class, 5000));
        String asked = activity.getString(R.string.teacher_refunding_request_by_buyer);
        assertTrue(texts().toString(), AppRun.runUntil(() -> historyRows().size() == 2 && texts().contains(asked), 5000));
        // each row has fetched its refund's countdown and reason
        assertTrue(AppRun.runUntil(() -> historyRows().stream().allMatch(v -> v.findViewById(R.id.timeTickTextView).isShown()), 5000));
        // agree to yesterday's, whose reason the dialog shows
        ModalShadow.answer(R.id.agree);
        tapHistoryRow(takenOn(1));
        // The agree dialog shows the refund reason the student gave.
        assertTrue(ModalShadow.texts().toString(), ModalShadow.texts().toString().contains("Late"));
        String refunded = activity.getString(R.string.teacher_refunded);
        assertTrue(texts().toString() + ModalShadow.texts(), MessagesRun.waitFor(() -> texts().contains(refunded), 5000));
        // refuse the other, with a reason
        ModalShadow.answer(R.id.disAgree);
        tapHistoryRow(takenOn(2));
        // The refuse answer opens the page where the teacher must give a reason.
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.RefuseRefundingReasonPage.class, 5000));
        AppRun.tap(activity.findViewById(R.id.submitbutton));
        // Submitting with an empty reason only raises a toast.
        assertEquals(activity.getString(R.string.order_refunding_refused_should_input_reason), toast());
        ((EditText) activity.findViewById(R.id.reasonEditText)).setText("The student came late");
        AppRun.tap(activity.findViewById(R.id.submitbutton));
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.HistoryOrderPage.class, 5000));
        String denied = activity.getString(R.string.teacher_refunding_denied);
        assertTrue(texts().toString(), MessagesRun.waitFor(() -> texts().contains(denied) && texts().contains(refunded), 5000));
        AppRun.loginAs("13800000002", "student123");
        // The refund agreed to adds 150 and the refused one adds nothing: 500 plus 150 is 650.
        assertEquals(650, balance(), 0.001);
    }

    /**
     * The teacher cancels one of two paid lessons with a reason, and the student's balance gains
     * that lesson's price.
     */
    @Test
    public void theTeacherCancelsALessonWithAReason() throws Exception {
        AppRun.loginAs("13800000002", "student123");
        paidOrder(BuyingTest.daysAhead(3, 14), BuyingTest.daysAhead(4, 14));
        start("13800000001", "teacher123");
        openPersonalItem(com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean.ItemType.ID_HISTORY_ORDERS);
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.HistoryOrderPage.class, 5000));
        String toTake = activity.getString(R.string.teacher_wait_to_take);
        assertTrue(texts().toString(), AppRun.runUntil(() -> historyRows().size() == 2 && texts().contains(toTake), 5000));
        // Answers preset in order: the lesson's dialog offers cancel, then the are-you-sure dialog
        // is confirmed.
        ModalShadow.answer(R.id.to_cancle_button);   // the lesson's dialog
        ModalShadow.answer(R.id.confirm_button);     // are you sure
        tapHistoryRow(toTake);
        assertTrue(ModalShadow.texts().toString(), AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.CancelLessonReasonPage.class, 5000));
        AppRun.tap(activity.findViewById(R.id.submitbutton));
        // An empty reason is refused with a toast.
        assertEquals(activity.getString(R.string.teacher_cancel_order_should_input_reason), toast());
        ((EditText) activity.findViewById(R.id.reasonEditText)).setText("I am ill");
        AppRun.tap(activity.findViewById(R.id.submitbutton));
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.HistoryOrderPage.class, 5000));
        String cancelled = activity.getString(R.string.teacher_lesson_cancled_by_me);
        assertTrue(texts().toString(), MessagesRun.waitFor(() -> texts().contains(cancelled) && texts().contains(toTake), 5000));
        AppRun.loginAs("13800000002", "student123");
        // Two lessons paid leave 200; the cancelled lesson's 150 returns it to 350.
        assertEquals(350, balance(), 0.001);
    }

    /**
     * Reschedules a paid lesson from the lesson schedule by picking a new time on the course page,
     * which returns the old price and makes a new unpaid order.
     */
    @Test
    public void rescheduleALessonFromTheSchedule() throws Exception {
        AppRun.loginAs("13800000002", "student123");
        // a lesson two to three days off, an hour or more from either end, whatever the time of day
        boolean afternoon = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY) >= 15;
        paidOrder(afternoon ? BuyingTest.daysAhead(3, 14) : BuyingTest.daysAhead(2, 16));
        start("13800000002", "student123");
        // One lesson paid at 150 leaves 350.
        assertEquals(350, balance(), 0.001);
        // the personal centre's schedule row
        assertTrue(AppRun.tap(activity.getActionBar().getCustomView().findViewById(R.id.action_bar_right_button)));
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.PersonalCenterPageV2.class, 5000));
        AppRun.tap(page().findViewById(R.id.lessonSchedule));
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.LessonSchedulePage.class, 5000));
        String reschedule = activity.getString(R.string.str_rescheduling_lesson);
        assertTrue(texts().toString(), AppRun.runUntil(() -> texts().contains("英语口语") && texts().contains(reschedule), 5000));
        ModalShadow.answer(R.id.confirm_button);   // the fee notice
        click(reschedule);
        assertTrue(ModalShadow.texts().toString(), AppRun.coursePageShown(CourseDetailPage.class, 5000));
        // The fee notice answered above is the cancel_fee_2 text.
        assertTrue(ModalShadow.texts().contains(activity.getString(R.string.cancel_fee_2)));   // within three days
        // Pause of 800 ms so the course page can fill its time table before a lesson is picked.
        MessagesRun.waitFor(() -> false, 800);
        pickLesson(1, 2);
        AppRun.tap(activity.findViewById(R.id.submit_order_button));
        assertTrue(String.valueOf(toast()), AppRun.pageShown(OrderPayPage.class, 10000));
        assertTrue(texts().toString(), AppRun.runUntil(() -> texts().contains("Rmb150.00"), 10000));
        // The old lesson's 150 goes back: 350 plus 150 is 500, and the new 150 order is left
        // unpaid.
        assertEquals(500, balance(), 0.001);     // the old lesson's price is back
        assertEquals(1, unpaid().length());
    }

    /**
     * The teacher cancels two paid lessons with different reasons; the student forgives one and
     * marks the other as the teacher's fault, and a second mark is refused.
     */
    @Test
    public void theStudentForgivesOneLessonItsTeacherCancelledAndNotAnother() throws Exception {
        AppRun.loginAs("13800000002", "student123");
        paidOrder(BuyingTest.daysAhead(3, 14), BuyingTest.daysAhead(4, 14));
        org.json.JSONArray bought = com.evlanix.valtevo.model.LessonRequest.getBoughtSubOrders(0, 10).getJSONArray("sub_orders");
        // the teacher cancels both, with reasons (CancelLessonReasonPage sends this)
        AppRun.loginAs("13800000001", "teacher123");
        String day3 = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(BuyingTest.daysAhead(3, 14).getTime());
        for (int i = 0; i < bought.length(); i++)
            com.evlanix.valtevo.model.LessonRequest.cancelLessonByTeacher(bought.getJSONObject(i).getInt("course_lesson_id"),
                    bought.getJSONObject(i).getString("lesson_start_time").startsWith(day3) ? "I am ill" : "I am away");

        start("13800000002", "student123");
        openPersonalItem(com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean.ItemType.ID_HISTORY_ORDERS);
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.personalcenter.HistoryOrderPage.class, 5000));
        String byTeacher = activity.getString(R.string.student_lesson_canceled_by_seller);
        assertTrue(texts().toString(), AppRun.runUntil(() -> historyRows().size() == 2 && texts().contains(byTeacher), 5000));
        // the lesson's dialog shows the teacher's reason; the student forgives
        List<String> reasons = new java.util.ArrayList<>();
        // Runs for each dialog shown: a dialog with the reason view is waited on up to 5 s for its
        // text, which is then recorded, while dialogs without that view add nothing.
        ModalShadow.onShown = d -> {
            TextView reason = (TextView) d.findViewById(R.id.canceledLessonReason);
            if (reason != null && MessagesRun.waitFor(() -> reason.getText().length() > 0, 5000)) reasons.add(reason.getText().toString());
        };
        ModalShadow.answer(R.id.canceledLessonForgive);
        // The label of the day-three row, built the same way as takenOn but for a day ahead.
        String first = new java.text.SimpleDateFormat("MM-dd", java.util.Locale.US).format(BuyingTest.daysAhead(3, 14).getTime()) + " 14:00-15:00";
        tapHistoryRow(first);
        String forgiven = activity.getString(R.string.student_confirmed_lesson_canceled_by_seller);
        assertTrue(texts().toString(), MessagesRun.waitFor(() -> texts().contains(forgiven), 5000));
        assertTrue(ModalShadow.texts().toString(), ModalShadow.texts().contains(activity.getString(R.string.lesson_canceled_mark_forgive_feedback_title)));
        // the other: not forgiven, the teacher's fault
        ModalShadow.answer(R.id.canceledLessonNoForgive);
        // After the first row is forgiven, the day-four lesson is the row left showing the
        // cancelled-by-teacher text.
        tapHistoryRow(byTeacher);
        String notForgiven = activity.getString(R.string.student_confirmed_lesson_canceled_by_seller_with_fault);
        assertTrue(texts().toString(), MessagesRun.waitFor(() -> texts().contains(notForgiven) && texts().contains(forgiven), 5000));
        assertTrue(ModalShadow.texts().toString(), ModalShadow.texts().contains(activity.getString(R.string.lesson_canceled_mark_unforgive_feedback_title)));
        // The reasons are recorded in the order the rows were tapped, day three first, so the list
        // must match that order.
        assertEquals(java.util.Arrays.asList("I am ill", "I am away"), reasons);
        // a lesson already marked is not marked again
        try {
            // Marking the first sub-order again must raise OperationFailedException; reaching the
            // next line fails the test instead.
            com.evlanix.valtevo.model.LessonRequest.markCanceledLesson(bought.getJSONObject(0).getInt("pay_order_id"), bought.getJSONObject(0).getInt("id"), true);
            throw new AssertionError("marked twice");
        } catch (com.evlanix.app.OperationFailedException e) {
            // The failure must carry the backend's message for an order that does not exist.
            assertEquals("订单不存在", e.getMessage());
        }
    }
}
