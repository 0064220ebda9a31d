package com.sohu.kuaizhan.wrapper.community.okhttp;

import com.google.gson.Gson;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.TestSite;
import com.sohu.kuaizhan.wrapper.community.model.VideoInfo;
import com.sohu.kuaizhan.wrapper.community.model.VideoResult;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The site server's video lookup for pasted video pages, read the way CommReplyFragment reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class OkRequestFactoryTest {

    @BeforeClass
    public static void server() {
        TestSite.server();
    }

    @Test
    public void videoPageGivesPlayUrlAndCoverInTheShapeOfItsType() throws Exception {
        KZApplication.getInstance().mCookie = "access_token=9f0c3b7e2d4a4c1e8b5a6d7f00010001";
        String base = "http://" + System.getProperty("kz.server");
        Gson gson = new Gson();

        Response sohu = OkHttpUtils.execute(OkRequestFactory.getClubVideoInfoRequest("sohu",
                "http://tv.sohu.com/20170101/n4823.shtml"));
        VideoInfo info = gson.fromJson(sohu.body().string(), VideoInfo.class);
        assertEquals(base + "/video/sohu/n4823", info.playUrl);
        assertEquals(base + "/files/video-cover.png", info.imageUrl);

        Response tudou = OkHttpUtils.execute(OkRequestFactory.getClubVideoInfoRequest("tudou",
                "http://www.tudou.com/programs/view/AbC_12/?from=share&x=1"));
        assertEquals(base + "/video/tudou/AbC_12", gson.fromJson(tudou.body().string(), VideoResult.class).data.playUrl);

        assertFalse(OkHttpUtils.execute(OkRequestFactory.getClubVideoInfoRequest("sohu",
                "http://v.youku.com/v_show/id_1.html")).isSuccessful());
    }
}
