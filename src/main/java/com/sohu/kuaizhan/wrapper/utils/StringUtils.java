/*
 * Reduces URLs to a bare host-and-path form, and encodes or decodes user names as a lowercase
 * string followed by one case flag per character.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.app.Activity;
import android.text.TextUtils;

public class StringUtils {

    public static String handleUrl(String url) {
        String starUrl = url;
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith("http://")) {
            starUrl = url.replace("http://", "");
        }
        if (url.startsWith("https://")) {
            starUrl = starUrl.replace("https://", "");
        }
        while (starUrl.endsWith("/")) {
            starUrl = starUrl.substring(0, starUrl.length() - 1);
        }
        while (starUrl.endsWith("\\")) {
            starUrl = starUrl.substring(0, starUrl.length() - 1);
        }
        return starUrl;
    }



    /**
     * Reverses getUserName. The first half is the lowercase name and the second half holds its
     * flags, where each 1 uppercases the matching letter, so "abc010" gives "aBc". It expects an
     * even length, as getUserName produces.
     */
    public static String getKZUserName(String userName) {
        if (userName.equals("")) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int half = userName.length() / 2;
        String pre = userName.substring(0, half);
        String end = userName.substring(half, userName.length());
        for (int i = 0; i < end.length(); i++) {
            String c = String.valueOf(end.charAt(i));
            if (c.equals("1")) {
                c = String.valueOf(pre.charAt(i));
                sb.append(Character.toUpperCase(c.charAt(0)));
            } else {
                sb.append(pre.charAt(i));
            }
        }
        sb.toString();
        return sb.toString();
    }


    /**
     * 生成用户名编码：小写的用户名后接每一位的大小写标记，大写为1，其余为0
     */
    public static String getUserName(Activity context) {
        // Example: a stored id of "aBc" yields "abc010", and an empty id yields an empty string.
        String username = SharedPreferencesUtils.getString(context, "user_id", "");
        StringBuilder builder;
        if (username.equals("")) {
            return "";
        }
        builder = new StringBuilder(
                username.toLowerCase());
        for (int i = 0; i < username.toCharArray().length; i++) {
            if (!Character.isDigit(username.toCharArray()[i]) && Character.isUpperCase(username.toCharArray()[i])) {
                builder.append(1);
            } else {
                builder.append(0);
            }
        }
        return builder.toString();
    }
}
