/*
 * Holds one local image folder's name, path, first image and image count, where isMain marks the
 * all-images entry. Note that the constructor takes the name, path, first image, count and flag in
 * an order that differs from the field order.
 */
package com.sohu.kuaizhan.wrapper.community.model;

public class ImgFolder {
    public String folderName;//本地图片文件夹名字
    public int imgCount;
    public boolean isMain;//是否是本地所有图片列表
    public String firstImg;//第一张图片
    public String path;//该文件夹的路径

    public ImgFolder(String folderName, String path, String firstImg, int imgCount, boolean isMain) {
        this.firstImg = firstImg;
        this.folderName = folderName;
        this.path = path;
        this.imgCount = imgCount;
        this.isMain = isMain;
    }

}
