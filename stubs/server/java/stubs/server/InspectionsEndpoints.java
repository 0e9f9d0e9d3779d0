// Stand-in for the app's API server (stubs/ only, NOT the product's server): inspections (check sheets).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collection "site_inspections": Inspection as stored, with its site_inspection_item_groups and their
 * SiteInspectionItem lists, plus "approval_crews", the approval route in order (crew_id, crew_name,
 * company_name, ordinal, approval_status, approval_date, comment).
 * approval_status is the app's ApprovalStatus code, also the index of its name in the "sites" app
 * config's siteInspectionApprovalStatus: 0 not applied, 1 applying, 2 approved, 3 sent back.
 * A route step has 0 (idle), 1 (waiting), 2 (approved) or 3 (sent back).
 * Applying needs status 0 or 3; each step is approved in order by the caller whose current crew it
 * is; the last approval makes the inspection approved; cancel sends it back (status 3).
 */
final class InspectionsEndpoints {
    private InspectionsEndpoints() {}

    static final int UN_APPLIED = 0, APPLYING = 1, APPROVED = 2, REMAND = 3;

    static void register(ApiServer s) {
        final Store st = s.store();

        // InspectionApiService.getSiteInspections: query page, limit (app: 40) -> ListResponseData<List<Inspection>>.
        s.route("GET sites/{site_id}/site_inspections", r -> {
            int siteId = r.paramInt("site_id");
            if (st.get("sites", siteId) == null) return ApiServer.fail(404, "site not found", null);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject i : st.where("site_inspections", "site_id", siteId)) out.add(view(st, r, i));
            return ApiServer.page(out, r.queryInt("page", 1), r.queryInt("limit", 40));
        });

        // InspectionApiService.getSiteInspection -> ResponseData<Inspection> (editable, can_approve, can_cancel for the caller).
        s.route("GET sites/{site_id}/site_inspections/{site_inspections_id}", r -> {
            JsonObject i = inspection(st, r, "site_inspections_id");
            return i == null ? ApiServer.fail(404, "inspection not found", null) : ApiServer.ok(view(st, r, i));
        });

        // InspectionApiService.putSiteInspections: JSON NewInspectionItem {comment, site_inspection_items: [NewItem]}
        // -> ResponseDataWithError<Inspection>. Saves the remarks and the sent items as they are.
        s.route("PUT sites/{site_id}/site_inspections/{id}", r -> {
            JsonObject i = inspection(st, r, "id");
            if (i == null) return ApiServer.fail(404, "inspection not found", null);
            if (!editable(i)) return ApiServer.fail(200, "申請中または承認済の検査は編集できません。", null);
            JsonObject copy = i.deepCopy();
            Object err = apply(st, r, copy, r.json());
            if (err != null) return err;
            st.insert("site_inspections", copy);
            return ApiServer.ok(view(st, r, copy));
        });

        // InspectionApiService.saveSiteInspections (submit before applying): same body -> ResponseData<Inspection>;
        // refused with result=false and errors {item id: [message]} while a required item is incomplete.
        s.route("PUT sites/{site_id}/site_inspections/{id}/save", r -> {
            JsonObject i = inspection(st, r, "id");
            if (i == null) return ApiServer.fail(404, "inspection not found", null);
            if (!editable(i)) return ApiServer.fail(200, "申請中または承認済の検査は編集できません。", null);
            JsonObject copy = i.deepCopy();
            Object err = apply(st, r, copy, r.json());
            if (err != null) return err;
            Map<String, List<String>> missing = new LinkedHashMap<>();
            for (JsonObject item : items(copy)) {
                if (bool(item, "is_done")) continue;
                boolean noValue = item.get("value_type").getAsInt() == 0 ? !bool(item, "checked") : empty(item, "value");
                if (bool(item, "is_require") && noValue) missing.put(Store.str(item, "id"), Collections.singletonList("入力してください。"));
                else if (bool(item, "is_require_document") && (!item.has("documents") || !item.get("documents").isJsonArray() || item.getAsJsonArray("documents").size() == 0))
                    missing.put(Store.str(item, "id"), Collections.singletonList("写真を添付してください。"));
                else if (bool(item, "is_require_description") && empty(item, "description"))
                    missing.put(Store.str(item, "id"), Collections.singletonList("説明を入力してください。"));
            }
            if (!missing.isEmpty()) return ApiServer.fail(200, "未入力の必須項目があります。", missing);
            st.insert("site_inspections", copy);
            return ApiServer.ok(view(st, r, copy));
        });

        // InspectionApiService.putInspectionUploadDocuments: JSON NewInspectionUploadDocuments
        // {site_inspection_item_id, documents: [{attachment_id}]} -> ResponseData<Any> (the inspection).
        // The item's documents become these site photos (attachment_id = site photo id), in this order.
        s.route("PUT sites/{siteId}/site_inspections/{siteInspectionId}/update_documents", r -> {
            JsonObject i = inspection(st, r, "siteInspectionId");
            if (i == null) return ApiServer.fail(404, "inspection not found", null);
            if (!editable(i)) return ApiServer.fail(200, "申請中または承認済の検査は編集できません。", null);
            JsonObject b = r.json();
            JsonObject item = item(i, Store.str(b, "site_inspection_item_id"));
            if (item == null) return ApiServer.fail(200, "検査項目が見つかりません。", null);
            JsonArray docs = new JsonArray();
            if (b.has("documents") && b.get("documents").isJsonArray())
                for (JsonElement e : b.getAsJsonArray("documents")) {
                    String id = Store.str(e.getAsJsonObject(), "attachment_id");
                    JsonObject p = id == null ? null : st.get("site_photos", Integer.parseInt(id));
                    if (p == null || !Store.str(p, "site_id").equals(Store.str(i, "site_id")))
                        return ApiServer.fail(200, "写真が見つかりません。", Collections.singletonMap("attachment_id", Collections.singletonList(id)));
                    JsonObject d = new JsonObject();
                    d.addProperty("attachment_id", Integer.parseInt(id));
                    d.add("media", p.get("media").deepCopy());
                    docs.add(d);
                }
            item.add("documents", docs);
            item.addProperty("modified", PhotosEndpoints.now());
            item.add("modified_user_id", r.user.get("id"));
            return ApiServer.ok(view(st, r, i));
        });

        // InspectionApiService.getApprovalCrews -> ResponseData<List<ApprovalCrew>>: the route in order.
        s.route("GET sites/{siteId}/site_inspections/{siteInspectionId}/approval_crews", r -> {
            JsonObject i = inspection(st, r, "siteInspectionId");
            if (i == null) return ApiServer.fail(404, "inspection not found", null);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject step : route(i)) {
                JsonObject v = step.deepCopy();
                v.add("site_inspection_id", i.get("id"));
                v.addProperty("approval_status_name", statusName(st, v.get("approval_status").getAsInt()));
                out.add(v);
            }
            return ApiServer.ok(out);
        });

        // InspectionApiService.putApply (no body) -> ResponseDataWithError<Any> (the inspection): 0/3 -> 1.
        s.route("PUT sites/{siteId}/site_inspections/{siteInspectionId}/apply", r -> {
            JsonObject i = inspection(st, r, "siteInspectionId");
            if (i == null) return ApiServer.fail(404, "inspection not found", null);
            if (!editable(i)) return ApiServer.fail(200, "この検査は申請できません。", null);
            if (route(i).isEmpty()) return ApiServer.fail(200, "承認者が設定されていません。", null);
            JsonObject crew = PhotosEndpoints.crew(st, r.user);
            i.addProperty("approval_status", APPLYING);
            i.add("application_crew_id", crew.get("crew_id"));
            i.add("application_crew_name", r.user.get("name"));
            i.add("application_crew_company", crew.get("company_name"));
            i.addProperty("application_date", PhotosEndpoints.now());
            for (String f : new String[]{"approved_date", "cancel_crew_id", "canceled_date"}) i.add(f, null);
            for (JsonObject step : route(i)) {
                step.addProperty("approval_status", 1);
                step.add("approval_date", null);
                step.add("comment", null);
            }
            return SitesEndpoints.withMessage(ApiServer.ok(view(st, r, i)), "申請しました。");
        });

        // InspectionApiService.putApprove: JSON ApproveComment {comment} -> ResponseDataWithError<Any> (the inspection).
        // The caller's current crew must be the next waiting step; the last step makes it approved (2).
        s.route("PUT sites/{siteId}/site_inspections/{siteInspectionId}/approve", r -> {
            JsonObject i = inspection(st, r, "siteInspectionId");
            if (i == null) return ApiServer.fail(404, "inspection not found", null);
            if (!canApprove(st, r, i)) return ApiServer.fail(200, "この検査を承認する権限がありません。", null);
            JsonObject step = next(i);
            step.addProperty("approval_status", 2);
            step.addProperty("approval_date", PhotosEndpoints.now());
            step.addProperty("comment", Store.str(r.json(), "comment"));
            if (next(i) == null) {
                i.addProperty("approval_status", APPROVED);
                i.addProperty("approved_date", PhotosEndpoints.now());
            }
            return SitesEndpoints.withMessage(ApiServer.ok(view(st, r, i)), "承認しました。");
        });

        // InspectionApiService.putCancel: JSON ApproveComment {comment} -> ResponseDataWithError<Any> (the inspection).
        // Sends it back (3): while applying by the applicant or a route crew, once approved by the last approver.
        s.route("PUT sites/{siteId}/site_inspections/{siteInspectionId}/cancel", r -> {
            JsonObject i = inspection(st, r, "siteInspectionId");
            if (i == null) return ApiServer.fail(404, "inspection not found", null);
            if (!canCancel(st, r, i)) return ApiServer.fail(200, "この検査を差し戻す権限がありません。", null);
            String crewId = Store.str(PhotosEndpoints.crew(st, r.user), "crew_id");
            i.addProperty("approval_status", REMAND);
            i.addProperty("cancel_crew_id", Integer.valueOf(crewId));
            i.addProperty("canceled_date", PhotosEndpoints.now());
            i.add("approved_date", null);
            JsonObject mine = null;
            for (JsonObject step : route(i)) {
                step.addProperty("approval_status", 0);
                step.add("approval_date", null);
                step.add("comment", null);
                if (mine == null && crewId.equals(Store.str(step, "crew_id"))) mine = step;
            }
            if (mine != null) {
                mine.addProperty("approval_status", 3);
                mine.addProperty("approval_date", PhotosEndpoints.now());
                mine.addProperty("comment", Store.str(r.json(), "comment"));
            }
            return SitesEndpoints.withMessage(ApiServer.ok(view(st, r, i)), "差し戻しました。");
        });
    }

    private static JsonObject inspection(Store st, Req r, String idParam) {
        JsonObject i = st.get("site_inspections", r.paramInt(idParam));
        String site = r.param(r.param("site_id") != null ? "site_id" : "siteId");
        return i != null && site.equals(Store.str(i, "site_id")) ? i : null;
    }

    /** Applies a NewInspectionItem to the inspection; an error answer, or null. */
    private static Object apply(Store st, Req r, JsonObject i, JsonObject b) {
        if (b.has("comment") && !b.get("comment").isJsonNull()) i.add("comment", b.get("comment"));
        if (!b.has("site_inspection_items") || !b.get("site_inspection_items").isJsonArray()) return null;
        JsonObject crew = PhotosEndpoints.crew(st, r.user);
        String now = PhotosEndpoints.now();
        for (JsonElement e : b.getAsJsonArray("site_inspection_items")) {
            JsonObject n = e.getAsJsonObject();
            JsonObject item = item(i, Store.str(n, "id"));
            if (item == null) return ApiServer.fail(200, "検査項目が見つかりません。", Collections.singletonMap("id", Collections.singletonList(Store.str(n, "id"))));
            String before = Store.str(item, "value") + "|" + Store.str(item, "checked") + "|" + Store.str(item, "is_done");
            // Each NewItem carries the item's whole state: value and description absent = empty.
            item.add("value", n.get("value"));
            item.add("description", n.get("description"));
            for (String f : new String[]{"checked", "is_done", "enabled_documents", "enabled_description"})
                if (n.has(f) && !n.get(f).isJsonNull()) item.add(f, n.get(f));
            boolean changed = !before.equals(Store.str(item, "value") + "|" + Store.str(item, "checked") + "|" + Store.str(item, "is_done"));
            if (n.has("input_date") && !n.get("input_date").isJsonNull()) item.add("input_date", n.get("input_date"));
            else if (changed) item.addProperty("input_date", now);
            if (changed) {
                item.add("input_crew", r.user.get("name"));
                item.add("input_crew_company", crew.get("company_name"));
            }
            item.addProperty("has_value", !empty(item, "value") || bool(item, "checked"));
            item.addProperty("modified", now);
            item.addProperty("modified_user_id", Store.str(r.user, "id"));
        }
        return null;
    }

    private static List<JsonObject> items(JsonObject i) {
        List<JsonObject> out = new ArrayList<>();
        if (i.has("site_inspection_item_groups") && i.get("site_inspection_item_groups").isJsonArray())
            for (JsonElement g : i.getAsJsonArray("site_inspection_item_groups"))
                if (g.getAsJsonObject().has("SiteInspectionItem") && g.getAsJsonObject().get("SiteInspectionItem").isJsonArray())
                    for (JsonElement it : g.getAsJsonObject().getAsJsonArray("SiteInspectionItem")) out.add(it.getAsJsonObject());
        return out;
    }

    private static JsonObject item(JsonObject i, String id) {
        for (JsonObject it : items(i)) if (Store.str(it, "id").equals(id)) return it;
        return null;
    }

    private static List<JsonObject> route(JsonObject i) {
        List<JsonObject> out = new ArrayList<>();
        if (i.has("approval_crews") && i.get("approval_crews").isJsonArray())
            for (JsonElement e : i.getAsJsonArray("approval_crews")) out.add(e.getAsJsonObject());
        return out;
    }

    /** The first route step still waiting, or null. */
    private static JsonObject next(JsonObject i) {
        for (JsonObject step : route(i)) if (step.get("approval_status").getAsInt() == 1) return step;
        return null;
    }

    private static int status(JsonObject i) { return i.get("approval_status").getAsInt(); }

    private static boolean editable(JsonObject i) { return status(i) == UN_APPLIED || status(i) == REMAND; }

    private static boolean canApprove(Store st, Req r, JsonObject i) {
        JsonObject step = next(i);
        return status(i) == APPLYING && step != null
                && Store.str(step, "crew_id").equals(Store.str(PhotosEndpoints.crew(st, r.user), "crew_id"));
    }

    private static boolean canCancel(Store st, Req r, JsonObject i) {
        String crewId = Store.str(PhotosEndpoints.crew(st, r.user), "crew_id");
        List<JsonObject> route = route(i);
        if (status(i) == APPROVED) return !route.isEmpty() && crewId.equals(Store.str(route.get(route.size() - 1), "crew_id"));
        if (status(i) != APPLYING) return false;
        if (crewId.equals(Store.str(i, "application_crew_id"))) return true;
        for (JsonObject step : route) if (crewId.equals(Store.str(step, "crew_id"))) return true;
        return false;
    }

    /** The name of an approval status code: its entry in the "sites" app config's siteInspectionApprovalStatus. */
    static String statusName(Store st, int code) {
        JsonObject cfg = st.find("appconfigs", "app_name", "sites");
        try {
            JsonArray a = cfg.getAsJsonObject("configs").getAsJsonObject("sites").getAsJsonArray("siteInspectionApprovalStatus");
            return code >= 0 && code < a.size() ? Store.str(a.get(code).getAsJsonObject(), "name") : null;
        } catch (NullPointerException | ClassCastException e) {
            return null;
        }
    }

    /** Inspection: the stored one with the site's fields, status name, the caller's flags, absolute media URLs. */
    private static JsonObject view(Store st, Req r, JsonObject i) {
        JsonObject v = i.deepCopy();
        v.remove("approval_crews");
        JsonObject site = st.get("sites", Integer.parseInt(Store.str(i, "site_id")));
        v.addProperty("site_id", Store.str(i, "site_id"));
        v.addProperty("site_schedule_id", Store.str(i, "site_schedule_id"));
        v.addProperty("site_name", Store.str(site, "name"));
        v.addProperty("office_name", Store.str(site, "office_name"));
        v.addProperty("contract_code", Store.str(site, "contract_num"));
        JsonObject owner = site != null && site.has("owner") && site.get("owner").isJsonObject() ? site.getAsJsonObject("owner") : null;
        v.addProperty("customer_name", Store.str(owner, "name"));
        v.addProperty("customer_post", Store.str(owner, "post1") == null ? null : Store.str(owner, "post1") + "-" + Store.str(owner, "post2"));
        v.addProperty("customer_address", owner == null ? null : String.join("",
                nz(Store.str(owner, "zone_name")), nz(Store.str(owner, "city")), nz(Store.str(owner, "address1")), nz(Store.str(owner, "address2"))));
        v.addProperty("approval_status_name", statusName(st, status(i)));
        v.addProperty("editable", editable(i));
        v.addProperty("can_approve", canApprove(st, r, i));
        v.addProperty("can_cancel", canCancel(st, r, i));
        for (JsonObject it : items(v))
            if (it.has("documents") && it.get("documents").isJsonArray())
                for (JsonElement d : it.getAsJsonArray("documents"))
                    d.getAsJsonObject().add("media", PhotosEndpoints.mediaView(r, d.getAsJsonObject().get("media")));
        return v;
    }

    private static String nz(String s) { return s == null ? "" : s; }

    private static boolean bool(JsonObject o, String f) { return "true".equals(Store.str(o, f)); }

    private static boolean empty(JsonObject o, String f) { return Store.str(o, f) == null || Store.str(o, f).isEmpty(); }
}
