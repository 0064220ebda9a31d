/*
 * Response of ClubService.getNaviInfo; ret 0 means data holds the site navigation.
 */
package com.sohu.kuaizhan.wrapper.navi.module;

public class NaviInfo {
    public int ret;

    public NaviData data;
}
