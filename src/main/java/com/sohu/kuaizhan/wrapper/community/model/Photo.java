/*
 * Holds either a drawable resource id or a local file path. resId stays -1 when the Photo is built
 * from a path, which is how adapters tell the two cases apart.
 */
package com.sohu.kuaizhan.wrapper.community.model;

import java.io.Serializable;

/**
 * 本地或远程，一般只用带本地
 */
public class Photo implements Serializable{
    public int resId = -1;
    public String localUri;
    public String remoteUrl;

    public Photo(int resId) {
        this.resId = resId;
    }

    public Photo(String localUri) {
        this.localUri = localUri;
    }
}
