/*
 * Live values shared between screens: the recorder cloud's space and live URL, set from the site's
 * live settings, and the access token that the space's authentication answers.
 */
package com.sohu.kuaizhan.wrapper.live.common;

public class Constant {
    public static String SPACE;
    public static String LIVE_URL;
    public static String accessToken;
}
