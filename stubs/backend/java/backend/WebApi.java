// Stand-in for the backend's API (see Api.java): the endpoints of the web jobs.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class WebApi {
    static void register(Api api) {
        // Error reports (SubmitErrorTask: title "*DEBUG*", a chunk of the stack trace as content)
        // and suggestions (SuggestionRequest: content, contact) are kept in memory, newest last.
        api.seed.put("suggestions", new JSONArray());
        api.routes.put("/contactus/suggestion/submit", r -> {
            if (r.str("content").trim().isEmpty()) return Api.fail("内容不能为空");
            JSONObject me = api.me(r);
            api.seed.getJSONArray("suggestions").add(Api.obj("user_id", me == null ? 0 : me.getIntValue("id"),
                    "title", r.str("title"), "content", r.str("content"), "contact", r.str("contact")));
            return Api.ok(null);
        });
        // The update server the Baidu auto-update stand-in asks (com.baidu.autoupdatesdk): the
        // newest package, offered when it is newer than the asking app's version_code. Its name
        // counts minor versions on from the seed's named version (app_update version_code/version_name).
        api.routes.put("/bdautoupdate/check", r -> {
            JSONObject client = api.seed.getJSONObject("client"), pkg = api.seed.getJSONObject("app_update");
            int latest = client.getIntValue("latest_version");
            if (latest <= r.num("version_code", 0)) return Api.ok(new JSONObject());
            String[] named = pkg.getString("version_name").split("\\.");
            String name = named[0] + "." + (Integer.parseInt(named[1]) + latest - pkg.getIntValue("version_code"));
            return Api.ok(Api.obj("version_code", latest, "version_name", name,
                    "size", pkg.getLongValue("size"), "change_log", pkg.getString("change_log")));
        });
        // Promotions (seed "promotions"): the list is a static file of the site, so its keys stand
        // at the top of the answer. Each promotion has two share tasks (pm_ids: WeChat timeline,
        // Weibo); a user's coupon code is made from the promotion and the user.
        api.seed.put("promotion_tasks_done", new JSONArray());
        api.routes.put("/mc_pub/static/promotion/list", r -> {
            JSONObject o = Api.code(Api.OK, "");
            o.putAll(api.seed.getJSONObject("promotions"));
            return o;
        });
        api.routes.put("/payment/promotion/get_promotion_code", r -> {
            JSONObject me = api.me(r), pm = promotion(api, r.num("pm_id", -1));
            if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
            if (pm == null) return Api.fail("活动不存在");
            int id = pm.getJSONArray("pm_ids").getIntValue(0);
            return Api.ok(Api.obj("id", id * 1000 + me.getIntValue("id"), "flag", 0, "owner_id", me.getIntValue("id"),
                    "target_id", id, "max_times", 1, "gate_price", pm.getDoubleValue("gate_price"),
                    "discount_price", pm.getDoubleValue("discount_price"), "discount_rate", pm.getDoubleValue("discount_rate"),
                    "reversible", 0, "code_txt", "PM" + id + "-" + me.getIntValue("id"), "expiry_time", pm.getString("expiry_time")));
        });
        api.routes.put("/payment/promotion/commit_task", r -> {
            JSONObject me = api.me(r);
            int pmId = r.num("pm_id", -1);
            if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
            if (promotion(api, pmId) == null) return Api.fail("活动不存在");
            JSONArray done = api.seed.getJSONArray("promotion_tasks_done");
            for (Object o : done) {
                JSONObject t = (JSONObject) o;
                if (t.getIntValue("user_id") == me.getIntValue("id") && t.getIntValue("pm_id") == pmId) return Api.ok("您已完成该分享任务");
            }
            done.add(Api.obj("user_id", me.getIntValue("id"), "pm_id", pmId));
            return Api.ok("分享成功，优惠券已放入您的账户");
        });
        api.routes.put("/mobile/promotion/spring", r -> page(r, "Spring offer", "<h1>Spring offer</h1><p>Your coupon: "
                + r.str("coupon_code").replace("<", "&lt;") + "</p>"));
        // Small pages of the backend's own: each names itself to the app through the JavaScript
        // bridge (nativeInterfaces, see CommonNativeInterfaces) when the page runs inside the app.
        api.routes.put("/mobile/help/index", r -> page(r, "Help", "<h1>Help</h1><p>Book a course: choose a course, a lesson, then pay.</p>"
                + "<p>Contact: Settings &gt; Contact us.</p>"));
        api.routes.put("/mobile/exam/app/index.html", r -> page(r, "Level test", "<h1>Level test</h1><p>1. I ___ a student. (am / is / are)</p>"));
        api.routes.put("/mobile/docs/reward_policy", r -> page(r, "Reward policy", "<h1>Reward policy</h1><p>Invite a friend: both get a coupon.</p>"));
        // The class materials page also offers itself for sharing (nativeShareInterface, see
        // NativeShareInterfaces) and is told the share's result through onShared.
        api.routes.put("/mobile/topic_card/index.html", r -> page(r, "Class materials", "<h1>Class materials</h1><p>Topic cards of your lessons.</p>"
                + "<p id=\"shared\"></p><script>function onShared(type, code) { document.getElementById('shared').textContent = type + ':' + code; }"
                + " if (window.nativeShareInterface) nativeShareInterface.postShare('" + TOPIC_CARD_SHARE + "');</script>"));
    }

    /** What the class materials page hands the share bridge (a JSON string, as the page's script passes it). */
    public static final String TOPIC_CARD_SHARE = "{\"sr_url\":\"/mobile/topic_card/index.html\",\"sr_title\":\"Class materials\",\"sr_img_url\":\"\","
            + "\"sr_taskObj\":{\"shareTypes\":[\"weixin\",\"pyq\"],\"callBackAfterShare\":\"onShared\"}}";

    /** The promotion one of whose share tasks (pm_ids) is this id; null if none. */
    static JSONObject promotion(Api api, int pmId) {
        for (Object o : api.seed.getJSONObject("promotions").getJSONArray("promotions"))
            if (((JSONObject) o).getJSONArray("pm_ids").contains(pmId)) return (JSONObject) o;
        return null;
    }

    /** Host: the share tasks done, as {user_id, pm_id}, oldest first. */
    public static JSONArray promotionTasksDone(BackendServer server) {
        synchronized (server.api) { return (JSONArray) server.api.seed.getJSONArray("promotion_tasks_done").clone(); }
    }

    /** Host: the error reports and suggestions the backend keeps, oldest first. */
    public static JSONArray suggestions(BackendServer server) {
        synchronized (server.api) { return (JSONArray) server.api.seed.getJSONArray("suggestions").clone(); }
    }

    static Object page(BackendServer.Req r, String title, String body) {
        r.body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
                + "<script>if (window.nativeInterfaces) { nativeInterfaces.title(document.title);"
                + " document.body.insertAdjacentHTML('beforeend', '<p>' + nativeInterfaces.getDeviceType() + ' ' + nativeInterfaces.getAPPLanguage() + '</p>'); }</script>"
                + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        r.contentType = "text/html; charset=utf-8";
        return "";
    }
}
