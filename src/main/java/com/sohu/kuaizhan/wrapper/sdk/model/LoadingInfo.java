package com.sohu.kuaizhan.wrapper.sdk.model;

/**
 * 站点自定义加载动画: type 1 自定义GIF, 2 不显示, 其他 默认
 */
public class LoadingInfo {
    public int type;
    //GIF url
    public String pic;
}
