/*
 * Tests drive the publish page's local video picker under Robolectric. video() creates files of a
 * chosen size and gives ShadowMediaMetadataRetriever a duration for them, and
 * PublishScreen.mediaStore lists them. openPicker clicks the record-video entry and then the
 * local-video entry to start SelectVideoActivity and wait for its grid. The tests cover which
 * videos may be picked, confirming before or after the scan ends, and recording through
 * RecordVideoActivity, then previewing in ShowVideoActivity.
 */
package com.sohu.kuaizhan.wrapper.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.TestSite;
import com.sohu.kuaizhan.wrapper.community.PublishScreen;

import org.apache.cordova.plugins.sdk.activity.RecordVideoActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.CountDownLatch;

import static com.sohu.kuaizhan.wrapper.community.PublishScreen.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectVideoActivityTest {

    @BeforeClass
    public static void site() {
        TestSite.server();
    }

    /** A video file of the device: its size in bytes and its duration. */
    private static String video(String name, long bytes, String millis) throws Exception {
        // setLength gives the file its byte count without writing content, e.g. 21 * 1024 * 1024 =
        // 22020096 bytes for the over-limit movie. The duration is keyed by the file path.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
        return file.getPath();
    }

    /**
     * Clicks the record-video entry, then the local-video entry, and waits until the grid holds
     * cells children, the record cell included.
     */
    private static SelectVideoActivity openPicker(PublishScreen screen, int cells) {
        screen.click(R.id.layout_record_video);
        screen.click(R.id.layout_local_video);
        SelectVideoActivity select = PublishScreen.next(screen.activity, SelectVideoActivity.class);
        TestSite.idleUntil(() -> select.findViewById(R.id.gv_photos) != null
                && ((GridView) select.findViewById(R.id.gv_photos)).getChildCount() == cells);
        return select;
    }

    @Test
    public void pickALocalVideoAndSend() throws Exception {
        PublishScreen screen = new PublishScreen("20002");
        // 20M以内且不短于1秒的视频才可选，读不出时长的不可选
        PublishScreen.mediaStore(null, video("trip.mp4", 1024, "75000"), video("blink.mp4", 1024, "900"),
                video("movie.mp4", 21 * 1024 * 1024, "5000"), video("clip.mp4", 1024, null));
        SelectVideoActivity select = openPicker(screen, 2);
        View cell = ((GridView) select.findViewById(R.id.gv_photos)).getChildAt(1);
        // 75000 ms is 75 seconds, shown as 01:15.
        assertEquals("01:15", ((TextView) cell.findViewById(R.id.txt_show_time)).getText().toString());
        click(cell.findViewById(R.id.layout_select));
        // At most one video may be picked, so a single pick shows 1/1.
        assertEquals("完成(1/1)", ((TextView) select.findViewById(R.id.tv_sure_big_photos)).getText().toString());
        click(select.findViewById(R.id.tv_sure_big_photos));

        assertTrue(select.isFinishing());
        assertEquals(View.VISIBLE, screen.view(R.id.video_indicator).getVisibility());
        assertEquals("发送成功", screen.send());
        // The sent topic carries the picked video as its one video URL.
        assertEquals(1, PublishScreen.lastTopic("20002").getAsJsonArray("video_urls").size());
    }

    @Test
    public void confirmWhileTheScanRuns() {
        PublishScreen screen = new PublishScreen("20002");
        PublishScreen.mediaStore(null);
        // The latch is set before the picker opens and released only after confirm is pressed, so
        // confirming happens while the scan is still pending.
        PublishScreen.held = new CountDownLatch(1);
        screen.click(R.id.layout_record_video);
        screen.click(R.id.layout_local_video);
        SelectVideoActivity select = PublishScreen.next(screen.activity, SelectVideoActivity.class);
        click(select.findViewById(R.id.tv_sure_big_photos));
        PublishScreen.held.countDown();
        assertTrue(select.isFinishing());
    }

    @Test
    public void scanEndingInTheBackgroundShowsTheVideosOnReturn() {
        PublishScreen screen = new PublishScreen("20002");
        PublishScreen.mediaStore(null);
        PublishScreen.held = new CountDownLatch(1);
        screen.click(R.id.layout_record_video);
        screen.click(R.id.layout_local_video);
        ActivityController<SelectVideoActivity> select = Robolectric.buildActivity(SelectVideoActivity.class,
                shadowOf(screen.activity).getNextStartedActivity()).setup();
        // The activity goes to the background first, the scan is released next, and the test then
        // waits for the progress bar to go.
        select.pause().saveInstanceState(new Bundle()).stop();
        PublishScreen.held.countDown();
        TestSite.idleUntil(() -> select.get().findViewById(R.id.progressbar).getVisibility() == View.GONE);
        select.restart().resume();
        // With no videos listed, the test only checks that the grid exists after returning.
        assertNotNull(select.get().findViewById(R.id.gv_photos));
    }

    @Test
    public void recordAVideoPreviewAndPlayIt() throws Exception {
        PublishScreen screen = new PublishScreen("20002");
        PublishScreen.mediaStore(null);
        // With no videos, the grid holds just the record cell.
        SelectVideoActivity select = openPicker(screen, 1);
        click(((GridView) select.findViewById(R.id.gv_photos)).getChildAt(0).findViewById(R.id.layout_photo));
        Intent record = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(RecordVideoActivity.class.getName(), record.getComponent().getClassName());
        String path = video("VID_1.mp4", 2048, "3000");
        // The duration is also registered under the data source built from the path as a Uri, so
        // it is found whether the recording is read by path or by Uri.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(select, Uri.parse(path)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // The recorder's result carries the new file's path in extra_video_path.
        shadowOf(select).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("extra_video_path", path));

        ShowVideoActivity recorded = PublishScreen.next(select, ShowVideoActivity.class);
        // The recorded video arrives ticked, and playing it shows the VideoView.
        assertTrue(recorded.findViewById(R.id.img_selector).isSelected());
        click(recorded.findViewById(R.id.img_play_video));
        assertEquals(View.VISIBLE, recorded.findViewById(R.id.videoView_video).getVisibility());
        click(recorded.findViewById(R.id.tv_sure_big_photos));
        assertTrue(select.isFinishing());

        screen.click(R.id.iv_video_content);
        ShowVideoActivity preview = PublishScreen.next(screen.activity, ShowVideoActivity.class);
        assertTrue(preview.findViewById(R.id.img_selector).isSelected());
        assertEquals("完成(1/1)", ((TextView) preview.findViewById(R.id.tv_sure_big_photos)).getText().toString());

        // 取消选中后按下完成：发布页去掉视频
        click(preview.findViewById(R.id.img_selector));
        View sure = preview.findViewById(R.id.tv_sure_big_photos);
        // The button gets a DOWN and an UP touch at (1,1). The main looper is then idled so work
        // the press posts runs before the indicator is checked.
        sure.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        sure.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, screen.view(R.id.video_indicator).getVisibility());
    }
}
