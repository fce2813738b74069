/*
 * Test helpers that change a running BackendServer's in-memory data while holding the lock on
 * s.api. copy clones a course and its seller under new ids. recordSearches wraps the
 * /course/search route so that each request's paging is logged before the previous handler answers
 * it.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The courses area's tests: more courses in the backend's memory, and the searches the app sends. */
public final class CoursesSeed {
    /**
     * Adds a copy of course id (a new id) with this price and buyer count, sold by a new copy of its
     * teacher (the lists show one course a teacher); returns the new course's id.
     */
    public static int copy(BackendServer s, int id, int price, int buyers) {
        synchronized (s.api) {
            JSONObject c = (JSONObject) Api.byId(s.api.courses, id).clone();
            int newId = 0;
            // The new id is one above the highest in use, e.g. courses 1, 2 and 7 give 8, so gaps
            // in the ids are never filled.
            for (Object o : s.api.courses) newId = Math.max(newId, ((JSONObject) o).getIntValue("id"));
            c.put("id", ++newId);
            JSONObject t = (JSONObject) Api.byId(s.api.users, c.getIntValue("seller_id")).clone();
            int teacherId = 0;
            for (Object o : s.api.users) teacherId = Math.max(teacherId, ((JSONObject) o).getIntValue("id"));
            t.put("id", ++teacherId);
            // Gives each teacher copy a distinct phone, e.g. id 12 gives 13910000012.
            t.put("mobile_phone", "139" + (10000000 + teacherId));
            s.api.users.add(t);
            c.put("seller_id", teacherId);
            c.put("price", price);
            c.put("buyer_count", buyers);
            s.api.courses.add(c);
            return newId;
        }
    }

    /** From now on, "offset/count" of every /course/search the app sends, in order; answered as before. */
    public static List<String> recordSearches(BackendServer s) {
        List<String> asked = Collections.synchronizedList(new ArrayList<String>());
        synchronized (s.api) {
            java.util.function.Function<BackendServer.Req, Object> search = s.api.routes.get("/course/search");
            s.api.routes.put("/course/search", r -> {
                // A missing parameter is recorded as -1, e.g. -1/20 when only count was sent.
                asked.add(r.num("offset", -1) + "/" + r.num("count", -1));
                return search.apply(r);
            });
        }
        return asked;
    }
}
