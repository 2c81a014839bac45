// Stand-in for the app's backend: the account routes (user/*, category/list), and push/receive, where the phone's
// push service (the JPushInterface stand-in) fetches its pushes (Notifier queues them).
package stubserver;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import static stubserver.StubServer.route;
import static stubserver.Store.*;

class Accounts {
    static final String[] PARTNER_IDS = {"wechat_id", "qq_id", "sina_weibo_id", "sjtu_id"};

    /** The partner id field for the app's partner_type (wechat, qq, sinaWeibo). */
    static String partnerField(String type) {
        return "qq".equals(type) ? "qq_id" : "sinaWeibo".equals(type) ? "sina_weibo_id" : "sjtu".equals(type) ? "sjtu_id" : "wechat_id";
    }

    static JsonObject byField(String field, String value) {
        return value == null || value.isEmpty() ? null : t("user").first(u -> value.equals(s(u, field)));
    }

    /** What a sign-in answers: the whole user with its token, and success (read by login). */
    static JsonObject signedIn(JsonObject u) {
        JsonObject c = view(u, true);
        c.addProperty("success", true);
        return c;
    }

    static void register() {
        route("user/exist", r -> {
            String name = r.p("username", "");
            JsonObject u = t("user").first(x -> name.equals(s(x, "username")) || name.equals(s(x, "phone")));
            return u == null ? "[]" : pub(u);
        });

        route("user/register", r -> {
            String username = r.part("username"), password = r.part("password");
            if (username == null || username.isEmpty() || password == null || byField("username", username) != null) return "[]";
            JsonObject u = newUser(username, password, r.part("name"));
            if (username.matches("\\d{11}")) { u.addProperty("phone", username); u.addProperty("mobile_verified", 1); }   // signed up with an SMS-checked phone
            for (Multipart.Part p : r.parts()) if (p.name.equals("image") && p.data.length > 0) u.addProperty("image", Images.save(p));
            return signedIn(u);
        });

        route("user/login", r -> {
            String name = r.p("username", ""), pass = r.p("pass", "");
            JsonObject u = t("user").first(x -> (name.equals(s(x, "username")) || name.equals(s(x, "phone"))) && pass.equals(s(x, "password")));
            return u == null ? "[]" : signedIn(u);
        });

        route("user/loginFromPartner", r -> {
            String field = partnerField(r.p("partner_type"));
            JsonObject u = byField(field, s(r.json(), field));
            return u == null ? "[]" : signedIn(u);
        });

        route("user/registerPartnerUser", r -> {
            JsonObject b = r.json();
            for (String f : PARTNER_IDS) { JsonObject old = byField(f, s(b, f)); if (old != null) return signedIn(old); }
            JsonObject u = newUser(s(b, "username"), null, s(b, "name"));
            for (String f : PARTNER_IDS) if (s(b, f) != null) u.addProperty(f, s(b, f));
            if (s(b, "image") != null) u.addProperty("image", s(b, "image"));
            return signedIn(u);
        });

        route("user/sjtuLogin", r -> {
            String code = r.p("code", s(r.json(), "id"));
            JsonObject u = byField("sjtu_id", code);
            if (u == null && r.method.equals("POST") && code != null && !code.isEmpty()) {
                JsonObject b = r.json();
                u = newUser(s(b, "username"), null, s(b, "name"));
                u.addProperty("sjtu_id", code);
                u.addProperty("sex", "1".equals(s(b, "sex")));
                if (s(b, "image") != null) u.addProperty("image", s(b, "image"));
            }
            return u == null ? "[]" : signedIn(u);
        });

        route("user/bindingMobile", r -> {
            JsonObject u = r.me();
            String mobile = r.p("mobile", "");
            if (u == null || mobile.isEmpty()) return "[]";
            u.addProperty("phone", mobile);
            u.addProperty("mobile_verified", 1);
            return obj("error_code", 0, "message", "ok");
        });

        route("user/getProfile", r -> {
            JsonObject me = r.me(), u = user(r.i("user_id", 0));
            if (me == null || u == null) return "[]";
            int uid = n(u, "id"), myId = n(me, "id");
            List<JsonObject> hobbies = t("user_hobby").find(h -> n(h, "user_id") == uid);
            return obj("basic_info", pub(u),
                    "participated_event_count", Events.participated(uid),
                    "is_friend", Social.areFriends(myId, uid), "location", s(u, "city"),
                    "hobbies", arr(hobbies.stream().map(h -> obj("basic_info", h, "category_info", t("categories").get(n(h, "category_id")))).collect(Collectors.toList())));
        });

        route("user/updateProfile", r -> {
            JsonObject u = r.me(), b = r.json();
            if (u == null) return obj("success", false, "message", "not signed in");   // the app reads "success" in the reply as failure
            for (String f : new String[]{"name", "sex", "city", "phone", "tagline", "real_name", "school_name", "post_address", "image"})
                if (b.has(f) && !b.get(f).isJsonNull()) u.add(f, b.get(f));
            return view(u, true);
        });

        route("user/portrait", r -> {
            JsonObject u = r.me();
            if (u == null) return "[]";
            for (Multipart.Part p : r.parts()) if (p.name.equals("image") && p.data.length > 0) { u.addProperty("image", Images.save(p)); return view(u, true); }
            return "[]";
        });

        route("user/updateHobby", r -> {
            JsonObject u = r.me();
            if (u == null) return obj("success", false);
            int uid = n(u, "id");
            t("user_hobby").values().removeIf(h -> n(h, "user_id") == uid);
            for (int cat : ints(r.json().get("hobby_ids")))
                if (t("categories").get(cat) != null) t("user_hobby").add(obj("user_id", uid, "category_id", cat, "create_time", now()));
            return obj("success", true);
        });

        route("user/bindingPartnerUserExt", r -> {
            JsonObject u = r.me();
            String field = partnerField(r.p("partner_type")), id = s(r.json(), field);
            if (u == null || id == null || id.isEmpty()) return obj("success", false, "message", "no partner id");
            JsonObject other = byField(field, id);
            if (other != null && other != u) return obj("success", false, "message", "already bound to another account");
            u.addProperty(field, id);
            return view(u, true);
        });

        route("user/registerNotificationDeviceToken", r -> {
            JsonObject u = r.me();
            if (u == null) return "[]";
            u.addProperty("device_token", r.p("device_token", ""));
            return obj("success", true);
        });
        route("push/receive", r -> Notifier.pushes(r.p("registration_id", "")));   // the phone's push service fetches

        route("user/follow", r -> Social.follow(r, true));
        route("user/unfollow", r -> Social.follow(r, false));

        route("category/list", r -> obj("count", t("categories").size(), "categories", arr(t("categories").values())));
    }
}
