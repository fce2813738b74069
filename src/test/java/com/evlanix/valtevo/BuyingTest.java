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
 * student (balance 500, pay password 123456): booking, paying from the balance, cancelling, coupons.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyingTest {
    BackendServer server;

    @Before public void up() throws Exception {
        server = AppRun.startBackend();
        AppRun.loginAs("13800000002", "student123");
        AppRun.launch();
        assertTrue(AppRun.pageShown(MainPage.class, 20000));
    }

    @After public void down() { server.stop(); }

    static SiteInformation site() throws Exception {
        return SiteInformation.fromJSONObject(new JSONObject(
                "{\"id\":1,\"parent1_id\":510100,\"address\":\"成都市锦江区春熙路1号\",\"latitude\":30.6574,\"longitude\":104.0806}"));
    }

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
        assertEquals(0, ret.optInt("code"));
        return ret.optJSONObject("result").optInt("id");
    }

    /** The message of the operation-failed answer (code 2500) the call meets. */
    static String failure(java.util.concurrent.Callable<?> call) throws Exception {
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
    public void bookedLessonsArePaidFromTheBalanceWithThePayPassword() throws Exception {
        int id = book(daysAhead(1, 14), daysAhead(2, 14));
        JSONObject order = PaymentRequest.getOrderInfo(id);
        assertEquals(2, order.optJSONArray("sub_orders").length());
        assertEquals(300, order.optJSONArray("orders").optJSONObject(0).optDouble("total_price"), 0.001);
        assertEquals("王老师", order.optJSONArray("teacher_infos").optJSONObject(0).optString("nickname"));

        assertEquals("支付密码错误", failure(() -> PaymentRequest.payOrder(id, PaymentRequest.PAY_METHOD_BALANCE, 0, 0, "000000", 300f)));
        assertEquals(500, balance(), 0.001);

        JSONObject paid = PaymentRequest.payOrder(id, PaymentRequest.PAY_METHOD_BALANCE, 0, 0, "123456", 300f);
        assertEquals(5100, paid.optInt("code"));
        assertEquals(200, balance(), 0.001);
        assertEquals(PaymentRequest.CODE_ORDER_PAID, PaymentRequest.payOrder(id, PaymentRequest.PAY_METHOD_BALANCE, 0, 0, "123456", 300f).optInt("code"));
        assertEquals(0, PaymentRequest.getUnpaidOrders(0, 10).optJSONArray("orders").length());
    }

    @Test
    public void aBalanceTooSmallIsRefusedAndAlipayLeavesTheOrderUnpaid() throws Exception {
        int id = book(daysAhead(1, 14), daysAhead(2, 14), daysAhead(3, 14), daysAhead(4, 14));   // 600
        assertEquals("账户余额不足", failure(() -> PaymentRequest.payOrder(id, PaymentRequest.PAY_METHOD_BALANCE, 0, 0, "123456", 600f)));
        JSONObject alipay = PaymentRequest.payOrder(id, PaymentRequest.PAY_METHOD_ALIPAY_MOBILE, 0, 0, "", 0f);
        assertEquals(0, alipay.optInt("code"));
        assertTrue(alipay.optString("result").contains("out_trade_no=\"" + id + "\""));
        assertEquals(1, PaymentRequest.getUnpaidOrders(0, 10).optJSONArray("orders").length());
        assertEquals(500, balance(), 0.001);
    }

    @Test
    public void aLessonTooSoonOrAlreadyBookedIsRefused() throws Exception {
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 30);
        assertEquals(PaymentRequest.CODE_TOO_LATE_TO_ORDER,
                PaymentRequest.createOrder(1001, new Calendar[] {soon}, site(), null, 0).optInt("code"));
        book(daysAhead(1, 14));
        assertEquals(PaymentRequest.CODE_COURSE_CHANGED,
                PaymentRequest.createOrder(1001, new Calendar[] {daysAhead(1, 14)}, site(), null, 0).optInt("code"));
    }

    @Test
    public void cancellingAnUnpaidOrderFreesItsTime() throws Exception {
        int id = book(daysAhead(1, 14));
        assertEquals(0, PaymentRequest.cancelOrder(id).optInt("code"));
        assertEquals(PaymentRequest.CODE_ORDER_CANCELED, PaymentRequest.cancelOrder(id).optInt("code"));
        assertEquals(0, PaymentRequest.getUnpaidOrders(0, 10).optJSONArray("orders").length());
        book(daysAhead(1, 14));
    }

    @Test
    public void aKnownCouponCodeAddsACouponThatLowersThePrice() throws Exception {
        assertEquals(BankAccoutRequest.CODE_INVALID_COUPON_CODE, BankAccoutRequest.addCouponTicket("NOSUCHCODE").optInt("code"));
        assertEquals(BankAccoutRequest.CODE_INVALID_COUPON_CODE, BankAccoutRequest.addCouponTicket("").optInt("code"));
        JSONObject coupon = BankAccoutRequest.addCouponTicket("WELCOME20").optJSONObject("result");
        assertEquals(BankAccoutRequest.CODE_USED_COUPON_CODE, BankAccoutRequest.addCouponTicket("WELCOME20").optInt("code"));
        assertEquals(1, BankAccoutRequest.getCouponTicketList(0).length());

        int id = book(daysAhead(1, 14), daysAhead(2, 14));        // 300
        assertEquals(1, BankAccoutRequest.getCouponTicketList(id).length());
        JSONObject paid = PaymentRequest.payOrder(id, PaymentRequest.PAY_METHOD_BALANCE, coupon.optInt("id"), 0, "123456", 280f);
        assertEquals(5100, paid.optInt("code"));
        assertEquals(220, balance(), 0.001);
        assertEquals(0, BankAccoutRequest.getCouponTicketList(0).length());   // used
    }
}
