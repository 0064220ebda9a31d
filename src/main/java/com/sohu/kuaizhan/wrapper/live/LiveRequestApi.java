/*
 * Process-wide singleton that wraps the live Retrofit service and starts each request
 * asynchronously. Each method builds one Call and enqueues it at once, passing the caller's
 * ResultCallback straight to enqueue so that results and errors are delivered there. The live
 * service is created once, in the private constructor, and reused for every call.
 */
package com.sohu.kuaizhan.wrapper.live;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.community.model.UserOtherInfo;
import com.sohu.kuaizhan.wrapper.live.data.model.LiveData;
import com.sohu.kuaizhan.wrapper.live.data.model.LiveRoomModel;
import com.sohu.kuaizhan.wrapper.live.data.model.LiveSiteInfo;
import com.sohu.kuaizhan.wrapper.live.data.model.ValidRoom;
import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;
import com.sohu.kuaizhan.wrapper.sdk.api.ClubApi;
import com.sohu.kuaizhan.wrapper.sdk.api.LiveApi;
import com.sohu.kuaizhan.wrapper.sdk.service.ClubService;
import com.sohu.kuaizhan.wrapper.sdk.service.LiveService;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class LiveRequestApi {
    /**
     * Created lazily by getInstance.
     */
    private static LiveRequestApi instance = null;

    private LiveService liveService = null;

    private LiveRequestApi() {
        liveService = LiveApi.getHttpClient().getService(LiveService.class);
    }

    /**
     * The null check outside the lock avoids locking once the instance exists; the second check
     * inside keeps a thread that waited for the lock from building another instance.
     */
    public static LiveRequestApi getInstance() {
        if (instance == null) {
            synchronized (LiveRequestApi.class) {
                if (instance == null) {
                    instance = new LiveRequestApi();
                }
            }
        }
        return instance;
    }

    public void getLiveList(ResultCallback<List<LiveData>> callback) {
        // Uses the application's current site id at call time rather than taking it as a
        // parameter.
        liveService.getLiveList(KZApplication.getInstance().getSiteId()).enqueue(callback);
    }

    public void getUserExtraInfo(String userId, ResultCallback<UserOtherInfo> callback) {
        // Unlike the other methods, this goes through the club service, fetched from ClubApi on
        // each call instead of the cached liveService.
        ClubApi.getHttpClient().getService(ClubService.class).getUserExtraInfo(userId).enqueue(callback);
    }

    //获取创建的直播间信息
    public void createChatRoom(Map<String, String> map, ResultCallback<LiveRoomModel> callback) {
        liveService.createChatRoomRemote(map).enqueue(callback);
    }

    public void checkUserValid(String siteId, String phone, ResultCallback<ValidRoom> callback) {
        // LiveEnterActivity reads the valid flag of the ValidRoom result to decide whether this
        // phone may broadcast on the site.
        liveService.checkUserLive(siteId,phone).enqueue(callback);
    }

    public void checkSiteValid(String siteId, ResultCallback<ValidRoom> callback) {
        liveService.checkSiteLive(siteId).enqueue(callback);
    }

    public void getAuthToken(String siteId,ResultCallback<ResponseBody> callback) {
        Call<ResponseBody> getAuth = liveService.getAuthToken(siteId);
        getAuth.enqueue(callback);
    }
    public void getSiteLiveInfo ( String siteId,String timestamp,ResultCallback<LiveSiteInfo> callback){
        // The timestamp is passed through unchanged; LiveEnterActivity reuses the same string to
        // decrypt the returned appSecret, so callers must keep it.
        Call<LiveSiteInfo> getAuth = liveService.getSiteLiveInfo(siteId,timestamp);
        getAuth.enqueue(callback);
    }

    /**
     * The callback is a raw ResultCallback, so nothing checks at compile time that it expects a
     * LiveUserInfo.
     */
    public void getUserInfo( String username, String timestamp,ResultCallback callback) {
        liveService.getUserInfo(username,timestamp ).enqueue(callback);
    }
}
