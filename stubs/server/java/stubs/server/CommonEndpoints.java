// Stand-in for the app's API server (stubs/ only, NOT the product's server): what the common screens ask.
package stubs.server;

import com.google.gson.JsonObject;

/**
 * The app version limits, from the settings minimum_app_version / latest_app_version. (A site's
 * people for the user select screen, GET sites/{site_id}/crews, are served by CommentsEndpoints.)
 */
final class CommonEndpoints {
    private CommonEndpoints() {}

    static void register(ApiServer s) {
        final Store st = s.store();

        // VersionCheckHelper (RouteActivity's gate, MainActivity's update offer); asked before sign-in.
        s.open("GET app_version", r -> {
            JsonObject o = new JsonObject();
            o.add("minimum_app_version", st.settings().get("minimum_app_version"));
            o.add("latest_app_version", st.settings().get("latest_app_version"));
            return o;
        });
    }
}
