// Stand-in for the app's API server (stubs/ only, NOT the product's server): what the shell asks
// when a screen opens (MainActivity's loadAppConfig and session load).
package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation entries the place may use (AppConfigViewModel.loadNavigates: "file-managers"
 * shows the drawer's file manager row) and the site display items of a place
 * (AppConfigRepository.getSiteDisplayItem: the general then the customer items).
 */
final class ShellEndpoints {
    private ShellEndpoints() {}

    static void register(ApiServer s) {
        final Store st = s.store();

        // AppConfigApiService.getNavigate -> bare List<Navigate> {"name"}: the current place's entries.
        s.route("GET appconfigs/navigate", r -> {
            String place = Store.str(SitesEndpoints.currentCrew(st, r.user), "place_id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : st.list("navigates")) {
                if (!place.equals(Store.str(n, "place_id"))) continue;
                JsonObject v = new JsonObject();
                v.add("name", n.get("name"));
                out.add(v);
            }
            return out;
        });

        // AppConfigApiService.getGeneralDisplayItem / getCustomerDisplayItem: query prime_contract_place
        // (optional; else the current place) -> ResponseData<List<SiteDisplayItem>>.
        s.route("GET general_default_site_display_items", r -> ApiServer.ok(displayItems(st, r, "general")));
        s.route("GET customer_default_site_display_items", r -> ApiServer.ok(displayItems(st, r, "customer")));
    }

    private static List<JsonObject> displayItems(Store st, Req r, String kind) {
        String place = r.query("prime_contract_place");
        if (place == null || place.isEmpty()) place = Store.str(SitesEndpoints.currentCrew(st, r.user), "place_id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject i : st.where("site_display_items", "kind", kind)) {
            if (!place.equals(Store.str(i, "place_id"))) continue;
            JsonObject v = i.deepCopy();
            v.remove("id");
            v.remove("kind");
            v.remove("place_id");
            out.add(v);
        }
        return out;
    }
}
