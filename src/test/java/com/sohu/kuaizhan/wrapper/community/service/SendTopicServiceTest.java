/*
 * Drives topic posting through SendTopicService against the shared test site server, then checks
 * what the server stored. The topic helper builds the service intent with forum, title and content
 * extras, and tests add tag and photo lists before handing it to PublishScreen.sendTopic or
 * starting the service directly. Results are read back from the server with topics and lastTopic.
 * The two tests on forum 20002 count its topics first and assert only on the difference, because
 * that forum keeps topics from earlier sends.
 */
package com.sohu.kuaizhan.wrapper.community.service;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.TestSite;
import com.sohu.kuaizhan.wrapper.community.model.Photo;
import com.sohu.kuaizhan.wrapper.community.model.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import siteserver.SiteServer;

import static com.sohu.kuaizhan.wrapper.community.PublishScreen.lastTopic;
import static com.sohu.kuaizhan.wrapper.community.PublishScreen.sendTopic;
import static com.sohu.kuaizhan.wrapper.community.PublishScreen.topics;
import static org.junit.Assert.assertEquals;

/**
 * Topic posting against the site server: uploads, the stored topic and a refusal the service
 * reports as a failed send.
 */
@RunWith(RobolectricTestRunner.class)
public class SendTopicServiceTest {

    private static final SiteServer SERVER = TestSite.server();
    /**
     * Cookie the service sends for the logged-in editor; the first test shows the server maps it
     * to user Kz10001Ab.
     */
    private static final String EDITOR_COOKIE = "access_token=9faa79e9eedacaee3dfe102127aa0885";

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void topicIsStoredWithTheUploadedPhotoAndTag() throws Exception {
        // Set in every test that must succeed, because the refusal test leaves the shared
        // application cookie null and test order is not fixed.
        KZApplication.getInstance().mCookie = EDITOR_COOKIE;
        Intent intent = topic("20001", "周末活动", "大家来看看");
        ArrayList<Tag> tags = new ArrayList<>();
        tags.add(tag("t-chat"));
        intent.putExtra("tag_list", tags);
        ArrayList<Photo> photos = new ArrayList<>();
        // The photo is a real file in the server's data directory, so the upload sends actual
        // bytes.
        photos.add(new Photo(new File(SERVER.getDataDir(), "files/logo.png").getPath()));
        intent.putExtra("photo_list", photos);

        assertEquals(mContext.getString(R.string.send_topic_success), sendTopic(intent));
        JsonObject stored = lastTopic("20001");
        assertEquals("周末活动", stored.get("title").getAsString());
        assertEquals("Kz10001Ab", stored.get("user_id").getAsString());
        assertEquals("t-chat", stored.getAsJsonArray("tag_ids").get(0).getAsString());
        String photoUrl = stored.getAsJsonArray("attachment_urls").get(0).getAsString();
        // A 200 from the stored attachment URL shows the uploaded file itself was kept, not just
        // its URL.
        try (Response photo = new OkHttpClient().newCall(new Request.Builder().url(photoUrl).build()).execute()) {
            assertEquals(200, photo.code());
        }
    }

    @Test
    public void aTopicSentWhileAnotherUploadsIsStoredAfterIt() throws Exception {
        KZApplication.getInstance().mCookie = EDITOR_COOKIE;
        int stored = topics("20002").size();
        Intent first = topic("20002", "有图", "先发");
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(new Photo(new File(SERVER.getDataDir(), "files/logo.png").getPath()));
        first.putExtra("photo_list", photos);
        // Two start commands, ids 1 and 2, reach one service instance, so the second topic, which
        // has no photo, arrives while the first is still uploading.
        Robolectric.buildService(SendTopicService.class, first).create().startCommand(0, 1)
                .withIntent(topic("20002", "无图", "后发")).startCommand(0, 2);
        // 正在发送、发送成功，两次
        TestSite.idleUntil(() -> ShadowToast.shownToastCount() == 4);
        JsonArray topics = topics("20002");
        // Both topics are stored, and the first new entry, at the old count, is the photo topic,
        // so the later send was stored after it.
        assertEquals(stored + 2, topics.size());
        assertEquals(1, topics.get(stored).getAsJsonObject().getAsJsonArray("attachment_urls").size());
        assertEquals("无图", lastTopic("20002").get("title").getAsString());
    }

    @Test
    public void aRefusedTopicIsReportedAsFailed() throws Exception {
        int stored = topics("20002").size();
        // 未登录
        KZApplication.getInstance().mCookie = null;
        // With no cookie the server refuses the topic; the service reports the failure text, and
        // the unchanged count shows nothing was stored.
        assertEquals(mContext.getString(R.string.send_topic_failed), sendTopic(topic("20002", "未登录", "内容")));
        assertEquals(stored, topics("20002").size());
    }

    private Intent topic(String forumId, String title, String content) {
        Intent intent = new Intent(mContext, SendTopicService.class);
        intent.putExtra("forum_id", forumId);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        return intent;
    }

    private static Tag tag(String tagId) {
        Tag tag = new Tag();
        tag.tagId = tagId;
        return tag;
    }
}
