/*
 * Stand-in for the push SDK (com.sohu.kzpush.api.KzPush), the maker's own and not served. It connects
 * to no push server: it records the bound user and the paused state, and clickMessage plays the part
 * of a push notification being tapped, delivered (unless push is paused) as the SDK's broadcast
 * "com.sohu.kzpush.action.MESSAGE_CLICK" with the extras get_url, push_id and site_id.
 */
package com.sohu.kzpush.api;

import android.content.Context;
import android.content.Intent;

public class KzPush {
    public static final String ACTION_MESSAGE_CLICK = "com.sohu.kzpush.action.MESSAGE_CLICK";

    private static Context sContext;
    private static volatile String sUserId;
    private static volatile boolean sPaused;

    /** Process start: nothing bound, push running. */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sUserId = null;
        sPaused = false;
    }

    public static void registerUserId(String userId) {
        sUserId = userId;
    }

    public static void unRegisterUserId(String userId) {
        sUserId = null;
    }

    public static void pausePush() {
        sPaused = true;
    }

    public static void resumePush() {
        sPaused = false;
    }

    public static String getUserId() {
        return sUserId;
    }

    public static boolean isPaused() {
        return sPaused;
    }

    /** A push for siteId is tapped; returns false when push is paused and nothing is delivered. */
    public static boolean clickMessage(String siteId, String url, String pushId) {
        if (sPaused || sContext == null) {
            return false;
        }
        Intent intent = new Intent(ACTION_MESSAGE_CLICK).setPackage(sContext.getPackageName());
        intent.putExtra("get_url", url);
        intent.putExtra("push_id", pushId);
        intent.putExtra("site_id", siteId);
        sContext.sendBroadcast(intent);
        return true;
    }
}
