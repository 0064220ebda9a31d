/*
 * Stand-in for the site's live servers (part of the local site server, not the real service): the
 * site and phone checks from the site's live settings, the recorder cloud settings with the app
 * secret encrypted under the request's ts, chat users, and the chat rooms created for each site.
 */
package siteserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class LiveRoutes {

    private final SiteServer mServer;
    // siteId -> 为该站点建立的直播间
    private final ConcurrentHashMap<String, List<JsonObject>> mRooms = new ConcurrentHashMap<>();
    private final AtomicLong mRoomSequence = new AtomicLong(System.currentTimeMillis() / 1000);

    LiveRoutes(SiteServer server) {
        mServer = server;
    }

    Reply answer(SiteRequest request) throws Exception {
        String path = request.path;
        String siteId = request.param("siteId");
        JsonObject site = mServer.site(siteId);
        JsonObject live = live(site);
        if (path.equals("/zhibo/validSiteId")) {
            return valid(live != null);
        } else if (path.equals("/user/validPhone")) {
            return valid(live != null && mayBroadcast(live, request.param("phone")));
        } else if (path.equals("/qupaicloud/spaceInfo")) {
            return spaceInfo(live, request.param("ts"));
        } else if (path.equals("/zhibo/getRooms")) {
            if (site == null) {
                return Reply.error(404, "站点不存在");
            }
            JsonArray rooms = new JsonArray();
            List<JsonObject> created = mRooms.get(siteId);
            if (created != null) {
                for (int i = created.size() - 1; i >= 0; i--) {
                    rooms.add(created.get(i));
                }
            }
            if (live != null && live.has("rooms")) {
                rooms.addAll(live.getAsJsonArray("rooms"));
            }
            return Reply.ok(rooms);
        } else if (path.equals("/easemob/user/getUser")) {
            JsonObject user = mServer.user(userIdOfChatName(request.param("userId")));
            if (user == null) {
                return Reply.error(404, "用户不存在");
            }
            JsonObject info = new JsonObject();
            info.add("nick", user.get("nickName"));
            info.add("avatar", user.get("avatar"));
            return Reply.ok(SiteServer.absolute(info, request.base));
        } else if (path.equals("/easemob/room/createChatRoom")) {
            return createChatRoom(request, siteId, live);
        }
        return null;
    }

    /**
     * 站点的直播设置 site.json 中的 live；站点不存在或未开通直播时为 null
     */
    private static JsonObject live(JsonObject site) {
        JsonObject live = site != null && site.has("live") ? site.getAsJsonObject("live") : null;
        return live != null && live.has("enabled") && live.get("enabled").getAsBoolean() ? live : null;
    }

    private static boolean mayBroadcast(JsonObject live, String phone) {
        if (phone == null || !live.has("phones")) {
            return false;
        }
        for (JsonElement allowed : live.getAsJsonArray("phones")) {
            if (phone.equals(allowed.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static Reply valid(boolean valid) {
        JsonObject json = new JsonObject();
        json.addProperty("valid", valid);
        return Reply.ok(json);
    }

    /**
     * 直播空间设置；appSecret 以请求的 ts (16个字符) 为密钥 AES/ECB/PKCS5Padding 加密，标准 Base64
     */
    private static Reply spaceInfo(JsonObject live, String ts) throws Exception {
        if (live == null) {
            return Reply.error(403, "站点未开通直播");
        } else if (ts == null || ts.getBytes("UTF-8").length != 16) {
            return Reply.error(400, "ts 须为16个字符");
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ts.getBytes("UTF-8"), "AES"));
        byte[] secret = cipher.doFinal(SiteServer.string(live, "appSecret").getBytes("UTF-8"));
        JsonObject json = new JsonObject();
        json.add("spaceName", live.get("spaceName"));
        json.add("appKey", live.get("appKey"));
        json.addProperty("appSecret", Base64.getEncoder().encodeToString(secret));
        return Reply.ok(json);
    }

    /**
     * 为站点建直播间：站点须开通直播，主播(聊天用户名)须是手机号在白名单中的用户
     */
    private Reply createChatRoom(SiteRequest request, String siteId, JsonObject live) {
        if (!request.method.equals("POST")) {
            return Reply.error(405, "只接受 POST");
        } else if (live == null) {
            return Reply.error(403, "站点未开通直播");
        }
        String owner = request.param("owner");
        JsonObject user = mServer.user(userIdOfChatName(owner));
        if (user == null || !mayBroadcast(live, SiteServer.string(user, "mobile"))) {
            return Reply.error(403, "该用户没有直播权限");
        }
        int maxUsers;
        try {
            maxUsers = Integer.parseInt(request.param("maxusers"));
        } catch (RuntimeException e) {
            return Reply.error(400, "maxusers 无效");
        }
        String publishUrl = request.param("publishUrl");
        if (maxUsers <= 0 || publishUrl == null || publishUrl.isEmpty()) {
            return Reply.error(400, "maxusers 或 publishUrl 无效");
        }
        JsonObject room = new JsonObject();
        room.addProperty("roomId", String.valueOf(mRoomSequence.incrementAndGet()));
        room.addProperty("owner", owner);
        mRooms.putIfAbsent(siteId, new CopyOnWriteArrayList<JsonObject>());
        mRooms.get(siteId).add(room);
        JsonObject data = new JsonObject();
        data.addProperty("roomId", SiteServer.string(room, "roomId"));
        JsonObject json = new JsonObject();
        json.add("data", data);
        return Reply.ok(json);
    }

    /**
     * 聊天用户名是小写的用户id后接每位的大小写标记(1 为大写)，还原出用户id
     */
    static String userIdOfChatName(String name) {
        if (name == null || name.isEmpty() || name.length() % 2 != 0) {
            return null;
        }
        int half = name.length() / 2;
        StringBuilder userId = new StringBuilder();
        for (int i = 0; i < half; i++) {
            char c = name.charAt(i);
            userId.append(name.charAt(half + i) == '1' ? Character.toUpperCase(c) : c);
        }
        return userId.toString();
    }
}
