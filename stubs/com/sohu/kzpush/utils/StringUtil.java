/*
 * Stand-in for the push SDK's string helper (com.sohu.kzpush.utils.StringUtil); the push SDK is the
 * maker's own and is not served.
 */
package com.sohu.kzpush.utils;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
