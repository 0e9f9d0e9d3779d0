// Stand-in for the app's API server (stubs/ only, NOT the product's server): place messages, activity log, service messages.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * PlaceMessageApiService ("place_messages", with "events" to answer and the caller's answers in
 * "place_message_answers"), PlaceLogApiService ("activities", each pointing at a stored site, photo,
 * document, place message or the site's schedule) and EvralinMessageApiService ("evralin_messages").
 * dashboard=true (what the app always sends) lists the caller's current place; false lists every place
 * the caller belongs to. Service messages: dashboard=true lists those flagged "dashboard", false all.
 */
final class MessagesEndpoints {
    private MessagesEndpoints() {}

    static void register(ApiServer s) {
        final Store st = s.store();

        // getPlaceMessageList: dashboard -> ResponseData<List<PlaceMessage>>, newest first.
        s.route("GET place_messages", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject m : byNewest(st.list("place_messages")))
                if (inScope(st, r, Store.str(m, "place_id"))) l.add(placeMessageView(st, m, r.user));
            return ApiServer.ok(l);
        });

        // getPlaceMessage -> ResponseData<PlaceMessage>, the caller's answers in event.events.
        s.route("GET place_messages/{place_message_id}", r -> {
            JsonObject m = placeMessage(st, r, r.paramInt("place_message_id"));
            if (m == null) return ApiServer.fail(404, "ごあいさつが見つかりません。", null);
            return ApiServer.ok(placeMessageView(st, m, r.user));
        });

        // putInvitation: body NewEvent {events: [NewEventDetail], comment} -> ResponseData<Any> with the
        // message the attendance screen shows. Each entry is attended=1 or absented=1 (both = 400); an
        // event left out stays unanswered; a one-choice invitation (isChoice) takes one attendance at most.
        s.route("PUT place_messages/{place_message_id}/invitation", r -> {
            JsonObject m = placeMessage(st, r, r.paramInt("place_message_id"));
            if (m == null) return ApiServer.fail(404, "ごあいさつが見つかりません。", null);
            if (!m.get("isInvitation").getAsBoolean()) return ApiServer.fail(400, "招待のないごあいさつです。", null);
            JsonObject b = r.json();
            Map<Integer, String> answers = new HashMap<>();
            int attended = 0;
            for (JsonElement e : SchedulesEndpoints.arr(b, "events")) {
                JsonObject a = e.getAsJsonObject();
                int eventId = SchedulesEndpoints.intOr(a, "place_message_event_id", -1);
                if (event(m, eventId) == null) return ApiServer.fail(400, "この招待にない日程です: " + eventId, null);
                boolean yes = SchedulesEndpoints.intOr(a, "attended", 0) == 1, no = SchedulesEndpoints.intOr(a, "absented", 0) == 1;
                if (yes && no) return ApiServer.fail(400, "出席と欠席の両方は選べません。", null);
                if (!yes && !no) continue;
                answers.put(eventId, yes ? "attended" : "absented");
                if (yes) attended++;
            }
            if (m.get("isChoice").getAsBoolean() && attended > 1) return ApiServer.fail(400, "出席できる日程は一つだけです。", null);
            JsonObject row = answerOf(st, m, r.user);
            if (row == null) {
                row = new JsonObject();
                row.add("place_message_id", m.get("id"));
                row.add("user_id", r.user.get("id"));
                row.add("answers", new JsonObject());
                st.insert("place_message_answers", row);
            }
            for (Map.Entry<Integer, String> a : answers.entrySet()) row.getAsJsonObject("answers").addProperty(String.valueOf(a.getKey()), a.getValue());
            row.addProperty("comment", Store.str(b, "comment"));
            row.addProperty("modified", SchedulesEndpoints.now());
            return SchedulesEndpoints.okMsg(placeMessageView(st, m, r.user), "出欠を回答しました。");
        });

        // getPlaceLogList: dashboard, page (1-based, 20 a page) -> ListResponseData<List<PlaceLog>>, newest first.
        s.route("GET activities", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject a : byNewest(st.list("activities")))
                if (inScope(st, r, Store.str(a, "place_id"))) l.add(activityView(a));
            return ApiServer.page(l, Math.max(1, r.queryInt("page", 1)), 20);
        });

        // getEvralinMessages: dashboard -> ResponseData<List<EvralinMessage>>, newest first.
        s.route("GET evralin_messages", r -> {
            boolean dashboard = !"false".equals(r.query("dashboard"));
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject m : byNewest(st.list("evralin_messages"))) {
                if (dashboard && !m.get("dashboard").getAsBoolean()) continue;
                JsonObject v = new JsonObject();
                v.add("id", m.get("id"));
                v.add("content", m.get("content"));
                v.add("created", m.get("created"));
                v.add("displayDate", JsonNull.INSTANCE);
                l.add(v);
            }
            return ApiServer.ok(l);
        });
    }

    /** dashboard=true (or absent): the caller's current place; false: any of the caller's places. */
    private static boolean inScope(Store st, Req r, String placeId) {
        if ("false".equals(r.query("dashboard"))) return SchedulesEndpoints.userPlaceIds(st, r.user).contains(placeId);
        return placeId != null && placeId.equals(SchedulesEndpoints.currentPlaceId(st, r.user));
    }

    private static List<JsonObject> byNewest(List<JsonObject> l) {
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = Store.str(b, "created").compareTo(Store.str(a, "created"));
                return c != 0 ? c : Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt());
            }
        });
        return l;
    }

    /** A message of one of the caller's places, else null. */
    private static JsonObject placeMessage(Store st, Req r, int id) {
        JsonObject m = st.get("place_messages", id);
        Set<String> places = SchedulesEndpoints.userPlaceIds(st, r.user);
        return m != null && places.contains(Store.str(m, "place_id")) ? m : null;
    }

    private static JsonObject event(JsonObject m, int eventId) {
        for (JsonElement e : SchedulesEndpoints.arr(m, "events"))
            if (e.getAsJsonObject().get("place_message_event_id").getAsInt() == eventId) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject answerOf(Store st, JsonObject m, JsonObject user) {
        for (JsonObject a : st.where("place_message_answers", "place_message_id", m.get("id").getAsInt()))
            if (Store.str(a, "user_id").equals(Store.str(user, "id"))) return a;
        return null;
    }

    /** PlaceMessage: the stored fields, the caller's comment, and event.events with the caller's 0/1 answers. */
    static JsonObject placeMessageView(Store st, JsonObject m, JsonObject user) {
        JsonObject v = new JsonObject();
        for (String f : new String[]{"id", "content", "termStart", "startTime", "eventDate", "isInvitation", "isChoice", "attachedFile"})
            v.add(f, m.get(f));
        JsonObject answer = answerOf(st, m, user);
        v.add("comment", answer == null ? JsonNull.INSTANCE : answer.get("comment"));
        if (!m.get("isInvitation").getAsBoolean()) {
            v.add("event", JsonNull.INSTANCE);
            return v;
        }
        JsonArray events = new JsonArray();
        for (JsonElement e : SchedulesEndpoints.arr(m, "events")) {
            JsonObject ev = e.getAsJsonObject().deepCopy();
            String a = answer == null ? null : Store.str(answer.getAsJsonObject("answers"), Store.str(ev, "place_message_event_id"));
            ev.addProperty("unanswered", a == null ? 1 : 0);
            ev.addProperty("attended", "attended".equals(a) ? 1 : 0);
            ev.addProperty("absented", "absented".equals(a) ? 1 : 0);
            events.add(ev);
        }
        JsonObject event = new JsonObject();
        event.add("events", events);
        v.add("event", event);
        return v;
    }

    /**
     * PlaceLog. web_url names the kind (the app matches schedules, photos, place_messages, documents,
     * info, ieleco in it); kind_type_id is the site id, or the message id for place_messages;
     * mobile_search carries the photo / document id.
     */
    static JsonObject activityView(JsonObject a) {
        String kind = Store.str(a, "kind"), site = Store.str(a, "site_id");
        String photo = Store.str(a, "photo_id"), doc = Store.str(a, "document_id");
        JsonObject v = new JsonObject();
        v.add("id", a.get("id"));
        String url;
        if ("place_messages".equals(kind)) {
            v.add("kind_type_id", a.get("place_message_id"));
            url = "/place_messages/" + Store.str(a, "place_message_id");
        } else {
            v.add("kind_type_id", a.get("site_id"));
            url = "/sites/" + site + "/" + kind + ("photos".equals(kind) && photo != null ? "/" + photo : "")
                    + ("documents".equals(kind) && doc != null ? "/" + doc : "");
        }
        v.addProperty("web_url", url);
        v.addProperty("activity_class", "activity-" + kind);
        v.addProperty("place_id", a.get("place_id").getAsInt());
        v.add("log", a.get("log"));
        v.add("unread", a.get("unread"));
        v.add("created", a.get("created"));
        if ("photos".equals(kind) || "documents".equals(kind)) {
            JsonObject ms = new JsonObject();
            ms.add("statusId", a.get("status_id") == null ? JsonNull.INSTANCE : a.get("status_id"));
            ms.add("photoId", a.get("photo_id") == null ? JsonNull.INSTANCE : a.get("photo_id"));
            ms.add("docId", a.get("document_id") == null ? JsonNull.INSTANCE : a.get("document_id"));
            v.add("mobile_search", ms);
        } else {
            v.add("mobile_search", JsonNull.INSTANCE);
        }
        return v;
    }
}
