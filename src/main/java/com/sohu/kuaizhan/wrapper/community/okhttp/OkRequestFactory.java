/*
 * Builds OkHttp Request objects for the community API: a form POST that publishes a topic, GET
 * lookups of video information from the club API and from the Youku open API, and a multipart
 * upload of one file. Club URLs are BASE_URL plus a path template whose %s slots are filled
 * through Formatter; the Youku URL is absolute. The send-topic request reads remote URLs, so the
 * files it names must be uploaded with uploadFileRequest first.
 */
package com.sohu.kuaizhan.wrapper.community.okhttp;

import android.net.Uri;
import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.community.model.Photo;
import com.sohu.kuaizhan.wrapper.community.model.Tag;

import java.io.File;
import java.util.Formatter;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Okhttp请求工厂
 */

public class OkRequestFactory {

    /**
     * Set once, in the static block, from KZApplication.host given KUAIZHAN_HOST.
     */
    private static final String BASE_URL;
    private static final String UPLOAD_URL = "/club/apiv1/me/upload";
    private static final String SEND_TOPIC_REQ = "/apiv1/forums/%s/topics";
    // 点评社区爬取视频信息接口
    private static final String CLUB_VIDEO_INFO = "/club/apiv1/me/video-url?type=%s&url=%s";
    // 优酷官方视频信息接口
    private static final String YOUKU_VIDEO_INFO =
            "https://openapi.youku.com/v2/videos/show_basic.json?client_id=YOUR_YOUKU_CLIENT_ID&video_url=%s";
    private static final String AUDIO_JSON = "{\"url\":\"%s\"}";
    private static final String KUAIZHAN_HOST = "http://www.portal.example";
    private static final String T1_HOST = "http://www.staging.example";

    static {
        BASE_URL = KZApplication.host(KUAIZHAN_HOST);
    }

    /**
     * 构造发话题请求
     */
    public static Request getSendTopicRequest(String forumId, List<Tag> tagList,
                                              String title, String content,
                                              List<Photo> photoList, String uploadedVideo,
                                              String uploadedAudio,
                                              String longitude, String latitude,
                                              String address, int videoType, String videoInfo) {

        // For forumId "42" the URL is BASE_URL + "/apiv1/forums/42/topics"; a null forumId is
        // formatted as the text "null".
        String requestUrl = new Formatter().format(BASE_URL + SEND_TOPIC_REQ, forumId).toString();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        if (tagList != null && tagList.size() > 0) {
            for (int i = 0; i < tagList.size(); i++) {
                // One "tag_ids[]" entry per tag, in list order; a null or empty list sends no tag
                // field.
                formBodyBuilder.add("tag_ids[]", tagList.get(i).tagId);
            }
        }
        // title and content are always sent, as an empty string when null or empty.
        if (!TextUtils.isEmpty(title)) {
            formBodyBuilder.add("title", title);
        } else {
            formBodyBuilder.add("title", "");
        }
        if (!TextUtils.isEmpty(content)) {
            formBodyBuilder.add("content", content);
        } else {
            formBodyBuilder.add("content", "");
        }
        if (photoList != null && photoList.size() > 0) {
            for (int i = 0; i < photoList.size(); i++) {
                // Sends each photo's remoteUrl, so every photo must already be uploaded and carry
                // its remote URL.
                formBodyBuilder.add("attachment_urls[]", photoList.get(i).remoteUrl);
            }
        }
        // A video field is sent only when uploadedVideo is non-empty: type 200 sends it as
        // "video_urls[]", any other type sends videoInfo as "internet_videos[]" instead, or
        // nothing if videoInfo is empty.
        if (!TextUtils.isEmpty(uploadedVideo)) {
            // 200 为需上传的点评视频，其余为网络视频
            if (videoType == 200) {
                formBodyBuilder.add("video_urls[]", uploadedVideo);
            } else {
                if (!TextUtils.isEmpty(videoInfo)) {
                    formBodyBuilder.add("internet_videos[]", videoInfo);
                }
            }
        }
        // The audio URL is wrapped in a JSON object, so "a.mp3" becomes {"url":"a.mp3"}.
        if (!TextUtils.isEmpty(uploadedAudio)) {
            formBodyBuilder.add("audios[]", new Formatter().format(AUDIO_JSON,
                    uploadedAudio).toString());
        }
        // Location is all or nothing: if any of longitude, latitude or address is empty, none of
        // the three is sent.
        if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(address)) {
            formBodyBuilder.add("geo_longitude", longitude);
            formBodyBuilder.add("geo_latitude", latitude);
            formBodyBuilder.add("geo_address", address);
        }

        return new Request.Builder().url(requestUrl).post(formBodyBuilder.build()).build();
    }

    public static Request getClubVideoInfoRequest(String type, String url) {

        String requestUrl = new Formatter().format(BASE_URL + CLUB_VIDEO_INFO, type, url).toString();
        return new Request.Builder().url(requestUrl).get().build();
    }

    public static Request getYoukuVideoInfoRequest(String url) {

        // Only the Youku request passes the video URL through Uri.encode before putting it in the
        // query string.
        String requestUrl = new Formatter().format(YOUKU_VIDEO_INFO, Uri.encode(url)).toString();
        return new Request.Builder().url(requestUrl).get().build();
    }

    public static Request uploadFileRequest(File file, String mediaType) {

        RequestBody fileBody = RequestBody.create(MediaType.parse(mediaType), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        // The time query parameter holds the current milliseconds, so each upload URL differs.
        return new Request.Builder()
                .url(BASE_URL + UPLOAD_URL + "?time=" + System.currentTimeMillis())
                .post(requestBody).build();
    }

}
