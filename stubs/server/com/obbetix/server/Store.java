/*
 * Replacement for the app's backend (see Server): the in-memory data and the JSON views the app parses (its beans'
 * keys), seeded from stubs/server/seed.json. Keys starting with "_" are private and never sent.
 */
package com.obbetix.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class Store {
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    public final Map<String, JSONObject> rooms = new LinkedHashMap<>();
    /** Stories of every type (topic, vote, activity, program, resource), users' posts included. */
    public final Map<String, JSONObject> stories = new LinkedHashMap<>();
    public final Map<String, JSONObject> comments = new LinkedHashMap<>();
    public final Map<String, JSONObject> replies = new LinkedHashMap<>();
    public final Map<String, JSONObject> messages = new LinkedHashMap<>();
    public final Map<String, JSONObject> packets = new LinkedHashMap<>();
    public final Map<String, JSONObject> gifts = new LinkedHashMap<>();
    public final Map<String, JSONObject> products = new LinkedHashMap<>();
    public final Map<String, JSONObject> orders = new LinkedHashMap<>();
    public final List<JSONObject> categories = new ArrayList<>();
    /** Feedback and reports, each with its "kind". */
    public final List<JSONObject> feedbacks = new ArrayList<>();
    /** phone -> the last SMS code sent to it. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** sessionToken -> user id. */
    public final Map<String, String> sessions = new HashMap<>();
    /** web-login uuid -> the user who authorised it. */
    public final Map<String, String> scanLogins = new HashMap<>();
    final Map<String, byte[]> objects = new HashMap<>();
    final Map<String, String> objectTypes = new HashMap<>();
    final Set<String> stsTokens = new HashSet<>();
    final Map<String, Set<String>> rel = new HashMap<>();
    final JSONObject config;
    final Random random = new Random();
    private int seq = 1000;

    Store(String seed) throws IOException {
        JSONObject s = JSON.parseObject(seed.replace("{base}", Server.base), Feature.OrderedField);
        config = s.getJSONObject("config");
        load(s, "users", users);
        load(s, "rooms", rooms);
        load(s, "stories", stories);
        load(s, "comments", comments);
        load(s, "replies", replies);
        load(s, "packets", packets);
        load(s, "gifts", gifts);
        load(s, "products", products);
        for (Object c : s.getJSONArray("categories")) categories.add((JSONObject) c);
        for (String kind : new String[]{"follows", "roomFollows", "favorites"}) {
            for (Object pair : s.getJSONArray(kind)) {
                JSONArray p = (JSONArray) pair;
                link(kind.equals("follows") ? "follows" : kind.equals("roomFollows") ? "followRooms" : "fav",
                        p.getString(0), p.getString(1), true);
            }
        }
        // the seed's pictures: one plain image per key
        Matcher m = Pattern.compile("\"(pic/seed/[^\"]+)\"").matcher(seed);
        while (m.find()) {
            if (!objects.containsKey(m.group(1))) {
                objects.put(m.group(1), picture(m.group(1)));
                objectTypes.put(m.group(1), "image/png");
            }
        }
    }

    private static void load(JSONObject seed, String key, Map<String, JSONObject> into) {
        for (Object o : seed.getJSONArray(key)) {
            JSONObject j = (JSONObject) o;
            into.put(j.containsKey("id") ? j.getString("id") : j.getString("no"), j);
        }
    }

    private static byte[] picture(String key) throws IOException {
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((key.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
        g.fillRect(0, 0, 240, 240);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    String newId(String prefix) {
        return prefix + (++seq);
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String time(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A relation set, e.g. rel("follows", u) = the users u follows; made on first use. */
    Set<String> rel(String kind, String id) {
        Set<String> set = rel.get(kind + ":" + id);
        if (set == null) rel.put(kind + ":" + id, set = new LinkedHashSet<>());
        return set;
    }

    /** An edge a -> b kept both ways: follows/fans, followRooms/roomFans, fav/favBy. */
    void link(String kind, String a, String b, boolean on) {
        String back = kind.equals("follows") ? "fans" : kind.equals("followRooms") ? "roomFans" : "favBy";
        if (on) {
            rel(kind, a).add(b);
            rel(back, b).add(a);
        } else {
            rel(kind, a).remove(b);
            rel(back, b).remove(a);
        }
    }

    static JSONObject get(Map<String, JSONObject> map, String id, String missing) {
        JSONObject o = id == null ? null : map.get(id);
        if (o == null) throw Server.err(404, missing);
        return o;
    }

    JSONObject user(String id) {
        return get(users, id, "用户不存在");
    }

    JSONObject room(String id) {
        return get(rooms, id, "房间不存在");
    }

    JSONObject story(String id) {
        return get(stories, id, "内容不存在");
    }

    /** By user name, IM identifier, phone or id. */
    JSONObject userByName(String name) {
        for (JSONObject u : users.values()) {
            if (name.equals(u.getString("username")) || name.equals(u.getString("imuid"))
                    || name.equals(u.getString("phone")) || name.equals(u.getString("id"))) return u;
        }
        return null;
    }

    static JSONObject pub(JSONObject o) {
        JSONObject c = new JSONObject(true);
        for (Map.Entry<String, Object> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) c.put(e.getKey(), e.getValue());
        }
        return c;
    }

    /** MZDataWrapper: one page of the items and their total. */
    static JSONObject page(List<?> items, Server.Req r) {
        int skip = Math.max(0, r.qi("skip", 0));
        int limit = Math.max(0, r.qi("limit", 20));
        JSONObject w = new JSONObject(true);
        w.put("data", new ArrayList<>(items.subList(Math.min(skip, items.size()), Math.min(skip + limit, items.size()))));
        w.put("totalCount", items.size());
        return w;
    }

    /** Makes and stores a code for the phone and prints it to the log, as the SMS would bring it. */
    String sendCode(String phone) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[server] SMS code for " + phone + ": " + code);
        return code;
    }

    void checkCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(smsCodes.get(phone))) {
            throw new Server.ApiError(400, 2013, "验证码错误(2013)");
        }
        smsCodes.remove(phone);
    }

    JSONObject newUser(String phone, String nickname, String password) {
        String id = newId("u");
        String name = "mz" + id.substring(1);
        JSONObject u = new JSONObject(true);
        u.put("id", id);
        u.put("name", name);
        u.put("username", name);
        u.put("imuid", name);
        u.put("accountid", id);
        u.put("nickname", nickname == null || nickname.isEmpty() ? "木知" + id.substring(1) : nickname);
        u.put("phone", phone);
        u.put("gender", "");
        u.put("coin", config.getIntValue("newUserCoin"));
        u.put("growthLv", 1);
        u.put("createdAt", now());
        u.put("defaultPassword", password == null);
        u.put("_password", password == null ? name : password);
        users.put(id, u);
        return u;
    }

    /** The login object (MZLoginRegisterUser) with a new session. */
    JSONObject login(JSONObject u) {
        String token = token();
        sessions.put(token, u.getString("id"));
        if (u.getString("_sig") == null) u.put("_sig", token());
        JSONObject l = new JSONObject(true);
        l.put("userID", u.getString("id"));
        for (String k : new String[]{"name", "accountid", "imuid", "nickname", "avatar", "gender", "birthday", "phone",
                "desc", "coverImage", "growthLv", "vip", "defaultPassword"}) {
            l.put(k, u.get(k));
        }
        l.put("sessionToken", token);
        JSONObject tim = new JSONObject(true);
        tim.put("accountType", config.getString("imAccountType"));
        tim.put("userSig", u.getString("_sig"));
        l.put("tim", tim);
        return l;
    }

    List<JSONObject> ownedRooms(String uid, boolean managed) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : rooms.values()) {
            boolean m = r.getJSONArray("managers") != null && r.getJSONArray("managers").contains(uid);
            if (managed ? m : uid.equals(r.getString("owner"))) list.add(r);
        }
        return list;
    }

    /** MZUserBaseInfo, with the counters and the viewer's alreadyFollowed. */
    JSONObject userBrief(String id, String viewer) {
        JSONObject u = pub(user(id));
        if (!id.equals(viewer)) u.remove("phone");
        u.put("fansNum", rel("fans", id).size());
        u.put("followedUsersNum", rel("follows", id).size());
        u.put("followedRoomsNum", rel("followRooms", id).size());
        int[] fav = new int[4];
        for (String s : rel("fav", id)) {
            String type = stories.containsKey(s) ? stories.get(s).getString("type") : "";
            fav[type.equals("vote") ? 0 : type.equals("topic") ? 1 : type.equals("activity") ? 3 : 2]++;
        }
        u.put("favoriteVotesNum", fav[0]);
        u.put("favoriteTopicsNum", fav[1]);
        u.put("favoriteProgramsNum", fav[2]);
        u.put("favoriteActivitiesNum", fav[3]);
        u.put("alreadyFollowed", viewer != null && rel("follows", viewer).contains(id));
        u.put("hasAvatar", u.getString("avatar") != null);
        JSONObject identity = new JSONObject(true);
        identity.put("isHost", !ownedRooms(id, false).isEmpty());
        identity.put("isChatroomManager", !ownedRooms(id, true).isEmpty());
        identity.put("isChnlHost", false);
        identity.put("isChnlManager", false);
        u.put("identity", identity);
        u.put("cityBrief", named(u.getString("city")));
        u.put("provinceBrief", named(u.getString("province")));
        return u;
    }

    private static JSONObject named(String name) {
        JSONObject o = new JSONObject(true);
        o.put("name", name);
        return o;
    }

    /** MZUser: the brief plus the rooms the user owns, manages and follows. */
    JSONObject userFull(String id, String viewer) {
        JSONObject u = userBrief(id, viewer);
        List<JSONObject> owned = roomViews(ownedRooms(id, false), viewer);
        List<JSONObject> managed = roomViews(ownedRooms(id, true), viewer);
        u.put("ownedChatrooms", owned);
        u.put("managedChatrooms", managed);
        List<JSONObject> hosted = new ArrayList<>(owned);
        hosted.addAll(managed);
        u.put("hostedRooms", hosted);
        List<JSONObject> followed = new ArrayList<>();
        for (String r : rel("followRooms", id)) followed.add(roomView(r, viewer));
        JSONObject w = new JSONObject(true);
        w.put("data", followed);
        w.put("totalCount", followed.size());
        u.put("followedRooms", w);
        u.put("phoneVerified", u.getString("phone") != null);
        return u;
    }

    List<JSONObject> userViews(Collection<String> ids, String viewer) {
        List<JSONObject> list = new ArrayList<>();
        for (String id : ids) {
            if (users.containsKey(id)) list.add(userBrief(id, viewer));
        }
        return list;
    }

    List<JSONObject> roomViews(Collection<JSONObject> list, String viewer) {
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject r : list) views.add(roomView(r.getString("id"), viewer));
        return views;
    }

    /** MZRoomInfo: owner and managers as users, counts, the viewer's alreadyFollowed and the latest story. */
    JSONObject roomView(String id, String viewer) {
        JSONObject src = room(id);
        JSONObject r = pub(src);
        r.put("owner", userBrief(src.getString("owner"), null));
        List<String> managers = src.getJSONArray("managers") == null ? new ArrayList<String>()
                : src.getJSONArray("managers").toJavaList(String.class);
        r.put("managers", userViews(managers, null));
        Set<String> members = rel("members", id);
        r.put("alreadyFollowed", viewer != null && rel("roomFans", id).contains(viewer));
        r.put("followerNum", rel("roomFans", id).size());
        r.put("onlineNum", members.size());
        r.put("memberNum", members.size());
        boolean online = members.contains(src.getString("owner"));
        for (String m : managers) online |= members.contains(m);
        r.put("managerIsOnline", online);
        int posts = 0;
        int resources = 0;
        JSONObject recent = null;
        for (JSONObject s : stories.values()) {
            if (!id.equals(s.getString("room"))) continue;
            posts++;
            String type = s.getString("type");
            if (type.equals("program") || type.equals("resource")) resources++;
            if ((type.equals("topic") || type.equals("vote") || type.equals("activity"))
                    && (recent == null || s.getString("createdAt").compareTo(recent.getString("createdAt")) > 0)) recent = s;
        }
        r.put("allPostsNum", posts);
        r.put("resourceNum", resources);
        if (recent != null) {
            JSONObject news = new JSONObject(true);
            news.put("type", recent.getString("type"));
            news.put("data", storyView(recent.getString("id"), viewer));
            r.put("recentNews", news);
        }
        return r;
    }

    /** A story (MZTopic, MZVote, MZOfflineActivityEvent, MZProgram, MZResource) as the viewer sees it. */
    JSONObject storyView(String id, String viewer) {
        JSONObject src = story(id);
        JSONObject s = pub(src);
        s.put("owner", userBrief(src.getString("owner"), viewer));
        int count = 0;
        for (JSONObject c : comments.values()) {
            if (id.equals(c.getString("_target"))) count++;
        }
        s.put("commentsCount", count);
        s.put("favoriteUsersCount", rel("favBy", id).size());
        s.put("alreadyFavorite", rel("favBy", id).contains(viewer));
        s.put("upUsersCount", rel("up", id).size());
        s.put("downUsersCount", rel("down", id).size());
        s.put("alreadyUp", rel("up", id).contains(viewer));
        s.put("alreadyDown", rel("down", id).contains(viewer));
        if (src.getString("end") != null) s.put("isPassed", src.getString("end").compareTo(now()) < 0);
        if (src.getJSONArray("options") != null) {
            s.put("voted", rel("voters", id).contains(viewer));
            JSONArray options = new JSONArray();
            for (Object o : src.getJSONArray("options")) {
                JSONObject option = pub((JSONObject) o);
                option.put("voted", rel("optionVoters", option.getString("id")).contains(viewer));
                options.add(option);
            }
            s.put("options", options);
        }
        return s;
    }

    /** MZNews: a story, post or red packet as a feed item. */
    JSONObject news(JSONObject src) {
        JSONObject n = new JSONObject(true);
        boolean packet = packets.containsValue(src);
        for (String k : new String[]{"id", "name", "desc", "type", "picUrls", "url", "image", "address", "createdAt", "room"}) {
            n.put(k, src.get(k));
        }
        if (packet) n.put("type", "redpacket");
        n.put("urlType", src.getString("avType"));
        n.put("publishedAt", src.getString("createdAt"));
        JSONObject owner = user(src.getString("owner"));
        n.put("owner", owner.getString("id"));
        n.put("ownerAvatar", owner.getString("avatar"));
        n.put("ownerNickname", owner.getString("nickname"));
        if (src.getString("room") != null && rooms.containsKey(src.getString("room"))) {
            n.put("roomName", rooms.get(src.getString("room")).getString("name"));
            n.put("imGroupId", rooms.get(src.getString("room")).getString("imGroupId"));
        }
        return n;
    }

    /** Feed items of one room, or of all (room null), newest first. */
    List<JSONObject> newsOf(String room) {
        List<JSONObject> all = new ArrayList<>(stories.values());
        all.addAll(packets.values());
        all.sort((a, b) -> b.getString("createdAt").compareTo(a.getString("createdAt")));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : all) {
            if (room == null || room.equals(s.getString("room"))) list.add(news(s));
        }
        return list;
    }

    /** MZComment with its replies. */
    JSONObject commentView(JSONObject c, String viewer) {
        JSONObject v = pub(c);
        String id = c.getString("id");
        v.put("owner", userBrief(c.getString("owner"), null));
        v.put("likedUsersCount", rel("liked", id).size());
        v.put("alreadyLiked", rel("liked", id).contains(viewer));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : replies.values()) {
            if (id.equals(r.getString("comment"))) list.add(replyView(r, viewer));
        }
        v.put("replies", list);
        v.put("repliesCount", list.size());
        return v;
    }

    /** MZCommentReply. */
    JSONObject replyView(JSONObject r, String viewer) {
        JSONObject v = pub(r);
        String id = r.getString("id");
        v.remove("owner");
        v.put("ownerBrief", userBrief(r.getString("owner"), null));
        if (users.containsKey(r.getString("replyUser"))) v.put("replyUserBrief", userBrief(r.getString("replyUser"), null));
        v.put("likedUsersCount", rel("liked", id).size());
        v.put("alreadyLiked", rel("liked", id).contains(viewer));
        return v;
    }

    /** A comment notice (MZSystemMessage, content = MZCommentNotifyMessage JSON text) to the user. */
    void notice(String to, String from, JSONObject story, JSONObject comment, String text) {
        if (to == null || to.equals(from)) return;
        JSONObject content = new JSONObject(true);
        content.put("type", story.getString("type"));
        content.put("targetId", story.getString("id"));
        content.put("commentId", comment.getString("id"));
        content.put("room", story.getString("room"));
        content.put("name", story.getString("name"));
        content.put("reply", text);
        JSONObject m = new JSONObject(true);
        m.put("id", newId("m"));
        m.put("_to", to);
        m.put("sender", from);
        m.put("type", "normal");
        m.put("sendTime", now());
        m.put("read", false);
        m.put("content", Server.json(content));
        messages.put(m.getString("id"), m);
    }
}
