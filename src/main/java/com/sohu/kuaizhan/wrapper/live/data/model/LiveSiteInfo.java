/*
 * Gson-mapped live settings of a site: the recorder cloud's space name and app key, and the app
 * secret encrypted under the request's timestamp (see NewAes).
 */
package com.sohu.kuaizhan.wrapper.live.data.model;

public class LiveSiteInfo {
    public String spaceName;
    public String appKey;
    public String appSecret;
}
