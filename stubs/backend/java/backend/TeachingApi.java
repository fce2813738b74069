// Stand-in for the backend's API (see Api.java): the endpoints of the teaching jobs.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;

final class TeachingApi {
    static void register(Api api) {
        // my lessons as a teacher: the courses I sell, flag 0 = open, 2 = closed
        api.routes.put("/course/teacher/get_courses_for_current", r -> {
            JSONObject me = api.me(r);
            if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
            JSONArray out = new JSONArray();
            for (Object o : Api.filter(api.courses, "seller_id", me.getIntValue("id"))) out.add(api.courseInfo((JSONObject) o));
            return Api.ok(out);
        });
        api.routes.put("/course/teacher/enablecourse", r -> setFlag(api, r, 0));
        api.routes.put("/course/teacher/disablecourse", r -> setFlag(api, r, 2));
        // the course templates I asked to teach: status 1 = applying, 4 = training, 5 = interview
        api.routes.put("/course/teacher/get_requested_course_templates", r -> {
            JSONObject me = api.me(r);
            if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
            return Api.ok(Api.filter(requests(api), "user_id", me.getIntValue("id")));
        });
        api.routes.put("/course/teacher/request_teaching", r -> {
            JSONObject me = api.me(r);
            if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
            JSONObject t = Api.byId(api.seed.getJSONArray("templates"), r.num("course_template_id", -1));
            if (t == null) return Api.fail("课程模板不存在");
            if (r.str("request_res_data").isEmpty()) return Api.fail("请先录制试讲音频");
            for (Object o : Api.filter(requests(api), "user_id", me.getIntValue("id")))
                if (((JSONObject) o).getIntValue("id") == t.getIntValue("id")) return Api.fail("已经申请过该课程");
            JSONObject req = Api.without(t);
            req.put("user_id", me.getIntValue("id"));
            req.put("status", 1);
            req.put("res_type", r.num("res_type", 0));
            req.put("request_res_ext", r.str("request_res_ext"));
            requests(api).add(req);
            return Api.ok(req);
        });
        api.routes.put("/course/teacher/apply_interview", r -> {
            JSONObject me = api.me(r);
            if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
            int n = 0;
            for (Object o : Api.filter(requests(api), "user_id", me.getIntValue("id"))) {
                JSONObject q = (JSONObject) o;
                if (q.getIntValue("status") == 4 && r.str("course_template_id").contains(String.valueOf(q.getIntValue("id")))) {
                    q.put("status", 5);
                    n++;
                }
            }
            return n == 0 ? Api.fail("没有可申请面试的课程") : Api.ok(n);
        });
        // course templates of a category, for a new lesson
        api.routes.put("/course/getter/load_course_templates", r -> {
            int category = r.num("category_id", -1);
            JSONArray out = new JSONArray();
            for (Object o : api.seed.getJSONArray("templates")) {
                JSONObject t = (JSONObject) o;
                if (category <= 0 || t.getIntValue("category0_id") == category || t.getIntValue("category1_id") == category) out.add(t);
            }
            return Api.ok(out);
        });
        // suggestions: the templates one may advise on, and the advice kept
        api.routes.put("/course/getter/load_adviceable_courses", r -> Api.ok(api.seed.getJSONArray("templates")));
        api.routes.put("/course/lesson/submit_course_advice", r -> {
            JSONObject me = api.me(r);
            if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
            if (r.str("content").trim().isEmpty()) return Api.fail("建议内容不能为空");
            if (Api.byId(api.seed.getJSONArray("templates"), r.num("course_id", -1)) == null) return Api.fail("课程不存在");
            advices(api).add(Api.obj("user_id", me.getIntValue("id"), "course_id", r.num("course_id", -1), "content", r.str("content").trim()));
            return Api.ok(null);
        });
        // lesson schedule: from a time span, or from today on by page
        api.routes.put("/course/lesson/get_lesson_schedules", r -> {
            Calendar from = Api.parseTime(r.str("begin_time"), Calendar.getInstance()), to = (Calendar) from.clone();
            to.add(Calendar.DAY_OF_MONTH, 7);
            return schedules(api, r, from, Api.parseTime(r.str("end_time"), to), 0, Integer.MAX_VALUE);
        });
        api.routes.put("/course/lesson/get_posttoday_lesson_schedules", r -> {
            JSONObject me = api.me(r);   // a user who sells no course: the lessons bought (BuyingApi)
            if (me != null && Api.filter(api.courses, "seller_id", me.getIntValue("id")).isEmpty()) return BuyingApi.current.schedule(r);
            Calendar from = Calendar.getInstance(), to = (Calendar) from.clone();
            from.set(Calendar.HOUR_OF_DAY, 0);
            from.set(Calendar.MINUTE, 0);
            to.add(Calendar.DAY_OF_MONTH, 28);
            return schedules(api, r, from, to, r.num("offset", 0), r.num("count", 20));
        });
        // lessons still to take this week, for the personal centre's schedule row
        api.routes.put("/course/lesson/get_lesson_count_to_take", r -> {
            JSONObject me = api.me(r);
            if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
            Calendar now = Calendar.getInstance(), to = (Calendar) now.clone();
            to.add(Calendar.DAY_OF_MONTH, 7);
            int n = 0;
            for (Object o : Api.filter(api.courses, "seller_id", me.getIntValue("id")))
                if (((JSONObject) o).getIntValue("flag") == 0) n += Api.lessons((JSONObject) o, now, to).size();
            return Api.ok(n);
        });
    }

    /** My lessons (as the seller of open courses) in [from, to), in the shape LessonBlockFactory reads. */
    static Object schedules(Api api, BackendServer.Req r, Calendar from, Calendar to, int offset, int count) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        java.util.List<JSONObject> all = new java.util.ArrayList<JSONObject>();
        JSONObject courses = new JSONObject(true);
        for (Object o : Api.filter(api.courses, "seller_id", me.getIntValue("id"))) {
            JSONObject c = (JSONObject) o;
            if (c.getIntValue("flag") != 0) continue;
            for (Object l : Api.lessons(c, from, to)) all.add((JSONObject) l);
            courses.put(c.getString("id"), api.courseInfo(c));
        }
        all.sort(java.util.Comparator.comparing((JSONObject l) -> l.getString("start_time")));
        JSONArray page = new JSONArray(), sites = new JSONArray();
        for (int i = Math.max(0, offset); i < all.size() && i < offset + count; i++) {
            JSONObject l = all.get(i);
            l.put("attend_status", attended(api).contains(l.getIntValue("id")) ? 1 : 0);
            page.add(l);
            JSONObject site = Api.byId(api.seed.getJSONArray("sites"), l.getIntValue("site_id"));
            if (site != null && !sites.contains(site)) sites.add(site);
        }
        return Api.ok(Api.obj("lesson_schedules", page, "courses", courses, "seller_infos", new JSONArray(),
                "buyer_infos", Api.obj("buyer_ids_in_lessons", new JSONObject(), "buyer_infos", new JSONArray()),
                "site_infos", sites));
    }

    static JSONArray attended(Api api) {
        if (!api.seed.containsKey("attended_lessons")) api.seed.put("attended_lessons", new JSONArray());
        return api.seed.getJSONArray("attended_lessons");
    }

    static Object setFlag(Api api, BackendServer.Req r, int flag) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        JSONObject c = Api.byId(api.courses, r.num("course_id", -1));
        if (c == null || c.getIntValue("seller_id") != me.getIntValue("id")) return Api.fail("不是您的课程");
        c.put("flag", flag);
        return Api.ok(null);
    }

    static JSONArray requests(Api api) {
        if (!api.seed.containsKey("teaching_requests")) api.seed.put("teaching_requests", new JSONArray());
        return api.seed.getJSONArray("teaching_requests");
    }

    static JSONArray advices(Api api) {
        if (!api.seed.containsKey("course_advices")) api.seed.put("course_advices", new JSONArray());
        return api.seed.getJSONArray("course_advices");
    }
}
