/*
 * Replacement for the app's backend (see Server): accounts, sessions and users.
 */
package com.obbetix.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.obbetix.server.Server.ID;
import static com.obbetix.server.Server.err;
import static com.obbetix.server.Server.on;

final class UserRoutes {
    private static final String OK = "ok";

    static void register() {
        final Store s = Server.store;

        on("POST", "/smsCode", r -> {
            String phone = r.b("phone");
            if (phone == null || !phone.matches("1\\d{10}")) throw err(400, "手机号格式不正确");
            s.sendCode(phone);
            return OK;
        });
        on("POST", "/users", r -> {
            if ("fast".equals(r.b("type"))) return s.login(s.newUser(null, r.b("nickname"), null));
            s.checkCode(r.b("phone"), r.b("code"));
            if (s.userByName(r.b("phone")) != null) throw err(409, "该手机号已注册");
            return s.login(s.newUser(r.b("phone"), null, r.b("password")));
        });
        on("POST", "/auth/loginv2", r -> {
            JSONObject u = r.b("account") == null ? null : s.userByName(r.b("account"));
            if (u == null || !u.getString("_password").equals(r.b("password"))) throw err(400, "账号或密码错误");
            return s.login(u);
        });
        // SMS login: the phone's account, made on its first login
        on("POST", "/auth/smsLogin", r -> {
            s.checkCode(r.b("phone"), r.b("code"));
            JSONObject u = s.userByName(r.b("phone"));
            return s.login(u != null ? u : s.newUser(r.b("phone"), null, null));
        });
        on("PUT", "/users/" + ID + "/password", r -> {
            JSONObject u = s.user(r.self(r.p(1)));
            if (!u.getString("_password").equals(r.b("old_password"))) throw err(400, "当前密码错误");
            u.put("_password", r.b("new_password"));
            u.put("defaultPassword", false);
            return OK;
        });
        on("PUT", "/resetPassword", r -> {
            JSONObject u = r.b("phone") == null ? null : s.userByName(r.b("phone"));
            if (u == null || !r.b("phone").equals(u.getString("phone"))) {
                throw new Server.ApiError(404, 2506, "未找到该手机号(2506)");
            }
            s.checkCode(r.b("phone"), r.b("code"));
            u.put("_password", r.b("password"));
            u.put("defaultPassword", false);
            return OK;
        });
        // bind (with a code) or, with an empty phone, unbind
        on("PUT", "(?:/users)?/" + ID + "/phone", r -> {
            JSONObject u = s.user(r.self(r.p(1)));
            String phone = r.b("phone");
            if (phone == null || phone.isEmpty()) {
                u.remove("phone");
            } else {
                s.checkCode(phone, r.b("code"));
                JSONObject other = s.userByName(phone);
                if (other != null && other != u) throw err(409, "该手机号已绑定其他账号");
                u.put("phone", phone);
            }
            return s.userFull(u.getString("id"), r.uid);
        });
        on("PUT", "/users/" + ID + "/username", r -> {
            JSONObject u = s.user(r.self(r.p(1)));
            String name = r.b("username");
            if (name == null || name.isEmpty()) throw err(400, "用户名不能为空");
            if (!name.equals(u.getString("username")) && s.userByName(name) != null) throw err(409, "用户名已存在");
            if (r.b("password") == null || !r.b("password").equals(r.b("confirm_password"))) throw err(400, "两次密码不一致");
            u.put("username", name);
            u.put("name", name);
            u.put("_password", r.b("password"));
            u.put("defaultPassword", false);
            return s.userBrief(u.getString("id"), r.uid);
        });
        on("GET", "/users/getHosts", r -> {
            List<JSONObject> hosts = new ArrayList<>();
            for (String id : s.users.keySet()) {
                if (!s.ownedRooms(id, false).isEmpty()) hosts.add(s.userFull(id, r.uid));
            }
            return Store.page(hosts, r);
        });
        on("GET", "/users/" + ID, r -> s.userFull(s.user(r.p(1)).getString("id"), r.uid));
        on("GET", "/user/([^/]+)", r -> {
            JSONObject u = s.userByName(r.p(1));
            if (u == null) throw err(404, "用户不存在");
            return s.userFull(u.getString("id"), r.uid);
        });
        // third-party bindings of the caller: {authData:{type, uid, ...}}
        on("GET", "/thirdPartAuth", r -> bindings(s.user(r.me())));
        on("PUT", "/thirdPartAuth", r -> {
            JSONObject u = s.user(r.me());
            Object data = r.body.get("authData");
            JSONObject auth = data instanceof JSONObject ? (JSONObject) data
                    : data != null ? JSON.parseObject(data.toString()) : r.body;
            if (auth.getString("type") == null || auth.getString("uid") == null) throw err(400, "授权信息不完整");
            for (JSONObject other : s.users.values()) {
                for (Object b : bindings(other)) {
                    JSONObject a = ((JSONObject) b).getJSONObject("authData");
                    if (other != u && auth.getString("type").equals(a.getString("type"))
                            && auth.getString("uid").equals(a.getString("uid"))) throw err(409, "该账号已绑定其他用户");
                }
            }
            unbind(u, auth.getString("type"));
            JSONObject binding = new JSONObject(true);
            binding.put("authData", auth);
            bindings(u).add(binding);
            return bindings(u);
        });
        on("DELETE", "/thirdPartAuth", r -> {
            JSONObject u = s.user(r.me());
            unbind(u, r.b("type"));
            return bindings(u);
        });
        // profile update ("/api" + user id: users, rooms and stories share one id space)
        on("PUT", "/" + ID, r -> {
            JSONObject u = s.user(r.self(r.p(1)));
            JSONObject other = r.b("phone") == null ? null : s.userByName(r.b("phone"));
            if (other != null && other != u) throw err(409, "该手机号已绑定其他账号");
            for (String k : new String[]{"avatar", "nickname", "coverImage", "gender", "birthday", "address", "phone", "city", "province", "desc"}) {
                if (r.b(k) != null && !r.b(k).isEmpty()) u.put(k, r.b(k));
            }
            return OK;
        });
        on("GET", "(?:/users)?/" + ID + "/follows", r -> Store.page(s.userViews(s.rel("follows", s.user(r.p(1)).getString("id")), r.uid), r));
        on("GET", "(?:/users)?/" + ID + "/fans", r -> Store.page(s.userViews(s.rel("fans", s.user(r.p(1)).getString("id")), r.uid), r));
        on("POST", "/" + ID + "/follows/" + ID, r -> follow(s, r, true));
        on("DELETE", "/" + ID + "/follows/" + ID, r -> follow(s, r, false));
        on("GET", "/" + ID + "/forbidQuitRooms", r -> {
            List<String> groups = new ArrayList<>();
            for (JSONObject room : s.ownedRooms(s.user(r.p(1)).getString("id"), false)) groups.add(room.getString("imGroupId"));
            for (JSONObject room : s.ownedRooms(r.p(1), true)) groups.add(room.getString("imGroupId"));
            return groups;
        });
    }

    private static Object follow(Store s, Server.Req r, boolean on) {
        String u = s.user(r.self(r.p(1))).getString("id");
        String f = s.user(r.p(2)).getString("id");
        if (u.equals(f)) throw err(400, "不能关注自己");
        s.link("follows", u, f, on);
        return s.userBrief(f, u);
    }

    private static JSONArray bindings(JSONObject u) {
        if (u.getJSONArray("_third") == null) u.put("_third", new JSONArray());
        return u.getJSONArray("_third");
    }

    private static void unbind(JSONObject u, String type) {
        bindings(u).removeIf(b -> ((JSONObject) b).getJSONObject("authData").getString("type").equals(type));
    }
}
