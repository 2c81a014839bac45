// Stand-in for the app's backend: events (event/*, cache/getEvents, search/searchEvents, announcement),
// their members, photos (photo/*), comments and likes. An event row is {id, basic_info (EventBasicInfo),
// location, categories, introduction_images, join_code, is_recommend, create_time}; its tickets and
// draw are rows of their own tables.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static stubserver.StubServer.route;
import static stubserver.Store.*;

class Events {
    static boolean isMember(JsonObject ue) { String a = s(ue, "action"); return "join".equals(a) || "organize".equals(a); }
    static JsonObject basic(JsonObject ev) { return o(ev, "basic_info"); }
    static int organizer(JsonObject ev) { return n(basic(ev), "organizer"); }
    static boolean cancelled(JsonObject ev) { return "cancelled".equalsIgnoreCase(s(basic(ev), "status")); }
    static boolean ended(JsonObject ev) { Date end = parse(s(basic(ev), "end_time")); return end != null && end.before(new Date()); }
    static boolean started(JsonObject ev) { Date st = parse(s(basic(ev), "start_time")); return st == null || !st.after(new Date()); }
    static boolean listed(JsonObject ev) { return !"private".equals(s(basic(ev), "type")) && !cancelled(ev); }
    static boolean recommended(JsonObject ev) { return ev.has("is_recommend") && ev.get("is_recommend").getAsBoolean(); }

    static JsonObject userEvent(int uid, int eid) {
        return t("user_event").first(ue -> n(ue, "user_id") == uid && n(ue, "event_id") == eid);
    }

    static JsonObject setAction(int uid, JsonObject ev, String action) {
        JsonObject ue = userEvent(uid, n(ev, "id"));
        if (ue == null) ue = t("user_event").add(obj("user_id", uid, "event_id", n(ev, "id"), "join_code", n(ev, "join_code")));
        ue.addProperty("action", action);
        ue.addProperty("status", cancelled(ev) ? "cancelled" : "active");
        ue.addProperty("update_time", now());
        return ue;
    }

    /** How many events the user has joined or organized. */
    static int participated(int uid) { return t("user_event").find(ue -> n(ue, "user_id") == uid && isMember(ue)).size(); }

    static List<JsonObject> members(int eid) {
        return t("user_event").find(ue -> n(ue, "event_id") == eid && isMember(ue));
    }

    /** The EventDetail the app parses, as the viewer sees it. */
    static JsonObject detail(JsonObject ev, int viewer) {
        int id = n(ev, "id");
        List<JsonObject> members = members(id), comments = t("comments").find(c -> n(c, "event_id") == id);
        List<JsonObject> announcements = t("announcements").find(a -> n(a, "event_id") == id);
        JsonObject review = t("event_reviews").first(x -> n(x, "event_id") == id && n(x, "user_id") == viewer);
        Date start = parse(s(basic(ev), "start_time"));
        return obj("basic_info", basic(ev), "location", ev.get("location"), "is_recommend", recommended(ev),
                "introduction_images", ev.has("introduction_images") ? ev.get("introduction_images") : new JsonArray(),
                "categories", arr(ints(ev.get("categories")).stream().map(c -> t("categories").get(c)).filter(c -> c != null).collect(Collectors.toList())),
                "invited_friends", arr(t("user_event").find(ue -> n(ue, "event_id") == id && "invite".equals(s(ue, "action"))).stream().map(ue -> obj("basic_info", pub(n(ue, "user_id")))).collect(Collectors.toList())),
                "organizer", pub(organizer(ev)),
                "attendee", arr(members.stream().map(ue -> pub(n(ue, "user_id"))).collect(Collectors.toList())),
                "attendee_count", members.size(),
                "latest_announcement", announcements.isEmpty() ? null : announcements.get(announcements.size() - 1),
                "draw", Misc.drawView(t("draws").first(x -> n(x, "event_id") == id), viewer),
                "photo_count", t("photos").find(p -> n(p, "event_id") == id).size(),
                "comment_count", comments.size(),
                "latest_comment", arr(reverse(comments).stream().limit(3).map(Events::comment).collect(Collectors.toList())),
                "is_member", members.stream().anyMatch(ue -> n(ue, "user_id") == viewer),
                "ticket_details", arr(Misc.tickets(id)),
                "left_days", start == null ? 0 : Math.max(0, (start.getTime() - System.currentTimeMillis()) / 86400000L),
                "join_code", n(ev, "join_code"),
                "server_current_time", System.currentTimeMillis(),
                "review_up_count", t("event_reviews").find(x -> n(x, "event_id") == id && x.get("review_result").getAsBoolean()).size(),
                "review", review);
    }

    static JsonObject ueDetail(JsonObject ue, int viewer) {
        return obj("basic_info", ue, "event_detail", detail(t("events").get(n(ue, "event_id")), viewer));
    }

    /** An event as a UserEventDetail for a viewer who need not be in it (the row's id is the event's); extra keys go into its basic_info. */
    static JsonObject listing(JsonObject ev, int viewer, Object... extra) {
        return obj("basic_info", merge(obj("id", n(ev, "id"), "user_id", viewer, "event_id", n(ev, "id")), obj(extra)), "event_detail", detail(ev, viewer));
    }

    static JsonObject comment(JsonObject c) {
        return obj("id", n(c, "id"), "event_id", n(c, "event_id"), "content", s(c, "content"), "create_time", s(c, "create_time"),
                "user", pub(n(c, "user_id")), "to_user", pub(n(c, "to_id")));
    }

    static JsonObject photo(JsonObject p, int viewer) {
        int id = n(p, "id");
        List<JsonObject> reviews = t("photo_reviews").find(x -> n(x, "resource_id") == id);
        return merge(p.deepCopy(), obj("upload_user", pub(Integer.parseInt(s(p, "upload_user_id"))),
                "like_count", reviews.stream().filter(x -> n(x, "review_result") == 1).count(),
                "unlike_count", reviews.stream().filter(x -> n(x, "review_result") != 1).count(),
                "comment_count", t("photo_comments").find(c -> n(c, "resource_id") == id).size(),
                "review", reviews.stream().filter(x -> n(x, "user_id") == viewer).findFirst().orElse(null)));
    }

    /** Public events, newest first, that pass the filter. */
    static List<JsonObject> listedEvents(Predicate<JsonObject> filter) {
        return reverse(t("events").find(ev -> listed(ev) && filter.test(ev)));
    }

    static JsonObject eventsResponse(List<JsonObject> evs, StubServer.Req r) {
        int me = r.myId();
        return obj("count", evs.size(), "events", arr(page(evs, r).stream().map(ev -> detail(ev, me)).collect(Collectors.toList())));
    }

    /** A tag matches an event tagged with it (tag/addTag), one of its categories, or its title. */
    static boolean hasTag(JsonObject ev, String tag) {
        if (tag == null || tag.isEmpty()) return true;
        int id = n(ev, "id");
        return t("object_tags").values().stream().anyMatch(x -> n(x, "object_id") == id && "event".equals(s(x, "type")) && tag.equals(s(x, "name")))
                || ints(ev.get("categories")).stream().anyMatch(c -> t("categories").get(c) != null && tag.equals(s(t("categories").get(c), "name")))
                || String.valueOf(s(basic(ev), "title")).contains(tag);
    }

    /** My events (not quit or rejected), with my invites: the GetEventsNotificationResponse. */
    static JsonObject personal(int me, Predicate<JsonObject> events, Predicate<JsonObject> invites, StubServer.Req r, boolean paged) {
        List<JsonObject> ues = reverse(t("user_event").find(ue -> n(ue, "user_id") == me && !"quit".equals(s(ue, "action"))
                && !"reject".equals(s(ue, "action")) && t("events").get(n(ue, "event_id")) != null && events.test(t("events").get(n(ue, "event_id")))));
        List<JsonObject> invs = Social.myInvites(me, invites);
        return obj("count", ues.size() + invs.size(), "event_count", ues.size(), "invite_count", invs.size(),
                "user_events", arr((paged ? page(ues, r) : ues).stream().map(ue -> ueDetail(ue, me)).collect(Collectors.toList())), "user_invites", arr(invs));
    }

    static void register() {
        route("event/getEventDetail", r -> {
            JsonObject ev = t("events").get(r.i("id", 0));
            return ev == null ? "[]" : detail(ev, r.myId());
        });

        route("event/getEventDetailByCode", r -> {
            int code = r.i("code", -1);
            JsonObject ev = t("events").first(x -> n(x, "join_code") == code && !cancelled(x));
            return ev == null ? "[]" : detail(ev, r.myId());
        });

        route("event/saveEvent", r -> {
            JsonObject me = r.me();
            if (me == null) return "[]";
            JsonObject info = r.contentType.startsWith("multipart/") ? new JsonObject() : r.json();
            for (Multipart.Part p : r.parts()) if (p.filename == null) info.add(p.name, parseJson(p.text()));
            JsonObject b = fixDates(o(info, "basic_info"));
            int myId = n(me, "id"), id = n(b, "id");
            JsonObject ev = id > 0 ? t("events").get(id) : null;
            if (id > 0 && (ev == null || organizer(ev) != myId)) return "[]";
            boolean created = ev == null;
            if (created) {
                ev = t("events").add(obj("join_code", freshCode(), "create_time", now(), "introduction_images", new JsonArray(), "basic_info", obj("status", "active")));
            }
            b.addProperty("id", n(ev, "id"));
            b.addProperty("organizer", myId);
            merge(basic(ev), b);
            // phone_required comes as "1"/"0" (or "true"/"false"): kept as a flag, answered "true"/"false"
            if (b.has("phone_required")) basic(ev).addProperty("phone_required", String.valueOf("1".equals(s(b, "phone_required")) || "true".equalsIgnoreCase(s(b, "phone_required"))));
            ev.add("basic_info", basic(ev));
            String image = s(info, "image");
            for (Multipart.Part p : r.parts()) if (p.filename != null && p.data.length > 0) image = Images.save(p);
            if (image != null && (Images.exists(image) || image.startsWith("http"))) {
                basic(ev).addProperty("image", image);
                ev.add("introduction_images", arr(java.util.Collections.singletonList(image)));
            }
            if (info.has("location") && info.get("location").isJsonObject()) ev.add("location", info.get("location"));
            if (info.has("categories")) ev.add("categories", arr(ints(info.get("categories"))));
            JsonObject mine = setAction(myId, ev, "organize");
            for (int friend : ints(info.get("invited_friends"))) invite(me, ev, friend);
            return ueDetail(mine, myId);
        });

        route("event/updateUserEvent", r -> {
            JsonObject b = r.json(), ev = t("events").get(n(b, "event_id"));
            int uid = n(b, "user_id");
            String action = s(b, "action");
            if (ev == null || user(uid) == null || action == null) return "[]";
            JsonObject ue = userEvent(uid, n(ev, "id"));
            switch (action) {
                case "join":
                    if (cancelled(ev) || ended(ev)) return "[]";
                    int max = n(basic(ev), "max_people");
                    if (ue != null && isMember(ue)) break;
                    if (max > 0 && members(n(ev, "id")).size() >= max) return "[]";
                    ue = setAction(uid, ev, "join");
                    break;
                case "quit": case "reject":
                    if (ue == null || "organize".equals(s(ue, "action"))) return "[]";
                    ue = setAction(uid, ev, action);
                    break;
                case "cancel":
                    if (organizer(ev) != uid) return "[]";
                    basic(ev).addProperty("status", "cancelled");
                    for (JsonObject x : t("user_event").find(x -> n(x, "event_id") == n(ev, "id"))) x.addProperty("status", "cancelled");
                    ue = userEvent(uid, n(ev, "id"));
                    break;
                default:
                    ue = setAction(uid, ev, action);
            }
            return ueDetail(ue, uid);
        });

        route("event/inviteFriends", r -> {
            JsonObject me = r.me(), ev = t("events").get(n(r.json(), "event_id"));
            if (me == null || ev == null) return obj("success", false);
            for (int friend : ints(r.json().get("invited_friends"))) invite(me, ev, friend);
            return obj("success", true);
        });

        route("cache/getEvents", r -> {
            String tag = r.method.equals("POST") ? s(r.json(), "tag") : r.p("tag");
            return eventsResponse(listedEvents(ev -> hasTag(ev, tag)), r);
        });

        route("event/getTagEvents", r -> {
            JsonObject tag = t("tags").get(r.i("tagId", 0));
            List<JsonObject> evs = tag == null ? new ArrayList<>() : listedEvents(ev -> hasTag(ev, s(tag, "name")));
            int me = r.myId();
            return obj("count", evs.size(), "event_count", evs.size(), "invite_count", 0, "user_invites", new JsonArray(),
                    "user_events", arr(page(evs, r).stream().map(ev -> listing(ev, me)).collect(Collectors.toList())));
        });

        route("search/searchEvents", r -> {
            String key = s(r.json(), "key"), k = key == null ? "" : key.trim();
            if (!k.isEmpty()) t("searches").add(obj("user_id", r.myId(), "key", k, "create_time", now()));
            return eventsResponse(listedEvents(ev -> (s(basic(ev), "title") + " " + s(basic(ev), "description") + " " + s(basic(ev), "location")).contains(k) || hasTag(ev, k)), r);
        });

        route("event/getPromotionEvents", r -> {
            int me = r.myId();
            List<JsonObject> evs = listedEvents(ev -> recommended(ev) && !ended(ev));
            return obj("count", evs.size(), "event_count", evs.size(), "invite_count", 0, "user_invites", new JsonArray(),
                    "user_events", arr(evs.stream().map(ev -> listing(ev, me, "action", "promotion", "status", "active")).collect(Collectors.toList())));
        });

        route("event/getPersonalEventsExt", r -> {
            JsonObject me = r.me();
            if (me == null) return "[]";
            boolean finished = "finish".equals(r.p("status"));
            return personal(n(me, "id"), ev -> (ended(ev) || cancelled(ev)) == finished, inv -> Social.inviteEnded(inv) == finished, r, false);
        });

        route("event/getPersonalEvents", r -> {
            JsonObject me = r.me();
            return me == null ? "[]" : personal(n(me, "id"), ev -> true, inv -> true, r, true);
        });

        route("event/getEventHistory", r -> {
            int me = r.myId(), uid = r.i("user_id", me);
            boolean common = r.i("commonOnly", 0) == 1;
            List<JsonObject> ues = reverse(t("user_event").find(ue -> n(ue, "user_id") == uid && isMember(ue)
                    && (!common || (userEvent(me, n(ue, "event_id")) != null && isMember(userEvent(me, n(ue, "event_id")))))));
            return obj("conut", ues.size(), "user_events", arr(page(ues, r).stream().map(ue -> ueDetail(ue, me)).collect(Collectors.toList())));
        });

        route("event/getFavourite", r -> {
            int me = r.myId();
            List<JsonObject> liked = reverse(t("event_reviews").find(x -> n(x, "user_id") == me && x.get("review_result").getAsBoolean()));
            return arr(page(liked, r).stream().filter(x -> t("events").get(n(x, "event_id")) != null).map(x -> {
                JsonObject ue = userEvent(me, n(x, "event_id"));
                return ue != null ? ueDetail(ue, me) : listing(t("events").get(n(x, "event_id")), me);
            }).collect(Collectors.toList()));
        });

        route("event/reviewEvent", r -> {
            JsonObject b = r.json(), me = r.me();
            if (me == null || t("events").get(n(b, "event_id")) == null) return obj("success", false);
            int eid = n(b, "event_id"), uid = n(me, "id");
            JsonObject x = t("event_reviews").first(v -> n(v, "event_id") == eid && n(v, "user_id") == uid);
            if (x == null) x = t("event_reviews").add(obj("event_id", eid, "user_id", uid));
            x.addProperty("review_result", b.has("review_result") && (b.get("review_result").getAsString().equals("true") || b.get("review_result").getAsString().equals("1")));
            return obj("success", true);
        });

        route("event/getProcessingEvents", r -> {
            int me = r.myId();
            List<JsonObject> evs = t("user_event").find(ue -> n(ue, "user_id") == me && isMember(ue)).stream().map(ue -> t("events").get(n(ue, "event_id")))
                    .filter(ev -> ev != null && !cancelled(ev) && started(ev) && !ended(ev)).collect(Collectors.toList());
            return obj("count", evs.size(), "events", arr(evs.stream().map(Events::basic).collect(Collectors.toList())));
        });

        route("event/getEventAttendeeList", r -> {
            List<JsonObject> users = members(r.i("event_id", 0)).stream().map(ue -> user(n(ue, "user_id"))).collect(Collectors.toList());
            return obj("count", users.size(), "attendeeList", arr(page(users, r).stream().map(u -> obj("id", n(u, "id"), "name", s(u, "name"), "image", s(u, "image"))).collect(Collectors.toList())));
        });

        route("event/shareToSocialPlatform", r -> {
            JsonObject me = r.me(), ev = t("events").get(r.i("event_id", 0));
            if (me == null || ev == null) return "[]";
            String image = null;
            for (Multipart.Part p : r.parts()) if (p.name.equals("image") && p.data.length > 0) image = Images.save(p);
            JsonObject share = t("shares").add(obj("event_id", n(ev, "id"), "user_id", n(me, "id"), "image", image, "photos", parseJson(r.part("photos")),
                    "comment", r.part("comment"), "platform", r.part("platform"), "create_time", now()));
            share.addProperty("url", String.valueOf(n(share, "id")));
            return obj("id", n(share, "id"), "url", s(share, "url"));
        });

        // photos
        route("event/getEventPhotos", r -> {
            int eid = r.i("event_id", 0), me = r.myId();
            List<JsonObject> photos = reverse(t("photos").find(p -> n(p, "event_id") == eid));
            return obj("count", photos.size(), "photos", arr(photos.stream().map(p -> photo(p, me)).collect(Collectors.toList())));
        });

        route("event/postPhotos", r -> {
            JsonObject me = r.me(), ev = t("events").get(r.i("event_id", 0));
            if (me == null || ev == null) return "[]";
            String comment = r.part("comment");
            List<JsonObject> added = new ArrayList<>();
            for (Multipart.Part p : r.parts())
                if (p.name.equals("image") && p.data.length > 0)
                    added.add(t("photos").add(obj("event_id", n(ev, "id"), "path", Images.save(p), "description", comment == null ? "" : comment,
                            "upload_user_id", String.valueOf(n(me, "id")), "create_time", now())));
            if (added.isEmpty()) return "[]";
            return obj("count", added.size(), "photos", arr(added.stream().map(p -> photo(p, n(me, "id"))).collect(Collectors.toList())));
        });

        route("event/deletePhoto", r -> {
            JsonObject me = r.me();
            if (me == null) return obj("success", false);
            String uid = String.valueOf(n(me, "id"));
            boolean any = false;
            for (int id : ints(r.json().get("photo_ids"))) {
                JsonObject p = t("photos").get(id);
                JsonObject ev = p == null ? null : t("events").get(n(p, "event_id"));
                if (p != null && (uid.equals(s(p, "upload_user_id")) || (ev != null && organizer(ev) == n(me, "id")))) { t("photos").remove(id); any = true; }
            }
            return obj("success", any);
        });

        route("event/addEventPhotoDescription", r -> {
            JsonObject p = t("photos").get(r.i("photo_id", 0)), me = r.me();
            if (p == null || me == null || !String.valueOf(n(me, "id")).equals(s(p, "upload_user_id"))) return obj("success", false);
            p.addProperty("description", r.p("description", ""));
            return obj("success", true);
        });

        route("photo/reviewPhoto", r -> {
            JsonObject b = r.json(), me = r.me();
            int pid = n(b, "resource_id");
            if (me == null || t("photos").get(pid) == null) return "[]";
            JsonObject x = t("photo_reviews").first(v -> n(v, "resource_id") == pid && n(v, "user_id") == n(me, "id"));
            if (x == null) x = t("photo_reviews").add(obj("resource_id", pid, "user_id", n(me, "id")));
            x.addProperty("review_result", n(b, "review_result"));
            return obj("success", true);
        });

        route("photo/getPhotoComments", r -> {
            int pid = r.i("resource_id", 0);
            List<JsonObject> cs = t("photo_comments").find(c -> n(c, "resource_id") == pid);
            return obj("count", cs.size(), "comments", arr(page(cs, r).stream().map(Social::fromTo).collect(Collectors.toList())));
        });

        route("photo/postComment", r -> {
            JsonObject b = r.json(), me = r.me();
            String content = s(b, "content");
            if (me == null || t("photos").get(n(b, "resource_id")) == null || content == null || content.trim().isEmpty()) return "[]";
            JsonObject c = t("photo_comments").add(obj("resource_id", n(b, "resource_id"), "from_id", n(me, "id"), "user_id", n(me, "id"),
                    "to_id", n(b, "to_id"), "content", content, "create_time", now()));
            Misc.award(me, "comment");
            return Social.fromTo(c);
        });

        // comments
        route("event/getEventComments", r -> {
            int eid = r.i("event_id", 0);
            List<JsonObject> cs = reverse(t("comments").find(c -> n(c, "event_id") == eid));
            return obj("count", cs.size(), "comments", arr(page(cs, r).stream().map(Events::comment).collect(Collectors.toList())));
        });

        route("event/postComment", r -> {
            JsonObject b = r.json(), me = r.me();
            String content = s(b, "content");
            if (me == null || t("events").get(n(b, "event_id")) == null || content == null || content.trim().isEmpty()) return "[]";
            JsonObject c = t("comments").add(obj("event_id", n(b, "event_id"), "user_id", n(me, "id"), "to_id", n(b, "to_id"), "content", content, "create_time", now()));
            Misc.award(me, "comment");
            return comment(c);
        });

        route("announcement/getAnnouncements", r -> {
            int eid = r.i("event_id", 0);
            List<JsonObject> as = reverse(t("announcements").find(a -> n(a, "event_id") == eid));
            return obj("count", as.size(), "announcements", arr(page(as, r)));
        });
    }

    static int freshCode() {
        int code = 100000 + new Random().nextInt(900000);
        return t("events").first(x -> n(x, "join_code") == code) == null ? code : freshCode();
    }

    /** Invites a user to an event (unless already in it) and tells them over the socket. */
    static void invite(JsonObject from, JsonObject ev, int friend) {
        if (user(friend) == null) return;
        JsonObject ue = userEvent(friend, n(ev, "id"));
        if (ue != null && isMember(ue)) return;
        setAction(friend, ev, "invite");
        Notifier.send(friend, "inviteevent", Notifier.msg("event", s(ev, "id"), "", s(from, "name") + " 邀请你参加活动 " + s(basic(ev), "title"), friend, n(from, "id")), true);
    }

    static com.google.gson.JsonElement parseJson(String s) {
        try { return com.google.gson.JsonParser.parseString(s); } catch (Exception e) { return new com.google.gson.JsonPrimitive(String.valueOf(s)); }
    }
}
