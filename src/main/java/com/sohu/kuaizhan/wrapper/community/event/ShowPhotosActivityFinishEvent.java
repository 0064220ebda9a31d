/*
 * Bundles two image path lists, the displayed ones and the selected ones, into one event. The
 * constructor takes the displayed list first and stores both references as given.
 */
package com.sohu.kuaizhan.wrapper.community.event;

import java.util.List;

/**
 * 当ShowPhotoActivity finish的时候，向其他界面发送的事件
 */

public class ShowPhotosActivityFinishEvent {

    /**
     * 选中的图片集合
     */
    public List<String> selectedPhotoList;

    /**
     * 当前显示的图片集合
     */
    public List<String> imgPhotoList;


    public ShowPhotosActivityFinishEvent(List<String> imgPhotoList, List<String> selectedPhotoList) {
        this.imgPhotoList = imgPhotoList;
        this.selectedPhotoList = selectedPhotoList;
    }
}
