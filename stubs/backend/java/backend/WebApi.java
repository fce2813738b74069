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
    }
}
