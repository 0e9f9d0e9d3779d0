// Stand-in for the app's API server (stubs/ only, NOT the product's server): account settings and the licence text.
package stubs.server;

import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ProfileApiService.editProfile (GET profiles is in AuthEndpoints) and, without a token, the
 * open-source licence text stubs/server/licenses.txt as text/plain at /licenses.txt (the settings'
 * licence page fetches it with its own OkHttp client).
 */
final class ProfileEndpoints {
    private ProfileEndpoints() {}

    private static final String[] SETTINGS = {"evralin_valuable_mail_enabled", "mail_enabled",
            "day_before_mail", "three_days_before_mail", "one_week_before_mail", "notice_time",
            "milestone_day_before_mail", "milestone_three_days_before_mail", "milestone_one_week_before_mail", "milestone_notice_time",
            "username", "user_email", "user_first_name", "user_last_name", "user_tel1", "user_tel2", "user_tel3", "img_original", "avatar_media", "media"};

    static void register(ApiServer s) {
        final Store st = s.store();

        // editProfile: path id (the profile's id), body NewProfile -> EditedProfileResponse {result, data:
        // the stored profile with its crews, message, errors: {field: message}}. Every setting sent is
        // stored; password / re-password change the sign-in password when not empty (equal, 8+ chars).
        s.route("PUT profiles/{id}", r -> {
            JsonObject p = st.find("profiles", "user_id", Store.str(r.user, "id"));
            if (p == null || !Store.str(p, "id").equals(r.param("id"))) return ApiServer.fail(404, "プロフィールが見つかりません。", null);
            JsonObject b = r.json();
            Map<String, String> errors = new LinkedHashMap<>();
            for (String f : new String[]{"user_last_name", "user_first_name", "user_email"})
                if (b.has(f) && (b.get(f).isJsonNull() || b.get(f).getAsString().trim().isEmpty())) errors.put(f, "入力してください。");
            if (!errors.containsKey("user_email") && b.has("user_email") && !b.get("user_email").getAsString().matches("[^@\\s]+@[^@\\s]+"))
                errors.put("user_email", "メールアドレスの形式が正しくありません。");
            String password = Store.str(b, "password"), again = Store.str(b, "re-password");
            boolean newPassword = password != null && !password.isEmpty();
            if (newPassword && password.length() < 8) errors.put("password", "8文字以上で入力してください。");
            else if (newPassword && !password.equals(again)) errors.put("re-password", "パスワードが一致しません。");
            if (!errors.isEmpty()) return ApiServer.fail(200, "入力内容に誤りがあります。", errors);
            for (String f : SETTINGS) if (b.has(f)) p.add(f, b.get(f));
            if (newPassword) r.user.addProperty("password", password);
            r.user.addProperty("name", Store.str(p, "user_last_name") + " " + Store.str(p, "user_first_name"));
            r.user.add("user_email", p.get("user_email"));
            JsonObject v = p.deepCopy();
            // NewProfile's id and user_id are strings: the screens read the answer back through Gson
            // from an untyped map, where a JSON number would come back as "1.0".
            v.addProperty("id", Store.str(p, "id"));
            v.addProperty("user_id", Store.str(p, "user_id"));
            v.add("crews", AuthEndpoints.crews(st, r.user));
            JsonObject o = ApiServer.ok(v);
            o.addProperty("message", "設定を保存しました。");
            return o;
        });

        // The licence text, plain, no token; answered beside the JSON router on the same server.
        s.context("/licenses.txt", ex -> {
                Path file = Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json")).resolveSibling("licenses.txt");
                byte[] bytes = Files.readAllBytes(file);
                ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                ex.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(bytes);
                }
            });
    }
}
