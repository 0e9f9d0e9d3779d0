// Stand-in for the app's API server (stubs/ only, NOT the product's server): schedules / process chart.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ScheduleApiService: the site's schedule chart (collection "site_schedules", terms inline, crews as
 * crew_ids, partners as partner_ids), milestones ("milestones"), crews/partners to assign, family and
 * before/after, linked inspections ("site_inspections"), design documents ("schedule_documents") and
 * the seen marks ("seen_marks", target "schedule" / "site_process"). Status and confirm-status names,
 * milestone names, public holidays and the crew group headers are in settings (seed/schedules.json).
 * Also holds the helpers the other area files of this stand-in share (time, places, media, mitayo).
 */
final class SchedulesEndpoints {
    private SchedulesEndpoints() {}

    static void register(ApiServer s) {
        final Store st = s.store();

        // getSiteSchedules: limit, page, confirm_status[], receive_date_from, status[]
        // -> ListResponseData<Schedule>: data is one Schedule object, config counts its schedule rows.
        s.route("GET sites/{site_id}/new_site_schedules", r -> {
            JsonObject site = site(st, r, r.paramInt("site_id"));
            if (site == null) return ApiServer.fail(404, "現場が見つかりません。", null);
            int limit = r.queryInt("limit", 40), page = r.queryInt("page", 1);
            List<Integer> confirm = r.queryInts("confirm_status[]"), status = r.queryInts("status[]");
            String from = day(r.query("receive_date_from"));
            List<JsonObject> all = new ArrayList<>(), base = new ArrayList<>(), hit = new ArrayList<>();
            for (JsonObject x : schedulesOf(st, site)) {
                JsonObject v = scheduleView(st, x, r.user);
                all.add(v);
                if (!confirm.isEmpty() && !confirm.contains(v.get("confirm_status").getAsInt())) continue;
                if (from != null && (v.get("max_date").isJsonNull() || Store.str(v, "max_date").compareTo(from) < 0)) continue;
                base.add(v);
                if (!status.isEmpty() && !status.contains(v.get("status").getAsInt())) continue;
                hit.add(v);
            }
            int first = Math.min(hit.size(), Math.max(0, (page - 1) * limit));
            List<JsonObject> rows = hit.subList(first, Math.min(hit.size(), first + limit));

            String allStart = null, allEnd = null;
            for (JsonObject v : all) {
                allStart = minDate(allStart, Store.str(v, "min_date"));
                allEnd = maxDate(allEnd, Store.str(v, "max_date"));
            }
            String start = from != null ? from : minDate(day(Store.str(site, "site_schedule_min_date")), allStart);
            String end = maxDate(day(Store.str(site, "site_schedule_max_date")), allEnd);

            JsonObject data = new JsonObject();
            data.addProperty("receive_date_from", from == null ? "" : from);
            data.add("range", range(start, end));
            data.add("days", days(st, site, hit, start, end));
            data.add("statusCount", statusCount(st, base));
            data.add("schedules", ApiServer.GSON.toJsonTree(rows));
            data.addProperty("title", Store.str(site, "name"));
            data.addProperty("allTotal", all.size());
            data.add("allStatusCount", statusCount(st, all));
            data.add("allScheduleTerm", range(allStart, allEnd));
            List<JsonObject> seen = mitayos(st, "site_process", site.get("id").getAsInt());
            data.addProperty("mitayo_count", seen.size());
            JsonObject m = new JsonObject();
            m.addProperty("is_mitayo_done", mitayoDone(st, "site_process", site.get("id").getAsInt(), r.user));
            m.addProperty("mitayo_count", seen.size());
            m.addProperty("mitayo_user", mitayoUsers(st, seen));
            data.add("mitayo", m);

            JsonObject o = ApiServer.ok(data);
            JsonObject config = new JsonObject();
            config.addProperty("total", hit.size());
            config.addProperty("limit", limit);
            config.addProperty("page", page);
            o.add("config", config);
            return o;
        });

        // getMilestone -> ResponseData<List<Milestone>> {milestone_name_id, setting_date, text}, by date.
        s.route("GET sites/{site_id}/milestone", r -> {
            JsonObject site = site(st, r, r.paramInt("site_id"));
            if (site == null) return ApiServer.fail(404, "現場が見つかりません。", null);
            return ApiServer.ok(milestonesOf(st, site.get("id").getAsInt()));
        });

        // putNewSiteSchedules: body NewScheduleData -> ResponseData<ScheduleData> (with a message the
        // screens show). crew_ids and partner_ids replace the assignment; confirm_status, status and
        // color (the app sends its statusFilter there) are kept when -1; name when empty; detail when
        // null; terms when empty. Unknown crews, partners or status codes answer 400.
        s.route("PUT sites/{site_id}/new_site_schedules/{schedule_id}", r -> {
            JsonObject site = site(st, r, r.paramInt("site_id"));
            JsonObject x = st.get("site_schedules", r.paramInt("schedule_id"));
            if (site == null || x == null || x.get("site_id").getAsInt() != site.get("id").getAsInt())
                return ApiServer.fail(404, "工程が見つかりません。", null);
            JsonObject b = r.json();
            for (JsonElement e : arr(b, "crew_ids"))
                if (st.find("crews", "crew_id", e.getAsInt()) == null) return ApiServer.fail(400, "存在しない担当者です: " + e, null);
            for (JsonElement e : arr(b, "partner_ids"))
                if (st.get("partners", e.getAsInt()) == null) return ApiServer.fail(400, "存在しない協力業者です: " + e, null);
            int confirm = intOr(b, "confirm_status", -1), status = intOr(b, "status", -1), color = intOr(b, "color", -1);
            if (confirm != -1 && label(st, "schedule_confirm_statuses", confirm) == null)
                return ApiServer.fail(400, "確定状態が正しくありません: " + confirm, null);
            if (status != -1 && label(st, "schedule_statuses", status) == null)
                return ApiServer.fail(400, "状態が正しくありません: " + status, null);
            if (color != -1 && (color < 1 || color > 11)) return ApiServer.fail(400, "色が正しくありません: " + color, null);
            JsonArray terms = new JsonArray();
            int nextTerm = 1;
            for (JsonElement e : arr(x, "terms")) nextTerm = Math.max(nextTerm, e.getAsJsonObject().get("id").getAsInt() + 1);
            for (JsonElement e : arr(b, "terms")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                String a = day(Store.str(t, "start_at")), z = day(Store.str(t, "end_at"));
                if (a == null || z == null || a.compareTo(z) > 0)
                    return ApiServer.fail(400, "期間が正しくありません: " + Store.str(t, "start_at") + "〜" + Store.str(t, "end_at"), null);
                if (intOr(t, "id", 0) <= 0) t.addProperty("id", nextTerm++);
                t.addProperty("start_at", a);
                t.addProperty("end_at", z);
                terms.add(t);
            }
            x.add("crew_ids", arr(b, "crew_ids"));
            x.add("partner_ids", arr(b, "partner_ids"));
            if (confirm != -1) x.addProperty("confirm_status", confirm);
            if (status != -1) x.addProperty("status", status);
            if (color != -1) x.addProperty("color", color);
            if (Store.str(b, "name") != null && !Store.str(b, "name").isEmpty()) x.addProperty("name", Store.str(b, "name"));
            if (b.has("detail") && !b.get("detail").isJsonNull()) x.addProperty("detail", Store.str(b, "detail"));
            if (terms.size() > 0) x.add("terms", terms);
            x.addProperty("modified", now());
            logActivity(st, site, "schedules", "「" + Store.str(x, "name") + "」の工程が更新されました\\n" + Store.str(r.user, "name"));
            return okMsg(scheduleView(st, x, r.user), "工程を更新しました。");
        });

        // getCrewsWithSchedules: site_id, terms_starts[], terms_ends[], partner_ids[], tag_id, q
        // -> ResponseData<List<CrewWithSchedules>>: groups {text, children: [NewCrewOrPartner]} whose
        // headers (settings.schedule_crew_groups) the screen matches against its own strings. Candidates
        // are the crews of the site's place and of the chosen partners; "joined" = assigned on a schedule
        // of this site; "todo" (booked) = has a schedule term, on any site, overlapping a given term.
        s.route("GET select/crews_with_schedules", r -> {
            JsonObject site = site(st, r, r.queryInt("site_id", -1));
            if (site == null) return ApiServer.fail(404, "現場が見つかりません。", null);
            List<String> starts = r.queries("terms_starts[]"), ends = r.queries("terms_ends[]");
            List<Integer> partnerIds = r.queryInts("partner_ids[]");
            Integer tag = r.queryInt("tag_id", null);
            String q = r.query("q");
            Set<Integer> joined = new HashSet<>();
            for (JsonObject x : schedulesOf(st, site)) for (JsonElement e : arr(x, "crew_ids")) joined.add(e.getAsInt());
            JsonObject groups = st.settings().getAsJsonObject("schedule_crew_groups");
            List<List<JsonObject>> buckets = new ArrayList<>();
            for (int i = 0; i < 4; i++) buckets.add(new ArrayList<JsonObject>());
            for (JsonObject c : st.list("crews")) {
                boolean ofPlace = Store.str(site, "place_id").equals(Store.str(c, "place_id"));
                boolean ofPartner = Store.str(c, "partner_id") != null && partnerIds.contains(Integer.valueOf(Store.str(c, "partner_id")));
                if (!ofPlace && !ofPartner) continue;
                if (tag != null && tag != -1 && !String.valueOf(tag).equals(Store.str(c, "tag_id"))) continue;
                JsonObject u = st.get("users", c.get("user_id").getAsInt());
                String name = u == null ? Store.str(c, "name") : Store.str(u, "name");
                if (q != null && !q.isEmpty() && !name.contains(q) && !Store.str(c, "company_name").contains(q)) continue;
                boolean booked = false;
                for (int i = 0; i < Math.min(starts.size(), ends.size()) && !booked; i++)
                    booked = crewBooked(st, c.get("crew_id").getAsInt(), day(starts.get(i)), day(ends.get(i)));
                JsonObject child = new JsonObject();
                child.add("id", c.get("crew_id"));
                child.addProperty("company_id", c.get("company_id").getAsInt());
                child.add("company_name", c.get("company_name"));
                child.addProperty("selected", false);
                child.addProperty("hasPlan", booked);
                child.addProperty("text", Store.str(c, "company_name") + "　" + name);
                buckets.get((joined.contains(c.get("crew_id").getAsInt()) ? 0 : 2) + (booked ? 0 : 1)).add(child);
            }
            String[] keys = {"joined_todo", "joined_no_plan", "not_join_todo", "not_join_no_plan"};
            JsonArray out = new JsonArray();
            for (int i = 0; i < 4; i++) {
                if (buckets.get(i).isEmpty()) continue;
                JsonObject g = new JsonObject();
                g.add("text", groups.get(keys[i]));
                g.add("children", ApiServer.GSON.toJsonTree(buckets.get(i)));
                out.add(g);
            }
            return ApiServer.ok(out);
        });

        // getPartnersBySite: tag_id (-1 = any), disp_type (1 = partners already on this site's
        // schedules, 2 = every partner of the site's place), q -> ResponseData<List<NewCrewOrPartner>>;
        // hasPlan marks a partner assigned on a schedule of this site.
        s.route("GET select/partners_by_site/{site_id}", r -> {
            JsonObject site = site(st, r, r.paramInt("site_id"));
            if (site == null) return ApiServer.fail(404, "現場が見つかりません。", null);
            Integer tag = r.queryInt("tag_id", null);
            int disp = r.queryInt("disp_type", 2);
            String q = r.query("q");
            Set<Integer> onSite = new HashSet<>();
            for (JsonObject x : schedulesOf(st, site)) for (JsonElement e : arr(x, "partner_ids")) onSite.add(e.getAsInt());
            JsonArray out = new JsonArray();
            for (JsonObject p : st.where("partners", "place_id", Store.str(site, "place_id"))) {
                boolean has = onSite.contains(p.get("id").getAsInt());
                if (disp == 1 && !has) continue;
                if (tag != null && tag != -1 && !String.valueOf(tag).equals(Store.str(p, "tag_id"))) continue;
                if (q != null && !q.isEmpty() && !Store.str(p, "company_name").contains(q)) continue;
                JsonObject v = new JsonObject();
                v.add("id", p.get("id"));
                v.add("company_id", p.get("company_id"));
                v.add("company_name", p.get("company_name"));
                v.addProperty("selected", false);
                v.addProperty("hasPlan", has);
                v.add("text", p.get("company_name"));
                out.add(v);
            }
            return ApiServer.ok(out);
        });

        // getFamily -> a bare Family {result, config, data: FamilyList {parentInfo, childrenInfo}, message}:
        // the parent schedule (or this one) and the parent's children, "self" marking this one.
        s.route("GET new_site_schedules/{schedule_id}/family", r -> {
            JsonObject x = schedule(st, r, r.paramInt("schedule_id"));
            if (x == null) return ApiServer.fail(404, "工程が見つかりません。", null);
            int id = x.get("id").getAsInt();
            JsonObject parent = x.has("parent_id") && !x.get("parent_id").isJsonNull() ? st.get("site_schedules", x.get("parent_id").getAsInt()) : x;
            JsonArray parents = new JsonArray(), children = new JsonArray();
            parents.add(familyInfo(parent, id));
            for (JsonObject c : st.where("site_schedules", "parent_id", parent.get("id").getAsInt())) children.add(familyInfo(c, id));
            JsonObject data = new JsonObject();
            data.add("parentInfo", parents);
            data.add("childrenInfo", children);
            JsonObject o = ApiServer.ok(data);
            o.add("config", new JsonObject());
            o.add("message", JsonNull.INSTANCE);
            return o;
        });

        // getBeforeAfterConstruction -> ResponseData<BeforeAfter> from beforeId / afterIds.
        s.route("GET new_site_schedules/{schedule_id}/context", r -> {
            JsonObject x = schedule(st, r, r.paramInt("schedule_id"));
            if (x == null) return ApiServer.fail(404, "工程が見つかりません。", null);
            JsonArray before = new JsonArray(), after = new JsonArray();
            if (x.has("beforeId") && !x.get("beforeId").isJsonNull()) {
                JsonObject b = st.get("site_schedules", x.get("beforeId").getAsInt());
                if (b != null) before.add(beforeAfterInfo(b));
            }
            for (JsonElement e : arr(x, "afterIds")) {
                JsonObject a = st.get("site_schedules", e.getAsInt());
                if (a != null) after.add(beforeAfterInfo(a));
            }
            JsonObject data = new JsonObject();
            data.add("beforeInfo", before);
            data.add("afterInfo", after);
            return ApiServer.ok(data);
        });

        // getInspections -> ResponseData<List<Inspection>>: the site's inspections whose
        // site_schedule_id is this schedule, with the schedule's name and crew names filled in.
        s.route("GET sites/{site_id}/site_schedules/{schedule_id}/site_inspections", r -> {
            JsonObject site = site(st, r, r.paramInt("site_id"));
            JsonObject x = st.get("site_schedules", r.paramInt("schedule_id"));
            if (site == null || x == null || x.get("site_id").getAsInt() != site.get("id").getAsInt())
                return ApiServer.fail(404, "工程が見つかりません。", null);
            JsonObject sv = scheduleView(st, x, r.user);
            JsonArray out = new JsonArray();
            for (JsonObject i : st.where("site_inspections", "site_schedule_id", x.get("id").getAsInt())) {
                if (!Store.str(i, "site_id").equals(Store.str(site, "id"))) continue;
                JsonObject v = i.deepCopy();
                v.addProperty("site_schedule_name", Store.str(x, "name"));
                JsonArray crewNames = new JsonArray();
                for (JsonElement c : sv.getAsJsonArray("crews")) crewNames.add(c.getAsJsonObject().get("crew_name"));
                v.add("site_schedule_crew", crewNames);
                out.add(v);
            }
            return ApiServer.ok(out);
        });

        // Seen marks of one schedule item: GET (limit, 0 = all) -> ResponseData<List<Mitayo>>, POST marks
        // (again is a no-op), POST .../release removes the caller's mark.
        s.route("GET new_site_schedules/{schedule_id}/mitayo", r -> {
            JsonObject x = schedule(st, r, r.paramInt("schedule_id"));
            if (x == null) return ApiServer.fail(404, "工程が見つかりません。", null);
            return ApiServer.ok(mitayoList(st, "schedule", x.get("id").getAsInt(), r.queryInt("limit", 0)));
        });
        s.route("POST new_site_schedules/{schedule_id}/mitayo", r -> {
            JsonObject x = schedule(st, r, r.paramInt("schedule_id"));
            if (x == null) return ApiServer.fail(404, "工程が見つかりません。", null);
            return okMsg(mitayoView(st, addMitayo(st, "schedule", x.get("id").getAsInt(), r.user)), "見たよを付けました。");
        });
        s.route("POST new_site_schedules/{schedule_id}/mitayo/release", r -> {
            JsonObject x = schedule(st, r, r.paramInt("schedule_id"));
            if (x == null) return ApiServer.fail(404, "工程が見つかりません。", null);
            releaseMitayo(st, "schedule", x.get("id").getAsInt(), r.user);
            return okMsg(Collections.singletonMap("mitayo_count", mitayos(st, "schedule", x.get("id").getAsInt()).size()), "見たよを取り消しました。");
        });

        // The same for the whole process chart of a site ("my process chart").
        s.route("GET site_process/{site_id}/mitayo", r -> {
            JsonObject site = site(st, r, r.paramInt("site_id"));
            if (site == null) return ApiServer.fail(404, "現場が見つかりません。", null);
            return ApiServer.ok(mitayoList(st, "site_process", site.get("id").getAsInt(), r.queryInt("limit", 0)));
        });
        s.route("POST site_process/{site_id}/mitayo", r -> {
            JsonObject site = site(st, r, r.paramInt("site_id"));
            if (site == null) return ApiServer.fail(404, "現場が見つかりません。", null);
            return okMsg(mitayoView(st, addMitayo(st, "site_process", site.get("id").getAsInt(), r.user)), "見たよを付けました。");
        });
        s.route("POST site_process/{site_id}/mitayo/release", r -> {
            JsonObject site = site(st, r, r.paramInt("site_id"));
            if (site == null) return ApiServer.fail(404, "現場が見つかりません。", null);
            releaseMitayo(st, "site_process", site.get("id").getAsInt(), r.user);
            return okMsg(Collections.singletonMap("mitayo_count", mitayos(st, "site_process", site.get("id").getAsInt()).size()), "見たよを取り消しました。");
        });

        // Design documents of a schedule item -> ResponseData<List<SiteScheduleDocument>>, oldest first.
        s.route("GET new_site_schedules/{schedule_id}/documents", r -> {
            JsonObject x = schedule(st, r, r.paramInt("schedule_id"));
            if (x == null) return ApiServer.fail(404, "工程が見つかりません。", null);
            return ApiServer.ok(documentsOf(st, x.get("id").getAsInt()));
        });

        // postDoc: body NewSiteScheduleDocument {site_schedule_id, site_schedule_document: [NewMedia]}
        // -> ResponseData<Any> with the stored documents and a message.
        s.route("POST new_site_schedules/{schedule_id}/documents", r -> {
            JsonObject x = schedule(st, r, r.paramInt("schedule_id"));
            if (x == null) return ApiServer.fail(404, "工程が見つかりません。", null);
            JsonArray files = arr(r.json(), "site_schedule_document");
            if (files.size() == 0) return ApiServer.fail(400, "ファイルを選択してください。", null);
            for (JsonElement e : files)
                if (Store.str(e.getAsJsonObject(), "src") == null) return ApiServer.fail(400, "src がありません。", null);
            JsonArray out = new JsonArray();
            for (JsonElement e : files) {
                JsonObject f = e.getAsJsonObject();
                String src = Store.str(f, "src");
                String name = Store.str(f, "orig_src") != null ? Store.str(f, "orig_src") : src.substring(src.lastIndexOf('/') + 1);
                JsonObject m = media(src, Store.str(f, "thumb_src") != null ? Store.str(f, "thumb_src") : src, name, intOr(f, "size", 0), Store.str(f, "desc"));
                m.add("media_dir", f.get("media_dir") == null ? JsonNull.INSTANCE : f.get("media_dir"));
                JsonObject d = new JsonObject();
                d.add("site_schedule_id", x.get("id"));
                d.addProperty("is_image", "image".equals(Store.str(m, "file_type")));
                d.addProperty("created", now());
                d.addProperty("modified", now());
                d.add("modified_crew_id", r.user.get("current_crew_id"));
                d.add("original_date", JsonNull.INSTANCE);
                d.addProperty("output", false);
                d.add("upload_user_name", r.user.get("name"));
                d.add("media", m);
                d.add("comment", JsonNull.INSTANCE);
                JsonObject v = st.insert("schedule_documents", d).deepCopy();
                v.remove("site_schedule_id");
                out.add(v);
            }
            x.addProperty("modified", now());
            return okMsg(out, "設計資料を追加しました。");
        });

        // putDocComment: body [NewDocComment {id, comment}] -> ResponseData<Any> with a message;
        // every id must be a document of this schedule.
        s.route("PUT new_site_schedules/{schedule_id}/documents", r -> {
            JsonObject x = schedule(st, r, r.paramInt("schedule_id"));
            if (x == null) return ApiServer.fail(404, "工程が見つかりません。", null);
            JsonElement body = r.body.length == 0 ? new JsonArray() : JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8));
            if (!body.isJsonArray()) return ApiServer.fail(400, "コメントの一覧を送ってください。", null);
            for (JsonElement e : body.getAsJsonArray()) {
                JsonObject d = st.get("schedule_documents", intOr(e.getAsJsonObject(), "id", -1));
                if (d == null || d.get("site_schedule_id").getAsInt() != x.get("id").getAsInt())
                    return ApiServer.fail(404, "設計資料が見つかりません: " + e.getAsJsonObject().get("id"), null);
            }
            for (JsonElement e : body.getAsJsonArray()) {
                JsonObject d = st.get("schedule_documents", e.getAsJsonObject().get("id").getAsInt());
                d.add("comment", e.getAsJsonObject().get("comment"));
                d.addProperty("modified", now());
                d.add("modified_crew_id", r.user.get("current_crew_id"));
            }
            return okMsg(documentsOf(st, x.get("id").getAsInt()), "コメントを更新しました。");
        });

        // deleteDoc -> ResponseData<Any>; the document must belong to the schedule in the path.
        s.route("DELETE new_site_schedules/{schedule_id}/documents/{document_id}", r -> {
            JsonObject x = schedule(st, r, r.paramInt("schedule_id"));
            JsonObject d = st.get("schedule_documents", r.paramInt("document_id"));
            if (x == null || d == null || d.get("site_schedule_id").getAsInt() != x.get("id").getAsInt())
                return ApiServer.fail(404, "設計資料が見つかりません。", null);
            st.remove("schedule_documents", d.get("id").getAsInt());
            return okMsg(Collections.singletonMap("id", d.get("id").getAsInt()), "設計資料を削除しました。");
        });
    }

    // ---- schedules

    /** The site, if it exists and is in one of the caller's places; else null. */
    static JsonObject site(Store st, Req r, int id) {
        JsonObject site = st.get("sites", id);
        return site != null && userPlaceIds(st, r.user).contains(Store.str(site, "place_id")) ? site : null;
    }

    static JsonObject schedule(Store st, Req r, int id) {
        JsonObject x = st.get("site_schedules", id);
        return x != null && site(st, r, x.get("site_id").getAsInt()) != null ? x : null;
    }

    static List<JsonObject> schedulesOf(Store st, JsonObject site) {
        List<JsonObject> l = st.where("site_schedules", "site_id", Store.str(site, "id"));
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                String x = termBound(a, true), y = termBound(b, true);
                int c = (x == null ? "9999-12-31" : x).compareTo(y == null ? "9999-12-31" : y);
                return c != 0 ? c : Integer.compare(a.get("id").getAsInt(), b.get("id").getAsInt());
            }
        });
        return l;
    }

    /** First term start (or last term end) of a stored schedule, null when it has no terms. */
    static String termBound(JsonObject x, boolean start) {
        String out = null;
        for (JsonElement e : arr(x, "terms")) {
            String d = day(Store.str(e.getAsJsonObject(), start ? "start_at" : "end_at"));
            out = start ? minDate(out, d) : maxDate(out, d);
        }
        return out;
    }

    /** A stored schedule as ScheduleData: names, crews, partners, dates, family flags, seen marks, documents. */
    static JsonObject scheduleView(Store st, JsonObject x, JsonObject user) {
        JsonObject v = x.deepCopy();
        v.remove("crew_ids");
        v.remove("partner_ids");
        JsonObject site = st.get("sites", x.get("site_id").getAsInt());
        v.add("site_name", site.get("name"));
        v.addProperty("customer_name", Store.str(site.getAsJsonObject("owner"), "name"));
        defaults(v, "office_id", site.get("office_id") == null || site.get("office_id").isJsonNull() ? JsonNull.INSTANCE
                : new JsonPrimitive(Integer.valueOf(Store.str(site, "office_id"))));
        defaults(v, "office_name", site.get("office_name"));
        for (String f : new String[]{"manager_id", "manager_name", "manager_company_name", "tag_id", "tag_name", "parent_id",
                "detail", "beforeId", "start_at_time", "end_at_time"})
            defaults(v, f, JsonNull.INSTANCE);
        for (String f : new String[]{"change_due_date", "public_holiday", "sunday"}) defaults(v, f, new JsonPrimitive(false));
        for (String f : new String[]{"monday", "tuesday", "wednesday", "thursday", "friday", "saturday"})
            defaults(v, f, new JsonPrimitive(true));
        defaults(v, "afterIds", new JsonArray());
        defaults(v, "holidays", new JsonArray());
        JsonObject parent = v.get("parent_id").isJsonNull() ? null : st.get("site_schedules", v.get("parent_id").getAsInt());
        v.add("parent_name", parent == null ? JsonNull.INSTANCE : parent.get("name"));
        v.addProperty("status_name", label(st, "schedule_statuses", v.get("status").getAsInt()));
        v.addProperty("confirm_status_name", label(st, "schedule_confirm_statuses", v.get("confirm_status").getAsInt()));
        JsonArray terms = new JsonArray();
        for (JsonElement e : arr(x, "terms")) terms.add(term(e.getAsJsonObject(), x, false));
        v.add("terms", terms);
        JsonArray holidays = new JsonArray();
        for (JsonElement e : arr(x, "holidays")) holidays.add(term(e.getAsJsonObject(), x, true));
        v.add("holidays", holidays);
        v.addProperty("min_date", termBound(x, true));
        v.addProperty("max_date", termBound(x, false));
        JsonArray crews = new JsonArray();
        for (JsonElement e : arr(x, "crew_ids")) {
            JsonObject c = st.find("crews", "crew_id", e.getAsInt());
            if (c == null) continue;
            JsonObject u = st.get("users", c.get("user_id").getAsInt());
            JsonObject sc = new JsonObject();
            sc.add("crew_id", c.get("crew_id"));
            sc.add("crew_name", u == null ? c.get("name") : u.get("name"));
            sc.addProperty("company_id", c.get("company_id").getAsInt());
            sc.add("company_name", c.get("company_name"));
            sc.addProperty("thumb_src", Store.str(userMedia(st, u), "thumb_src"));
            crews.add(sc);
        }
        v.add("crews", crews);
        v.addProperty("crew_count", crews.size());
        JsonArray partners = new JsonArray();
        for (JsonElement e : arr(x, "partner_ids")) {
            JsonObject p = st.get("partners", e.getAsInt());
            if (p == null) continue;
            JsonObject pv = new JsonObject();
            pv.add("partner_id", p.get("id"));
            pv.add("company_id", p.get("company_id"));
            pv.add("company_name", p.get("company_name"));
            partners.add(pv);
        }
        v.add("partners", partners);
        v.addProperty("is_parent", !st.where("site_schedules", "parent_id", x.get("id").getAsInt()).isEmpty());
        String detail = Store.str(v, "detail");
        v.addProperty("has_detail", detail != null && !detail.isEmpty());
        v.addProperty("hasBalloon", detail != null && !detail.isEmpty());
        v.addProperty("exist_context", !v.get("beforeId").isJsonNull() || v.getAsJsonArray("afterIds").size() > 0);
        List<JsonObject> seen = mitayos(st, "schedule", x.get("id").getAsInt());
        v.addProperty("is_mitayo_done", mitayoDone(st, "schedule", x.get("id").getAsInt(), user));
        v.addProperty("mitayo_count", seen.size());
        v.addProperty("mitayo_user", mitayoUsers(st, seen));
        v.add("site_schedule_document", documentsOf(st, x.get("id").getAsInt()));
        return v;
    }

    private static JsonObject term(JsonObject t, JsonObject x, boolean holiday) {
        JsonObject v = t.deepCopy();
        v.add("site_schedule_id", x.get("id"));
        defaults(v, "start_at_time", JsonNull.INSTANCE);
        defaults(v, "end_at_time", JsonNull.INSTANCE);
        defaults(v, "memo", new JsonPrimitive(""));
        defaults(v, "is_holiday", new JsonPrimitive(holiday));
        defaults(v, "all_day", new JsonPrimitive(true));
        String a = day(Store.str(t, "start_at")), z = day(Store.str(t, "end_at"));
        v.addProperty("add_days", a == null || z == null ? 0 : ChronoUnit.DAYS.between(LocalDate.parse(a), LocalDate.parse(z)) + 1);
        return v;
    }

    private static JsonObject familyInfo(JsonObject x, int selfId) {
        JsonObject v = beforeAfterInfo(x);
        v.addProperty("self", x.get("id").getAsInt() == selfId);
        return v;
    }

    private static JsonObject beforeAfterInfo(JsonObject x) {
        JsonObject v = new JsonObject();
        v.add("id", x.get("id"));
        v.add("name", x.get("name"));
        v.addProperty("min_date", termBound(x, true));
        v.addProperty("max_date", termBound(x, false));
        return v;
    }

    /** Whether the crew has a schedule term (on any site) overlapping from..to. */
    static boolean crewBooked(Store st, int crewId, String from, String to) {
        if (from == null || to == null) return false;
        for (JsonObject x : st.list("site_schedules")) {
            boolean assigned = false;
            for (JsonElement e : arr(x, "crew_ids")) assigned |= e.getAsInt() == crewId;
            if (!assigned) continue;
            for (JsonElement e : arr(x, "terms")) {
                String a = day(Store.str(e.getAsJsonObject(), "start_at")), z = day(Store.str(e.getAsJsonObject(), "end_at"));
                if (a != null && z != null && a.compareTo(to) <= 0 && z.compareTo(from) >= 0) return true;
            }
        }
        return false;
    }

    static JsonArray milestonesOf(Store st, int siteId) {
        List<JsonObject> l = st.where("milestones", "site_id", siteId);
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) { return Store.str(a, "setting_date").compareTo(Store.str(b, "setting_date")); }
        });
        JsonArray out = new JsonArray();
        for (JsonObject m : l) {
            JsonObject v = new JsonObject();
            v.add("milestone_name_id", m.get("milestone_name_id"));
            v.add("setting_date", m.get("setting_date"));
            v.add("text", m.get("text"));
            out.add(v);
        }
        return out;
    }

    private static final String[] ROKUYOU = {"先勝", "友引", "先負", "仏滅", "大安", "赤口"};

    private static JsonArray days(Store st, JsonObject site, List<JsonObject> rows, String start, String end) {
        JsonArray out = new JsonArray();
        if (start == null || end == null) return out;
        Set<String> publicHolidays = new HashSet<>();
        for (JsonElement e : st.settings().getAsJsonArray("public_holidays")) publicHolidays.add(e.getAsString());
        JsonArray milestones = milestonesOf(st, site.get("id").getAsInt());
        String[] week = {"月", "火", "水", "木", "金", "土", "日"};
        LocalDate last = LocalDate.parse(end);
        int n = 0;
        for (LocalDate d = LocalDate.parse(start); !d.isAfter(last) && n < 731; d = d.plusDays(1), n++) {
            String ds = d.toString();
            JsonObject day = new JsonObject();
            day.addProperty("date", ds);
            day.addProperty("is_holiday", d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY || publicHolidays.contains(ds));
            // The chart prints the six-day label in two characters; the stand-in cycles them by day.
            day.addProperty("rokuyou", ROKUYOU[(int) Math.floorMod(d.toEpochDay(), 6L)]);
            day.addProperty("week", week[d.getDayOfWeek().getValue() - 1]);
            int count = 0;
            for (JsonObject v : rows)
                for (JsonElement t : v.getAsJsonArray("terms"))
                    if (Store.str(t.getAsJsonObject(), "start_at").compareTo(ds) <= 0 && Store.str(t.getAsJsonObject(), "end_at").compareTo(ds) >= 0) {
                        count++;
                        break;
                    }
            day.addProperty("schedule_count", count);
            JsonArray names = new JsonArray(), details = new JsonArray();
            for (JsonElement e : milestones) {
                JsonObject m = e.getAsJsonObject();
                if (!ds.equals(Store.str(m, "setting_date"))) continue;
                names.add(m.get("text"));
                JsonObject md = new JsonObject();
                md.add("id", m.get("milestone_name_id"));
                md.add("name", m.get("text"));
                details.add(md);
            }
            day.add("milestones", names);
            day.add("milestone_details", details);
            day.add("year_month", JsonNull.INSTANCE);
            out.add(day);
        }
        return out;
    }

    private static JsonArray statusCount(Store st, List<JsonObject> views) {
        JsonArray out = new JsonArray();
        for (JsonElement e : st.settings().getAsJsonArray("schedule_statuses")) {
            int id = e.getAsJsonObject().get("id").getAsInt(), n = 0;
            for (JsonObject v : views) if (v.get("status").getAsInt() == id) n++;
            JsonObject c = new JsonObject();
            c.addProperty("id", id);
            c.add("text", e.getAsJsonObject().get("name"));
            c.addProperty("count", n);
            out.add(c);
        }
        return out;
    }

    private static JsonObject range(String start, String end) {
        JsonObject o = new JsonObject();
        o.addProperty("start", start);
        o.addProperty("end", end);
        return o;
    }

    static JsonArray documentsOf(Store st, int scheduleId) {
        JsonArray out = new JsonArray();
        for (JsonObject d : st.where("schedule_documents", "site_schedule_id", scheduleId)) {
            JsonObject v = d.deepCopy();
            v.remove("site_schedule_id");
            out.add(v);
        }
        return out;
    }

    /** The name of code id in the settings list {id, name} called list, or null. */
    static String label(Store st, String list, int id) {
        for (JsonElement e : st.settings().getAsJsonArray(list))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return Store.str(e.getAsJsonObject(), "name");
        return null;
    }

    // ---- activity log (read by MessagesEndpoints' GET activities)

    /** Adds an "activities" entry of the site's place (kind schedules|info; MessagesEndpoints.activityView shows it). */
    static JsonObject logActivity(Store st, JsonObject site, String kind, String log) {
        JsonObject a = new JsonObject();
        a.addProperty("place_id", Integer.valueOf(Store.str(site, "place_id")));
        a.addProperty("kind", kind);
        a.add("site_id", site.get("id"));
        a.addProperty("log", log);
        a.addProperty("unread", true);
        a.addProperty("created", now());
        return st.insert("activities", a);
    }

    // ---- shared helpers of this stand-in's area files

    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    /** "2024/04/01", "2024-04-01" or "2024-04-01 09:00:00" -> "2024-04-01"; null or "" -> null. */
    static String day(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        String d = s.trim().replace('/', '-');
        if (d.length() > 10) d = d.substring(0, 10);
        return LocalDate.parse(d).toString();
    }

    static String minDate(String a, String b) { return a == null ? b : b == null || a.compareTo(b) <= 0 ? a : b; }

    static String maxDate(String a, String b) { return a == null ? b : b == null || a.compareTo(b) >= 0 ? a : b; }

    static JsonObject okMsg(Object data, String message) {
        JsonObject o = ApiServer.ok(data);
        o.addProperty("message", message);
        return o;
    }

    static int intOr(JsonObject o, String f, int dflt) {
        JsonElement e = o == null ? null : o.get(f);
        return e == null || e.isJsonNull() ? dflt : e.getAsInt();
    }

    /** A JSON array field, or an empty array. */
    static JsonArray arr(JsonObject o, String f) {
        JsonElement e = o == null ? null : o.get(f);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static void defaults(JsonObject v, String f, JsonElement value) {
        if (!v.has(f)) v.add(f, value);
    }

    /** The place of the caller's current crew (string, as crews store it). */
    static String currentPlaceId(Store st, JsonObject user) {
        JsonObject c = st.find("crews", "crew_id", Store.str(user, "current_crew_id"));
        return c == null ? null : Store.str(c, "place_id");
    }

    static JsonObject currentCrew(Store st, JsonObject user) { return st.find("crews", "crew_id", Store.str(user, "current_crew_id")); }

    static Set<String> userPlaceIds(Store st, JsonObject user) {
        Set<String> out = new HashSet<>();
        for (JsonObject c : st.where("crews", "user_id", Store.str(user, "id"))) out.add(Store.str(c, "place_id"));
        return out;
    }

    /** Media (domain.models.Media) for a stored file; type and mime type from the file name. */
    static JsonObject media(String src, String thumb, String name, long bytes, String desc) {
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        String type, mime;
        if (ext.matches("png|jpe?g|gif")) {
            type = "image";
            mime = "image/" + (ext.equals("jpg") ? "jpeg" : ext);
        } else if (ext.equals("pdf")) {
            type = "pdf";
            mime = "application/pdf";
        } else if (ext.matches("mp4|mov")) {
            type = "movie";
            mime = ext.equals("mp4") ? "video/mp4" : "video/quicktime";
        } else {
            type = "other";
            mime = "application/octet-stream";
        }
        JsonObject m = new JsonObject();
        m.add("category_id", JsonNull.INSTANCE);
        m.addProperty("file_size", bytes >= 1024 * 1024 ? String.format("%.1fMB", bytes / 1048576.0)
                : bytes >= 1024 ? (bytes / 1024) + "KB" : bytes + "B");
        m.addProperty("file_type", type);
        m.addProperty("is_broken", false);
        m.addProperty("mime_type", mime);
        m.addProperty("orig_src", name);
        m.addProperty("src", src);
        m.addProperty("thumb_src", thumb);
        m.addProperty("type", type);
        m.addProperty("desc", desc);
        m.addProperty("byte_size", bytes);
        m.add("media_dir", JsonNull.INSTANCE);
        m.addProperty("original_src", src);
        m.addProperty("is_equirectangular", false);
        return m;
    }

    /** The user's icon as Media: the profile's media if the user has a profile, else one from users.user_icon_url. */
    static JsonObject userMedia(Store st, JsonObject user) {
        JsonObject p = user == null ? null : st.find("profiles", "user_id", Store.str(user, "id"));
        if (p != null && p.get("media") != null && p.get("media").isJsonObject()) return p.getAsJsonObject("media");
        String src = user == null || Store.str(user, "user_icon_url") == null ? "http://media.invalid/avatar/default.png" : Store.str(user, "user_icon_url");
        return media(src, src, src.substring(src.lastIndexOf('/') + 1), 0, null);
    }

    // ---- seen marks ("seen_marks": target, target_id, user_id, created)

    static List<JsonObject> mitayos(Store st, String target, int id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : st.where("seen_marks", "target_id", id)) if (target.equals(Store.str(m, "target"))) out.add(m);
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) { return Store.str(b, "created").compareTo(Store.str(a, "created")); }
        });
        return out;
    }

    static boolean mitayoDone(Store st, String target, int id, JsonObject user) {
        for (JsonObject m : mitayos(st, target, id)) if (Store.str(m, "user_id").equals(Store.str(user, "id"))) return true;
        return false;
    }

    /** Marks target id as seen by the user; a second mark returns the first. */
    static JsonObject addMitayo(Store st, String target, int id, JsonObject user) {
        for (JsonObject m : mitayos(st, target, id)) if (Store.str(m, "user_id").equals(Store.str(user, "id"))) return m;
        JsonObject m = new JsonObject();
        m.addProperty("target", target);
        m.addProperty("target_id", id);
        m.add("user_id", user.get("id"));
        m.addProperty("created", now());
        return st.insert("seen_marks", m);
    }

    static void releaseMitayo(Store st, String target, int id, JsonObject user) {
        for (JsonObject m : mitayos(st, target, id))
            if (Store.str(m, "user_id").equals(Store.str(user, "id"))) st.remove("seen_marks", m.get("id").getAsInt());
    }

    /** Mitayo {user_name, created, user_icon: {media}}. */
    static JsonObject mitayoView(Store st, JsonObject m) {
        JsonObject u = st.get("users", m.get("user_id").getAsInt());
        JsonObject v = new JsonObject();
        v.addProperty("user_name", u == null ? "" : Store.str(u, "name"));
        v.add("created", m.get("created"));
        JsonObject icon = new JsonObject();
        icon.add("media", userMedia(st, u));
        v.add("user_icon", icon);
        return v;
    }

    /** Newest first; limit 0 (or less) = all. */
    static JsonArray mitayoList(Store st, String target, int id, int limit) {
        JsonArray out = new JsonArray();
        for (JsonObject m : mitayos(st, target, id)) {
            if (limit > 0 && out.size() >= limit) break;
            out.add(mitayoView(st, m));
        }
        return out;
    }

    /** The names of who has seen it, newest first, joined with "、" ("" when nobody). */
    static String mitayoUsers(Store st, List<JsonObject> seen) {
        StringBuilder b = new StringBuilder();
        for (JsonObject m : seen) {
            JsonObject u = st.get("users", m.get("user_id").getAsInt());
            if (u == null) continue;
            if (b.length() > 0) b.append("、");
            b.append(Store.str(u, "name"));
        }
        return b.toString();
    }
}
