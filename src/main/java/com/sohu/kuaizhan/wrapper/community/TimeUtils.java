/*
 * Formats a second count as zero-padded minutes and seconds; 3600 gives "60:00", with no hours
 * part.
 */
package com.sohu.kuaizhan.wrapper.community;

import java.util.Locale;

/**
 * 时长格式化
 */
public class TimeUtils {

    /**
     * 秒数转为"分:秒"，如75秒为"01:15"
     */
    public static String getTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
