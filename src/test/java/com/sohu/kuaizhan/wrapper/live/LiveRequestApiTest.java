package com.sohu.kuaizhan.wrapper.live;

import com.sohu.kuaizhan.wrapper.TestSite;
import com.sohu.kuaizhan.wrapper.live.Auth.NewAes;
import com.sohu.kuaizhan.wrapper.live.data.model.LiveData;
import com.sohu.kuaizhan.wrapper.live.data.model.LiveRoomModel;
import com.sohu.kuaizhan.wrapper.live.data.model.LiveSiteInfo;
import com.sohu.kuaizhan.wrapper.live.data.model.ValidRoom;
import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The live API of the site server through LiveRequestApi: the site's live settings, the secret
 * under the request's ts, and the rooms created for the site.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRequestApiTest {

    static {
        TestSite.server();
    }

    // 用户 Kz10001Ab 的聊天用户名 (StringUtils.getUserName), 手机号在站点直播白名单中
    private static final String EDITOR = "kz10001ab100000010";

    @Test
    public void appSecretDecryptsOnlyUnderTheRequestTs() throws Exception {
        String ts = System.currentTimeMillis() + "000";
        Result<LiveSiteInfo> info = new Result<>();
        LiveRequestApi.getInstance().getSiteLiveInfo("10001", ts, info);
        TestSite.idleUntil(info::done);

        assertEquals("kzlive10001", info.data.spaceName);
        assertEquals("sk-10001-live-secret", NewAes.Decrypt(info.data.appSecret, ts));
        assertNotEquals("sk-10001-live-secret", NewAes.Decrypt(info.data.appSecret, (System.currentTimeMillis() + 1) + "000"));
    }

    @Test
    public void siteAndPhoneChecksFollowTheSiteLiveSettings() {
        assertTrue(valid("10001", "13800138000"));
        assertFalse(valid("10001", "13900000000"));
        Result<ValidRoom> unknownSite = new Result<>();
        LiveRequestApi.getInstance().checkSiteValid("99999", unknownSite);
        TestSite.idleUntil(unknownSite::done);
        assertFalse(unknownSite.data.valid);
    }

    @Test
    public void createdRoomIsListedAndOnlyAllowedOwnersMayCreate() {
        Result<LiveRoomModel> created = new Result<>();
        LiveRequestApi.getInstance().createChatRoom(room(EDITOR), created);
        TestSite.idleUntil(created::done);
        Result<List<LiveData>> rooms = new Result<>();
        LiveRequestApi.getInstance().getLiveList(rooms);
        TestSite.idleUntil(rooms::done);

        assertEquals(created.data.data.roomId, rooms.data.get(0).roomId);
        assertEquals(EDITOR, rooms.data.get(0).owner);
        // reader42 没有登记手机号
        Result<LiveRoomModel> refused = new Result<>();
        LiveRequestApi.getInstance().createChatRoom(room("reader42000000000"), refused);
        TestSite.idleUntil(refused::done);
        assertTrue(refused.refused);
    }

    private static boolean valid(String siteId, String phone) {
        Result<ValidRoom> result = new Result<>();
        LiveRequestApi.getInstance().checkUserValid(siteId, phone, result);
        TestSite.idleUntil(result::done);
        return result.data.valid;
    }

    private static Map<String, String> room(String owner) {
        Map<String, String> map = new HashMap<>();
        map.put("maxusers", "500");
        map.put("owner", owner);
        map.put("siteId", "10001");
        map.put("publishUrl", "http://kzlive10001.s.qupai.me/live/" + owner + ".flv");
        return map;
    }

    private static class Result<T> extends ResultCallback<T> {
        T data;
        boolean refused;
        boolean finished;

        boolean done() {
            return finished;
        }

        @Override
        protected void onSuccess(T data) {
            this.data = data;
            finished = true;
        }

        @Override
        protected void onResponseFailure(ResponseBody errorBody) {
            refused = true;
            finished = true;
        }

        @Override
        protected void onRequestFailure(Throwable t) {
            finished = true;
        }
    }
}
