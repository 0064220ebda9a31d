/*
 * Holds a local video's path and its duration string; isSelected starts false until the picking
 * code sets it.
 */
package com.sohu.kuaizhan.wrapper.community.model;

public class VideoPhoto {

    public String videoPath;//视频地址

    public String length;//视频时长

    public boolean isSelected;
    public VideoPhoto(String videoUrl, String length){
        this.videoPath = videoUrl;
        this.length = length;
    }
}
