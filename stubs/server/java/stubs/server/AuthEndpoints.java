// Stand-in for the app's API server (stubs/ only, NOT the product's server): sign-in and session endpoints.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;

/** auth/*, device tokens, profile, app configs, current place, unread notification count. */
final class AuthEndpoints {
    private AuthEndpoints() {}

    static void register(ApiServer s) {
        final Store st = s.store();

        // AuthApiService.login: form username, password, devicetoken, device_number.
        // A wrong login is HTTP 200 with result=false; LoginActivity toasts the message.
        s.open("POST auth/login", r -> {
            JsonObject u = st.find("users", "login_id", r.form("username"));
            if (u == null || r.form("password") == null || !r.form("password").equals(Store.str(u, "password")))
                return ApiServer.fail(200, "ログインIDまたはパスワードが正しくありません。",
                        Collections.singletonMap("username", Collections.singletonList("ログインIDまたはパスワードが正しくありません。")));
            JsonObject data = new JsonObject();
            data.add("id", u.get("id"));
            data.add("name", u.get("name"));
            data.add("name_ja", u.get("name_ja"));
            data.add("token", tokenView(st, st.issueTokens(u.get("id").getAsInt(), r.form("device_number"))));
            return ApiServer.ok(data);
        });

        // AuthApiService.refreshToken: form grant_type=refresh_token, refresh_token. The old pair stops working.
        // A bad refresh token answers 400, not 401: a 401 would send the app's authenticator into a refresh loop.
        s.open("POST auth/refresh", r -> {
            JsonObject old = st.validToken("refresh", r.form("refresh_token"));
            if (!"refresh_token".equals(r.form("grant_type")) || old == null)
                return ApiServer.fail(400, "invalid refresh token", null);
            st.remove("tokens", old.get("id").getAsInt());
            return ApiServer.ok(tokenView(st, st.issueTokens(old.get("user_id").getAsInt(), Store.str(old, "device_number"))));
        });

        // AuthApiService.logout -> LogoutResponse {"result": String}; both tokens of the session stop working.
        s.route("POST auth/logout", r -> {
            st.remove("tokens", r.token.get("id").getAsInt());
            return Collections.singletonMap("result", "success");
        });

        // UserApiService.getUserInfo -> ResponseData<User>.
        s.route("GET auth/login", r -> ApiServer.ok(userView(st, r.user)));

        // UserApiService.putSwitchPlace: form crew_id, device_number -> ResponseDataWithError<User>.
        s.route("PUT current_place", r -> {
            String crewId = r.form("crew_id");
            JsonObject crew = crewId == null ? null : st.find("crews", "crew_id", crewId);
            if (crew == null || !Store.str(crew, "user_id").equals(Store.str(r.user, "id")))
                return ApiServer.fail(200, "所属していない事業所です。",
                        Collections.singletonMap("crew_id", Collections.singletonList("invalid crew_id")));
            r.user.addProperty("current_crew_id", crew.get("crew_id").getAsInt());
            return ApiServer.ok(userView(st, r.user));
        });

        // DeviceTokenService.addDeviceToken: form device_token, type (the app sends "3"); one row per user+token.
        s.route("POST device_tokens/add", r -> {
            String token = r.form("device_token");
            if (token == null || token.isEmpty()) return ApiServer.fail(400, "device_token is required", null);
            for (JsonObject d : st.where("device_tokens", "device_token", token))
                if (Store.str(d, "user_id").equals(Store.str(r.user, "id"))) return ApiServer.ok(d);
            JsonObject d = new JsonObject();
            d.add("user_id", r.user.get("id"));
            d.addProperty("device_token", token);
            d.addProperty("type", r.form("type"));
            return ApiServer.ok(st.insert("device_tokens", d));
        });

        // ProfileApiService.getProfile -> ResponseData<Profile>: the caller's profile plus its "crews".
        s.route("GET profiles", r -> {
            JsonObject p = st.find("profiles", "user_id", Store.str(r.user, "id"));
            if (p == null) return ApiServer.fail(404, "profile not found", null);
            JsonObject v = p.deepCopy();
            v.add("crews", crews(st, r.user));
            return ApiServer.ok(v);
        });

        // AppConfigApiService.getSitesAppConfig: query appName, prime_contract_place (optional)
        // -> AppConfigResponse {"configs": ...}; a place-specific row wins over the general one.
        s.route("GET appconfigs", r -> {
            JsonObject hit = null;
            for (JsonObject c : st.where("appconfigs", "app_name", r.query("appName"))) {
                String place = Store.str(c, "prime_contract_place");
                if (place == null && hit == null) hit = c;
                else if (place != null && place.equals(r.query("prime_contract_place"))) hit = c;
            }
            if (hit == null) return ApiServer.fail(404, "unknown appName: " + r.query("appName"), null);
            return Collections.singletonMap("configs", hit.get("configs"));
        });

        // NotificationApiService.getUnreadCount -> bare {"count": n}: the caller's notifications with status 0.
        s.route("GET unread_notifications/count", r -> Collections.singletonMap("count", unread(st, r.user)));
    }

    /** Token as the app reads it (domain.models.Token). */
    static JsonObject tokenView(Store st, JsonObject t) {
        JsonObject o = new JsonObject();
        o.add("id_token", t.get("access_token"));
        o.add("refresh_token", t.get("refresh_token"));
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", st.accessTtl());
        return o;
    }

    /** The user as domain.models.User: stored fields without the password, plus crews and unread count. */
    static JsonObject userView(Store st, JsonObject u) {
        JsonObject v = u.deepCopy();
        v.remove("password");
        v.add("crews", crews(st, u));
        v.addProperty("unread_notification_count", unread(st, u));
        return v;
    }

    static JsonArray crews(Store st, JsonObject u) {
        JsonArray a = new JsonArray();
        for (JsonObject c : st.where("crews", "user_id", Store.str(u, "id"))) a.add(c);
        return a;
    }

    static int unread(Store st, JsonObject u) {
        int n = 0;
        for (JsonObject x : st.where("notifications", "user_id", Store.str(u, "id"))) if ("0".equals(Store.str(x, "status"))) n++;
        return n;
    }
}
