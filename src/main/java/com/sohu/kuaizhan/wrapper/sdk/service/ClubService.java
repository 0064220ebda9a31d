/*
 * Retrofit declarations for club and passport endpoints. They look up the current user from an
 * access token, fetch a user's extra info, fetch a forum's tags and default tag option, fetch the
 * site's navigation info, and log in through WeChat. Each method returns an unexecuted Call. Path
 * placeholders are filled from Path arguments and the other GET arguments go into the query
 * string.
 */
package com.sohu.kuaizhan.wrapper.sdk.service;

import com.sohu.kuaizhan.wrapper.community.model.Tag;
import com.sohu.kuaizhan.wrapper.community.model.TagOption;
import com.sohu.kuaizhan.wrapper.community.model.UserOtherInfo;
import com.sohu.kuaizhan.wrapper.navi.module.NaviInfo;
import com.sohu.kuaizhan.wrapper.sdk.model.UserInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ClubService {

    //获取用户id
    @GET("/passport/main/api/app/users/me")
    Call<UserInfo> getUserId(@Query("access_token") String token);

    //获取用户额外信息
    @GET("/apiv1/users/{user_id}")
    Call<UserOtherInfo> getUserExtraInfo(@Path("user_id") String userId);

    //获取文章的tags
    @GET("/apiv1/forums/{forum_id}/tags")
    Call<List<Tag>> getTags(@Path("forum_id") String forumId);

    //获取发帖中的帖子document
    @GET("/apiv1/forums/{forum_id}/default_tag_option")
    Call<TagOption> getTagOption(@Path("forum_id") String forumId);

    //获取站点导航信息
    @GET("/site/ajax-site-public-info")
    Call<NaviInfo> getNaviInfo(@Query("site_id") String siteId);

    /**
     * Retrofit requires FormUrlEncoded for Field parameters, so site_id and code travel in a
     * form-encoded body.
     */
    @FormUrlEncoded
    @POST("/club/apiv1/union/app-wx-login")
    Call<String> loginFromWX(@Field("site_id") String siteId, @Field("code") String wxAuthToken);
}
