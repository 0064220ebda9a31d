/*
 * Holds the URL and push id as two public fields, both set by the constructor.
 */
package com.sohu.kuaizhan.wrapper.push.event;

/**
 * 推送链接, 交给显示中的主页面加载
 */
public class SendPushUrlEvent {
    public String url;
    public String pushId;

    public SendPushUrlEvent(String url, String pushId) {
        this.url = url;
        this.pushId = pushId;
    }
}
