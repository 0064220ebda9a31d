/*
 * Handles five bridge actions for media: recording audio, viewing a set of pictures, a one-shot
 * shake detector, and taking or choosing a picture or video. onAction posts every piece of work to
 * mMainHandler, so dialogs, intents and sensor registration run on the main thread. Actions that
 * need a result store their CallbackContext in the shared mCallback and launch an activity under
 * one of the request-code fields. onActivityResult later matches the code, takes and clears
 * mCallback, and hands the resulting file to UploadUtils together with that callback. A newer
 * request overwrites mCallback before an older one returns, so whichever result arrives next goes
 * to the newest stored callback.
 */
package org.apache.cordova.plugins.sdk.observer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.utils.BitmapUtils;
import com.sohu.kuaizhan.wrapper.utils.DialogUtils;
import com.sohu.kuaizhan.wrapper.utils.FileUtils;
import com.sohu.kuaizhan.wrapper.utils.PathUtils;
import com.sohu.kuaizhan.wrapper.utils.ShakeDetector;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.plugins.sdk.activity.RecordAudioActivity;
import org.apache.cordova.plugins.sdk.activity.RecordVideoActivity;
import org.apache.cordova.plugins.sdk.activity.ViewPicturesActivity;
import org.apache.cordova.plugins.sdk.util.UploadUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaObserver extends PluginObserver {

    /**
     * Callback of the pending record, picture or video request. It is set just before the activity
     * is launched and cleared in onActivityResult, whether or not the result is OK.
     */
    private CallbackContext mCallback;
    /**
     * Each request-code field takes its value from getRequestCode() when the observer is built.
     * onActivityResult tells results apart only by comparing against these fields, so a new
     * request type needs its own field and its own branch there.
     */
    private final int REQUEST_RECORD_AUDIO = getRequestCode();  // 录制音频

    private final int REQUEST_CHOOSE_VIDEO = getRequestCode(); // 选择视频
    private final int REQUEST_CHOOSE_PHOTO = getRequestCode(); // 选择图片
    private final int REQUEST_TAKE_PHOTO = getRequestCode();    // 拍摄照片
    private final int REQUEST_TAKE_VIDEO = getRequestCode();    // 录制视频
    /**
     * The camera is given this file through EXTRA_OUTPUT and sends no path back, so
     * onActivityResult reads the location from here and then sets the field to null.
     */
    private File mPhotoFile;                            // 拍照时的临时图片, 返回照片时需要

    /**
     * Values of the operateType argument for picture_operate and video_operate. Any other number
     * falls to the default branch, which takes a photo or records a video.
     */
    private static final int TAKE = 0;
    private static final int CHOOSE = 1;
    private static final int BOTH = 2;

    /**
     * Names of the actions this observer answers. onAction compares against the same strings, so a
     * name added here needs a matching branch there.
     */
    @Override
    public void registerAction() {
        mActionSet.add("record_audio");
        mActionSet.add("show_pictures");
        mActionSet.add("open_shake");
        mActionSet.add("picture_operate");
        mActionSet.add("video_operate");
    }

    /**
     * Dispatches on the action name. Every branch only posts a Runnable, so the method returns at
     * once and all JSON parsing happens later on the main thread. An action that matches no branch
     * does nothing.
     */
    @Override
    public void onAction(final String action, final String rawArgs, final CallbackContext callbackContext, String token) {
        // 录音
        if ("record_audio".equals(action)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The callback is stored inside the Runnable, right before the launch, so the
                    // stored callback belongs to the activity being started.
                    mCallback = callbackContext;
                    Intent intent = new Intent(mActivity, RecordAudioActivity.class);
                    startActivityForResult(intent, REQUEST_RECORD_AUDIO);
                }
            });
        }
        //查看图片
        else if ("show_pictures".equals(action)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Expects startPicIndex and a pictureUrls array; for example,
                        // startPicIndex 2 with three URLs asks the viewer to open on the third
                        // one. A missing key or a wrong type throws JSONException, which is only
                        // printed, so no viewer opens.
                        JSONObject jsonObject = new JSONObject(rawArgs);
                        int startIndex = jsonObject.getInt("startPicIndex");
                        JSONArray jsonArray = jsonObject.getJSONArray("pictureUrls");
                        String[] urls = new String[jsonArray.length()];
                        for (int index = 0; index < jsonArray.length(); index++) {
                            urls[index] = jsonArray.getString(index);
                        }
                        Intent intent = new Intent(mActivity, ViewPicturesActivity.class);
                        intent.putExtra("extra_url_array", urls);
                        intent.putExtra("extra_start_index", startIndex);
                        // Uses plain startActivity rather than startActivityForResult, so this
                        // action never answers its callback.
                        mActivity.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        //摇一摇
        else if ("open_shake".equals(action)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Without an accelerometer the user sees an information dialog whose click
                    // listener is empty, and the callback gets no reply.
                    if (!mActivity.getPackageManager()
                            .hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
                        DialogUtils.showSingleButtonDialog(mActivity,
                                mActivity.getString(R.string.tip),
                                mActivity.getString(R.string.no_accelerometer),
                                mActivity.getString(R.string.sure),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(rawArgs);
                            // Both flags are required. A missing one throws, and the catch at the
                            // end replies JSON_EXCEPTION.
                            final boolean voiceOpen = jsonObject.getBoolean("voiceOpen");
                            final boolean vibrateOpen = jsonObject.getBoolean("vibrateOpen");
                            final SensorManager sensorManager = (SensorManager) mActivity
                                    .getSystemService(Context.SENSOR_SERVICE);
                            final Sensor acceSensor = sensorManager
                                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                            // The detector, its listener and the lifecycle callbacks are created
                            // for each call, so each open_shake request waits for its own shake.
                            final ShakeDetector shakeDetector = new ShakeDetector();
                            // 界面暂停时停止监听, 恢复时重新监听, 关闭时不再跟随界面
                            final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
                                @Override
                                public void onActivityResumed(Activity activity) {
                                    if (activity == mActivity) {
                                        sensorManager.registerListener(shakeDetector, acceSensor,
                                                SensorManager.SENSOR_DELAY_UI);
                                    }
                                }

                                @Override
                                public void onActivityPaused(Activity activity) {
                                    if (activity == mActivity) {
                                        sensorManager.unregisterListener(shakeDetector);
                                    }
                                }

                                @Override
                                public void onActivityDestroyed(Activity activity) {
                                    if (activity == mActivity) {
                                        mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
                                    }
                                }

                                @Override
                                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                                }

                                @Override
                                public void onActivityStarted(Activity activity) {
                                }

                                @Override
                                public void onActivityStopped(Activity activity) {
                                }

                                @Override
                                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                                }
                            };
                            shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

                                @Override
                                public void onShake(int count) {
                                    // Only count == 1 acts. The first steps unregister both the
                                    // sensor listener and the lifecycle callbacks, so the detector
                                    // fires once per open_shake call and a later resume does not
                                    // revive it.
                                    if (count == 1) {
                                        sensorManager.unregisterListener(shakeDetector);
                                        mActivity.getApplication().unregisterActivityLifecycleCallbacks(lifecycle);
                                        AudioManager audioService = (AudioManager) mActivity
                                                .getSystemService(Context.AUDIO_SERVICE);
                                        // The reaction follows the ringer mode. Normal allows
                                        // vibration and the beep, vibrate allows only vibration,
                                        // and silent allows neither. Each effect is further gated
                                        // by vibrateOpen and voiceOpen; for example, vibrate mode
                                        // with both flags true gives a 200 ms vibration and no
                                        // sound.
                                        int ringerMode = audioService.getRingerMode();
                                        switch (ringerMode) {
                                            case AudioManager.RINGER_MODE_NORMAL:
                                                if (vibrateOpen) {
                                                    Vibrator vibrator = (Vibrator) mActivity
                                                            .getSystemService(Context.VIBRATOR_SERVICE);
                                                    vibrator.vibrate(200);
                                                }
                                                if (voiceOpen) {
                                                    final MediaPlayer mediaPlayer = new MediaPlayer();
                                                    try {
                                                        // The beep is read from a raw resource through an
                                                        // AssetFileDescriptor. The finally block closes the
                                                        // descriptor even when setDataSource throws.
                                                        AssetFileDescriptor assetFileDescriptor =
                                                                mActivity.getResources().openRawResourceFd(R.raw.beep);
                                                        try {
                                                            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                                                                    assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                                                        } finally {
                                                            assetFileDescriptor.close();
                                                        }
                                                        // The error listener and the completion listener
                                                        // both release the player, so a started player frees
                                                        // itself whether playback ends or fails. Returning
                                                        // true marks the error as handled.
                                                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                                            @Override
                                                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                                                if (mp != null) {
                                                                    mp.release();
                                                                }
                                                                return true;
                                                            }
                                                        });
                                                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                            @Override
                                                            public void onCompletion(MediaPlayer mp) {
                                                                mp.release();
                                                            }
                                                        });
                                                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                                        mediaPlayer.setLooping(false);
                                                        // 0.1f sets each channel of the music stream to a
                                                        // tenth of full volume. prepare() runs synchronously
                                                        // on the main thread before start().
                                                        mediaPlayer.setVolume(0.1f, 0.1f);
                                                        mediaPlayer.prepare();
                                                        mediaPlayer.start();
                                                    } catch (IOException exception) {
                                                        // If loading throws IOException, the player is
                                                        // released here and onShake returns early, which
                                                        // skips callbackContext.success() below.
                                                        mediaPlayer.release();
                                                        return;
                                                    }
                                                }
                                                break;
                                            case AudioManager.RINGER_MODE_SILENT:
                                                break;
                                            case AudioManager.RINGER_MODE_VIBRATE:
                                                if (vibrateOpen) {
                                                    Vibrator vibrator = (Vibrator) mActivity
                                                            .getSystemService(Context.VIBRATOR_SERVICE);
                                                    vibrator.vibrate(200);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        // Replies success with no data once the shake is handled,
                                        // in every ringer-mode branch that does not return early.
                                        callbackContext.success();
                                    }
                                }
                            });
                            // Registered right away because the page is already showing, and
                            // onActivityResumed will not arrive until the page is paused and
                            // resumed.
                            sensorManager.registerListener(shakeDetector, acceSensor,
                                    SensorManager.SENSOR_DELAY_UI);
                            mActivity.getApplication().registerActivityLifecycleCallbacks(lifecycle);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
                        }
                    }
                }
            });
        } else if ("picture_operate".equals(action)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The callback is stored before parsing, so it is already in place for the
                    // BOTH case, where the choice comes later from the dialog. A parse error
                    // replies JSON_EXCEPTION but leaves mCallback set.
                    mCallback = callbackContext;
                    try {
                        JSONObject jsonObject = new JSONObject(rawArgs);
                        int operateType = jsonObject.getInt("operateType");
                        switch (operateType) {
                            case TAKE:
                                takePicture();
                                break;
                            case CHOOSE:
                                chooseFromGallery();
                                break;
                            case BOTH: {
                                String[] strings = {mActivity
                                        .getString(R.string.take_picture),
                                        mActivity.getString(R.string.choose_picture)};

                                DialogUtils.showDoubleSelectButtonDialog(mActivity, strings,
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                // which is the index into strings: 0 is the
                                                // take-picture entry, and any other value chooses
                                                // from the gallery.
                                                if (which == 0) {
                                                    //拍摄照片
                                                    takePicture();
                                                } else {
                                                    //从相册选择图片
                                                    chooseFromGallery();
                                                }
                                            }
                                        });
                            }
                            break;
                            default:
                                takePicture();
                                break;
                        }
                    } catch (JSONException e) {
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
                    }
                }
            });
        } else if ("video_operate".equals(action)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Same flow as picture_operate, but camera capture is replaced by
                    // RecordVideoActivity and the gallery by the video picker.
                    mCallback = callbackContext;
                    try {
                        JSONObject jsonObject = new JSONObject(rawArgs);
                        int operateType = jsonObject.getInt("operateType");
                        switch (operateType) {
                            case TAKE:
                                takeVideo();
                                break;
                            case CHOOSE:
                                chooseVideo();
                                break;
                            case BOTH: {
                                String[] strings = {mActivity.getString(R.string.take_video),
                                        mActivity.getString(R.string.choose_video)};
                                DialogUtils.showDoubleSelectButtonDialog(mActivity, strings,
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                // Index 0 records a new video, and any other index
                                                // opens the video picker.
                                                if (which == 0) {
                                                    //拍摄视频
                                                    takeVideo();
                                                } else {
                                                    //从相册选择视频
                                                    chooseVideo();
                                                }
                                            }
                                        });
                            }
                            break;
                            default:
                                takeVideo();
                                break;
                        }
                    } catch (JSONException e) {
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
                    }
                }
            });
        }
    }

    private void chooseFromGallery() {
        // Asks any app that can supply image content. The reply is a content Uri, which
        // onActivityResult resolves to a file path.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CHOOSE_PHOTO);
    }

    private void takePicture() {
        // FileUtils picks the destination file, and the camera app writes the full-size image
        // there through EXTRA_OUTPUT. Uri.fromFile gives a file-scheme Uri.
        File file = FileUtils.getOutputMediaFile(mActivity, FileUtils.MEDIA_TYPE_IMAGE);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        // Recorded so the REQUEST_TAKE_PHOTO branch can find the image. A second call before the
        // result arrives replaces it.
        mPhotoFile = file;
    }

    private void chooseVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        // EXTRA_LOCAL_ONLY asks the picker to offer only items already on the device, because the
        // result must resolve to a local path.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, REQUEST_CHOOSE_VIDEO);
    }

    private void takeVideo() {
        // RecordVideoActivity does the recording and returns the file path in the extra_video_path
        // extra, which onActivityResult reads.
        Intent intent = new Intent(mActivity, RecordVideoActivity.class);
        startActivityForResult(intent, REQUEST_TAKE_VIDEO);
    }

    /**
     * Each branch first copies the pending callback into a local and clears the field, so a result
     * is delivered at most once and a cancelled request leaves no stale callback. Only RESULT_OK
     * goes on to the upload, and request codes not listed here are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHOOSE_PHOTO) {
            CallbackContext callbackContext = mCallback;
            mCallback = null;
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                // PathUtils turns the content Uri into a local path. It returns null when there is
                // no local file, in which case a toast is shown and the already-cleared callback
                // gets no reply.
                String filePath = PathUtils.getPath(mActivity, uri);
                if (filePath == null) {
                    // 得不到本地文件 (如云端的图片)
                    ToastUtils.showMessage(mActivity, "图片上传失败!");
                    return;
                }
                // The file returned by changePhotoDegree, not the picked path, is what
                // compressAndUploadPic receives. That call also gets the callback, so it is the
                // one that answers.
                File compressedFile = BitmapUtils.changePhotoDegree(mActivity, filePath);

                String compressedFilePath = compressedFile.getPath();
                UploadUtils.compressAndUploadPic(mActivity, callbackContext, compressedFilePath);
            }
        } else if (requestCode == REQUEST_RECORD_AUDIO) {
            CallbackContext callbackContext = mCallback;
            mCallback = null;
            if (resultCode == Activity.RESULT_OK) {
                // RecordAudioActivity returns the path of the recorded file in extra_audio_path.
                String filePath = data.getStringExtra("extra_audio_path");
                UploadUtils.uploadAudio(mActivity, callbackContext, filePath);
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            CallbackContext callbackContext = mCallback;
            // Both the callback and the photo file are captured before the fields are cleared,
            // because the camera's reply carries no path.
            File photoFile = mPhotoFile;
            mCallback = null;
            mPhotoFile = null;
            if (resultCode == Activity.RESULT_OK) {
                File compressedFile = BitmapUtils.changePhotoDegree(mActivity, photoFile.getPath());

                String compressedFilePath = compressedFile.getPath();
                UploadUtils.compressAndUploadPic(mActivity, callbackContext, compressedFilePath);
            }
        } else if (requestCode == REQUEST_TAKE_VIDEO) {
            CallbackContext callbackContext = mCallback;
            mCallback = null;
            if (resultCode == Activity.RESULT_OK) {
                String filePath = data.getStringExtra("extra_video_path");
                UploadUtils.uploadVideo(mActivity, callbackContext, filePath);
            }
        } else if (requestCode == REQUEST_CHOOSE_VIDEO) {
            CallbackContext callbackContext = mCallback;
            mCallback = null;
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                String filePath = PathUtils.getPath(mActivity, uri);
                if (filePath == null) {
                    // 得不到本地文件 (如云端的视频)
                    ToastUtils.showMessage(mActivity, "视频上传失败!");
                    return;
                }
                File file = new File(filePath);
                // Only .mp4 files of at most 30 * 1024 * 1024 = 31,457,280 bytes are uploaded. A
                // 40 MB .mp4 gets the too-large toast, and a .mov gets the unsupported toast. The
                // extension check is case-sensitive, and after either toast the callback gets no
                // reply.
                if (!filePath.endsWith(".mp4")) {
                    ToastUtils.showMessage(mActivity, mActivity.getString(R.string.unsupported_video));
                } else if (file.length() > 30 * 1024 * 1024) {
                    ToastUtils.showMessage(mActivity, mActivity.getString(R.string.too_large_video));
                } else {
                    UploadUtils.uploadVideo(mActivity, callbackContext, filePath);
                }
            }
        }
    }
}
