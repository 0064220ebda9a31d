/*
 * Version record. needUpdate compares versioncode alone, ignoring versionName, and a null server
 * version means no update.
 */
package com.sohu.kuaizhan.wrapper.sdk.model;

/**
 * 版本信息
 */
public class Version {
    public int versioncode;
    public String versionName;
    //新版本apk下载地址
    public String apkUrl;

    /**
     * 以本对象为已安装版本, 判断服务器返回的版本是否更新
     */
    public boolean needUpdate(Version server) {
        return server != null && server.versioncode > versioncode;
    }
}
