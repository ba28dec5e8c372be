/*
 * Replacement for the app's backend (see Server): the config object (storage credentials and host map), the object
 * storage itself (PUT/GET /{key} as the OSS SDK sends them), file uploads, feedback and reports, QR web login,
 * products and payment orders. Payment orders stay unpaid: nothing here pays.
 */
package com.obbetix.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.obbetix.server.Server.err;
import static com.obbetix.server.Server.on;

final class MiscRoutes {
    private static final String OK = "ok";

    static void register() {
        final Store s = Server.store;

        // GET /api: the media host map ({prefix: base url}) and MZOssSts (sts, program, user) in one object
        on("GET", "/", r -> {
            JSONObject c = new JSONObject(true);
            for (Object prefix : s.config.getJSONArray("mediaPrefixes")) c.put((String) prefix, Server.base);
            JSONObject sts = new JSONObject(true);
            sts.put("AccessKeyId", "STS." + s.token().substring(0, 16));
            sts.put("AccessKeySecret", s.token());
            sts.put("SecurityToken", s.token());
            sts.put("Expiration", Store.time(System.currentTimeMillis() + 3600 * 1000));
            s.stsTokens.add(sts.getString("SecurityToken"));
            c.put("sts", sts);
            for (String group : new String[]{"program", "user"}) {
                JSONObject targets = (JSONObject) s.config.getJSONObject("oss").getJSONObject(group).clone();
                for (String k : targets.keySet()) {
                    JSONObject target = (JSONObject) targets.getJSONObject(k).clone();
                    target.put("host", Server.base);
                    targets.put(k, target);
                }
                c.put(group, targets);
            }
            return c;
        });
        // multipart upload of one file: the avatar (also set as the caller's) or any other object
        on("POST", "/users/avatar|/ossObject", r -> {
            JSONObject u = s.user(r.me());
            String text = new String(r.raw, StandardCharsets.ISO_8859_1);
            int b = r.contentType == null ? -1 : r.contentType.indexOf("boundary=");
            String boundary = b < 0 ? null : "--" + r.contentType.substring(b + 9).replace("\"", "");
            int start = boundary == null ? -1 : text.indexOf(boundary);
            int head = start < 0 ? -1 : text.indexOf("\r\n\r\n", start);
            int end = head < 0 ? -1 : text.indexOf("\r\n" + boundary, head);
            if (end < 0) throw err(400, "上传文件无效");
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(start, head));
            Matcher type = Pattern.compile("(?i)content-type: *(\\S+)").matcher(text.substring(start, head));
            String prefix = s.config.getJSONArray("mediaPrefixes").contains(r.q("type")) ? r.q("type") : "pic";
            boolean avatar = r.path.equals("/users/avatar");
            String key = prefix + (avatar ? "/avatar/" : "/user/") + u.getString("id") + "/" + s.token() + (name.find() ? name.group(1) : "");
            s.objects.put(key, Arrays.copyOfRange(r.raw, head + 4, end));
            s.objectTypes.put(key, type.find() ? type.group(1) : "application/octet-stream");
            if (avatar) u.put("avatar", key);
            JSONObject result = new JSONObject(true);
            result.put("filePath", key);
            return result;
        });
        on("POST", "/feedbacks", r -> feedback(s, r, "feedback", "反馈内容不能为空"));
        on("POST", "/Whistleblowings", r -> feedback(s, r, "report", "举报内容不能为空"));
        on("POST", "/auth/scanauth", r -> {
            String me = r.me();
            if (r.b("uuid") == null || r.b("uuid").trim().isEmpty()) throw err(400, "二维码无效");
            if (s.scanLogins.containsKey(r.b("uuid"))) throw err(409, "二维码已失效");
            s.scanLogins.put(r.b("uuid"), me);
            return OK;
        });
        on("GET", "/products", r -> Store.page(new ArrayList<>(s.products.values()), r));
        on("POST", "/payment", r -> {
            JSONObject u = s.user(r.me());
            JSONObject product = Store.get(s.products, r.b("prodNo"), "商品不存在");
            String type = r.b("type");
            if (!"ali".equals(type) && !"weixin".equals(type)) throw err(400, "不支持的支付方式");
            JSONObject order = new JSONObject(true);
            order.put("no", s.newId("o"));
            order.put("prodNo", product.getString("no"));
            order.put("type", type);
            order.put("user", u.getString("id"));
            order.put("coin", product.getIntValue("count"));
            order.put("fee", String.format(Locale.ROOT, "%.2f", product.getIntValue("count") * product.getDoubleValue("price")));
            order.put("status", "unpaid");
            order.put("createdAt", Store.now());
            s.orders.put(order.getString("no"), order);
            JSONObject pay = new JSONObject(true);
            if (type.equals("ali")) {
                String data = "partner=\"" + s.config.getString("aliPartner") + "\"&out_trade_no=\"" + order.getString("no")
                        + "\"&subject=\"" + (r.b("desc") == null ? product.getString("desc") : r.b("desc"))
                        + "\"&total_fee=\"" + order.getString("fee") + "\"";
                pay.put("data", data + "&sign=\"" + md5(data + s.config.getString("paySecret")) + "\"&sign_type=\"MD5\"");
            } else {
                pay.put("appid", s.config.getString("wxAppId"));
                pay.put("partnerid", s.config.getString("wxPartnerId"));
                pay.put("prepayid", order.getString("no"));
                pay.put("noncestr", s.token());
                pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                pay.put("sign", md5("appid=" + pay.get("appid") + "&noncestr=" + pay.get("noncestr") + "&package=Sign=WXPay&partnerid="
                        + pay.get("partnerid") + "&prepayid=" + pay.get("prepayid") + "&timestamp=" + pay.get("timestamp")
                        + "&key=" + s.config.getString("paySecret")).toUpperCase());
            }
            return pay;
        });
    }

    private static Object feedback(Store s, Server.Req r, String kind, String empty) {
        if (r.b("body") == null || r.b("body").trim().isEmpty()) throw err(400, empty);
        JSONObject f = new JSONObject(true);
        f.put("kind", kind);
        f.put("user", r.uid);
        f.put("title", r.b("title"));
        f.put("body", r.b("body"));
        f.put("createdAt", Store.now());
        s.feedbacks.add(f);
        return OK;
    }

    private static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The object storage: PUT /{key} with a security token this server issued; GET /{key} serves it back. */
    static void storage(HttpExchange ex, byte[] body) throws IOException {
        Store s = Server.store;
        String key = Server.decode(ex.getRequestURI().getRawPath().replaceFirst("^/+", ""));
        String method = ex.getRequestMethod();
        if (method.equals("PUT")) {
            // Only the x-oss-security-token header is checked here, against the tokens that GET /
            // handed out. The Authorization header and its signature are ignored, and so is the
            // Expiration given with the token. A token therefore works for as long as it stays in
            // stsTokens. Alibaba Cloud OSS, by contrast, verifies the request signature made with
            // the access key secret. It also rejects a security token once that token has expired.
            if (!s.stsTokens.contains(ex.getRequestHeaders().getFirst("x-oss-security-token"))) {
                ossError(ex, 403, "InvalidAccessKeyId", "security token not valid");
                return;
            }
            s.objects.put(key, body);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            s.objectTypes.put(key, type == null ? "application/octet-stream" : type);
            System.out.println("[server] stored " + key + " (" + body.length + " bytes)");
            ex.getResponseHeaders().set("ETag", "\"" + md5(body).toUpperCase() + "\"");
            Server.send(ex, 200, "application/xml", new byte[0]);
        } else if ((method.equals("GET") || method.equals("HEAD")) && s.objects.containsKey(key)) {
            byte[] data = s.objects.get(key);
            ex.getResponseHeaders().set("Content-Type", s.objectTypes.get(key));
            ex.sendResponseHeaders(200, method.equals("HEAD") ? -1 : data.length);
            if (method.equals("GET")) ex.getResponseBody().write(data);
        } else {
            ossError(ex, 404, "NoSuchKey", "The specified key does not exist.");
        }
    }

    private static void ossError(HttpExchange ex, int status, String code, String message) throws IOException {
        Server.send(ex, status, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code
                + "</Code><Message>" + message + "</Message><RequestId>" + Server.store.token() + "</RequestId></Error>");
    }
}
