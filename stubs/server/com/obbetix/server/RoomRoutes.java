/*
 * Replacement for the app's backend (see Server): home categories, room lists, rooms, follows, joining, likes, gifts
 * and coins, red packets, the contribution board and search, with the room events published on MQTT.
 */
package com.obbetix.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.obbetix.server.Server.ID;
import static com.obbetix.server.Server.err;
import static com.obbetix.server.Server.on;

public final class RoomRoutes {
    private static final String OK = "ok";
    private static final String NO_PACKET = "Error.RedPacket.NoPacket";

    static void register() {
        final Store s = Server.store;

        on("GET", "/indexv2", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject k : s.categories) {
                JSONObject c = Store.pub(k);
                List<JSONObject> rooms = s.roomViews(categoryRooms(s, k.getString("more_api"), k.getString("id"), r.q("cityid")), r.uid);
                // the banner's (mzgg) items are rooms: a tap opens the room
                if ("mzgg".equals(k.getString("show_style"))) for (JSONObject room : rooms) room.put("adtype", "room");
                c.put("data", rooms);
                list.add(c);
            }
            return list;
        });
        on("GET", "/localLiveRooms", r -> Store.page(s.roomViews(categoryRooms(s, "/localLiveRooms", null, r.q("cityid")), r.uid), r));
        on("GET", "/categoryRooms", r -> Store.page(s.roomViews(categoryRooms(s, null, r.q(""), null), r.uid), r));
        on("GET", "(?:/users)?/" + ID + "/followRooms", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (String id : s.rel("followRooms", s.user(r.p(1)).getString("id"))) list.add(s.roomView(id, r.uid));
            return Store.page(list, r);
        });
        on("GET", "(?:/users)?/" + ID + "/ownedManagedRooms", r -> {
            List<JSONObject> list = s.ownedRooms(s.user(r.p(1)).getString("id"), false);
            list.addAll(s.ownedRooms(r.p(1), true));
            return Store.page(s.roomViews(list, r.uid), r);
        });
        on("POST", "/" + ID + "/followRooms/" + ID, r -> followRoom(s, r, true));
        on("DELETE", "/" + ID + "/followRooms/" + ID, r -> followRoom(s, r, false));
        on("GET", "/rooms/" + ID + "/follows", r -> Store.page(s.userViews(s.rel("roomFans", s.room(r.p(1)).getString("id")), r.uid), r));
        on("PUT", "/rooms/" + ID, r -> {
            JSONObject room = s.room(r.p(1));
            if (!s.ownedRooms(r.me(), false).contains(room) && !s.ownedRooms(r.me(), true).contains(room)) throw err(403, "只有主播可以修改");
            if (r.b("desc") != null) room.put("desc", r.b("desc"));
            return s.roomView(room.getString("id"), r.uid);
        });
        on("POST", "/rooms/" + ID + "/like", r -> {
            JSONObject room = s.room(r.p(1));
            room.put("_likes", room.getIntValue("_likes") + 1);
            JSONObject like = new JSONObject(true);
            like.put("id", r.uid);
            like.put("name", r.uid == null ? null : s.user(r.uid).getString("nickname"));
            like.put("createdAt", Store.now());
            Server.publish(room.getString("id"), "like", like);
            return OK;
        });
        // entering / leaving a room's chat (members, online count; user_join / user_leave)
        on("POST", "/" + ID + "/chatRooms/" + ID, r -> {
            String u = s.user(r.self(r.p(1))).getString("id");
            JSONObject room = s.room(r.p(2));
            room.put("visitTimes", room.getIntValue("visitTimes") + 1);
            if (s.rel("members", room.getString("id")).add(u)) Server.publish(room.getString("id"), "user_join", s.userBrief(u, null));
            return s.roomView(room.getString("id"), u);
        });
        on("DELETE", "/" + ID + "/chatRooms/" + ID, r -> {
            String u = s.user(r.self(r.p(1))).getString("id");
            JSONObject room = s.room(r.p(2));
            if (s.rel("members", room.getString("id")).remove(u)) Server.publish(room.getString("id"), "user_leave", s.userBrief(u, null));
            return s.roomView(room.getString("id"), u);
        });
        on("GET", "/" + ID + "/members", r -> Store.page(s.userViews(s.rel("members", s.room(r.p(1)).getString("id")), r.uid), r));
        on("GET", "/search", r -> {
            String key = r.q("key") == null ? "" : r.q("key").toLowerCase(Locale.ROOT);
            List<JSONObject> list = new ArrayList<>();
            if ("host".equals(r.q("type"))) {
                for (JSONObject u : s.users.values()) {
                    if (!s.ownedRooms(u.getString("id"), false).isEmpty() && (contains(u.getString("nickname"), key)
                            || contains(u.getString("username"), key))) list.add(s.userBrief(u.getString("id"), r.uid));
                }
            } else {
                for (JSONObject room : s.rooms.values()) {
                    if (contains(room.getString("name"), key) || contains(room.getString("desc"), key)) list.add(s.roomView(room.getString("id"), r.uid));
                }
            }
            return Store.page(list, r);
        });
        // contribution board of a room: the caller sends the room id as "type" and the board type as "room"
        on("GET", "/board/contrib/rooms", r -> {
            JSONObject room = s.rooms.get(r.q("room")) != null ? s.rooms.get(r.q("room")) : s.room(r.q("type"));
            JSONObject contrib = room.getJSONObject("_contrib") == null ? new JSONObject() : room.getJSONObject("_contrib");
            List<JSONObject> list = new ArrayList<>();
            for (String u : contrib.keySet()) {
                JSONObject v = s.userBrief(u, r.uid);
                v.put("totalCoin", contrib.getIntValue(u));
                list.add(v);
            }
            list.sort((a, b) -> b.getIntValue("totalCoin") - a.getIntValue("totalCoin"));
            return Store.page(list, r);
        });

        on("GET", "/gifts", r -> Store.page(new ArrayList<>(s.gifts.values()), r));
        on("GET", "/usercoin", r -> {
            JSONObject coin = new JSONObject(true);
            coin.put("coin", s.user(r.me()).getIntValue("coin"));
            coin.put("curCoin", s.user(r.me()).getIntValue("coin"));
            return coin;
        });
        on("POST", "/sendGiftToRoom", r -> {
            JSONObject u = s.user(r.me());
            JSONObject room = s.room(r.b("receiver"));
            JSONObject gift = Store.get(s.gifts, r.b("gift"), "礼物不存在");
            int count = r.b("count") == null ? 1 : Integer.parseInt(r.b("count"));
            int cost = Integer.parseInt(gift.getString("price")) * count;
            int old = u.getIntValue("coin");
            if (count < 1) throw err(400, "礼物数量不正确");
            if (old < cost) throw err(400, "金币不足");
            u.put("coin", old - cost);
            int oldRoom = room.getIntValue("coin");
            room.put("coin", oldRoom + cost);
            if (room.getJSONObject("_contrib") == null) room.put("_contrib", new JSONObject(true));
            room.getJSONObject("_contrib").put(u.getString("id"), room.getJSONObject("_contrib").getIntValue(u.getString("id")) + cost);
            JSONObject notify = new JSONObject(true);
            notify.put("id", u.getString("id"));
            notify.put("name", gift.getString("name"));
            notify.put("senderAvatar", u.getString("avatar"));
            notify.put("senderNickname", u.getString("nickname"));
            notify.put("gift", gift);
            notify.put("createdAt", Store.now());
            Server.publish(room.getString("id"), "send_gift", notify);
            ImRelay.custom(room.getString("imGroupId"), "send_gift", Server.json(gift), u.getString("id"));
            JSONObject coin = new JSONObject(true);
            coin.put("coin", old - cost);
            coin.put("curCoin", old - cost);
            coin.put("oldCoin", old);
            coin.put("curReceiverCoin", oldRoom + cost);
            coin.put("oldReceiverCoin", oldRoom);
            return coin;
        });

        on("GET", "/" + ID + "/redpackets/" + ID + "/grab", r -> {
            String me = r.me();
            JSONObject p = Store.get(s.packets, r.p(2), "红包不存在");
            JSONArray takers = p.getJSONArray("_takers");
            JSONObject info = new JSONObject(true);
            info.put("user", takers.size());
            for (int i = 0; i < takers.size(); i++) {
                if (me.equals(takers.getJSONObject(i).getString("id"))) {
                    info.put("order", i + 1);
                    info.put("isunpack", 1);
                    return info;
                }
            }
            if (takers.size() >= p.getIntValue("count")) throw err(400, NO_PACKET);
            info.put("order", takers.size() + 1);
            info.put("isunpack", 0);
            return info;
        });
        on("GET", "/" + ID + "/redpackets/" + ID + "/unpack", r -> {
            JSONObject u = s.user(r.me());
            JSONObject p = Store.get(s.packets, r.p(2), "红包不存在");
            JSONArray takers = p.getJSONArray("_takers");
            for (Object t : takers) {
                if (u.getString("id").equals(((JSONObject) t).getString("id"))) return ((JSONObject) t).getString("coin");
            }
            if (takers.size() >= p.getIntValue("count")) throw err(400, NO_PACKET);
            int coin = p.getJSONArray("_shares").getIntValue(takers.size());
            JSONObject taker = new JSONObject(true);
            taker.put("id", u.getString("id"));
            taker.put("coin", coin);
            taker.put("createdAt", Store.now());
            takers.add(taker);
            u.put("coin", u.getIntValue("coin") + coin);
            return String.valueOf(coin);
        });
        on("GET", "/" + ID + "/redpackets/" + ID + "/grabusers", r -> {
            JSONObject p = Store.get(s.packets, r.p(2), "红包不存在");
            JSONObject w = new JSONObject(true);
            JSONArray all = new JSONArray();
            for (Object t : p.getJSONArray("_takers")) {
                JSONObject taker = (JSONObject) t;
                JSONObject v = s.userBrief(taker.getString("id"), r.uid);
                v.put("coin", taker.getIntValue("coin"));
                v.put("createdAt", taker.getString("createdAt"));
                all.add(v);
                if (taker.getString("id").equals(r.uid)) w.put("my", v);
            }
            w.put("all", all);
            return w;
        });

        // rooms and stories share one id space: a room, or a story by its id alone, which the app asks for as a resource
        on("GET", "/" + ID, r -> {
            if (s.rooms.containsKey(r.p(1))) return s.roomView(r.p(1), r.uid);
            JSONObject resource = s.storyView(s.story(r.p(1)).getString("id"), r.uid);
            resource.put("type", "resource");
            return resource;
        });
    }

    private static List<JSONObject> categoryRooms(Store s, String api, String category, String city) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject room : s.rooms.values()) {
            if ("/localLiveRooms".equals(api) ? room.getString("_cityId").equals(city == null ? "30" : city)
                    : room.getJSONArray("_categories").contains(category)) list.add(room);
        }
        return list;
    }

    private static Object followRoom(Store s, Server.Req r, boolean on) {
        String u = s.user(r.self(r.p(1))).getString("id");
        s.link("followRooms", u, s.room(r.p(2)).getString("id"), on);
        return OK;
    }

    private static boolean contains(String text, String key) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(key);
    }

    /** A host's red packet into a room: the coins leave the host, split at random into count shares (create_redpacket). */
    public static JSONObject createRedPacket(String roomId, String userId, int coins, int count) {
        synchronized (Server.class) {
            Store s = Server.store;
            JSONObject room = s.room(roomId);
            JSONObject u = s.user(userId);
            if (count < 1 || coins < count) throw err(400, "红包金额不正确");
            if (u.getIntValue("coin") < coins) throw err(400, "金币不足");
            u.put("coin", u.getIntValue("coin") - coins);
            int[] shares = new int[count];
            for (int i = 0; i < coins; i++) shares[i < count ? i : s.random.nextInt(count)]++;
            JSONObject p = new JSONObject(true);
            p.put("id", s.newId("rp"));
            p.put("name", "恭喜发财，大吉大利");
            p.put("room", room.getString("id"));
            p.put("owner", userId);
            p.put("coins", coins);
            p.put("count", count);
            p.put("createdAt", Store.now());
            p.put("_shares", JSON.toJSON(shares));
            p.put("_takers", new JSONArray());
            s.packets.put(p.getString("id"), p);
            JSONObject view = packetView(s, p);
            Server.publish(roomId, "create_redpacket", view);
            ImRelay.custom(room.getString("imGroupId"), "create_redpacket", Server.json(view));
            return view;
        }
    }

    /** MZRedPacket. */
    static JSONObject packetView(Store s, JSONObject p) {
        JSONObject inner = new JSONObject(true);
        inner.put("id", p.getString("id"));
        inner.put("room", p.getString("room"));
        inner.put("name", p.getString("name"));
        JSONObject v = new JSONObject(true);
        v.put("id", p.getString("id"));
        v.put("name", p.getString("name"));
        v.put("createdAt", p.getString("createdAt"));
        v.put("redpacket", inner);
        v.put("user", s.userBrief(p.getString("owner"), null));
        return v;
    }

    /** Sets a room's main story (type topic, vote, activity or program) and announces it (<type>_maintopic). */
    public static JSONObject setMainTopic(String roomId, String type, String storyId) {
        synchronized (Server.class) {
            JSONObject room = Server.store.room(roomId);
            room.put("mainTopicType", type);
            room.put("mainTopicID", Server.store.story(storyId).getString("id"));
            JSONObject view = Server.store.roomView(roomId, null);
            Server.publish(roomId, type + "_maintopic", view);
            return view;
        }
    }
}
