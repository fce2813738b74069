// Stand-in for the backend's API (see Api.java): the endpoints of the joining jobs. Lessons open to
// join come from seed.json's "join_lessons" (start = days_ahead from today at time); the buyers who
// join, the buyers' join limits and the invitations are kept in memory; the join orders are kept
// with the other orders (BuyingApi), so that they are paid and cancelled as those are. The mails
// of "join_mails" (a joiner who left a lesson: flag 105, node_data with the lesson) go to the
// mailbox, with the lesson's start time.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public final class JoiningApi {
    static final int FULL_TO_OPEN = 4001, FULL_TO_JOIN = 3002, TOO_LATE = 3004;

    final Api api;
    final JSONArray lessons = new JSONArray();
    /** Join orders, kept with the other orders (BuyingApi): order id to the lessons it joins. */
    final Map<Integer, List<JSONObject>> joinOrders = new java.util.HashMap<Integer, List<JSONObject>>();
    /** Invitations sent: {from_id, user_id, course_id, lesson_id}. */
    final JSONArray invites = new JSONArray();
    static JoiningApi current;

    private JoiningApi(Api api) {
        this.api = api;
        if (api.seed.containsKey("join_users")) api.users.addAll(api.seed.getJSONArray("join_users"));
        SimpleDateFormat f = new SimpleDateFormat(Api.TIME);
        for (Object o : api.seed.getJSONArray("join_lessons")) {
            JSONObject l = Api.without((JSONObject) o, "days_ahead", "time");
            JSONObject c = Api.byId(api.courses, l.getIntValue("course_id"));
            String[] hm = ((JSONObject) o).getString("time").split(":");
            Calendar start = Calendar.getInstance();
            start.add(Calendar.DAY_OF_MONTH, ((JSONObject) o).getIntValue("days_ahead"));
            start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
            start.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
            start.set(Calendar.SECOND, 0);
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.MINUTE, c.getIntValue("period"));
            l.put("start_time", f.format(start.getTime()));
            l.put("end_time", f.format(end.getTime()));
            l.put("seller_id", c.getIntValue("seller_id"));
            l.put("course_sale_info_id", c.getIntValue("cur_sale_info_id"));
            l.put("status", 2);
            lessons.add(l);
        }
        if (api.seed.containsKey("join_mails")) for (Object o : api.seed.getJSONArray("join_mails")) {
            JSONObject node = ((JSONObject) o).getJSONObject("node_data");
            node.put("lesson_start_time", lesson(node.getIntValue("lesson_id")).getString("start_time"));
            api.seed.getJSONArray("mails").add(o);
        }
    }

    static void register(Api api) {
        JoiningApi j = current = new JoiningApi(api);
        api.routes.put("/course/search/join_class_lists", j::joinClassLists);
        api.routes.put("/pay/buyer/get_lesson_info_to_join", j::lessonInfoToJoin);
        api.routes.put("/pay/buyer/get_joining_lesson_refund_charge", j::refundCharge);
        api.routes.put("/course/teacher/save_max_sell_count", j::saveMaxSellCount);
        api.routes.put("/course/student/get_classmates", j::classmates);
        api.routes.put("/course/student/invite_join_lesson", j::invite);
        // An order that joins lessons (lesson_ids_to_join) is made here; any other order goes on
        // to the order endpoint registered before this one.
        Function<BackendServer.Req, Object> booking = api.routes.get("/pay/buyer/create_lesson_order");
        api.routes.put("/pay/buyer/create_lesson_order", r -> !ids(r, "lesson_ids_to_join").isEmpty() ? j.joinOrder(r)
                : booking == null ? null : booking.apply(r));
        // A join order is paid and cancelled as any order is (BuyingApi); its info tells the pay
        // page the lesson's seats, buyers and seat prices, and cancelling it frees the seat.
        Function<BackendServer.Req, Object> orderInfo = api.routes.get("/payment/order/get_order_info_by_id");
        api.routes.put("/payment/order/get_order_info_by_id", r -> {
            JSONObject o = BuyingApi.current.myOrder(r, "id");
            return o != null && j.joinOrders.containsKey(o.getIntValue("id")) ? Api.ok(j.joinOrderInfo(o)) : orderInfo.apply(r);
        });
        Function<BackendServer.Req, Object> cancel = api.routes.get("/payment/order/cancel");
        api.routes.put("/payment/order/cancel", r -> {
            Object answer = cancel.apply(r);
            JSONObject o = BuyingApi.current.myOrder(r, "id");
            if (o != null && o.getIntValue("status") == 4 && j.joinOrders.containsKey(o.getIntValue("id")))
                for (JSONObject l : j.joinOrders.remove(o.getIntValue("id"))) l.getJSONArray("buyer_ids").remove(Integer.valueOf(o.getIntValue("buyer_id")));
            return answer;
        });
    }

    /** The ints of every parameter named key, key[0], key[1] ..., each possibly a comma list. */
    static List<Integer> ids(BackendServer.Req r, String key) {
        List<Integer> out = new ArrayList<Integer>();
        for (Map.Entry<String, String> e : r.p.entrySet()) {
            if (!e.getKey().equals(key) && !e.getKey().startsWith(key + "[")) continue;
            for (String s : e.getValue().replaceAll("[\\[\\]\\s]", "").split(",")) {
                try { out.add(Integer.parseInt(s)); } catch (NumberFormatException ignored) { }
            }
        }
        return out;
    }

    static int sold(JSONObject l) {
        return l.getJSONArray("buyer_ids").size();
    }

    static boolean started(JSONObject l) {
        return !Api.parseTime(l.getString("start_time"), Calendar.getInstance()).after(Calendar.getInstance());
    }

    /** Seat prices: price for one buyer, then 10% less for each further seat (price1, price2 ...). */
    static void putPrices(JSONObject o, JSONObject c, int seats) {
        double price = c.getDoubleValue("price");
        for (int i = 0; i < Math.max(1, seats); i++)
            o.put(i == 0 ? "price" : "price" + i, Math.round(price * (10 - i) / 10.0 * 100) / 100.0);
    }

    /** Lessons of the city that have buyers, free seats and have not started, soonest first. */
    Object joinClassLists(BackendServer.Req r) {
        int city = r.num("city_id", -1), offset = Math.max(0, r.num("offset", 0)), count = r.num("count", 40);
        List<JSONObject> open = new ArrayList<JSONObject>();
        for (Object o : lessons) {
            JSONObject l = (JSONObject) o, c = Api.byId(api.courses, l.getIntValue("course_id"));
            if (c != null && c.getIntValue("city_id") == city && sold(l) > 0 && sold(l) < l.getIntValue("max_sell_count") && !started(l))
                open.add(l);
        }
        open.sort((a, b) -> a.getString("start_time").compareTo(b.getString("start_time")));
        JSONArray courses = new JSONArray(), teachers = new JSONArray();
        Set<Integer> sellers = new HashSet<Integer>();
        for (int i = offset; i < open.size() && i < offset + count; i++) {
            JSONObject l = open.get(i), c = api.courseInfo(Api.byId(api.courses, l.getIntValue("course_id")));
            c.put("lesson_id", l.getIntValue("id"));
            c.put("start_time", l.getString("start_time"));
            c.put("max_sell_count", l.getIntValue("max_sell_count"));
            c.put("sold_count", sold(l));
            courses.add(c);
            JSONObject t = Api.byId(api.users, c.getIntValue("seller_id"));
            if (t != null && sellers.add(t.getIntValue("id"))) teachers.add(Api.publicInfo(t));
        }
        return Api.ok(Api.obj("courses", courses, "teacher_infos", teachers, "schedule_infos", new JSONArray()));
    }

    JSONObject lesson(int id) {
        return Api.byId(lessons, id);
    }

    Object lessonInfoToJoin(BackendServer.Req r) {
        JSONObject l = lesson(r.num("lesson_id", -1));
        if (l == null || l.getIntValue("course_id") != r.num("course_id", -1)) return Api.fail("课程不存在");
        JSONObject me = api.me(r);
        boolean joined = me != null && l.getJSONArray("buyer_ids").contains(me.getIntValue("id"));
        if (!joined && sold(l) >= l.getIntValue("max_sell_count")) return Api.code(FULL_TO_OPEN, "拼课人数已满");
        JSONObject c = Api.byId(api.courses, l.getIntValue("course_id"));
        JSONObject site = Api.byId(api.seed.getJSONArray("sites"), l.getIntValue("site_id"));
        JSONObject o = Api.without(l, "buyer_ids");
        o.put("sold_count", sold(l));
        putPrices(o, c, l.getIntValue("max_sell_count"));
        o.put("ext_fee", 0);
        o.put("course_info", api.courseInfo(c));
        o.put("seller_info", Api.publicInfo(Api.byId(api.users, c.getIntValue("seller_id"))));
        if (site != null) o.put("site_info", site);
        JSONArray buyers = new JSONArray();
        for (Object id : l.getJSONArray("buyer_ids")) buyers.add(Api.publicInfo(Api.byId(api.users, (Integer) id)));
        o.put("buyer_infos", buyers);
        if (joined) {
            JSONObject order = null;
            for (Map.Entry<Integer, List<JSONObject>> e : joinOrders.entrySet()) {
                JSONObject x = Api.byId(BuyingApi.current.orders, e.getKey());
                if (e.getValue().contains(l) && x.getIntValue("buyer_id") == me.getIntValue("id")) order = x;
            }
            o.put("self_sub_order", Api.obj("status", order == null ? 2 : order.getIntValue("status"),
                    "pay_order_id", order == null ? -1 : order.getIntValue("id")));
        }
        return Api.ok(o);
    }

    /**
     * Joins the lessons: the buyer takes a seat of each, at that seat's price. The order (unpaid) is
     * kept with the other orders, a sub-order a lesson; its total is the seats' prices (what the
     * seat saves on the full price the pay page shows from the seat prices, as a row of its own).
     */
    Object joinOrder(BackendServer.Req r) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        List<JSONObject> toJoin = new ArrayList<JSONObject>();
        for (int id : ids(r, "lesson_ids_to_join")) {
            JSONObject l = lesson(id);
            if (l == null || l.getIntValue("course_id") != r.num("course_id", -1)) return Api.fail("课程不存在");
            if (l.getJSONArray("buyer_ids").contains(me.getIntValue("id"))) return Api.fail("已经参加了这节课");
            if (sold(l) >= l.getIntValue("max_sell_count")) return Api.code(FULL_TO_JOIN, "拼课人数已满");
            if (started(l)) return Api.code(TOO_LATE, "课程已开始");
            toJoin.add(l);
        }
        BuyingApi b = BuyingApi.current;
        JSONObject c = Api.byId(api.courses, r.num("course_id", -1));
        int orderId = b.nextOrderId++;
        double total = 0;
        JSONArray subs = new JSONArray();
        for (JSONObject l : toJoin) {
            JSONObject prices = new JSONObject();
            putPrices(prices, c, l.getIntValue("max_sell_count"));
            int seat = sold(l);
            double price = prices.getDoubleValue(seat == 0 ? "price" : "price" + seat);
            total += price;
            l.getJSONArray("buyer_ids").add(me.getIntValue("id"));
            subs.add(Api.obj("id", b.nextSubOrderId++, "order_id", orderId, "course_id", c.getIntValue("id"),
                    "course_lesson_id", l.getIntValue("id"), "seller_id", c.getIntValue("seller_id"), "buyer_id", me.getIntValue("id"),
                    "lesson_start_time", l.getString("start_time"), "lesson_end_time", l.getString("end_time"),
                    "site_id", l.getIntValue("site_id"), "price", price, "status", 0, "course_sale_info_id", c.getIntValue("cur_sale_info_id")));
        }
        b.orders.add(Api.obj("id", orderId, "buyer_id", me.getIntValue("id"), "seller_id", c.getIntValue("seller_id"),
                "status", 0, "discount", 0, "discount_items", new JSONArray(), "balance_payment", 0, "ext_flag", 0,
                "create_time", BuyingApi.now(), "item_id", c.getIntValue("id"), "item_name", c.getString("name"),
                "item_snapshot_id", c.getIntValue("cur_sale_info_id"), "coupon_id", 0, "total_price", total));
        b.subOrders.addAll(subs);
        joinOrders.put(orderId, toJoin);
        return Api.ok(Api.obj("id", orderId, "pay_order_id", orderId, "total_price", total));
    }

    /**
     * A booking whose buyer lets others join (max_sell_count above 1, BuyingApi): each of its
     * lessons is a lesson to join, with the buyer in it; the order is kept as a join order.
     */
    void openToJoin(JSONObject order, JSONArray subs, int joinCount) {
        List<JSONObject> opened = new ArrayList<JSONObject>();
        for (Object o : subs) {
            JSONObject s = (JSONObject) o;
            JSONObject l = Api.obj("id", s.getIntValue("course_lesson_id"), "course_id", s.getIntValue("course_id"),
                    "site_id", s.getIntValue("site_id"), "max_sell_count", joinCount, "buyer_ids", BuyingApi.arr(order.getIntValue("buyer_id")),
                    "start_time", s.getString("lesson_start_time"), "end_time", s.getString("lesson_end_time"),
                    "seller_id", s.getIntValue("seller_id"), "course_sale_info_id", s.getIntValue("course_sale_info_id"), "status", 2);
            lessons.add(l);
            api.seed.getJSONArray("join_lessons").add(Api.obj("id", l.getIntValue("id"), "course_id", l.getIntValue("course_id")));
            opened.add(l);
        }
        joinOrders.put(order.getIntValue("id"), opened);
    }

    /** The buyer of such a booking changes its join count on the pay page. */
    void setJoinCount(JSONObject order, int n) {
        for (JSONObject l : joinOrders.getOrDefault(order.getIntValue("id"), new ArrayList<JSONObject>())) l.put("max_sell_count", n);
    }

    /** A join order as the pay page reads it: the lesson's seats, sold count and buyers, the seat prices. */
    JSONObject joinOrderInfo(JSONObject order) {
        JSONObject info = BuyingApi.current.fullOrder(order), l = joinOrders.get(order.getIntValue("id")).get(0);
        JSONObject c = Api.byId(api.courses, l.getIntValue("course_id"));
        JSONObject sale = BuyingApi.saleInfo(c);
        sale.put("max_sell_count", l.getIntValue("max_sell_count"));
        putPrices(sale, c, l.getIntValue("max_sell_count"));
        info.put("sale_infos", Api.obj(String.valueOf(c.getIntValue("cur_sale_info_id")), sale));
        JSONArray buyers = new JSONArray();
        for (Object id : l.getJSONArray("buyer_ids")) buyers.add(Api.publicInfo(Api.byId(api.users, (Integer) id)));
        info.put("lesson_info", Api.obj("id", l.getIntValue("id"), "max_sell_count", l.getIntValue("max_sell_count"),
                "sold_count", sold(l), "buyer_infos", buyers));
        return info;
    }

    /** Cancelling a joined lesson costs nothing before it starts, and is refused once it has. */
    Object refundCharge(BackendServer.Req r) {
        if (api.me(r) == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        JSONObject l = lesson(r.num("lesson_id", -1));
        if (l == null) return Api.ok(Api.obj("refund_charge", 0));   // not a lesson to join (bought alone, BuyingApi): no joining charge
        if (started(l)) return Api.fail("课程已开始");
        return Api.ok(Api.obj("refund_charge", 0));
    }

    /** The seller's limit on buyers of one lesson of the course: 1 to its template's limit (tmpl_max_sell_count). */
    Object saveMaxSellCount(BackendServer.Req r) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        JSONObject c = Api.byId(api.courses, r.num("course_id", -1));
        if (c == null) return Api.fail("课程不存在");
        if (c.getIntValue("seller_id") != me.getIntValue("id")) return Api.fail("不是您的课程");
        int n = r.num("max_sell_count", -1);
        if (n < 1 || n > api.courseInfo(c).getIntValue("tmpl_max_sell_count")) return Api.fail("拼课人数无效");
        c.put("max_sell_count", n);
        return Api.ok(null);
    }

    /** The other buyers of the lessons I bought, with those lessons' courses. */
    Object classmates(BackendServer.Req r) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        JSONArray classmates = new JSONArray(), courses = new JSONArray(), users = new JSONArray();
        Set<String> pairs = new LinkedHashSet<String>();
        Set<Integer> courseIds = new HashSet<Integer>(), userIds = new HashSet<Integer>();
        for (Object o : lessons) {
            JSONObject l = (JSONObject) o;
            if (!l.getJSONArray("buyer_ids").contains(me.getIntValue("id"))) continue;
            for (Object b : l.getJSONArray("buyer_ids")) {
                int buyer = (Integer) b, course = l.getIntValue("course_id");
                if (buyer == me.getIntValue("id") || !pairs.add(buyer + "/" + course)) continue;
                classmates.add(Api.obj("buyer_id", buyer, "course_id", course));
                if (courseIds.add(course)) courses.add(api.courseInfo(Api.byId(api.courses, course)));
                if (userIds.add(buyer)) users.add(Api.publicInfo(Api.byId(api.users, buyer)));
            }
        }
        return Api.ok(Api.obj("classmates", classmates, "courses", courses, "user_infos", users));
    }

    /** The invitations sent so far, each "from_id>user_id:lesson_id". */
    public static List<String> invitations() {
        List<String> out = new ArrayList<String>();
        synchronized (current.api) {
            for (Object o : current.invites) {
                JSONObject i = (JSONObject) o;
                out.add(i.getIntValue("from_id") + ">" + i.getIntValue("user_id") + ":" + i.getIntValue("lesson_id"));
            }
        }
        return out;
    }

    Object invite(BackendServer.Req r) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        JSONObject l = lesson(r.num("lesson_id", -1));
        if (l == null || l.getIntValue("course_id") != r.num("course_id", -1)) return Api.fail("课程不存在");
        List<Integer> to = ids(r, "user_ids");
        if (to.isEmpty()) return Api.fail("请选择要邀请的同学");
        for (int id : to) {
            if (Api.byId(api.users, id) == null) return Api.fail("用户不存在");
            invites.add(Api.obj("from_id", me.getIntValue("id"), "user_id", id, "course_id", l.getIntValue("course_id"), "lesson_id", l.getIntValue("id")));
        }
        return Api.ok(null);
    }
}
