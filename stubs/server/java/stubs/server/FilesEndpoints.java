// Stand-in for the app's API server (stubs/ only, NOT the product's server): file manager.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * FileManageApiService over "file_manage": folders and files of a place (folder_id = containing folder,
 * null at the root), shared with role_ids (empty = everyone; the caller's role is the current crew's
 * role_id), file_category_id and tag_ids naming the "filemanagers" app config's file_categories /
 * file_tags / roles. Seen marks are "seen_marks" with target "file" (see SchedulesEndpoints).
 *
 * Lists: without a filter, the direct entries of the folder (folders first; entries the caller may not
 * open come with visible=false); with any filter (keyword, crew_id, updated dates, role_ids[],
 * file_category_ids[], tag_ids[]) the matching files anywhere below it that the caller may open.
 * order: "name", "created" or "modified" with "asc"/"desc" (e.g. "modified_desc", the default).
 */
final class FilesEndpoints {
    private FilesEndpoints() {}

    static void register(ApiServer s) {
        final Store st = s.store();

        // getFileList -> ResponseData<List<FileManage>>: the root of the caller's current place.
        s.route("GET file_manage", r -> ApiServer.ok(list(st, r, null)));

        // getFolder -> ResponseData<FileManage>: the folder, its path and its entries in "files".
        s.route("GET file_manage/{file_id}", r -> {
            JsonObject f = entry(st, r, r.paramInt("file_id"));
            if (f == null || !f.get("is_folder").getAsBoolean()) return ApiServer.fail(404, "フォルダが見つかりません。", null);
            if (!visible(st, f, r.user)) return ApiServer.fail(403, "このフォルダを見る権限がありません。", null);
            JsonObject v = view(st, f, r.user);
            v.add("files", ApiServer.GSON.toJsonTree(list(st, r, f.get("id").getAsInt())));
            return ApiServer.ok(v);
        });

        // getFile -> ResponseData<FileManage>.
        s.route("GET file_manage/file/{file_id}", r -> {
            JsonObject f = entry(st, r, r.paramInt("file_id"));
            if (f == null || f.get("is_folder").getAsBoolean()) return ApiServer.fail(404, "ファイルが見つかりません。", null);
            if (!visible(st, f, r.user)) return ApiServer.fail(403, "このファイルを見る権限がありません。", null);
            return ApiServer.ok(view(st, f, r.user));
        });

        // Seen marks of a file (the app sends the file's id as original_id): GET -> ResponseData<List<Mitayo>>,
        // POST -> ResponseData<Mitayo> (again is a no-op), POST .../release -> ResponseData<Any>.
        s.route("GET file_manage/file/{original_id}/mitayo", r -> {
            JsonObject f = seeable(st, r, r.paramInt("original_id"));
            if (f == null) return ApiServer.fail(404, "ファイルが見つかりません。", null);
            return ApiServer.ok(SchedulesEndpoints.mitayoList(st, "file", f.get("original_id").getAsInt(), 0));
        });
        s.route("POST file_manage/file/{original_id}/mitayo", r -> {
            JsonObject f = seeable(st, r, r.paramInt("original_id"));
            if (f == null) return ApiServer.fail(404, "ファイルが見つかりません。", null);
            return SchedulesEndpoints.okMsg(SchedulesEndpoints.mitayoView(st,
                    SchedulesEndpoints.addMitayo(st, "file", f.get("original_id").getAsInt(), r.user)), "見たよを付けました。");
        });
        s.route("POST file_manage/file/{original_id}/mitayo/release", r -> {
            JsonObject f = seeable(st, r, r.paramInt("original_id"));
            if (f == null) return ApiServer.fail(404, "ファイルが見つかりません。", null);
            SchedulesEndpoints.releaseMitayo(st, "file", f.get("original_id").getAsInt(), r.user);
            return SchedulesEndpoints.okMsg(Collections.singletonMap("mitayo_count",
                    SchedulesEndpoints.mitayos(st, "file", f.get("original_id").getAsInt()).size()), "見たよを取り消しました。");
        });
    }

    /** An entry of the caller's current place, else null. */
    private static JsonObject entry(Store st, Req r, int id) {
        JsonObject f = st.get("file_manage", id);
        return f != null && Store.str(f, "place_id").equals(SchedulesEndpoints.currentPlaceId(st, r.user)) ? f : null;
    }

    /** A visible file of the caller's current place whose id or original_id is id, else null. */
    private static JsonObject seeable(Store st, Req r, int id) {
        JsonObject f = entry(st, r, id);
        if (f == null) f = st.find("file_manage", "original_id", id);
        if (f == null || f.get("is_folder").getAsBoolean() || !visible(st, f, r.user)
                || !Store.str(f, "place_id").equals(SchedulesEndpoints.currentPlaceId(st, r.user))) return null;
        return f;
    }

    private static boolean visible(Store st, JsonObject f, JsonObject user) {
        JsonArray roles = SchedulesEndpoints.arr(f, "role_ids");
        if (roles.size() == 0) return true;
        JsonObject crew = SchedulesEndpoints.currentCrew(st, user);
        for (JsonElement e : roles) if (crew != null && e.getAsString().equals(Store.str(crew, "role_id"))) return true;
        return false;
    }

    /** The entries of folder (null = root) of the caller's current place, filtered and ordered by the query. */
    private static List<JsonObject> list(Store st, Req r, Integer folder) {
        String keyword = r.query("keyword");
        Integer crewId = r.queryInt("crew_id", null);
        String from = SchedulesEndpoints.day(r.query("updated_date_from")), to = SchedulesEndpoints.day(r.query("updated_date_to"));
        List<Integer> roles = r.queryInts("role_ids[]"), categories = r.queryInts("file_category_ids[]"), tags = r.queryInts("tag_ids[]");
        boolean filtered = (keyword != null && !keyword.isEmpty()) || (crewId != null && crewId != -1) || from != null || to != null
                || !roles.isEmpty() || !categories.isEmpty() || !tags.isEmpty();
        String place = SchedulesEndpoints.currentPlaceId(st, r.user);
        List<JsonObject> hit = new ArrayList<>();
        for (JsonObject f : st.where("file_manage", "place_id", place)) {
            if (!filtered) {
                if (String.valueOf(folder).equals(String.valueOf(Store.str(f, "folder_id")))) hit.add(f);
                continue;
            }
            if (f.get("is_folder").getAsBoolean() || !below(st, f, folder) || !reachable(st, f, r.user)) continue;
            if (keyword != null && !keyword.isEmpty() && !Store.str(f, "name").contains(keyword)
                    && !String.valueOf(Store.str(f, "comment")).contains(keyword)) continue;
            if (crewId != null && crewId != -1 && !String.valueOf(crewId).equals(Store.str(f, "created_crew_id"))) continue;
            String day = SchedulesEndpoints.day(Store.str(f, "modified"));
            if (from != null && day.compareTo(from) < 0) continue;
            if (to != null && day.compareTo(to) > 0) continue;
            if (!roles.isEmpty() && !meets(SchedulesEndpoints.arr(f, "role_ids"), roles)) continue;
            if (!categories.isEmpty() && (f.get("file_category_id") == null || f.get("file_category_id").isJsonNull()
                    || !categories.contains(f.get("file_category_id").getAsInt()))) continue;
            if (!tags.isEmpty() && !meets(SchedulesEndpoints.arr(f, "tag_ids"), tags)) continue;
            hit.add(f);
        }
        String order = r.query("order") == null ? "" : r.query("order").toLowerCase();
        final String key = order.contains("name") ? "name" : order.contains("created") ? "created" : "modified";
        final boolean asc = order.contains("asc");
        Collections.sort(hit, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = Boolean.compare(b.get("is_folder").getAsBoolean(), a.get("is_folder").getAsBoolean());
                if (c != 0) return c;
                c = Store.str(a, key).compareTo(Store.str(b, key));
                if (c == 0) c = Integer.compare(a.get("id").getAsInt(), b.get("id").getAsInt());
                return asc ? c : -c;
            }
        });
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : hit) out.add(view(st, f, r.user));
        return out;
    }

    private static boolean meets(JsonArray have, List<Integer> wanted) {
        for (JsonElement e : have) if (wanted.contains(e.getAsInt())) return true;
        return false;
    }

    /** Whether f and every folder above it are visible to the user (search leaves out the rest). */
    private static boolean reachable(Store st, JsonObject f, JsonObject user) {
        for (JsonObject p = f; p != null; p = parent(st, p)) if (!visible(st, p, user)) return false;
        return true;
    }

    /** Whether f lies (at any depth) in folder (null = root). */
    private static boolean below(Store st, JsonObject f, Integer folder) {
        if (folder == null) return true;
        for (JsonObject p = parent(st, f); p != null; p = parent(st, p)) if (p.get("id").getAsInt() == folder) return true;
        return false;
    }

    private static JsonObject parent(Store st, JsonObject f) {
        return f.get("folder_id") == null || f.get("folder_id").isJsonNull() ? null : st.get("file_manage", f.get("folder_id").getAsInt());
    }

    /** FileManage: names from the app config, path of folders (a folder's own path ends with itself), seen marks, crew info. */
    private static JsonObject view(Store st, JsonObject f, JsonObject user) {
        JsonObject config = null;
        JsonObject cfg = st.find("appconfigs", "app_name", "filemanagers");
        if (cfg != null) config = cfg.getAsJsonObject("configs");
        boolean folder = f.get("is_folder").getAsBoolean();
        int original = f.get("original_id").getAsInt();
        JsonObject v = new JsonObject();
        v.addProperty("id", Store.str(f, "id"));
        v.addProperty("original_id", original);
        v.addProperty("place_id", Integer.valueOf(Store.str(f, "place_id")));
        JsonObject p = parent(st, f);
        v.add("folder_id", p == null ? JsonNull.INSTANCE : p.get("id"));
        v.add("folder_name", p == null ? JsonNull.INSTANCE : p.get("name"));
        JsonObject media = folder ? null : SchedulesEndpoints.media(Store.str(f, "src"), Store.str(f, "thumb_src") != null ? Store.str(f, "thumb_src") : Store.str(f, "src"),
                Store.str(f, "name"), f.get("byte_size") == null ? 0 : f.get("byte_size").getAsLong(), null);
        v.add("file_type", media == null ? JsonNull.INSTANCE : media.get("file_type"));
        v.add("media", media == null ? JsonNull.INSTANCE : media);
        v.add("name", f.get("name"));
        JsonArray path = new JsonArray();
        List<JsonObject> chain = new ArrayList<>();
        if (folder) chain.add(f);
        for (JsonObject q = p; q != null; q = parent(st, q)) chain.add(q);
        Collections.reverse(chain);
        StringBuilder org = new StringBuilder();
        for (JsonObject q : chain) {
            JsonObject set = new JsonObject();
            set.add("id", q.get("id"));
            set.add("name", q.get("name"));
            path.add(set);
            org.append('/').append(Store.str(q, "name"));
        }
        v.add("path", path);
        v.addProperty("org_path", folder ? org.toString() : org + "/" + Store.str(f, "name"));
        v.add("modified", f.get("modified"));
        v.add("created", f.get("created"));
        v.add("modified_user_icon", userIcon(st, crewUser(st, f, "modified_crew_id")));
        v.add("created_user_icon", userIcon(st, crewUser(st, f, "created_crew_id")));
        List<JsonObject> seen = SchedulesEndpoints.mitayos(st, "file", original);
        v.addProperty("mitayo_user", SchedulesEndpoints.mitayoUsers(st, seen));
        v.addProperty("mitayo_count", seen.size());
        v.addProperty("is_mitayo_done", SchedulesEndpoints.mitayoDone(st, "file", original, user));
        v.add("good_user", JsonNull.INSTANCE);
        v.addProperty("good_count", 0);
        v.addProperty("is_good_done", false);
        v.addProperty("is_folder", folder);
        v.add("roles", names(config, "roles", "text", SchedulesEndpoints.arr(f, "role_ids")));
        JsonArray category = new JsonArray();
        if (f.get("file_category_id") != null && !f.get("file_category_id").isJsonNull()) category.add(f.get("file_category_id"));
        JsonArray categoryName = names(config, "file_categories", "name", category);
        v.add("file_category_name", categoryName.size() == 0 ? JsonNull.INSTANCE : categoryName.get(0).getAsJsonObject().get("name"));
        v.add("file_category_id", category.size() == 0 ? JsonNull.INSTANCE : category.get(0));
        v.add("tags", names(config, "file_tags", "name", SchedulesEndpoints.arr(f, "tag_ids")));
        v.addProperty("have_limit", SchedulesEndpoints.arr(f, "role_ids").size() > 0);
        v.add("comment", f.get("comment") == null ? JsonNull.INSTANCE : f.get("comment"));
        JsonObject creator = crewUser(st, f, "created_crew_id");
        v.add("created_user_id", creator == null ? JsonNull.INSTANCE : creator.get("id"));
        v.add("created_crew_id", f.get("created_crew_id"));
        v.add("modified_crew_id", f.get("modified_crew_id"));
        v.addProperty("created_crew_info", crewInfo(st, f, "created_crew_id"));
        v.addProperty("modified_crew_info", crewInfo(st, f, "modified_crew_id"));
        v.addProperty("visible", visible(st, f, user));
        v.add("files", JsonNull.INSTANCE);
        return v;
    }

    /** [IdNameSet] for ids, named from the config list (whose name field is nameField). */
    private static JsonArray names(JsonObject config, String list, String nameField, JsonArray ids) {
        JsonArray out = new JsonArray();
        JsonArray options = SchedulesEndpoints.arr(config, list);
        for (JsonElement id : ids)
            for (JsonElement o : options)
                if (o.getAsJsonObject().get("id").getAsString().equals(id.getAsString())) {
                    JsonObject set = new JsonObject();
                    set.addProperty("id", id.getAsInt());
                    set.add("name", o.getAsJsonObject().get(nameField));
                    out.add(set);
                }
        return out;
    }

    private static JsonObject crewUser(Store st, JsonObject f, String field) {
        JsonObject crew = st.find("crews", "crew_id", Store.str(f, field));
        return crew == null ? null : st.get("users", crew.get("user_id").getAsInt());
    }

    private static String crewInfo(Store st, JsonObject f, String field) {
        JsonObject crew = st.find("crews", "crew_id", Store.str(f, field));
        JsonObject u = crewUser(st, f, field);
        return crew == null ? "" : Store.str(crew, "company_name") + " " + (u == null ? "" : Store.str(u, "name"));
    }

    /** UserIconSet {media, avatar_media {src}}. */
    private static JsonObject userIcon(Store st, JsonObject user) {
        JsonObject m = SchedulesEndpoints.userMedia(st, user);
        JsonObject icon = new JsonObject();
        icon.add("media", m);
        JsonObject avatar = new JsonObject();
        avatar.add("src", m.get("src"));
        icon.add("avatar_media", avatar);
        return icon;
    }
}
