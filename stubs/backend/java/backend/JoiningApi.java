// Stand-in for the backend's API (see Api.java): the endpoints of the joining jobs. Lessons open to
// join come from seed.json's "join_lessons" (start = days_ahead from today at time); the buyers who
// join, the join orders, the buyers' join limits and the invitations are kept in memory.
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

final class JoiningApi {
    static final int FULL_TO_OPEN = 4001, FULL_TO_JOIN = 3002, TOO_LATE = 3004;

    final Api api;
    final JSONArray lessons = new JSONArray();
    /** Join orders: {id, buyer_id, lesson_id, course_id, price, status 0 = unpaid}. */
    final JSONArray orders = new JSONArray();
    /** Invitations sent: {from_id, user_id, course_id, lesson_id}. */
    final JSONArray invites = new JSONArray();
    int nextOrderId = 90001;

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
    }

    static void register(Api api) {
        JoiningApi j = new JoiningApi(api);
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
            for (Object x : orders)
                if (((JSONObject) x).getIntValue("lesson_id") == l.getIntValue("id") && ((JSONObject) x).getIntValue("buyer_id") == me.getIntValue("id")) order = (JSONObject) x;
            o.put("self_sub_order", Api.obj("status", order == null ? 2 : order.getIntValue("status"),
                    "pay_order_id", order == null ? -1 : order.getIntValue("id")));
        }
        return Api.ok(o);
    }

    /** Joins the lessons: the buyer takes a seat (the order is unpaid) at the price of that seat. */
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
        int orderId = nextOrderId++;
        double total = 0;
        for (JSONObject l : toJoin) {
            JSONObject prices = new JSONObject();
            putPrices(prices, Api.byId(api.courses, l.getIntValue("course_id")), l.getIntValue("max_sell_count"));
            int seat = sold(l);
            total += prices.getDoubleValue(seat == 0 ? "price" : "price" + seat);
            l.getJSONArray("buyer_ids").add(me.getIntValue("id"));
            orders.add(Api.obj("id", orderId, "buyer_id", me.getIntValue("id"), "lesson_id", l.getIntValue("id"),
                    "course_id", l.getIntValue("course_id"), "price", total, "status", 0));
        }
        return Api.ok(Api.obj("id", orderId, "pay_order_id", orderId, "total_price", total));
    }

    /** Cancelling a joined lesson costs nothing before it starts, and is refused once it has. */
    Object refundCharge(BackendServer.Req r) {
        if (api.me(r) == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        JSONObject l = lesson(r.num("lesson_id", -1));
        if (l == null) return Api.ok(Api.obj("refund_charge", 0));   // not a lesson to join (bought alone, BuyingApi): no joining charge
        if (started(l)) return Api.fail("课程已开始");
        return Api.ok(Api.obj("refund_charge", 0));
    }

    /** The seller's limit on buyers of one lesson of the course: 1 to 10. */
    Object saveMaxSellCount(BackendServer.Req r) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        JSONObject c = Api.byId(api.courses, r.num("course_id", -1));
        if (c == null) return Api.fail("课程不存在");
        if (c.getIntValue("seller_id") != me.getIntValue("id")) return Api.fail("不是您的课程");
        int n = r.num("max_sell_count", -1);
        if (n < 1 || n > 10) return Api.fail("拼课人数无效");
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
