// Stand-in for the backend's API (see Api.java): the endpoints of the web jobs.
package backend;

import com.alibaba.fastjson.JSONObject;

final class WebApi {
    static void register(Api api) {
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

    static Object page(BackendServer.Req r, String title, String body) {
        r.body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
                + "<script>if (window.nativeInterfaces) { nativeInterfaces.title(document.title);"
                + " document.body.insertAdjacentHTML('beforeend', '<p>' + nativeInterfaces.getDeviceType() + ' ' + nativeInterfaces.getAPPLanguage() + '</p>'); }</script>"
                + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        r.contentType = "text/html; charset=utf-8";
        return "";
    }
}
