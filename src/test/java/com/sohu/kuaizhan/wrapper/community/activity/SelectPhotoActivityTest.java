/*
 * Tests drive the publish page's photo picker under Robolectric. A PublishScreen opens the page
 * for a forum of the test site, and PublishScreen.mediaStore lists generated image files. A click
 * on the image entry starts SelectPhotoActivity, whose grid, folder popup, camera cell and confirm
 * button the tests then use. Confirming hands the picks to the page's photo panel, and
 * screen.send() with PublishScreen.lastTopic checks what the site received. Grids and panels fill
 * after a click, so each count check goes through TestSite.idleUntil, and two tests set the
 * PublishScreen.held latch before the picker opens.
 */
package com.sohu.kuaizhan.wrapper.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.TestSite;
import com.sohu.kuaizhan.wrapper.community.PublishScreen;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static com.sohu.kuaizhan.wrapper.community.PublishScreen.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectPhotoActivityTest {

    /**
     * Starts the test site once, before the first test of the class, so every PublishScreen and
     * lastTopic call below has it running.
     */
    @BeforeClass
    public static void site() {
        TestSite.server();
    }

    /**
     * Waits until the picker's grid is inflated and has exactly cells children, then returns it.
     * The count includes the camera cell when one is shown, so ten photos in the top folder give
     * 11. The null check comes first because the grid may not exist yet right after the activity
     * starts, and getChildCount on null would throw.
     */
    private static GridView photoGrid(Activity select, int cells) {
        TestSite.idleUntil(() -> select.findViewById(R.id.gv_photos) != null
                && ((GridView) select.findViewById(R.id.gv_photos)).getChildCount() == cells);
        return (GridView) select.findViewById(R.id.gv_photos);
    }

    /**
     * Reads the confirm button, whose text carries the picked count over the limit, e.g. 完成(9/9)
     * once nine photos are ticked.
     */
    private static String label(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_sure_big_photos)).getText().toString();
    }

    @Test
    public void pickPhotosByFolderIntoThePanel() throws Exception {
        // Screenshots (one image) is listed before Camera (ten images), yet the grid opens on the
        // ten-image folder.
        PublishScreen screen = new PublishScreen("20002");
        List<String> photos = new ArrayList<>(PublishScreen.images("Screenshots", 1));
        photos.addAll(PublishScreen.images("Camera", 10));
        PublishScreen.mediaStore(photos);
        screen.click(R.id.layout_image);
        SelectPhotoActivity select = PublishScreen.next(screen.activity, SelectPhotoActivity.class);

        // 图片最多的文件夹在前，名为"照片"，只有它带拍照格
        GridView grid = photoGrid(select, 11);
        // Cell 0 is the camera cell, so cells 1 to 10 are the ten photos. The tenth tick is
        // refused with a toast, and the label stays at nine of nine.
        for (int i = 1; i <= 10; i++) {
            click(grid.getChildAt(i).findViewById(R.id.layout_select));
        }
        assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(9/9)", label(select));

        click(select.findViewById(R.id.layout_show_popupwindow));
        // The folder list lives in a PopupWindow, so it is found as the application's latest popup
        // rather than among the activity's views.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView folders = (ListView) popup.getContentView().findViewById(R.id.list_dir);
        // Row 0 is built straight from the adapter. It counts 10 while the grid showed 11 cells,
        // so the camera cell is not counted.
        View first = folders.getAdapter().getView(0, null, folders);
        assertEquals("照片", ((TextView) first.findViewById(R.id.tv_dir_name)).getText().toString());
        assertEquals("10张", ((TextView) first.findViewById(R.id.tv_dir_count)).getText().toString());
        // Row 1 is the Screenshots folder, and its grid has a single cell, the screenshot, with no
        // camera cell.
        folders.performItemClick(null, 1, 1);
        photoGrid(select, 1);
        assertEquals("Screenshots", ((TextView) select.findViewById(R.id.tv_photo_dir)).getText().toString());

        // Confirming from the Screenshots folder still hands back the nine Camera photos ticked
        // earlier, so picks survive a folder switch. The panel then has 10 children: nine photos
        // plus the add cell.
        click(select.findViewById(R.id.tv_sure_big_photos));
        assertTrue(select.isFinishing());
        GridView panel = screen.view(R.id.layout_pic);
        TestSite.idleUntil(() -> panel.getChildCount() == 10);
        assertEquals(View.VISIBLE, screen.view(R.id.image_indicator).getVisibility());
        click(panel.getChildAt(0).findViewById(R.id.iv_close));
        // Removing the first photo leaves 8 photos plus the add cell, 9 adapter items, before the
        // views catch up.
        assertEquals(9, panel.getAdapter().getCount());
        TestSite.idleUntil(() -> panel.getChildCount() == 9);
        // Position 8 is the last cell, the add cell, and tapping it starts the picker again with
        // re_add set.
        panel.performItemClick(panel.getChildAt(8), 8, 8);
        Intent add = shadowOf(screen.activity).getNextStartedActivity();
        assertTrue(add.getBooleanExtra("re_add", false));

        assertEquals("发送成功", screen.send());
        // Only the eight photos left in the panel are sent as attachments.
        assertEquals(8, PublishScreen.lastTopic("20002").getAsJsonArray("attachment_urls").size());
    }

    @Test
    public void noPhotosOnTheDeviceLeavesTheCamera() throws Exception {
        PublishScreen screen = new PublishScreen("20002");
        PublishScreen.mediaStore(new ArrayList<String>());
        screen.click(R.id.layout_image);
        // With an empty media store, the grid still shows one cell, the camera cell.
        photoGrid(PublishScreen.next(screen.activity, SelectPhotoActivity.class), 1);
    }

    @Test
    public void aDeletedFolderIsSkipped() throws Exception {
        PublishScreen screen = new PublishScreen("20002");
        List<String> photos = new ArrayList<>(PublishScreen.images("Camera", 2));
        // This path lies in a directory the test never creates. The grid still shows the two
        // Camera photos and the camera cell, 3 cells.
        photos.add(0, new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "gone/p0.png").getPath());
        PublishScreen.mediaStore(photos);
        screen.click(R.id.layout_image);
        photoGrid(PublishScreen.next(screen.activity, SelectPhotoActivity.class), 3);
    }

    @Test
    public void upperCaseNamesAreListed() throws Exception {
        PublishScreen screen = new PublishScreen("20002");
        File photo = new File(PublishScreen.images("DCIM", 1).get(0));
        // The photo is renamed to an upper-case .JPG name, and the grid's 2 cells are that photo
        // and the camera cell.
        File upper = new File(photo.getParent(), "IMG_1.JPG");
        assertTrue(photo.renameTo(upper));
        PublishScreen.mediaStore(Collections.singletonList(upper.getPath()));
        screen.click(R.id.layout_image);
        photoGrid(PublishScreen.next(screen.activity, SelectPhotoActivity.class), 2);
    }

    @Test
    public void reAddWhileNoPhotosAreListed() throws Exception {
        PublishScreen screen = new PublishScreen("20002");
        PublishScreen.mediaStore(PublishScreen.images("Camera", 1));
        screen.click(R.id.layout_image);
        SelectPhotoActivity select = PublishScreen.next(screen.activity, SelectPhotoActivity.class);
        // Cell 1 is the only photo. After confirming, the panel holds it plus the add cell.
        click(photoGrid(select, 2).getChildAt(1).findViewById(R.id.layout_select));
        click(select.findViewById(R.id.tv_sure_big_photos));
        GridView panel = screen.view(R.id.layout_pic);
        TestSite.idleUntil(() -> panel.getChildCount() == 2);

        // 外部存储不可用，列不出照片：文件夹选不了，已选的照片仍可确定
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Position 1 is the add cell, which opens the picker again while storage is unmounted.
        panel.performItemClick(panel.getChildAt(1), 1, 1);
        SelectPhotoActivity again = PublishScreen.next(screen.activity, SelectPhotoActivity.class);
        click(again.findViewById(R.id.layout_show_popupwindow));
        click(again.findViewById(R.id.tv_sure_big_photos));
        assertTrue(again.isFinishing());
        assertEquals(2, panel.getAdapter().getCount());
    }

    @Test
    public void scanEndingInTheBackgroundShowsThePhotosOnReturn() throws Exception {
        PublishScreen screen = new PublishScreen("20002");
        PublishScreen.mediaStore(PublishScreen.images("Camera", 2));
        PublishScreen.held = new CountDownLatch(1);
        screen.click(R.id.layout_image);
        // The picker is built by a controller from the intent the publish page started, so its
        // lifecycle can be stepped by hand.
        ActivityController<SelectPhotoActivity> select = Robolectric.buildActivity(SelectPhotoActivity.class,
                shadowOf(screen.activity).getNextStartedActivity()).setup();
        // The activity is paused, saved and stopped while the scan is still held, then the latch
        // is released, so the scan ends while nothing is on screen.
        select.pause().saveInstanceState(new Bundle()).stop();
        PublishScreen.held.countDown();
        TestSite.idleUntil(() -> select.get().findViewById(R.id.progressbar).getVisibility() == View.GONE);
        select.restart().resume();
        // After returning, the grid must show both Camera photos plus the camera cell, 3 cells.
        photoGrid(select.get(), 3);
    }

    @Test
    public void aShotJoinsThePhotosPickedInTheGrid() throws Exception {
        PublishScreen screen = new PublishScreen("20002");
        PublishScreen.mediaStore(PublishScreen.images("Camera", 1));
        screen.click(R.id.layout_image);
        SelectPhotoActivity select = PublishScreen.next(screen.activity, SelectPhotoActivity.class);
        GridView grid = photoGrid(select, 2);
        // The one photo is ticked before the camera cell is tapped, so the shot has to join an
        // existing pick.
        click(grid.getChildAt(1).findViewById(R.id.layout_select));
        click(grid.getChildAt(0).findViewById(R.id.layout_photo));
        Intent capture = shadowOf(select).getNextStartedActivityForResult().intent;
        Uri shot = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Copying an image to the EXTRA_OUTPUT path puts a real file there before the result is
        // delivered.
        Files.copy(new File(TestSite.server().getDataDir(), "files/logo.png").toPath(), Paths.get(shot.getPath()));
        shadowOf(select).receiveResult(capture, Activity.RESULT_OK, null);
        // The result opens ShowPhotosActivity, where 2/9 counts the earlier pick plus the new
        // shot.
        assertEquals("完成(2/9)", label(PublishScreen.next(select, ShowPhotosActivity.class)));
    }

    @Test
    public void previewTakeAPhotoAndViewThePanelPhotos() throws Exception {
        PublishScreen screen = new PublishScreen("20002");
        PublishScreen.mediaStore(PublishScreen.images("Camera", 2));
        screen.click(R.id.layout_image);
        SelectPhotoActivity select = PublishScreen.next(screen.activity, SelectPhotoActivity.class);
        GridView grid = photoGrid(select, 3);

        // Cell 2 is the second photo. Tapping its image opens the preview instead of ticking it.
        click(grid.getChildAt(2).findViewById(R.id.img_photo));
        ShowPhotosActivity preview = PublishScreen.next(select, ShowPhotosActivity.class);
        click(preview.findViewById(R.id.img_selector));
        assertEquals("完成(1/9)", label(preview));
        click(preview.findViewById(R.id.tv_back));
        PublishScreen.close(preview);
        // The tick made in the preview carries back to the picker's label.
        assertEquals("完成(1/9)", label(select));

        click(grid.getChildAt(0).findViewById(R.id.layout_photo));
        Intent capture = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri shot = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(new File(TestSite.server().getDataDir(), "files/logo.png").toPath(), Paths.get(shot.getPath()));
        shadowOf(select).receiveResult(capture, Activity.RESULT_OK, null);
        ShowPhotosActivity taken = PublishScreen.next(select, ShowPhotosActivity.class);
        // A fresh shot arrives already ticked. Confirming puts two photos and the add cell in the
        // panel, 3 children.
        assertTrue(taken.findViewById(R.id.img_selector).isSelected());
        click(taken.findViewById(R.id.tv_sure_big_photos));

        GridView panel = screen.view(R.id.layout_pic);
        TestSite.idleUntil(() -> panel.getChildCount() == 3);
        // Position 1 is the second photo, the shot, and the preview opened from the panel shows it
        // ticked among 2 picks.
        panel.performItemClick(panel.getChildAt(1), 1, 1);
        ShowPhotosActivity fromPanel = PublishScreen.next(screen.activity, ShowPhotosActivity.class);
        assertTrue(fromPanel.findViewById(R.id.img_selector).isSelected());
        assertEquals("完成(2/9)", label(fromPanel));

        // 取消第一张只取消选中：页数不变，第二张仍选中
        ViewPager pager = (ViewPager) fromPanel.findViewById(R.id.viewpager_photos);
        pager.setCurrentItem(0);
        click(fromPanel.findViewById(R.id.img_selector));
        pager.setCurrentItem(1);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(fromPanel.findViewById(R.id.img_selector).isSelected());
        click(fromPanel.findViewById(R.id.tv_sure_big_photos));
        // After confirming, one photo and the add cell are left.
        TestSite.idleUntil(() -> panel.getChildCount() == 2);
    }
}
