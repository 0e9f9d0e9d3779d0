// Stand-in for the app's API server (stubs/ only, NOT the product's server): construction reports.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collections "construction_report_templates" (per place: id, place_id, text, details = line names),
 * "construction_reports" (Report without details) and "construction_report_details" (ReportDetail;
 * ordinal 1-based, kept contiguous per report; media as sent, URLs relative).
 */
final class ReportsEndpoints {
    private ReportsEndpoints() {}

    static void register(ApiServer s) {
        final Store st = s.store();

        // SiteReportApiService.getReportSummaryList: query limit (page optional)
        // -> ListResponseData<List<SiteReportSummary>>, newest first, image_count = lines with media.
        s.route("GET sites/{site_id}/construction_reports", r -> {
            int siteId = r.paramInt("site_id");
            if (st.get("sites", siteId) == null) return ApiServer.fail(404, "site not found", null);
            List<JsonObject> reports = st.where("construction_reports", "site_id", siteId);
            Collections.sort(reports, Comparator.comparing((JsonObject x) -> Store.str(x, "created")).thenComparing(x -> x.get("id").getAsInt()).reversed());
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject rep : reports) {
                JsonObject v = rep.deepCopy();
                v.remove("site_construction_report_template_id");
                int images = 0;
                for (JsonObject d : details(st, rep)) if (d.has("media") && d.get("media").isJsonObject()) images++;
                v.addProperty("image_count", images);
                out.add(v);
            }
            return ApiServer.page(out, r.queryInt("page", 1), r.queryInt("limit", 100));
        });

        // SiteReportApiService.getReportTemplateList: query site_id -> ListResponseData<List<SiteReportTemplate>> {id, text}.
        s.route("GET site_construction_report_templates", r -> {
            Integer siteId = r.queryInt("site_id", null);
            JsonObject site = siteId == null ? null : st.get("sites", siteId);
            if (site == null) return ApiServer.fail(404, "site not found", null);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : st.where("construction_report_templates", "place_id", Store.str(site, "place_id"))) {
                JsonObject v = new JsonObject();
                v.add("id", t.get("id"));
                v.add("text", t.get("text"));
                out.add(v);
            }
            return ApiServer.page(out, 1, Math.max(1, out.size()));
        });

        // SiteReportApiService.createReport: JSON NewReport {site_id, name, details (line names)?,
        // site_construction_report_template_id?} -> ResponseDataWithError<Report>. Lines: the given
        // names, else the template's, else one empty line (the editor needs a last line).
        s.route("POST sites/{site_id}/construction_reports", r -> {
            int siteId = r.paramInt("site_id");
            JsonObject site = st.get("sites", siteId);
            if (site == null) return ApiServer.fail(404, "site not found", null);
            JsonObject b = r.json();
            String name = Store.str(b, "name");
            if (name == null || name.trim().isEmpty())
                return ApiServer.fail(200, "報告書名を入力してください。", Collections.singletonMap("name", Collections.singletonList("required")));
            List<String> lines = new ArrayList<>();
            if (b.has("details") && b.get("details").isJsonArray())
                for (JsonElement e : b.getAsJsonArray("details")) lines.add(e.getAsString());
            String templateId = Store.str(b, "site_construction_report_template_id");
            if (templateId != null) {
                JsonObject t = st.get("construction_report_templates", Integer.parseInt(templateId));
                if (t == null || !Store.str(t, "place_id").equals(Store.str(site, "place_id")))
                    return ApiServer.fail(200, "テンプレートが見つかりません。",
                            Collections.singletonMap("site_construction_report_template_id", Collections.singletonList("invalid")));
                if (lines.isEmpty()) for (JsonElement e : t.getAsJsonArray("details")) lines.add(e.getAsString());
            }
            if (lines.isEmpty()) lines.add("");
            JsonObject crew = PhotosEndpoints.crew(st, r.user);
            String now = PhotosEndpoints.now();
            JsonObject rep = new JsonObject();
            rep.addProperty("site_id", siteId);
            rep.addProperty("name", name);
            rep.addProperty("created", now);
            rep.addProperty("modified", now);
            rep.add("created_crew_id", crew.get("crew_id"));
            rep.add("created_user_id", r.user.get("id"));
            rep.add("created_user_name", r.user.get("name"));
            rep.add("created_company_id", crew.get("company_id"));
            rep.add("created_company_name", crew.get("company_name"));
            rep.addProperty("site_construction_report_template_id", templateId == null ? null : Integer.valueOf(templateId));
            st.insert("construction_reports", rep);
            for (int i = 0; i < lines.size(); i++) {
                JsonObject d = new JsonObject();
                d.add("site_construction_report_id", rep.get("id"));
                d.addProperty("construction_name", lines.get(i));
                d.addProperty("ordinal", i + 1);
                d.addProperty("text", "");
                d.add("taken_date", null);
                d.addProperty("modified", now);
                d.add("media", null);
                st.insert("construction_report_details", d);
            }
            return ApiServer.ok(reportView(st, r, rep));
        });

        // SiteReportApiService.getReportDetailList -> ResponseData<Report> with its details in ordinal order.
        s.route("GET sites/{site_id}/construction_reports/{report_id}", r -> {
            JsonObject rep = report(st, r);
            return rep == null ? ApiServer.fail(404, "report not found", null) : ApiServer.ok(reportView(st, r, rep));
        });

        // SiteReportApiService.createDetail: JSON NewReportDetail {site_id, report_id, construction_name,
        // taken_date, media, ordinal} -> ResponseDataWithError<ReportDetail>. The line goes in at
        // ordinal (1..n+1, default n+1); later lines move down.
        s.route("POST sites/{site_id}/construction_reports/{report_id}/details", r -> {
            JsonObject rep = report(st, r);
            if (rep == null) return ApiServer.fail(404, "report not found", null);
            JsonObject b = r.json();
            List<JsonObject> lines = details(st, rep);
            int at = b.has("ordinal") && !b.get("ordinal").isJsonNull() ? b.get("ordinal").getAsInt() : lines.size() + 1;
            at = Math.max(1, Math.min(lines.size() + 1, at));
            JsonObject d = new JsonObject();
            d.add("site_construction_report_id", rep.get("id"));
            d.addProperty("construction_name", Store.str(b, "construction_name") == null ? "" : Store.str(b, "construction_name"));
            d.addProperty("text", "");
            d.addProperty("taken_date", Store.str(b, "taken_date"));
            d.addProperty("modified", PhotosEndpoints.now());
            d.add("media", PhotosEndpoints.stored(r, b.get("media")));
            st.insert("construction_report_details", d);
            lines.add(at - 1, d);
            renumber(lines);
            touch(rep);
            return ApiServer.ok(detailView(st, r, rep, d));
        });

        // SiteReportApiService.updateDetail: JSON UpdReportDetail {site_id, report_id, detail_id, ordinal,
        // construction_name, taken_date, text, media}; absent fields stay, an ordinal that differs moves
        // the line -> ResponseDataWithError<ReportDetail>.
        s.route("PUT sites/{site_id}/construction_reports/{report_id}/details/{detail_id}", r -> {
            JsonObject rep = report(st, r);
            JsonObject d = rep == null ? null : detail(st, r, rep);
            if (d == null) return ApiServer.fail(404, "report detail not found", null);
            JsonObject b = r.json();
            for (String f : new String[]{"construction_name", "taken_date", "text"})
                if (b.has(f) && !b.get(f).isJsonNull()) d.add(f, f.equals("taken_date") && b.get(f).getAsString().isEmpty() ? null : b.get(f));
            if (b.has("media") && b.get("media").isJsonObject()) d.add("media", PhotosEndpoints.stored(r, b.get("media")));
            if (b.has("ordinal") && !b.get("ordinal").isJsonNull() && b.get("ordinal").getAsInt() != d.get("ordinal").getAsInt()) {
                List<JsonObject> lines = details(st, rep);
                lines.remove(d);
                lines.add(Math.max(0, Math.min(lines.size(), b.get("ordinal").getAsInt() - 1)), d);
                renumber(lines);
            }
            d.addProperty("modified", PhotosEndpoints.now());
            touch(rep);
            return ApiServer.ok(detailView(st, r, rep, d));
        });

        // SiteReportApiService.deleteDetail -> ResponseDataWithError<Object> {"id": detail_id}; later lines move up.
        s.route("DELETE sites/{site_id}/construction_reports/{report_id}/details/{detail_id}", r -> {
            JsonObject rep = report(st, r);
            JsonObject d = rep == null ? null : detail(st, r, rep);
            if (d == null) return ApiServer.fail(404, "report detail not found", null);
            st.remove("construction_report_details", d.get("id").getAsInt());
            renumber(details(st, rep));
            touch(rep);
            return ApiServer.ok(Collections.singletonMap("id", d.get("id").getAsInt()));
        });

        // SiteReportApiService.changeDetailOrder: form sort_idx[] = every detail id of the report, in the
        // new order -> ResponseDataWithError<Object>: the details renumbered 1..n.
        s.route("PUT sites/{site_id}/construction_reports/{report_id}/sort", r -> {
            JsonObject rep = report(st, r);
            if (rep == null) return ApiServer.fail(404, "report not found", null);
            List<JsonObject> lines = details(st, rep);
            List<String> ids = r.forms("sort_idx[]");
            Set<String> have = new HashSet<>();
            for (JsonObject d : lines) have.add(Store.str(d, "id"));
            if (ids.size() != lines.size() || !have.equals(new HashSet<>(ids)))
                return ApiServer.fail(200, "並び順を保存できませんでした。", Collections.singletonMap("sort_idx", Collections.singletonList("must list every detail id once")));
            List<JsonObject> sorted = new ArrayList<>();
            for (String id : ids) sorted.add(st.get("construction_report_details", Integer.parseInt(id)));
            renumber(sorted);
            touch(rep);
            JsonArray out = new JsonArray();
            for (JsonObject d : sorted) out.add(detailView(st, r, rep, d));
            return ApiServer.ok(out);
        });
    }

    private static JsonObject report(Store st, Req r) {
        JsonObject rep = st.get("construction_reports", r.paramInt("report_id"));
        return rep != null && r.param("site_id").equals(Store.str(rep, "site_id")) ? rep : null;
    }

    private static JsonObject detail(Store st, Req r, JsonObject rep) {
        JsonObject d = st.get("construction_report_details", r.paramInt("detail_id"));
        return d != null && Store.str(rep, "id").equals(Store.str(d, "site_construction_report_id")) ? d : null;
    }

    /** The report's lines in ordinal order (live objects). */
    private static List<JsonObject> details(Store st, JsonObject rep) {
        List<JsonObject> out = st.where("construction_report_details", "site_construction_report_id", Store.str(rep, "id"));
        Collections.sort(out, Comparator.comparing((JsonObject d) -> d.get("ordinal").getAsInt()).thenComparing(d -> d.get("id").getAsInt()));
        return out;
    }

    private static void renumber(List<JsonObject> lines) {
        for (int i = 0; i < lines.size(); i++) lines.get(i).addProperty("ordinal", i + 1);
    }

    private static void touch(JsonObject rep) { rep.addProperty("modified", PhotosEndpoints.now()); }

    private static JsonObject reportView(Store st, Req r, JsonObject rep) {
        JsonObject v = rep.deepCopy();
        v.remove("site_construction_report_template_id");
        JsonArray lines = new JsonArray();
        for (JsonObject d : details(st, rep)) lines.add(detailView(st, r, rep, d));
        v.add("details", lines);
        return v;
    }

    /** ReportDetail; is_media_deleted when its photo (matched by src) is no longer among the site's photos. */
    private static JsonObject detailView(Store st, Req r, JsonObject rep, JsonObject d) {
        JsonObject v = d.deepCopy();
        boolean deleted = false;
        if (d.has("media") && d.get("media").isJsonObject()) {
            String src = Store.str(d.getAsJsonObject("media"), "src");
            deleted = true;
            for (JsonObject p : st.where("site_photos", "site_id", Store.str(rep, "site_id")))
                if (src != null && src.equals(Store.str(p.getAsJsonObject("media"), "src"))) deleted = false;
        }
        v.addProperty("is_media_deleted", deleted);
        v.add("media", PhotosEndpoints.mediaView(r, d.get("media")));
        return v;
    }
}
