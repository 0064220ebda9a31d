/*
 * Gson-mapped answer of createChatRoom: data holds the id of the chat room made for the new live.
 */
package com.sohu.kuaizhan.wrapper.live.data.model;

public class LiveRoomModel {
    public Data data;

    public static class Data {
        public String roomId;
    }
}
