/*
 * Replacement for the app's backend, which can't be had: one in-process server, in-memory, for the HTTP API under
 * /api (manager/ApiRequests.java), the object storage that OssUploader and the image loader use (PUT/GET /{key} on the
 * same host and port) and the MQTT push that MqttManager consumes (embedded moquette). Host and ports come from the
 * manifest meta-data (BASE_URL, DEFAULT_PORT, MQTT_HOST), read relative to the working directory (the repo root).
 * From Java: Server.start(); ... Server.stop();
 */
package com.obbetix.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

public final class Server {
    static final String MANIFEST = "src/main/AndroidManifest.xml";
    static final String SEED = "stubs/server/seed.json";
    /** Ids the store makes: a short lower-case prefix and digits (u12, r3, s1005 ...). */
    static final String ID = "([a-z]{1,3}\\d+)";

    static String host;
    static int port;
    /** http://host:port, the API base and the storage host that the host map names. */
    static String base;
    static String topicPrefix;
    static Store store;

    private static HttpServer http;
    private static ExecutorService pool;
    private static io.moquette.broker.Server broker;
    private static MemoryConfig brokerConfig;
    private static File dataDir;
    private static final List<Route> routes = new ArrayList<>();

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    /** An error reply: MZError with the user text in local_message. */
    static final class ApiError extends RuntimeException {
        final int status;
        final int code;

        ApiError(int status, int code, String text) {
            super(text);
            this.status = status;
            this.code = code;
        }
    }

    static ApiError err(int status, String text) {
        return new ApiError(status, status, text);
    }

    /** One API call: the path after /api (segments decoded), its match, the query and the JSON body. */
    static final class Req {
        String method;
        String path;
        Matcher m;
        Map<String, String> query = new HashMap<>();
        JSONObject body = new JSONObject();
        byte[] raw;
        String contentType;
        /** The caller, from Authorization: Bearer <sessionToken>; null without a session. */
        String uid;

        String p(int i) {
            return m.group(i);
        }

        String q(String key) {
            return query.get(key);
        }

        int qi(String key, int def) {
            try {
                return Integer.parseInt(query.get(key));
            } catch (Exception e) {
                return def;
            }
        }

        String b(String key) {
            return body.getString(key);
        }

        /** The session's user; for calls that carry no user id. */
        String me() {
            if (uid == null) throw err(401, "请先登录");
            return uid;
        }

        /** The user id a call names, which must be the caller's own when a session is sent. */
        String self(String id) {
            if (uid != null && !uid.equals(id)) throw err(403, "无权操作");
            return id;
        }
    }

    /** The in-memory data (e.g. store().smsCodes holds the last code sent to each phone). */
    public static Store store() {
        return store;
    }

    static void on(String method, String regex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(regex), handler));
    }

    public static synchronized void start() throws IOException {
        if (http != null) return;
        Map<String, String> meta = readManifest();
        host = meta.get("BASE_URL");
        port = Integer.parseInt(meta.get("DEFAULT_PORT"));
        base = "http://" + host + ":" + port;
        String prefix = meta.get("MQTT_TOPIC_PREF");
        topicPrefix = prefix.endsWith("/") ? prefix : prefix + "/";
        store = new Store(new String(Files.readAllBytes(new File(SEED).toPath()), StandardCharsets.UTF_8));
        routes.clear();
        UserRoutes.register();
        StoryRoutes.register();
        RoomRoutes.register();
        MiscRoutes.register();

        URI mqtt = URI.create(meta.get("MQTT_HOST"));
        Properties p = new Properties();
        p.setProperty("host", mqtt.getHost());
        p.setProperty("port", String.valueOf(mqtt.getPort()));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        dataDir = Files.createTempDirectory("mqtt").toFile();
        p.setProperty("data_path", dataDir.toString());
        broker = new io.moquette.broker.Server();
        brokerConfig = new MemoryConfig(p);
        broker.startServer(brokerConfig);

        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", Server::handle);
        ImRelay.register(http);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.start();
        System.out.println("[server] http " + base + ", mqtt " + meta.get("MQTT_HOST"));
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
        if (broker != null) {
            broker.stopServer();
            broker = null;
            dataDir.delete();
        }
    }

    private static Map<String, String> readManifest() throws IOException {
        Map<String, String> meta = new HashMap<>();
        try {
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(MANIFEST)).getElementsByTagName("meta-data");
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                meta.put(e.getAttribute("android:name"), e.getAttribute("android:value"));
            }
        } catch (Exception e) {
            throw new IOException("manifest " + MANIFEST + ": " + e);
        }
        return meta;
    }

    /** Publishes a room event (MZNotifyWrapper: name + data as JSON text) on the topic the room screens subscribe to. */
    static void publish(String roomId, String name, Object data) {
        if (broker == null || roomId == null) return;
        JSONObject n = new JSONObject(true);
        n.put("name", name);
        n.put("data", data == null ? null : json(data));
        broker.internalPublish(MqttMessageBuilders.publish()
                .topicName(topicPrefix + "chatroom_" + roomId + "/")
                .qos(MqttQoS.AT_MOST_ONCE)
                .retained(false)
                .payload(Unpooled.copiedBuffer(json(n).getBytes(StandardCharsets.UTF_8)))
                .build(), "server");
    }

    static String json(Object o) {
        return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawPath();
            if (!raw.startsWith("/api")) {
                synchronized (Server.class) {
                    MiscRoutes.storage(ex, read(ex.getRequestBody()));
                }
                return;
            }
            // "/api" + a path without its leading "/": "/apiu1/follows/" is "/u1/follows"
            StringBuilder path = new StringBuilder();
            for (String seg : raw.substring(4).split("/")) {
                if (!seg.isEmpty()) path.append('/').append(decode(decode(seg)));
            }
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = path.length() == 0 ? "/" : path.toString();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    int i = kv.indexOf('=');
                    r.query.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                            i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
            r.raw = read(ex.getRequestBody());
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            String text = new String(r.raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) r.body = JSON.parseObject(text);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Object result;
            synchronized (Server.class) {
                if (auth != null && auth.startsWith("Bearer ")) r.uid = store.sessions.get(auth.substring(7).trim());
                System.out.println("[server] " + r.method + " " + raw + (q == null ? "" : "?" + q) + (r.uid == null ? "" : " (" + r.uid + ")"));
                result = dispatch(r);
            }
            send(ex, 200, "application/json; charset=utf-8", json(result));
        } catch (ApiError e) {
            JSONObject error = new JSONObject(true);
            error.put("error_code", e.code);
            error.put("error_message", e.getMessage());
            error.put("local_message", e.getMessage());
            send(ex, e.status, "application/json; charset=utf-8", json(error));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", "{\"error_code\":500,\"local_message\":\"服务器错误\"}");
        } finally {
            ex.close();
        }
    }

    private static Object dispatch(Req r) throws Exception {
        for (Route route : routes) {
            if (!route.method.equals(r.method)) continue;
            r.m = route.path.matcher(r.path);
            if (r.m.matches()) return route.handler.handle(r);
        }
        throw err(404, "接口不存在");
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Percent-decoding of a path segment ('+' stays). */
    static String decode(String s) {
        if (s.indexOf('%') < 0) return s;
        byte[] in = s.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            if (in[i] == '%' && i + 2 < in.length) {
                out.write(Integer.parseInt(new String(in, i + 1, 2, StandardCharsets.US_ASCII), 16));
                i += 2;
            } else {
                out.write(in[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
