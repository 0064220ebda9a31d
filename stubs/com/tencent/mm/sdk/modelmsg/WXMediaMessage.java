/*
 * Stand-in for the WeChat SDK's shared message (WeChat sharing is an outside service and is not
 * rebuilt here; see openapi/WXAPIFactory).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public interface IMediaObject {
    }
}
