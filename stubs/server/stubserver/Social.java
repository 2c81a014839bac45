// Stand-in for the app's backend: what users make for each other — blogs (collections), invites ("约"),
// the inbox, contacts and follows, notifications and the "twitter" feed.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static stubserver.StubServer.route;
import static stubserver.Store.*;

class Social {
    static boolean areFriends(int a, int b) { return t("friends").first(f -> n(f, "user_id") == a && n(f, "friend_id") == b) != null; }
    static boolean requested(int a, int b) { return t("requests").first(f -> n(f, "user_id") == a && n(f, "friend_id") == b) != null; }
    static boolean follows(int a, int b) { return t("follows").first(f -> n(f, "user_id") == a && n(f, "follow_id") == b) != null; }

    static Object follow(StubServer.Req r, boolean on) {
        int me = r.myId(), uid = r.i("uid", 0);
        if (me == 0 || user(uid) == null || uid == me) return obj("success", false);
        t("follows").values().removeIf(f -> n(f, "user_id") == me && n(f, "follow_id") == uid);
        if (on) t("follows").add(obj("user_id", me, "follow_id", uid, "create_time", now()));
        return obj("success", true);
    }

    static JsonObject profile(JsonObject u, int viewer) {
        return obj("basic_info", pub(u), "participated_event_count", Events.participated(n(u, "id")), "is_friend", areFriends(viewer, n(u, "id")), "location", s(u, "city"));
    }

    // ---- blogs ----
    static JsonObject blog(JsonObject b, int viewer) {
        int id = n(b, "id");
        List<JsonObject> reviews = t("blog_reviews").find(x -> n(x, "blog_item_id") == id);
        JsonObject basic = o(b, "basic_info").deepCopy();   // an operator's linked page (data.json) is sent as a full URL
        if (String.valueOf(s(basic, "additional_url")).startsWith("/")) basic.addProperty("additional_url", "http://localhost:" + StubServer.PORT + s(basic, "additional_url"));
        return obj("basic_info", basic, "images", b.get("images"), "upload_user", pub(n(b, "user_id")), "events", new JsonArray(),
                "like_count", reviews.stream().filter(x -> n(x, "review_result") == 1).count(),
                "comment_count", t("blog_comments").find(c -> n(c, "blog_item_id") == id).size(),
                "review", reviews.stream().filter(x -> n(x, "user_id") == viewer).findFirst().orElse(null));
    }

    static boolean blogTagged(JsonObject b, String tag) {
        if (tag == null || tag.isEmpty()) return true;
        int id = n(b, "id");
        return t("object_tags").values().stream().anyMatch(x -> n(x, "object_id") == id && "blog".equals(s(x, "type")) && tag.equals(s(x, "name")))
                || String.valueOf(s(o(b, "basic_info"), "role")).contains("#" + tag);
    }

    // ---- invites ----
    static JsonObject userInvite(int uid, int inviteId) {
        return t("user_invites").first(x -> n(x, "user_id") == uid && n(x, "invite_id") == inviteId);
    }
    static boolean inviteEnded(JsonObject inv) {
        Date end = parse(s(o(inv, "basic_info"), "end_time"));
        return "cancelled".equals(s(o(inv, "basic_info"), "status")) || (end != null && end.before(new Date()));
    }

    static JsonObject invite(JsonObject inv, int viewer, double lon, double lat) {
        int id = n(inv, "id");
        List<JsonObject> uis = t("user_invites").find(x -> n(x, "invite_id") == id);
        List<JsonObject> attendees = uis.stream().filter(x -> "verified".equals(s(x, "action"))).map(x -> pub(n(x, "user_id"))).collect(Collectors.toList());
        List<JsonObject> comments = t("invite_comments").find(c -> n(c, "invite_id") == id);
        JsonObject loc = o(inv, "location");
        double distance = loc.has("latitude") && (lon != 0 || lat != 0) ? distanceKm(lat, lon, loc.get("latitude").getAsDouble(), loc.get("longitude").getAsDouble()) : 0;
        JsonObject mine = userInvite(viewer, id);
        return obj("basic_info", inv.get("basic_info"), "organizer", pub(n(inv, "organizer")), "location", inv.get("location"),
                "liked", t("invite_likes").first(x -> n(x, "invite_id") == id && n(x, "user_id") == viewer) != null,
                "applicants", arr(uis.stream().filter(x -> !"organize".equals(s(x, "action"))).map(x -> obj("user", pub(n(x, "user_id")),
                        "answer", obj("id", n(x, "id"), "content", s(x, "answer"), "status", "apply".equals(s(x, "action")) ? "active" : s(x, "action"), "update_time", s(x, "update_time")),   // "active": waiting for the organizer
                        "basic_info", obj("id", n(x, "id"), "invite_id", id, "user_id", n(x, "user_id"), "action", s(x, "action"), "contact", s(x, "contact")))).collect(Collectors.toList())),
                "attendee", arr(attendees), "attendee_count", attendees.size(), "total_count", uis.size(),
                "user_invite", mine, "question", inv.get("question"), "tag", t("tags").get(n(inv, "tag_id")),
                "ticket_details", inv.has("price") && inv.get("price").getAsDouble() > 0 ? arr(java.util.Collections.singletonList(obj("id", id, "ticket_price", inv.get("price")))) : new JsonArray(),
                "invite_process", obj("action", mine != null && !"quit".equals(s(mine, "action"))),
                "distance", distance, "comment_count", comments.size(),
                "latest_comment", arr(reverse(comments).stream().limit(3).map(Social::fromTo).collect(Collectors.toList())));
    }

    /** A comment row (invite, blog or photo) with its from and to users. */
    static JsonObject fromTo(JsonObject c) {
        return merge(c.deepCopy(), obj("from", pub(n(c, "from_id")), "to", pub(n(c, "to_id"))));
    }

    static String inviteActionText(String action) {
        switch (String.valueOf(action)) {
            case "apply": return "申请参加";
            case "quit": return "退出了";
            case "cancel": return "取消了";
            case "verified": return "通过了你的申请:";
            case "refused": return "拒绝了你的申请:";
            default: return String.valueOf(action);
        }
    }

    /** My invites (organized or applied to), as InviteResponse items. */
    static List<JsonObject> myInvites(int me, Predicate<JsonObject> which) {
        return reverse(t("user_invites").find(x -> n(x, "user_id") == me && t("invites").get(n(x, "invite_id")) != null && which.test(t("invites").get(n(x, "invite_id")))))
                .stream().map(x -> obj("basic_info", x, "invite_detail", invite(t("invites").get(n(x, "invite_id")), me, 0, 0))).collect(Collectors.toList());
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Applies an invite action by user uid; returns null or the reason it is refused. */
    static String inviteAction(JsonObject inv, int uid, int actor, String action, String contact, String answer) {
        int id = n(inv, "id"), organizer = n(inv, "organizer");
        JsonObject basic = o(inv, "basic_info"), ui = userInvite(uid, id);
        switch (String.valueOf(action)) {
            case "apply":
                if (inviteEnded(inv)) return "约已结束";
                if (uid == organizer) return "不能申请自己的约";
                if (ui == null) ui = t("user_invites").add(obj("invite_id", id, "user_id", uid));
                ui.addProperty("contact", contact);
                ui.addProperty("answer", answer);
                t("inbox").add(obj("from_id", uid, "to_id", organizer, "topic_id", id, "type", "invite", "status", "active", "create_time", now(),
                        "content", inviteActionText("apply") + " " + s(basic, "title") + (answer == null ? "" : " " + answer)));
                break;
            case "quit":
                if (ui == null) return "你没有参加这个约";
                break;
            case "cancel":
                if (actor != organizer) return "只有发起人可以取消";
                basic.addProperty("status", "cancelled");
                return null;
            case "verified": case "refused":
                if (actor != organizer || ui == null) return "没有这个申请";
                int max = n(basic, "max_people");
                if ("verified".equals(action) && max > 0 && t("user_invites").find(x -> n(x, "invite_id") == id && "verified".equals(s(x, "action"))).size() >= max) return "人数已满";
                break;
            default:
                return "未知操作";
        }
        ui.addProperty("action", action);
        ui.addProperty("status", "active");
        ui.addProperty("update_time", now());
        return null;
    }

    // ---- inbox ----
    static JsonObject inbox(JsonObject m, int fromId, int toId) {
        return obj("basic_info", m, "from", pub(fromId), "to", pub(toId));
    }
    static JsonObject inboxResponse(List<JsonObject> items) {
        return obj("success", true, "response", obj("count", items.size(), "messages", arr(items)));
    }

    static void register() {
        // blogs
        route("blog/getBlogs", r -> {
            int me = r.myId(), uid = r.i("fetched_user_id", 0);
            boolean mine = "private".equals(r.p("type")) && (uid == 0 || uid == me);
            String tag = r.p("tag");
            List<JsonObject> blogs = reverse(t("blogs").find(b -> !"deleted".equals(s(o(b, "basic_info"), "status"))
                    && (mine ? n(b, "user_id") == me : !"private".equals(s(o(b, "basic_info"), "type")) && (uid == 0 || n(b, "user_id") == uid))
                    && blogTagged(b, tag)));
            return obj("count", blogs.size(), "blogs", arr(page(blogs, r).stream().map(b -> blog(b, me)).collect(Collectors.toList())));
        });

        route("blog/saveBlog", r -> {
            JsonObject me = r.me();
            if (me == null) return "[]";
            int id = r.i("id", 0);
            String idPart = r.part("id");
            if (idPart != null) try { id = Integer.parseInt(idPart.trim()); } catch (NumberFormatException ignored) { }
            JsonObject b = id > 0 ? t("blogs").get(id) : null;
            if (id > 0 && (b == null || n(b, "user_id") != n(me, "id"))) return "[]";
            boolean created = b == null;
            if (created) b = t("blogs").add(obj("user_id", n(me, "id"), "images", new JsonArray(), "create_time", now()));
            JsonObject basic = obj("id", n(b, "id"), "comment", r.part("comment"), "role", r.part("role"), "type", r.part("type"), "status", r.part("status"));
            b.add("basic_info", merge(o(b, "basic_info"), basic));
            JsonArray images = new JsonArray();
            for (Multipart.Part p : r.parts())
                if (p.filename != null && p.data.length > 0) images.add(t("blog_photos").add(obj("path", Images.save(p))));
            if (images.size() > 0) b.add("images", images);
            if (created) Misc.award(me, "post_blog");
            return blog(b, n(me, "id"));
        });

        route("blog/deleteBlog", r -> {
            JsonObject b = t("blogs").get(r.i("id", 0));
            if (b == null || n(b, "user_id") != r.myId()) return obj("success", false);
            t("blogs").remove(n(b, "id"));
            return obj("success", true);
        });

        route("blog/reviewBlog", r -> {
            JsonObject body = r.json();
            int bid = n(body, "blog_item_id"), me = r.myId();
            if (me == 0 || t("blogs").get(bid) == null) return "[]";
            JsonObject x = t("blog_reviews").first(v -> n(v, "blog_item_id") == bid && n(v, "user_id") == me);
            if (x == null) x = t("blog_reviews").add(obj("blog_item_id", bid, "user_id", me));
            x.addProperty("review_result", n(body, "review_result"));
            return obj("success", true);
        });

        route("blog/getBlogComment", r -> {
            int bid = r.i("blog_id", 0);
            List<JsonObject> cs = reverse(t("blog_comments").find(c -> n(c, "blog_item_id") == bid));   // newest first, as the app adds a new one on top
            return obj("count", cs.size(), "comments", arr(page(cs, r).stream().map(Social::fromTo).collect(Collectors.toList())));
        });

        route("blog/postBlogComment", r -> {
            JsonObject b = r.json(), me = r.me();
            String content = s(b, "content");
            if (me == null || t("blogs").get(n(b, "blog_item_id")) == null || content == null || content.trim().isEmpty()) return "[]";
            JsonObject c = t("blog_comments").add(obj("blog_item_id", n(b, "blog_item_id"), "content", content, "from_id", n(me, "id"), "to_id", n(b, "to_id"), "create_time", now()));
            Misc.award(me, "comment");
            return fromTo(c);
        });

        // invites
        route("invite/saveInvite", r -> {
            JsonObject me = r.me(), b = fixDates(r.json());
            if (me == null) return obj("success", false);
            JsonObject basic = o(b, "basic_info");
            int id = n(basic, "id");
            JsonObject inv = id > 0 ? t("invites").get(id) : null;
            if (id > 0 && (inv == null || n(inv, "organizer") != n(me, "id"))) return obj("success", false, "msg", "没有这个约");
            if (inv == null) {
                inv = t("invites").add(obj("organizer", n(me, "id"), "create_time", now(), "basic_info", obj("status", "active", "view_count", 0, "create_time", now())));
                t("user_invites").add(obj("invite_id", n(inv, "id"), "user_id", n(me, "id"), "action", "organize", "status", "active", "update_time", now()));
                Misc.award(me, "add_invite");
            }
            basic.addProperty("id", n(inv, "id"));
            basic.remove("view_count");
            merge(o(inv, "basic_info"), basic);
            inv.add("basic_info", o(inv, "basic_info"));
            if (b.has("location") && b.get("location").isJsonObject()) inv.add("location", b.get("location"));
            if (s(b, "question") != null) inv.add("question", obj("id", n(inv, "id"), "content", s(b, "question")));
            if (b.has("price")) inv.add("price", b.get("price"));
            if (b.has("tag_id")) inv.addProperty("tag_id", n(b, "tag_id"));
            return obj("success", true, "id", n(inv, "id"));
        });

        route("invite/getInvites", r -> {
            int me = r.myId();
            double lon = r.d("longitude"), lat = r.d("latitude");
            List<JsonObject> all = t("invites").find(inv -> !inviteEnded(inv)).stream().map(inv -> invite(inv, me, lon, lat))
                    .sorted(Comparator.comparingDouble(x -> x.get("distance").getAsDouble())).collect(Collectors.toList());
            return obj("success", true, "response", obj("count", all.size(), "invites", arr(page(all, r))));
        });

        route("invite/getInviteDetail", r -> {
            JsonObject inv = t("invites").get(r.i("id", 0));
            if (inv == null) return "[]";
            JsonObject basic = o(inv, "basic_info");
            basic.addProperty("view_count", n(basic, "view_count") + 1);
            return obj("success", true, "response", invite(inv, r.myId(), 0, 0));
        });

        route("invite/reviewInvite", r -> {
            int me = r.myId(), id = r.i("id", 0);
            if (me == 0 || t("invites").get(id) == null) return obj("success", false);
            JsonObject like = t("invite_likes").first(x -> n(x, "invite_id") == id && n(x, "user_id") == me);
            if (like == null) t("invite_likes").add(obj("invite_id", id, "user_id", me)); else t("invite_likes").remove(n(like, "id"));
            return obj("success", true);
        });

        route("invite/updateUserInvite", r -> {
            JsonObject b = r.json(), inv = t("invites").get(n(b, "invite_id"));
            int me = r.myId();
            if (me == 0 || inv == null) return "[]";
            int uid = n(b, "user_id") == 0 ? me : n(b, "user_id");
            if (uid != me && n(inv, "organizer") != me) return obj("success", false, "msg", "没有权限");
            String err = inviteAction(inv, uid, me, s(b, "action"), s(b, "contact"), s(b, "answer"));
            return obj("success", err == null, "msg", err == null ? "ok" : err);
        });

        route("invite/getUserInviteExt", r -> {
            int me = r.myId();
            if (me == 0) return "[]";
            boolean finished = "finish".equals(r.p("status"));
            String action = r.p("action", "");
            List<JsonObject> invs = myInvites(me, inv -> inviteEnded(inv) == finished).stream()
                    .filter(x -> action.isEmpty() || action.equals(s(o(x, "basic_info"), "action"))).collect(Collectors.toList());
            return obj("count", invs.size(), "invite_count", invs.size(), "event_count", 0, "user_events", new JsonArray(), "user_invites", arr(invs));
        });

        route("invite/getInviteComment", r -> {
            int id = r.i("invite_id", 0);
            List<JsonObject> cs = reverse(t("invite_comments").find(c -> n(c, "invite_id") == id));   // newest first, as the app adds a new one on top
            return obj("count", cs.size(), "comments", arr(page(cs, r).stream().map(Social::fromTo).collect(Collectors.toList())));
        });

        route("invite/postInviteComment", r -> {
            JsonObject b = r.json(), me = r.me();
            String content = s(b, "content");
            if (me == null || t("invites").get(n(b, "invite_id")) == null || content == null || content.trim().isEmpty()) return "[]";
            JsonObject c = t("invite_comments").add(obj("invite_id", n(b, "invite_id"), "content", content, "from_id", n(me, "id"), "to_id", n(b, "to_id"), "create_time", now()));
            Misc.award(me, "comment");
            return fromTo(c);
        });

        // inbox
        route("inbox/sendMessage", r -> {
            JsonObject b = r.json(), me = r.me();
            String content = s(b, "content");
            if (me == null || user(n(b, "to_id")) == null || content == null || content.isEmpty()) return obj("success", false);
            JsonObject m = t("inbox").add(obj("from_id", n(me, "id"), "to_id", n(b, "to_id"), "topic_id", 0, "type", "message", "content", content, "status", "active", "create_time", now()));
            return obj("success", true, "id", n(m, "id"));
        });

        route("inbox/getGroupMessages", r -> {
            int me = r.myId();
            if (me == 0) return "[]";
            java.util.Map<Integer, JsonObject> last = new java.util.LinkedHashMap<>();
            for (JsonObject m : reverse(t("inbox").find(m -> n(m, "to_id") == me || n(m, "from_id") == me))) {
                int partner = n(m, "from_id") == me ? n(m, "to_id") : n(m, "from_id");
                if (last.containsKey(partner)) continue;
                boolean unread = t("inbox").values().stream().anyMatch(x -> n(x, "from_id") == partner && n(x, "to_id") == me && "active".equals(s(x, "status")));
                last.put(partner, inbox(merge(m.deepCopy(), obj("status", unread ? "active" : "read")), n(m, "from_id"), n(m, "to_id")));
            }
            List<JsonObject> items = new ArrayList<>(last.values());
            return inboxResponse(page(items, r));
        });

        route("inbox/getMessagesThread", r -> {
            int me = r.myId(), other = r.i("from_id", 0);
            if (me == 0) return "[]";
            List<JsonObject> msgs = t("inbox").find(m -> (n(m, "from_id") == me && n(m, "to_id") == other) || (n(m, "from_id") == other && n(m, "to_id") == me));
            int limit = Math.max(1, r.i("limit", 20)), pg = Math.max(1, r.i("page", 1));   // pages count from 1 here; page 0 is page 1
            List<JsonObject> newest = reverse(msgs).stream().skip((long) (pg - 1) * limit).limit(limit).collect(Collectors.toList());
            return inboxResponse(reverse(newest).stream().map(m -> inbox(m, n(m, "from_id"), n(m, "to_id"))).collect(Collectors.toList()));
        });

        route("inbox/readThread", r -> {
            int me = r.myId(), other = r.i("from_id", 0);
            if (me == 0) return "[]";
            for (JsonObject m : t("inbox").find(m -> n(m, "from_id") == other && n(m, "to_id") == me)) m.addProperty("status", "read");
            return obj("success", true);
        });

        route("notification/getNotifications", r -> {
            int me = r.myId();
            if (me == 0) return "[]";
            List<JsonObject> ns = reverse(t("notifications").find(x -> n(x, "user_id") == me));
            return obj("count", ns.size(), "notifications", arr(page(ns, r)));   // as MsgData
        });

        // contacts
        route("contact/request", r -> {
            JsonObject me = r.me();
            int to = r.i("to_id", 0);
            if (me == null || user(to) == null || to == n(me, "id")) return "[]";
            if (!areFriends(n(me, "id"), to) && !requested(n(me, "id"), to)) t("requests").add(obj("user_id", n(me, "id"), "friend_id", to, "create_time", now()));   // pending until reviewed
            JsonObject ask = Notifier.msg("friend", "", "", s(me, "name") + " 添加你为好友", to, n(me, "id"));
            ask.addProperty("openDialog", 1);   // the notification list asks to accept or refuse
            Notifier.send(to, "friendevent", ask, true);
            return obj("success", true);
        });

        route("contact/review", r -> {
            int me = r.myId(), from = r.i("from_id", 0);
            if (me == 0 || !requested(from, me)) return "[]";
            t("requests").values().removeIf(f -> n(f, "user_id") == from && n(f, "friend_id") == me);   // a refusal just drops it
            if (r.i("review_result", 0) == 1) for (int[] pair : new int[][] {{from, me}, {me, from}})
                if (!areFriends(pair[0], pair[1])) t("friends").add(obj("user_id", pair[0], "friend_id", pair[1], "create_time", now()));
            for (JsonObject x : t("notifications").find(x -> n(x, "user_id") == me && n(x, "from_id") == from && "friend".equals(s(x, "event_type")))) x.addProperty("openDialog", 0);
            return obj("success", true);
        });

        route("contact/list", r -> {
            int me = r.myId();
            if (me == 0) return "[]";
            List<JsonObject> fs = t("friends").find(f -> n(f, "user_id") == me).stream().map(f -> user(n(f, "friend_id"))).filter(u -> u != null).map(u -> profile(u, me)).collect(Collectors.toList());
            return obj("count", fs.size(), "contacts", arr(fs));
        });

        route("contact/search", r -> {
            int me = r.myId();
            String key = String.valueOf(s(r.json(), "criteria")).trim();
            if (me == 0 || key.isEmpty()) return "[]";
            List<JsonObject> found = t("user").find(u -> n(u, "id") != me && (String.valueOf(s(u, "name")).contains(key) || key.equals(s(u, "phone")) || key.equals(s(u, "username"))));
            return obj("count", found.size(), "contacts", arr(page(found, r).stream().map(u -> pub(u)).collect(Collectors.toList())));   // SearchContactResponse: a list of User
        });

        // the feed: the operators' highlights, then events and invites, newest first
        route("twitter/getTwitter", r -> {
            int me = r.myId();
            String base = "http://" + r.ex.getRequestHeaders().getFirst("Host");
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject h : t("highlights").values())
                items.add(merge(h.deepCopy(), obj("type", s(h, "type") == null ? "article" : s(h, "type"), "url", base + "/web/highlight/" + n(h, "id"),
                        "user", pub(n(h, "user_id")), "follow", String.valueOf(follows(me, n(h, "user_id"))))));
            List<JsonObject> made = new ArrayList<>();
            for (JsonObject ev : Events.listedEvents(ev -> !Events.ended(ev)))
                made.add(obj("id", n(ev, "id"), "type", "event", "title", s(Events.basic(ev), "title"), "description", s(Events.basic(ev), "description"),
                        "image_url", s(Events.basic(ev), "image"), "url", base + "/web/event/" + n(ev, "id"), "user", pub(Events.organizer(ev)),
                        "follow", String.valueOf(follows(me, Events.organizer(ev))), "event", Events.detail(ev, me), "create_time", s(ev, "create_time")));
            for (JsonObject inv : t("invites").find(inv -> !inviteEnded(inv)))
                made.add(obj("id", n(inv, "id"), "type", "invite", "title", s(o(inv, "basic_info"), "title"), "description", s(o(inv, "basic_info"), "description"),
                        "image_url", s(user(n(inv, "organizer")), "image"), "url", base + "/web/invite/detail?id=" + n(inv, "id"), "user", pub(n(inv, "organizer")),
                        "follow", String.valueOf(follows(me, n(inv, "organizer"))), "invite", inv.get("basic_info"), "create_time", s(inv, "create_time")));
            made.sort(Comparator.comparing((JsonObject x) -> String.valueOf(s(x, "create_time"))).reversed());
            items.addAll(made);
            return obj("count", items.size(), "twitters", arr(page(items, r)));
        });
    }
}
