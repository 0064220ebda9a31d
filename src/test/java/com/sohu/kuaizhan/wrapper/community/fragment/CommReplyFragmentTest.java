/*
 * Tests drive the publish page's reply fragment under Robolectric: tag chips, the photo panel,
 * emoji input, audio recording and pasted web videos. Each test opens a PublishScreen on a forum
 * of the test site and checks toasts, view states or the topic the site last received. tags()
 * waits for the tag row. pick() ticks cells on a photo picker the test has just opened, then
 * confirms. record() presses the audio panel with frames paused.
 */
package com.sohu.kuaizhan.wrapper.community.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.TestSite;
import com.sohu.kuaizhan.wrapper.community.PublishScreen;
import com.sohu.kuaizhan.wrapper.community.activity.PlayWebVideoActivity;
import com.sohu.kuaizhan.wrapper.community.activity.SelectPhotoActivity;
import com.sohu.kuaizhan.wrapper.community.widget.CommFlowLayout;
import com.tencent.smtt.sdk.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.time.Duration;

import pl.droidsonroids.gif.GifDrawable;

import static com.sohu.kuaizhan.wrapper.community.PublishScreen.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommReplyFragmentTest {

    @BeforeClass
    public static void site() {
        TestSite.server();
    }

    private static CommFlowLayout tags(PublishScreen screen, int chips) {
        // Waits until the tag indicator is visible, then requires exactly chips children in the
        // flow layout.
        TestSite.idleUntil(() -> screen.view(R.id.tag_indicator).getVisibility() == View.VISIBLE);
        CommFlowLayout flow = screen.view(R.id.layout_flow);
        assertEquals(chips, flow.getChildCount());
        return flow;
    }

    @Test
    public void chooseUpToThreeTagsAndSend() throws Exception {
        // 论坛 20003: 四个可用标签，默认选中"公告"
        JsonObject forums = JsonParser.parseString(TestSite.read("10001/forums.json")).getAsJsonObject();
        // Forum 20003 is a deep copy of 20001 with tag 4 marked used, so 20001 itself is left as
        // it was. 20001 shows 3 chips and the copy shows 4. The JSON is written back before the
        // PublishScreen is built.
        JsonObject forum = forums.getAsJsonObject("20001").deepCopy();
        forum.getAsJsonArray("tags").get(4).getAsJsonObject().addProperty("is_used", true);
        forums.add("20003", forum);
        TestSite.put("10001/forums.json", forums.toString());
        PublishScreen screen = new PublishScreen("20003");

        CommFlowLayout flow = tags(screen, 4);
        assertEquals("公告", ((TextView) flow.getChildAt(0)).getText().toString());
        // White text marks chip 0 as selected by default.
        assertEquals(0xFFFFFFFF, ((TextView) flow.getChildAt(0)).getCurrentTextColor());
        screen.click(R.id.layout_selected_tag);
        assertTrue(screen.view(R.id.layout_tag_scroll).isShown());
        // With chip 0 already selected, chips 1 and 2 make three. Chip 3 is refused with a toast,
        // so the sent ids are those of chips 0 to 2.
        click(flow.getChildAt(1));
        click(flow.getChildAt(2));
        click(flow.getChildAt(3));
        assertEquals("最多只能选择3个标签", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.view(R.id.et_content)).setText("三个标签");
        assertEquals("发送成功", screen.send());
        assertEquals("[\"t-notice\",\"t-chat\",\"t-help\"]", PublishScreen.lastTopic("20003").get("tag_ids").toString());
    }

    @Test
    public void aRequiredTagIsAskedForBeforeSending() throws Exception {
        PublishScreen screen = new PublishScreen("20001");
        CommFlowLayout flow = tags(screen, 3);
        // Tapping the default chip unselects it, which hides the indicator.
        click(flow.getChildAt(0));
        assertEquals(View.INVISIBLE, screen.view(R.id.tag_indicator).getVisibility());
        ((EditText) screen.view(R.id.et_content)).setText("没有标签");
        screen.click(R.id.btn_send);
        assertEquals("请先选择标签再发布", ShadowToast.getTextOfLatestToast());
        // No service was started, so nothing was sent, and the tag row stays shown for a choice.
        assertNull(shadowOf(screen.activity).getNextStartedService());
        assertTrue(flow.isShown());
        click(flow.getChildAt(1));
        assertEquals("发送成功", screen.send());
        assertEquals("t-chat", PublishScreen.lastTopic("20001").getAsJsonArray("tag_ids").get(0).getAsString());
    }

    /** Ticks these cells of the photo screen the panel has opened and returns the panel. */
    private static GridView pick(PublishScreen screen, int... cells) {
        // The picker grid must reach 3 cells (the camera cell and two photos) and the panel 3
        // children, so callers seed exactly two Camera images. The cells are picker positions,
        // with 1 and 2 being the photos.
        SelectPhotoActivity select = PublishScreen.next(screen.activity, SelectPhotoActivity.class);
        TestSite.idleUntil(() -> select.findViewById(R.id.gv_photos) != null
                && ((GridView) select.findViewById(R.id.gv_photos)).getChildCount() == 3);
        GridView grid = (GridView) select.findViewById(R.id.gv_photos);
        for (int cell : cells) {
            click(grid.getChildAt(cell).findViewById(R.id.layout_select));
        }
        click(select.findViewById(R.id.tv_sure_big_photos));
        GridView panel = screen.view(R.id.layout_pic);
        TestSite.idleUntil(() -> panel.getChildCount() == 3);
        return panel;
    }

    private static Object bitmap(GridView panel, int cell) {
        // Returns the bitmap shown in a panel cell, or null while the cell's drawable is not a
        // BitmapDrawable, so callers can wait for it.
        Drawable shown = ((ImageView) panel.getChildAt(cell).findViewById(R.id.iv_photo)).getDrawable();
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
    }

    @Test
    public void aPhotoAddedAgainIsShownInTheAddButtonsCell() throws Exception {
        PublishScreen screen = new PublishScreen("20002");
        PublishScreen.mediaStore(PublishScreen.images("Camera", 2));
        screen.click(R.id.layout_image);
        GridView panel = pick(screen, 1, 2);
        // Removing panel cell 1 leaves one photo and the add cell, which then sits at position 1.
        click(panel.getChildAt(1).findViewById(R.id.iv_close));
        TestSite.idleUntil(() -> panel.getChildCount() == 2 && bitmap(panel, 1) != null);
        panel.performItemClick(panel.getChildAt(1), 1, 1);
        // Tapping the add cell reopens the picker. Picking cell 2 puts a photo back at position 1
        // and moves the add cell to 2, and the two cells' bitmaps must be different objects.
        pick(screen, 2);
        TestSite.idleUntil(() -> bitmap(panel, 1) != null && bitmap(panel, 2) != null);
        assertNotSame(bitmap(panel, 2), bitmap(panel, 1));
    }

    @Test
    public void sendingTwiceKeepsThePhotos() throws Exception {
        PublishScreen screen = new PublishScreen("20002");
        PublishScreen.mediaStore(PublishScreen.images("Camera", 2));
        screen.click(R.id.layout_image);
        GridView panel = pick(screen, 1, 2);
        // btn_send is clicked once directly and again through screen.send(). The topic still has
        // both photos, and the panel keeps them with the add cell, 3 items.
        screen.click(R.id.btn_send);
        assertEquals("发送成功", screen.send());
        assertEquals(2, PublishScreen.lastTopic("20002").getAsJsonArray("attachment_urls").size());
        assertEquals(3, panel.getAdapter().getCount());
    }

    @Test
    public void insertAndDeleteEmoji() {
        PublishScreen screen = new PublishScreen("20002");
        screen.click(R.id.layout_add_emoji);
        ViewPager pager = screen.view(R.id.emoji_viewpager);
        EditText content = screen.view(R.id.et_content);
        ((GridView) pager.getAdapter().instantiateItem(pager, 0)).performItemClick(null, 0, 0);

        // The tab moves the pager to page 2 and turns orange.
        click(screen.view(R.id.tv_bigerli_emoji));
        assertEquals(2, pager.getCurrentItem());
        assertEquals(0xFFFF7A2E, ((TextView) screen.view(R.id.tv_bigerli_emoji)).getCurrentTextColor());
        ((GridView) pager.getAdapter().instantiateItem(pager, 2)).performItemClick(null, 0, 0);
        Editable text = content.getText();
        assertEquals("[微笑][哔_摆手]", text.toString());
        // There are two image spans: the first static, the second a GifDrawable scaled to 30
        // pixels wide.
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        assertFalse(spans[0].getDrawable() instanceof GifDrawable);
        assertTrue(spans[1].getDrawable() instanceof GifDrawable);
        assertEquals(30, spans[1].getDrawable().getBounds().width());

        pager.setCurrentItem(3);
        // Moving the pager to page 3 colours page_2_indicator orange.
        assertEquals(0xFFFF7A2E, ((ColorDrawable) ((ImageView) screen.view(R.id.page_2_indicator)).getDrawable()).getColor());
        GridView page1 = (GridView) pager.getAdapter().instantiateItem(pager, 1);
        // 用户在窗口中输入时窗口有焦点
        ((ShadowViewRootImpl) Shadow.extract(content.getViewRootImpl())).callWindowFocusChanged(true);
        // The last item of page 1 is the delete button. The text was [微笑][哔_摆手], 4 + 6 = 10
        // characters, so a result under 10 that still starts with [微笑] means characters were
        // removed only from the second emoji.
        page1.performItemClick(null, page1.getCount() - 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        String left = content.getText().toString();
        assertTrue(left.length() < 10 && left.startsWith("[微笑]"));
    }

    /** Holds the audio panel: for a second and more, or let go at once. */
    private static void record(PublishScreen screen, boolean aSecond) {
        // frames follow the test's clock: the 60 s recording bar must not run whole inside one idle
        ShadowChoreographer.setPaused(true);
        View panel = screen.view(R.id.layout_audio);
        // A DOWN touch at (5,5) starts recording and changes the hint.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("松开结束录音", screen.text(R.id.tv_hint));
        if (aSecond) {
            // 倒计时从60“开始
            TestSite.idleUntil(() -> screen.text(R.id.tv_recorded_time).matches("5\\d“"));
        }
        // When aSecond is set, the release waits for the countdown to read 50 to 59, so the
        // recording lasts at least a second. Otherwise the panel is let go at once.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        if (aSecond) {
            // After a long enough recording, the play bar appears.
            TestSite.idleUntil(() -> screen.view(R.id.layout_play_audio).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void recordPlayAndRemoveAudio() {
        // Every source reports a 1000 ms duration, so playback ends within the 1500 ms idled
        // below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        PublishScreen screen = new PublishScreen("20002");
        screen.click(R.id.layout_record_audio);
        record(screen, true);
        // The length display shows a single digit from 1 to 9.
        assertTrue(screen.text(R.id.tv_time).matches("[1-9]“"));
        assertEquals(View.VISIBLE, screen.view(R.id.audio_indicator).getVisibility());

        screen.click(R.id.layout_play_audio);
        assertTrue(((ImageView) screen.view(R.id.iv_gif_audio)).getDrawable() instanceof GifDrawable);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // After 1500 ms, past the 1000 ms duration, the GIF animation is no longer shown.
        assertFalse(((ImageView) screen.view(R.id.iv_gif_audio)).getDrawable() instanceof GifDrawable);
        // Closing removes the recording, hides the play bar and hides the indicator.
        screen.click(R.id.iv_close);
        assertEquals(View.GONE, screen.view(R.id.layout_play_audio).getVisibility());
        assertEquals(View.INVISIBLE, screen.view(R.id.audio_indicator).getVisibility());
    }

    @Test
    public void tooShortOrUnplayableAudioIsDropped() {
        PublishScreen screen = new PublishScreen("20002");
        screen.click(R.id.layout_record_audio);
        record(screen, false);
        // A press released at once is too short, so a toast shows and the hint returns to its idle
        // text.
        TestSite.idleUntil(() -> "录音时间太短".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("按住开始录音", screen.text(R.id.tv_hint));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // Unlike recordPlayAndRemoveAudio, this test sets no media info provider. Playing the
        // recording gives the second toast, a playback failure, and hides the play bar.
        record(screen, true);
        screen.click(R.id.layout_play_audio);
        TestSite.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("播放失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.view(R.id.layout_play_audio).getVisibility());
    }

    @Test
    public void pasteAWebVideoAndPlayIt() throws Exception {
        PublishScreen screen = new PublishScreen("20002");
        screen.click(R.id.layout_record_video);
        screen.click(R.id.layout_net_video);
        EditText url = screen.view(R.id.et_video_url);
        url.setText("http://www.example.com/v/1");
        screen.click(R.id.btn_confirm);
        // A link that is not a recognised video page is refused with a toast.
        assertEquals("视频链接不正确", ShadowToast.getTextOfLatestToast());

        url.setText("http://tv.sohu.com/20170101/n4823.shtml");
        screen.click(R.id.btn_confirm);
        // The accepted link shows the video bar and then a thumbnail.
        TestSite.idleUntil(() -> screen.view(R.id.layout_video).getVisibility() == View.VISIBLE);
        TestSite.idleUntil(() -> ((ImageView) screen.view(R.id.iv_video_content)).getDrawable() != null);
        screen.click(R.id.iv_video_content);
        PlayWebVideoActivity play = PublishScreen.next(screen.activity, PlayWebVideoActivity.class);
        // The play URL is built from the kz.server system property. The WebView is the first child
        // of the content frame, and the sent topic records the same URL as play_url.
        String playUrl = "http://" + System.getProperty("kz.server") + "/video/sohu/n4823";
        ViewGroup root = (ViewGroup) play.findViewById(android.R.id.content);
        assertEquals(playUrl, ((WebView) root.getChildAt(0)).getUrl());

        ((EditText) screen.view(R.id.et_content)).setText("看视频");
        assertEquals("发送成功", screen.send());
        JsonObject video = PublishScreen.lastTopic("20002").getAsJsonArray("internet_videos").get(0).getAsJsonObject();
        assertEquals(playUrl, video.get("play_url").getAsString());
    }
}
