/*
 * Stand-in for the site's application servers (part of the local site server, not the real
 * service): the application API of ApplicationService (advertise, notice, version, share config,
 * loading animation, push click acknowledgement) from each site's site.json, and the data folder's
 * files (images, icon font, loading GIF, APK).
 */
package siteserver;

import com.google.gson.JsonObject;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class AppRoutes {

    private final SiteServer mServer;
    // push_id -> 点击次数
    private final ConcurrentHashMap<String, AtomicInteger> mPushClicks = new ConcurrentHashMap<>();

    AppRoutes(SiteServer server) {
        mServer = server;
    }

    Reply answer(SiteRequest request) throws Exception {
        String path = request.path;
        if (path.startsWith("/files/")) {
            String name = path.substring("/files/".length());
            return SiteServer.file(mServer.dataFile(name), SiteServer.mimeType(name));
        } else if (path.equals("/app/push-ack")) {
            String pushId = request.param("push_id");
            if (pushId == null || pushId.isEmpty()) {
                return Reply.error(400, "缺少 push_id");
            }
            mPushClicks.putIfAbsent(pushId, new AtomicInteger());
            return Reply.text(200, "text/plain", String.valueOf(mPushClicks.get(pushId).incrementAndGet()));
        } else if (!path.startsWith("/app/")) {
            return null;
        }
        JsonObject site = mServer.site(request.param("site_id"));
        if (site == null) {
            return Reply.error(404, "站点不存在");
        }
        String key = path.equals("/app/advertise") ? "advertise" : path.equals("/app/notice") ? "notice"
                : path.equals("/app/version") ? "version" : path.equals("/app/share-config") ? "shareConfig"
                : path.equals("/app/loading") ? "loading" : null;
        if (key == null) {
            return null;
        } else if (!site.has(key)) {
            return Reply.error(404, "站点没有设置 " + key);
        }
        // 分享配置: 应用只用 type=all, 回答站点的全部平台
        return Reply.ok(SiteServer.absolute(site.get(key), request.base));
    }
}
