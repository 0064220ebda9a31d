/*
 * Stand-in for the site's servers (a local replacement, not the real service): one small HTTP
 * server on the JDK's com.sun.net.httpserver that answers, by path on a single port, the club API,
 * the site's own /club/apiv1/me endpoints, uploads and topics, the application API, the live API,
 * the push click acknowledgement and the files they hand out. It works from what it is sent and
 * from one data folder (a folder per site id with site.json, navi-0.json .. navi-6.json and
 * forums.json; users.json; files/), keeps what clients create (tokens, uploads, topics, rooms)
 * while it runs, builds every URL it hands out from the request's Host header, and prints each
 * request it serves.
 *
 * Run alone: java -cp <classes>:<gson.jar> siteserver.SiteServer <port> <data folder> [navi type 0..6]
 */
package siteserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

public class SiteServer {

    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_.-]+");

    private final HttpServer mServer;
    private final File mDataDir;
    private final File mUploadDir;
    // -1: 用各站点 site.json 中的 naviType
    private volatile int mNaviType = -1;
    // 微信登录发出的 token -> 用户
    final Map<String, JsonObject> mIssuedTokens = new ConcurrentHashMap<>();

    private final ClubRoutes mClub;
    private final LiveRoutes mLive;
    private final AppRoutes mApp;

    public SiteServer(String host, int port, File dataDir) throws IOException {
        mDataDir = dataDir;
        mUploadDir = Files.createTempDirectory("siteserver-uploads").toFile();
        mClub = new ClubRoutes(this);
        mLive = new LiveRoutes(this);
        mApp = new AppRoutes(this);
        mServer = HttpServer.create(new InetSocketAddress(host, port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mServer.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "siteserver");
                thread.setDaemon(true);
                return thread;
            }
        }));
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.out.println("usage: siteserver.SiteServer <port> <data folder> [navi type 0..6]");
            return;
        }
        SiteServer server = new SiteServer("127.0.0.1", Integer.parseInt(args[0]), new File(args[1]));
        if (args.length > 2) {
            server.setNaviType(Integer.parseInt(args[2]));
        }
        System.out.println("[siteserver] serving " + new File(args[1]).getAbsolutePath()
                + " on 127.0.0.1:" + server.getPort() + " (set kz.server=127.0.0.1:" + server.getPort() + ")");
        // 后台线程是守护线程，主线程留着
        try {
            Thread.currentThread().join();
        } catch (InterruptedException ignore) {
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public File getDataDir() {
        return mDataDir;
    }

    /**
     * 所有站点改用 navi-&lt;type&gt;.json；-1 恢复为各站点 site.json 的 naviType
     */
    public void setNaviType(int type) {
        mNaviType = type;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            SiteRequest request = new SiteRequest(exchange);
            reply = mClub.answer(request);
            if (reply == null) {
                reply = mLive.answer(request);
            }
            if (reply == null) {
                reply = mApp.answer(request);
            }
            if (reply == null && request.method.equals("GET")) {
                reply = mClub.page(request);
            }
            if (reply == null) {
                reply = Reply.error(404, "没有这个接口: " + request.path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
        }
        System.out.println("[siteserver] " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + " -> " + reply.code);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    // ---------- 数据目录 ----------

    /**
     * 站点数据 &lt;data&gt;/&lt;siteId&gt;/site.json，没有这个站点时为 null
     */
    JsonObject site(String siteId) {
        if (siteId == null || !NAME.matcher(siteId).matches()) {
            return null;
        }
        JsonElement site = readJson(new File(new File(mDataDir, siteId), "site.json"));
        return site != null && site.isJsonObject() ? site.getAsJsonObject() : null;
    }

    /**
     * 当前选用的导航数据 navi-&lt;type&gt;.json
     */
    JsonObject navi(String siteId, JsonObject site) {
        int type = mNaviType >= 0 ? mNaviType : (site.has("naviType") ? site.get("naviType").getAsInt() : 0);
        JsonElement navi = readJson(new File(new File(mDataDir, siteId), "navi-" + type + ".json"));
        return navi != null && navi.isJsonObject() ? navi.getAsJsonObject() : null;
    }

    /**
     * 在各站点的 forums.json 中找论坛
     */
    JsonObject forum(String forumId) {
        File[] sites = mDataDir.listFiles();
        if (sites == null) {
            return null;
        }
        for (File dir : sites) {
            JsonElement forums = readJson(new File(dir, "forums.json"));
            if (forums != null && forums.isJsonObject() && forums.getAsJsonObject().has(forumId)) {
                return forums.getAsJsonObject().getAsJsonObject(forumId);
            }
        }
        return null;
    }

    JsonArray users() {
        JsonElement users = readJson(new File(mDataDir, "users.json"));
        return users != null && users.isJsonArray() ? users.getAsJsonArray() : new JsonArray();
    }

    JsonObject user(String userId) {
        if (userId == null) {
            return null;
        }
        for (JsonElement user : users()) {
            if (userId.equals(string(user.getAsJsonObject(), "userId"))) {
                return user.getAsJsonObject();
            }
        }
        for (JsonObject user : mIssuedTokens.values()) {
            if (userId.equals(string(user, "userId"))) {
                return user;
            }
        }
        return null;
    }

    /**
     * access_token 所属的用户：users.json 中的 token，或微信登录发出的 token
     */
    JsonObject userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        JsonObject issued = mIssuedTokens.get(token);
        if (issued != null) {
            return issued;
        }
        for (JsonElement user : users()) {
            if (token.equals(string(user.getAsJsonObject(), "token"))) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    File dataFile(String name) {
        return NAME.matcher(name).matches() ? new File(new File(mDataDir, "files"), name) : null;
    }

    File uploadDir() {
        return mUploadDir;
    }

    /**
     * 站点首页在本服务器上的路径：site.json 的 siteUrl，没有时为 /site/&lt;siteId&gt;/
     */
    static String sitePath(String siteId, JsonObject site) {
        String path = string(site, "siteUrl");
        return path != null && path.startsWith("/") ? path : "/site/" + siteId + "/";
    }

    /**
     * 路径所在的站点：首页路径是它前缀的站点中最长的那个
     */
    String siteOfPath(String path) {
        String found = null;
        int length = -1;
        File[] dirs = mDataDir.listFiles();
        for (File dir : dirs == null ? new File[0] : dirs) {
            JsonObject site = site(dir.getName());
            String sitePath = site == null ? null : sitePath(dir.getName(), site);
            if (sitePath != null && (path + "/").startsWith(sitePath) && sitePath.length() > length) {
                found = dir.getName();
                length = sitePath.length();
            }
        }
        return found;
    }

    /**
     * 把数据中以 "/" 开头的路径换成指回本服务器的完整url
     */
    static JsonElement absolute(JsonElement json, String base) {
        if (json == null || json.isJsonNull()) {
            return json;
        }
        if (json.isJsonPrimitive()) {
            String value = json.getAsJsonPrimitive().isString() ? json.getAsString() : null;
            return value != null && value.startsWith("/") && !value.startsWith("//")
                    ? new JsonPrimitive(base + value) : json;
        }
        if (json.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement item : json.getAsJsonArray()) {
                array.add(absolute(item, base));
            }
            return array;
        }
        JsonObject object = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            object.add(entry.getKey(), absolute(entry.getValue(), base));
        }
        return object;
    }

    static String string(JsonObject json, String key) {
        return json != null && json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    static JsonElement readJson(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            return JsonParser.parseReader(reader);
        } catch (Exception e) {
            System.out.println("[siteserver] bad data file " + file + ": " + e);
            return null;
        }
    }

    static String mimeType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".gif")) {
            return "image/gif";
        } else if (lower.endsWith(".ttf")) {
            return "font/ttf";
        } else if (lower.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        } else if (lower.endsWith(".mp4") || lower.endsWith(".m4a") || lower.endsWith(".aac")) {
            return lower.endsWith(".mp4") ? "video/mp4" : "audio/mp4";
        }
        return "application/octet-stream";
    }

    static Reply file(File file, String type) throws IOException {
        if (file == null || !file.isFile()) {
            return Reply.error(404, "文件不存在");
        }
        return new Reply(200, type, Files.readAllBytes(file.toPath()));
    }
}
