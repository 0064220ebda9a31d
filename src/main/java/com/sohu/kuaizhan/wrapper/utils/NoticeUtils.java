/*
 * Stores one show-notice flag in shared preferences under the notice_check_time key and reads it
 * back as a boolean.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;

/**
 * 公告是否显示的存储管理类
 */
public class NoticeUtils {


    private static final String CHECK_SP = "notice_check_time";

    public static void setShowNotice(Context context, boolean isShow) {
        SharedPreferencesUtils.putBoolean(context, CHECK_SP, isShow);
    }

    public static boolean getIsShowNotice(Context context) {
        return SharedPreferencesUtils.getBoolean(context, CHECK_SP);
    }
}
