/*
 * Replacement for the app's backend (see Server): stories (topics, votes, activities, programs, resources), votes,
 * up/down, favourites, the feed and posts, comments and replies, comment notices.
 */
package com.obbetix.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.obbetix.server.Server.ID;
import static com.obbetix.server.Server.err;
import static com.obbetix.server.Server.on;

public final class StoryRoutes {
    private static final String OK = "ok";

    static void register() {
        final Store s = Server.store;

        // a room's story by type; the first segment is the room
        on("GET", "/" + ID + "/(topics|votings|activities|programs)/" + ID, r -> {
            JSONObject story = s.story(r.p(3));
            story.put("visitTimes", story.getIntValue("visitTimes") + 1);
            JSONObject view = s.storyView(story.getString("id"), r.uid);
            if (story.getString("detail") != null) view.put("webview", page(s, story));
            return view;
        });
        on("POST", "/" + ID + "/votings/" + ID + "/votes", r -> vote(s, r));
        on("PUT", "/(votes|topics|activities)/" + ID + "/(up|down)", r -> {
            String me = r.me();
            String id = s.story(r.p(2)).getString("id");
            s.rel(r.p(3), id).add(me);
            s.rel(r.p(3).equals("up") ? "down" : "up", id).remove(me);
            return total(s.rel(r.p(3), id).size());
        });
        on("PUT", "/(votings|activities|programs|topics)/" + ID + "/favorite", r -> favorite(s, r, true));
        on("DELETE", "/(votings|activities|programs|topics)/" + ID + "/favorite", r -> favorite(s, r, false));
        on("GET", "(?:/users)?/" + ID + "/favorite(Votes|Topics|Activities|Programs)", r -> {
            String u = s.user(r.p(1)).getString("id");
            List<String> types = r.p(2).equals("Votes") ? Arrays.asList("vote") : r.p(2).equals("Topics") ? Arrays.asList("topic")
                    : r.p(2).equals("Activities") ? Arrays.asList("activity") : Arrays.asList("program", "resource");
            List<JSONObject> list = new ArrayList<>();
            for (String id : s.rel("fav", u)) {
                if (s.stories.containsKey(id) && types.contains(s.stories.get(id).getString("type"))) list.add(s.storyView(id, r.uid));
            }
            return Store.page(list, r);
        });

        on("GET", "/newactsv2", r -> Store.page(s.newsOf(null), r));
        on("GET", "/" + ID + "/allactsv2", r -> Store.page(s.newsOf(s.room(r.p(1)).getString("id")), r));
        on("GET", "/" + ID + "/allacts", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject n : s.newsOf(s.room(r.p(1)).getString("id"))) {
                if (s.stories.containsKey(n.getString("id"))) list.add(s.storyView(n.getString("id"), r.uid));
            }
            return Store.page(list, r);
        });
        // a post (MZBaseRes whose media are storage keys) by the user
        on("POST", "/" + ID + "/resources", r -> {
            String u = s.user(r.self(r.p(1))).getString("id");
            if (r.b("avType") == null) throw err(400, "发布内容不完整");
            JSONObject res = new JSONObject(true);
            res.put("id", s.newId("s"));
            res.put("type", "resource");
            for (String k : new String[]{"name", "desc", "detail", "avType", "url", "image", "picUrls", "duration", "fileSize", "address", "room"}) {
                if (r.body.get(k) != null) res.put(k, r.body.get(k));
            }
            res.put("owner", u);
            res.put("createdAt", Store.now());
            s.stories.put(res.getString("id"), res);
            return s.storyView(res.getString("id"), u);
        });
        on("DELETE", "/" + ID + "/resources/" + ID, r -> {
            String u = s.user(r.self(r.p(1))).getString("id");
            JSONObject res = s.story(r.p(2));
            if (!u.equals(res.getString("owner"))) throw err(403, "只能删除自己发布的内容");
            s.stories.remove(res.getString("id"));
            s.comments.values().removeIf(c -> res.getString("id").equals(c.getString("_target")));
            s.replies.values().removeIf(c -> res.getString("id").equals(c.getString("_target")));
            return OK;
        });

        on("GET", "/(\\w+)Comments", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : s.comments.values()) {
                if (c.getString("_target").equals(r.q(r.p(1)))) list.add(0, s.commentView(c, r.uid));
            }
            return Store.page(list, r);
        });
        on("GET", "/(\\w+)Comments/" + ID, r -> s.commentView(Store.get(s.comments, r.p(2), "评论不存在"), r.uid));
        on("POST", "/(\\w+)Comments", r -> {
            String me = r.me();
            JSONObject story = s.story(r.b(r.p(1)));
            if (r.b("comment") == null || r.b("comment").trim().isEmpty()) throw err(400, "评论内容不能为空");
            JSONObject c = new JSONObject(true);
            c.put("id", s.newId("c"));
            c.put("comment", r.b("comment"));
            c.put(r.p(1), story.getString("id"));
            c.put("_target", story.getString("id"));
            c.put("owner", me);
            c.put("createdAt", Store.now());
            s.comments.put(c.getString("id"), c);
            s.notice(story.getString("owner"), me, story, c, r.b("comment"));
            return s.commentView(c, me);
        });
        on("DELETE", "/(\\w+)Comments/" + ID, r -> {
            JSONObject c = own(s, r, s.comments, "评论不存在");
            JSONObject view = s.commentView(c, r.uid);
            s.comments.remove(c.getString("id"));
            s.replies.values().removeIf(x -> c.getString("id").equals(x.getString("comment")));
            return view;
        });
        on("PUT", "/(\\w+)Comments/" + ID + "/liked", r -> like(s, r, s.comments, true));
        on("DELETE", "/(\\w+)Comments/" + ID + "/liked", r -> like(s, r, s.comments, false));
        on("GET", "/(\\w+)CommentReplies", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject x : s.replies.values()) {
                if (x.getString("comment").equals(r.q("comment"))) list.add(s.replyView(x, r.uid));
            }
            return Store.page(list, r);
        });
        on("POST", "/(\\w+)CommentReplies", r -> {
            String me = r.me();
            JSONObject c = Store.get(s.comments, r.b("comment"), "评论不存在");
            JSONObject story = s.story(c.getString("_target"));
            if (r.b("reply") == null || r.b("reply").trim().isEmpty()) throw err(400, "回复内容不能为空");
            JSONObject x = new JSONObject(true);
            x.put("id", s.newId("cr"));
            x.put("comment", c.getString("id"));
            x.put("reply", r.b("reply"));
            x.put("replyUser", s.users.containsKey(r.b("replyUser")) ? r.b("replyUser") : c.getString("owner"));
            x.put(r.p(1), story.getString("id"));
            x.put("_target", story.getString("id"));
            x.put("owner", me);
            x.put("createdAt", Store.now());
            s.replies.put(x.getString("id"), x);
            s.notice(x.getString("replyUser"), me, story, c, r.b("reply"));
            return s.replyView(x, me);
        });
        on("DELETE", "/(\\w+)CommentReplies/" + ID, r -> {
            JSONObject x = own(s, r, s.replies, "回复不存在");
            s.replies.remove(x.getString("id"));
            return s.replyView(x, r.uid);
        });
        on("PUT", "/(\\w+)CommentReplies/" + ID + "/liked", r -> like(s, r, s.replies, true));
        on("DELETE", "/(\\w+)CommentReplies/" + ID + "/liked", r -> like(s, r, s.replies, false));

        on("GET", "/user/messages/all", r -> {
            String me = r.me();
            List<String> types = r.q("type") == null ? null : Arrays.asList(r.q("type").split(","));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject m : s.messages.values()) {
                if (me.equals(m.getString("_to")) && (types == null || types.contains(m.getString("type")))) list.add(0, message(s, m));
            }
            return Store.page(list, r);
        });
        on("PUT", "/" + ID + "/read", r -> {
            JSONObject m = mine(s, r);
            m.put("read", true);
            return message(s, m);
        });
        on("PUT", "/" + ID + "/delete", r -> {
            s.messages.remove(mine(s, r).getString("id"));
            return OK;
        });
    }

    /** Adds a story made on the server side (e.g. by a room's host) and announces it in its room (MQTT, IM). */
    public static JSONObject addStory(JSONObject story) {
        synchronized (Server.class) {
            Store s = Server.store;
            if (story.getString("id") == null) story.put("id", s.newId("s"));
            if (story.getString("createdAt") == null) story.put("createdAt", Store.now());
            s.stories.put(story.getString("id"), story);
            JSONObject view = s.storyView(story.getString("id"), null);
            String room = story.getString("room");
            Server.publish(room, "create_" + story.getString("type"), view);
            if (room != null && s.rooms.containsKey(room)) {
                ImRelay.custom(s.rooms.get(room).getString("imGroupId"), "create_" + story.getString("type"), Server.json(view));
            }
            return view;
        }
    }

    private static Object vote(Store s, Server.Req r) {
        String me = r.me();
        JSONObject v = s.story(r.p(2));
        String id = v.getString("id");
        if (v.getJSONArray("options") == null) throw err(404, "投票不存在");
        if (v.getString("end") != null && v.getString("end").compareTo(Store.now()) < 0) throw err(400, "投票已结束");
        boolean voted = s.rel("voters", id).contains(me);
        if (voted && !v.getBooleanValue("overwritable")) throw err(409, "不可重复参与投票");
        JSONArray chosen = r.b("options") == null ? null : JSON.parseArray(r.b("options"));
        if (chosen == null || chosen.isEmpty()) throw err(400, "请选择投票选项");
        if (chosen.size() > 1 && !v.getBooleanValue("multiChoice")) throw err(400, "只能选择一项");
        List<JSONObject> picked = new ArrayList<>();
        for (Object c : chosen) {
            JSONObject option = null;
            for (Object o : v.getJSONArray("options")) {
                if (((JSONObject) o).getString("id").equals(((JSONObject) c).getString("id"))) option = (JSONObject) o;
            }
            if (option == null) throw err(400, "投票选项不存在");
            picked.add(option);
        }
        if (voted) {
            for (Object o : v.getJSONArray("options")) {
                JSONObject option = (JSONObject) o;
                if (s.rel("optionVoters", option.getString("id")).remove(me)) option.put("memberCount", option.getIntValue("memberCount") - 1);
            }
            v.put("memberCount", v.getIntValue("memberCount") - 1);
        }
        for (JSONObject option : picked) {
            s.rel("optionVoters", option.getString("id")).add(me);
            option.put("memberCount", option.getIntValue("memberCount") + 1);
        }
        s.rel("voters", id).add(me);
        v.put("memberCount", v.getIntValue("memberCount") + 1);
        Server.publish(v.getString("room"), "user_vote", s.storyView(id, null));
        return s.storyView(id, me);
    }

    /** The story's detail as a web page in the storage, for the WebView that loads `webview`; returns its key. */
    private static String page(Store s, JSONObject story) {
        String key = "pic/detail/" + story.getString("id") + ".html";
        String text = story.getString("detail").replace("&", "&amp;").replace("<", "&lt;");
        s.objects.put(key, ("<html><head><meta charset=\"utf-8\"></head><body>" + text + "</body></html>").getBytes(StandardCharsets.UTF_8));
        s.objectTypes.put(key, "text/html; charset=utf-8");
        return key;
    }

    private static Object favorite(Store s, Server.Req r, boolean on) {
        String me = r.me();
        String id = s.story(r.p(2)).getString("id");
        s.link("fav", me, id, on);
        return total(s.rel("favBy", id).size());
    }

    private static Object like(Store s, Server.Req r, Map<String, JSONObject> map, boolean on) {
        String me = r.me();
        String id = Store.get(map, r.p(2), "评论不存在").getString("id");
        if (on) s.rel("liked", id).add(me);
        else s.rel("liked", id).remove(me);
        return total(s.rel("liked", id).size());
    }

    /** MZUpDownResult. */
    static JSONObject total(int count) {
        JSONObject o = new JSONObject(true);
        o.put("totalCount", count);
        return o;
    }

    private static JSONObject own(Store s, Server.Req r, Map<String, JSONObject> map, String missing) {
        JSONObject o = Store.get(map, r.p(2), missing);
        if (!r.me().equals(o.getString("owner"))) throw err(403, "只能删除自己的评论");
        return o;
    }

    private static JSONObject mine(Store s, Server.Req r) {
        JSONObject m = Store.get(s.messages, r.p(1), "消息不存在");
        if (!r.me().equals(m.getString("_to"))) throw err(403, "无权操作");
        return m;
    }

    private static JSONObject message(Store s, JSONObject m) {
        JSONObject v = Store.pub(m);
        v.put("sender", s.userBrief(m.getString("sender"), null));
        return v;
    }
}
