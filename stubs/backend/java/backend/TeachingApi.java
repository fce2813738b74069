// Stand-in for the backend's API (see Api.java): the endpoints of the teaching jobs.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;

public final class TeachingApi {
    static void register(Api api) {
        // my lessons as a teacher: the courses I sell, flag 0 = open, 2 = closed
        api.routes.put("/course/teacher/get_courses_for_current", r -> {
            JSONObject me = api.me(r);
            if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
            JSONArray out = new JSONArray();
            for (Object o : Api.filter(api.courses, "seller_id", me.getIntValue("id"))) out.add(api.courseInfo((JSONObject) o));
            return Api.ok(out);
        });
        // the sites a teacher's course is taught at
        api.routes.put("/course/teacher/save_course", r -> {
            JSONObject me = api.me(r);
            if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
            JSONObject c = Api.byId(api.courses, r.num("id", -1));
            if (c == null || c.getIntValue("seller_id") != me.getIntValue("id")) return Api.fail("不是您的课程");
            JSONArray ids = new JSONArray();
            for (String id : r.str("site_ids[]").split(",")) {
                if (id.trim().isEmpty()) continue;
                JSONObject site = Api.byId(api.seed.getJSONArray("sites"), Integer.parseInt(id.trim()));
                if (site == null) return Api.fail("场地不存在");
                if (!ids.contains(site.getIntValue("id"))) ids.add(site.getIntValue("id"));
            }
            if (ids.isEmpty()) return Api.fail("请至少选择一个上课地点");
            c.put("site_ids", ids);
            return Api.ok(null);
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
            // the recorded audio as it arrived: its size once decoded
            req.put("request_res_size", r.num("request_res_base64_encode", 0) == 1
                    ? java.util.Base64.getMimeDecoder().decode(r.str("request_res_data")).length : r.str("request_res_data").length());
            requests(api).add(req);
            return Api.ok(req);
        });
        api.routes.put("/course/teacher/apply_interview", r -> {
            JSONObject me = api.me(r);
            if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
            int n = 0;
            for (Object o : Api.filter(requests(api), "user_id", me.getIntValue("id"))) {
                JSONObject q = (JSONObject) o;
                // the ids come as a list (course_template_id[]) or as one value
                java.util.List<String> ids = java.util.Arrays.asList((r.str("course_template_id[]") + "," + r.str("course_template_id")).split("\\s*,\\s*"));
                if (q.getIntValue("status") == 4 && ids.contains(String.valueOf(q.getIntValue("id")))) {
                    q.put("status", 5);
                    n++;
                }
            }
            return n == 0 ? Api.fail("没有可申请面试的课程") : Api.ok(n);
        });
        // the categories a teacher may ask to teach in, as the course pages list them
        api.routes.put("/course/teacher/top2_level_categories", r -> Api.ok(Api.obj(
                "level0_categories", Api.filter(api.seed.getJSONArray("categories"), "node_lev", 1),
                "level1_categories", Api.filter(api.seed.getJSONArray("categories"), "node_lev", 2))));
        // a template's details with its training videos
        api.routes.put("/course/getter/course_template_by_id", r -> {
            JSONObject t = Api.byId(api.seed.getJSONArray("templates"), r.num("id", -1));
            if (t == null) return Api.fail("课程模板不存在");
            JSONObject out = Api.without(t);
            JSONArray videos = new JSONArray();
            for (Object o : Api.filter(trainingVideos(api), "course_template_id", t.getIntValue("id")))
                videos.add(Api.without((JSONObject) o, "course_template_id", "file"));
            out.put("training_videos", videos);
            return Api.ok(out);
        });
        // a training video, played by the app's video view: the session comes in the URL (URL_COOKIE),
        // and only a teacher training for (or applying for) the template may watch it
        api.routes.put("/course/getter/play_training_video", r -> {
            int user = 0;
            for (String c : r.str("URL_COOKIE").split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(BackendServer.COOKIE)) user = api.server.loggedInUserId(kv[1]);
            }
            if (user == 0) return Api.code(Api.NOT_LOGIN, "请先登录");
            int template = r.num("course_template_id", -1);
            boolean asked = false;
            for (Object o : Api.filter(requests(api), "user_id", user)) asked |= ((JSONObject) o).getIntValue("id") == template;
            JSONObject video = null;
            for (Object o : Api.filter(trainingVideos(api), "course_template_id", template))
                if (((JSONObject) o).getIntValue("id") == r.num("video_id", -1)) video = (JSONObject) o;
            if (!asked || video == null) return Api.fail("没有这个培训视频");
            played(api).add(Api.obj("user_id", user, "video_id", video.getIntValue("id")));
            // a few bytes of an MP4 file's start stand for the video
            r.body = ("\0\0\0\u0018ftypmp42\0\0\0\0mp42isom" + video.getString("file")).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
            r.contentType = "video/mp4";
            return r;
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
        api.routes.put("/course/getter/load_adviceable_courses", r -> {
            JSONArray out = new JSONArray();
            for (Object o : api.seed.getJSONArray("templates")) {
                JSONObject t = Api.without((JSONObject) o);
                t.put("course_template_id", t.getIntValue("id"));   // the growth centre reads the template by this key
                out.add(t);
            }
            return Api.ok(out);
        });
        // the growth centre: a template's stages, and how many of its lessons I took (my lesson notes)
        api.routes.put("/course/getter/load_my_course_level", r -> {
            JSONObject me = api.me(r);
            if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
            int template = r.num("course_template_id", -1);
            JSONArray levels = new JSONArray();
            for (Object o : Api.filter(courseLevels(api), "course_template_id", template)) levels.add(Api.without((JSONObject) o, "course_template_id"));
            int taken = 0;
            for (Object o : Api.filter(BuyingApi.current.archives(), "buyer_id", me.getIntValue("id"))) {
                JSONObject c = Api.byId(api.courses, ((JSONObject) o).getIntValue("course_id"));
                if (c != null && c.getIntValue("course_template_id") == template) taken++;
            }
            return Api.ok(Api.obj("course_levels", levels, "lesson_count", taken));
        });
        // the teacher manual the personal centre opens
        api.routes.put("/mobile/docs/manual.html", r -> WebApi.page(r, "Teacher manual", "<h1>Teacher manual</h1>"
                + "<p>Sign in at your lesson from 20 minutes before it starts.</p><p>Set your rest time a week ahead.</p>"));
        api.routes.put("/course/lesson/submit_course_advice", r -> {
            JSONObject me = api.me(r);
            if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
            if (r.str("content").trim().isEmpty()) return Api.fail("建议内容不能为空");
            // a template (the student's list) or a teacher's own course (its detail page)
            if (Api.byId(api.seed.getJSONArray("templates"), r.num("course_id", -1)) == null
                    && Api.byId(api.courses, r.num("course_id", -1)) == null) return Api.fail("课程不存在");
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
        // a teacher signs in at his lesson: from 20 minutes before it starts until it ends, within 1 km of its site
        api.routes.put("/course/teacher/lesson_attendance", r -> {
            JSONObject me = api.me(r);
            if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
            JSONObject lesson = lessonById(api, r.num("lesson_id", -1));
            if (lesson == null || lesson.getIntValue("seller_id") != me.getIntValue("id")) return attendance(0, "没有这节课");
            Calendar now = Calendar.getInstance(), start = Api.parseTime(lesson.getString("start_time"), null),
                    end = Api.parseTime(lesson.getString("end_time"), null);
            start.add(Calendar.MINUTE, -20);
            if (now.before(start) || now.after(end)) return attendance(0, "不在签到时间内");
            double distance = Double.parseDouble(r.str("distance").isEmpty() ? "-1" : r.str("distance"));
            if (distance < 0) return attendance(0, "无法确定您的位置");
            if (distance > 1000) return attendance(0, "离上课地点太远");
            if (!attended(api).contains(lesson.getIntValue("id"))) attended(api).add(lesson.getIntValue("id"));
            return attendance(1, "");
        });
        // rest time: a teacher's spans off in a time span, and his week's spans replaced
        api.routes.put("/offtime/browser/get_time_spans", r -> {
            Calendar from = Api.parseTime(r.str("begin_time"), null), to = Api.parseTime(r.str("end_time"), null);
            if (from == null || to == null) return Api.fail("时间参数错误");
            int user = r.num("user_id", -1);
            JSONArray out = new JSONArray();
            for (Object o : Api.filter(offTimes(api), "user_id", user)) {
                JSONObject t = (JSONObject) o;
                Calendar start = Api.parseTime(t.getString("start_time"), null);
                if (!start.before(from) && start.before(to)) out.add(Api.without(t, "user_id"));
            }
            // the teacher's weekly rest (seed "off_times", as the course page shows it) in the weeks he has not set himself
            for (Object o : SitesApi.offTimes(api, user, from, to)) {
                Calendar start = Api.parseTime(((JSONObject) o).getString("start_time"), null);
                if (!start.before(from) && start.before(to) && !weekSet(api, user, start)) out.add(Api.without((JSONObject) o, "seller_id"));
            }
            out.sort(java.util.Comparator.comparing(o -> ((JSONObject) o).getString("start_time")));
            return Api.ok(out);
        });
        api.routes.put("/offtime/seller/update", r -> {
            JSONObject me = api.me(r);
            if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
            Calendar from = Api.parseTime(r.str("begin_date"), null);
            if (from == null) return Api.fail("时间参数错误");
            Calendar to = (Calendar) from.clone();
            to.add(Calendar.DAY_OF_MONTH, 7);
            String[] t = r.str("time_spans[]").isEmpty() ? new String[0] : r.str("time_spans[]").split(",");
            if (t.length % 2 != 0) return Api.fail("时间段不完整");
            JSONArray spans = new JSONArray();
            for (int i = 0; i < t.length; i += 2) {
                Calendar s = Api.parseTime(t[i], null), e = Api.parseTime(t[i + 1], null);
                if (s == null || e == null || !s.before(e) || s.before(from) || e.after(to)) return Api.fail("时间段不在这一周内");
                for (Object o : Api.filter(api.courses, "seller_id", me.getIntValue("id")))
                    if (((JSONObject) o).getIntValue("flag") == 0)
                        for (Object l : Api.lessons((JSONObject) o, from, to)) {
                            Calendar ls = Api.parseTime(((JSONObject) l).getString("start_time"), null), le = Api.parseTime(((JSONObject) l).getString("end_time"), null);
                            if (s.before(le) && ls.before(e)) return Api.code(3999, "该时间段有课程");
                        }
                spans.add(Api.obj("user_id", me.getIntValue("id"), "start_time", t[i].trim(), "end_time", t[i + 1].trim()));
            }
            JSONArray all = offTimes(api);
            for (int i = all.size() - 1; i >= 0; i--) {
                JSONObject o = all.getJSONObject(i);
                Calendar s = Api.parseTime(o.getString("start_time"), null);
                if (o.getIntValue("user_id") == me.getIntValue("id") && !s.before(from) && s.before(to)) all.remove(i);
            }
            all.addAll(spans);
            if (!weekSet(api, me.getIntValue("id"), from))
                offTimeWeeks(api).add(Api.obj("user_id", me.getIntValue("id"), "begin_date", r.str("begin_date")));
            return Api.ok(null);
        });
        // my lessons for sale in a time span, for the rest time page
        api.routes.put("/course/lesson/get_lessons_for_current", r -> {
            JSONObject me = api.me(r);
            if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
            Calendar from = Api.parseTime(r.str("begin_time"), Calendar.getInstance()), to = (Calendar) from.clone();
            to.add(Calendar.DAY_OF_MONTH, 28);
            to = Api.parseTime(r.str("end_time"), to);
            JSONArray out = new JSONArray();
            for (Object o : Api.filter(api.courses, "seller_id", me.getIntValue("id")))
                if (((JSONObject) o).getIntValue("flag") == 0) out.addAll(Api.lessons((JSONObject) o, from, to));
            return Api.ok(Api.obj("lessons_for_sale", out));
        });
        // a student's lessons with me, newest first, for his study history
        api.routes.put("/course/teacher/get_buyer_history_lessons", r -> {
            JSONObject me = api.me(r);
            if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
            JSONArray mine = new JSONArray(), courses = new JSONArray();
            JSONArray archives = BuyingApi.current.archives();
            for (int i = archives.size() - 1; i >= 0; i--) {
                JSONObject a = archives.getJSONObject(i);
                if (a.getIntValue("buyer_id") != r.num("buyer_id", -1) || a.getIntValue("seller_id") != me.getIntValue("id")) continue;
                mine.add(Api.obj("course_lesson_id", a.getIntValue("lesson_id"), "course_id", a.getIntValue("course_id"),
                        "seller_id", a.getIntValue("seller_id"), "lesson_start_time", a.getString("lesson_start_time"),
                        "lesson_end_time", a.getString("lesson_end_time")));
                JSONObject c = Api.byId(api.courses, a.getIntValue("course_id"));
                if (c != null && Api.byId(courses, c.getIntValue("id")) == null) courses.add(api.courseInfo(c));
            }
            int offset = Math.max(0, r.num("offset", 0)), count = r.num("count", 10);
            return Api.ok(Api.obj("lessons", new JSONArray(mine.subList(Math.min(offset, mine.size()), Math.min(offset + count, mine.size()))),
                    "seller_infos", new JSONArray(java.util.Collections.singletonList(Api.obj("id", me.getIntValue("id"),
                            "nickname", me.getString("nickname"), "has_figure", me.getIntValue("has_figure")))),
                    "courses", courses));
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
        JSONArray page = new JSONArray(), sites = new JSONArray(), buyers = new JSONArray();
        JSONObject buyersOf = new JSONObject();
        for (int i = Math.max(0, offset); i < all.size() && i < offset + count; i++) {
            JSONObject l = all.get(i);
            if (attended(api).contains(l.getIntValue("id"))) l.put("attend_status", 1);   // none yet: no status
            page.add(l);
            JSONObject site = Api.byId(api.seed.getJSONArray("sites"), l.getIntValue("site_id"));
            if (site != null && !sites.contains(site)) sites.add(site);
            // a course's lessons are taken by its students: those with lessons of it behind them
            JSONArray ids = new JSONArray();
            for (Object o : Api.filter(BuyingApi.current.archives(), "course_id", l.getIntValue("course_id"))) {
                int buyer = ((JSONObject) o).getIntValue("buyer_id");
                if (ids.contains(buyer)) continue;
                ids.add(buyer);
                JSONObject u = Api.byId(api.seed.getJSONArray("users"), buyer);
                if (u != null && Api.byId(buyers, buyer) == null)
                    buyers.add(Api.obj("id", buyer, "nickname", u.getString("nickname"), "is_male", u.getIntValue("is_male"), "has_figure", u.getIntValue("has_figure")));
            }
            if (!ids.isEmpty()) buyersOf.put(l.getString("id"), ids);
        }
        return Api.ok(Api.obj("lesson_schedules", page, "courses", courses, "seller_infos", new JSONArray(),
                "buyer_infos", Api.obj("buyer_ids_in_lessons", buyersOf, "buyer_infos", buyers),
                "site_infos", sites));
    }

    /** Host: the site ids the course is taught at now. */
    public static JSONArray courseSites(BackendServer server, int courseId) {
        synchronized (server.api) { return (JSONArray) Api.byId(server.api.courses, courseId).getJSONArray("site_ids").clone(); }
    }

    static Object attendance(int status, String message) {
        return Api.obj("code", 0, "message", message, "result", Api.obj("status", status));
    }

    /** The lesson of this id (its course's id * 100000 + its day and slot), from a day before to a day after now. */
    static JSONObject lessonById(Api api, int id) {
        JSONObject c = Api.byId(api.courses, id / 100000);
        if (c == null) return null;
        Calendar from = Calendar.getInstance(), to = (Calendar) from.clone();
        from.add(Calendar.DAY_OF_MONTH, -1);
        to.add(Calendar.DAY_OF_MONTH, 1);
        for (Object o : Api.lessons(c, from, to))
            if (((JSONObject) o).getIntValue("id") == id) return (JSONObject) o;
        return null;
    }

    /** Host: a weekly lesson of the course at this time (its weekday and hour), as its teacher sets one. */
    public static void addWeeklyLesson(BackendServer server, int courseId, Calendar at) {
        synchronized (server.api) {
            int weekday = (at.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;   // 1 = Monday .. 7 = Sunday
            Api.byId(server.api.courses, courseId).getJSONArray("schedule").add(Api.obj("weekday", weekday,
                    "time", String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE))));
        }
    }

    static JSONArray courseLevels(Api api) {
        if (!api.seed.containsKey("course_levels")) api.seed.put("course_levels", new JSONArray());
        return api.seed.getJSONArray("course_levels");
    }

    /** The rest spans a teacher set for a week on the rest time page (the weekly rest of seed "off_times" aside). */
    static JSONArray offTimes(Api api) {
        if (!api.seed.containsKey("off_time_spans")) api.seed.put("off_time_spans", new JSONArray());
        return api.seed.getJSONArray("off_time_spans");
    }

    /** The weeks (their first day) whose rest a teacher set himself: they no longer follow the weekly rest. */
    static JSONArray offTimeWeeks(Api api) {
        if (!api.seed.containsKey("off_time_weeks")) api.seed.put("off_time_weeks", new JSONArray());
        return api.seed.getJSONArray("off_time_weeks");
    }

    static boolean weekSet(Api api, int user, Calendar time) {
        for (Object o : Api.filter(offTimeWeeks(api), "user_id", user)) {
            Calendar begin = Api.parseTime(((JSONObject) o).getString("begin_date"), null), end = (Calendar) begin.clone();
            end.add(Calendar.DAY_OF_MONTH, 7);
            if (!time.before(begin) && time.before(end)) return true;
        }
        return false;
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

    /** Host: a copy of what the teaching endpoints keep under key (e.g. "course_advices"), oldest first. */
    public static JSONArray kept(BackendServer server, String key) {
        synchronized (server.api) {
            JSONArray a = server.api.seed.getJSONArray(key);
            return a == null ? new JSONArray() : (JSONArray) a.clone();
        }
    }

    static JSONArray played(Api api) {
        if (!api.seed.containsKey("training_videos_played")) api.seed.put("training_videos_played", new JSONArray());
        return api.seed.getJSONArray("training_videos_played");
    }

    static JSONArray trainingVideos(Api api) {
        if (!api.seed.containsKey("training_videos")) api.seed.put("training_videos", new JSONArray());
        return api.seed.getJSONArray("training_videos");
    }

    static JSONArray advices(Api api) {
        if (!api.seed.containsKey("course_advices")) api.seed.put("course_advices", new JSONArray());
        return api.seed.getJSONArray("course_advices");
    }
}
