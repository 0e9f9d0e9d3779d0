// Stand-in for the app's API server (stubs/ only, NOT the product's server): site list, search, hub and details.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sites (list, recent, one site, edit, note, owner), place contracts, the select lists of the site
 * search (offices, partners, crews) and the companion-app hand-off token.
 *
 * Data (seed/sites.json plus sites generated in {@link #seedSites}): "sites" (place_id = the owning
 * place; "closed" = not published), "places", "offices" (place_id), "partners" (place_id = the prime
 * contractor's place, partner_place_id = the partner's own place or null), "site_partners"
 * (site_id, partner_id), "site_views" (user_id, site_id: what "recentsites" lists), and the people:
 * "crews" (one person in one place: user_id, company, offices, tags, tel, user_code; partner_id set
 * for partner companies' people).
 */
final class SitesEndpoints {
    private SitesEndpoints() {}

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(ApiServer s) {
        final Store st = s.store();
        seedSites(st);

        // SiteApiService.getSiteList -> ListResponseData<List<Site>>. Query: dashboard ("true": closed,
        // i.e. unpublished, sites left out), page, limit, status[], keyword, admin_id[] / sub_admin_id[]
        // (main / sub manager crew ids), partner_id[], type_id[], office_id[], construction_date_from/_to,
        // complete_date_from/_to (dates as y-m-d, zero padding optional), order, prime_contract_place
        // (that place's sites shared with the caller's place; else the caller's own place's sites).
        s.route("GET sites", r -> {
            JsonObject crew = currentCrew(st, r.user);
            String prime = blankToNull(r.query("prime_contract_place"));
            List<Integer> status = ints(r, "status"), admins = ints(r, "admin_id"), subs = ints(r, "sub_admin_id"),
                    partners = ints(r, "partner_id"), types = ints(r, "type_id"), offices = ints(r, "office_id");
            String keyword = blankToNull(r.query("keyword"));
            String cFrom = day(r.query("construction_date_from")), cTo = day(r.query("construction_date_to")),
                    fFrom = day(r.query("complete_date_from")), fTo = day(r.query("complete_date_to"));
            boolean dashboard = "true".equalsIgnoreCase(r.query("dashboard")) || "1".equals(r.query("dashboard"));
            // The dashboard with no status: the statuses the home screen starts selected, the first three of siteStatus.
            if (dashboard && status.isEmpty())
                for (JsonElement e : st.find("appconfigs", "app_name", "sites").getAsJsonObject("configs").getAsJsonArray("siteStatus"))
                    if (status.size() < 3) status.add(intOf(e.getAsJsonObject(), "id"));
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject site : st.list("sites")) {
                String place = Store.str(site, "place_id");
                if (prime == null ? !place.equals(Store.str(crew, "place_id"))
                        : !place.equals(prime) || !sharedWith(st, site, Store.str(crew, "place_id"))) continue;
                if (dashboard && site.has("closed") && site.get("closed").getAsBoolean()) continue;
                if (!status.isEmpty() && !status.contains(intOf(site, "status_id"))) continue;
                if (!types.isEmpty() && !types.contains(intOf(site, "type_id"))) continue;
                if (!offices.isEmpty() && !offices.contains(intOf(site, "office_id"))) continue;
                if (!admins.isEmpty() && !anyIn(managerCrews(st, site, "1"), admins)) continue;
                if (!subs.isEmpty() && !anyIn(managerCrews(st, site, "2"), subs)) continue;
                if (!partners.isEmpty() && !anyIn(sitePartners(st, site), partners)) continue;
                if (!inRange(day(Store.str(site, "construction_date")), cFrom, cTo)) continue;
                if (!inRange(day(Store.str(site, "complete_date")), fFrom, fTo)) continue;
                if (keyword != null && !matches(site, keyword)) continue;
                hits.add(site);
            }
            Collections.sort(hits, order(r.query("order")));
            return ApiServer.page(views(st, hits, r), r.queryInt("page", 1), r.queryInt("limit", 20));
        });

        // SiteApiService.getRecentSiteList: page, limit -> ListResponseData<List<Site>>: the sites the
        // caller opened last (GET sites/{site_id} records it), newest first, as far as the current place sees them.
        s.route("GET recentsites", r -> {
            String place = Store.str(currentCrew(st, r.user), "place_id");
            List<JsonObject> views = st.where("site_views", "user_id", Store.str(r.user, "id"));
            Collections.reverse(views);
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject v : views) {
                JsonObject site = st.get("sites", v.get("site_id").getAsInt());
                if (site != null && visibleFrom(st, site, place)) hits.add(site);
            }
            return ApiServer.page(views(st, hits, r), r.queryInt("page", 1), r.queryInt("limit", 20));
        });

        // SiteApiService.getSite -> ListResponseData<Site> (data is the one site); records the view for recentsites.
        s.route("GET sites/{site_id}", r -> {
            JsonObject site = st.get("sites", r.paramInt("site_id"));
            if (site == null) return notFound();
            for (JsonObject v : st.where("site_views", "user_id", Store.str(r.user, "id")))
                if (Store.str(v, "site_id").equals(Store.str(site, "id"))) st.remove("site_views", v.get("id").getAsInt());
            JsonObject v = new JsonObject();
            v.add("user_id", r.user.get("id"));
            v.add("site_id", site.get("id"));
            v.addProperty("viewed_at", now());
            st.insert("site_views", v);
            return ApiServer.ok(view(st, site, r));
        });

        // SiteApiService.putSite: body Site -> ResponseDataWithError<Site>. Required: name, type_id, status_id
        // (its error key is "site_status"), general original items marked required; construction_date
        // must not be after complete_date. Errors are field -> message strings (originals: a list of
        // {site_display_item_id, message}), with result false and HTTP 200.
        s.route("PUT sites/{site_id}", r -> {
            JsonObject site = st.get("sites", r.paramInt("site_id"));
            if (site == null) return notFound();
            JsonObject b = r.json();
            Map<String, Object> errors = new LinkedHashMap<>();
            if (blankToNull(Store.str(b, "name")) == null) errors.put("name", "現場名を入力してください。");
            String typeId = blankToNull(Store.str(b, "type_id")), statusId = blankToNull(Store.str(b, "status_id"));
            if (typeId == null) errors.put("type_id", "種別を選択してください。");
            else if (configText(st, "siteType", typeId) == null) errors.put("type_id", "種別が正しくありません。");
            if (statusId == null) errors.put("site_status", "ステータスを選択してください。");
            else if (configText(st, "siteStatus", statusId) == null) errors.put("site_status", "ステータスが正しくありません。");
            String officeId = blankToNull(Store.str(b, "office_id"));
            JsonObject office = officeId == null ? null : st.get("offices", Integer.parseInt(officeId));
            if (officeId != null && (office == null || !Store.str(office, "place_id").equals(Store.str(site, "place_id"))))
                errors.put("office_id", "営業所が正しくありません。");
            String start = day(Store.str(b, "construction_date")), end = day(Store.str(b, "complete_date"));
            if (start != null && end != null && start.compareTo(end) > 0) errors.put("complete_date", "完工日は着工日以降の日付にしてください。");
            List<Map<String, String>> originalErrors = new ArrayList<>();
            JsonArray originals = b.has("general_original_site_display_items") && b.get("general_original_site_display_items").isJsonArray()
                    ? b.getAsJsonArray("general_original_site_display_items") : new JsonArray();
            for (JsonElement e : originals) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("required") && o.get("required").getAsBoolean() && blankToNull(Store.str(o, "site_original_value")) == null) {
                    Map<String, String> m = new LinkedHashMap<>();
                    m.put("site_display_item_id", Store.str(o, "id"));
                    m.put("message", Store.str(o, "name") + "を入力してください。");
                    originalErrors.add(m);
                }
            }
            if (!originalErrors.isEmpty()) errors.put("site_original_value", originalErrors);
            if (!errors.isEmpty()) return ApiServer.fail(200, "入力内容に誤りがあります。", errors);

            site.addProperty("name", Store.str(b, "name"));
            site.addProperty("type_id", typeId);
            site.addProperty("type_name", configText(st, "siteType", typeId));
            site.addProperty("status_id", statusId);
            site.addProperty("status_name", configText(st, "siteStatus", statusId));
            site.addProperty("statusColor", Integer.parseInt(statusId));
            site.addProperty("office_id", officeId);
            site.addProperty("office_name", office == null ? null : Store.str(office, "name"));
            for (String f : new String[]{"contract_num", "site_code", "tks_construction_type"})
                if (b.has(f)) site.addProperty(f, blankToNull(Store.str(b, f)));
            site.addProperty("construction_date", start);
            site.addProperty("complete_date", end);
            site.addProperty("displayConstructionDate", start == null ? null : start.replace('-', '/'));
            site.addProperty("displayCompleteDate", end == null ? null : end.replace('-', '/'));
            if (b.has("contract_date")) site.addProperty("contract_date", day(Store.str(b, "contract_date")));
            if (b.has("general_original_site_display_items")) {
                for (JsonElement e : originals) e.getAsJsonObject().add("errorMessage", JsonNull.INSTANCE);
                site.add("general_original_site_display_items", originals);
            }
            site.addProperty("modified", now());
            return withMessage(ApiServer.ok(view(st, site, r)), "現場情報を保存しました。");
        });

        // SiteApiService.putMessage: body NewNotification {notification} -> ListResponseData<Site>.
        s.route("PUT sites/{site_id}/note", r -> {
            JsonObject site = st.get("sites", r.paramInt("site_id"));
            if (site == null) return notFound();
            site.addProperty("notification", blankToNull(Store.str(r.json(), "notification")));
            site.addProperty("modified", now());
            return withMessage(ApiServer.ok(view(st, site, r)), "お知らせを保存しました。");
        });

        // SiteApiService.putOwner: body Owner -> ResponseDataWithError<Owner>. The body's fields replace the
        // stored ones (so site_image / map_files lists are replaced as sent); name is required.
        s.route("PUT sites/{site_id}/owners/{owner_id}", r -> {
            JsonObject site = st.get("sites", r.paramInt("site_id"));
            if (site == null || !r.param("owner_id").equals(Store.str(site.getAsJsonObject("owner"), "id"))) return notFound();
            JsonObject b = r.json();
            if (blankToNull(Store.str(b, "name")) == null)
                return ApiServer.fail(200, "入力内容に誤りがあります。", Collections.singletonMap("name", "お客様名を入力してください。"));
            JsonObject owner = site.getAsJsonObject("owner");
            for (Map.Entry<String, JsonElement> e : b.entrySet())
                if (!e.getKey().equals("id")) owner.add(e.getKey(), relative(e.getValue(), base(r)));
            // A new site_image entry (built from the upload answer) gets mime_type, user_name and created from its upload.
            for (JsonElement e : owner.getAsJsonArray("site_image")) {
                JsonObject i = e.getAsJsonObject();
                String src = Store.str(i, "src");
                JsonObject up = src != null && src.startsWith("uploads/files/") ? st.get("uploads", Integer.parseInt(src.split("/")[2])) : null;
                if (up == null || i.has("mime_type")) continue;
                i.add("mime_type", up.get("content_type"));
                i.addProperty("user_name", Store.str(st.get("users", up.get("user_id").getAsInt()), "name"));
                i.add("created", up.get("created"));
            }
            site.addProperty("pref_name", Store.str(owner, "zone_name"));
            site.addProperty("modified", now());
            return withMessage(ApiServer.ok(absolute(owner.deepCopy(), base(r))), "お客様情報を保存しました。");
        });

        // PlaceContractApiService.getPlaceContractList -> ResponseData<List<Response>>: the prime contractors
        // of place_id (places whose partner list holds it): {place_id, place_name, subcontract_place_id,
        // subcontract_place_name}. Only for a place the caller belongs to.
        s.route("GET places/{place_id}/prime_contract_places", r -> {
            String place = r.param("place_id");
            boolean member = false;
            for (JsonObject c : userCrews(st, r.user)) member |= place.equals(Store.str(c, "place_id"));
            if (!member) return ApiServer.fail(403, "この事業所の情報は見られません。", null);
            List<JsonObject> out = new ArrayList<>();
            Set<String> seen = new LinkedHashSet<>();
            for (JsonObject p : st.where("partners", "partner_place_id", place)) {
                String prime = Store.str(p, "place_id");
                if (!seen.add(prime)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("place_id", prime);
                o.addProperty("place_name", placeName(st, prime));
                o.addProperty("subcontract_place_id", place);
                o.addProperty("subcontract_place_name", placeName(st, place));
                out.add(o);
            }
            return ApiServer.ok(out);
        });

        // SelectApiService.getOfficeList (limit, admin_id, sub_admin_id; the lists come as repeated
        // admin_id=.. without brackets) and SiteApiService.getOffices (no query) -> ListResponseData<List<Selection>>:
        // the offices of the current place; with admin/sub-admin crew ids, only those crews' offices.
        // limit 0 or absent = all.
        s.route("GET select/offices", r -> {
            String place = Store.str(currentCrew(st, r.user), "place_id");
            List<Integer> people = ints(r, "admin_id");
            people.addAll(ints(r, "sub_admin_id"));
            Set<String> allowed = null;
            if (!people.isEmpty()) {
                allowed = new LinkedHashSet<>();
                for (Integer id : people)
                    for (JsonObject o : officesOf(st.get("crews", id))) allowed.add(Store.str(o, "id"));
            }
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : st.where("offices", "place_id", place))
                if (allowed == null || allowed.contains(Store.str(o, "id"))) out.add(selection(o.get("id").getAsInt(), Store.str(o, "name"), null));
            return all(out, r);
        });

        // SelectApiService.getPartnerList -> ListResponseData<List<Selection>>: the current place's partner companies.
        s.route("GET select/partners", r -> {
            String place = Store.str(currentCrew(st, r.user), "place_id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : st.where("partners", "place_id", place))
                out.add(selection(p.get("id").getAsInt(), Store.str(p, "company_name"), Store.str(p, "company_name")));
            return all(out, r);
        });

        // SelectApiService.getPlaceCrewList: type ("motouke" = the place's own staff, "gyosha" = partners'
        // people, else everyone), office_id[] -> ListResponseData<List<Selection>> of the current place's crews.
        s.route("GET select/crews", r -> {
            String place = Store.str(currentCrew(st, r.user), "place_id");
            String type = r.query("type");
            List<Integer> offices = ints(r, "office_id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : st.where("crews", "place_id", place)) {
                boolean partner = Store.str(c, "partner_id") != null;
                if ("motouke".equals(type) && partner || "gyosha".equals(type) && !partner) continue;
                if (!offices.isEmpty() && !anyIn(officeIds(c), offices)) continue;
                out.add(personSelection(st, c));
            }
            return all(out, r);
        });

        // AuthApiService.ielecoToken -> ResponseData<IelecoResponse> {"token": {"ieleco_token": "..."}}: a new
        // token each call, stored with the caller and an expiry (collection "ieleco_tokens").
        s.route("GET il/auth/login", r -> {
            byte[] b = new byte[24];
            RANDOM.nextBytes(b);
            JsonObject t = new JsonObject();
            t.add("user_id", r.user.get("id"));
            t.addProperty("ieleco_token", Base64.getUrlEncoder().withoutPadding().encodeToString(b));
            t.addProperty("expires_at", System.currentTimeMillis() + 10 * 60 * 1000L);
            st.insert("ieleco_tokens", t);
            JsonObject token = new JsonObject();
            token.add("ieleco_token", t.get("ieleco_token"));
            return ApiServer.ok(Collections.singletonMap("token", token));
        });
    }

    // ---- seed: sites 4-28 (sites 1-3 come from seed.json)

    private static final String[] OWNERS = {"高橋", "田中", "伊藤", "渡辺", "中村", "小林", "加藤", "吉田", "山口", "松本", "井上", "木村"};

    /**
     * Sites 4-26 in place 1001 (so that place has 25 sites: more than one page of 20), 27 in place 1003
     * (the subcontractor's own), 28 in place 1002 shared with 1003. Also their partners and a main
     * manager and a worker each. Nothing is added for an id the seed already has.
     */
    static void seedSites(Store st) {
        for (int id = 4; id <= 28; id++) {
            if (st.get("sites", id) != null) continue;
            int place = id <= 26 ? 1001 : id == 27 ? 1003 : 1002;
            int status = id == 26 ? 4 : 1 + id % 4, type = 1 + id % 2;
            int office = place == 1001 ? (id % 3 == 0 ? 22 : 21) : place == 1003 ? 24 : 23;
            String owner = OWNERS[id % OWNERS.length];
            int month = 1 + id % 12;
            String start = String.format("2024-%02d-%02d", month, 1 + id % 28), end = String.format("2025-%02d-%02d", month, 1 + id % 28);
            JsonObject s = new JsonObject();
            s.addProperty("id", id);
            s.addProperty("place_id", place);
            s.addProperty("name", owner + "様邸 " + (type == 1 ? "新築工事" : "リフォーム工事") + " (" + id + ")");
            s.addProperty("status_id", String.valueOf(status));
            s.addProperty("status_name", configText(st, "siteStatus", String.valueOf(status)));
            s.addProperty("type_id", String.valueOf(type));
            s.addProperty("type_name", configText(st, "siteType", String.valueOf(type)));
            s.addProperty("contract_num", String.format("C-%04d", id));
            s.addProperty("construction_date", start);
            s.addProperty("complete_date", end);
            s.addProperty("modified", String.format("2024-03-%02d 10:00:00", id));
            s.addProperty("created", "2024-02-01 09:00:00");
            s.addProperty("created_user_name", "山田 太郎");
            s.addProperty("office_id", String.valueOf(office));
            JsonObject o = st.get("offices", office);
            s.addProperty("office_name", o == null ? null : Store.str(o, "name"));
            s.add("notification", id == 4 ? new JsonPrimitive("足場の設置は4月10日です。近隣への挨拶をお願いします。") : JsonNull.INSTANCE);
            s.add("grossProfit", JsonNull.INSTANCE);
            JsonObject ow = new JsonObject();
            ow.addProperty("id", String.valueOf(500 + id));
            ow.addProperty("name", owner + " 様");
            ow.add("name_kana", JsonNull.INSTANCE);
            ow.addProperty("post1", "150");
            ow.addProperty("post2", String.format("%04d", id));
            ow.addProperty("zone_id", "13");
            ow.addProperty("zone_name", "東京都");
            ow.addProperty("city", "世田谷区");
            ow.addProperty("address1", "桜" + id + "-1-1");
            ow.add("address2", JsonNull.INSTANCE);
            ow.add("map_files", id == 4 ? mapFiles(st) : new JsonArray());
            ow.add("mapIds", new JsonArray());
            ow.addProperty("s_lat", "35.64");
            ow.addProperty("s_lng", "139.65");
            ow.addProperty("tel1", "03");
            ow.addProperty("tel2", "5555");
            ow.addProperty("tel3", String.format("%04d", id));
            for (String f : new String[]{"fax1", "fax2", "fax3", "customer_request", "tks_customer_code", "email"}) ow.add(f, JsonNull.INSTANCE);
            ow.addProperty("mobile1", "090");
            ow.addProperty("mobile2", "1111");
            ow.addProperty("mobile3", String.format("%04d", id));
            ow.add("site_image", id == 4 ? exteriors(st) : new JsonArray());
            ow.add("customer_original_site_display_items", new JsonArray());
            s.add("owner", ow);
            s.addProperty("pref_name", "東京都");
            s.addProperty("site_code", String.format("S-%04d", id));
            s.addProperty("contract_date", String.format("2024-%02d-01", month));
            s.addProperty("schedule_start_date", start);
            s.addProperty("schedule_end_date", end);
            s.add("milestone_name", JsonNull.INSTANCE);
            s.add("milestone_date", JsonNull.INSTANCE);
            s.add("floors", id == 4 ? floors() : new JsonArray());
            s.add("floor_sum", JsonNull.INSTANCE);
            s.add("tks_construction_type", JsonNull.INSTANCE);
            s.addProperty("hide_gyousya_after_complation", "0");
            s.add("hide_month_after_complation", JsonNull.INSTANCE);
            s.addProperty("closed", id == 25);
            s.addProperty("site_schedule_min_date", start);
            s.addProperty("site_schedule_max_date", end);
            for (String f : new String[]{"weather_area_id", "place_hide_gyousya_after_complation", "place_hide_month_after_complation",
                    "subcontract_place_name", "prime_contract_place_id", "prime_contract_office_name", "prime_contract_place_name"})
                s.add(f, JsonNull.INSTANCE);
            s.addProperty("statusColor", status);
            s.addProperty("displayConstructionDate", start.replace('-', '/'));
            s.addProperty("displayCompleteDate", end.replace('-', '/'));
            s.add("general_original_site_display_items", new JsonArray());
            st.insert("sites", s);

            // partners: 31 on every even site of 1001, 33 on every third, 32 on every fifth; 34 (佐藤設備 under 1002) on 28.
            if (place == 1001 && id % 2 == 0) link(st, "site_partners", id, "partner_id", 31);
            if (place == 1001 && id % 3 == 0) link(st, "site_partners", id, "partner_id", 33);
            if (place == 1001 && id % 5 == 0) link(st, "site_partners", id, "partner_id", 32);
            if (id == 28) link(st, "site_partners", id, "partner_id", 34);
            // main manager: demo (101) on sites 4-15, 佐藤 (111) on 16-26; 132 / 121 for the other places.
            JsonObject m = link(st, "site_managers", id, "crew_id", place == 1001 ? (id <= 15 ? 101 : 111) : place == 1003 ? 103 : 121);
            m.addProperty("manager_type_id", "1");
            if (place == 1001) link(st, "site_workers", id, "crew_id", id % 2 == 0 ? 101 : 114);
        }
        // 20 partner workers (crews 141-160, user_id 0: no sign-in user) on site 4, so its worker list has two pages of 20.
        for (int id = 141; id <= 160; id++) {
            if (st.get("crews", id) != null) continue;
            boolean yamada = id % 2 == 1;
            JsonObject c = new JsonObject();
            c.addProperty("id", id);
            c.addProperty("crew_id", id);
            c.addProperty("user_id", 0);
            c.addProperty("name", String.format("協力 作業員%02d", id - 140));
            c.addProperty("place_id", "1001");
            c.addProperty("company_id", yamada ? 12 : 14);
            c.addProperty("company_name", yamada ? "山田工務店" : "田中電気");
            c.addProperty("partner_id", yamada ? "31" : "33");
            JsonArray offices = new JsonArray();
            JsonObject o = st.get("offices", id % 3 == 0 ? 22 : 21);
            if (o != null) {
                JsonObject ov = new JsonObject();
                ov.addProperty("id", Store.str(o, "id"));
                ov.addProperty("name", Store.str(o, "name"));
                ov.addProperty("text", Store.str(o, "name"));
                offices.add(ov);
            }
            c.add("offices", offices);
            JsonArray tags = new JsonArray();
            tags.add(yamada ? 41 : 42);
            c.add("tags", tags);
            c.addProperty("tel", String.format("080-2222-%04d", id));
            c.addProperty("user_code", String.format("W%03d", id - 140));
            st.insert("crews", c);
            if (st.get("sites", 4) != null) link(st, "site_workers", 4, "crew_id", id);
        }
    }

    private static JsonObject link(Store st, String col, int siteId, String field, int value) {
        JsonObject o = new JsonObject();
        o.addProperty("site_id", siteId);
        o.addProperty(field, value);
        return st.insert(col, o);
    }

    /** Exterior photos of site 4: the seeded uploads 3 and 4 (see UploadsEndpoints). */
    private static JsonArray exteriors(Store st) {
        JsonArray a = new JsonArray();
        String[][] files = {{"3", "exterior_front.png", "正面"}, {"4", "exterior_side.png", "側面"}};
        for (String[] f : files) {
            JsonObject i = new JsonObject();
            String src = "uploads/files/" + f[0] + "/" + f[1];
            i.addProperty("type", "image");
            i.addProperty("src", src);
            i.addProperty("thumb_src", src);
            i.addProperty("mime_type", "image/png");
            i.addProperty("orig_src", f[1]);
            i.addProperty("desc", f[2]);
            i.add("category_id", JsonNull.INSTANCE);
            i.addProperty("file_type", "image");
            i.addProperty("file_size", uploadSize(st, src));
            i.addProperty("original_src", src);
            i.addProperty("exterior_id", f[0]);
            i.addProperty("upload_crew_id", "101");
            i.addProperty("user_name", "山田 太郎");
            i.addProperty("company_name", "だんどり建設株式会社");
            i.addProperty("created", "2024-03-10 12:00:00");
            i.addProperty("original_date", "2024-03-10 11:58:00");
            a.add(i);
        }
        return a;
    }

    /** Map files of site 4: the seeded upload 5 (see UploadsEndpoints). */
    private static JsonArray mapFiles(Store st) {
        JsonObject m = new JsonObject();
        String src = "uploads/files/5/map.png";
        m.addProperty("type", "image");
        m.addProperty("src", src);
        m.addProperty("thumb_src", src);
        m.addProperty("mime_type", "image/png");
        m.addProperty("orig_src", "map.png");
        m.add("desc", JsonNull.INSTANCE);
        m.addProperty("category_id", 0);
        m.addProperty("file_type", "image");
        m.addProperty("byte_size", String.valueOf(uploadSize(st, src)));
        m.addProperty("original_src", src);
        m.addProperty("id", "5");
        JsonArray a = new JsonArray();
        a.add(m);
        return a;
    }

    private static JsonArray floors() {
        JsonArray a = new JsonArray();
        for (int i = 1; i <= 2; i++) {
            JsonObject f = new JsonObject();
            f.addProperty("is_basement", false);
            f.addProperty("floor_num", String.valueOf(i));
            f.addProperty("floor_area", i == 1 ? 62.5 : 48.0);
            f.addProperty("floor_tsubo", i == 1 ? 18.9 : 14.5);
            a.add(f);
        }
        return a;
    }

    // ---- views and helpers shared with the members and comments endpoints

    /** The byte size of a stored file given by its path (uploads/files/{id}/...), 0 if unknown. */
    static int uploadSize(Store st, String path) {
        JsonObject up = path == null || !path.startsWith("uploads/files/") ? null : st.get("uploads", Integer.parseInt(path.split("/")[2]));
        return up == null ? 0 : up.get("size").getAsInt();
    }

    static ApiServer.Reply notFound() { return ApiServer.fail(404, "見つかりません。", null); }

    static JsonObject withMessage(JsonObject o, String message) {
        o.addProperty("message", message);
        return o;
    }

    /** The caller's current crew (user.current_crew_id), else their first crew. */
    static JsonObject currentCrew(Store st, JsonObject user) {
        String id = Store.str(user, "current_crew_id");
        JsonObject c = id == null ? null : st.get("crews", Integer.parseInt(id));
        if (c != null && Store.str(c, "user_id").equals(Store.str(user, "id"))) return c;
        List<JsonObject> l = userCrews(st, user);
        return l.isEmpty() ? new JsonObject() : l.get(0);
    }

    static List<JsonObject> userCrews(Store st, JsonObject user) { return st.where("crews", "user_id", Store.str(user, "id")); }

    static String placeName(Store st, String placeId) {
        JsonObject p = placeId == null ? null : st.get("places", Integer.parseInt(placeId));
        return p == null ? null : Store.str(p, "name");
    }

    /** True when the site's place lists a partner whose own place is placeId and that partner is on the site. */
    static boolean sharedWith(Store st, JsonObject site, String placeId) {
        if (placeId == null || site.has("closed") && site.get("closed").getAsBoolean()) return false;
        for (Integer pid : sitePartners(st, site)) {
            JsonObject p = st.get("partners", pid);
            if (p != null && placeId.equals(Store.str(p, "partner_place_id"))) return true;
        }
        return false;
    }

    static boolean visibleFrom(Store st, JsonObject site, String placeId) {
        return Store.str(site, "place_id").equals(placeId) || sharedWith(st, site, placeId);
    }

    static List<Integer> sitePartners(Store st, JsonObject site) {
        List<Integer> out = new ArrayList<>();
        for (JsonObject l : st.where("site_partners", "site_id", Store.str(site, "id"))) out.add(l.get("partner_id").getAsInt());
        return out;
    }

    /** Crew ids of the site's managers of one type ("1" main, "2" sub). */
    static List<Integer> managerCrews(Store st, JsonObject site, String type) {
        List<Integer> out = new ArrayList<>();
        for (JsonObject m : st.where("site_managers", "site_id", Store.str(site, "id")))
            if (type.equals(Store.str(m, "manager_type_id"))) out.add(m.get("crew_id").getAsInt());
        return out;
    }

    /** The site as domain.models.Site; seen from another place, the prime_contract_* fields name the owner. */
    static JsonObject view(Store st, JsonObject site, Req r) {
        JsonObject v = absolute(site.deepCopy(), base(r));
        String mine = Store.str(currentCrew(st, r.user), "place_id"), place = Store.str(site, "place_id");
        if (mine != null && !mine.equals(place)) {
            v.addProperty("prime_contract_place_id", place);
            v.addProperty("prime_contract_place_name", placeName(st, place));
            v.addProperty("prime_contract_office_name", Store.str(site, "office_name"));
            v.addProperty("subcontract_place_name", placeName(st, mine));
        }
        return v;
    }

    static List<JsonObject> views(Store st, List<JsonObject> sites, Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : sites) out.add(view(st, s, r));
        return out;
    }

    /** "http://host:port/" of this request (the Host header), for URLs of stored files. */
    static String base(Req r) {
        String host = r.header("Host");
        return "http://" + (host == null ? "127.0.0.1" : host) + "/";
    }

    /** Prefixes every string value starting with "uploads/files/" (a stored file's path) with the base URL. */
    static <T extends JsonElement> T absolute(T e, String base) { return rewrite(e, "", base); }

    /** The reverse of {@link #absolute}: this server's file URLs become paths again (as they are stored). */
    static <T extends JsonElement> T relative(T e, String base) { return rewrite(e, base, ""); }

    private static <T extends JsonElement> T rewrite(T e, String from, String to) {
        if (e.isJsonObject())
            for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) kv.setValue(rewrite(kv.getValue(), from, to));
        else if (e.isJsonArray())
            for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, rewrite(e.getAsJsonArray().get(i), from, to));
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith(from + "uploads/files/")) {
            @SuppressWarnings("unchecked") T t = (T) new JsonPrimitive(to + e.getAsString().substring(from.length()));
            return t;
        }
        return e;
    }

    /** domain.models.Selection {id, text, company_name, selected}. */
    static JsonObject selection(int id, String text, String company) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("text", text);
        o.addProperty("company_name", company);
        o.addProperty("selected", false);
        return o;
    }

    /** The user behind a crew, or null (generated crews have only a "name"). */
    static JsonObject userOf(Store st, JsonObject crew) {
        String id = Store.str(crew, "user_id");
        return id == null ? null : st.get("users", Integer.parseInt(id));
    }

    static String personName(Store st, JsonObject crew) {
        JsonObject u = userOf(st, crew);
        return u != null ? Store.str(u, "name") : Store.str(crew, "name");
    }

    static JsonObject personSelection(Store st, JsonObject crew) {
        return selection(crew.get("id").getAsInt(), personName(st, crew), Store.str(crew, "company_name"));
    }

    static String userIcon(Store st, JsonObject crew) {
        String url = Store.str(crew, "user_icon_url");
        if (url == null) url = Store.str(userOf(st, crew), "user_icon_url");
        return url == null ? "" : url;
    }

    /** The crew's offices as stored ([{id, name, text}]). */
    static List<JsonObject> officesOf(JsonObject crew) {
        List<JsonObject> out = new ArrayList<>();
        if (crew != null && crew.has("offices") && crew.get("offices").isJsonArray())
            for (JsonElement e : crew.getAsJsonArray("offices")) out.add(e.getAsJsonObject());
        return out;
    }

    static List<Integer> officeIds(JsonObject crew) {
        List<Integer> out = new ArrayList<>();
        for (JsonObject o : officesOf(crew)) out.add(o.get("id").getAsInt());
        return out;
    }

    /** A ListResponseData of every item (page 1, limit = count) unless the query pages it. */
    static JsonObject all(List<JsonObject> items, Req r) {
        Integer limit = r.queryInt("limit", 0);
        return ApiServer.page(items, r.queryInt("page", 1), limit <= 0 ? Math.max(1, items.size()) : limit);
    }

    /** The values of "name[]" and of "name" (repeated), as ints. */
    static List<Integer> ints(Req r, String name) {
        List<Integer> out = new ArrayList<>();
        for (String n : new String[]{name + "[]", name})
            for (String v : r.queries(n)) if (!v.trim().isEmpty()) out.add(Integer.valueOf(v.trim()));
        return out;
    }

    static boolean anyIn(List<Integer> have, List<Integer> wanted) {
        for (Integer h : have) if (wanted.contains(h)) return true;
        return false;
    }

    static Integer intOf(JsonObject o, String field) {
        String v = Store.str(o, field);
        return v == null || v.isEmpty() ? null : Integer.valueOf(v);
    }

    static String blankToNull(String s) { return s == null || s.trim().isEmpty() ? null : s.trim(); }

    /** "2024-4-1", "2024/04/01", "2024-04-01 10:00:00" -> "2024-04-01"; null/blank/unreadable -> null. */
    static String day(String s) {
        s = blankToNull(s);
        if (s == null) return null;
        String[] p = s.split("[ T]")[0].split("[-/.]");
        try {
            return p.length == 3 ? String.format("%04d-%02d-%02d", Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean inRange(String d, String from, String to) {
        if (from == null && to == null) return true;
        return d != null && (from == null || d.compareTo(from) >= 0) && (to == null || d.compareTo(to) <= 0);
    }

    private static boolean matches(JsonObject site, String keyword) {
        JsonObject owner = site.getAsJsonObject("owner");
        for (String k : keyword.split("[\\s\u3000]+")) {
            boolean hit = false;
            for (String v : new String[]{Store.str(site, "name"), Store.str(site, "site_code"), Store.str(site, "contract_num"),
                    Store.str(owner, "name"), Store.str(owner, "name_kana"), Store.str(owner, "city"), Store.str(owner, "address1")})
                hit |= v != null && v.contains(k);
            if (!hit) return false;
        }
        return true;
    }

    /**
     * order: a Site field, ascending, or descending when written "-field", "field desc", "field_desc"
     * or "field:desc" (also "field asc" / "field_asc"). Default: modified descending. Ties: id descending.
     */
    static Comparator<JsonObject> order(String order) {
        String o = blankToNull(order), field = "modified";
        boolean desc = true;
        if (o != null) {
            desc = false;
            if (o.startsWith("-")) { desc = true; o = o.substring(1); }
            String low = o.toLowerCase();
            for (String sep : new String[]{" ", "_", ":"}) {
                if (low.endsWith(sep + "desc")) { desc = true; o = o.substring(0, o.length() - 5); break; }
                if (low.endsWith(sep + "asc")) { o = o.substring(0, o.length() - 4); break; }
            }
            field = o;
        }
        final String f = field;
        final boolean d = desc;
        return (a, b) -> {
            String x = Store.str(a, f), y = Store.str(b, f);
            int c = x == null || y == null ? Boolean.compare(x == null, y == null)
                    : (d ? -1 : 1) * (f.equals("id") ? Integer.compare(Integer.parseInt(x), Integer.parseInt(y)) : x.compareTo(y));
            return c != 0 ? c : Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt());
        };
    }

    /** The text of an id in the general "sites" app config's list (siteStatus / siteType), or null. */
    static String configText(Store st, String list, String id) {
        for (JsonObject c : st.where("appconfigs", "app_name", "sites")) {
            if (Store.str(c, "prime_contract_place") != null) continue;
            JsonObject configs = c.getAsJsonObject("configs");
            if (configs == null || !configs.has(list)) continue;
            for (JsonElement e : configs.getAsJsonArray(list))
                if (id.equals(Store.str(e.getAsJsonObject(), "id"))) return Store.str(e.getAsJsonObject(), "text");
        }
        return null;
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
}
