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
        // newest package, offered when it is newer than the asking app's version_code.
        api.routes.put("/bdautoupdate/check", r -> {
            JSONObject client = api.seed.getJSONObject("client"), pkg = api.seed.getJSONObject("app_update");
            int latest = client.getIntValue("latest_version");
            if (latest <= r.num("version_code", 0)) return Api.ok(new JSONObject());
            return Api.ok(Api.obj("version_code", latest, "version_name", pkg.getString("version_name"),
                    "size", pkg.getLongValue("size"), "change_log", pkg.getString("change_log")));
        });
        // Small pages of the backend's own: each names itself to the app through the JavaScript
        // bridge (nativeInterfaces, see CommonNativeInterfaces) when the page runs inside the app.
        api.routes.put("/mobile/help/index", r -> page(r, "Help", "<h1>Help</h1><p>Book a course: choose a course, a lesson, then pay.</p>"
                + "<p>Contact: Settings &gt; Contact us.</p>"));
        api.routes.put("/mobile/docs/reward_policy", r -> page(r, "Reward policy", "<h1>Reward policy</h1><p>Invite a friend: both get a coupon.</p>"));
        api.routes.put("/mobile/topic_card/index.html", r -> page(r, "Class materials", "<h1>Class materials</h1><p>Topic cards of your lessons.</p>"));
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
