/*
 * Calls the app's order and account requests directly against a backend started for each test,
 * with the app launched and logged in as the seed student in up. Tests book course 1001 through
 * book, using a fixed site and times built by daysAhead, then check answer codes, the balance and
 * the unpaid order list. failure turns an OperationFailedException into its message, so refusals
 * raised as exceptions can be checked like those returned as codes. down stops the backend, so no
 * order carries into the next test.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlanix.valtevo.gui.page.MainPage;
import com.evlanix.valtevo.model.BankAccoutRequest;
import com.evlanix.valtevo.model.PaymentRequest;
import com.evlanix.valtevo.model.beans.SiteInformation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import backend.BackendServer;

/**
 * The rules the buying jobs rest on, through the app's own order and account requests as the seed
 * student (balance 500, pay password 123456), where the pages cannot reach them: a paid order, a balance
 * too small, a lesson too soon or taken, an order cancelled twice, coupon limits. The jobs: BuyingPagesTest.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyingTest {
    BackendServer server;

    @Before public void up() throws Exception {
        server = AppRun.startBackend();
        AppRun.loginAs("13800000002", "student123");
        // The requests below are made as the logged-in student, once the main page is shown.
        AppRun.launch();
        assertTrue(AppRun.pageShown(MainPage.class, 20000));
    }

    @After public void down() { server.stop(); }

    /**
     * Parsed from JSON in the same shape the app reads; every call yields the same site, id 1.
     */
    static SiteInformation site() throws Exception {
        return SiteInformation.fromJSONObject(new JSONObject(
                "{\"id\":1,\"parent1_id\":510100,\"address\":\"成都市锦江区春熙路1号\",\"latitude\":30.6574,\"longitude\":104.0806}"));
    }

    /**
     * Returns the given hour, on the hour, the given number of days from now in local time; days 1
     * and hour 14 give tomorrow at 14:00:00.000. Calendar.add rolls over month and year ends.
     */
    static Calendar daysAhead(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Books course 1001 (150 a lesson) at the times, as the course page's submit button sends it. */
    static int book(Calendar... times) throws Exception {
        JSONObject ret = PaymentRequest.createOrder(1001, times, site(), null, 0);
        // Any non-zero code fails the test here, so callers get only a created order's id.
        assertEquals(0, ret.optInt("code"));
        return ret.optJSONObject("result").optInt("id");
    }

    /** The message of the operation-failed answer (code 2500) the call meets. */
    static String failure(java.util.concurrent.Callable<?> call) throws Exception {
        // Only OperationFailedException is caught; other exceptions propagate, and a normal return
        // fails the test.
        try {
            call.call();
        } catch (com.evlanix.app.OperationFailedException e) {
            return e.getMessage();
        }
        throw new AssertionError("no failure");
    }

    static double balance() throws Exception {
        return BankAccoutRequest.getAccountBalance().optDouble("amount");
    }

    @Test
    public void aPaidOrderIsNotPaidAgain() throws Exception {
        int id = book(daysAhead(1, 14), daysAhead(2, 14));
        // 2 × 150 = 300. The first payment must return code 5100; the second is refused as already
        // paid.
        assertEquals(5100, PaymentRequest.payOrder(id, PaymentRequest.PAY_METHOD_BALANCE, 0, 0, "123456", 300f).optInt("code"));
        assertEquals(PaymentRequest.CODE_ORDER_PAID, PaymentRequest.payOrder(id, PaymentRequest.PAY_METHOD_BALANCE, 0, 0, "123456", 300f).optInt("code"));
        // 500 − 300 = 200, which shows the student was charged only once.
        assertEquals(200, balance(), 0.001);
    }

    @Test
    public void aBalanceTooSmallIsRefusedAndAlipayLeavesTheOrderUnpaid() throws Exception {
        // 4 × 150 = 600 exceeds the 500 balance.
        int id = book(daysAhead(1, 14), daysAhead(2, 14), daysAhead(3, 14), daysAhead(4, 14));   // 600
        assertEquals("账户余额不足", failure(() -> PaymentRequest.payOrder(id, PaymentRequest.PAY_METHOD_BALANCE, 0, 0, "123456", 600f)));
        JSONObject alipay = PaymentRequest.payOrder(id, PaymentRequest.PAY_METHOD_ALIPAY_MOBILE, 0, 0, "", 0f);
        assertEquals(0, alipay.optInt("code"));
        assertTrue(alipay.optString("result").contains("out_trade_no=\"" + id + "\""));
        // After the Alipay request the order is still unpaid, and the balance below is unchanged.
        assertEquals(1, PaymentRequest.getUnpaidOrders(0, 10).optJSONArray("orders").length());
        assertEquals(500, balance(), 0.001);
    }

    @Test
    public void aLessonTooSoonOrAlreadyBookedIsRefused() throws Exception {
        Calendar soon = Calendar.getInstance();
        // Thirty minutes from now is refused as too late to order.
        soon.add(Calendar.MINUTE, 30);
        assertEquals(PaymentRequest.CODE_TOO_LATE_TO_ORDER,
                PaymentRequest.createOrder(1001, new Calendar[] {soon}, site(), null, 0).optInt("code"));
        // The same slot booked a second time is refused as changed.
        book(daysAhead(1, 14));
        assertEquals(PaymentRequest.CODE_COURSE_CHANGED,
                PaymentRequest.createOrder(1001, new Calendar[] {daysAhead(1, 14)}, site(), null, 0).optInt("code"));
    }

    @Test
    public void cancellingAnUnpaidOrderFreesItsTime() throws Exception {
        int id = book(daysAhead(1, 14));
        assertEquals(0, PaymentRequest.cancelOrder(id).optInt("code"));
        // A second cancel is refused with the cancelled code. The book below asserts code 0, which
        // shows the freed time can be booked again.
        assertEquals(PaymentRequest.CODE_ORDER_CANCELED, PaymentRequest.cancelOrder(id).optInt("code"));
        assertEquals(0, PaymentRequest.getUnpaidOrders(0, 10).optJSONArray("orders").length());
        book(daysAhead(1, 14));
    }

    @Test
    public void aCouponCodeIsUsedOnceAndOnlyOnOrdersThatReachItsPrice() throws Exception {
        // The first add is not checked; the second add of the same code must be refused as used.
        BankAccoutRequest.addCouponTicket("WELCOME20");
        assertEquals(BankAccoutRequest.CODE_USED_COUPON_CODE, BankAccoutRequest.addCouponTicket("WELCOME20").optInt("code"));
        BankAccoutRequest.addCouponTicket("SPRING50");                // from 300 up
        // With order id 0 both coupons are listed.
        assertEquals(2, BankAccoutRequest.getCouponTicketList(0).length());
        // A one-lesson order (150) gets only one coupon; a two-lesson order (300) reaches the
        // second coupon's price and gets both.
        assertEquals(1, BankAccoutRequest.getCouponTicketList(book(daysAhead(1, 14))).length());
        assertEquals(2, BankAccoutRequest.getCouponTicketList(book(daysAhead(2, 14), daysAhead(3, 14))).length());
    }
}
