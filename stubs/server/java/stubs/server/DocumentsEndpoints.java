// Stand-in for the app's API server (stubs/ only, NOT the product's server): site documents.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Collections "site_document_categories" (per place: id, category_id, place_id, name, default_name,
 * parent_id, ordinal, nesting_level, sort_idx) and "site_documents" (SiteDocument as stored; type_id
 * is the category_id; media URLs relative, see PhotosEndpoints.mediaView).
 */
final class DocumentsEndpoints {
    private DocumentsEndpoints() {}

    static void register(ApiServer s) {
        final Store st = s.store();

        // SiteDocumentApiService.getDocumentCategoryList: query site_id
        // -> ListResponseData<List<SiteDocumentCategory>>, document_count from the site's documents.
        s.route("GET site_documents/categories", r -> {
            Integer siteId = r.queryInt("site_id", null);
            JsonObject site = siteId == null ? null : st.get("sites", siteId);
            if (site == null) return ApiServer.fail(404, "site not found", null);
            List<JsonObject> docs = st.where("site_documents", "site_id", siteId);
            List<JsonObject> cats = st.where("site_document_categories", "place_id", Store.str(site, "place_id"));
            Collections.sort(cats, Comparator.comparing((JsonObject c) -> c.get("sort_idx").getAsInt()).thenComparing(c -> c.get("id").getAsInt()));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : cats) {
                int n = 0;
                for (JsonObject d : docs) if (Store.str(d, "type_id").equals(Store.str(c, "category_id"))) n++;
                JsonObject v = new JsonObject();
                v.addProperty("id", Store.str(c, "id"));
                v.add("category_id", c.get("category_id"));
                v.add("default_name", c.get("default_name"));
                v.addProperty("document_count", n);
                v.add("name", c.get("name"));
                v.add("parent_id", c.get("parent_id"));
                v.add("place_id", c.get("place_id"));
                v.addProperty("ordinal", Store.str(c, "ordinal"));
                v.addProperty("nesting_level", Store.str(c, "nesting_level"));
                v.addProperty("sort_idx", Store.str(c, "sort_idx"));
                out.add(v);
            }
            return ApiServer.page(out, 1, Math.max(1, out.size()));
        });

        // SiteDocumentApiService.getDocumentList: query type_id (the category; absent = all), page and
        // limit optional (default: all) -> ListResponseData<List<SiteDocument>>, newest first.
        s.route("GET sites/{site_id}/documents", r -> {
            int siteId = r.paramInt("site_id");
            if (st.get("sites", siteId) == null) return ApiServer.fail(404, "site not found", null);
            String typeId = r.query("type_id");
            List<JsonObject> docs = new ArrayList<>();
            for (JsonObject d : st.where("site_documents", "site_id", siteId))
                if (typeId == null || typeId.equals(Store.str(d, "type_id"))) docs.add(d);
            Collections.sort(docs, Comparator.comparing((JsonObject d) -> Store.str(d, "created")).thenComparing(d -> d.get("id").getAsInt()).reversed());
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject d : docs) out.add(view(st, r, d));
            return ApiServer.page(out, r.queryInt("page", 1), r.queryInt("limit", Math.max(1, out.size())));
        });

        // SiteDocumentApiService.getDocument -> ResponseData<SiteDocument>.
        s.route("GET sites/{site_id}/documents/{id}", r -> {
            JsonObject d = document(st, r, "id");
            return d == null ? ApiServer.fail(404, "document not found", null) : ApiServer.ok(view(st, r, d));
        });

        // SiteDocumentApiService.postDocument: JSON NewSiteDocument {type_id, media: [NewMedia], crew_all, to_crew_ids}
        // (media URLs as POST uploads returned them; the comment is each media's desc)
        // -> ResponseData<List<SiteDocument>>: one document per media.
        s.route("POST sites/{site_id}/documents", r -> {
            int siteId = r.paramInt("site_id");
            JsonObject site = st.get("sites", siteId);
            if (site == null) return ApiServer.fail(404, "site not found", null);
            JsonObject b = r.json();
            String typeId = Store.str(b, "type_id");
            if (category(st, site, typeId) == null)
                return ApiServer.fail(422, "カテゴリが正しくありません。", Collections.singletonMap("type_id", Collections.singletonList("invalid type_id")));
            JsonArray media = b.has("media") && b.get("media").isJsonArray() ? b.getAsJsonArray("media") : new JsonArray();
            if (media.size() == 0) return ApiServer.fail(422, "ファイルがありません。", Collections.singletonMap("media", Collections.singletonList("required")));
            for (JsonElement m : media)
                if (!m.isJsonObject() || Store.str(m.getAsJsonObject(), "src") == null)
                    return ApiServer.fail(422, "ファイルがありません。", Collections.singletonMap("media", Collections.singletonList("src is required")));
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement m : media) {
                JsonObject nm = m.getAsJsonObject();
                String now = PhotosEndpoints.now();
                JsonObject d = new JsonObject();
                d.addProperty("site_id", siteId);
                d.addProperty("type_id", Integer.valueOf(typeId));
                d.add("media", PhotosEndpoints.stored(r, PhotosEndpoints.newMedia(nm, null)));
                d.addProperty("created", now);
                d.add("created_user_id", r.user.get("id"));
                d.add("created_user_name", r.user.get("name"));
                d.addProperty("modified", now);
                d.add("modified_user_id", r.user.get("id"));
                d.add("modified_user_name", r.user.get("name"));
                d.addProperty("is_temporary", false);
                d.addProperty("media_dir", Store.str(nm, "media_dir"));
                d.add("original_date", null);
                d.add("crew_all", b.get("crew_all"));
                d.add("to_crew_ids", b.get("to_crew_ids"));
                out.add(view(st, r, st.insert("site_documents", d)));
            }
            return ApiServer.ok(out);
        });

        // SiteDocumentApiService.deleteDocument -> ResponseData<Object> with data {"id": document_id}.
        s.route("DELETE sites/{site_id}/documents/{document_id}", r -> {
            JsonObject d = document(st, r, "document_id");
            if (d == null) return ApiServer.fail(404, "document not found", null);
            st.remove("site_documents", d.get("id").getAsInt());
            return ApiServer.ok(Collections.singletonMap("id", d.get("id").getAsInt()));
        });
    }

    private static JsonObject document(Store st, Req r, String idParam) {
        JsonObject d = st.get("site_documents", r.paramInt(idParam));
        return d != null && r.param("site_id").equals(Store.str(d, "site_id")) ? d : null;
    }

    private static JsonObject category(Store st, JsonObject site, String categoryId) {
        for (JsonObject c : st.where("site_document_categories", "place_id", Store.str(site, "place_id")))
            if (Store.str(c, "category_id").equals(categoryId)) return c;
        return null;
    }

    /**
     * SiteDocument: site_id and type_id as strings, type_name from the category, file_size from the
     * media, absolute media URLs. No "name": the app's SiteDocument.name is an Int and shows media.orig_src.
     */
    private static JsonObject view(Store st, Req r, JsonObject d) {
        JsonObject v = d.deepCopy();
        JsonObject c = category(st, st.get("sites", d.get("site_id").getAsInt()), Store.str(d, "type_id"));
        v.addProperty("site_id", Store.str(d, "site_id"));
        v.addProperty("type_id", Store.str(d, "type_id"));
        v.addProperty("type_name", c == null ? null : Store.str(c, "name"));
        v.addProperty("file_size", Store.str(d.getAsJsonObject("media"), "file_size"));
        v.add("media", PhotosEndpoints.mediaView(r, d.get("media")));
        v.remove("crew_all");
        v.remove("to_crew_ids");
        return v;
    }
}
