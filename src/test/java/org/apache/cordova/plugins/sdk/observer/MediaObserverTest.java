/*
 * Runs each media action a page can request through the bridge, against a logged-in main screen
 * and the site server, then plays the device's side. The picker, camera or recorder intent the
 * screen starts is answered with files written to local storage. The callback script is then
 * parsed for the uploaded URL, which must sit under the home page's uploads path and fetch with
 * status 200. Failures are checked by the toast shown and by the absence of an answer. Shadows
 * stand in for the camera, recorder, sensors, vibrator and media player, and one custom recorder
 * shadow makes stop fail.
 */
package org.apache.cordova.plugins.sdk.observer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.TestSite;
import com.sohu.kuaizhan.wrapper.plugins.viewpager.KZPhotoView;
import com.tencent.smtt.sdk.CookieManager;

import org.apache.cordova.plugins.sdk.SdkPage;
import org.apache.cordova.plugins.sdk.activity.RecordAudioActivity;
import org.apache.cordova.plugins.sdk.activity.RecordVideoActivity;
import org.apache.cordova.plugins.sdk.activity.ViewPicturesActivity;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pages' media jobs, called through the bridge as a page calls them, with the site server. */
@RunWith(RobolectricTestRunner.class)
public class MediaObserverTest {
    @BeforeClass
    public static void startServer() {
        TestSite.server();
    }

    private Application mApp;
    private SdkPage mPage;

    @Before
    public void open() {
        mApp = RuntimeEnvironment.getApplication();
        // Logging in sets the access token cookie that uploads need; tests expecting a refused
        // upload remove the cookies again.
        mPage = new SdkPage().logIn();
    }

    @After
    public void close() {
        mPage.controller.pause().stop().destroy();
    }

    /** A file as the camera, the recorder or the gallery leaves it. */
    private File file(String name, byte[] content) throws Exception {
        // Writes under the app's external files directory, so a file Uri can point at a real local
        // path.
        File file = new File(mApp.getExternalFilesDir(null), name);
        Files.write(file.toPath(), content);
        return file;
    }

    private static byte[] picture() throws Exception {
        // Reads a real PNG from the site server's data, resolved against the working directory of
        // the test run.
        return Files.readAllBytes(new File("stubs/siteserver/data/files/logo.png").toPath());
    }

    private static Intent picked(File file) {
        // Returns the file as a picker's result data, a file Uri.
        return new Intent().setData(Uri.fromFile(file));
    }

    /** The message of the page's callback script callbackFromNative(id, ok, status, [message], keep). */
    private static String message(String script) throws Exception {
        // Cuts out the bracketed message array, from the [ after the comma to the ] before the
        // last flag. For cordova.callbackFromNative("id",true,1,["u"],false); it parses ["u"] and
        // returns u.
        return new JSONArray(script.substring(script.indexOf(",[") + 1, script.lastIndexOf("],") + 1)).getString(0);
    }

    private void assertUploaded(String url) throws Exception {
        // The url doubles as the assertion message, so a failure shows what came back.
        assertTrue(url, url.startsWith(mPage.home + "uploads/"));
        // Fetching the URL proves the server really stored the upload.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    private static void assertToast(String text) {
        // The toast can follow an asynchronous upload, so the looper is idled until the latest
        // toast has this text.
        TestSite.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static AlertDialog choice(String first, String second) {
        // Checks the first two items of the latest list dialog and returns the dialog so the test
        // can click one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(first, dialog.getListView().getAdapter().getItem(0));
        assertEquals(second, dialog.getListView().getAdapter().getItem(1));
        return dialog;
    }

    @Test
    public void choosePicUploadsThePictureAndAnswersItsUrlInAJsonArray() throws Exception {
        // choose_pic starts a GET_CONTENT picker for images; answering it with a local PNG must
        // end in a callback whose message holds the uploaded URL.
        String id = mPage.call("choose_pic", "{}");
        Intent pick = mPage.nextStartedForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        mPage.result(pick, RESULT_OK, picked(file("pick.png", picture())));
        // The message is a string holding a JSON array of URLs, so it is parsed again. The
        // single-picture actions below answer one URL directly.
        assertUploaded(new JSONArray(message(mPage.awaitAnswer(id))).getString(0));
    }

    @Test
    public void aPictureTheServerRefusesIsToldAndNotAnswered() throws Exception {
        // Without the access token cookie the server refuses the upload, so the user sees the
        // failure toast and the page gets no callback.
        CookieManager.getInstance().removeAllCookie();
        String id = mPage.call("choose_pic", "{}");
        mPage.result(mPage.nextStartedForResult(), RESULT_OK, picked(file("pick.png", picture())));
        assertToast("图片上传失败!");
        assertNull(mPage.answer(id));
    }

    @Test
    public void aTakenPhotoIsUploadedAndItsUrlAnswered() throws Exception {
        // operateType 0 goes straight to the camera with an output Uri. The test writes the
        // picture there as a camera would, and answers with no data intent.
        String id = mPage.call("picture_operate", "{\"operateType\":0}");
        Intent camera = mPage.nextStartedForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), picture());
        // With null data, the screen has to take the photo from the output Uri it chose itself.
        mPage.result(camera, RESULT_OK, null);
        assertUploaded(message(mPage.awaitAnswer(id)));
    }

    @Test
    public void aPictureComesFromTheGalleryDirectlyOrThroughTheChoice() throws Exception {
        // operateType 1 opens the gallery picker directly, while operateType 2 first offers camera
        // or gallery, and item 1 is the gallery.
        mPage.call("picture_operate", "{\"operateType\":1}");
        assertEquals(Intent.ACTION_GET_CONTENT, mPage.nextStartedForResult().getAction());

        String id = mPage.call("picture_operate", "{\"operateType\":2}");
        shadowOf(choice("拍照", "从相册选择")).clickOnItem(1);
        Intent pick = mPage.nextStartedForResult();
        assertEquals("image/*", pick.getType());
        mPage.result(pick, RESULT_OK, picked(file("gallery.png", picture())));
        assertUploaded(message(mPage.awaitAnswer(id)));
    }

    @Test
    public void aVideoRecordedFromTheChoiceIsUploaded() throws Exception {
        // operateType 0 starts the video recorder screen directly; only its component is checked
        // before the choice path is used for the real recording.
        mPage.call("video_operate", "{\"operateType\":0}");
        assertEquals(RecordVideoActivity.class.getName(), mPage.nextStartedForResult().getComponent().getClassName());

        // operateType 2 offers recording or the gallery, and item 0 records.
        String id = mPage.call("video_operate", "{\"operateType\":2}");
        shadowOf(choice("拍摄视频", "从相册选择视频")).clickOnItem(0);
        Intent record = mPage.nextStartedForResult();
        // the device: a back camera recording 480p, and the user's consent
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Camera 0 gets a 480p profile, 640x480 at 30 frames a second, so the recorder has a size
        // to record at.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        RecordVideoActivity recorder = Robolectric.buildActivity(RecordVideoActivity.class, record).setup().get();
        SurfaceView preview = (SurfaceView) recorder.findViewById(R.id.surface_video);
        // Robolectric creates no surface, so each callback the screen registered is told the
        // surface exists, as the preview needs before recording.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Button button = (Button) recorder.findViewById(R.id.btn_record);
        // The first click starts recording and relabels the button; the second stops it and
        // finishes the screen with a result.
        button.performClick();
        assertEquals("停止录制", button.getText().toString());
        button.performClick();

        assertEquals(RESULT_OK, shadowOf(recorder).getResultCode());
        Intent recorded = shadowOf(recorder).getResultIntent();
        String path = recorded.getStringExtra("extra_video_path");
        assertTrue(path, path.endsWith(".mp4"));
        // Gives the reported path some content before the result returns to the main screen, which
        // uploads that file.
        Files.write(new File(path).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        mPage.result(record, RESULT_OK, recorded);
        assertUploaded(message(mPage.awaitAnswer(id)));
    }

    @Test
    public void aChosenVideoMustBeAnMp4OfAtMost30M() throws Exception {
        // A picked video must be an MP4 of at most 30 MiB. A .3gp name is refused first, then an
        // MP4 one byte over 30 * 1024 * 1024 = 31457280 bytes, and only the small MP4 uploads.
        mPage.call("video_operate", "{\"operateType\":1}");
        Intent pick = mPage.nextStartedForResult();
        assertEquals("video/*", pick.getType());
        mPage.result(pick, RESULT_OK, picked(file("clip.3gp", new byte[16])));
        assertToast("仅支持MP4格式的视频");

        mPage.call("video_operate", "{\"operateType\":1}");
        File large = file("large.mp4", new byte[0]);
        // setLength makes the file 31457281 bytes long without writing that much data.
        try (RandomAccessFile sparse = new RandomAccessFile(large, "rw")) {
            sparse.setLength(30 * 1024 * 1024 + 1);
        }
        mPage.result(mPage.nextStartedForResult(), RESULT_OK, picked(large));
        assertToast("视频大小不能超过30M");

        String id = mPage.call("video_operate", "{\"operateType\":1}");
        mPage.result(mPage.nextStartedForResult(), RESULT_OK, picked(file("clip.mp4", new byte[16])));
        assertUploaded(message(mPage.awaitAnswer(id)));
    }

    @Test
    public void aChosenVideoGoesUpAsAVideo() throws Exception {
        // With the cookie gone the upload is refused, and the video-specific failure toast shows
        // that the file went through the video path.
        CookieManager.getInstance().removeAllCookie();
        mPage.call("video_operate", "{\"operateType\":1}");
        mPage.result(mPage.nextStartedForResult(), RESULT_OK, picked(file("clip.mp4", new byte[16])));
        assertToast("视频上传失败!");
    }

    @Test
    public void aPickThatIsNoLocalFileIsToldAsAFailedUpload() {
        // A content Uri maps to no local file, so both the picture path and the video path report
        // a failed upload.
        Intent cloud = new Intent().setData(Uri.parse("content://com.example.cloud/document/7"));
        mPage.call("picture_operate", "{\"operateType\":1}");
        mPage.result(mPage.nextStartedForResult(), RESULT_OK, cloud);
        assertToast("图片上传失败!");
        mPage.call("video_operate", "{\"operateType\":1}");
        mPage.result(mPage.nextStartedForResult(), RESULT_OK, cloud);
        assertToast("视频上传失败!");
    }

    @Test
    public void recordedAudioIsUploaded() throws Exception {
        String id = mPage.call("record_audio", "{}");
        Intent record = mPage.nextStartedForResult();
        // The microphone permission is granted before the recorder screen is created, so it
        // records instead of asking.
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecordAudioActivity recorder = Robolectric.buildActivity(RecordAudioActivity.class, record).setup().get();
        Button button = (Button) recorder.findViewById(R.id.btn_record);
        button.performClick();
        // Starting the recording finishes through the looper, so the test waits for the label
        // change before the second click.
        TestSite.idleUntil(() -> "停止录制".equals(button.getText().toString()));
        button.performClick();

        Intent recorded = shadowOf(recorder).getResultIntent();
        // 文件不在时只有这次失败，下一次照常上传
        mPage.result(record, RESULT_OK, recorded);
        assertToast("音频上传失败!");
        assertNull(mPage.answer(id));
        id = mPage.call("record_audio", "{}");
        record = mPage.nextStartedForResult();
        // The second run returns the same result intent, now with a file at extra_audio_path, and
        // that upload succeeds.
        Files.write(new File(recorded.getStringExtra("extra_audio_path")).toPath(), new byte[16]);
        mPage.result(record, RESULT_OK, recorded);
        assertUploaded(message(mPage.awaitAnswer(id)));
    }

    @Test
    public void withoutTheMicrophoneNothingIsRecorded() {
        mPage.call("record_audio", "{}");
        RecordAudioActivity recorder = Robolectric.buildActivity(RecordAudioActivity.class,
                mPage.nextStartedForResult()).setup().get();
        // Reports the microphone as denied for request code 1; the screen then shows a toast,
        // finishes and sets no result intent.
        recorder.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertToast("没有录音权限");
        assertTrue(recorder.isFinishing());
        assertNull(shadowOf(recorder).getResultIntent());
    }

    /** A device's recorder stopped before any sound came: stop() fails. */
    @Implements(MediaRecorder.class)
    public static class EarlyStopRecorder extends ShadowMediaRecorder {
        /**
         * Static, because Robolectric creates the shadow instance; the test reads the count
         * through the class.
         */
        static int sReleased;

        @Implementation
        protected void stop() {
            // Throws as a recorder stopped too early does, which drives the screen into its
            // failure branch.
            throw new RuntimeException("stop failed");
        }

        @Implementation
        protected void release() {
            sReleased++;
            super.release();
        }
    }

    @Test
    @Config(shadows = EarlyStopRecorder.class)
    public void audioStoppedAtOnceFailsAndReleasesTheRecorder() {
        mPage.call("record_audio", "{}");
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecordAudioActivity recorder = Robolectric.buildActivity(RecordAudioActivity.class,
                mPage.nextStartedForResult()).setup().get();
        Button button = (Button) recorder.findViewById(R.id.btn_record);
        button.performClick();
        TestSite.idleUntil(() -> "停止录制".equals(button.getText().toString()));
        button.performClick();
        assertToast("录音失败");
        // Exactly one release shows that the failed stop still frees the recorder.
        assertEquals(1, EarlyStopRecorder.sReleased);
    }

    private static void tap(KZPhotoView view, long at) {
        // A down and an up at the same point, 50,50, 50 ms apart make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    private static float scale(KZPhotoView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // Index 0 of the nine matrix values is the horizontal scale.
        return values[0];
    }

    @Test
    public void picturesOpenAtTheStartIndexZoomAndALongPressSavesOne() throws Exception {
        String[] urls = {mPage.home + "files/logo.png", mPage.home + "files/notice.png", mPage.home + "files/ad.png"};
        // Three URLs with start index 1 must open the viewer on the second picture.
        mPage.call("show_pictures", "{\"startPicIndex\":1,\"pictureUrls\":" + new JSONArray(urls) + "}");
        Intent show = shadowOf(mPage.activity).getNextStartedActivity();
        ViewPicturesActivity viewer = Robolectric.buildActivity(ViewPicturesActivity.class, show).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_pictures);
        assertEquals(1, pager.getCurrentItem());
        // Jumps to the third picture without animation. The loop below picks the child whose left
        // edge equals the pager's scroll, the one on screen.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        KZPhotoView shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                shown = (KZPhotoView) pager.getChildAt(i);
            }
        }
        KZPhotoView photo = shown;
        // Waits for the picture to load from the server.
        TestSite.idleUntil(() -> photo.getDrawable() != null);

        float fit = scale(photo);
        long now = SystemClock.uptimeMillis();
        // Two taps 150 ms apart count as a double tap, which doubles the fitted scale, for example
        // from 0.5 to 1.0.
        tap(photo, now);
        tap(photo, now + 150);
        assertEquals(2 * fit, scale(photo), 0.001f);

        photo.performLongClick();
        shadowOf(choice("保存图片", "取消")).clickOnItem(0);
        // The save lands as ad.png.jpg in the public Pictures folder, the name the second half of
        // the test relies on.
        assertToast("保存成功");

        // a folder now stands where the picture goes: nothing is written, and no success shows
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ad.png.jpg");
        // Replaces the saved file with a directory of the same name, so the next save cannot
        // create the file.
        assertTrue(saved.delete() && saved.mkdir());
        int toasts = ShadowToast.shownToastCount();
        photo.performLongClick();
        shadowOf(choice("保存图片", "取消")).clickOnItem(0);
        // Waits for the KZ log line that names this path, which shows the second save has been
        // attempted.
        TestSite.idleUntil(() -> ShadowLog.getLogsForTag("KZ").stream().anyMatch(l -> l.msg.startsWith("write " + saved)));
        // Gives the save time to post any toast, and the idle runs it, so an unchanged count shows
        // that no success toast appeared.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutAnAccelerometerShakeIsExplained() {
        // With no accelerometer feature, open_shake shows an explanatory alert instead of
        // listening.
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, false);
        mPage.call("open_shake", "{\"voiceOpen\":true,\"vibrateOpen\":true}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("您的设备不支持摇一摇", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aWaitingShakeListensOnlyWhileTheScreenShows() {
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        SensorManager sensors = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
        // Adds an accelerometer so the screen's listener can register.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        mPage.call("open_shake", "{\"voiceOpen\":false,\"vibrateOpen\":false}");
        // While the shake is still waiting, pausing unregisters the listener and resuming
        // registers exactly one again.
        mPage.controller.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        mPage.controller.resume();
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    /** Shakes the device once more than needed; returns the page's answer to open_shake. */
    private String shake(String params) {
        // The page gets no answer until one event with an x acceleration of 30 counts as a shake.
        // The listener is then removed and the answer read.
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        SensorManager sensors = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // the speaker plays the beep
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        String id = mPage.call("open_shake", params);
        assertNull(mPage.answer(id));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30, 0, 0}).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        return mPage.answer(id);
    }

    @Test
    public void theFirstShakeAnswersOnceWithVibrationAndBeep() {
        String answer = shake("{\"voiceOpen\":true,\"vibrateOpen\":true}");
        // The callback script carries the success flag true.
        assertTrue(answer, answer.contains(",true,"));
        // The vibrator ran for 200 ms.
        assertEquals(200, shadowOf((Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void aSilentRingerShakesWithoutVibrating() {
        ((AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertTrue(shake("{\"voiceOpen\":true,\"vibrateOpen\":true}").contains(",true,"));
        // In silent ringer mode the shake still answers, but no vibration runs, leaving 0 ms.
        assertEquals(0, shadowOf((Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}
