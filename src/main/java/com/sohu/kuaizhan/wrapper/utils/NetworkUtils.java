/*
 * Network helpers that build and memoize the WebView user agent, inflate the offline error view,
 * and ask ConnectivityManager about Wi-Fi and general connectivity.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;

/**
 * UserAgent 生成
 */
public class NetworkUtils {

    private static String mClientName = "KuaiZhanAndroidWrapper";
    private static String mNavi = "KZNativeNav/1.1";
    private static String mUserAgent;

    /**
     * Built once from the application's JS version and then reused, so a later change to that
     * version is not picked up here.
     */
    public static String getUserAgent() {
        if (mUserAgent == null) {
            mUserAgent = generateUserAgent(mClientName, KZApplication.getInstance().getJsVersion());
        }
        return mUserAgent;
    }

    /**
     * Example: version 2.0 gives "KZNativeNav/1.1 KuaiZhanAndroidWrapper/2.0".
     */
    private static String generateUserAgent(String clientName, String version) {
        StringBuilder ua = new StringBuilder();
        ua.append(mNavi).append(" ");
        ua.append(clientName).append("/").append(version);
        return ua.toString();
    }



    /**
     * The listener goes on the reload button, so the caller decides how to retry.
     */
    public static View getNetUnavilableView(Context context, View.OnClickListener listener) {
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.back_kz_webview_error, null);
        view.findViewById(R.id.reload).setOnClickListener(listener);
        return view;

    }

    /**
     * True only when the Wi-Fi network's state is CONNECTED; a connecting or disconnected state
     * returns false.
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI)
                .getState();
        if (NetworkInfo.State.CONNECTED == state) {
            return true;
        }
        return false;
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) KZApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // With no active network the result is false; otherwise it is whether that network is
        // available.
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }
}
