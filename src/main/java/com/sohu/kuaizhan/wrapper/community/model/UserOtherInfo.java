/*
 * Gson-mapped user profile, read from the keys _id, nick and signature, plus a nested Avatar
 * object holding image addresses.
 */
package com.sohu.kuaizhan.wrapper.community.model;

import com.google.gson.annotations.SerializedName;

public class UserOtherInfo {
    @SerializedName("_id")
    public String userId;
    @SerializedName("nick")
    public String nickyName;
    @SerializedName("signature")
    public String signature;
    @SerializedName("avatar")
    public Avatar avatar;

}
