package com.sohu.kuaizhan.wrapper.community;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.TestSite;
import com.sohu.kuaizhan.wrapper.community.activity.PublishTopicActivity;
import com.sohu.kuaizhan.wrapper.community.service.SendTopicService;

import org.apache.cordova.plugins.sdk.SdkPage;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The topic screen as the main screen opens it: the page's native_post call (post type 1) through
 * the bridge, with the user logged in on the site; and the device's media store.
 */
public class PublishScreen {
    public final SdkPage page;
    public final PublishTopicActivity activity;

    public PublishScreen(String forumId, String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted.length > 0 ? granted
                : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION});
        CONTROLLERS.clear();
        page = new SdkPage().logIn();
        // the page has loaded: the app takes the logged-in cookie
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, page.webView.getUrl());
        page.call("native_post", "{\"postType\":1,\"forumId\":\"" + forumId
                + "\",\"topicId\":\"\",\"parentId\":\"\",\"placeholder\":\"\"}");
        activity = next(page.activity, PublishTopicActivity.class);
        TestSite.idleUntil(() -> EmojiManager.getInstance().getBigerLiEmoji().size() == 23);
    }

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    /** Starts the activity that from has started last, as the system does. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** Destroys a finished activity, as the system does. */
    public static void close(Activity activity) {
        assertTrue(activity.isFinishing());
        CONTROLLERS.remove(activity).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void click(int id) {
        click(view(id));
    }

    /** Sends, runs the service the screen starts, and returns its last toast (发送成功/发送失败). */
    public String send() {
        click(R.id.btn_send);
        return sendTopic(shadowOf(activity).getNextStartedService());
    }

    /** Runs the topic service for the intent and returns its last toast (发送成功/发送失败). */
    public static String sendTopic(Intent intent) {
        ShadowToast.reset();
        Robolectric.buildService(SendTopicService.class, intent).create().startCommand(0, 1);
        String sending = RuntimeEnvironment.getApplication().getString(R.string.send_topics);
        TestSite.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && !ShadowToast.getTextOfLatestToast().equals(sending));
        return ShadowToast.getTextOfLatestToast();
    }

    /** The topics the site holds for the forum, the newest last. */
    public static JsonArray topics(String forumId) throws Exception {
        String url = "http://" + System.getProperty("kz.server") + "/apiv1/forums/" + forumId + "/topics";
        return JsonParser.parseString(new OkHttpClient().newCall(new Request.Builder().url(url).build())
                .execute().body().string()).getAsJsonArray();
    }

    /** The last topic the site holds for the forum. */
    public static JsonObject lastTopic(String forumId) throws Exception {
        JsonArray topics = topics(forumId);
        return topics.get(topics.size() - 1).getAsJsonObject();
    }

    /** n image files (copies of a site image) in a folder of the device. */
    public static List<String> images(String folder, int n) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), folder);
        dir.mkdirs();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File file = new File(dir, "p" + i + ".png");
            Files.copy(new File(TestSite.server().getDataDir(), "files/logo.png").toPath(), file.toPath());
            paths.add(file.getPath());
        }
        return paths;
    }

    /** While a test holds this (a count of 1), the media store answers no query: a scan still runs. */
    public static volatile CountDownLatch held;

    /** The device's media store, mounted, listing these images and videos. */
    public static void mediaStore(List<String> images, String... videos) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        held = new CountDownLatch(0);
        MediaStore.images = images;
        MediaStore.videos = Arrays.asList(videos);
        ShadowContentResolver.registerProviderInternal("media", new MediaStore());
    }

    static class MediaStore extends ContentProvider {
        static List<String> images;
        static List<String> videos;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            for (String path : uri.getPath().contains("video") ? videos : images) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
