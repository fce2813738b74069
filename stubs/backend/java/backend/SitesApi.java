// Stand-in for the backend's API (see Api.java): the endpoints of the sites jobs. Official sites are
// seed.json's "sites"; a teacher's range sites ("range_sites") and a user's own addresses
// ("own_sites") are kept in memory as the app saves and deletes them. Also the messages left to a
// teacher for a course ("booking_requests") and the teachers' weekly rest times ("off_times") that
// the course page's time table shows.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Serves sites, teaching ranges, booking requests and the time table from seed arrays that
 * register reads once and captures in its handlers, so saves and deletes change those arrays in
 * place for later calls. register must run after the lessons-for-sale route is in api.routes,
 * because it takes that handler and wraps it to add the teacher's rest times and the course's
 * group lessons. Group lessons are built by calling the joining route once per seeded lesson with
 * the caller's session. A saved range gets its district from the nearest official site of its
 * city.
 */
final class SitesApi {
    static final int TEACHER = 12, FREE = 100, FEE = 101, MIN_RADIUS = 500, MAX_RADIUS = 8000;

    static void register(Api api) {
        JSONArray sites = api.seed.getJSONArray("sites");
        JSONArray ranges = api.seed.getJSONArray("range_sites");
        JSONArray own = api.seed.getJSONArray("own_sites");
        api.routes.put("/district/site/get_site_by_id", r -> {
            JSONObject s = Api.byId(sites, r.num("id", -1));
            return s == null ? Api.fail("场地不存在") : Api.ok(s);
        });
        api.routes.put("/course/getter/site_infos_by_template_id", r -> {
            Set<Integer> ids = new LinkedHashSet<Integer>();
            for (Object o : Api.filter(api.courses, "course_template_id", r.num("template_id", -1)))
                for (Object id : ((JSONObject) o).getJSONArray("site_ids")) ids.add(((Number) id).intValue());
            return Api.ok(sitesOf(sites, ids));
        });
        // The sites a course may be held at: the official sites of its city.
        api.routes.put("/course/getter/search_site_by_course_id", r -> {
            JSONObject c = Api.byId(api.courses, r.num("course_id", -1));
            return c == null ? Api.fail("课程不存在") : Api.ok(Api.obj("recommend_sites", Api.filter(sites, "parent1_id", c.getIntValue("city_id"))));
        });
        // A teacher sets the sites of his course (LessonDetailPage): one or more sites of its city.
        api.routes.put("/course/teacher/save_course", r -> {
            JSONObject me = api.me(r);
            if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
            JSONObject c = Api.byId(api.courses, r.num("id", -1));
            if (c == null || c.getIntValue("seller_id") != me.getIntValue("id")) return Api.fail("课程不存在");
            JSONArray ids = new JSONArray();
            for (int id : JoiningApi.ids(r, "site_ids")) {
                JSONObject site = Api.byId(sites, id);
                if (site == null || site.getIntValue("parent1_id") != c.getIntValue("city_id")) return Api.fail("场地无效");
                if (!ids.contains(id)) ids.add(id);
            }
            if (ids.isEmpty()) return Api.fail("请至少选择一个场地");
            c.put("site_ids", ids);
            return Api.ok(null);
        });
        api.routes.put("/course/getter/self_operated_sites", r -> {
            JSONObject c = Api.byId(api.courses, r.num("course_id", -1));
            return c == null ? Api.fail("课程不存在") : Api.ok(sitesOf(sites, c));
        });
        // The sites a lesson of the course can be held at, and the seller's range sites in the city.
        api.routes.put("/course/getter/site_infos", r -> {
            JSONObject c = Api.byId(api.courses, r.num("course_id", -1));
            if (c == null) return Api.fail("课程不存在");
            int seller = c.getIntValue("seller_id"), city = r.num("city_id", c.getIntValue("city_id"));
            JSONArray mine = Api.filter(Api.filter(ranges, "user_id", seller), "parent1_id", city);
            return Api.ok(Api.obj("sites", sitesOf(sites, c), "site_ranges", mine));
        });
        api.routes.put("/user/get_owner_defined_sites", r -> {
            JSONObject me = api.me(r);
            return me == null ? Api.code(Api.NOT_LOGIN, "请先登录") : Api.ok(Api.filter(own, "user_id", me.getIntValue("id")));
        });
        api.routes.put("/rangesite/seller/load_recommend_sites", r -> Api.ok(Api.filter(sites, "parent1_id", r.num("city_id", -1))));
        api.routes.put("/rangesite/seller/load_range_sites", r -> {
            JSONObject me = api.me(r);
            return me == null ? Api.code(Api.NOT_LOGIN, "请先登录") : Api.ok(Api.filter(ranges, "user_id", me.getIntValue("id")));
        });
        api.routes.put("/pay/buyer/create_booking_request", r -> createBookingRequest(api, sites, r));
        // The course page's time table: the teacher's rest times and the course's group lessons
        // with seats left are added to the lessons for sale.
        java.util.function.Function<BackendServer.Req, Object> forSale = api.routes.get("/course/lesson/get_lessons_for_sale_by_course_id");
        api.routes.put("/course/lesson/get_lessons_for_sale_by_course_id", r -> {
            Object a = forSale.apply(r);
            JSONObject c = Api.byId(api.courses, r.num("id", -1));
            JSONObject result = a instanceof JSONObject ? ((JSONObject) a).getJSONObject("result") : null;
            if (c != null && result != null) {
                java.util.Calendar from = Api.parseTime(r.str("begin_time"), java.util.Calendar.getInstance()), to = (java.util.Calendar) from.clone();
                to.add(java.util.Calendar.DAY_OF_MONTH, 7);
                to = Api.parseTime(r.str("end_time"), to);
                result.put("seller_off_time", offTimes(api, c.getIntValue("seller_id"), from, to));
                result.getJSONArray("lessons_to_buy").addAll(groupLessons(api, c, r, from, to));
            }
            return a;
        });
        api.routes.put("/rangesite/seller/save_range_site", r -> saveRangeSite(api, sites, ranges, r));
        api.routes.put("/rangesite/seller/delete_range_site", r -> {
            JSONObject me = api.me(r);
            if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
            JSONObject s = Api.byId(ranges, r.num("id", -1));
            if (s == null || s.getIntValue("user_id") != me.getIntValue("id")) return Api.fail("范围不存在");
            ranges.remove(s);
            return Api.ok(null);
        });
    }

    /**
     * A message left to a teacher (LeaveMsgToTeacherPage): the course, one to three wished start
     * times and places (an official site by id, or an address with its position), a note; kept in
     * "booking_requests". A student's own lesson times come first: no time or no place is refused,
     * so is a past time or the teacher's own course.
     */
    static Object createBookingRequest(Api api, JSONArray sites, BackendServer.Req r) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        JSONObject c = Api.byId(api.courses, r.num("course_id", -1));
        if (c == null) return Api.fail("课程不存在");
        if (c.getIntValue("seller_id") == me.getIntValue("id")) return Api.fail("不能给自己留言");
        JSONArray times = new JSONArray(), places = new JSONArray();
        for (int i = 0; r.p.containsKey("lesson_start_times[" + i + "]"); i++) {
            java.util.Calendar t = Api.parseTime(r.str("lesson_start_times[" + i + "]"), null);
            if (t == null || t.before(java.util.Calendar.getInstance())) return Api.fail("时间无效");
            times.add(r.str("lesson_start_times[" + i + "]"));
        }
        for (int i = 0; r.p.containsKey("site_infos[" + i + "][site_id]") || r.p.containsKey("site_infos[" + i + "][address]"); i++) {
            String k = "site_infos[" + i + "]";
            if (r.p.containsKey(k + "[site_id]")) {
                JSONObject site = Api.byId(sites, r.num(k + "[site_id]", -1));
                if (site == null) return Api.fail("场地不存在");
                places.add(Api.obj("site_id", site.getIntValue("id"), "address", site.getString("address")));
            } else {
                if (r.str(k + "[address]").trim().isEmpty()) return Api.fail("地址不能为空");
                places.add(Api.obj("address", r.str(k + "[address]").trim(), "city_name", r.str(k + "[city_name]"),
                        "latitude", r.str(k + "[latitude]"), "longitude", r.str(k + "[longitude]")));
            }
        }
        if (times.isEmpty() || times.size() > 3) return Api.fail("请选择上课时间");
        if (places.isEmpty() || places.size() > 3) return Api.fail("请选择上课地点");
        JSONArray kept = api.seed.getJSONArray("booking_requests");
        kept.add(Api.obj("id", kept.size() + 1, "user_id", me.getIntValue("id"), "course_id", c.getIntValue("id"),
                "seller_id", c.getIntValue("seller_id"), "lesson_start_times", times, "site_infos", places,
                "note", r.str("note"), "max_sell_count", r.num("max_sell_count", 1), "alter_teacher", r.num("alter_teacher", 0)));
        return Api.ok(null);
    }

    /** The teacher's weekly rest ("off_times": weekdays 1 = Monday .. 7, begin and end) in [from, to). */
    static JSONArray offTimes(Api api, int sellerId, java.util.Calendar from, java.util.Calendar to) {
        JSONArray out = new JSONArray();
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(Api.TIME);
        java.util.Calendar day = (java.util.Calendar) from.clone();
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
        for (; day.before(to); day.add(java.util.Calendar.DAY_OF_MONTH, 1)) {
            int weekday = (day.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            for (Object o : Api.filter(api.seed.getJSONArray("off_times"), "user_id", sellerId)) {
                JSONObject rest = (JSONObject) o;
                if (!rest.getJSONArray("weekdays").contains(weekday)) continue;
                java.util.Calendar start = at(day, rest.getString("begin")), end = at(day, rest.getString("end"));
                if (end.after(from) && start.before(to))
                    out.add(Api.obj("seller_id", sellerId, "start_time", f.format(start.getTime()), "end_time", f.format(end.getTime())));
            }
        }
        return out;
    }

    /**
     * The course's group lessons (seed "join_lessons") in [from, to), as the joining endpoint
     * /pay/buyer/get_lesson_info_to_join gives them now (seats sold, site); full ones are left out.
     */
    static JSONArray groupLessons(Api api, JSONObject c, BackendServer.Req r, java.util.Calendar from, java.util.Calendar to) {
        JSONArray out = new JSONArray();
        java.util.function.Function<BackendServer.Req, Object> info = api.routes.get("/pay/buyer/get_lesson_info_to_join");
        for (Object o : Api.filter(api.seed.getJSONArray("join_lessons"), "course_id", c.getIntValue("id"))) {
            BackendServer.Req q = new BackendServer.Req();
            q.session = r.session;
            q.p.put("course_id", String.valueOf(c.getIntValue("id")));
            q.p.put("lesson_id", String.valueOf(((JSONObject) o).getIntValue("id")));
            Object a = info == null ? null : info.apply(q);
            JSONObject l = a instanceof JSONObject ? ((JSONObject) a).getJSONObject("result") : null;
            if (l == null) continue;
            java.util.Calendar start = Api.parseTime(l.getString("start_time"), null);
            if (start != null && !start.before(from) && start.before(to))
                out.add(Api.obj("id", l.getIntValue("id"), "course_id", c.getIntValue("id"), "seller_id", c.getIntValue("seller_id"),
                        "start_time", l.getString("start_time"), "end_time", l.getString("end_time"), "site_id", l.getIntValue("site_id"),
                        "max_sell_count", l.getIntValue("max_sell_count"), "sold_count", l.getIntValue("sold_count"),
                        "status", l.getIntValue("status"), "course_sale_info_id", l.getIntValue("course_sale_info_id")));
        }
        return out;
    }

    static java.util.Calendar at(java.util.Calendar day, String hm) {
        java.util.Calendar c = (java.util.Calendar) day.clone();
        c.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(hm.split(":")[0]));
        c.set(java.util.Calendar.MINUTE, Integer.parseInt(hm.split(":")[1]));
        return c;
    }

    static JSONArray sitesOf(JSONArray sites, JSONObject course) {
        Set<Integer> ids = new LinkedHashSet<Integer>();
        for (Object id : course.getJSONArray("site_ids")) ids.add(((Number) id).intValue());
        return sitesOf(sites, ids);
    }

    static JSONArray sitesOf(JSONArray sites, Set<Integer> ids) {
        JSONArray out = new JSONArray();
        for (int id : ids) if (Api.byId(sites, id) != null) out.add(Api.byId(sites, id));
        return out;
    }

    /** Adds (no id) or changes (the teacher's own id) a range: a centre, a radius in metres and free/fee. */
    static Object saveRangeSite(Api api, JSONArray sites, JSONArray ranges, BackendServer.Req r) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        if (me.getIntValue("type") != TEACHER) return Api.fail("只有老师可以设置授课范围");
        String address = r.str("address").trim(), cityName = r.str("city_name").trim();
        int radius = r.num("radius", -1), type = r.num("site_type", -1);
        double lat, lng;
        try { lat = Double.parseDouble(r.str("latitude")); lng = Double.parseDouble(r.str("longitude")); }
        catch (NumberFormatException e) { return Api.fail("位置无效"); }
        if (address.isEmpty()) return Api.fail("地址不能为空");
        if (radius < MIN_RADIUS || radius > MAX_RADIUS) return Api.fail("范围半径无效");
        if (type != FREE && type != FEE) return Api.fail("范围类型无效");
        JSONObject city = null;
        for (Object o : api.seed.getJSONArray("cities")) {
            String name = ((JSONObject) o).getString("name");
            if (!cityName.isEmpty() && (cityName.contains(name) || name.contains(cityName) || address.startsWith(name))) city = (JSONObject) o;
        }
        if (city == null) return Api.fail("该城市暂未开通");
        JSONObject s;
        if (r.p.containsKey("id")) {
            s = Api.byId(ranges, r.num("id", -1));
            if (s == null || s.getIntValue("user_id") != me.getIntValue("id")) return Api.fail("范围不存在");
        } else {
            int id = 0;
            for (Object o : ranges) id = Math.max(id, ((JSONObject) o).getIntValue("id"));
            s = Api.obj("id", id + 1, "user_id", me.getIntValue("id"), "status", 1);
            ranges.add(s);
        }
        int cityId = city.getIntValue("id"), district = 0;
        double best = Double.MAX_VALUE;
        for (Object o : Api.filter(sites, "parent1_id", cityId)) {
            JSONObject site = (JSONObject) o;
            double d = Math.hypot(site.getDoubleValue("latitude") - lat, site.getDoubleValue("longitude") - lng);
            if (d < best) { best = d; district = site.getIntValue("parent2_id"); }
        }
        s.put("parent0_id", cityId - cityId % 10000);
        s.put("parent1_id", cityId);
        s.put("parent2_id", district);
        s.put("latitude", lat);
        s.put("longitude", lng);
        s.put("radius", radius);
        s.put("address", address);
        s.put("site_type", type);
        return Api.ok(s);
    }
}
