/*
 * Gson-mapped live room of the site's room list: the chat room id and the chat user name of the
 * broadcaster who owns it.
 */
package com.sohu.kuaizhan.wrapper.live.data.model;

public class LiveData {
    public String roomId;
    public String owner;
}
