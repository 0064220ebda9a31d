/*
 * Gson-mapped user that the live server finds for a chat user name: nick name and avatar address.
 */
package com.sohu.kuaizhan.wrapper.live.data.model;

public class LiveUserInfo {
    public String nick;
    public String avatar;
}
