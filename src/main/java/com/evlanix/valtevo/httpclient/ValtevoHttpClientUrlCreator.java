package com.evlanix.valtevo.httpclient;

import android.text.TextUtils;

import com.evlanix.app.Application;
import com.evlanix.net.HttpClientUrlCreator;

import java.util.HashSet;

public class ValtevoHttpClientUrlCreator implements HttpClientUrlCreator {
    /**
     * Matching is exact against the trimmed path. A path with a query string or a trailing slash
     * does not match, so it gets http.
     */
    final HashSet<String> httpsUrls = new HashSet<>();

    public ValtevoHttpClientUrlCreator() {
        httpsUrls.add("/payment/promotion/get_promotion_code");
        httpsUrls.add("/payment/promotion/commit_task");
        httpsUrls.add("/booking/buyer/book_lessons");
        httpsUrls.add("/course/student/cancel_lesson");
        httpsUrls.add("/payment/order/pay");
        httpsUrls.add("/payment/order/get_unpaid_orders");
        httpsUrls.add("/payment/order/query_coupon");
        httpsUrls.add("/payment/order/cancel");
        httpsUrls.add("/payment/order/get_order_info_by_id");
        httpsUrls.add("/course/lesson/get_sold_sub_orders");
        httpsUrls.add("/course/lesson/get_bought_sub_orders");
        httpsUrls.add("/smsauth/codesend");
        httpsUrls.add("/user/submitregister");
        httpsUrls.add("/user/reset_password_by_sms");
        httpsUrls.add("/user/upgrade_as_teacher");
        httpsUrls.add("/user/updateself");
        httpsUrls.add("/user/get_self_info");
        httpsUrls.add("/user/auth");
        httpsUrls.add("/user/checklogin");
        httpsUrls.add("/user/resetpwd");
        httpsUrls.add("/user/existence");
        httpsUrls.add("/comm/event/get_event_summaries");
        httpsUrls.add("/course/student/confirm_pay_for_lesson");
        httpsUrls.add("/pay/buyer/create_lesson_order");
        httpsUrls.add("/course/student/get_classmates");
        httpsUrls.add("/pay/seller/cancel_lesson");

        httpsUrls.add("/mobile/topic_card/index.html");
    }

    protected boolean isHttpsUrl(String url) {
        if (TextUtils.isEmpty(url))
            return false;
        return httpsUrls.contains(url.trim());
    }

    @Override
    public String createUrl(String url) {
        // url must not be null, since indexOf is called on it directly. The prefix test is
        // case-sensitive.
        if (url.indexOf("http://") == 0 || url.indexOf("https://") == 0)
            return url;
        else {
            String hostAddr = (String) Application.getApplication().getResource("com.evlanix.net.hostaddr");
            return (isHttpsUrl(url) ? "https://" : "http://") + hostAddr + url;
        }

    }
}
