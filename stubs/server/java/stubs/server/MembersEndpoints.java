// Stand-in for the app's API server (stubs/ only, NOT the product's server): site managers, casts and workers.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A site's people are crews (people of a place) of the site's place: "site_managers" (site_id, crew_id,
 * manager_type_id "1" main / "2" sub; one main manager a site), "site_workers" (site_id, crew_id),
 * "site_casts" (site_id, crew_id, cast_id) with the place's roles "casts" (place_id, text, ordinal).
 * Tags: "tags" (place_id, name); a crew's "tags" holds tag ids.
 */
final class MembersEndpoints {
    private MembersEndpoints() {}

    static void register(ApiServer s) {
        final Store st = s.store();

        // SiteApiService.getSiteManagers -> ListResponseData<List<Manager>>: main manager first, then the subs.
        s.route("GET sites/{site_id}/managers", r -> {
            JsonObject site = st.get("sites", r.paramInt("site_id"));
            if (site == null) return SitesEndpoints.notFound();
            return SitesEndpoints.all(managers(st, site), r);
        });

        // SiteApiService.getUnManagers -> ListResponseData<List<Selection>>: the site place's own staff
        // (crews without partner_id) who are neither main nor sub manager of the site.
        s.route("GET sites/{site_id}/unmanagers", r -> {
            JsonObject site = st.get("sites", r.paramInt("site_id"));
            if (site == null) return SitesEndpoints.notFound();
            List<Integer> taken = SitesEndpoints.managerCrews(st, site, "1");
            taken.addAll(SitesEndpoints.managerCrews(st, site, "2"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : st.where("crews", "place_id", Store.str(site, "place_id")))
                if (Store.str(c, "partner_id") == null && !taken.contains(c.get("id").getAsInt())) out.add(SitesEndpoints.personSelection(st, c));
            return SitesEndpoints.all(out, r);
        });

        // SiteApiService.addManager: body NewManager {crew_id (user_id is read too), manager_type_id, site_id}
        // -> ResponseData<List<Manager>> (the site's managers after the change). A new main manager replaces
        // the old one; a person already manager changes type.
        s.route("POST sites/{site_id}/managers", r -> {
            JsonObject site = st.get("sites", r.paramInt("site_id"));
            if (site == null) return SitesEndpoints.notFound();
            JsonObject b = r.json();
            String crewId = Store.str(b, "crew_id") != null ? Store.str(b, "crew_id") : Store.str(b, "user_id");
            String type = "1".equals(Store.str(b, "manager_type_id")) ? "1" : "2";
            JsonObject crew = crewId == null ? null : st.get("crews", Integer.parseInt(crewId));
            if (crew == null || !Store.str(crew, "place_id").equals(Store.str(site, "place_id")))
                return ApiServer.fail(200, "担当者を選択してください。", Collections.singletonMap("crew_id", "担当者を選択してください。"));
            for (JsonObject m : st.where("site_managers", "site_id", Store.str(site, "id")))
                if (Store.str(m, "crew_id").equals(crewId) || type.equals("1") && "1".equals(Store.str(m, "manager_type_id")))
                    st.remove("site_managers", m.get("id").getAsInt());
            JsonObject m = new JsonObject();
            m.add("site_id", site.get("id"));
            m.addProperty("crew_id", Integer.parseInt(crewId));
            m.addProperty("manager_type_id", type);
            st.insert("site_managers", m);
            return SitesEndpoints.withMessage(ApiServer.ok(managers(st, site)), "担当者を登録しました。");
        });

        // SiteApiService.deleteManager: DELETE with body Manager (id = the person's crew id, manager_type_id)
        // -> ResponseDataWithError {result, message}.
        s.route("DELETE sites/{site_id}/managers", r -> {
            JsonObject site = st.get("sites", r.paramInt("site_id"));
            if (site == null) return SitesEndpoints.notFound();
            JsonObject b = r.json();
            String type = Store.str(b, "manager_type_id");
            int n = 0;
            for (JsonObject m : st.where("site_managers", "site_id", Store.str(site, "id")))
                if (Store.str(m, "crew_id").equals(Store.str(b, "id")) && (type == null || type.equals(Store.str(m, "manager_type_id")))) {
                    st.remove("site_managers", m.get("id").getAsInt());
                    n++;
                }
            if (n == 0) return ApiServer.fail(200, "担当者が見つかりません。", Collections.singletonMap("id", "担当者が見つかりません。"));
            return SitesEndpoints.withMessage(ApiServer.ok(null), "担当者を解除しました。");
        });

        // SiteApiService.getCasts -> ResponseData<List<Cast>>: the roles of the current place, by ordinal.
        s.route("GET casts", r -> ApiServer.ok(casts(st, Store.str(SitesEndpoints.currentCrew(st, r.user), "place_id"))));

        // SiteApiService.getSiteCasts -> ListResponseData<List<SiteCast>>: by role ordinal, then assignment order.
        s.route("GET sites/{site_id}/casts", r -> {
            JsonObject site = st.get("sites", r.paramInt("site_id"));
            if (site == null) return SitesEndpoints.notFound();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject cast : casts(st, Store.str(site, "place_id")))
                for (JsonObject sc : st.where("site_casts", "site_id", Store.str(site, "id")))
                    if (Store.str(sc, "cast_id").equals(Store.str(cast, "id"))) out.add(siteCast(st, sc, cast));
            return SitesEndpoints.all(out, r);
        });

        // SiteApiService.postSiteCast: body ListNewSiteCast {site_casts: [{crew_id, cast_id}]} -> ResponseDataWithError.
        s.route("POST sites/{site_id}/casts", r -> {
            JsonObject site = st.get("sites", r.paramInt("site_id"));
            if (site == null) return SitesEndpoints.notFound();
            JsonElement list = r.json().get("site_casts");
            if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0)
                return ApiServer.fail(200, "担当者を選択してください。", Collections.singletonMap("site_casts", "担当者を選択してください。"));
            List<JsonObject> add = new ArrayList<>();
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject n = e.getAsJsonObject();
                JsonObject crew = st.get("crews", n.get("crew_id").getAsInt()), cast = st.get("casts", n.get("cast_id").getAsInt());
                if (crew == null || cast == null || !Store.str(crew, "place_id").equals(Store.str(site, "place_id"))
                        || !Store.str(cast, "place_id").equals(Store.str(site, "place_id")))
                    return ApiServer.fail(200, "担当者または役割が正しくありません。", Collections.singletonMap("site_casts", "担当者または役割が正しくありません。"));
                for (JsonObject sc : st.where("site_casts", "site_id", Store.str(site, "id")))
                    if (Store.str(sc, "crew_id").equals(Store.str(crew, "id")) && Store.str(sc, "cast_id").equals(Store.str(cast, "id")))
                        return ApiServer.fail(200, "すでに登録されています。", Collections.singletonMap("site_casts", "すでに登録されています。"));
                JsonObject sc = new JsonObject();
                sc.add("site_id", site.get("id"));
                sc.add("crew_id", crew.get("id"));
                sc.add("cast_id", cast.get("id"));
                add.add(sc);
            }
            for (JsonObject sc : add) st.insert("site_casts", sc);
            return SitesEndpoints.withMessage(ApiServer.ok(null), "担当者を登録しました。");
        });

        // SiteApiService.deleteSiteCast -> ResponseDataWithError.
        s.route("DELETE sites/{site_id}/casts/{site_cast_id}", r -> {
            JsonObject sc = st.get("site_casts", r.paramInt("site_cast_id"));
            if (sc == null || !Store.str(sc, "site_id").equals(r.param("site_id"))) return SitesEndpoints.notFound();
            st.remove("site_casts", sc.get("id").getAsInt());
            return SitesEndpoints.withMessage(ApiServer.ok(null), "担当者を解除しました。");
        });

        // SiteApiService.getUnCasts: site_id, cast_id, page, limit (both optional: all) -> ListResponseData<List<Selection>>:
        // crews of the site's place not holding that role on the site.
        s.route("GET select/uncasts", r -> {
            JsonObject site = st.get("sites", r.queryInt("site_id", 0));
            if (site == null) return SitesEndpoints.notFound();
            String castId = r.query("cast_id");
            List<String> taken = new ArrayList<>();
            for (JsonObject sc : st.where("site_casts", "site_id", Store.str(site, "id")))
                if (Store.str(sc, "cast_id").equals(castId)) taken.add(Store.str(sc, "crew_id"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : st.where("crews", "place_id", Store.str(site, "place_id")))
                if (!taken.contains(Store.str(c, "id"))) out.add(SitesEndpoints.personSelection(st, c));
            return SitesEndpoints.all(out, r);
        });

        // SiteApiService.getSiteWorkers: office_id, tag_id, company (part of the company name), company_id, name
        // (part of the name), user_code (part), page (1), limit (20) -> ListResponseData<List<Worker>>.
        s.route("GET sites/{site_id}/workers", r -> {
            JsonObject site = st.get("sites", r.paramInt("site_id"));
            if (site == null) return SitesEndpoints.notFound();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject w : st.where("site_workers", "site_id", Store.str(site, "id"))) {
                JsonObject c = st.get("crews", w.get("crew_id").getAsInt());
                if (c != null && filtered(st, c, r)) out.add(worker(st, c, site));
            }
            return ApiServer.page(out, r.queryInt("page", 1), r.queryInt("limit", 20));
        });

        // SiteApiService.getUnWorkers: company, name, office_id, tag_id, user_code, page, limit (20)
        // -> ListResponseData<List<Worker>>: crews of the site's place not working on it.
        s.route("GET sites/{site_id}/unworkers", r -> {
            JsonObject site = st.get("sites", r.paramInt("site_id"));
            if (site == null) return SitesEndpoints.notFound();
            List<String> taken = workerIds(st, site);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : st.where("crews", "place_id", Store.str(site, "place_id")))
                if (!taken.contains(Store.str(c, "id")) && filtered(st, c, r)) out.add(worker(st, c, site));
            return ApiServer.page(out, r.queryInt("page", 1), r.queryInt("limit", 20));
        });

        // SiteApiService.addWorker: body CrewIds {crew_ids} -> ResponseData {result, message, data: the added workers}.
        s.route("POST sites/{site_id}/workers", r -> {
            JsonObject site = st.get("sites", r.paramInt("site_id"));
            if (site == null) return SitesEndpoints.notFound();
            List<JsonObject> crews = crewsOf(st, site, r.json());
            if (crews == null) return ApiServer.fail(200, "作業員を選択してください。", Collections.singletonMap("crew_ids", "作業員を選択してください。"));
            if (crews.contains(null)) return ApiServer.fail(200, "作業員が正しくありません。", Collections.singletonMap("crew_ids", "作業員が正しくありません。"));
            List<String> taken = workerIds(st, site);
            List<JsonObject> added = new ArrayList<>();
            for (JsonObject c : crews) {
                if (taken.contains(Store.str(c, "id"))) continue;
                JsonObject w = new JsonObject();
                w.add("site_id", site.get("id"));
                w.add("crew_id", c.get("id"));
                st.insert("site_workers", w);
                added.add(worker(st, c, site));
            }
            return SitesEndpoints.withMessage(ApiServer.ok(added), "作業員を登録しました。");
        });

        // SiteApiService.deleteWorkers: body CrewIds {crew_ids} -> ResponseDataWithError {result, message}.
        s.route("POST sites/{site_id}/workers/delete", r -> {
            JsonObject site = st.get("sites", r.paramInt("site_id"));
            if (site == null) return SitesEndpoints.notFound();
            List<JsonObject> crews = crewsOf(st, site, r.json());
            if (crews == null) return ApiServer.fail(200, "作業員を選択してください。", Collections.singletonMap("crew_ids", "作業員を選択してください。"));
            if (crews.contains(null)) return ApiServer.fail(200, "作業員が正しくありません。", Collections.singletonMap("crew_ids", "作業員が正しくありません。"));
            for (JsonObject c : crews)
                for (JsonObject w : st.where("site_workers", "site_id", Store.str(site, "id")))
                    if (Store.str(w, "crew_id").equals(Store.str(c, "id"))) st.remove("site_workers", w.get("id").getAsInt());
            return SitesEndpoints.withMessage(ApiServer.ok(null), "作業員を解除しました。");
        });

        // SelectApiService.getTag -> ListResponseData<List<Selection>>: the current place's tags.
        s.route("GET select/tags", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : st.where("tags", "place_id", Store.str(SitesEndpoints.currentCrew(st, r.user), "place_id")))
                out.add(SitesEndpoints.selection(t.get("id").getAsInt(), Store.str(t, "name"), null));
            return SitesEndpoints.all(out, r);
        });
    }

    /** domain.models.Manager views: main manager first, then subs in the order they were added. */
    static List<JsonObject> managers(Store st, JsonObject site) {
        List<JsonObject> out = new ArrayList<>();
        int sub = 0;
        for (String type : new String[]{"1", "2"})
            for (JsonObject m : st.where("site_managers", "site_id", Store.str(site, "id"))) {
                if (!type.equals(Store.str(m, "manager_type_id"))) continue;
                JsonObject c = st.get("crews", m.get("crew_id").getAsInt());
                if (c == null) continue;
                JsonObject v = new JsonObject();
                v.addProperty("id", Store.str(c, "id"));
                v.addProperty("name", SitesEndpoints.personName(st, c));
                v.addProperty("site_id", Store.str(site, "id"));
                v.addProperty("manager_type_id", type);
                v.addProperty("manager_type_name", type.equals("1") ? "担当者" : "副担当者");
                v.addProperty("sub_manager_index", type.equals("1") ? null : String.valueOf(++sub));
                v.addProperty("tel", tel(c));
                v.addProperty("user_icon_url", SitesEndpoints.userIcon(st, c));
                v.addProperty("signature_flg", "0");
                v.addProperty("disp_tel", Store.str(c, "tel"));
                JsonArray offices = new JsonArray();
                for (JsonObject o : SitesEndpoints.officesOf(c)) offices.add(o);
                v.add("offices", offices);
                v.add("company", company(c));
                out.add(v);
            }
        return out;
    }

    static List<JsonObject> casts(Store st, String placeId) {
        List<JsonObject> out = st.where("casts", "place_id", placeId);
        Collections.sort(out, (a, b) -> Integer.compare(a.get("ordinal").getAsInt(), b.get("ordinal").getAsInt()));
        return out;
    }

    private static JsonObject siteCast(Store st, JsonObject sc, JsonObject cast) {
        JsonObject c = st.get("crews", sc.get("crew_id").getAsInt());
        JsonObject v = new JsonObject();
        v.add("id", sc.get("id"));
        v.add("site_id", sc.get("site_id"));
        v.add("crew_id", sc.get("crew_id"));
        v.add("cast_id", sc.get("cast_id"));
        v.addProperty("user_name", SitesEndpoints.personName(st, c));
        v.addProperty("cast_name", Store.str(cast, "text"));
        v.addProperty("user_tel", tel(c));
        v.addProperty("user_icon_url", SitesEndpoints.userIcon(st, c));
        v.addProperty("company_name", Store.str(c, "company_name"));
        return v;
    }

    /** domain.models.Worker: id is the person's crew id. */
    static JsonObject worker(Store st, JsonObject c, JsonObject site) {
        JsonObject v = new JsonObject();
        v.addProperty("id", Store.str(c, "id"));
        v.addProperty("name", SitesEndpoints.personName(st, c));
        v.addProperty("site_id", Store.str(site, "id"));
        JsonArray tags = new JsonArray();
        for (JsonObject t : tags(st, c)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.str(t, "id"));
            o.addProperty("name", Store.str(t, "name"));
            tags.add(o);
        }
        v.add("tags", tags);
        v.addProperty("tel", tel(c));
        v.addProperty("user_code", Store.str(c, "user_code"));
        v.addProperty("user_icon_url", SitesEndpoints.userIcon(st, c));
        v.add("company", company(c));
        return v;
    }

    private static boolean filtered(Store st, JsonObject c, Req r) {
        Integer office = r.queryInt("office_id", null), tag = r.queryInt("tag_id", null), companyId = r.queryInt("company_id", null);
        String company = SitesEndpoints.blankToNull(r.query("company")), name = SitesEndpoints.blankToNull(r.query("name")),
                code = SitesEndpoints.blankToNull(r.query("user_code"));
        if (office != null && !SitesEndpoints.officeIds(c).contains(office)) return false;
        if (tag != null) {
            boolean hit = false;
            for (JsonObject t : tags(st, c)) hit |= t.get("id").getAsInt() == tag;
            if (!hit) return false;
        }
        if (companyId != null && !String.valueOf(companyId).equals(Store.str(c, "company_id"))) return false;
        if (company != null && !String.valueOf(Store.str(c, "company_name")).contains(company)) return false;
        if (name != null && !String.valueOf(SitesEndpoints.personName(st, c)).replace(" ", "").contains(name.replace(" ", ""))) return false;
        return code == null || String.valueOf(Store.str(c, "user_code")).contains(code);
    }

    private static List<JsonObject> tags(Store st, JsonObject c) {
        List<JsonObject> out = new ArrayList<>();
        if (c.has("tags") && c.get("tags").isJsonArray())
            for (JsonElement e : c.getAsJsonArray("tags")) {
                JsonObject t = st.get("tags", e.getAsInt());
                if (t != null) out.add(t);
            }
        return out;
    }

    private static List<String> workerIds(Store st, JsonObject site) {
        List<String> out = new ArrayList<>();
        for (JsonObject w : st.where("site_workers", "site_id", Store.str(site, "id"))) out.add(Store.str(w, "crew_id"));
        return out;
    }

    /** The crews named by body.crew_ids (null for one not of the site's place); null when there are none. */
    private static List<JsonObject> crewsOf(Store st, JsonObject site, JsonObject body) {
        JsonElement ids = body.get("crew_ids");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) return null;
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : ids.getAsJsonArray()) {
            JsonObject c = st.get("crews", e.getAsInt());
            out.add(c != null && Store.str(c, "place_id").equals(Store.str(site, "place_id")) ? c : null);
        }
        return out;
    }

    static String tel(JsonObject c) {
        String t = Store.str(c, "tel");
        return t == null ? "" : t;
    }

    static JsonObject company(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.str(c, "company_id"));
        o.addProperty("name", Store.str(c, "company_name"));
        return o;
    }
}
