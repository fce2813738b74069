// Stand-in for the backend's API (see Api.java): the endpoints of the messages jobs: chat with the
// service desk, the mailbox, lesson notes. Chat sessions and messages are kept in memory; the
// service desk's side is played by a run or test through the host methods at the end.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the chat, mailbox and lesson-note endpoints in memory; register builds the one instance,
 * stores it in current and maps each path in api.routes to a handler, so it must run before any
 * host method, which all read current and lock on its api. Each handler first asks api.me for the
 * caller and answers NOT_LOGIN when there is none. A user has at most one chat session, and a
 * closed one is replaced on the next start. Lesson notes are not stored here: they are the entries
 * of BuyingApi.current.archives(), changed in place, with buyer_deleted hiding a note from the
 * buyer only.
 */
public final class MessagesApi {
    /** Chat session status as ChatLoader reads it: 1 waiting for the service desk, 2 accepted, -1 closed. */
    static final int WAITING = 1, ACCEPTED = 2, CLOSED = -1, CHAT_DISCONNECTED = 4001, SERVICE_DESK = 9000;

    static MessagesApi current;

    final Api api;
    final Map<Integer, JSONObject> chatSessions = new HashMap<Integer, JSONObject>();   // by user id
    final JSONArray chatMessages = new JSONArray();
    final JSONArray mails;
    int nextChatSession = 1, nextChatMessage = 1;

    private MessagesApi(Api api) {
        this.api = api;
        mails = api.seed.containsKey("mails") ? api.seed.getJSONArray("mails") : new JSONArray();
    }

    static void register(Api api) {
        MessagesApi m = new MessagesApi(api);
        current = m;
        // chat
        api.routes.put("/chat/user/start_session", m::startSession);
        api.routes.put("/chat/user/send_message", m::sendMessage);
        api.routes.put("/chat/user/receive_messages", m::receiveMessages);
        // mailbox
        api.routes.put("/comm/usrmessage/getmessage", m::getMails);
        api.routes.put("/comm/usrmessage/getmessagebyid", r -> m.mail(r, false));
        api.routes.put("/comm/usrmessage/delmessage", r -> m.mail(r, true));
        // lesson notes
        api.routes.put("/archive/seller/get_owned_archives", r -> m.archives(r, true));
        api.routes.put("/archive/buyer/get_archives", r -> m.archives(r, false));
        api.routes.put("/archive/seller/get_archives", m::historyNotes);
        api.routes.put("/archive/seller/get_archive_by_lesson_id", r -> m.archive(r, true));
        api.routes.put("/archive/buyer/get_archive_by_lesson_id", r -> m.archive(r, false));
        api.routes.put("/archive/seller/update", m::updateArchive);
        api.routes.put("/archive/buyer/del_archive_by_lesson_id", m::deleteArchive);
    }

    static String now() {
        return new SimpleDateFormat(Api.TIME).format(new Date());
    }

    // ---- chat ----

    /** The user's open session (a new one, waiting, when none is open) with its messages so far. */
    Object startSession(BackendServer.Req r) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        int uid = me.getIntValue("id");
        JSONObject s = chatSessions.get(uid);
        if (s == null || s.getIntValue("status") == CLOSED) {
            s = Api.obj("id", nextChatSession++, "from_user_id", uid, "to_user_id", SERVICE_DESK, "status", WAITING);
            chatSessions.put(uid, s);
        }
        JSONObject o = Api.without(s);
        o.put("messages", messagesOf(s.getIntValue("id"), 0));
        return Api.ok(o);
    }

    JSONObject session(BackendServer.Req r) {
        JSONObject me = api.me(r);
        JSONObject s = me == null ? null : chatSessions.get(me.getIntValue("id"));
        return s != null && s.getIntValue("id") == r.num("session_id", -1) ? s : null;
    }

    JSONArray messagesOf(int sessionId, int after) {
        JSONArray out = new JSONArray();
        for (Object o : chatMessages) {
            JSONObject m = (JSONObject) o;
            if (m.getIntValue("session_id") == sessionId && m.getIntValue("id") > after) out.add(Api.without(m, "session_id"));
        }
        return out;
    }

    JSONObject addChatMessage(JSONObject s, int from, int to, String text) {
        JSONObject m = Api.obj("id", nextChatMessage++, "session_id", s.getIntValue("id"), "from_user_id", from,
                "to_user_id", to, "block", 0, "text_content", text, "chat_time", now());
        chatMessages.add(m);
        return m;
    }

    /** The new message's id as result; 4001 when the session is not the user's open one. */
    Object sendMessage(BackendServer.Req r) {
        if (api.me(r) == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        JSONObject s = session(r);
        if (s == null || s.getIntValue("status") == CLOSED) return Api.code(CHAT_DISCONNECTED, "会话已断开");
        String text = r.str("message");
        if (text.isEmpty()) return Api.fail("消息不能为空");
        return Api.ok(addChatMessage(s, s.getIntValue("from_user_id"), s.getIntValue("to_user_id"), text).getIntValue("id"));
    }

    /** The session's status and its messages after latest_message_id. */
    Object receiveMessages(BackendServer.Req r) {
        if (api.me(r) == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        JSONObject s = session(r);
        if (s == null || s.getIntValue("status") == CLOSED) return Api.code(CHAT_DISCONNECTED, "会话已断开");
        return Api.ok(Api.obj("status", s.getIntValue("status"),
                "messages", messagesOf(s.getIntValue("id"), r.num("latest_message_id", 0))));
    }

    // ---- mailbox ----

    /** The user's mails, newest first, a page of count from offset. */
    Object getMails(BackendServer.Req r) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        JSONArray mine = Api.filter(mails, "user_id", me.getIntValue("id"));
        mine.sort((a, b) -> ((JSONObject) b).getString("send_time").compareTo(((JSONObject) a).getString("send_time")));
        int offset = Math.max(0, r.num("offset", 0)), count = r.num("count", 10);
        JSONArray page = new JSONArray();
        for (int i = offset; i < mine.size() && i < offset + count; i++) page.add(Api.without(mine.getJSONObject(i), "user_id"));
        return Api.ok(page);
    }

    /** Reads (marking it read) or deletes the user's mail mid. */
    Object mail(BackendServer.Req r, boolean delete) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        for (Iterator<Object> it = mails.iterator(); it.hasNext(); ) {
            JSONObject m = (JSONObject) it.next();
            if (m.getIntValue("id") != r.num("mid", -1) || m.getIntValue("user_id") != me.getIntValue("id")) continue;
            if (delete) {
                it.remove();
                return Api.ok(null);
            }
            m.put("is_read", 1);
            return Api.ok(Api.without(m, "user_id"));
        }
        return Api.fail("站内信不存在");
    }

    /** Host: a new mail to the user; its id. */
    // ---- lesson notes ----

    static final String[] NOTE_TEXTS = {"subject", "content", "review", "review_seller_only", "lesson_taught"};
    static final String[] NOTE_LEVELS = {"grade", "status", "reading", "writing", "speaking", "listening"};

    /** A note as the seller sees it (every field) or as the buyer does (without the seller-only review). */
    static JSONObject note(JSONObject a, boolean seller) {
        JSONObject o = Api.without(a, "buyer_deleted");
        for (String k : NOTE_TEXTS) if (!o.containsKey(k)) o.put(k, "");
        for (String k : NOTE_LEVELS) if (!o.containsKey(k)) o.put(k, 0);
        if (!seller) o.remove("review_seller_only");
        return o;
    }

    static boolean written(JSONObject a) {
        return a.getString("subject") != null && a.getString("subject").length() > 0;
    }

    /**
     * The seller's taken lessons (written or not), or the buyer's written notes (of one course
     * template's courses when template_id is sent, as the growth centre asks), newest first, paged.
     */
    Object archives(BackendServer.Req r, boolean seller) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        int template = r.num("template_id", -1);
        JSONArray all = new JSONArray(), archives = BuyingApi.current.archives();
        for (int i = archives.size() - 1; i >= 0; i--) {
            JSONObject a = archives.getJSONObject(i), c = Api.byId(api.courses, a.getIntValue("course_id"));
            if (seller ? a.getIntValue("seller_id") == me.getIntValue("id")
                    : a.getIntValue("buyer_id") == me.getIntValue("id") && written(a) && !a.getBooleanValue("buyer_deleted")
                    && (template <= 0 || c != null && c.getIntValue("course_template_id") == template))
                all.add(note(a, seller));
        }
        int offset = Math.max(0, r.num("offset", 0)), count = r.num("count", 10);
        return Api.ok(new JSONArray(all.subList(Math.min(offset, all.size()), Math.min(offset + count, all.size()))));
    }

    /** The notes I wrote of the buyer's other lessons (buyer_id, not lesson_id), newest first (time_order 1) or oldest, paged. */
    Object historyNotes(BackendServer.Req r) {
        JSONObject me = api.me(r);
        if (me == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        java.util.List<JSONObject> all = new java.util.ArrayList<JSONObject>();
        for (Object o : BuyingApi.current.archives()) {
            JSONObject a = (JSONObject) o;
            if (a.getIntValue("seller_id") == me.getIntValue("id") && a.getIntValue("buyer_id") == r.num("buyer_id", -1)
                    && a.getIntValue("lesson_id") != r.num("lesson_id", -1) && written(a)) all.add(note(a, true));
        }
        all.sort((x, y) -> x.getString("lesson_start_time").compareTo(y.getString("lesson_start_time")) * (r.num("time_order", 1) == 1 ? -1 : 1));
        int offset = Math.max(0, r.num("offset", 0)), count = r.num("count", 10);
        return Api.ok(new JSONArray(new java.util.ArrayList<Object>(all.subList(Math.min(offset, all.size()), Math.min(offset + count, all.size())))));
    }

    JSONObject archiveOf(BackendServer.Req r, boolean seller) {
        JSONObject me = api.me(r);
        for (Object o : BuyingApi.current.archives()) {
            JSONObject a = (JSONObject) o;
            if (a.getIntValue("lesson_id") == r.num("lesson_id", -1) && (seller
                    ? a.getIntValue("seller_id") == me.getIntValue("id") && a.getIntValue("buyer_id") == r.num("buyer_id", -1)
                    : a.getIntValue("buyer_id") == me.getIntValue("id") && !a.getBooleanValue("buyer_deleted")))
                return a;
        }
        return null;
    }

    Object archive(BackendServer.Req r, boolean seller) {
        if (api.me(r) == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        JSONObject a = archiveOf(r, seller);
        return a == null || !seller && !written(a) ? Api.fail("笔记不存在") : Api.ok(note(a, seller));
    }

    /** The teacher writes the note of a taken lesson; the student is told (event 113). */
    Object updateArchive(BackendServer.Req r) {
        if (api.me(r) == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        JSONObject a = archiveOf(r, true);
        if (a == null) return Api.fail("课程不存在");
        if (r.str("content").trim().isEmpty() || r.str("review").trim().isEmpty()) return Api.fail("请填写笔记");
        for (String k : NOTE_TEXTS) if (r.p.containsKey(k)) a.put(k, r.str(k));
        for (String k : NOTE_LEVELS) if (r.p.containsKey(k)) a.put(k, r.num(k, 0));
        a.put("subject", a.getString("course_name"));
        a.remove("buyer_deleted");
        api.events.add(Api.obj("user_id", a.getIntValue("buyer_id"), "event_type", 113, "value1", a.getIntValue("lesson_id"), "value2", 0));
        return Api.ok(note(a, true));
    }

    /** The student deletes a note from their list; the teacher keeps it. */
    Object deleteArchive(BackendServer.Req r) {
        if (api.me(r) == null) return Api.code(Api.NOT_LOGIN, "请先登录");
        JSONObject a = archiveOf(r, false);
        if (a == null || !written(a)) return Api.fail("笔记不存在");
        a.put("buyer_deleted", true);
        return Api.ok(null);
    }

    /** The note of a lesson as it is kept (null: none), for a run or test to read. */
    public static String noteOf(int lessonId, String key) {
        MessagesApi m = current;
        synchronized (m.api) {
            for (Object o : BuyingApi.current.archives())
                if (((JSONObject) o).getIntValue("lesson_id") == lessonId) return String.valueOf(((JSONObject) o).get(key));
            return null;
        }
    }

    public static synchronized int sendMail(String phone, String title, String message) {
        MessagesApi m = current;
        synchronized (m.api) {
            int id = 0;
            for (Object o : m.mails) id = Math.max(id, ((JSONObject) o).getIntValue("id"));
            m.mails.add(Api.obj("id", id + 1, "user_id", m.api.userByPhone(phone).getIntValue("id"), "sender_id", 0,
                    "send_time", now(), "title", title, "message", message, "is_read", 0, "flag", 0));
            return id + 1;
        }
    }

    /** Host: whether the user's mail is still kept, and read. Null when gone. */
    public static Boolean mailRead(int id) {
        MessagesApi m = current;
        synchronized (m.api) {
            JSONObject o = Api.byId(m.mails, id);
            return o == null ? null : o.getIntValue("is_read") == 1;
        }
    }

    // ---- host: the service desk's side of the chat ----

    /** Host: the service desk accepts the user's open session and says text; false when none is open. */
    public static boolean serviceDeskSays(String phone, String text) {
        MessagesApi m = current;
        synchronized (m.api) {
            JSONObject s = m.chatSessions.get(m.api.userByPhone(phone).getIntValue("id"));
            if (s == null || s.getIntValue("status") == CLOSED) return false;
            s.put("status", ACCEPTED);
            m.addChatMessage(s, SERVICE_DESK, s.getIntValue("from_user_id"), text);
            return true;
        }
    }

    /** Host: the texts of the user's open session, in order ("me: ..." or "desk: ..."). */
    public static java.util.List<String> chatTexts(String phone) {
        MessagesApi m = current;
        synchronized (m.api) {
            java.util.List<String> out = new java.util.ArrayList<String>();
            JSONObject s = m.chatSessions.get(m.api.userByPhone(phone).getIntValue("id"));
            if (s != null) for (Object o : m.messagesOf(s.getIntValue("id"), 0)) {
                JSONObject c = (JSONObject) o;
                out.add((c.getIntValue("from_user_id") == SERVICE_DESK ? "desk: " : "me: ") + c.getString("text_content"));
            }
            return out;
        }
    }
}
