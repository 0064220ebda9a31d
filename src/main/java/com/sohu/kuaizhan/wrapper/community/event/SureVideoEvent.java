/*
 * Wraps one VideoPhoto in an event; the constructor stores it as given, even when it is null.
 */
package com.sohu.kuaizhan.wrapper.community.event;

import com.sohu.kuaizhan.wrapper.community.model.VideoPhoto;

public class SureVideoEvent {

    public VideoPhoto videoPhoto;

    public SureVideoEvent(VideoPhoto photo) {
        this.videoPhoto = photo;
    }
}
