// Stand-in for the backend's API: the endpoints the app's request classes call, each answering the
// JSON the client's parsers read ({"code":0,"message":"","result":...}; 2305 = not logged in,
// 2500 + message = operation failed). Data comes from seed.json and what the app sends.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

class Api {
    static final int OK = 0, NOT_LOGIN = 2305, FAILED = 2500, USER_DISABLED = 101, PHONE_REGISTERED = 2101,
            INVALID_LOGINNAME = 2304, PASSWD_ILLEGAL = 2302, PASSWD_NOT_RECEIVED = 2303, INVALID_PASSWORD = 2402,
            NAME_DUPLICATED = 3002, INVALID_CHARACTERS = 1780, INVALID_SMS_CODE = 2460, SMS_CODE_RESEND = 2461;
    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    final BackendServer server;
    final JSONObject seed;
    final JSONArray users, courses, events;
    final Map<Integer, byte[]> figures = new HashMap<Integer, byte[]>();
    final Map<String, Function<BackendServer.Req, Object>> routes = new HashMap<String, Function<BackendServer.Req, Object>>();

    Api(BackendServer server, JSONObject seed) {
        this.server = server;
        this.seed = seed;
        users = seed.getJSONArray("users");
        courses = seed.getJSONArray("courses");
        events = seed.getJSONArray("events");
        // start of the app
        routes.put("/client/info/version", r -> ok(seed.getJSONObject("client")));
        routes.put("/banner/list", r -> ok(obj("last_modified", seed.getString("banners_last_modified"), "banners", seed.getJSONArray("banners"))));
        routes.put("/district/getter/enabled_cities", r -> ok(cities(false)));
        routes.put("/course/cityinfo/get_appliable_cities", r -> ok(cities(true)));
        routes.put("/district/site/search", this::searchSites);
        routes.put("/course/getter/top2_level_categories", r -> ok(obj(
                "level0_categories", filter(seed.getJSONArray("categories"), "node_lev", 1),
                "level1_categories", filter(seed.getJSONArray("categories"), "node_lev", 2))));
        routes.put("/course/getter/load_city_categories_and_templates", this::cityCategoriesAndTemplates);
        routes.put("/course/search", this::searchCourses);
        routes.put("/comm/event/has_event", r -> r.session == null || r.session.userId == 0 ? code(NOT_LOGIN, "")
                : ok(filter(events, "user_id", r.session.userId).isEmpty() ? 0 : 1));
        routes.put("/comm/event/get_event_summaries", r -> r.session == null || r.session.userId == 0 ? code(NOT_LOGIN, "")
                : ok(filter(events, "user_id", r.session.userId)));
        routes.put("/comm/event/clear_event", this::clearEvent);
        // account
        routes.put("/user/auth", this::login);
        routes.put("/user/checklogin", r -> me(r) == null ? code(NOT_LOGIN, "请先登录") : ok(selfInfo(me(r))));
        routes.put("/user/existence", r -> ok(userByPhone(r.p.containsKey("login_name") ? r.str("login_name") : r.str("mobile_phone")) == null ? 0 : 1));
        routes.put("/smsauth/codesend", this::sendSmsCode);
        routes.put("/user/submitregister", this::register);
        routes.put("/user/reset_password_by_sms", this::resetPasswordBySms);
        routes.put("/user/resetpwd", this::changePassword);
        routes.put("/user/get_self_info", r -> ok(me(r) == null ? new JSONObject() : selfInfo(me(r))));
        routes.put("/user/updateself", this::updateSelf);
        routes.put("/user/logout", this::logout);
        routes.put("/pushmessage/account/bind", r -> ok(null));
        routes.put("/pushmessage/account/unbind", r -> ok(null));
        routes.put("/user/upgrade_as_teacher", this::upgradeAsTeacher);
        routes.put("/userinfo/get_user_infos_by_ids", this::userInfosByIds);
        routes.put("/userinfo/get_figure", this::figure);
        routes.put("/userinfo/get_photo", this::photo);
        routes.put("/course/lesson/get_lesson_count_to_take", this::lessonCountToTake);
        // courses
        routes.put("/course/getter/course_by_id", r -> {
            JSONObject c = byId(courses, r.num("id", -1));
            return c == null ? fail("课程不存在") : ok(courseInfo(c));
        });
        routes.put("/course/lesson/get_lessons_for_sale_by_course_id", this::lessonsForSale);
        routes.put("/course/getter/reviews_by_course_id", this::reviews);
        CoursesApi.register(this);
        BuyingApi.register(this);
        JoiningApi.register(this);
        TeachingApi.register(this);
        SitesApi.register(this);
        MessagesApi.register(this);
        WebApi.register(this);
    }

    /** The answer object for a request, or null for an unknown path (404). */
    Object call(BackendServer.Req r) {
        Function<BackendServer.Req, Object> f = routes.get(r.path);
        return f == null ? null : f.apply(r);
    }

    // ---- answers ----

    static JSONObject code(int code, String message) {
        return obj("code", code, "message", message);
    }

    static JSONObject ok(Object result) {
        JSONObject o = code(OK, "");
        if (result != null) o.put("result", result);
        return o;
    }

    static JSONObject fail(String message) {
        return code(FAILED, message);
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONArray filter(JSONArray a, String key, int value) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < a.size(); i++) if (a.getJSONObject(i).getIntValue(key) == value) out.add(a.getJSONObject(i));
        return out;
    }

    static JSONObject byId(JSONArray a, int id) {
        JSONArray f = filter(a, "id", id);
        return f.isEmpty() ? null : f.getJSONObject(0);
    }

    /** A copy of o without the given keys. */
    static JSONObject without(JSONObject o, String... keys) {
        JSONObject c = new JSONObject(true);
        c.putAll(o);
        for (String k : keys) c.remove(k);
        return c;
    }

    // ---- start of the app ----

    JSONArray cities(boolean appliableOnly) {
        JSONArray out = new JSONArray();
        for (Object o : seed.getJSONArray("cities")) {
            JSONObject c = (JSONObject) o;
            if (!appliableOnly || c.getBooleanValue("appliable")) out.add(without(c, "opened", "appliable"));
        }
        return out;
    }

    Object searchSites(BackendServer.Req r) {
        int city = r.num("parent1_id", -1), district = r.num("parent2_id", -1);
        JSONArray sites = filter(seed.getJSONArray("sites"), "parent1_id", city);
        if (district > 0) sites = filter(sites, "parent2_id", district);
        return ok(obj("recommend_sites", sites));
    }

    /** Level-1 categories (node_lev 1) and templates that have a course in the city: none for a city without courses. */
    Object cityCategoriesAndTemplates(BackendServer.Req r) {
        Set<Integer> used = new HashSet<Integer>(), usedCategories = new HashSet<Integer>();
        for (Object o : filter(courses, "city_id", r.num("city_id", -1))) {
            used.add(((JSONObject) o).getIntValue("course_template_id"));
            usedCategories.add(((JSONObject) o).getIntValue("category0_id"));
        }
        JSONArray templates = new JSONArray(), categories = new JSONArray();
        for (Object o : seed.getJSONArray("templates")) if (used.contains(((JSONObject) o).getIntValue("id"))) templates.add(o);
        for (Object o : filter(seed.getJSONArray("categories"), "node_lev", 1)) if (usedCategories.contains(((JSONObject) o).getIntValue("id"))) categories.add(o);
        return ok(obj("categories", categories, "templates", templates));
    }

    Object searchCourses(BackendServer.Req r) {
        JSONObject city = byId(seed.getJSONArray("cities"), r.num("city_id", -1));
        if (city == null || !city.getBooleanValue("opened")) return fail("您当前城市暂未开通");
        Set<Integer> siteIds = new HashSet<Integer>();
        for (Map.Entry<String, String> e : r.p.entrySet()) {
            if (!e.getKey().startsWith("site_ids")) continue;
            for (String s : e.getValue().split(",")) {
                try { int id = Integer.parseInt(s.trim()); if (id > 0) siteIds.add(id); } catch (NumberFormatException ignored) { }
            }
        }
        String keyword = r.str("keyword").toLowerCase(), name = r.str("course_name").toLowerCase();
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Object o : filter(courses, "city_id", city.getIntValue("id"))) {
            JSONObject c = (JSONObject) o;
            if (!matches(c, "category0_id", r) || !matches(c, "category1_id", r) || !matches(c, "category2_id", r)
                    || !matches(c, "course_template_id", r)) continue;
            if (!name.isEmpty() && !c.getString("name").toLowerCase().contains(name)) continue;
            if (!keyword.isEmpty()) {   // the course's or its teacher's name, as the search's list shows its matches
                JSONObject t = byId(users, c.getIntValue("seller_id"));
                if (!c.getString("name").toLowerCase().contains(keyword) && (t == null || !t.getString("nickname").toLowerCase().contains(keyword))) continue;
            }
            if (!CoursesApi.inTimeSpans(c, r)) continue;
            if (!siteIds.isEmpty()) {
                boolean any = false;
                for (Object s : c.getJSONArray("site_ids")) any |= siteIds.contains(((Number) s).intValue());
                if (!any) continue;
            }
            found.add(c);
        }
        Comparator<JSONObject> order;
        switch (r.num("order_by", 4)) {
            case 1: order = Comparator.comparingLong(c -> nextLessonStart(c)); break;
            case 2: order = Comparator.comparingDouble((JSONObject c) -> c.getDoubleValue("price")).reversed(); break;
            case 3: order = Comparator.comparingInt((JSONObject c) -> c.getIntValue("teaching_rate")).reversed(); break;
            case 5: order = Comparator.comparingDouble(c -> c.getDoubleValue("price")); break;
            default: order = Comparator.comparingInt((JSONObject c) -> c.getIntValue("buyer_count")).reversed();
        }
        found.sort(order);
        Map<Integer, Integer> distance = new HashMap<Integer, Integer>();
        if (r.p.containsKey("latitude") && r.p.containsKey("longitude")) {
            // a place was sent: near courses (distance 0) first; hit_range 1 keeps only those
            double lat = Double.parseDouble(r.str("latitude")), lng = Double.parseDouble(r.str("longitude"));
            for (JSONObject c : found) distance.put(c.getIntValue("id"), distanceKm(c, lat, lng));
            found.sort(Comparator.comparingInt((JSONObject c) -> distance.get(c.getIntValue("id")) < 1 ? 0 : 1));
            if (r.num("hit_range", 2) == 1) found.removeIf(c -> distance.get(c.getIntValue("id")) >= 1);
        }
        if ("1".equals(r.str("no_teacher_dup"))) {
            Set<Integer> sellers = new HashSet<Integer>();
            for (Iterator<JSONObject> it = found.iterator(); it.hasNext(); ) if (!sellers.add(it.next().getIntValue("seller_id"))) it.remove();
        }
        int offset = Math.max(0, r.num("offset", 0)), count = r.num("count", 40);
        if (count <= 0) count = found.size();   // SearchPage asks with count 0: every match
        JSONArray page = new JSONArray(), teachers = new JSONArray();
        Set<Integer> sellers = new HashSet<Integer>();
        for (int i = offset; i < found.size() && i < offset + count; i++) {
            JSONObject c = found.get(i);
            page.add(courseInfo(c));
            if (distance.containsKey(c.getIntValue("id"))) page.getJSONObject(page.size() - 1).put("distance", distance.get(c.getIntValue("id")));
            if (sellers.add(c.getIntValue("seller_id")) && byId(users, c.getIntValue("seller_id")) != null)
                teachers.add(publicInfo(byId(users, c.getIntValue("seller_id"))));
        }
        return ok(obj("courses", page, "teacher_infos", teachers, "schedule_infos", new JSONArray()));
    }

    /**
     * How far a place is from course c, in whole kilometres rounded up: 0 when the place lies in one
     * of its teacher's ranges (seed range_sites) or within a kilometre of one of its sites.
     */
    int distanceKm(JSONObject c, double lat, double lng) {
        for (Object o : filter(seed.getJSONArray("range_sites"), "user_id", c.getIntValue("seller_id"))) {
            JSONObject range = (JSONObject) o;
            if (metres(lat, lng, range.getDoubleValue("latitude"), range.getDoubleValue("longitude")) <= range.getDoubleValue("radius")) return 0;
        }
        double nearest = Double.MAX_VALUE;
        for (Object id : c.getJSONArray("site_ids")) {
            JSONObject site = byId(seed.getJSONArray("sites"), ((Number) id).intValue());
            if (site != null) nearest = Math.min(nearest, metres(lat, lng, site.getDoubleValue("latitude"), site.getDoubleValue("longitude")));
        }
        return nearest <= 1000 ? 0 : nearest == Double.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.ceil(nearest / 1000);
    }

    /** The distance on the sphere between two points, in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A filter parameter that is absent (or -1) lets every course through. */
    static boolean matches(JSONObject c, String key, BackendServer.Req r) {
        int want = r.num(key, -1);
        return want <= 0 || c.getIntValue(key) == want;
    }

    Object clearEvent(BackendServer.Req r) {
        JSONObject me = me(r);
        if (me == null) return code(NOT_LOGIN, "请先登录");
        int type = r.num("event_type", -1), v1 = r.num("value1", -1), v2 = r.num("value2", -1), n = 0;
        for (Iterator<Object> it = events.iterator(); it.hasNext(); ) {
            JSONObject e = (JSONObject) it.next();
            if (e.getIntValue("user_id") == me.getIntValue("id") && e.getIntValue("event_type") == type
                    && (v1 == -1 || e.getIntValue("value1") == v1) && (v2 == -1 || e.getIntValue("value2") == v2)) {
                it.remove();
                n++;
            }
        }
        return ok(n);
    }

    // ---- account ----

    JSONObject me(BackendServer.Req r) {
        return r.session == null || r.session.userId == 0 ? null : byId(users, r.session.userId);
    }

    JSONObject userByPhone(String phone) {
        for (Object o : users) if (((JSONObject) o).getString("mobile_phone").equals(phone)) return (JSONObject) o;
        return null;
    }

    static JSONObject selfInfo(JSONObject u) {
        return without(u, "password", "disabled");
    }

    static JSONObject publicInfo(JSONObject u) {
        return without(u, "password", "disabled", "mobile_phone", "birth_date");
    }

    /** Logs the session in; keep_login (seconds) becomes the cookie's Max-Age. */
    void logIn(BackendServer.Req r, JSONObject u) {
        if (r.session != null) server.sessions.remove(r.session.id);
        server.newSession(r).userId = u.getIntValue("id");
        int keep = r.num("keep_login", 0);
        if (keep > 0) r.setCookie += "; Max-Age=" + keep;
    }

    Object login(BackendServer.Req r) {
        String name = r.str("login_name").trim();
        JSONObject u = userByPhone(name);
        if (u == null) for (Object o : users) if (((JSONObject) o).getString("nickname").equals(name)) u = (JSONObject) o;
        if (u == null) return code(INVALID_LOGINNAME, "账号不存在");
        if (u.getBooleanValue("disabled")) return code(USER_DISABLED, "账号已停用");
        if (!u.getString("password").equals(r.str("password"))) return code(INVALID_PASSWORD, "密码错误");
        logIn(r, u);
        return ok(selfInfo(u));
    }

    Object logout(BackendServer.Req r) {
        if (r.session != null) server.sessions.remove(r.session.id);
        r.setCookie = BackendServer.COOKIE + "=deleted; Path=/; Max-Age=0";
        return ok(null);
    }

    static boolean validPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    /** Printable ASCII only, no spaces. */
    static boolean validPassword(String pw) {
        return pw.matches("[\\x21-\\x7e]*");
    }

    Object sendSmsCode(BackendServer.Req r) {
        String phone = r.str("sms_phone_number").trim(), type = r.str("sms_auth_type");
        if (!validPhone(phone)) return fail("手机号码无效");
        JSONObject u = userByPhone(phone);
        if (u != null && ("Registration".equals(type) || "BindPhone".equals(type))) return code(PHONE_REGISTERED, "该手机号已注册");
        if (u == null && "Login".equals(type)) return code(INVALID_LOGINNAME, "该手机号未注册");
        BackendServer.Session s = r.session != null ? r.session : server.newSession(r);
        s.smsPhone = phone;
        s.smsType = type;
        s.smsCode = String.format("%06d", server.random.nextInt(1000000));
        server.lastSms.put(phone, s.smsCode);
        return ok(null);
    }

    /** 0 if the session's pending SMS code of this type equals code, else the error code to answer. */
    static int checkSms(BackendServer.Req r, String type, String code) {
        BackendServer.Session s = r.session;
        if (s == null || s.smsCode == null || !type.equals(s.smsType)) return SMS_CODE_RESEND;
        return s.smsCode.equals(code.trim()) ? 0 : INVALID_SMS_CODE;
    }

    Object register(BackendServer.Req r) {
        int c = checkSms(r, "Registration", r.str("sms_auth_code"));
        if (c != 0) return code(c, "验证码无效");
        String phone = r.session.smsPhone, pw = r.str("password");
        if (userByPhone(phone) != null) return code(PHONE_REGISTERED, "该手机号已注册");
        if (pw.length() < 6 || !validPassword(pw)) return code(INVALID_CHARACTERS, "密码含有非法字符");
        int id = 0;
        for (Object o : users) id = Math.max(id, ((JSONObject) o).getIntValue("id"));
        JSONObject u = obj("id", id + 1, "mobile_phone", phone, "password", pw, "nickname", "用户" + phone.substring(7),
                "type", 10, "is_male", 1, "birth_date", "", "city_id", 0, "has_figure", 0);
        users.add(u);
        r.session.smsCode = null;
        logIn(r, u);
        return ok(selfInfo(u));
    }

    Object resetPasswordBySms(BackendServer.Req r) {
        if (checkSms(r, "Login", r.str("sms_auth_code")) != 0) return code(INVALID_SMS_CODE, "验证码无效");
        String pw = r.str("password");
        if (pw.length() < 6 || !validPassword(pw)) return code(PASSWD_ILLEGAL, "密码不合法");
        userByPhone(r.session.smsPhone).put("password", pw);
        r.session.smsCode = null;
        return ok(null);
    }

    Object changePassword(BackendServer.Req r) {
        JSONObject me = me(r);
        if (me == null) return code(NOT_LOGIN, "请先登录");
        String pw = r.str("password");
        if (pw.isEmpty()) return code(PASSWD_NOT_RECEIVED, "未收到新密码");
        if (pw.length() < 6 || !validPassword(pw)) return code(PASSWD_ILLEGAL, "密码不合法");
        if (!me.getString("password").equals(r.str("old_password"))) return code(INVALID_PASSWORD, "原密码错误");
        me.put("password", pw);
        return ok(null);
    }

    Object updateSelf(BackendServer.Req r) {
        JSONObject me = me(r);
        if (me == null) return code(NOT_LOGIN, "请先登录");
        if (r.p.containsKey("sms_auth_code")) {
            int c = checkSms(r, "BindPhone", r.str("sms_auth_code"));
            if (c != 0) return code(INVALID_SMS_CODE, "验证码无效");
            JSONObject other = userByPhone(r.session.smsPhone);
            if (other != null && other != me) return code(PHONE_REGISTERED, "该手机号已注册");
        }
        if (r.p.containsKey("nickname")) {
            String nick = r.str("nickname").trim();
            if (nick.isEmpty() || nick.length() > 20 || !nick.matches("[^<>&\"'\\\\\\p{Cntrl}]+")) return code(INVALID_CHARACTERS, "昵称含有非法字符");
            for (Object o : users) if (o != me && ((JSONObject) o).getString("nickname").equals(nick)) return code(NAME_DUPLICATED, "昵称已被使用");
            me.put("nickname", nick);
        }
        if (r.p.containsKey("sms_auth_code")) {
            me.put("mobile_phone", r.session.smsPhone);
            r.session.smsCode = null;
        }
        if (r.p.containsKey("birth_date")) me.put("birth_date", r.str("birth_date"));
        if (r.p.containsKey("is_male")) me.put("is_male", r.num("is_male", 1));
        if (r.p.containsKey("figure_data")) {
            byte[] img;
            try {
                img = r.num("figure_base64_encode", 0) == 1 ? Base64.getMimeDecoder().decode(r.str("figure_data"))
                        : r.str("figure_data").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
            } catch (IllegalArgumentException e) {
                return fail("头像数据无效");
            }
            figures.put(me.getIntValue("id"), img);
            me.put("has_figure", 1);
        }
        return ok(selfInfo(me));
    }

    Object upgradeAsTeacher(BackendServer.Req r) {
        JSONObject me = me(r);
        if (me == null) return code(NOT_LOGIN, "请先登录");
        if (me.getIntValue("type") != 10) return fail("已经提交过老师申请");
        if (r.p.containsKey("city_id")) {
            JSONObject city = byId(seed.getJSONArray("cities"), r.num("city_id", -1));
            if (city == null || !city.getBooleanValue("appliable")) return fail("该城市暂不接受老师申请");
            me.put("city_id", city.getIntValue("id"));
        }
        me.put("type", 11);
        return ok(null);
    }

    Object userInfosByIds(BackendServer.Req r) {
        JSONArray out = new JSONArray();
        for (String s : r.str("ids").split(",")) {
            try {
                JSONObject u = byId(users, Integer.parseInt(s.trim()));
                if (u != null) out.add(publicInfo(u));
            } catch (NumberFormatException ignored) { }
        }
        return ok(out);
    }

    /** The personal centre's count: my bought sub-orders still to be taken (status 2), as the bought-orders route lists them. */
    Object lessonCountToTake(BackendServer.Req r) {
        if (me(r) == null) return code(NOT_LOGIN, "请先登录");
        BackendServer.Req q = new BackendServer.Req();
        q.path = "/course/lesson/get_bought_sub_orders";
        q.session = r.session;
        q.p.put("count", "100000");
        Object a = call(q);
        JSONArray subOrders = a instanceof JSONObject && ((JSONObject) a).getJSONObject("result") != null
                ? ((JSONObject) a).getJSONObject("result").getJSONArray("sub_orders") : null;
        return ok(subOrders == null ? 0 : filter(subOrders, "status", 2).size());
    }

    Object figure(BackendServer.Req r) {
        // A user who has set no figure gets the default one; an unknown user gets none (404).
        byte[] img = figures.get(r.num("user_id", -1));
        if (img == null && byId(users, r.num("user_id", -1)) == null) return null;
        if (img == null) img = defaultFigure();
        r.body = img;
        r.contentType = "image/jpeg";
        return r;
    }

    /** A teacher's photo_index-th photo (of his m_photo_count): a plain picture kept as photos/<user id>-<index>.png; none: 404. */
    Object photo(BackendServer.Req r) {
        JSONObject u = byId(users, r.num("user_id", -1));
        int index = r.num("photo_index", -1);
        if (u == null || index < 0 || index >= u.getIntValue("m_photo_count")) return null;
        try {
            r.body = java.nio.file.Files.readAllBytes(new java.io.File(BackendServer.DIR, "photos/" + u.getIntValue("id") + "-" + index + ".png").toPath());
        } catch (java.io.IOException e) {
            return null;
        }
        r.contentType = "image/png";
        return r;
    }

    /** A plain grey 4:3 JPEG, the figure of a user who has set none. */
    static byte[] defaultFigure() {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(44, 33, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 44; x++) for (int y = 0; y < 33; y++) img.setRGB(x, y, 0xC0C0C0);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try { javax.imageio.ImageIO.write(img, "jpg", out); } catch (java.io.IOException e) { throw new RuntimeException(e); }
        return out.toByteArray();
    }

    // ---- courses ----

    /** The course as the client reads it, with review counts (good >= 80, middle >= 50, bad) its template's join limit and seat prices. */
    JSONObject courseInfo(JSONObject c) {
        JSONObject o = without(c, "schedule");
        JSONObject t = byId(seed.getJSONArray("templates"), c.getIntValue("course_template_id"));
        o.put("tmpl_max_sell_count", t == null ? 1 : t.getIntValue("max_sell_count"));
        int[] n = new int[3];
        for (Object v : filter(seed.getJSONArray("reviews"), "course_id", c.getIntValue("id"))) n[rateLevel((JSONObject) v) - 1]++;
        o.put("rate0_count", n[0]);
        o.put("rate1_count", n[1]);
        o.put("rate2_count", n[2]);
        // a course of more than one seat: its seat prices, as its joining lessons sell them (price1, price2 ...)
        JSONObject seats = new JSONObject();
        JoiningApi.putPrices(seats, c, c.getIntValue("max_sell_count"));
        seats.remove("price");
        o.putAll(seats);
        return o;
    }

    static int rateLevel(JSONObject review) {
        int rate = review.getIntValue("rate");
        return rate >= 80 ? 1 : rate >= 50 ? 2 : 3;
    }

    Object reviews(BackendServer.Req r) {
        int level = r.num("rate_level", 0), offset = Math.max(0, r.num("offset", 0)), count = r.num("count", 20);
        JSONArray all = new JSONArray();
        for (Object o : filter(seed.getJSONArray("reviews"), "course_id", r.num("course_id", -1)))
            if (level <= 0 || rateLevel((JSONObject) o) == level) all.add(o);
        JSONArray page = new JSONArray(), buyers = new JSONArray();
        Set<Integer> seen = new HashSet<Integer>();
        for (int i = offset; i < all.size() && i < offset + count; i++) {
            JSONObject v = all.getJSONObject(i);
            page.add(v);
            JSONObject u = byId(users, v.getIntValue("buyer_id"));
            if (u != null && seen.add(u.getIntValue("id"))) buyers.add(publicInfo(u));
        }
        JSONObject o = code(OK, "");
        o.put("reviews", page);
        o.put("buyers", buyers);
        return o;
    }

    /** Lessons of course c (from its weekly schedule) that start in [from, to). */
    static JSONArray lessons(JSONObject c, Calendar from, Calendar to) {
        JSONArray out = new JSONArray();
        SimpleDateFormat f = new SimpleDateFormat(TIME);
        Calendar day = (Calendar) from.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        JSONArray sites = c.getJSONArray("site_ids");
        for (; day.before(to); day.add(Calendar.DAY_OF_MONTH, 1)) {
            int weekday = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;   // 1 = Monday .. 7 = Sunday
            JSONArray slots = c.getJSONArray("schedule");
            for (int i = 0; i < slots.size(); i++) {
                JSONObject slot = slots.getJSONObject(i);
                if (slot.getIntValue("weekday") != weekday) continue;
                String[] hm = slot.getString("time").split(":");
                Calendar start = (Calendar) day.clone();
                start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
                start.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
                if (start.before(from) || !start.before(to)) continue;
                Calendar end = (Calendar) start.clone();
                end.add(Calendar.MINUTE, c.getIntValue("period"));
                long epochDay = (start.getTimeInMillis() + start.get(Calendar.ZONE_OFFSET)) / 86400000L;
                out.add(obj("id", c.getIntValue("id") * 100000 + (int) (epochDay % 10000) * 10 + i,
                        "course_id", c.getIntValue("id"), "seller_id", c.getIntValue("seller_id"),
                        "start_time", f.format(start.getTime()), "end_time", f.format(end.getTime()),
                        "site_id", sites == null || sites.isEmpty() ? 0 : sites.getIntValue(0),
                        "max_sell_count", c.getIntValue("max_sell_count"), "sold_count", 0, "status", 2,
                        "course_sale_info_id", c.getIntValue("cur_sale_info_id")));
            }
        }
        return out;
    }

    static long nextLessonStart(JSONObject c) {
        Calendar now = Calendar.getInstance(), weekLater = (Calendar) now.clone();
        weekLater.add(Calendar.DAY_OF_MONTH, 8);
        JSONArray l = lessons(c, now, weekLater);
        try {
            return l.isEmpty() ? Long.MAX_VALUE : new SimpleDateFormat(TIME).parse(l.getJSONObject(0).getString("start_time")).getTime();
        } catch (Exception e) {
            return Long.MAX_VALUE;
        }
    }

    static Calendar parseTime(String s, Calendar def) {
        for (String p : new String[] {TIME, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p);
                f.setLenient(false);
                Calendar c = Calendar.getInstance();
                c.setTime(f.parse(s.trim()));
                return c;
            } catch (Exception ignored) { }
        }
        return def;
    }

    /** Lessons for sale of the course in [begin_time, end_time); the seller's other lessons are busy time. */
    Object lessonsForSale(BackendServer.Req r) {
        JSONObject c = byId(courses, r.num("id", -1));
        if (c == null) return fail("课程不存在");
        Calendar from = parseTime(r.str("begin_time"), Calendar.getInstance()), to = (Calendar) from.clone();
        to.add(Calendar.DAY_OF_MONTH, 7);
        to = parseTime(r.str("end_time"), to);
        JSONArray busy = new JSONArray();
        for (Object o : filter(courses, "seller_id", c.getIntValue("seller_id")))
            if (o != c) busy.addAll(lessons((JSONObject) o, from, to));
        JSONObject me = me(r);
        JSONArray forSale = lessons(c, from, to);
        boolean mine = me != null && me.getIntValue("id") == c.getIntValue("seller_id");
        return ok(obj("lessons_to_buy", forSale, "seller_off_time", new JSONArray(), "seller_busy_time", busy,
                "ordered_lessons", BuyingApi.current.ownLessons(me, false, from, to), "bought_lessons", BuyingApi.current.ownLessons(me, true, from, to),
                "lessons_for_sale", mine && r.num("with_self_lessons", 0) == 1 ? forSale : new JSONArray()));
    }
}
