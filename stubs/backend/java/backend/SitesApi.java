// Stand-in for the backend's API (see Api.java): the endpoints of the sites jobs. Official sites are
// seed.json's "sites"; a teacher's range sites ("range_sites") and a user's own addresses
// ("own_sites") are kept in memory as the app saves and deletes them.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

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
        api.routes.put("/course/getter/search_site_by_course_id", r -> {
            JSONObject c = Api.byId(api.courses, r.num("course_id", -1));
            return c == null ? Api.fail("课程不存在") : Api.ok(Api.obj("recommend_sites", sitesOf(sites, c)));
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
