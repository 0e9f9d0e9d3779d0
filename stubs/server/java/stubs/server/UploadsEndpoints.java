// Stand-in for the app's API server (stubs/ only, NOT the product's server): file uploads and serving them back.
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST uploads keeps each file's bytes in memory ("uploads" holds the metadata: filename, content_type,
 * size, user_id) and answers with its URL, http://host:port/uploads/files/{id}/{name}; GET on that URL
 * (no token, as image loaders send none) returns the bytes. Uploads 1-5 are seeded: small solid-colour
 * PNGs used by the seeded comments (1, 2), site 4's exterior photos (3, 4) and map file (5).
 */
final class UploadsEndpoints {
    private UploadsEndpoints() {}

    static void register(ApiServer s) {
        final Store st = s.store();
        final Map<Integer, byte[]> bytes = new ConcurrentHashMap<>();
        seed(st, bytes);

        // MediaApiService.uploadMedia: multipart, every part with a filename is a file (the app sends
        // "data[files][]" parts with URL-encoded filenames) -> ResponseData<UploadedResponse>
        // {"file_src": [NewMedia {orig_src, size, src, thumb_src, desc, media_dir, is_equirectangular}]}.
        s.route("POST uploads", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (Req.Part p : r.parts()) {
                if (p.filename == null || p.filename.isEmpty()) continue;
                String name = decode(p.filename);
                JsonObject up = store(st, bytes, name, p.contentType == null ? guess(name) : p.contentType, p.data);
                up.add("user_id", r.user.get("id"));
                String url = SitesEndpoints.base(r) + path(up);
                JsonObject m = new JsonObject();
                m.addProperty("orig_src", name); // the file name (the posts read it as such; the report matches it)
                m.addProperty("size", p.data.length);
                m.addProperty("src", url);
                m.addProperty("thumb_src", url);
                m.addProperty("desc", (String) null);
                m.addProperty("media_dir", "uploads/files/" + up.get("id").getAsInt());
                m.addProperty("is_equirectangular", false);
                out.add(m);
            }
            if (out.isEmpty()) return ApiServer.fail(400, "ファイルがありません。", null);
            return ApiServer.ok(Collections.singletonMap("file_src", out));
        });

        // The file URLs are served outside the JSON router: a context of their own on the same server.
        s.context("/uploads/files/", ex -> serve(st, bytes, ex));
    }

    /** Path of a stored file relative to the base URL: uploads/files/{id}/{safe name}. */
    static String path(JsonObject up) {
        return "uploads/files/" + up.get("id").getAsInt() + "/" + Store.str(up, "filename").replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static JsonObject store(Store st, Map<Integer, byte[]> bytes, String name, String type, byte[] data) {
        JsonObject up = new JsonObject();
        up.addProperty("filename", name);
        up.addProperty("content_type", type);
        up.addProperty("size", data.length);
        up.addProperty("created", SitesEndpoints.now());
        synchronized (st) {
            st.insert("uploads", up);
            bytes.put(up.get("id").getAsInt(), data);
        }
        return up;
    }

    private static void serve(Store st, Map<Integer, byte[]> bytes, HttpExchange ex) throws IOException {
        try {
            String[] seg = ex.getRequestURI().getPath().split("/");
            Integer id = null;
            try {
                id = seg.length > 3 ? Integer.valueOf(seg[3]) : null;
            } catch (NumberFormatException ignored) {
            }
            byte[] data = id == null ? null : bytes.get(id);
            JsonObject up = id == null ? null : st.get("uploads", id);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            if (data == null || up == null || !head && !"GET".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(data == null || up == null ? 404 : 405, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", Store.str(up, "content_type"));
            ex.sendResponseHeaders(200, head ? -1 : data.length);
            if (!head)
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(data);
                }
        } finally {
            ex.close();
        }
    }

    private static void seed(Store st, Map<Integer, byte[]> bytes) {
        Object[][] files = {
                {1, "crack_1.png", new Color(0xD32F2F)}, {2, "crack_2.png", new Color(0x1976D2)},
                {3, "exterior_front.png", new Color(0x388E3C)}, {4, "exterior_side.png", new Color(0xF57C00)},
                {5, "map.png", new Color(0x757575)}};
        for (Object[] f : files) {
            int id = (Integer) f[0];
            if (st.get("uploads", id) != null) continue;
            JsonObject up = new JsonObject();
            up.addProperty("id", id);
            up.addProperty("filename", (String) f[1]);
            up.addProperty("content_type", "image/png");
            byte[] png = png((Color) f[2]);
            up.addProperty("size", png.length);
            up.addProperty("created", "2024-03-01 09:00:00");
            st.insert("uploads", up);
            bytes.put(id, png);
        }
    }

    private static byte[] png(Color c) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 64, 64);
        g.setColor(Color.WHITE);
        g.drawRect(8, 8, 47, 47);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String decode(String name) {
        try {
            return URLDecoder.decode(name, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return name;
        }
    }

    private static String guess(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : n.endsWith(".mp4") ? "video/mp4"
                : n.endsWith(".pdf") ? "application/pdf" : "image/jpeg";
    }
}
