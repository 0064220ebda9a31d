/*
 * Static helpers that classify links. isCommunityUrl tests whether a URL lies under the site's
 * community path. getVideoType maps a video page URL to one of the TYPE_ constants by substring
 * matching, or returns -1 for empty or unmatched input.
 */
package com.sohu.kuaizhan.wrapper.community;

import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.utils.StringUtils;

public final class UrlUtils {
	
    public static final int TYPE_SOHU = 1;
    public static final int TYPE_TUDOU = 2;
    public static final int TYPE_YOUKU = 3;
    public static final int TYPE_QQ = 4;
    
    private static final String QQVIDEOBASE = "http://v.qq.com/iframe/player.html?vid=%s&tiny=0&auto=1";

    /**
     *  判断是否是社区内的url 
     */
    public static boolean isCommunityUrl(String url) {
    	if (TextUtils.isEmpty(url)) {
    		return false;
    	}
    	// The home page from KZApplication is normalised by StringUtils.handleUrl and then given
    	// an http prefix, so only http URLs under its /clubv2 path match; the same link over https
    	// returns false.
    	String homePage = KZApplication.getInstance().getHomePage(false);
    	homePage = StringUtils.handleUrl(homePage);
    	return url.startsWith("http://" + homePage + "/clubv2");
    }

    /**
     *  获取视频类型，是土豆还是搜狐等
     */
    public static int getVideoType(String url) {
    	int type = -1; // -1未曾解析的类型
    	if (TextUtils.isEmpty(url)) {
    		return type;
    	}
    	// The checks run in order and the first match wins; the TYPE_QQ host also needs a vid=
    	// parameter, so a URL on that host without vid= returns -1.
    	if (url.contains("tv.sohu.com")) {
    		type = TYPE_SOHU;
    	} else if (url.contains("www.tudou.com")) {
    		type = TYPE_TUDOU;
    	} else if (url.contains("v.youku.com")) {
    		type = TYPE_YOUKU;
    	} else if (url.contains("v.qq.com") && url.contains("vid=")) {
            type = TYPE_QQ;
        }
    	return type;
    }

}
