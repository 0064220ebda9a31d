/*
 * Keeps cookies in memory only, so they are lost when the process ends; both methods lock the
 * instance because OkHttp may call them from several threads at once.
 */
package com.sohu.kuaizhan.wrapper.sdk.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 内存中的Cookie存储: 保存服务器下发的Cookie, 在之后匹配的请求中带上
 */
public class KZCookieManager implements CookieJar {

    private final List<Cookie> mCookies = new ArrayList<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            Iterator<Cookie> it = mCookies.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                // A cookie with the same name, domain and path as a stored one replaces it, so a
                // new sid for the same site drops the old sid.
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            mCookies.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie cookie : mCookies) {
            // Expired cookies are skipped but stay in the list until a newer cookie with the same
            // key replaces them.
            if (cookie.expiresAt() > now && cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }
}
