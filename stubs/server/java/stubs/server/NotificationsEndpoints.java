// Stand-in for the app's API server (stubs/ only, NOT the product's server): notifications.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * NotificationApiService over "notifications" (user_id, status 0 unread / 1 read, function_id, the
 * Notification fields). GET unread_notifications/count is in AuthEndpoints and counts the same records,
 * so it falls as these are marked read. The function list of the filter is settings.notification_functions.
 */
final class NotificationsEndpoints {
    private NotificationsEndpoints() {}

    static void register(ApiServer s) {
        final Store st = s.store();

        // getNotifications: limit (20), page (0 or 1 = first), order ("asc"/"old"/"古い" in it = oldest
        // first, else newest first), keyword (message or comment), function_id, status[] (0/1),
        // notification_date_from / _to (yyyy-MM-dd or yyyy/MM/dd, inclusive)
        // -> ListResponseData<List<Notification>> of the caller's notifications, every place.
        s.route("GET notifications", r -> {
            int limit = r.queryInt("limit", 20), page = Math.max(1, r.queryInt("page", 1));
            String order = r.query("order"), keyword = r.query("keyword");
            Integer function = r.queryInt("function_id", null);
            List<Integer> status = r.queryInts("status[]");
            String from = SchedulesEndpoints.day(r.query("notification_date_from"));
            String to = SchedulesEndpoints.day(r.query("notification_date_to"));
            final boolean asc = order != null && (order.toLowerCase().contains("asc") || order.contains("old") || order.contains("古い"));
            List<JsonObject> hit = new ArrayList<>();
            for (JsonObject n : st.where("notifications", "user_id", Store.str(r.user, "id"))) {
                if (keyword != null && !keyword.isEmpty()
                        && !String.valueOf(Store.str(n, "message")).contains(keyword) && !String.valueOf(Store.str(n, "comment")).contains(keyword)) continue;
                if (function != null && function != -1 && !String.valueOf(function).equals(Store.str(n, "function_id"))) continue;
                if (!status.isEmpty() && !status.contains(n.get("status").getAsInt())) continue;
                String day = SchedulesEndpoints.day(Store.str(n, "created"));
                if (from != null && day.compareTo(from) < 0) continue;
                if (to != null && day.compareTo(to) > 0) continue;
                hit.add(n);
            }
            Collections.sort(hit, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    int c = Store.str(a, "created").compareTo(Store.str(b, "created"));
                    if (c == 0) c = Integer.compare(a.get("id").getAsInt(), b.get("id").getAsInt());
                    return asc ? c : -c;
                }
            });
            List<JsonObject> views = new ArrayList<>();
            for (JsonObject n : hit) views.add(view(n));
            return ApiServer.page(views, page, limit);
        });

        // getFunctions -> ResponseData<List<Selection>> {id, text}.
        s.route("GET select/function", r -> ApiServer.ok(st.settings().get("notification_functions")));

        // putNotification: body ReadBody {accept, id, all} -> ResponseData<Any>: status 1 (accept) or 0.
        s.route("PUT notifications/{notificationId}", r -> {
            JsonObject n = st.get("notifications", r.paramInt("notificationId"));
            if (n == null || !Store.str(n, "user_id").equals(Store.str(r.user, "id")))
                return ApiServer.fail(404, "通知が見つかりません。", null);
            JsonObject b = r.json();
            n.addProperty("status", !b.has("accept") || b.get("accept").getAsBoolean() ? 1 : 0);
            return SchedulesEndpoints.okMsg(view(n), "既読にしました。");
        });

        // putNotifications: body ReadBody {accept, all: true} -> ResponseData<Any> {count}: every
        // notification of the caller read (accept) or unread.
        s.route("PUT notifications", r -> {
            JsonObject b = r.json();
            if (!b.has("all") || !b.get("all").getAsBoolean()) return ApiServer.fail(400, "all が指定されていません。", null);
            int to = !b.has("accept") || b.get("accept").getAsBoolean() ? 1 : 0, count = 0;
            for (JsonObject n : st.where("notifications", "user_id", Store.str(r.user, "id"))) {
                if (n.get("status").getAsInt() != to) count++;
                n.addProperty("status", to);
            }
            return SchedulesEndpoints.okMsg(Collections.singletonMap("count", count), "すべて既読にしました。");
        });
    }

    /** Notification as the app reads it (without user_id / function_id). */
    private static JsonObject view(JsonObject n) {
        JsonObject v = n.deepCopy();
        v.remove("user_id");
        v.remove("function_id");
        return v;
    }
}
