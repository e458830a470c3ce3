// Stand-in for the app's shop API: an HTTP server on 127.0.0.1 keeping accounts, sessions, codes, pictures,
// recognitions, drafts and products in memory; the catalogue comes from catalogue.json beside it.
package shopapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShopApi {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String[] EDITIONS = {"basic", "standard", "elegant"};
    private static ShopApi shared;

    final HttpServer server;
    final int port;
    final JsonObject catalogue;
    final SecureRandom random = new SecureRandom();
    final Map<String, Req.Handler> routes = new HashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Account> sessions = new HashMap<>();
    final Set<String> provedOldPhone = new HashSet<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, byte[]> pictures = new HashMap<>();
    final Map<String, Recognition> recognitions = new LinkedHashMap<>();
    final Map<String, Goods> drafts = new LinkedHashMap<>();
    final Map<String, Goods> products = new LinkedHashMap<>();
    final Set<String> down = new HashSet<>();
    long seq = 100000;
    long productSeq = 600000000L;

    /** A member account. */
    public static class Account {
        public String memberId, username, password, mobile;
        public int daysRemaining;
        public final Set<String> editions = new HashSet<>();
        public boolean storeAuthorised, autoGenCode;
        public final List<JsonObject> shops = new ArrayList<>();
        public JsonArray addresses; // the account's own shipping addresses; the catalogue's when null
    }

    /** A recognition: the pictures it was made from and what it answered. */
    public static class Recognition {
        public String recogniseID, memberId, edition, categoryID, articleNumber, image, tagImage, time;
        public JsonArray attributes;
    }

    /** A draft (id = recogniseID) or a product on sale (id = productID); info is kept in the shape the app writes. */
    public static class Goods {
        public String id, memberId, createTime, modifyTime;
        public JsonObject info;
        long stamp;
    }

    private ShopApi(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(ShopApi.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)) {
            catalogue = JsonParser.parseReader(in).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = server.getAddress().getPort();
        server.createContext("/", this::handle);
        routes.put("/pic/", r -> picture(r.path));
        AccountApi.register(this);
        StoreApi.register(this);
        GoodsApi.register(this);
    }

    private static ShopApi start(int port, boolean daemon) throws Exception {
        ShopApi api = new ShopApi(port);
        Thread t = new Thread(api.server::start);
        t.setDaemon(daemon);
        t.start();
        t.join();
        System.setProperty("shop.api.scheme", "http");
        System.setProperty("shop.api.host", "127.0.0.1");
        System.setProperty("shop.api.port", String.valueOf(api.port));
        System.setProperty("shop.picture.host", api.url("/")); // the app's 1688 picture host: paths kept here are served here
        return api;
    }

    /** Starts the server once for this JVM (port from shop.api.port if set, else a free one) and points the app at it. */
    public static synchronized ShopApi shared() {
        if (shared == null) {
            try {
                try {
                    shared = start(Integer.parseInt(System.getProperty("shop.api.port", "0")), true);
                } catch (BindException e) {
                    shared = start(0, true); // that port is held, e.g. by this class in another (Robolectric) class loader
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return shared;
    }

    public static void main(String[] args) throws Exception {
        ShopApi api = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("shop.api.port", "0")), false);
        System.out.println("shop API stand-in on " + api.url(""));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port + path;
    }

    // ---- a test's own calls ----

    public synchronized Account addAccount(String username, String password, String mobile) {
        Account a = new Account();
        a.memberId = next();
        a.username = username;
        a.password = password;
        a.mobile = mobile;
        accounts.put(a.memberId, a);
        return a;
    }

    public synchronized void setMember(String username, int daysRemaining) {
        account(username).daysRemaining = daysRemaining;
    }

    public synchronized void setEditionBought(String username, String edition, boolean bought) {
        if (bought) account(username).editions.add(edition);
        else account(username).editions.remove(edition);
    }

    /** Sets the version UPDATE_VERSION answers and the update file carries; answers the one it replaces. */
    public synchronized String setAppVersion(String newVercode) {
        JsonObject version = catalogue.getAsJsonObject("version");
        String was = str(version, "newVercode");
        version.addProperty("newVercode", newVercode);
        return was;
    }

    /** Answers the path with HTTP 503 from now on, as a server that is down does; null puts every path up again. */
    public synchronized void setDown(String path) {
        if (path == null) down.clear();
        else down.add(path);
    }

    public synchronized void dropSessions() {
        sessions.clear();
    }

    public synchronized String lastSmsCode(String mobile) {
        return lastCodes.get(mobile);
    }

    public synchronized Account account(String username) {
        for (Account a : accounts.values()) if (a.username.equals(username)) return a;
        return null;
    }

    public synchronized List<Recognition> recognitions(String username) {
        List<Recognition> out = new ArrayList<>();
        String memberId = account(username).memberId;
        for (Recognition r : recognitions.values()) if (r.memberId.equals(memberId)) out.add(r);
        return out;
    }

    public synchronized List<Goods> drafts(String username) {
        return goods(drafts, account(username));
    }

    public synchronized List<Goods> products(String username) {
        return goods(products, account(username));
    }

    // ---- shared by the areas ----

    List<Goods> goods(Map<String, Goods> from, Account member) {
        List<Goods> out = new ArrayList<>();
        for (Goods g : from.values()) if (g.memberId.equals(member.memberId)) out.add(g);
        out.sort((a, b) -> Long.compare(b.stamp, a.stamp));
        return out;
    }

    String next() {
        return String.valueOf(++seq);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Keeps a received picture and answers the URL it is served under. */
    String savePicture(byte[] data) {
        boolean png = data.length > 1 && data[0] == (byte) 0x89 && data[1] == 'P';
        String path = "/pic/" + next() + (png ? ".png" : ".jpg");
        pictures.put(path, data);
        return url(path);
    }

    private Req.Reply picture(String path) {
        byte[] data = pictures.get(path);
        if (data == null) return new Req.Reply(404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
        return new Req.Reply(200, path.endsWith(".png") ? "image/png" : "image/jpeg", data);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    static JsonArray arr(JsonObject o, String name) {
        return o != null && o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    /** The entry of a catalogue list whose key has the value, or null. */
    static JsonObject find(JsonArray in, String key, String value) {
        for (JsonElement e : in) if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    static String str(JsonObject o, String name) {
        return o != null && o.has(name) && o.get(name).isJsonPrimitive() ? o.get(name).getAsString() : null;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Req.Reply reply;
        try {
            Req r = new Req(ex);
            r.member = r.sessionId == null ? null : sessions.get(r.sessionId);
            Req.Handler h = routes.get(r.path);
            if (h == null && r.path.indexOf('/', 1) > 0) h = routes.get(r.path.substring(0, r.path.indexOf('/', 1) + 1));
            if (down.contains(r.path)) {
                reply = new Req.Reply(503, "text/plain;charset=UTF-8", "服务暂不可用".getBytes(StandardCharsets.UTF_8));
            } else if (h == null) {
                reply = new Req.Reply(404, "text/plain;charset=UTF-8", ("接口不存在：" + r.path).getBytes(StandardCharsets.UTF_8));
            } else if ((r.path.endsWith(".jspx") || r.path.endsWith(".sjspx")) && r.member == null) {
                reply = Req.Reply.json("-1", "登录已失效，请重新登录", null);
            } else {
                Object out = h.handle(r);
                reply = out instanceof Req.Reply ? (Req.Reply) out : Req.Reply.ok("操作成功", out);
            }
            if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
        } catch (Req.Fail f) {
            reply = Req.Reply.json(f.code, f.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Req.Reply.json("0", "服务器错误：" + e, null);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
