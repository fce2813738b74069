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

/** A coupon chosen on the pay page lowers the price paid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp", shadows = ModalShadow.class, instrumentedPackages = "com.evlanix.android.gui")
public class BuyingCouponTest extends BuyingRun {
    @Test
    public void aCouponLowersThePriceWhenPaying() throws Exception {
        start("13800000002", "student123");
        com.evlanix.valtevo.model.BankAccoutRequest.addCouponTicket("WELCOME20");
        bookTwoLessons();
        assertTrue(texts().toString(), AppRun.runUntil(() -> texts().contains("1 coupons"), 5000));
        activity.findViewById(R.id.myCouponTickets).performClick();
        assertTrue(AppRun.pageShown(com.evlanix.valtevo.gui.page.CouponTicketUsePage.class, 5000));
        assertTrue(AppRun.runUntil(() -> texts().contains("新人立减20元"), 5000));
        android.widget.ListView list = (android.widget.ListView) page().findViewById(R.id.couponTicketsListView);
        // the coupon's row, after the code box: tap its use mark; the page goes back to the pay page by itself 120 ms later
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.useCouponView).performClick();
        int modals = ModalShadow.shown.size();
        assertTrue(MessagesRun.waitFor(() -> PageActivity.getCurrentPage() instanceof OrderPayPage, 5000));
        // back on the pay page, it shows its pay notice again
        assertTrue(AppRun.runUntil(() -> ModalShadow.shown.size() > modals, 5000));
        assertTrue(texts().toString(), AppRun.runUntil(() -> texts().contains("Rmb280.00") && texts().contains("新人立减20元"), 5000));
        payFromBalance("123456");
        assertEquals(ModalShadow.texts().toString(), activity.getString(R.string.purchase_pending), toast());
        assertEquals(220, balance(), 0.001);
        assertEquals(0, com.evlanix.valtevo.model.BankAccoutRequest.getCouponTicketList(0).length());
    }
}
