// Stand-in for the app's API server (stubs/ only, NOT the product's server): site comments and "seen" marks.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * "site_comments" (site_id, user_id, crew_id = the author's crew, content, to_crew_ids, attached_files,
 * created, modified) and "comment_mitayo" (site_comment_id, user_id, created): one "seen" mark a user.
 */
final class CommentsEndpoints {
    private CommentsEndpoints() {}

    static final int MAX_FILES = 10;

    static void register(ApiServer s) {
        final Store st = s.store();
        seedComments(st);

        // SiteApiService.getComments: limit (10), page (1) -> ListResponseData<List<Comment>>: page 1 holds the
        // newest comments; within a page they run oldest to newest, as the thread shows them (newest at the bottom,
        // an older page prepended above).
        s.route("GET sites/{site_id}/comments", r -> {
            JsonObject site = st.get("sites", r.paramInt("site_id"));
            if (site == null) return SitesEndpoints.notFound();
            List<JsonObject> list = st.where("site_comments", "site_id", Store.str(site, "id"));
            Collections.sort(list, (a, b) -> {
                int c = Store.str(b, "created").compareTo(Store.str(a, "created"));
                return c != 0 ? c : Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt());
            });
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : list) out.add(view(st, c, r));
            JsonObject page = ApiServer.page(out, r.queryInt("page", 1), r.queryInt("limit", 10));
            JsonArray rows = new JsonArray();
            JsonArray newestFirst = page.getAsJsonArray("data");
            for (int i = newestFirst.size() - 1; i >= 0; i--) rows.add(newestFirst.get(i));
            page.add("data", rows);
            return page;
        });

        // SiteApiService.addComment: body NewComment {site_id, content, to_crew_ids, attached_files [{orig_src, size, src}]}
        // -> ResponseDataWithError {result, message, data: the comment}. Needs one recipient or more (crews of the
        // site's people), a text or a file, at most 10 files; errors are field -> message strings, HTTP 200.
        s.route("POST sites/{site_id}/comments", r -> {
            JsonObject site = st.get("sites", r.paramInt("site_id"));
            if (site == null) return SitesEndpoints.notFound();
            JsonObject c = new JsonObject();
            ApiServer.Reply bad = fill(st, c, r.json(), site, r);
            if (bad != null) return bad;
            JsonObject crew = SitesEndpoints.currentCrew(st, r.user);
            c.add("site_id", site.get("id"));
            c.add("user_id", r.user.get("id"));
            c.add("crew_id", crew.get("id"));
            c.addProperty("created", Store.str(c, "modified"));
            st.insert("site_comments", c);
            return SitesEndpoints.withMessage(ApiServer.ok(view(st, c, r)), "コメントを投稿しました。");
        });

        // SiteApiService.editComment: body NewComment -> ResponseDataWithError; only the author (403 otherwise).
        s.route("PUT sites/{site_id}/comments/{comment_id}", r -> {
            JsonObject c = comment(st, r);
            if (c == null) return SitesEndpoints.notFound();
            if (!Store.str(c, "user_id").equals(Store.str(r.user, "id"))) return ApiServer.fail(403, "自分のコメントだけ編集できます。", null);
            JsonObject edited = c.deepCopy();
            ApiServer.Reply bad = fill(st, edited, r.json(), st.get("sites", r.paramInt("site_id")), r);
            if (bad != null) return bad;
            for (Map.Entry<String, JsonElement> e : edited.entrySet()) c.add(e.getKey(), e.getValue());
            return SitesEndpoints.withMessage(ApiServer.ok(view(st, c, r)), "コメントを更新しました。");
        });

        // SiteApiService.deleteComment -> ResponseDataWithError; only the author; its seen marks go too.
        s.route("DELETE sites/{site_id}/comments/{comment_id}", r -> {
            JsonObject c = comment(st, r);
            if (c == null) return SitesEndpoints.notFound();
            if (!Store.str(c, "user_id").equals(Store.str(r.user, "id"))) return ApiServer.fail(403, "自分のコメントだけ削除できます。", null);
            st.remove("site_comments", c.get("id").getAsInt());
            for (JsonObject m : st.where("comment_mitayo", "site_comment_id", Store.str(c, "id"))) st.remove("comment_mitayo", m.get("id").getAsInt());
            return SitesEndpoints.withMessage(ApiServer.ok(null), "コメントを削除しました。");
        });

        // SiteApiService.getMitayo -> ListResponseData<List<Mitayo>> {user_name, created, user_icon {media}}, newest first.
        s.route("GET site_comments/{comment_id}/mitayo", r -> {
            JsonObject c = st.get("site_comments", r.paramInt("comment_id"));
            if (c == null) return SitesEndpoints.notFound();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : marks(st, c)) {
                JsonObject u = st.get("users", m.get("user_id").getAsInt());
                JsonObject v = new JsonObject();
                v.addProperty("user_name", Store.str(u, "name"));
                v.add("created", m.get("created"));
                JsonObject userIcon = new JsonObject();
                userIcon.add("media", media(icon(u)));
                v.add("user_icon", userIcon);
                out.add(v);
            }
            return SitesEndpoints.all(out, r);
        });

        // SiteApiService.mitayoDone -> ResponseDataWithError: the caller has seen the comment (once a user).
        s.route("POST site_comments/{comment_id}/mitayo", r -> {
            JsonObject c = st.get("site_comments", r.paramInt("comment_id"));
            if (c == null) return SitesEndpoints.notFound();
            if (mark(st, c, r.user) == null) {
                JsonObject m = new JsonObject();
                m.add("site_comment_id", c.get("id"));
                m.add("user_id", r.user.get("id"));
                m.addProperty("created", SitesEndpoints.now());
                st.insert("comment_mitayo", m);
            }
            return SitesEndpoints.withMessage(ApiServer.ok(counts(st, c, r.user)), "見たよ！しました。");
        });

        // SiteApiService.releaseMitayo -> ResponseDataWithError: takes the caller's mark back.
        s.route("POST site_comments/{comment_id}/mitayo/release", r -> {
            JsonObject c = st.get("site_comments", r.paramInt("comment_id"));
            if (c == null) return SitesEndpoints.notFound();
            JsonObject m = mark(st, c, r.user);
            if (m != null) st.remove("comment_mitayo", m.get("id").getAsInt());
            return SitesEndpoints.withMessage(ApiServer.ok(counts(st, c, r.user)), "見たよ！を取り消しました。");
        });

        // SiteApiService.getSiteCrewList -> ListResponseData<List<Selection>>: the site's people (main and sub
        // managers, workers, role holders), each once, the possible comment recipients.
        s.route("GET sites/{site_id}/crews", r -> {
            JsonObject site = st.get("sites", r.paramInt("site_id"));
            if (site == null) return SitesEndpoints.notFound();
            List<JsonObject> out = new ArrayList<>();
            for (Integer id : siteCrewIds(st, site)) {
                JsonObject c = st.get("crews", id);
                if (c != null) out.add(SitesEndpoints.personSelection(st, c));
            }
            return SitesEndpoints.all(out, r);
        });
    }

    static Set<Integer> siteCrewIds(Store st, JsonObject site) {
        Set<Integer> ids = new LinkedHashSet<>(SitesEndpoints.managerCrews(st, site, "1"));
        ids.addAll(SitesEndpoints.managerCrews(st, site, "2"));
        for (String col : new String[]{"site_workers", "site_casts"})
            for (JsonObject w : st.where(col, "site_id", Store.str(site, "id"))) ids.add(w.get("crew_id").getAsInt());
        return ids;
    }

    private static JsonObject comment(Store st, Req r) {
        JsonObject c = st.get("site_comments", Integer.parseInt(r.param("comment_id")));
        return c != null && Store.str(c, "site_id").equals(r.param("site_id")) ? c : null;
    }

    /** Validates body (a NewComment) and writes content, to_crew_ids, attached_files and modified into c; a reply on errors. */
    private static ApiServer.Reply fill(Store st, JsonObject c, JsonObject body, JsonObject site, Req r) {
        Map<String, String> errors = new LinkedHashMap<>();
        String content = Store.str(body, "content");
        JsonArray to = body.has("to_crew_ids") && body.get("to_crew_ids").isJsonArray() ? body.getAsJsonArray("to_crew_ids") : new JsonArray();
        JsonArray files = body.has("attached_files") && body.get("attached_files").isJsonArray() ? body.getAsJsonArray("attached_files") : new JsonArray();
        Set<Integer> people = siteCrewIds(st, site);
        JsonArray toIds = new JsonArray();
        for (JsonElement e : to) {
            int id = Integer.parseInt(e.getAsString());
            if (!people.contains(id)) errors.put("to_crew_ids", "宛先に現場のメンバー以外が含まれています。");
            toIds.add(id);
        }
        if (toIds.size() == 0) errors.put("to_crew_ids", "宛先を選択してください。");
        if (SitesEndpoints.blankToNull(content) == null && files.size() == 0) errors.put("content", "コメントを入力するか画像を添付してください。");
        if (files.size() > MAX_FILES) errors.put("attached_files", "添付できる画像は" + MAX_FILES + "枚までです。");
        if (!errors.isEmpty()) return ApiServer.fail(200, "入力内容に誤りがあります。", errors);
        JsonArray attached = new JsonArray();
        for (JsonElement e : files) attached.add(attachedFile(st, e.getAsJsonObject(), r));
        c.addProperty("content", content == null ? "" : content);
        c.add("to_crew_ids", toIds);
        c.add("attached_files", attached);
        c.addProperty("modified", SitesEndpoints.now());
        return null;
    }

    /** domain.models.AttachedFile from a NewAttachedFile {orig_src, size, src}; a stored upload's URL is kept as its path. */
    private static JsonObject attachedFile(Store st, JsonObject f, Req r) {
        f = SitesEndpoints.relative(f.deepCopy(), SitesEndpoints.base(r));
        String src = Store.str(f, "src");
        String mime = "image/jpeg";
        if (src != null && src.startsWith("uploads/files/")) {
            JsonObject up = st.get("uploads", Integer.parseInt(src.split("/")[2]));
            if (up != null) mime = Store.str(up, "content_type");
        }
        int size = f.has("size") && !f.get("size").isJsonNull() ? f.get("size").getAsInt() : 0;
        JsonObject a = new JsonObject();
        a.addProperty("type", mime.startsWith("video/") ? "video" : "image");
        a.addProperty("src", src);
        a.addProperty("thumb_src", src);
        a.addProperty("mime_type", mime);
        a.addProperty("orig_src", Store.str(f, "orig_src"));
        a.add("desc", JsonNull.INSTANCE);
        a.addProperty("is_broken", false);
        a.add("category_id", JsonNull.INSTANCE);
        a.addProperty("file_type", mime.startsWith("video/") ? "video" : "image");
        a.addProperty("file_size", size);
        a.addProperty("byte_size", size);
        a.addProperty("original_src", src);
        a.addProperty("is_equirectangular", false);
        return a;
    }

    /** domain.models.Comment for the caller: recipients, seen count, the caller's own mark, the last five marks. */
    private static JsonObject view(Store st, JsonObject c, Req r) {
        JsonObject author = st.get("crews", c.get("crew_id").getAsInt());
        JsonObject u = st.get("users", c.get("user_id").getAsInt());
        JsonObject v = new JsonObject();
        v.addProperty("id", Store.str(c, "id"));
        v.addProperty("company_id", Store.str(author, "company_id"));
        v.addProperty("company_name", Store.str(author, "company_name"));
        v.add("content", c.get("content"));
        v.add("created", c.get("created"));
        v.add("modified", c.get("modified"));
        v.addProperty("created_user_id", Store.str(c, "user_id"));
        v.addProperty("user_id", Store.str(c, "user_id"));
        v.addProperty("crew_id", Store.str(c, "crew_id"));
        v.addProperty("user_name", Store.str(u, "name"));
        v.addProperty("user_icon_url", SitesEndpoints.userIcon(st, author));
        for (Map.Entry<String, JsonElement> e : counts(st, c, r.user).entrySet()) v.add(e.getKey(), e.getValue());
        JsonArray to = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("to_crew_ids")) {
            JsonObject crew = st.get("crews", e.getAsInt());
            if (crew == null) continue;
            JsonObject t = new JsonObject();
            t.add("company", MembersEndpoints.company(crew));
            t.addProperty("id", Store.str(crew, "id"));
            t.addProperty("name", SitesEndpoints.personName(st, crew));
            to.add(t);
        }
        v.add("to", to);
        v.addProperty("toCount", to.size());
        JsonArray five = new JsonArray();
        for (JsonObject m : marks(st, c)) {
            if (five.size() == 5) break;
            JsonObject mu = st.get("users", m.get("user_id").getAsInt());
            JsonObject f = new JsonObject();
            f.addProperty("id", Store.str(m, "id"));
            f.addProperty("site_comment_id", Store.str(c, "id"));
            f.addProperty("user_name", Store.str(mu, "name"));
            f.addProperty("user_icon_url", icon(mu));
            f.add("created", m.get("created"));
            five.add(f);
        }
        v.add("mitayo", five);
        JsonObject meta = new JsonObject();
        meta.add("actions", new JsonObject());
        v.add("ss_meta", meta);
        v.add("attached_files", c.get("attached_files").deepCopy());
        return SitesEndpoints.absolute(v, SitesEndpoints.base(r));
    }

    /** {is_mitayo_done, mitayo_count, mitayo_user (the last one to mark it)} for the user. */
    private static JsonObject counts(Store st, JsonObject c, JsonObject user) {
        List<JsonObject> marks = marks(st, c);
        JsonObject o = new JsonObject();
        o.addProperty("is_mitayo_done", mark(st, c, user) != null);
        o.addProperty("mitayo_count", marks.size());
        o.addProperty("mitayo_user", marks.isEmpty() ? null : Store.str(st.get("users", marks.get(0).get("user_id").getAsInt()), "name"));
        return o;
    }

    /** The comment's seen marks, newest first. */
    private static List<JsonObject> marks(Store st, JsonObject c) {
        List<JsonObject> l = st.where("comment_mitayo", "site_comment_id", Store.str(c, "id"));
        Collections.reverse(l);
        return l;
    }

    private static JsonObject mark(Store st, JsonObject c, JsonObject user) {
        for (JsonObject m : marks(st, c)) if (Store.str(m, "user_id").equals(Store.str(user, "id"))) return m;
        return null;
    }

    private static String icon(JsonObject user) {
        String u = Store.str(user, "user_icon_url");
        return u == null ? "" : u;
    }

    /** domain.models.Media of a user icon. */
    private static JsonObject media(String src) {
        JsonObject m = new JsonObject();
        m.add("category_id", JsonNull.INSTANCE);
        m.addProperty("file_size", "0");
        m.addProperty("file_type", "image");
        m.addProperty("is_broken", false);
        m.addProperty("mime_type", "image/png");
        m.add("orig_src", JsonNull.INSTANCE);
        m.addProperty("src", src);
        m.addProperty("thumb_src", src);
        m.addProperty("type", "image");
        m.add("desc", JsonNull.INSTANCE);
        m.addProperty("byte_size", 0);
        m.add("media_dir", JsonNull.INSTANCE);
        m.addProperty("original_src", src);
        m.addProperty("is_equirectangular", false);
        return m;
    }

    /**
     * Seeded attachments of size 0 get their upload's size. Site 1 gets 9 more comments (so with seed/sites.json's 4 it has 13: two pages of 10), from
     * 佐藤 (crew 111) and the demo user (crew 101) in turn, addressed to each other.
     */
    static void seedComments(Store st) {
        for (JsonObject c : st.list("site_comments"))
            for (JsonElement e : c.getAsJsonArray("attached_files")) {
                JsonObject f = e.getAsJsonObject();
                if (f.get("file_size").getAsInt() == 0) {
                    f.addProperty("file_size", SitesEndpoints.uploadSize(st, Store.str(f, "src")));
                    f.addProperty("byte_size", SitesEndpoints.uploadSize(st, Store.str(f, "src")));
                }
            }
        if (st.get("sites", 1) == null) return;
        for (int i = 1; i <= 9; i++) {
            JsonObject c = new JsonObject();
            boolean demo = i % 2 == 0;
            c.addProperty("site_id", 1);
            c.addProperty("user_id", demo ? 1 : 2);
            c.addProperty("crew_id", demo ? 101 : 111);
            c.addProperty("content", "作業報告 " + i + "日目: 予定どおり進んでいます。");
            JsonArray to = new JsonArray();
            to.add(demo ? 111 : 101);
            c.add("to_crew_ids", to);
            c.add("attached_files", new JsonArray());
            String at = String.format("2024-03-%02d 17:00:00", 10 + i);
            c.addProperty("created", at);
            c.addProperty("modified", at);
            st.insert("site_comments", c);
        }
    }
}
