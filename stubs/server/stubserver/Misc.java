// Stand-in for the app's backend: points, tickets and orders, tags, search history, ads, reports,
// lucky draws, and the SMS gateway (site/sendmsgnew). Levels, rules, ads, tags, tickets and draws
// come from data.json.
package stubserver;

import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import static stubserver.StubServer.route;
import static stubserver.Store.*;

class Misc {
    /** Earns the points of the rule of this type (data.json point_rules), at most day_max times a day. */
    static boolean award(JsonObject u, String type) {
        JsonObject rule = t("point_rules").first(x -> type.equals(s(x, "type")));
        if (u == null || rule == null) return false;
        String today = now().substring(0, 10);
        long times = t("point_history").values().stream().filter(h -> n(h, "user_id") == n(u, "id") && type.equals(s(h, "type"))
                && String.valueOf(s(h, "create_time")).startsWith(today)).count();
        if (n(rule, "day_max") > 0 && times >= n(rule, "day_max")) return false;
        u.addProperty("point", n(u, "point") + n(rule, "point"));
        t("point_history").add(obj("user_id", n(u, "id"), "point", n(rule, "point"), "type", type, "description", s(rule, "name"), "create_time", now()));
        return true;
    }

    static List<JsonObject> tickets(int eventId) {
        return t("tickets").find(x -> n(x, "event_id") == eventId).stream().map(x -> {
            int sold = t("orders").find(o -> n(o, "ticket_id") == n(x, "id") && !"cancelled".equals(s(o, "status"))).stream().mapToInt(o -> n(o, "count")).sum();
            JsonObject c = x.deepCopy();
            c.addProperty("left_ticket_count", Math.max(0, n(x, "count") - sold));
            c.remove("count");
            return c;
        }).collect(Collectors.toList());
    }

    /** Why an order of count tickets is refused to the user ({error_code, message}), or null. */
    static JsonObject refusal(JsonObject u, JsonObject ticket, int count) {
        if (n(ticket, "left_ticket_count") < count) return obj("error_code", "3", "message", "余票不足");
        if (n(ticket, "min_point") > n(u, "point")) return obj("error_code", "4", "message", "积分不足");
        return null;
    }

    /** A new unpaid order of count tickets for the user. */
    static JsonObject newOrder(JsonObject u, int eventId, JsonObject ticket, int count, String mobile, String comment) {
        return t("orders").add(obj("uuid", UUID.randomUUID().toString().replace("-", "").substring(0, 16), "user_id", n(u, "id"), "event_id", eventId,
                "ticket_id", n(ticket, "id"), "count", count, "mobile", mobile, "comment", comment, "status", "unpaid",
                "fee", Math.round(count * ticket.get("ticket_price").getAsDouble() * 100), "create_time", now()));
    }

    static JsonObject order(JsonObject o) {
        JsonObject ticket = tickets(n(o, "event_id")).stream().filter(x -> n(x, "id") == n(o, "ticket_id")).findFirst().orElse(null);
        return obj("id", n(o, "id"), "uuid", s(o, "uuid"), "status", s(o, "status"), "count", n(o, "count"), "ticket_detail", ticket);
    }

    /** The LuckyDraw of an event as the viewer sees it. */
    static JsonObject drawView(JsonObject d, int viewer) {
        if (d == null) return null;
        Date now = new Date(), end = parse(s(d, "end_time"));
        JsonObject basic = d.deepCopy();
        if (end != null && end.before(now)) basic.addProperty("status", "finish");
        JsonObject mine = t("user_draws").first(x -> n(x, "draw_id") == n(d, "id") && n(x, "user_id") == viewer);
        return obj("basic_info", basic, "user_draw_info", mine == null ? null : obj("id", n(mine, "id"), "result", n(mine, "result")));
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** The SMS gateway: checks send_code (md5 of salt + yyyyddMM + mobile) and keeps the text it "sends". */
    static Object sendSms(StubServer.Req r) throws Exception {
        String mobile = r.p("mobile_str", ""), code = r.p("appcode", "");
        String expected = md5(System.getProperty("stub.smsSalt", "YOUR_SMS_SALT") + new SimpleDateFormat("yyyyddMM").format(new Date()) + mobile);
        if (!mobile.matches("\\d{6,15}") || code.isEmpty() || !expected.equalsIgnoreCase(r.p("send_code", ""))) return obj("result", false, "success", false, "msg", "bad request");
        t("sms").add(obj("mobile", mobile, "code", code, "user_id", r.i("user_id", 0), "new_user", r.i("new_user", 0), "create_time", now()));
        System.out.println("SMS to " + mobile + ": verification code " + code);   // what the phone would receive
        return obj("result", true, "success", true);
    }

    static void register() {
        // points
        route("point/getStatus", r -> {
            JsonObject u = r.me();
            if (u == null) return "[]";
            String today = now().substring(0, 10);
            Map<String, Integer> perRule = new LinkedHashMap<>();
            int earned = 0, spent = 0;
            for (JsonObject h : t("point_history").find(h -> n(h, "user_id") == n(u, "id"))) {
                if (n(h, "point") < 0) spent -= n(h, "point");
                if (!String.valueOf(s(h, "create_time")).startsWith(today) || n(h, "point") < 0) continue;
                earned += n(h, "point");
                perRule.merge(String.valueOf(s(h, "description")), n(h, "point"), Integer::sum);
            }
            int dayMax = t("point_rules").values().stream().mapToInt(x -> n(x, "point") * Math.max(1, n(x, "day_max"))).sum();
            return obj("current_spent", String.valueOf(spent), "current_point", String.valueOf(earned), "day_max", String.valueOf(dayMax), "total", n(u, "point"),
                    "rules", arr(t("point_rules").values()), "today", arr(perRule.entrySet().stream().map(e -> obj("name", e.getKey(), "point", e.getValue())).collect(Collectors.toList())));
        });

        route("point/getHistory", r -> {
            int me = r.myId();
            List<JsonObject> h = reverse(t("point_history").find(x -> n(x, "user_id") == me));
            return obj("count", h.size(), "history", arr(page(h, r)));
        });

        route("point/getLevels", r -> arr(t("point_levels").values()));
        route("point/getLevelAuth", r -> arr(t("level_auths").values()));
        route("point/userLogin", r -> obj("success", award(r.me(), "login"), "point", n(r.me(), "point")));
        route("user/share", r -> obj("success", award(r.me(), "share"), "point", n(r.me(), "point")));

        // tickets and orders
        route("ticket/getLeftTicket", r -> obj("count", tickets(r.i("event_id", 0)).stream().filter(x -> "active".equals(s(x, "status"))).mapToInt(x -> n(x, "left_ticket_count")).sum()));

        route("ticket/submitOrderNoSeat", r -> {
            JsonObject u = r.me(), b = r.json();
            int count = Math.max(1, n(b, "count"));
            if (u == null) return obj("error_code", "1", "message", "请先登录");
            JsonObject ticket = tickets(n(b, "event_id")).stream().filter(x -> "active".equals(s(x, "status"))).findFirst().orElse(null);
            if (ticket == null) return obj("error_code", "2", "message", "没有可购买的票");
            JsonObject refused = refusal(u, ticket, count);
            if (refused != null) return refused;
            JsonObject o = newOrder(u, n(b, "event_id"), ticket, count, s(b, "mobile"), s(b, "comment"));
            return obj("error_code", "0", "message", "ok", "uuid", s(o, "uuid"), "fee", n(o, "fee"));
        });

        route("ticket/getOrder", r -> {
            int me = r.myId(), eid = r.i("event_id", 0);
            String status = r.p("status");
            List<JsonObject> os = t("orders").find(o -> n(o, "user_id") == me && (eid == 0 || n(o, "event_id") == eid) && (status == null || status.equals(s(o, "status"))));
            return obj("count", os.size(), "orders", arr(os.stream().map(Misc::order).collect(Collectors.toList())));
        });

        StubServer.Route pay = r -> {
            int me = r.myId();
            String uuid = r.p("uuid", s(r.json(), "uuid"));
            JsonObject o = t(r.route.startsWith("invite") ? "invite_orders" : "orders").first(x -> String.valueOf(uuid).equals(s(x, "uuid")) && n(x, "user_id") == me);
            if (o == null) return obj("success", false, "msg", "no such order");
            o.addProperty("status", "paid");
            o.addProperty("pay_type", r.p("pay_type", s(r.json(), "pay_type")));
            o.addProperty("pay_time", now());
            return obj("success", true);
        };
        route("ticket/payOrder", pay);
        route("inviteticket/payOrder", pay);

        // tags
        route("tag/getTags", r -> {
            String type = r.p("type");
            return arr(t("tags").find(x -> type == null || type.equals(s(x, "type"))));
        });

        route("tag/addTag", r -> {
            String name = r.p("name", "").trim(), type = r.p("type", "blog");
            int objectId = r.i("object_id", 0);
            if (name.isEmpty() || objectId == 0) return obj("success", false);
            JsonObject tag = t("tags").first(x -> name.equals(s(x, "name")) && type.equals(s(x, "type")));
            if (tag == null) tag = t("tags").add(obj("name", name, "type", type, "url", ""));
            t("object_tags").add(obj("tag_id", n(tag, "id"), "name", name, "object_id", objectId, "type", type));
            return obj("success", true);
        });

        // search history
        route("search/hotSearch", r -> {
            Map<String, Long> counts = t("searches").values().stream().collect(Collectors.groupingBy(x -> s(x, "key"), LinkedHashMap::new, Collectors.counting()));
            return arr(counts.entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue().reversed()).limit(10)
                    .map(e -> obj("id", e.getKey().hashCode() & 0xffff, "key", e.getKey(), "count", e.getValue())).collect(Collectors.toList()));
        });

        route("search/userSearch", r -> {
            int me = r.myId();
            return arr(reverse(t("searches").find(x -> n(x, "user_id") == me)).stream().map(x -> s(x, "key")).distinct().limit(10)
                    .map(k -> obj("id", k.hashCode() & 0xffff, "key", k, "count", t("searches").find(x -> n(x, "user_id") == me && k.equals(s(x, "key"))).size())).collect(Collectors.toList()));
        });

        route("search/clearSearch", r -> {
            int me = r.myId();
            t("searches").values().removeIf(x -> n(x, "user_id") == me);
            return obj("success", true);
        });

        // ads, reports, draws
        route("ad/getAd", r -> arr(t("ads").find(x -> { Date end = parse(s(x, "end_time")); return end == null || end.after(new Date()); }).stream()
                .map(x -> String.valueOf(s(x, "ad_url")).startsWith("/") ? merge(x.deepCopy(), obj("ad_url", "http://" + r.ex.getRequestHeaders().getFirst("Host") + s(x, "ad_url"))) : x)
                .collect(Collectors.toList())));

        route("feedback/report", r -> {
            JsonObject b = r.json(), me = r.me();
            if (me == null || n(b, "object_id") == 0) return "[]";
            t("reports").add(merge(b.deepCopy(), obj("user_id", n(me, "id"), "create_time", now())));
            return obj("success", true);
        });

        route("draw/luckyDraw", r -> {
            JsonObject me = r.me(), d = t("draws").get(r.i("draw_id", 0));
            if (me == null || d == null || n(d, "event_id") != r.i("event_id", n(d, "event_id"))) return obj("success", false, "code", 205, "msg", "没有这个秒杀");
            int uid = n(me, "id");
            JsonObject ue = Events.userEvent(uid, n(d, "event_id"));
            if (ue == null || !Events.isMember(ue)) return obj("success", false, "code", 201, "msg", "你没有加入该活动");
            if (t("user_draws").first(x -> n(x, "draw_id") == n(d, "id") && n(x, "user_id") == uid) != null) return obj("success", false, "code", 201, "msg", "你已经参与过了");
            Date now = new Date(), start = parse(s(d, "start_time")), end = parse(s(d, "end_time"));
            if (start != null && start.after(now)) return obj("success", false, "code", 202, "msg", "秒杀还未开始");
            if (end != null && end.before(now)) return obj("success", false, "code", 203, "msg", "秒杀活动已结束");
            boolean won = t("user_draws").find(x -> n(x, "draw_id") == n(d, "id") && n(x, "result") == 1).size() < n(d, "prize_count");
            t("user_draws").add(obj("draw_id", n(d, "id"), "user_id", uid, "result", won ? 1 : 0, "create_time", now()));
            return won ? obj("success", true, "code", 200, "msg", "恭喜您，抢到了") : obj("success", false, "code", 203, "msg", "很遗憾，您没有抢到");
        });
    }
}
