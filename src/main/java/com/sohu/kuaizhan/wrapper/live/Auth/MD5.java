/*
 * MD5 digest of a string's UTF-8 bytes as 32 lower-case hex digits; the chat password is made
 * with it.
 */
package com.sohu.kuaizhan.wrapper.live.Auth;

import java.security.MessageDigest;

public class MD5 {

    public static String encryption(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
