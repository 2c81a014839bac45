// Stand-in for the app's notification server: socket.io (netty-socketio) on localhost. It learns each
// connection's user from "online", relays chat, friend, invite and event notices as JSON strings (MsgData),
// and sends "forceoffline" to the older socket when the same user comes online again. It also stands for
// JPush's server: each notice and message sent to a user is queued as a notification push for the JPush
// registration id the user registered (user/registerNotificationDeviceToken), which the phone's push service
// (the JPushInterface stand-in) fetches from push/receive.
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static stubserver.Store.*;

class Notifier {
    static final Map<Integer, SocketIOClient> online = new ConcurrentHashMap<>();

    static void start(int port) {
        Configuration c = new Configuration();
        c.setHostname("localhost");
        c.setPort(port);
        SocketConfig sc = new SocketConfig();
        sc.setReuseAddress(true);
        c.setSocketConfig(sc);
        // Long-polling only: for an upgrade to websocket the app's client (engine.io-client 0.6.0) holds its
        // polling until the open poll returns, and this server sends one noop only, to the poll that was open at
        // the probe. A poll opened just after it waited for the next notice, and with none within the upgrade
        // timeout (10 s) the server closed the connection: the app was offline until its socket was next started.
        c.setTransports(Transport.POLLING);
        SocketIOServer server = new SocketIOServer(c);
        server.addEventListener("online", String.class, (client, data, ack) -> {
            JsonObject u;
            synchronized (Store.class) {
                JsonObject b = parseObject(data);
                u = byToken(s(b, "token"));
            }
            if (u == null) return;
            client.set("user", n(u, "id"));
            SocketIOClient old = online.put(n(u, "id"), client);
            if (old != null && !old.getSessionId().equals(client.getSessionId()) && old.isChannelOpen()) old.sendEvent("forceoffline", "{}");
            synchronized (Store.class) { remind(n(u, "id")); }
        });
        server.addDisconnectListener(client -> {
            Integer uid = client.get("user");
            if (uid != null) online.remove(uid, client);
        });
        server.addEventListener("sendMessage", String.class, (client, data, ack) -> {
            JsonObject b = parseObject(data);
            int from = sender(client, b, "from_id"), to = n(b, "to_id");
            String name = s(b, "from");
            synchronized (Store.class) {
                JsonObject last = t("inbox").values().stream().filter(m -> n(m, "from_id") == from && n(m, "to_id") == to)
                        .reduce((a, x) -> x).orElse(null);
                send(to, "sendMessage", msg("message", "", last == null ? "" : s(last, "id"), (name == null ? "" : name + ": ") + s(b, "content"), to, from), false);
            }
        });
        server.addEventListener("userInvite", String.class, (client, data, ack) -> {
            JsonObject b = parseObject(data);
            int me = sender(client, b, "user_id"), organizer = n(b, "organizer"), applicant = n(b, "user_id");
            int to = me == organizer ? applicant : organizer;
            synchronized (Store.class) {
                JsonObject inv = t("invites").get(n(b, "invite_id")), u = user(me);
                String title = inv == null ? "" : s(o(inv, "basic_info"), "title");
                String text = (u == null ? "" : s(u, "name")) + " " + Social.inviteActionText(s(b, "action")) + " " + title;
                for (JsonObject x : "cancel".equals(s(b, "action")) ? t("user_invites").find(ui -> n(ui, "invite_id") == n(b, "invite_id") && !"organize".equals(s(ui, "action")))
                        : java.util.Collections.singletonList(obj("user_id", to)))   // a cancel goes to the invite's applicants
                    send(n(x, "user_id"), "userInvite", msg("invite", s(b, "invite_id"), "", text, n(x, "user_id"), me), true);
            }
        });
        server.addEventListener("userevent", String.class, (client, data, ack) -> {
            JsonObject b = parseObject(data);
            int me = sender(client, b, "user");
            synchronized (Store.class) {
                JsonObject ev = t("events").get(n(b, "event"));
                JsonObject u = user(me);
                if (ev == null || u == null || Events.organizer(ev) == me) return;
                JsonObject ue = Events.userEvent(me, n(ev, "id"));
                String text = s(u, "name") + (ue != null && Events.isMember(ue) ? " 加入了活动 " : " 退出了活动 ") + s(Events.basic(ev), "title");
                send(Events.organizer(ev), "userevent", msg("event", s(ev, "id"), "", text, Events.organizer(ev), me), true);
            }
        });
        server.addEventListener("friendevent", String.class, (client, data, ack) -> {
            JsonObject b = parseObject(data);
            int me = sender(client, b, "to"), from = n(b, "from");
            synchronized (Store.class) {
                JsonObject u = user(me);
                if (u == null || user(from) == null) return;
                boolean yes = b.has("result") && b.get("result").getAsBoolean();
                send(from, "friendevent", msg("friend", "", "", s(u, "name") + (yes ? " 接受了你的好友请求" : " 拒绝了你的好友请求"), from, me), true);
            }
        });
        server.start();
    }

    /** What the backend sends by itself, once each: promoted events, and my events starting within a day. */
    static void remind(int uid) {
        for (JsonObject ev : t("events").values()) {
            Date start = Store.parse(s(Events.basic(ev), "start_time"));
            if (start == null || start.before(new Date()) || Events.cancelled(ev)) continue;
            JsonObject ue = Events.userEvent(uid, n(ev, "id"));
            boolean soon = ue != null && Events.isMember(ue) && start.getTime() - System.currentTimeMillis() < 86400000L;
            String event = soon ? "will_start" : Events.recommended(ev) ? "recommend" : null;
            if (event == null || t("notifications").first(x -> n(x, "user_id") == uid && event.equals(s(x, "event")) && s(ev, "id").equals(s(x, "event_id"))) != null) continue;
            send(uid, event, msg("event", s(ev, "id"), "", (soon ? "活动即将开始: " : "推荐活动: ") + s(Events.basic(ev), "title"), uid, 0), true);
        }
    }

    /** The sender: the user the socket said it was in "online", else the id in the payload. */
    private static int sender(SocketIOClient c, JsonObject b, String key) {
        Integer uid = c.get("user");
        return uid != null ? uid : n(b, key);
    }

    static JsonObject msg(String type, String eventId, String msgId, String content, int to, int from) {
        return obj("openDialog", 0, "event_type", type, "event_id", eventId, "msg_id", msgId, "content", content, "to_id", to, "from_id", from);
    }

    /** Pushes a notice to the user's socket if online; with keep, it is also kept as a notification. */
    static void send(int userId, String event, JsonObject msg, boolean keep) {
        if (keep) t("notifications").add(merge(msg.deepCopy(), obj("user_id", userId, "event", event, "is_read", 0, "create_time", now())));
        SocketIOClient c = online.get(userId);
        if (c != null) c.sendEvent(event, msg.toString());
        String regId = s(user(userId), "device_token");
        if (regId != null && !regId.isEmpty())   // the extra NotificationReceiver reads: {"data":{"event_type":...}}
            t("pushes").add(obj("registration_id", regId, "alert", s(msg, "content"), "extras", obj("data", obj("event_type", event)).toString()));
    }

    /** The pushes waiting for a registration id, each handed over once. */
    static JsonArray pushes(String regId) {
        java.util.List<JsonObject> out = t("pushes").find(p -> s(p, "registration_id").equals(regId));
        t("pushes").values().removeAll(out);
        return arr(out);
    }
}
