/*
 * Carries one VideoPhoto as a public field, stored exactly as the sender passes it.
 */
package com.sohu.kuaizhan.wrapper.community.event;

import com.sohu.kuaizhan.wrapper.community.model.VideoPhoto;

public class ShowVideoActivityFinishEvent {

    public VideoPhoto selectedVideoPhoto;


    public ShowVideoActivityFinishEvent(VideoPhoto selectedVideoPhoto) {
        this.selectedVideoPhoto = selectedVideoPhoto;
    }
}
