/*
 * Wraps a list of image paths in one event, keeping the reference as given.
 */
package com.sohu.kuaizhan.wrapper.community.event;

import java.util.List;

public class SureImgEvent {

    public List<String> imgList;

    public SureImgEvent(List<String> imgList){
        this.imgList = imgList;
    }
}
