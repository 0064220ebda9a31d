/*
 * Gson-mapped tag settings: whether a tag must be chosen before sending, whether a default is
 * preselected, and that default's id.
 */
package com.sohu.kuaizhan.wrapper.community.model;

import com.google.gson.annotations.SerializedName;

public class TagOption {
    @SerializedName("choose_option")
    public boolean needChooseToSend;

    @SerializedName("default_option")
    public boolean selectDefault;

    @SerializedName("default_tag_id")
    public String defaultTagId;

}
