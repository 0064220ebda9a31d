/*
 * Stand-in for the site's servers (part of the local site server, not the real service): the club
 * API (site navigation, users, WeChat login, forum tags), the site's own /club/apiv1/me endpoints
 * (the user of the access_token cookie, uploads, video page lookup), topic posting, and the pages
 * and stored files it hands out.
 */
package siteserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ClubRoutes {

    private static final Pattern USER = Pattern.compile("/apiv1/users/([^/]+)");
    private static final Pattern FORUM = Pattern.compile("/apiv1/forums/([^/]+)/(tags|default_tag_option|topics)");
    private static final Pattern VIDEO_PAGE = Pattern.compile("/video/(sohu|tudou)/([^/]+)");
    private static final int MAX_TAGS = 3;
    private static final int MAX_ATTACHMENTS = 9;

    private final SiteServer mServer;
    private final AtomicInteger mSequence = new AtomicInteger(1000);
    // 上传文件名 -> 上传时的类型
    private final Map<String, String> mUploads = new ConcurrentHashMap<>();
    private final List<JsonObject> mTopics = Collections.synchronizedList(new ArrayList<JsonObject>());

    ClubRoutes(SiteServer server) {
        mServer = server;
    }

    Reply answer(SiteRequest request) throws Exception {
        String path = request.path;
        if (path.equals("/site/ajax-site-public-info")) {
            return naviInfo(request);
        } else if (path.equals("/passport/main/api/app/users/me")) {
            JsonObject user = mServer.userByToken(request.param("access_token"));
            if (user == null) {
                return Reply.error(401, "access_token 无效");
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("userId", SiteServer.string(user, "userId"));
            JsonObject info = new JsonObject();
            info.add("userDetail", detail);
            return Reply.ok(info);
        } else if (path.equals("/club/apiv1/union/app-wx-login")) {
            return wxLogin(request);
        } else if (path.endsWith("/club/apiv1/me")) {
            return me(request);
        } else if (path.endsWith("/club/apiv1/me/upload")) {
            return upload(request);
        } else if (path.endsWith("/club/apiv1/me/video-url")) {
            return videoUrl(request);
        } else if (path.startsWith("/uploads/")) {
            String name = path.substring("/uploads/".length());
            String type = mUploads.get(name);
            return type == null ? Reply.error(404, "文件不存在") : SiteServer.file(new File(mServer.uploadDir(), name), type);
        }
        Matcher matcher = USER.matcher(path);
        if (matcher.matches()) {
            return userInfo(request, matcher.group(1));
        }
        matcher = FORUM.matcher(path);
        if (matcher.matches()) {
            JsonObject forum = mServer.forum(matcher.group(1));
            if (forum == null) {
                return Reply.error(404, "论坛不存在");
            } else if (matcher.group(2).equals("tags")) {
                return Reply.ok(forum.has("tags") ? forum.get("tags") : new JsonArray());
            } else if (matcher.group(2).equals("default_tag_option")) {
                return Reply.ok(forum.has("tagOption") ? forum.get("tagOption") : new JsonObject());
            }
            return request.method.equals("POST") ? postTopic(request, matcher.group(1), forum)
                    : Reply.ok(topics(matcher.group(1)));
        }
        matcher = VIDEO_PAGE.matcher(path);
        if (matcher.matches()) {
            return Reply.text(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + matcher.group(2) + "</title></head><body><p>" + matcher.group(1) + " 视频 "
                    + matcher.group(2) + "</p></body></html>");
        }
        return null;
    }

    /**
     * 站点公开信息和导航：站点数据加上选用的 navi-&lt;type&gt;.json，url 指回本服务器
     */
    private Reply naviInfo(SiteRequest request) {
        String siteId = request.param("site_id");
        JsonObject site = mServer.site(siteId);
        if (site == null) {
            return Reply.error(404, "站点不存在");
        }
        JsonObject navi = mServer.navi(siteId, site);
        if (navi == null) {
            return Reply.error(404, "站点没有导航数据");
        }
        JsonObject data = new JsonObject();
        data.addProperty("siteName", SiteServer.string(site, "siteName"));
        data.addProperty("siteUrl", request.base + SiteServer.sitePath(siteId, site));
        data.add("logoUrl", site.get("logo"));
        data.add("fontUrl", site.get("font"));
        data.add("theme", site.get("theme"));
        data.add("navaDataDetail", navi);
        JsonObject info = new JsonObject();
        info.addProperty("ret", 0);
        info.add("data", SiteServer.absolute(data, request.base));
        return Reply.ok(info);
    }

    /**
     * 微信登录：code 代表一个微信账号，找到(或第一次时建立)与它绑定的用户，发出一个之后认可的 access_token
     */
    private Reply wxLogin(SiteRequest request) throws Exception {
        if (!request.method.equals("POST")) {
            return Reply.error(405, "只接受 POST");
        }
        String code = request.param("code");
        if (mServer.site(request.param("site_id")) == null) {
            return Reply.error(404, "站点不存在");
        } else if (code == null || code.isEmpty()) {
            return Reply.error(400, "缺少 code");
        }
        JsonObject user = null;
        for (JsonObject issued : mServer.mIssuedTokens.values()) {
            if (code.equals(SiteServer.string(issued, "wxOpenId"))) {
                user = issued;
            }
        }
        // In WeChat's own OAuth flow a login code can be used once and is exchanged with WeChat's
        // servers for the account's openid; here the code itself is stored as wxOpenId and never
        // expires. Sending the same code again finds that user through the loop above over tokens
        // already issued, while a new code makes a new user whose userId and nickname come from
        // the code's MD5 hex, such as "wx" plus its first 10 hex digits.
        if (user == null) {
            String digest = String.format("%032x", new BigInteger(1,
                    MessageDigest.getInstance("MD5").digest(code.getBytes("UTF-8"))));
            user = new JsonObject();
            user.addProperty("userId", "wx" + digest.substring(0, 10));
            user.addProperty("nickName", "微信用户" + digest.substring(0, 4));
            user.addProperty("avatar", "/files/avatar.png");
            user.addProperty("wxOpenId", code);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        mServer.mIssuedTokens.put(token, user);
        return Reply.text(200, "text/plain", token);
    }

    private JsonObject loginUser(SiteRequest request) {
        return mServer.userByToken(request.cookie("access_token"));
    }

    /**
     * 站点的 /club/apiv1/me：access_token cookie 所属用户的昵称、头像和手机号
     */
    private Reply me(SiteRequest request) {
        JsonObject user = loginUser(request);
        if (user == null) {
            return Reply.error(401, "请先登录");
        }
        JsonObject avatar = new JsonObject();
        avatar.add("midUrl", user.get("avatar"));
        JsonObject me = new JsonObject();
        me.add("nickName", user.get("nickName"));
        me.add("avatar", avatar);
        me.add("mobile", user.get("mobile"));
        return Reply.ok(SiteServer.absolute(me, request.base));
    }

    private Reply userInfo(SiteRequest request, String userId) {
        JsonObject user = mServer.user(userId);
        if (user == null) {
            return Reply.error(404, "用户不存在");
        }
        JsonObject avatar = new JsonObject();
        avatar.add("large", user.get("avatar"));
        avatar.add("mid", user.get("avatar"));
        avatar.add("tiny", user.get("avatar"));
        JsonObject info = new JsonObject();
        info.addProperty("_id", userId);
        info.add("nick", user.get("nickName"));
        info.add("signature", user.get("signature"));
        info.add("avatar", avatar);
        return Reply.ok(SiteServer.absolute(info, request.base));
    }

    /**
     * 保存 multipart 的 file 部分，回答 {"data": 之后能取到这个文件的url}
     */
    private Reply upload(SiteRequest request) throws Exception {
        if (!request.method.equals("POST")) {
            return Reply.error(405, "只接受 POST");
        } else if (loginUser(request) == null) {
            return Reply.error(401, "请先登录");
        }
        SiteRequest.Part part = request.part("file");
        if (part == null || part.data.length == 0) {
            return Reply.error(400, "缺少文件 file");
        }
        String name = mSequence.incrementAndGet() + "-" + part.fileName.replaceAll("[^A-Za-z0-9_.-]", "_");
        Files.write(new File(mServer.uploadDir(), name).toPath(), part.data);
        mUploads.put(name, part.type.contains("*") ? SiteServer.mimeType(name) : part.type);
        return Reply.data(new JsonPrimitive(request.base + "/uploads/" + name));
    }

    /**
     * 从粘贴的视频页面url得出视频id，回答播放页和封面；sohu 直接回答，tudou 包在 data 里
     */
    private Reply videoUrl(SiteRequest request) {
        if (loginUser(request) == null) {
            return Reply.error(401, "请先登录");
        }
        String type = request.param("type");
        String url = request.rawTail("url");
        String host = "sohu".equals(type) ? "tv.sohu.com" : "tudou".equals(type) ? "www.tudou.com" : null;
        if (host == null || url == null || !url.contains(host)) {
            return Reply.error(400, "不支持的视频地址");
        }
        String id = null;
        Matcher vid = Pattern.compile("[?&#]vid=([A-Za-z0-9_-]+)").matcher(url);
        if (vid.find()) {
            id = vid.group(1);
        } else {
            String rest = url.substring(url.indexOf(host) + host.length()).replaceAll("[?#].*", "");
            for (String segment : rest.split("/")) {
                if (!segment.isEmpty()) {
                    id = segment.replaceAll("\\.s?html?$", "");
                }
            }
        }
        if (id == null || !id.matches("[A-Za-z0-9_=-]+")) {
            return Reply.error(400, "地址中没有视频");
        }
        JsonObject info = new JsonObject();
        info.addProperty("type", type);
        info.addProperty("play_url", request.base + "/video/" + type + "/" + id);
        info.addProperty("image", request.base + "/files/video-cover.png");
        if (type.equals("sohu")) {
            return Reply.ok(info);
        }
        return Reply.data(info);
    }

    /**
     * 发话题：检查登录、字段、标签和附件，存下话题
     */
    private Reply postTopic(SiteRequest request, String forumId, JsonObject forum) {
        JsonObject user = loginUser(request);
        if (user == null) {
            return Reply.error(401, "请先登录");
        } else if (!request.has("title") || !request.has("content")) {
            return Reply.error(400, "缺少 title 或 content");
        }
        List<String> tagIds = request.params("tag_ids[]");
        JsonObject option = forum.has("tagOption") ? forum.getAsJsonObject("tagOption") : new JsonObject();
        if (tagIds.size() > MAX_TAGS) {
            return Reply.error(400, "最多选择" + MAX_TAGS + "个标签");
        } else if (tagIds.isEmpty() && option.has("choose_option") && option.get("choose_option").getAsBoolean()) {
            return Reply.error(400, "请选择标签");
        }
        for (String tagId : tagIds) {
            if (!usableTag(forum, tagId)) {
                return Reply.error(400, "标签不可用: " + tagId);
            }
        }
        List<String> attachments = request.params("attachment_urls[]");
        if (attachments.size() > MAX_ATTACHMENTS) {
            return Reply.error(400, "最多" + MAX_ATTACHMENTS + "张图片");
        }
        List<String> audios = new ArrayList<>();
        JsonArray internetVideos = new JsonArray();
        try {
            for (String audio : request.params("audios[]")) {
                audios.add(JsonParser.parseString(audio).getAsJsonObject().get("url").getAsString());
            }
            for (String video : request.params("internet_videos[]")) {
                JsonObject info = JsonParser.parseString(video).getAsJsonObject();
                if (SiteServer.string(info, "play_url") == null || SiteServer.string(info, "image") == null
                        || SiteServer.string(info, "type") == null) {
                    return Reply.error(400, "网络视频缺少 type/play_url/image");
                }
                internetVideos.add(info);
            }
        } catch (RuntimeException e) {
            return Reply.error(400, "audios[] 或 internet_videos[] 不是有效的JSON");
        }
        List<String> uploaded = new ArrayList<>(attachments);
        uploaded.addAll(request.params("video_urls[]"));
        uploaded.addAll(audios);
        for (String url : uploaded) {
            int at = url.indexOf("/uploads/");
            if (at < 0 || !mUploads.containsKey(url.substring(at + "/uploads/".length()))) {
                return Reply.error(400, "不是本站上传的文件: " + url);
            }
        }
        String title = request.param("title");
        String content = request.param("content");
        if (title.trim().isEmpty() && content.trim().isEmpty() && uploaded.isEmpty() && internetVideos.size() == 0) {
            return Reply.error(400, "内容不能为空");
        }
        JsonObject geo = null;
        if (request.has("geo_longitude") || request.has("geo_latitude") || request.has("geo_address")) {
            try {
                double longitude = Double.parseDouble(request.param("geo_longitude"));
                double latitude = Double.parseDouble(request.param("geo_latitude"));
                String address = request.param("geo_address");
                if (Math.abs(longitude) > 180 || Math.abs(latitude) > 90 || address == null || address.isEmpty()) {
                    return Reply.error(400, "位置无效");
                }
                geo = new JsonObject();
                geo.addProperty("longitude", longitude);
                geo.addProperty("latitude", latitude);
                geo.addProperty("address", address);
            } catch (RuntimeException e) {
                return Reply.error(400, "位置无效");
            }
        }
        JsonObject topic = new JsonObject();
        topic.addProperty("forum_id", forumId);
        topic.addProperty("user_id", SiteServer.string(user, "userId"));
        topic.addProperty("title", title);
        topic.addProperty("content", content);
        topic.add("tag_ids", strings(tagIds));
        topic.add("attachment_urls", strings(attachments));
        topic.add("video_urls", strings(request.params("video_urls[]")));
        topic.add("audios", strings(audios));
        topic.add("internet_videos", internetVideos);
        topic.add("geo", geo);
        mTopics.add(topic);
        return Reply.data(topic);
    }

    private static boolean usableTag(JsonObject forum, String tagId) {
        JsonArray tags = forum.has("tags") ? forum.getAsJsonArray("tags") : new JsonArray();
        for (JsonElement element : tags) {
            JsonObject tag = element.getAsJsonObject();
            if (tagId.equals(SiteServer.string(tag, "tag_id"))) {
                return tag.has("is_used") && tag.get("is_used").getAsBoolean()
                        && !(tag.has("is_locked") && tag.get("is_locked").getAsBoolean());
            }
        }
        return false;
    }

    private JsonArray topics(String forumId) {
        JsonArray list = new JsonArray();
        synchronized (mTopics) {
            for (JsonObject topic : mTopics) {
                if (forumId.equals(SiteServer.string(topic, "forum_id"))) {
                    list.add(topic);
                }
            }
        }
        return list;
    }

    private static JsonArray strings(List<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    /**
     * 站点页面：路径在某站点的 siteUrl 之下时，标题为站点名，导航菜单为链接，
     * 带页面用的 SOHUZ.api.page_info() 和 share_info()
     */
    Reply page(SiteRequest request) {
        String siteId = mServer.siteOfPath(request.path);
        if (siteId == null) {
            return null;
        }
        JsonObject site = mServer.site(siteId);
        String siteName = SiteServer.string(site, "siteName");
        String sitePath = SiteServer.sitePath(siteId, site);
        String siteUrl = request.base + sitePath;
        boolean index = request.path.equals(sitePath) || (request.path + "/").equals(sitePath);
        String logo = site.has("logo") ? SiteServer.absolute(site.get("logo"), request.base).getAsString() : "";
        StringBuilder links = new StringBuilder();
        JsonObject navi = mServer.navi(siteId, site);
        JsonArray menus = navi != null && navi.has("menuItemList") ? navi.getAsJsonArray("menuItemList") : new JsonArray();
        for (JsonElement element : SiteServer.absolute(menus, request.base).getAsJsonArray()) {
            JsonObject menu = element.getAsJsonObject();
            links.append("<li><a href=\"").append(SiteServer.string(menu, "jumpUrl")).append("\">")
                    .append(SiteServer.string(menu, "title")).append("</a></li>\n");
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("is_index_page", index);
        pageInfo.addProperty("page_type", index ? 0 : 1);
        pageInfo.addProperty("site_url", siteUrl);
        pageInfo.addProperty("site_name", siteName);
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + siteName + "</title>\n"
                + "<script>var SOHUZ = {api: {page_info: function () { return " + pageInfo + "; },\n"
                + "  share_info: function () { return {title: document.title, description: '" + siteName
                + "', url: location.href, image: '" + logo + "'}; }}};</script>\n</head><body>\n<h1>"
                + siteName + "</h1>\n<ul>\n" + links + "</ul>\n</body></html>\n";
        return Reply.text(200, "text/html", html);
    }
}
