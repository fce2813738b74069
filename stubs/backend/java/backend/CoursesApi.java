// Stand-in for the backend's API (see Api.java): the endpoints of the courses jobs.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Map;

import javax.imageio.ImageIO;

final class CoursesApi {
    static void register(Api api) {
        // Plain art for the banners' images: a coloured card with the banner's number.
        for (int i = 0; i < api.seed.getJSONArray("banners").size(); i++) {
            JSONObject b = api.seed.getJSONArray("banners").getJSONObject(i);
            final int n = i + 1;
            api.routes.put(b.getString("img"), r -> image(r, n));
        }
        // A course template's picture: a plain card in its category's colour; an unknown template has none (404).
        api.routes.put("/course/getter/show_template_photo", r -> {
            JSONObject t = Api.byId(api.seed.getJSONArray("templates"), r.num("course_template_id", -1));
            if (t == null) return null;
            BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(t.getIntValue("category0_id") == 1 ? 0x5B8DB8 : 0xC9874B));
            g.fillRect(0, 0, 320, 240);
            g.dispose();
            return picture(r, img, "jpg");
        });
        // Category art: the row's background (light, so its dark title and description read) and the
        // category's icon; a template's icon; a training video's thumbnail. One plain colour per id;
        // an id the seed doesn't hold has none (404).
        for (Object o : api.seed.getJSONArray("categories")) {
            final int id = ((JSONObject) o).getIntValue("id");
            api.routes.put("/mc_pub/category_bgimg/" + id + ".jpg", r -> picture(r, plain(id, 0.25f, 0.95f), "jpg"));
            api.routes.put("/img/course_category/" + id + ".png", r -> picture(r, plain(id, 0.6f, 0.85f), "png"));
        }
        for (Object o : api.seed.getJSONArray("templates")) {
            final int id = ((JSONObject) o).getIntValue("id");
            api.routes.put("/mc_pub/course_template_ico/" + id + ".png", r -> picture(r, plain(id, 0.6f, 0.85f), "png"));
        }
        api.routes.put("/course/getter/get_training_thumb", r -> {
            JSONObject v = Api.byId(api.seed.getJSONArray("training_videos"), r.num("video_id", -1));
            return v == null || v.getIntValue("course_template_id") != r.num("course_template_id", -1) ? null
                    : picture(r, plain(v.getIntValue("id"), 0.6f, 0.6f), "jpg");
        });
        // A teacher's courses (the detail page's "more lessons"): every city, closed ones (flag 2) left out.
        api.routes.put("/course/getter/courses_by_seller_id", r -> {
            JSONArray out = new JSONArray();
            for (Object o : Api.filter(api.courses, "seller_id", r.num("seller_id", -1)))
                if (((JSONObject) o).getIntValue("flag") == 0) out.add(api.courseInfo((JSONObject) o));
            return Api.ok(out);
        });
    }

    /**
     * The search's time filter: with time_span_array[i][s_time]/[e_time] sent, a course passes when one
     * of its lessons starts inside one of the spans; with none sent, every course passes.
     */
    static boolean inTimeSpans(JSONObject c, BackendServer.Req r) {
        boolean any = false;
        for (Map.Entry<String, String> e : r.p.entrySet()) {
            if (!e.getKey().startsWith("time_span_array[") || !e.getKey().endsWith("[s_time]")) continue;
            any = true;
            Calendar from = Api.parseTime(e.getValue(), null);
            Calendar to = Api.parseTime(r.str(e.getKey().replace("[s_time]", "[e_time]")), null);
            if (from != null && to != null && !Api.lessons(c, from, to).isEmpty()) return true;
        }
        return !any;
    }

    static Object image(BackendServer.Req r, int n) {
        BufferedImage img = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(n % 2 == 1 ? new Color(0x3F7FBF) : new Color(0xBF7F3F));
        g.fillRect(0, 0, 640, 360);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 72));
        g.drawString("Banner " + n, 160, 200);
        g.dispose();
        return picture(r, img, "jpg");
    }

    /** img as the answer, in format ("jpg" or "png"). */
    static Object picture(BackendServer.Req r, BufferedImage img, String format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (java.io.IOException e) {
            return null;
        }
        r.body = out.toByteArray();
        r.contentType = format.equals("png") ? "image/png" : "image/jpeg";
        return r;
    }

    /** A 200x200 square of one colour, its hue from id (neighbouring ids far apart), saturation and brightness as given. */
    static BufferedImage plain(int id, float saturation, float brightness) {
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((id * 0.137f) % 1f, saturation, brightness));
        g.fillRect(0, 0, 200, 200);
        g.dispose();
        return img;
    }
}
