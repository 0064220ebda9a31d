/*
 * Classifies the active network as none, WIFI, unknown, or a mobile generation label taken from
 * its subtype.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class SystemUtils {

    /**
     * 网络类型: WIFI, 2G, 3G, 4G, unknown, none
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one not yet connected, gives none.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Connected types other than wifi and mobile are reported as unknown.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "unknown";
        }
        // Only the listed subtypes map to 2G or 4G. Every other known mobile subtype, including
        // newer ones, is reported as 3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "unknown";
            default:
                return "3G";
        }
    }
}
