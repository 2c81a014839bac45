// Stand-in for the app's backend: its web side under /web/ — the single sign-on form (injectLogin) that
// sets a session cookie, the share and detail pages, the ticket and invite pages and my tickets (for an
// unpaid bill) that hand a payment to the app's JS bridge Pay.pay(json), the jAccount login that ends
// on ...?ja_info=, and text pages.
package stubserver;

import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubserver.Store.*;

class Web {
    static final Map<String, Integer> sessions = new HashMap<>();

    static String esc(Object o) {
        return String.valueOf(o == null ? "" : o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static StubServer.Reply page(String title, String body) {
        return StubServer.Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1 id=\"title\">"
                + esc(title) + "</h1>" + body + "</body></html>");
    }

    static StubServer.Reply notFound() { StubServer.Reply r = page("Not found", ""); r.status = HttpURLConnection.HTTP_NOT_FOUND; return r; }

    static String payButton(String payWay, String title, String uuid, long fee, int id) {
        String json = obj("payWay", payWay, "title", title, "uuid", uuid, "fee", String.valueOf(fee), "eventid", String.valueOf(id)).toString();
        return "<button id=\"" + payWay + "\" onclick='Pay.pay(" + esc(new com.google.gson.JsonPrimitive(json).toString()) + ")'>" + (payWay.equals("wxPay") ? "微信支付" : "支付宝") + "</button>";
    }

    static Object page(StubServer.Req r, String path) throws Exception {
        Integer sid = sessions.get(r.cookie("sid"));
        JsonObject me = sid == null ? null : user(sid);
        String[] seg = path.split("/");
        String arg = seg.length > 1 ? seg[1] : "";
        switch (seg[0]) {
            case "injectLogin": {
                JsonObject u = byToken(s(parseObject(r.p("data", "")), "token"));
                if (u == null) return obj("success", false);
                String id = UUID.randomUUID().toString();
                sessions.put(id, n(u, "id"));
                StubServer.Reply reply = new StubServer.Reply(HttpURLConnection.HTTP_OK, "application/json", obj("success", true).toString().getBytes());
                reply.headers.put("Set-Cookie", "sid=" + id + "; Path=/");
                return reply;
            }
            case "event": {
                JsonObject ev = t("events").get(num(arg));
                if (ev == null) return notFound();
                JsonObject b = Events.basic(ev);
                return page(s(b, "title"), "<p id=\"time\">" + esc(s(b, "start_time")) + " – " + esc(s(b, "end_time")) + "</p><p id=\"location\">" + esc(s(b, "location"))
                        + "</p><p id=\"description\">" + esc(s(b, "description")) + "</p>");
            }
            case "share": {
                JsonObject sh = t("shares").get(num(arg));
                if (sh == null) return notFound();
                StringBuilder imgs = new StringBuilder();
                for (int pid : ints(sh.get("photos"))) if (t("photos").get(pid) != null) imgs.append("<img src=\"/images/").append(esc(s(t("photos").get(pid), "path"))).append("\">");
                return page(s(Events.basic(t("events").get(n(sh, "event_id"))), "title"), "<p id=\"comment\">" + esc(s(sh, "comment")) + "</p>"
                        + (s(sh, "image") == null ? "" : "<img src=\"/images/" + esc(s(sh, "image")) + "\">") + imgs);
            }
            case "blog": {
                JsonObject b = t("blogs").get(num(arg));
                if (b == null) return notFound();
                StringBuilder imgs = new StringBuilder();
                b.getAsJsonArray("images").forEach(i -> imgs.append("<img src=\"/images/").append(esc(s(i.getAsJsonObject(), "path"))).append("\">"));
                return page(s(user(n(b, "user_id")), "name"), "<p id=\"comment\">" + esc(s(o(b, "basic_info"), "comment")) + "</p>" + imgs);
            }
            case "highlight": {
                JsonObject h = t("highlights").get(num(arg));
                return h == null ? notFound() : page(s(h, "title"), "<p id=\"description\">" + esc(s(h, "description")) + "</p><div>" + esc(s(h, "body")) + "</div>");
            }
            case "invite": return invitePage(r, arg, me);
            case "ticket": return ticketPage(r, arg, me);
            case "jaccount":
                if (r.method.equals("POST") && !r.p("code", "").isEmpty()) {
                    JsonObject info = obj("code", r.p("code", ""), "name", r.p("name", ""), "img", r.p("img", ""), "gender", r.p("gender", "male"));
                    StubServer.Reply reply = new StubServer.Reply(HttpURLConnection.HTTP_MOVED_TEMP, "text/plain", new byte[0]);
                    reply.headers.put("Location", "/web/jaccount/done?ja_info=" + Base64.getEncoder().encodeToString(info.toString().getBytes(StandardCharsets.UTF_8)));
                    return reply;
                }
                if (path.startsWith("jaccount/done")) return page("jAccount", "<p>登录成功</p>");
                return page("jAccount 登录", (r.method.equals("POST") ? "<p id=\"error\">请填写学号</p>" : "") + "<form method=\"post\" action=\"/web/jaccount/login\"><input name=\"code\" placeholder=\"学号\"><input name=\"name\" placeholder=\"姓名\">"
                        + "<select name=\"gender\"><option>male</option><option>female</option></select><button type=\"submit\">登录</button></form>");
            case "point": {
                StringBuilder rules = new StringBuilder("<ul>");
                for (JsonObject x : t("point_rules").values()) rules.append("<li>").append(esc(s(x, "name"))).append(": +").append(n(x, "point")).append("</li>");
                return page("积分规则", rules + "</ul>");
            }
            case "about": return page("关于", "<p>" + esc(s(data, "about")) + "</p>");
            case "privacy": return page("隐私政策", "<p>" + esc(s(data, "privacy")) + "</p>");
            case "agreement": return page("用户协议", "<p>" + esc(s(data, "agreement")) + "</p>");
            default: return notFound();
        }
    }

    static int num(String s) {
        try { return Integer.parseInt(s.replaceAll("\\D.*$", "")); } catch (Exception e) { return 0; }
    }

    static Object invitePage(StubServer.Req r, String what, JsonObject me) {
        JsonObject inv = t("invites").get(r.i("id", 0));
        if (inv == null) return notFound();
        JsonObject b = o(inv, "basic_info"), org = user(n(inv, "organizer"));
        String head = "<p id=\"organizer\"><a href=\"javascript:Invite.userProfile(" + n(org, "id") + ")\">" + esc(s(org, "name")) + "</a></p><p id=\"description\">"
                + esc(s(b, "description")) + "</p><p id=\"time\">" + esc(s(b, "start_time")) + "</p><p id=\"location\">" + esc(s(b, "location")) + "</p>";
        double price = inv.has("price") ? inv.get("price").getAsDouble() : 0;
        if (what.equals("detail") && me != null && n(me, "id") != n(org, "id")) {   // a guest: an apply form (applied as invite/updateUserInvite does) and a contact button for Invite.inbox
            String err = r.method.equals("POST") ? Social.inviteAction(inv, n(me, "id"), n(me, "id"), "apply", r.p("contact"), r.p("answer")) : null;
            JsonObject ui = Social.userInvite(n(me, "id"), n(inv, "id"));
            head += (err == null ? "" : "<p id=\"error\">" + esc(err) + "</p>") + (ui != null && !"quit".equals(s(ui, "action")) ? "<p id=\"applied\">已申请</p>"
                    : "<form method=\"post\"><p id=\"question\">" + esc(s(o(inv, "question"), "content")) + "</p><input name=\"answer\"><input name=\"contact\"><button type=\"submit\">申请</button></form>")
                    + "<button id=\"contact\" onclick=\"Invite.inbox(" + esc(new com.google.gson.JsonPrimitive(pub(org).toString()).toString()) + ")\">联系发起人</button>";
        }
        if (what.equals("paySuccess")) {
            JsonObject o = t("invite_orders").first(x -> r.p("uuid", "").equals(s(x, "uuid")));
            return page(s(b, "title"), head + "<p id=\"status\">" + (o == null ? "没有这个订单" : "paid".equals(s(o, "status")) ? "支付成功" : "等待支付结果") + "</p>");
        }
        if (!what.equals("detail") || me == null || price <= 0 || n(me, "id") == n(org, "id")) return page(s(b, "title"), head + (price > 0 ? "<p id=\"price\">¥" + price + "</p>" : ""));
        JsonObject o = t("invite_orders").first(x -> n(x, "invite_id") == n(inv, "id") && n(x, "user_id") == n(me, "id"));
        if (o == null) o = t("invite_orders").add(obj("invite_id", n(inv, "id"), "user_id", n(me, "id"), "uuid", UUID.randomUUID().toString().replace("-", "").substring(0, 16),
                "fee", Math.round(price * 100), "status", "unpaid", "create_time", now()));
        String pay = "paid".equals(s(o, "status")) ? "<p id=\"status\">已支付</p>"
                : payButton("wxPay", s(b, "title"), s(o, "uuid"), n(o, "fee"), n(inv, "id")) + payButton("aliPay", s(b, "title"), s(o, "uuid"), n(o, "fee"), n(inv, "id"));
        return page(s(b, "title"), head + "<p id=\"price\">¥" + price + "</p>" + pay);
    }

    static Object ticketPage(StubServer.Req r, String what, JsonObject me) throws Exception {
        int eid = r.i("event_id", 0);
        JsonObject ev = t("events").get(eid);
        if (what.equals("mine")) {
            if (me == null) return page("我的票", "<p id=\"login\">请先登录</p>");
            StringBuilder sb = new StringBuilder("<ul>");
            for (JsonObject o : t("orders").find(o -> n(o, "user_id") == n(me, "id")))
                sb.append("<li>").append(esc(s(Events.basic(t("events").get(n(o, "event_id"))), "title"))).append(" ×").append(n(o, "count")).append(" ").append(esc(s(o, "status"))).append(" ").append(esc(s(o, "uuid")))
                        .append("unpaid".equals(s(o, "status")) ? payButton("wxPay", s(Events.basic(t("events").get(n(o, "event_id"))), "title"), s(o, "uuid"), n(o, "fee"), n(o, "event_id")) : "").append("</li>");
            return page("我的票", sb + "</ul>");
        }
        if (ev == null) return notFound();
        String title = s(Events.basic(ev), "title");
        List<JsonObject> tickets = Misc.tickets(eid);
        switch (what) {
            case "book": {
                StringBuilder sb = new StringBuilder("<ul>");
                for (JsonObject x : tickets)
                    sb.append("<li><a href=\"/web/ticket/noseat?event_id=").append(eid).append("&ticket_id=").append(n(x, "id")).append("\">").append(esc(s(x, "ticket_type")))
                            .append(" ¥").append(x.get("ticket_price")).append(" 余").append(n(x, "left_ticket_count")).append("</a></li>");
                return page(title, sb + "</ul>");
            }
            case "noseat": case "seat": {
                JsonObject ticket = tickets.stream().filter(x -> n(x, "id") == r.i("ticket_id", 0)).findFirst().orElse(null);
                if (ticket == null) return notFound();
                if (me == null) return page(title, "<p id=\"login\">请先登录</p>");
                if (!r.method.equals("POST"))
                    return page(title, "<p>" + esc(s(ticket, "ticket_type")) + " ¥" + ticket.get("ticket_price") + " 余" + n(ticket, "left_ticket_count") + "</p><form method=\"post\">"
                            + "<input name=\"count\" value=\"1\"><input name=\"mobile\" value=\"" + esc(s(me, "phone")) + "\"><button type=\"submit\">下单</button></form>");
                int count = Math.max(1, r.i("count", 1));
                JsonObject refused = Misc.refusal(me, ticket, count);   // the order route's rule: tickets left, then points
                if (refused != null) return page(title, "<p id=\"error\">" + esc(s(refused, "message")) + "</p>");
                JsonObject o = Misc.newOrder(me, eid, ticket, count, r.p("mobile"), null);
                return page(title, "<p id=\"order\">" + esc(s(o, "uuid")) + "</p>" + payButton("wxPay", title, s(o, "uuid"), n(o, "fee"), eid) + payButton("aliPay", title, s(o, "uuid"), n(o, "fee"), eid));
            }
            case "success": return page(title, "<p id=\"status\">支付完成</p><a href=\"" + esc(r.p("order_url", "")) + "\">查看订单</a>");
            case "order": {
                JsonObject o = t("orders").first(x -> r.p("uuid", "").equals(s(x, "uuid")));
                return o == null ? notFound() : page(title, "<p id=\"order\">" + esc(s(o, "uuid")) + "</p><p id=\"status\">" + esc(s(o, "status")) + "</p><p>×" + n(o, "count") + "</p>");
            }
            default: return notFound();
        }
    }
}
