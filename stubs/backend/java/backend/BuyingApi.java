// Stand-in for the backend's API (see Api.java): the endpoints of the buying jobs. Orders, sub-orders,
// balances and coupons are kept in memory: orders are made from the lesson times the app sends, the
// balance and pay password (seed "accounts") are checked and changed here, coupons come from the
// codes in seed "coupon_codes". Order status: 0 unpaid, 2 paid, 4 cancelled. Sub-order status, in the
// app's codes (HistoryBoughtOrderInfoView): 0 unpaid, 2 paid (to be taken), 13 cancelled by the buyer,
// 41 its unpaid order cancelled, 12 confirmed after it was taken, 15/16 refund asked (16: the teacher's
// fault), 18/19 refunded, 35 refund refused, 22 cancelled by the teacher. A paid lesson that has ended goes out with to_confirm 1 (the app shows it waiting for the
// buyer's confirmation). A test stands in for the days passing with takenLesson: a paid lesson already taken.
// A booking sent with a join count (max_sell_count above 1) keeps it (ext_flag 1: the pay page may change
// it) and its lessons are open to join (JoiningApi). The course page's time table shows the caller's own
// lessons, paid and not (ownLessons).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class BuyingApi {
    final Api api;
    final JSONArray orders = new JSONArray(), subOrders = new JSONArray(), coupons = new JSONArray();
    int nextOrderId = 5001, nextSubOrderId = 9001, nextCouponId = 301;

    /** The one of the running backend: the join orders (JoiningApi) are kept with these orders. */
    static BuyingApi current;

    BuyingApi(Api api) { this.api = api; current = this; }

    static void register(Api api) {
        BuyingApi b = new BuyingApi(api);
        api.routes.put("/pay/buyer/create_lesson_order", b::createOrder);
        api.routes.put("/payment/order/get_order_info_by_id", b::orderInfo);
        api.routes.put("/payment/order/pay", b::pay);
        api.routes.put("/payment/order/cancel", b::cancel);
        api.routes.put("/payment/order/get_unpaid_orders", b::unpaidOrders);
        api.routes.put("/payment/order/query_coupon", b::queryCoupon);
        api.routes.put("/payment/order/create", b::createRechargeOrder);
        api.routes.put("/payment/account/get_balance", r -> b.account(r) == null ? Api.code(Api.NOT_LOGIN, "请先登录")
                : Api.ok(Api.obj("amount", b.account(r).getDoubleValue("balance"))));
        api.routes.put("/payment/account/load_coupon_list", b::couponList);
        api.routes.put("/payment/account/exchange_coupon", b::exchangeCoupon);
        api.routes.put("/user/load_goods_items", r -> Api.ok(api.seed.getJSONArray("recharge_items")));
        api.routes.put("/course/lesson/get_bought_sub_orders", r -> b.history(r, "buyer_id"));
        api.routes.put("/course/lesson/get_sold_sub_orders", r -> b.history(r, "seller_id"));
        api.routes.put("/course/suborder/delete_by_buyer", r -> b.deleteSubOrder(r, "buyer_id"));
        api.routes.put("/course/suborder/delete_by_seller", r -> b.deleteSubOrder(r, "seller_id"));
        api.routes.put("/course/student/cancel_lesson", b::cancelLesson);
        api.routes.put("/course/student/confirm_pay_for_lesson", b::confirmLesson);
        api.routes.put("/course/student/refund_lesson", b::refundLesson);
        api.routes.put("/course/teacher/handle_refund", b::handleRefund);
        api.routes.put("/pay/seller/cancel_lesson", b::cancelLessonAsSeller);
        // what the buyer asked with a refund of a lesson I sold: when (the teacher's countdown runs from it) and why
        api.routes.put("/pay/seller/get_refund_info", r -> {
            JSONObject me = api.me(r), s = Api.byId(b.subOrders, r.num("sub_order_id", -1));
            if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
            if (s == null || s.getIntValue("seller_id") != me.getIntValue("id") || !s.containsKey("buyer_time")) return Api.fail("没有退款申请");
            return Api.ok(Api.obj("buyer_time", s.getString("buyer_time"), "server_time", now(), "refund_info",
                    Api.obj("sub_order_id", s.getIntValue("id"), "buyer_description", s.getString("buyer_description"),
                            "is_teacher_falt", s.getIntValue("status") == 16 || s.getIntValue("status") == 18 ? 1 : 0)));
        });
        api.routes.put("/course/student/get_canceled_lesson_reason", r -> {
            JSONObject s = b.cancelledBySeller(r);
            return s == null ? Api.fail("订单不存在") : Api.ok(s.getString("seller_description"));
        });
        api.routes.put("/course/student/mark_canceled_lesson", b::markCancelledLesson);
        // the site of an order, read by PaymentRequest.getOrderInfo (SitesApi may answer it too)
        api.routes.put("/district/site/get_site_by_id", r -> {
            JSONObject s = Api.byId(api.seed.getJSONArray("sites"), r.num("id", -1));
            return s == null ? Api.fail("场地不存在") : Api.ok(s);
        });
    }

    static JSONArray arr(Object... items) {
        JSONArray a = new JSONArray();
        for (Object o : items) a.add(o);
        return a;
    }

    static String now() { return new SimpleDateFormat(Api.TIME).format(new Date()); }

    /** The logged-in user's account (balance, pay password), made on first use. */
    JSONObject account(BackendServer.Req r) {
        JSONObject me = api.me(r);
        if (me == null) return null;
        JSONArray all = api.seed.getJSONArray("accounts");
        JSONArray mine = Api.filter(all, "user_id", me.getIntValue("id"));
        if (!mine.isEmpty()) return mine.getJSONObject(0);
        JSONObject a = Api.obj("user_id", me.getIntValue("id"), "balance", 0, "pay_password", "");
        all.add(a);
        return a;
    }

    JSONObject myOrder(BackendServer.Req r, String key) {
        JSONObject o = Api.byId(orders, r.num(key, -1)), me = api.me(r);
        return o == null || me == null || o.getIntValue("buyer_id") != me.getIntValue("id") ? null : o;
    }

    /** Books the lessons at the times sent (t1;t2;...) at the site sent: one order, a sub-order a lesson. */
    Object createOrder(BackendServer.Req r) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        JSONObject c = Api.byId(api.courses, r.num("course_id", -1));
        if (c == null) return Api.code(3003, "课程已变更");
        if (c.getIntValue("seller_id") == me.getIntValue("id")) return Api.fail("不能购买自己的课程");
        String times = r.str("lesson_time_to_book").trim();
        if (times.isEmpty()) return Api.fail("请选择上课时间");
        int joinCount = r.num("max_sell_count", 1);   // sent above 1 only: the buyer lets others join his lessons
        if (joinCount < 1 || joinCount > Math.max(1, c.getIntValue("max_sell_count"))) return Api.fail("拼课人数无效");
        Calendar earliest = Calendar.getInstance();
        earliest.add(Calendar.MINUTE, 60);
        JSONObject order = Api.obj("id", nextOrderId++, "buyer_id", me.getIntValue("id"), "seller_id", c.getIntValue("seller_id"),
                "status", 0, "discount", 0, "discount_items", new JSONArray(), "balance_payment", 0, "ext_flag", joinCount > 1 ? 1 : 0,
                "create_time", now(), "item_id", c.getIntValue("id"), "item_name", c.getString("name"),
                "item_snapshot_id", c.getIntValue("cur_sale_info_id"), "coupon_id", 0, "max_sell_count", joinCount);
        JSONArray subs = new JSONArray();
        SimpleDateFormat f = new SimpleDateFormat(Api.TIME);
        for (String t : times.split(";")) {
            Calendar start = Api.parseTime(t, null);
            if (start == null) return Api.fail("上课时间无效");
            if (start.before(earliest)) return Api.code(3004, "已来不及预约该时间");
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.MINUTE, c.getIntValue("period"));
            for (Object o : subOrders) {
                JSONObject s = (JSONObject) o;
                if (s.getIntValue("seller_id") == c.getIntValue("seller_id") && s.getIntValue("status") != 41 && s.getIntValue("status") != 13
                        && Api.byId(orders, s.getIntValue("order_id")).getIntValue("status") != 4
                        && s.getString("lesson_start_time").compareTo(f.format(end.getTime())) < 0
                        && s.getString("lesson_end_time").compareTo(f.format(start.getTime())) > 0)
                    return Api.code(3003, "该时间已被预约");
            }
            int id = nextSubOrderId++;
            subs.add(Api.obj("id", id, "order_id", order.getIntValue("id"), "pay_order_id", order.getIntValue("id"), "course_id", c.getIntValue("id"),
                    "course_lesson_id", id, "seller_id", c.getIntValue("seller_id"), "buyer_id", me.getIntValue("id"),
                    "lesson_start_time", f.format(start.getTime()), "lesson_end_time", f.format(end.getTime()),
                    "site_id", r.num("site_id", 0), "price", c.getDoubleValue("price"), "status", 0,
                    "course_sale_info_id", c.getIntValue("cur_sale_info_id")));
        }
        order.put("total_price", c.getDoubleValue("price") * subs.size());
        orders.add(order);
        subOrders.addAll(subs);
        if (joinCount > 1) JoiningApi.current.openToJoin(order, subs, joinCount);
        return Api.ok(Api.obj("id", order.getIntValue("id")));
    }

    /** The buyer's lessons in [from, to), in the time table's shape: paid (bought) or still to pay (ordered). */
    JSONArray ownLessons(JSONObject me, boolean paid, Calendar from, Calendar to) {
        JSONArray out = new JSONArray();
        if (me == null) return out;
        SimpleDateFormat f = new SimpleDateFormat(Api.TIME);
        for (Object o : Api.filter(subOrders, "buyer_id", me.getIntValue("id"))) {
            JSONObject s = (JSONObject) o, order = Api.byId(orders, s.getIntValue("order_id"));
            int st = s.getIntValue("status");
            if (paid ? st != 2 && st != 12 && st != 15 && st != 16 && st != 35 : st != 0 || order.getIntValue("status") > 1) continue;
            if (s.getString("lesson_start_time").compareTo(f.format(from.getTime())) < 0 || s.getString("lesson_start_time").compareTo(f.format(to.getTime())) >= 0) continue;
            out.add(Api.obj("id", s.getIntValue("course_lesson_id"), "course_lesson_id", s.getIntValue("course_lesson_id"),
                    "course_id", s.getIntValue("course_id"), "seller_id", s.getIntValue("seller_id"), "pay_order_id", s.getIntValue("order_id"),
                    "start_time", s.getString("lesson_start_time"), "end_time", s.getString("lesson_end_time"), "site_id", s.getIntValue("site_id"),
                    "max_sell_count", Math.max(1, order.getIntValue("max_sell_count")), "sold_count", 1, "status", st));
        }
        return out;
    }

    JSONArray subOrdersOf(JSONObject order) {
        return Api.filter(subOrders, "order_id", order.getIntValue("id"));
    }

    /** The order as OrderInfo reads it: orders, sub_orders, teacher_infos, courses, sale_infos, lesson_info. */
    JSONObject fullOrder(JSONObject order) {
        JSONObject c = Api.byId(api.courses, order.getIntValue("item_id")), seller = Api.byId(api.users, order.getIntValue("seller_id"));
        JSONArray teachers = new JSONArray();
        if (seller != null) teachers.add(Api.publicInfo(seller));
        return Api.obj("orders", arr(order), "sub_orders", subOrdersOf(order), "teacher_infos", teachers,
                "courses", Api.obj(String.valueOf(c.getIntValue("id")), api.courseInfo(c)),
                "sale_infos", Api.obj(String.valueOf(c.getIntValue("cur_sale_info_id")), saleInfo(c)),
                "lesson_info", Api.obj("max_sell_count", Math.max(1, order.getIntValue("max_sell_count")), "sold_count", 1,
                        "buyer_infos", arr(Api.publicInfo(Api.byId(api.users, order.getIntValue("buyer_id"))))));
    }

    static JSONObject saleInfo(JSONObject c) {
        return Api.obj("id", c.getIntValue("cur_sale_info_id"), "course_id", c.getIntValue("id"), "price", c.getDoubleValue("price"),
                "period", c.getIntValue("period"), "max_sell_count", c.getIntValue("max_sell_count"));
    }

    Object orderInfo(BackendServer.Req r) {
        if (api.me(r) == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        JSONObject o = myOrder(r, "id");
        return o == null ? Api.fail("订单不存在") : Api.ok(fullOrder(o));
    }

    double due(JSONObject order) {
        return Math.max(0, order.getDoubleValue("total_price") - order.getDoubleValue("discount") - order.getDoubleValue("balance_payment"));
    }

    void markPaid(JSONObject order) {
        order.put("status", 2);
        for (Object s : subOrdersOf(order)) ((JSONObject) s).put("status", 2);
        if (order.getIntValue("coupon_id") > 0) {
            JSONObject coupon = Api.byId(coupons, order.getIntValue("coupon_id"));
            if (coupon != null) coupon.put("flag", 1);
        }
    }

    /**
     * Pays an order. A coupon (coupon_id) lowers the price; "balance" with the pay password takes
     * that much from the account. Paid in full from balance (pay method 6): code 5100. Otherwise
     * (Alipay 2 / WeChat 3) the rest is left to the billing service: its pay request comes back.
     */
    Object pay(BackendServer.Req r) {
        if (api.me(r) == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        JSONObject order = myOrder(r, "id");
        if (order == null) return Api.fail("订单不存在");
        if (order.getIntValue("status") == 4) return Api.code(2001, "订单已取消");
        if (order.getIntValue("status") == 2) return Api.code(2002, "订单已支付");
        Calendar expires = Api.parseTime(order.getString("create_time"), Calendar.getInstance());
        expires.add(Calendar.MINUTE, 30);
        if (expires.before(Calendar.getInstance())) return Api.code(2003, "订单已过期");
        int method = r.num("pay_method", 0);
        if (method != 2 && method != 3 && method != 6) return Api.fail("不支持的支付方式");
        if (order.getIntValue("ext_flag") == 1) {   // the join count set on the pay page (1 is not sent)
            int n = r.num("max_sell_count", 1);
            if (n < 1 || n > Math.max(1, Api.byId(api.courses, order.getIntValue("item_id")).getIntValue("max_sell_count"))) return Api.fail("拼课人数无效");
            order.put("max_sell_count", n);
            JoiningApi.current.setJoinCount(order, n);
        }
        if (r.p.containsKey("coupon_id") && order.getDoubleValue("balance_payment") == 0) {
            JSONObject coupon = Api.byId(coupons, r.num("coupon_id", -1));
            if (coupon == null || coupon.getIntValue("owner_id") != order.getIntValue("buyer_id") || coupon.getIntValue("flag") != 0)
                return Api.code(5001, "优惠券无效");
            if (order.getDoubleValue("total_price") < coupon.getDoubleValue("gate_price")) return Api.fail("订单金额未达到优惠券使用条件");
            order.put("coupon_id", coupon.getIntValue("id"));
            order.put("discount", Math.min(order.getDoubleValue("total_price"), coupon.getDoubleValue("discount_price")));
            order.put("discount_items", arr(Api.obj("type", 1, "caption", coupon.getString("title"), "value", order.getDoubleValue("discount"),
                    "coupon_id", coupon.getIntValue("id"))));
        }
        JSONObject account = account(r);
        double balance = 0;
        try { balance = Double.parseDouble(r.str("balance")); } catch (NumberFormatException ignored) { }
        if (method == 6 || balance > 0) {
            if (account.getString("pay_password").isEmpty()) return Api.fail("请先设置支付密码");
            if (!account.getString("pay_password").equals(r.str("password"))) return Api.fail("支付密码错误");
            double take = method == 6 ? due(order) : Math.min(balance, due(order));
            if (take > account.getDoubleValue("balance") + 1e-6) return Api.fail("账户余额不足");
            account.put("balance", account.getDoubleValue("balance") - take);
            order.put("balance_payment", order.getDoubleValue("balance_payment") + take);
        }
        if (due(order) < 0.005) {
            markPaid(order);
            return Api.code(5100, "支付成功");
        }
        order.put("status", 1);   // locked: waiting for the billing service
        if (method == 2) return Api.ok("partner=\"valtevo\"&out_trade_no=\"" + order.getIntValue("id") + "\"&total_fee=\"" + due(order) + "\"");
        return Api.ok(Api.obj("appid", "wx-valtevo", "partnerid", "valtevo", "prepayid", "prepay" + order.getIntValue("id"),
                "package", "Sign=WXPay", "noncestr", "n" + order.getIntValue("id"), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "stand-in"));
    }

    /** Cancels an unpaid order; what was paid from the balance goes back. */
    Object cancel(BackendServer.Req r) {
        if (api.me(r) == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        JSONObject order = myOrder(r, "id");
        if (order == null) return Api.fail("订单不存在");
        if (order.getIntValue("status") == 2) return Api.code(2002, "订单已支付");
        if (order.getIntValue("status") == 4) return Api.code(2001, "订单已取消");
        JSONObject account = account(r);
        account.put("balance", account.getDoubleValue("balance") + order.getDoubleValue("balance_payment"));
        order.put("balance_payment", 0);
        order.put("status", 4);
        for (Object s : subOrdersOf(order)) ((JSONObject) s).put("status", 41);
        return Api.ok(null);
    }

    /** Stands in for an order the server sends without its lessons: the order's sub-orders are dropped. */
    public static void dropLessons(int orderId) {
        synchronized (current.api) { current.subOrders.removeIf(s -> ((JSONObject) s).getIntValue("order_id") == orderId); }
    }

    /**
     * Stands in for time passing: a paid order of one lesson of the course that the buyer took
     * days_ago at hour, at the site; with a note, the teacher has written the lesson's note. Returns
     * the lesson's id.
     */
    public static int takenLesson(int buyerId, int courseId, int siteId, int daysAgo, int hour, String note) {
        JSONObject t = Api.obj("buyer_id", buyerId, "course_id", courseId, "site_id", siteId, "days_ago", daysAgo, "hour", hour);
        if (note != null) t.put("note", note);
        synchronized (current.api) { return current.seedTakenLesson(t); }
    }

    int seedTakenLesson(JSONObject t) {
        JSONObject c = Api.byId(api.courses, t.getIntValue("course_id"));
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -t.getIntValue("days_ago"));
        start.set(Calendar.HOUR_OF_DAY, t.getIntValue("hour"));
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MINUTE, c.getIntValue("period"));
        SimpleDateFormat f = new SimpleDateFormat(Api.TIME);
        int id = nextOrderId++, sub = nextSubOrderId++;
        orders.add(Api.obj("id", id, "buyer_id", t.getIntValue("buyer_id"), "seller_id", c.getIntValue("seller_id"), "status", 2,
                "discount", 0, "discount_items", new JSONArray(), "balance_payment", c.getDoubleValue("price"), "ext_flag", 0,
                "create_time", f.format(start.getTime()), "item_id", c.getIntValue("id"), "item_name", c.getString("name"),
                "item_snapshot_id", c.getIntValue("cur_sale_info_id"), "coupon_id", 0, "total_price", c.getDoubleValue("price")));
        JSONObject s = Api.obj("id", sub, "order_id", id, "pay_order_id", id, "course_id", c.getIntValue("id"),
                "course_lesson_id", sub, "seller_id", c.getIntValue("seller_id"), "buyer_id", t.getIntValue("buyer_id"),
                "lesson_start_time", f.format(start.getTime()), "lesson_end_time", f.format(end.getTime()),
                "site_id", t.getIntValue("site_id"), "price", c.getDoubleValue("price"), "status", 2,
                "course_sale_info_id", c.getIntValue("cur_sale_info_id"));
        subOrders.add(s);
        if (t.containsKey("note"))   // the teacher's note of it
            for (Object a : archives()) if (((JSONObject) a).getIntValue("lesson_id") == sub) ((JSONObject) a).put("subject", t.getString("note"));
        return sub;
    }

    /**
     * The lesson notes (seed "archives"), with one for each paid lesson that has ended, made for those
     * that have none yet: the teacher's list to note, the student's taken lessons. A note is written
     * once it has a subject.
     */
    JSONArray archives() {
        JSONArray all = api.seed.getJSONArray("archives");
        for (Object o : subOrders) {
            JSONObject s = (JSONObject) o;
            int st = s.getIntValue("status");
            if (st != 2 && st != 12 && st != 15 && st != 16 && st != 35 || s.getString("lesson_end_time").compareTo(now()) > 0) continue;
            boolean kept = false;
            for (Object a : all)
                kept |= ((JSONObject) a).getIntValue("lesson_id") == s.getIntValue("course_lesson_id") && ((JSONObject) a).getIntValue("buyer_id") == s.getIntValue("buyer_id");
            if (kept) continue;
            JSONObject c = Api.byId(api.courses, s.getIntValue("course_id")), site = Api.byId(api.seed.getJSONArray("sites"), s.getIntValue("site_id"));
            all.add(Api.obj("lesson_id", s.getIntValue("course_lesson_id"), "buyer_id", s.getIntValue("buyer_id"),
                    "seller_id", s.getIntValue("seller_id"), "course_id", c.getIntValue("id"), "course_name", c.getString("name"),
                    "category0_id", c.getIntValue("category0_id"), "lesson_start_time", s.getString("lesson_start_time"),
                    "lesson_end_time", s.getString("lesson_end_time"), "address", site == null ? "" : site.getString("address")));
        }
        return all;
    }

    /** The buyer's paid sub-order (sub_order_id) whose lesson has ended, or null. */
    JSONObject endedPaidLesson(BackendServer.Req r, JSONObject me) {
        JSONObject s = Api.byId(subOrders, r.num("sub_order_id", -1));
        return s == null || s.getIntValue("buyer_id") != me.getIntValue("id") || s.getIntValue("status") != 2
                || s.getString("lesson_end_time").compareTo(now()) > 0 ? null : s;
    }

    /** The buyer confirms a taken lesson with a rate, a remark and the pay password: the teacher is paid. */
    Object confirmLesson(BackendServer.Req r) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        JSONObject s = endedPaidLesson(r, me);
        if (s == null) return Api.fail("该课程不能确认");
        if (!account(r).getString("pay_password").equals(r.str("password"))) return Api.fail("支付密码错误");
        s.put("status", 12);
        s.put("rate", r.num("rate", 0));
        s.put("remark", r.str("remark"));
        return Api.ok(null);
    }

    /** The buyer asks for a taken lesson's money back, with a reason; the teacher decides. */
    Object refundLesson(BackendServer.Req r) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        JSONObject s = endedPaidLesson(r, me);
        if (s == null) return Api.fail("该课程不能退款");
        s.put("status", r.num("is_teacher_falt", 0) == 1 ? 16 : 15);
        s.put("buyer_description", r.str("buyer_description"));
        s.put("buyer_time", now());
        return Api.ok(null);
    }

    /** The buyer's account (balance), by user id. */
    JSONObject accountOf(int userId) {
        for (Object o : api.seed.getJSONArray("accounts"))
            if (((JSONObject) o).getIntValue("user_id") == userId) return (JSONObject) o;
        return null;
    }

    /** The teacher cancels a paid lesson not taken yet (lesson_id) with a reason: the buyer gets the price back. */
    Object cancelLessonAsSeller(BackendServer.Req r) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        for (Object o : subOrders) {
            JSONObject s = (JSONObject) o;
            if (s.getIntValue("course_lesson_id") != r.num("lesson_id", -1) || s.getIntValue("seller_id") != me.getIntValue("id")) continue;
            if (s.getIntValue("status") != 2 || s.getString("lesson_start_time").compareTo(now()) < 0) return Api.fail("该课程不能取消");
            if (r.str("reason").trim().isEmpty()) return Api.fail("请填写取消理由");
            s.put("status", 22);
            s.put("seller_description", r.str("reason"));
            JSONObject account = accountOf(s.getIntValue("buyer_id"));
            if (account != null) account.put("balance", account.getDoubleValue("balance") + s.getDoubleValue("price"));
            return Api.ok(null);
        }
        return Api.fail("课程不存在");
    }

    /** The teacher agrees to a refund asked (the price goes back to the buyer's balance) or refuses it with a reason. */
    Object handleRefund(BackendServer.Req r) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        JSONObject s = Api.byId(subOrders, r.num("sub_order_id", -1));
        if (s == null || s.getIntValue("seller_id") != me.getIntValue("id")
                || s.getIntValue("status") != 15 && s.getIntValue("status") != 16) return Api.fail("没有待处理的退款");
        if (r.num("agree", 0) == 1) {
            JSONObject account = accountOf(s.getIntValue("buyer_id"));
            if (account != null) account.put("balance", account.getDoubleValue("balance") + s.getDoubleValue("price"));
            s.put("status", s.getIntValue("status") == 16 ? 18 : 19);
        } else {
            if (r.str("desc").trim().isEmpty()) return Api.fail("请填写拒绝理由");
            s.put("status", 35);
            s.put("seller_description", r.str("desc"));
        }
        return Api.ok(null);
    }

    /** The buyer cancels a paid lesson not taken yet (lesson_id): its price goes back to the balance. */
    Object cancelLesson(BackendServer.Req r) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        for (Object o : subOrders) {
            JSONObject s = (JSONObject) o;
            if (s.getIntValue("course_lesson_id") != r.num("lesson_id", -1) || s.getIntValue("buyer_id") != me.getIntValue("id")) continue;
            if (s.getIntValue("status") != 2) return Api.fail("该课程不能取消");
            s.put("status", 13);
            JSONObject account = account(r);
            account.put("balance", account.getDoubleValue("balance") + s.getDoubleValue("price"));
            return Api.ok(null);
        }
        return Api.fail("课程不存在");
    }

    /** The buyer's unpaid orders, newest first: orders, sub_orders, teacher_infos, courses, sale_infos. */
    Object unpaidOrders(BackendServer.Req r) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        int offset = Math.max(0, r.num("offset", 0)), count = r.num("count", 20);
        JSONArray mine = new JSONArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject o = orders.getJSONObject(i);
            if (o.getIntValue("buyer_id") == me.getIntValue("id") && o.getIntValue("status") < 2 && o.getIntValue("goods_type") != 101) mine.add(o);
        }
        JSONArray page = new JSONArray(), subs = new JSONArray(), teachers = new JSONArray();
        JSONObject courses = new JSONObject(true), sales = new JSONObject(true);
        for (int i = offset; i < mine.size() && i < offset + count; i++) {
            JSONObject full = fullOrder(mine.getJSONObject(i));
            page.add(mine.getJSONObject(i));
            subs.addAll(full.getJSONArray("sub_orders"));
            for (Object t : full.getJSONArray("teacher_infos"))
                if (Api.byId(teachers, ((JSONObject) t).getIntValue("id")) == null) teachers.add(t);
            courses.putAll(full.getJSONObject("courses"));
            sales.putAll(full.getJSONObject("sale_infos"));
        }
        return Api.ok(Api.obj("orders", page, "sub_orders", subs, "teacher_infos", teachers, "courses", courses, "sale_infos", sales, "server_time", now()));
    }

    /** The buyer's sub-orders (bought) or the seller's (sold) that are paid, newest lesson first. */
    Object history(BackendServer.Req r, String who) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        int offset = Math.max(0, r.num("offset", 0)), count = r.num("count", 20);
        JSONArray mine = new JSONArray();
        for (Object o : subOrders) {
            JSONObject s = (JSONObject) o;
            if (s.getIntValue(who) == me.getIntValue("id") && s.getIntValue("status") >= 2 && !s.getBooleanValue("deleted_by_" + who)) mine.add(s);
        }
        mine.sort((a, b) -> ((JSONObject) b).getString("lesson_start_time").compareTo(((JSONObject) a).getString("lesson_start_time")));
        JSONArray page = new JSONArray(), teachers = new JSONArray(), buyers = new JSONArray();
        JSONObject courses = new JSONObject(true), sales = new JSONObject(true);
        for (int i = offset; i < mine.size() && i < offset + count; i++) {
            JSONObject s = mine.getJSONObject(i);
            s.put("to_confirm", s.getIntValue("status") == 2 && s.getString("lesson_end_time").compareTo(now()) < 0 ? 1 : 0);
            page.add(s);
            JSONObject c = Api.byId(api.courses, s.getIntValue("course_id"));
            courses.put(String.valueOf(c.getIntValue("id")), api.courseInfo(c));
            sales.put(String.valueOf(c.getIntValue("cur_sale_info_id")), saleInfo(c));
            JSONObject t = Api.byId(api.users, s.getIntValue("seller_id")), b = Api.byId(api.users, s.getIntValue("buyer_id"));
            if (Api.byId(teachers, t.getIntValue("id")) == null) teachers.add(Api.publicInfo(t));
            if (Api.byId(buyers, b.getIntValue("id")) == null) buyers.add(Api.publicInfo(b));
        }
        return Api.ok(Api.obj("sub_orders", page, "teacher_infos", teachers, "buyer_infos", buyers, "courses", courses, "sale_infos", sales));
    }

    /**
     * The buyer's paid lessons from today on, soonest first, paged, in the lesson schedule's shape
     * (LessonBlockFactory.parseLessonsFromJSONObject); TeachingApi's schedule hands a user who sells
     * no course to this.
     */
    Object schedule(BackendServer.Req r) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        int offset = Math.max(0, r.num("offset", 0)), count = r.num("count", 20);
        String today = now().substring(0, 10);
        JSONArray mine = new JSONArray();
        for (Object o : subOrders) {
            JSONObject s = (JSONObject) o;
            if (s.getIntValue("buyer_id") == me.getIntValue("id") && s.getIntValue("status") == 2
                    && s.getString("lesson_start_time").compareTo(today) >= 0) mine.add(s);
        }
        mine.sort((a, b) -> ((JSONObject) a).getString("lesson_start_time").compareTo(((JSONObject) b).getString("lesson_start_time")));
        JSONArray lessons = new JSONArray(), sellers = new JSONArray(), sites = new JSONArray();
        JSONObject courses = new JSONObject(true);
        for (int i = offset; i < mine.size() && i < offset + count; i++) {
            JSONObject s = mine.getJSONObject(i);
            lessons.add(Api.obj("id", s.getIntValue("course_lesson_id"), "course_lesson_id", s.getIntValue("course_lesson_id"),
                    "sub_order_id", s.getIntValue("id"), "pay_order_id", s.getIntValue("pay_order_id"), "course_id", s.getIntValue("course_id"),
                    "seller_id", s.getIntValue("seller_id"), "site_id", s.getIntValue("site_id"), "price", s.getDoubleValue("price"),
                    "start_time", s.getString("lesson_start_time"), "end_time", s.getString("lesson_end_time"),
                    "pay_status", 2, "attend_status", -1, "max_sell_count", 1));
            JSONObject c = Api.byId(api.courses, s.getIntValue("course_id"));
            courses.put(String.valueOf(c.getIntValue("id")), api.courseInfo(c));
            JSONObject t = Api.byId(api.users, s.getIntValue("seller_id"));
            if (Api.byId(sellers, t.getIntValue("id")) == null) sellers.add(Api.publicInfo(t));
            JSONObject site = Api.byId(api.seed.getJSONArray("sites"), s.getIntValue("site_id"));
            if (site != null && Api.byId(sites, site.getIntValue("id")) == null) sites.add(site);
        }
        return Api.ok(Api.obj("lesson_schedules", lessons, "courses", courses, "seller_infos", sellers,
                "buyer_infos", Api.obj("buyer_ids_in_lessons", new JSONObject(), "buyer_infos", new JSONArray()), "site_infos", sites));
    }

    /** The buyer's lesson (sub_order_id) that its teacher cancelled, not marked yet; else null. */
    JSONObject cancelledBySeller(BackendServer.Req r) {
        JSONObject me = api.me(r), s = Api.byId(subOrders, r.num("sub_order_id", -1));
        return me == null || s == null || s.getIntValue("buyer_id") != me.getIntValue("id")
                || s.getIntValue("status") < 22 || s.getIntValue("status") > 24 ? null : s;
    }

    /** The buyer forgives the teacher's cancelling (32) or not (31: the teacher's fault). */
    Object markCancelledLesson(BackendServer.Req r) {
        if (api.me(r) == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        JSONObject s = cancelledBySeller(r);
        if (s == null) return Api.fail("订单不存在");
        s.put("status", r.num("forgive", 0) == 1 ? 32 : 31);
        return Api.ok(null);
    }

    Object deleteSubOrder(BackendServer.Req r, String who) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        JSONObject s = Api.byId(subOrders, r.num("sub_order_id", r.num("id", -1)));
        if (s == null || s.getIntValue(who) != me.getIntValue("id")) return Api.fail("订单不存在");
        s.put("deleted_by_" + who, true);
        return Api.ok(null);
    }

    // ---- coupons and the account ----

    /** The user's coupons not used yet; with order_id, only those the order's price reaches. */
    Object couponList(BackendServer.Req r) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        JSONObject order = r.p.containsKey("order_id") ? myOrder(r, "order_id") : null;
        JSONArray out = new JSONArray();
        for (Object o : Api.filter(coupons, "owner_id", me.getIntValue("id"))) {
            JSONObject c = (JSONObject) o;
            if (c.getIntValue("flag") != 0) continue;
            if (order != null && order.getDoubleValue("total_price") < c.getDoubleValue("gate_price")) continue;
            out.add(c);
        }
        return Api.ok(out);
    }

    /** A code the backend knows (seed coupon_codes) becomes the user's coupon, once. */
    Object exchangeCoupon(BackendServer.Req r) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        String code = r.str("coupon_code").trim();
        JSONObject known = null;
        for (Object o : api.seed.getJSONArray("coupon_codes"))
            if (((JSONObject) o).getString("code").equalsIgnoreCase(code)) known = (JSONObject) o;
        if (code.isEmpty() || known == null) return Api.code(5001, "优惠码无效");
        for (Object o : coupons) if (((JSONObject) o).getString("code_txt").equalsIgnoreCase(code)) return Api.code(5003, "优惠码已被使用");
        JSONObject c = Api.obj("id", nextCouponId++, "target_id", 0, "code_txt", known.getString("code"),
                "expiry_time", known.getString("expiry_time"), "discount_price", known.getDoubleValue("discount_price"), "discount_rate", 0,
                "owner_id", me.getIntValue("id"), "group_id", 0, "beneficiary_id", me.getIntValue("id"), "reversible", 0, "flag", 0,
                "gate_price", known.getDoubleValue("gate_price"), "title", known.getString("title"), "description", known.getString("description"));
        coupons.add(c);
        return Api.ok(c);
    }

    /** The price an order would have with the coupon code sent. */
    Object queryCoupon(BackendServer.Req r) {
        if (api.me(r) == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        JSONObject order = myOrder(r, "order_id");
        if (order == null) return Api.fail("订单不存在");
        for (Object o : coupons) {
            JSONObject c = (JSONObject) o;
            if (c.getString("code_txt").equalsIgnoreCase(r.str("code").trim()) && c.getIntValue("flag") == 0)
                return Api.ok(Api.obj("discount", Math.min(order.getDoubleValue("total_price"), c.getDoubleValue("discount_price")), "coupon", c));
        }
        return Api.code(5001, "优惠码无效");
    }

    /** A recharge order (goods_type 101) for a seed recharge item: its pay request for Alipay. */
    Object createRechargeOrder(BackendServer.Req r) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        JSONObject item = Api.byId(api.seed.getJSONArray("recharge_items"), r.num("goods_id", -1));
        if (r.num("goods_type", 0) != 101 || item == null) return Api.fail("充值项目不存在");
        int id = nextOrderId++;
        orders.add(Api.obj("id", id, "buyer_id", me.getIntValue("id"), "status", 0, "total_price", item.getDoubleValue("price"),
                "goods_type", 101, "create_time", now(), "balance_payment", 0, "discount", 0));
        return Api.ok(Api.obj("id", id));
    }
}
