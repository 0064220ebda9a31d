package com.sohu.kuaizhan.wrapper.sdk.service;

import com.sohu.kuaizhan.wrapper.TestSite;
import com.sohu.kuaizhan.wrapper.navi.module.NaviInfo;
import com.sohu.kuaizhan.wrapper.sdk.api.ClubApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The club API of the site server through the app's ClubService.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubServiceTest {

    @BeforeClass
    public static void server() {
        TestSite.server();
    }

    private final ClubService mClub = ClubApi.getHttpClient().getService(ClubService.class);

    @Test
    public void naviInfoUrlsPointBackAtTheServerAndUnknownSitesAreRefused() throws Exception {
        NaviInfo info = mClub.getNaviInfo("10001").execute().body();
        String base = "http://" + System.getProperty("kz.server");

        assertEquals(0, info.ret);
        assertEquals(base + "/", info.data.siteUrl);
        assertEquals(base + "/clubv2/forum/20001", info.data.navaDataDetail.menuItemList.get(1).jumpUrl);
        try (okhttp3.Response font = new OkHttpClient().newCall(new Request.Builder().url(info.data.fontUrl).build()).execute()) {
            assertEquals(200, font.code());
        }
        assertEquals(404, mClub.getNaviInfo("99999").execute().code());
    }

    @Test
    public void wxLoginTokenIsAcceptedAsTheSameUserEachTime() throws Exception {
        String token = mClub.loginFromWX("10001", "wx-code-1").execute().body();
        String userId = mClub.getUserId(token).execute().body().userDetail.userId;
        String again = mClub.loginFromWX("10001", "wx-code-1").execute().body();

        assertTrue(userId.startsWith("wx"));
        assertNotEquals(token, again);
        assertEquals(userId, mClub.getUserId(again).execute().body().userDetail.userId);
        assertEquals(401, mClub.getUserId("not-a-token").execute().code());
        assertEquals(404, mClub.loginFromWX("99999", "wx-code-1").execute().code());
        assertEquals(400, mClub.loginFromWX("10001", "").execute().code());
    }
}
