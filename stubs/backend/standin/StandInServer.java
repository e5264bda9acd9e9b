package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the app's servers, which can't be had: www.site.example, www.appserver.example,
 * www.picture-news.example, www.demo-site.example, www.content-host.example and the ad server g1.163.com.
 * The app reaches it as its HTTP proxy (http.proxyHost / http.proxyPort), so no app URL changes.
 * Its data comes from data.json beside it; it pages, searches, registers users, checks passwords,
 * hands out tokens and checks them. Sign-in codes and ads are plain stand-ins: a sent code is
 * only printed here and given to a test's {@link #codeFor} call.
 */
public class StandInServer {

    private static StandInServer instance;

    /** The data it serves; a test may change it (e.g. publish a newer version). */
    public JsonObject data;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final HttpServer server;

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts it once, reloads its data, and points the JVM's HTTP proxy at it. */
    public static synchronized StandInServer start() throws IOException {
        if (instance == null) {
            instance = new StandInServer();
        }
        instance.reset();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.server.getAddress().getPort()));
        return instance;
    }

    public synchronized void reset() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/backend/data.json"))) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        codes.clear();
        tokens.clear();
    }

    /** The last code sent to this phone, as the SMS would bring it. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Connection", "close"); // no pooled connection outlives a proxy change
        String host = ex.getRequestHeaders().getFirst("Host");
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        Object reply;
        switch (path) {
            case "/pversion/getVersionInfo":
                reply = data.get("version");
                break;
            case "/madr":
                reply = data.get("ads");
                break;
            case "/pVipContent/getContentById":
            case "/pVipContent/getContentBySearchTextPage":
                if (!tokens.containsKey(p.get("token"))) {
                    reply = map("code", 201);
                    break;
                }
                JsonArray found = path.endsWith("ById") ? byDirectory(p.get("id")) : search(data.getAsJsonArray("contents"), p.get("text"));
                int size = Integer.parseInt(p.get("pageSize"));
                int from = (Integer.parseInt(p.get("page")) - 1) * size;
                JsonArray page = new JsonArray();
                for (int i = from; i < Math.min(from + size, found.size()); i++) {
                    page.add(found.get(i));
                }
                reply = encoded(page);
                break;
            case "/pcontent/getImageContentByDirectId":
                reply = encoded(byDirectory(p.get("direcId")));
                break;
            case "/pcontent/getImageDetail":
                reply = encoded(data.getAsJsonObject("imageDetails").get(p.get("id")));
                break;
            case "/pcontent/getImage":
                reply = data.get(host.startsWith("www.content-host") ? "categories" : "images");
                break;
            case "/user/getimageCategorys":
            case "/user/categorys":
                reply = result(1, "", data.get("categories"));
                break;
            case "/pcontent/getContentByDirectId":
                JsonArray directory = byDirectory(p.get("direcId"));
                reply = result(1, "", p.containsKey("text") ? search(directory, p.get("text")) : directory);
                break;
            case "/pweixin/getWeixinById":
                reply = map("code", 200, "data", data.get("weixin").getAsString());
                break;
            default:
                reply = user(path, p);
        }
        byte[] body;
        if (reply != null) {
            body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        } else if (data.getAsJsonObject("files").has(path)) {
            body = Base64.getDecoder().decode(data.getAsJsonObject("files").get(path).getAsString());
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // 短信验证码、注册、找回密码、登录
    private Object user(String path, Map<String, String> p) {
        String phone = p.get("phone");
        JsonObject users = data.getAsJsonObject("users");
        JsonObject user = phone == null ? null : users.getAsJsonObject(phone);
        switch (path) {
            case "/user/toSendCode":
                String code = String.format("%06d", new Random().nextInt(1000000));
                codes.put(phone, code);
                System.out.println("[stand-in] code for " + phone + ": " + code);
                return result(1, "验证码已发送", null);
            case "/user/regist":
            case "/user/updatePassWord":
                boolean regist = path.equals("/user/regist");
                if (p.get("code") == null || !p.get("code").equals(codes.get(phone))) {
                    return result(0, "验证码错误", null);
                } else if (regist && user != null) {
                    return result(0, "该手机号已注册", null);
                } else if (!regist && user == null) {
                    return result(0, "该手机号未注册", null);
                }
                codes.remove(phone);
                if (regist) {
                    user = new JsonObject();
                    user.addProperty("vip", 0);
                    user.addProperty("expireTimeStr", "");
                    users.add(phone, user);
                }
                user.addProperty("password", p.get("password"));
                return result(1, regist ? "注册成功" : "密码修改成功", null);
            case "/user/login":
                if (user == null || !user.get("password").getAsString().equals(p.get("password"))) {
                    return result(0, "手机号或密码错误", null);
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, phone);
                return result(1, "登录成功", map("token", token,
                        "expireTimeStr", user.get("expireTimeStr").getAsString(), "vip", user.get("vip").getAsInt()));
            default:
                return null;
        }
    }

    private JsonArray byDirectory(String direcId) {
        JsonArray found = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("contents")) {
            if (e.getAsJsonObject().get("direcId").getAsString().equals(direcId)) {
                found.add(e);
            }
        }
        return found;
    }

    private JsonArray search(JsonArray contents, String text) {
        JsonArray found = new JsonArray();
        for (JsonElement e : contents) {
            JsonObject c = e.getAsJsonObject();
            for (String field : new String[]{"jokeName", "jokeContent", "jokeContentDetail"}) {
                if (c.get(field).getAsString().contains(text)) {
                    found.add(c);
                    break;
                }
            }
        }
        return found;
    }

    private static Map<String, Object> encoded(JsonElement list) {
        String json = new Gson().toJson(list);
        return map("code", 200, "data", Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
    }

    private static Map<String, Object> result(int result, String message, Object data) {
        return map("result", result, "message", message, "data", data);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }
}
