/*
 * The logged-in user of {siteUrl}club/apiv1/me, shown in the drawer header.
 */
package com.sohu.kuaizhan.wrapper.navi.module;

public class UserData {
    public String nickName;

    public Avatar avatar;

    public static class Avatar {
        public String midUrl;
    }
}
