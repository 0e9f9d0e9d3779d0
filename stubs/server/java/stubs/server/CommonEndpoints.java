// Stand-in for the app's API server (stubs/ only, NOT the product's server): what the common screens ask.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A site's people are crews of "site_managers", "site_workers" and "site_casts" (rows with site_id,
 * crew_id); the app version limits are the settings minimum_app_version / latest_app_version.
 */
final class CommonEndpoints {
    private CommonEndpoints() {}

    static void register(ApiServer s) {
        final Store st = s.store();

        // SiteApiService.getSiteCrewList -> ListResponseData<ArrayList<Selection>>: each person of the
        // site once, as {id: crew id, text: "company　name", company_name}; the user select screen
        // shows the text without the company.
        s.route("GET sites/{site_id}/crews", r -> {
            if (st.get("sites", r.paramInt("site_id")) == null)
                return ApiServer.fail(404, "site not found", null);
            Set<Integer> ids = new LinkedHashSet<>();
            for (String col : new String[]{"site_managers", "site_workers", "site_casts"})
                for (JsonObject row : st.where(col, "site_id", r.param("site_id"))) ids.add(row.get("crew_id").getAsInt());
            List<JsonObject> out = new ArrayList<>();
            for (Integer id : ids) {
                JsonObject crew = st.get("crews", id);
                if (crew == null) continue;
                JsonObject user = Store.str(crew, "user_id") == null ? null : st.get("users", crew.get("user_id").getAsInt());
                String name = user != null ? Store.str(user, "name") : Store.str(crew, "name");
                JsonObject o = new JsonObject();
                o.addProperty("id", id);
                o.addProperty("text", Store.str(crew, "company_name") + "\u3000" + name);
                o.addProperty("company_name", Store.str(crew, "company_name"));
                o.addProperty("selected", false);
                out.add(o);
            }
            return ApiServer.page(out, 1, Math.max(1, out.size()));
        });

        // VersionCheckHelper (RouteActivity's gate, MainActivity's update offer); asked before sign-in.
        s.open("GET app_version", r -> {
            JsonObject o = new JsonObject();
            o.add("minimum_app_version", st.settings().get("minimum_app_version"));
            o.add("latest_app_version", st.settings().get("latest_app_version"));
            return o;
        });
    }
}
