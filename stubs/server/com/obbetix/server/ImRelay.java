/*
 * Replacement for the Tencent IM service's server side, which can't be had: the IM relay that the TIM stand-in
 * (stubs/java/com/tencent) talks to, under /im/ on the backend's host and port. Every request carries the headers
 * X-TIM-Identifier (the user's imuid) and X-TIM-UserSig (tim.userSig of the login object, Store.login). It keeps the
 * messages (id = a sequence number, sender, type C2C/Group, to = peer identifier or group id, time in seconds, elems
 * = the element list), the groups' members (one group per room imGroupId, made on first join), per user and
 * conversation how far it is read and up to where it was deleted, and media data by uuid.
 *
 * POST /im/login {}                         -> {seq: last message id, conversations: [{type, peer, unread}]} newest first
 * POST /im/send {type, peer, elems}         -> the message
 * POST /im/history {type, peer, count, before} -> {messages: [...]} newest first, ids below before (0 = the newest)
 * POST /im/poll {after}                     -> {seq, messages: [...]} of other senders to this user, ids above after
 * POST /im/read {type, peer}, /im/conversation/delete {type, peer}, /im/group/join {group}, /im/group/quit {group} -> {}
 * POST /im/file (the bytes) -> {uuid, size};  GET /im/file/{uuid} -> the bytes
 * A message as sent to a user: {id, sender, type, to, time, elems, peer (the conversation's peer for that user), read}.
 * Errors: a non-200 status with {code, desc}.
 */
package com.obbetix.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class ImRelay {
    private static final List<JSONObject> messages = new ArrayList<>();
    private static final Map<String, Set<String>> members = new HashMap<>();
    /** user + "|" + conversation key -> the last message id read; and the last one deleted with the conversation. */
    private static final Map<String, Long> readUpTo = new HashMap<>();
    private static final Map<String, Long> deletedUpTo = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();

    /** Called once by Server.start(): starts empty and serves /im/. */
    static void register(HttpServer http) {
        synchronized (Server.class) {
            messages.clear();
            members.clear();
            readUpTo.clear();
            deletedUpTo.clear();
            files.clear();
        }
        http.createContext("/im/", ImRelay::handle);
    }

    /** Posts a custom message (MZCustomIMMessage: event, data = JSON text) into a room's IM group. */
    static void custom(String groupId, String event, String data) {
        custom(groupId, event, data, null);
    }

    /**
     * The same, sent as the user userId (e.g. a gift's giver); without one, as the "user" that the data names (a red
     * packet's owner) or else the room's host. Element 0 is the custom payload, element 1 the sender's MZMessageAttr,
     * as in the messages the app sends (it shows none with fewer than two elements).
     */
    static void custom(String groupId, String event, String data, String userId) {
        synchronized (Server.class) {
            Store s = Server.store;
            JSONObject room = null;
            for (JSONObject r : s.rooms.values()) {
                if (groupId != null && groupId.equals(r.getString("imGroupId"))) room = r;
            }
            if (room == null) return;
            JSONObject user = data != null && data.startsWith("{") ? JSON.parseObject(data).getJSONObject("user") : null;
            String id = userId != null ? userId : user != null && user.getString("id") != null ? user.getString("id") : room.getString("owner");
            JSONObject u = id == null ? null : s.users.get(id);
            JSONObject attr = new JSONObject(true);
            if (u != null) {
                attr.put("id", u.getString("id"));
                attr.put("nickname", u.getString("nickname"));
                attr.put("avatar", u.getString("avatar"));
                attr.put("growthLv", u.getIntValue("growthLv"));
                attr.put("gender", u.getString("gender"));
            }
            JSONObject payload = new JSONObject(true);
            payload.put("event", event);
            payload.put("data", data);
            JSONObject elem = new JSONObject(true);
            elem.put("type", "Custom");
            elem.put("data", payload.toJSONString().getBytes(StandardCharsets.UTF_8));
            JSONObject text = new JSONObject(true);
            text.put("type", "Text");
            text.put("text", attr.toJSONString());
            JSONArray elems = new JSONArray();
            elems.add(elem);
            elems.add(text);
            store(u == null ? "admin" : u.getString("imuid"), "Group", groupId, elems);
        }
    }

    private static JSONObject store(String sender, String type, String to, JSONArray elems) {
        JSONObject m = new JSONObject(true);
        m.put("id", (long) messages.size() + 1);
        m.put("sender", sender);
        m.put("type", type);
        m.put("to", to);
        m.put("time", System.currentTimeMillis() / 1000);
        m.put("elems", elems);
        messages.add(m);
        return m;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/im/".length());
            byte[] raw = Server.read(ex.getRequestBody());
            Object reply;
            synchronized (Server.class) {
                String me = auth(ex.getRequestHeaders().getFirst("X-TIM-Identifier"), ex.getRequestHeaders().getFirst("X-TIM-UserSig"));
                if (!path.equals("poll")) System.out.println("[im] " + me + " " + path);
                reply = dispatch(me, path, raw);
            }
            if (reply instanceof byte[]) {
                Server.send(ex, 200, "application/octet-stream", (byte[]) reply);
            } else {
                Server.send(ex, 200, "application/json; charset=utf-8", Server.json(reply));
            }
        } catch (Server.ApiError e) {
            JSONObject error = new JSONObject(true);
            error.put("code", e.code);
            error.put("desc", e.getMessage());
            Server.send(ex, e.status, "application/json; charset=utf-8", Server.json(error));
        } catch (Exception e) {
            e.printStackTrace();
            Server.send(ex, 500, "application/json; charset=utf-8", "{\"code\":500,\"desc\":\"" + e + "\"}");
        } finally {
            ex.close();
        }
    }

    private static String auth(String identifier, String sig) {
        JSONObject u = identifier == null ? null : Server.store.userByName(identifier);
        // Only checks that the UserSig equals the one stored for this user at login. The Tencent
        // IM service instead verifies the UserSig as a signed ticket and rejects it once it
        // expires; this stub never expires it.
        if (u == null || !identifier.equals(u.getString("imuid")) || sig == null || !sig.equals(u.getString("_sig"))) {
            throw new Server.ApiError(401, 70001, "userSig 无效，请重新登录");
        }
        return identifier;
    }

    private static Object dispatch(String me, String path, byte[] raw) {
        if (path.equals("file")) {
            String uuid = UUID.randomUUID().toString().replace("-", "");
            files.put(uuid, raw);
            JSONObject f = new JSONObject(true);
            f.put("uuid", uuid);
            f.put("size", raw.length);
            return f;
        }
        if (path.startsWith("file/")) {
            byte[] data = files.get(path.substring("file/".length()));
            if (data == null) throw new Server.ApiError(404, 6101, "文件不存在");
            return data;
        }
        JSONObject b = raw.length == 0 ? new JSONObject() : JSON.parseObject(new String(raw, StandardCharsets.UTF_8));
        String type = b.getString("type");
        String peer = b.getString("peer");
        String key = me + "|" + type + ":" + peer;
        JSONObject reply = new JSONObject(true);
        switch (path) {
            case "login": {
                List<JSONObject> list = new ArrayList<>();
                Set<String> seen = new HashSet<>();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    JSONObject m = messages.get(i);
                    String k = mine(m, me) ? m.getString("type") + ":" + peer(m, me) : null;
                    if (k != null && seen.add(k) && m.getLongValue("id") > get(deletedUpTo, me + "|" + k)) {
                        JSONObject c = new JSONObject(true);
                        c.put("type", m.getString("type"));
                        c.put("peer", peer(m, me));
                        c.put("unread", unread(me, m.getString("type"), peer(m, me)));
                        list.add(c);
                    }
                }
                reply.put("seq", messages.size());
                reply.put("conversations", list);
                return reply;
            }
            case "send": {
                JSONObject to = "C2C".equals(type) && peer != null ? Server.store.userByName(peer) : null;
                if ("C2C".equals(type) ? to == null || !peer.equals(to.getString("imuid")) : !group(peer)) {
                    throw new Server.ApiError(400, 6011, "会话对象不存在");
                }
                if ("Group".equals(type) && !members(peer).contains(me)) {
                    throw new Server.ApiError(403, 10007, "不是群成员");
                }
                return view(store(me, type, peer, b.getJSONArray("elems")), me);
            }
            case "history": {
                long before = b.getLongValue("before");
                List<JSONObject> list = new ArrayList<>();
                for (int i = messages.size() - 1; i >= 0 && list.size() < b.getIntValue("count"); i--) {
                    JSONObject m = messages.get(i);
                    long id = m.getLongValue("id");
                    if (inConversation(m, me, type, peer) && (before <= 0 || id < before) && id > get(deletedUpTo, key)) {
                        list.add(view(m, me));
                    }
                }
                reply.put("messages", list);
                return reply;
            }
            case "poll": {
                List<JSONObject> list = new ArrayList<>();
                for (int i = (int) Math.max(0, b.getLongValue("after")); i < messages.size(); i++) {
                    JSONObject m = messages.get(i);
                    if (!me.equals(m.getString("sender")) && mine(m, me)) list.add(view(m, me));
                }
                reply.put("seq", messages.size());
                reply.put("messages", list);
                return reply;
            }
            case "read":
                readUpTo.put(key, (long) messages.size());
                return reply;
            case "conversation/delete":
                deletedUpTo.put(key, (long) messages.size());
                readUpTo.put(key, (long) messages.size());
                return reply;
            case "group/join":
                if (!group(b.getString("group"))) throw new Server.ApiError(404, 10010, "群组不存在");
                members(b.getString("group")).add(me);
                return reply;
            case "group/quit":
                members(b.getString("group")).remove(me);
                return reply;
            default:
                throw new Server.ApiError(404, 404, "接口不存在");
        }
    }

    /** A room has this imGroupId. */
    private static boolean group(String id) {
        for (JSONObject r : Server.store.rooms.values()) {
            if (id != null && id.equals(r.getString("imGroupId"))) return true;
        }
        return false;
    }

    private static Set<String> members(String group) {
        Set<String> set = members.get(group);
        if (set == null) members.put(group, set = new LinkedHashSet<>());
        return set;
    }

    private static long get(Map<String, Long> map, String key) {
        Long v = map.get(key);
        return v == null ? 0 : v;
    }

    /** The message is in one of the user's conversations: a C2C one with them, or a group they are in. */
    private static boolean mine(JSONObject m, String me) {
        return "C2C".equals(m.getString("type")) ? me.equals(m.getString("sender")) || me.equals(m.getString("to"))
                : members(m.getString("to")).contains(me);
    }

    /** For the user: the other side of a C2C message, or the group. */
    private static String peer(JSONObject m, String me) {
        return "C2C".equals(m.getString("type")) && me.equals(m.getString("to")) ? m.getString("sender") : m.getString("to");
    }

    private static boolean inConversation(JSONObject m, String me, String type, String peer) {
        if (!m.getString("type").equals(type)) return false;
        return "C2C".equals(type) ? peer(m, me).equals(peer) && (me.equals(m.getString("sender")) || me.equals(m.getString("to")))
                : m.getString("to").equals(peer);
    }

    private static long unread(String me, String type, String peer) {
        String key = me + "|" + type + ":" + peer;
        long from = Math.max(get(readUpTo, key), get(deletedUpTo, key));
        long n = 0;
        for (JSONObject m : messages) {
            if (m.getLongValue("id") > from && !me.equals(m.getString("sender")) && inConversation(m, me, type, peer)) n++;
        }
        return n;
    }

    private static JSONObject view(JSONObject m, String me) {
        JSONObject v = new JSONObject(true);
        v.putAll(m);
        v.put("peer", peer(m, me));
        v.put("read", me.equals(m.getString("sender")) || m.getLongValue("id") <= get(readUpTo, me + "|" + m.getString("type") + ":" + peer(m, me)));
        return v;
    }
}
