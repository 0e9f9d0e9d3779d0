// Stand-in for the app's API server (stubs/ only, NOT the product's server): site photos, plus the
// media helpers the photo, document, report and inspection endpoints share.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Collections "site_photo_categories" (per place: id, category_id, place_id, name, default_name,
 * color, created) and "site_photos" (SitePhoto as stored; media URLs relative to the server, see
 * {@link #mediaView}). Photo status_id is the category_id of the place's category.
 */
final class PhotosEndpoints {
    private PhotosEndpoints() {}

    /** Seeded media files are generated on request under this path: *.png a small PNG, *.pdf a one-page PDF. */
    static final String SEED_FILES = "/files/seed/";

    static void register(ApiServer s) {
        final Store st = s.store();
        serveSeedFiles(s);

        // SitePhotoApiService.getPhotoCategoryList(ImageOnly): query site_id, order, image_only
        // -> ListResponseData<List<SitePhotoCategory>>, counts and thumbnail (newest image) from the site's photos.
        s.route("GET site_photos/categories", r -> {
            Integer siteId = r.queryInt("site_id", null);
            JsonObject site = siteId == null ? null : st.get("sites", siteId);
            if (site == null) return ApiServer.fail(404, "site not found", null);
            boolean imageOnly = "true".equals(r.query("image_only"));
            List<JsonObject> photos = photos(st, siteId, null, imageOnly);
            String order = r.query("order") == null ? "category_asc" : r.query("order");
            String by = order.replaceFirst("_(asc|desc)$", "");
            final Map<JsonObject, String> key = new IdentityHashMap<>();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : st.where("site_photo_categories", "place_id", Store.str(site, "place_id"))) {
                List<JsonObject> in = new ArrayList<>();
                boolean isNew = false, isUpd = false;
                for (JsonObject p : photos)
                    if (Store.str(p, "status_id").equals(Store.str(c, "category_id"))) {
                        in.add(p);
                        isNew |= "true".equals(Store.str(p, "is_new"));
                        isUpd |= "true".equals(Store.str(p, "is_upd"));
                    }
                if (imageOnly && in.isEmpty()) continue;
                JsonObject v = new JsonObject();
                for (String f : new String[]{"id", "category_id", "name", "default_name", "color"}) v.add(f, c.get(f));
                v.addProperty("image_count", in.size());
                JsonObject thumb = in.isEmpty() ? null : in.get(0);
                for (JsonObject p : in)
                    if ("image".equals(Store.str(p.getAsJsonObject("media"), "file_type"))) { thumb = p; break; }
                v.add("media", thumb == null ? JsonNull.INSTANCE : mediaView(r, thumb.get("media")));
                v.addProperty("is_new", isNew);
                v.addProperty("is_upd", isUpd);
                String k;
                if (by.equals("orig_src")) k = Store.str(c, "name");
                else if (by.equals("created")) k = latest(in, "created");
                else if (by.equals("modified")) k = latest(in, "modified");
                else k = Store.str(c, "created") + String.format("#%08d", c.get("id").getAsInt());
                key.put(v, k);
                out.add(v);
            }
            Comparator<String> dir = order.endsWith("_desc") ? Comparator.<String>reverseOrder() : Comparator.<String>naturalOrder();
            Collections.sort(out, Comparator.comparing(key::get, Comparator.nullsLast(dir)));
            return ApiServer.page(out, 1, Math.max(1, out.size()));
        });

        // SitePhotoApiService.getPhotoList(ImageOnly): query status_id (the category), page, limit, image_only
        // -> ListResponseData<List<SitePhoto>>, newest first.
        s.route("GET sites/{site_id}/photos", r -> {
            int siteId = r.paramInt("site_id");
            if (st.get("sites", siteId) == null) return ApiServer.fail(404, "site not found", null);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : photos(st, siteId, r.queryInt("status_id", null), "true".equals(r.query("image_only"))))
                out.add(photoView(st, r, p));
            // limit 0 (the report and inspection photo picker sends it; it loads one page only) = all
            int limit = r.queryInt("limit", 24);
            return ApiServer.page(out, r.queryInt("page", 1), limit == 0 ? Math.max(1, out.size()) : limit);
        });

        // SitePhotoApiService.getPhotoDetail -> ResponseData<SitePhoto>.
        s.route("GET sites/{site_id}/photos/{photo_id}", r -> {
            JsonObject p = photo(st, r);
            return p == null ? ApiServer.fail(404, "photo not found", null) : ApiServer.ok(photoView(st, r, p));
        });

        // SitePhotoApiService.postPhoto: JSON NewSitePhoto {desc, status_id, media: [NewMedia], is_temporary, to_crew_ids}
        // (media URLs as POST uploads returned them) -> ListResponseData<List<SitePhoto>>: one photo per media.
        s.route("POST sites/{site_id}/photos", r -> {
            int siteId = r.paramInt("site_id");
            JsonObject site = st.get("sites", siteId);
            if (site == null) return ApiServer.fail(404, "site not found", null);
            JsonObject b = r.json();
            String statusId = Store.str(b, "status_id");
            if (category(st, site, statusId) == null)
                return ApiServer.fail(422, "カテゴリが正しくありません。", Collections.singletonMap("status_id", Collections.singletonList("invalid status_id")));
            JsonArray media = b.has("media") && b.get("media").isJsonArray() ? b.getAsJsonArray("media") : new JsonArray();
            if (media.size() == 0) return ApiServer.fail(422, "ファイルがありません。", Collections.singletonMap("media", Collections.singletonList("required")));
            for (JsonElement m : media)
                if (!m.isJsonObject() || Store.str(m.getAsJsonObject(), "src") == null)
                    return ApiServer.fail(422, "ファイルがありません。", Collections.singletonMap("media", Collections.singletonList("src is required")));
            JsonObject crew = crew(st, r.user);
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement m : media) {
                JsonObject nm = m.getAsJsonObject();
                JsonObject p = new JsonObject();
                p.addProperty("site_id", siteId);
                p.addProperty("status_id", Integer.valueOf(statusId));
                p.addProperty("desc", Store.str(b, "desc") != null ? Store.str(b, "desc") : Store.str(nm, "desc"));
                p.add("media", stored(r, newMedia(nm, Integer.valueOf(statusId))));
                p.addProperty("created", now());
                creator(p, "created_crew", crew, r.user);
                p.addProperty("is_new", false);
                p.addProperty("is_upd", false);
                p.add("modified", JsonNull.INSTANCE);
                p.addProperty("is_temporary", "true".equals(Store.str(b, "is_temporary")));
                p.add("media_dir", nm.get("media_dir"));
                p.add("original_date", JsonNull.INSTANCE);
                p.addProperty("is_equirectangular", "true".equals(Store.str(nm, "is_equirectangular")));
                p.add("to_crew_ids", b.get("to_crew_ids"));
                out.add(photoView(st, r, st.insert("site_photos", p)));
            }
            return ApiServer.page(out, 1, out.size());
        });

        // SitePhotoApiService.putComment: form comment (absent = cleared) -> ResponseData<CommentModifyResponse>.
        s.route("PUT sites/{site_id}/photos/{photo_id}/comment", r -> {
            JsonObject p = photo(st, r);
            if (p == null) return ApiServer.fail(404, "photo not found", null);
            JsonObject crew = crew(st, r.user);
            p.addProperty("desc", r.form("comment"));
            p.getAsJsonObject("media").addProperty("desc", r.form("comment"));
            p.addProperty("modified", now());
            creator(p, "modified_crew", crew, r.user);
            JsonObject v = new JsonObject();
            v.add("id", p.get("id"));
            v.add("type_key_id", p.get("status_id"));
            v.add("comment", p.get("desc"));
            v.add("modified_crew_id", p.get("modified_crew_id"));
            v.add("modified", p.get("modified"));
            v.add("modified_user_id", r.user.get("id"));
            v.add("modified_user_name", r.user.get("name"));
            return ApiServer.ok(v);
        });

        // SitePhotoApiService.deletePhoto -> ListResponseData<Object> with data {"id": photo_id}.
        s.route("DELETE sites/{site_id}/photos/{photo_id}", r -> {
            JsonObject p = photo(st, r);
            if (p == null) return ApiServer.fail(404, "photo not found", null);
            st.remove("site_photos", p.get("id").getAsInt());
            return ApiServer.ok(Collections.singletonMap("id", p.get("id").getAsInt()));
        });
    }

    /** The site's photos, newest first, of one category (null: all), images only if asked. */
    static List<JsonObject> photos(Store st, int siteId, Integer statusId, boolean imageOnly) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : st.where("site_photos", "site_id", siteId))
            if ((statusId == null || String.valueOf(statusId).equals(Store.str(p, "status_id")))
                    && (!imageOnly || "image".equals(Store.str(p.getAsJsonObject("media"), "file_type")))) out.add(p);
        Collections.sort(out, Comparator.comparing((JsonObject p) -> Store.str(p, "created")).thenComparing(p -> p.get("id").getAsInt()).reversed());
        return out;
    }

    private static JsonObject photo(Store st, Req r) {
        JsonObject p = st.get("site_photos", r.paramInt("photo_id"));
        return p != null && r.param("site_id").equals(Store.str(p, "site_id")) ? p : null;
    }

    static JsonObject category(Store st, JsonObject site, String categoryId) {
        for (JsonObject c : st.where("site_photo_categories", "place_id", Store.str(site, "place_id")))
            if (Store.str(c, "category_id").equals(categoryId)) return c;
        return null;
    }

    /** SitePhoto: the stored photo with status_name from its category and absolute media URLs. */
    static JsonObject photoView(Store st, Req r, JsonObject p) {
        JsonObject v = p.deepCopy();
        JsonObject c = category(st, st.get("sites", p.get("site_id").getAsInt()), Store.str(p, "status_id"));
        v.addProperty("status_name", c == null ? null : Store.str(c, "name"));
        v.add("media", mediaView(r, p.get("media")));
        v.remove("to_crew_ids");
        return v;
    }

    private static String latest(List<JsonObject> photos, String field) {
        String max = null;
        for (JsonObject p : photos) {
            String d = Store.str(p, field) != null ? Store.str(p, field) : Store.str(p, "created");
            if (d != null && (max == null || d.compareTo(max) > 0)) max = d;
        }
        return max;
    }

    // ---- shared by the photo, document, report and inspection endpoints

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).format(new Date()); }

    /** This server's URL as the caller reached it (from the Host header), ending with a slash. */
    static String base(Req r) {
        String host = r.header("Host");
        return "http://" + (host == null ? "127.0.0.1" : host) + "/";
    }

    private static final String[] URL_FIELDS = {"src", "thumb_src", "original_src"};

    /** A stored Media with its server-relative URLs (e.g. files/seed/x.png) made absolute for the caller. */
    static JsonElement mediaView(Req r, JsonElement media) {
        if (media == null || !media.isJsonObject()) return JsonNull.INSTANCE;
        JsonObject m = media.getAsJsonObject().deepCopy();
        for (String f : URL_FIELDS) {
            String v = Store.str(m, f);
            if (v != null && !v.isEmpty() && !v.matches("(?s)[A-Za-z][A-Za-z0-9+.-]*:.*")) m.addProperty(f, base(r) + v);
        }
        return m;
    }

    /** A Media the app sent, to store: URLs on this server kept relative, so answers follow the Host. */
    static JsonElement stored(Req r, JsonElement media) {
        if (media == null || !media.isJsonObject()) return JsonNull.INSTANCE;
        JsonObject m = media.getAsJsonObject().deepCopy();
        for (String f : URL_FIELDS) {
            String v = Store.str(m, f);
            if (v != null && v.startsWith(base(r))) m.addProperty(f, v.substring(base(r).length()));
        }
        return m;
    }

    /** domain.models.Media from a posted NewMedia {orig_src (file name), size, src, thumb_src, desc, media_dir, is_equirectangular}. */
    static JsonObject newMedia(JsonObject nm, Integer categoryId) {
        String src = Store.str(nm, "src");
        String name = Store.str(nm, "orig_src");
        if (name == null || name.isEmpty()) name = src.replaceFirst("[?#].*$", "").replaceFirst("^.*/", "");
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        String type = fileType(ext);
        long size = nm.has("size") && !nm.get("size").isJsonNull() ? nm.get("size").getAsLong() : 0;
        String thumb = Store.str(nm, "thumb_src");
        JsonObject m = new JsonObject();
        m.addProperty("category_id", categoryId);
        m.addProperty("file_size", humanSize(size));
        m.addProperty("file_type", type);
        m.addProperty("is_broken", false);
        m.addProperty("mime_type", mimeType(ext));
        m.addProperty("orig_src", name);
        m.addProperty("src", src);
        m.addProperty("thumb_src", thumb == null || thumb.isEmpty() ? src : thumb);
        m.addProperty("type", type.equals("image") ? type : type.equals("movie") ? "video" : "file");
        m.addProperty("desc", Store.str(nm, "desc"));
        m.addProperty("byte_size", size);
        m.addProperty("media_dir", Store.str(nm, "media_dir"));
        m.addProperty("original_src", src);
        m.addProperty("is_equirectangular", "true".equals(Store.str(nm, "is_equirectangular")));
        return m;
    }

    /** Media.file_type as the app reads it (icons; "movie" is played as a video). */
    static String fileType(String ext) {
        switch (ext) {
            case "jpg": case "jpeg": case "png": case "gif": case "heic": case "bmp": case "webp": return "image";
            case "mp4": case "mov": case "3gp": case "m4v": case "webm": return "movie";
            case "pdf": return "pdf";
            case "xls": case "xlsx": case "csv": return "excel";
            case "doc": case "docx": return "word";
            case "ppt": case "pptx": return "powerpoint";
            case "psd": return "psd";
            case "ai": return "ai";
            case "zip": return "zip";
            default: return "other";
        }
    }

    static String mimeType(String ext) {
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "mp4": case "m4v": return "video/mp4";
            case "mov": return "video/quicktime";
            case "pdf": return "application/pdf";
            case "xlsx": return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case "xls": return "application/vnd.ms-excel";
            case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "zip": return "application/zip";
            default: return "application/octet-stream";
        }
    }

    static String humanSize(long bytes) {
        if (bytes < 1024) return bytes + "B";
        if (bytes < 1024 * 1024) return String.format(Locale.ROOT, "%.1fKB", bytes / 1024.0);
        return String.format(Locale.ROOT, "%.1fMB", bytes / (1024.0 * 1024));
    }

    /** The caller's current crew (users.current_crew_id), else their first crew. */
    static JsonObject crew(Store st, JsonObject user) {
        JsonObject c = st.find("crews", "crew_id", Store.str(user, "current_crew_id"));
        if (c != null) return c;
        List<JsonObject> all = st.where("crews", "user_id", Store.str(user, "id"));
        return all.isEmpty() ? new JsonObject() : all.get(0);
    }

    /** Sets prefix_id, prefix_name, prefix_company_id, prefix_company_name (e.g. created_crew_*). */
    static void creator(JsonObject o, String prefix, JsonObject crew, JsonObject user) {
        o.add(prefix + "_id", crew.get("crew_id"));
        o.add(prefix + "_name", user.get("name"));
        o.add(prefix + "_company_id", crew.get("company_id"));
        o.add(prefix + "_company_name", crew.get("company_name"));
    }

    // ---- generated seed files (no token: image loaders send none)

    private static void serveSeedFiles(ApiServer s) {
        s.context(SEED_FILES, PhotosEndpoints::seedFile);
    }

    private static void seedFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(SEED_FILES.length());
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        byte[] body;
        String type;
        if (name.isEmpty() || name.contains("/") || !("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod()))) {
            body = "not found".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain");
            ex.sendResponseHeaders(404, body.length);
        } else {
            if (fileType(ext).equals("image")) {
                body = png(name.replaceFirst("_thumb\\.[^.]*$", ""), name.contains("_thumb.") ? 32 : 96);
                type = "image/png";
            } else if (ext.equals("pdf")) {
                body = pdf(name);
                type = "application/pdf";
            } else {
                body = ("stand-in file " + name + "\n").getBytes(StandardCharsets.UTF_8);
                type = mimeType(ext);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, "HEAD".equals(ex.getRequestMethod()) ? -1 : body.length);
        }
        try (OutputStream out = ex.getResponseBody()) {
            if (!"HEAD".equals(ex.getRequestMethod())) out.write(body);
        }
    }

    private static final int[] COLOURS = {0xE57373, 0x64B5F6, 0x81C784, 0xFFD54F, 0xBA68C8, 0x4DB6AC, 0xFF8A65, 0x90A4AE};

    /** A size x size PNG: a colour chosen by the name, with a darker frame. */
    static byte[] png(String key, int size) throws IOException {
        int rgb = COLOURS[Math.floorMod(key.hashCode(), COLOURS.length)], dark = (rgb >> 1) & 0x7F7F7F;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    int c = x < 3 || y < 3 || x >= size - 3 || y >= size - 3 ? dark : rgb;
                    z.write(c >> 16);
                    z.write(c >> 8);
                    z.write(c);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** A one-page PDF showing the file name (ASCII only). */
    static byte[] pdf(String name) {
        String text = "BT /F1 14 Tf 20 60 Td (stand-in: " + name.replaceAll("[^A-Za-z0-9._-]", "_") + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 120] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        int[] at = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            at[i] = b.length();
            b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int a : at) b.append(String.format(Locale.ROOT, "%010d 00000 n \n", a));
        b.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
