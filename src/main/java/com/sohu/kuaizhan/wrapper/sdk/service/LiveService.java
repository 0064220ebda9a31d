/*
 * Retrofit declarations for the live backend. They check whether a site, or a user by phone, has
 * live streaming enabled, fetch an auth key, the site's live space info, the room list and a chat
 * user's details, and create a chat room. Every method except the room creation is a GET whose
 * arguments go into the query string.
 */
package com.sohu.kuaizhan.wrapper.sdk.service;

import com.sohu.kuaizhan.wrapper.live.data.model.LiveData;
import com.sohu.kuaizhan.wrapper.live.data.model.LiveRoomModel;
import com.sohu.kuaizhan.wrapper.live.data.model.LiveSiteInfo;
import com.sohu.kuaizhan.wrapper.live.data.model.LiveUserInfo;
import com.sohu.kuaizhan.wrapper.live.data.model.ValidRoom;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * getAuthToken returns a raw ResponseBody rather than a parsed model, so its caller reads and
 * closes the body itself. createChatRoomRemote sends every entry of its map as a form field.
 */
public interface LiveService {

    //检测网站是否开启了直播功能
    @GET("/zhibo/validSiteId")
    Call<ValidRoom> checkSiteLive(@Query("siteId") String siteId);

    //检测用戶是否开通了直播功能
    @GET("/user/validPhone")
    Call<ValidRoom> checkUserLive(@Query("siteId") String siteId, @Query("phone") String phone);

    //获取趣拍云的auth_token
    @GET("/qupaicloud/getAuthKey")
    Call<ResponseBody> getAuthToken(@Query("siteId") String siteId);

    //获取站点直播信息（是否开启直播和直播空间id）
    @GET("/qupaicloud/spaceInfo")
    Call<LiveSiteInfo> getSiteLiveInfo(@Query("siteId") String siteId, @Query("ts") String ts);

    //获取直播室列表
    @GET("/zhibo/getRooms")
    Call<List<LiveData>> getLiveList(@Query("siteId") String siteId);

    //根据环信Id获取用户详细信息
    @GET("/easemob/user/getUser")
    Call<LiveUserInfo> getUserInfo(@Query("userId") String userId, @Query("ts") String ts);

    //创建聊天室
    @FormUrlEncoded
    @POST("/easemob/room/createChatRoom")
    Call<LiveRoomModel> createChatRoomRemote(@FieldMap Map<String, String> map);
}
