/*
 * Screen that records one portrait MP4 video with the camera and returns the file path to the
 * caller. The camera opens only once both camera and audio permission are granted and the preview
 * surface exists. openCamera is called on both events and acts when the second one arrives.
 * Tapping the button starts a MediaRecorder on the unlocked camera; tapping again stops it and, on
 * success, returns the path and closes. A non-null mMediaRecorder marks a recording in progress,
 * and losing the surface releases both the recorder and the camera.
 */
package org.apache.cordova.plugins.sdk.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.activity.BasePermissionActivity;
import com.sohu.kuaizhan.wrapper.utils.FileUtils;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;

import java.io.File;

/**
 * 录制mp4视频: 点击开始, 再点击结束, 视频文件路径以extra_video_path返回
 */
public class RecordVideoActivity extends BasePermissionActivity implements SurfaceHolder.Callback {

    private static final int REQUEST_PERMISSION_VIDEO = 1;

    private SurfaceHolder mSurfaceHolder;
    private Button mRecordButton;
    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    private File mVideoFile;
    /**
     * This flag and the next must both be true before openCamera does anything, because the
     * permission result and surfaceCreated can arrive in either order.
     */
    private boolean mHasPermission = false;
    private boolean mSurfaceCreated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_record_video);
        mSurfaceHolder = ((SurfaceView) findViewById(R.id.surface_video)).getHolder();
        mSurfaceHolder.addCallback(this);
        mRecordButton = (Button) findViewById(R.id.btn_record);
        mRecordButton.setEnabled(false);
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A live recorder means a recording is running; releaseRecorder sets it back to
                // null after a stop or a failure.
                if (mMediaRecorder != null) {
                    stopRecord();
                } else {
                    startRecord();
                }
            }
        });
        requestPermissions(REQUEST_PERMISSION_VIDEO,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
    }

    @Override
    protected void onPermissionGranted(int requestCode) {
        mHasPermission = true;
        mRecordButton.setEnabled(true);
        openCamera();
    }

    @Override
    protected void onPermissionRejected(int requestCode) {
        ToastUtils.showMessage(this, getString(R.string.no_camera_permission));
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceCreated = true;
        openCamera();
    }

    // 有权限且预览界面已创建时打开相机预览
    private void openCamera() {
        // Also returns when a camera is already open, so the second of the two triggers does not
        // open it again.
        if (!mHasPermission || !mSurfaceCreated || mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            // Rotates the preview 90 degrees to match the portrait orientation fixed in onCreate.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            // The partly opened camera is released and mCamera reset, which turns the record
            // button into a no-op because startRecord needs a camera.
            releaseCamera();
            ToastUtils.showMessage(this, getString(R.string.record_video_failed));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Once the surface is gone, a running recording is dropped without a result; a new surface
        // reopens the camera through surfaceCreated.
        mSurfaceCreated = false;
        releaseRecorder();
        releaseCamera();
    }

    private void startRecord() {
        if (mCamera == null) {
            return;
        }
        mVideoFile = FileUtils.getOutputMediaFile(this, FileUtils.MEDIA_TYPE_VIDEO);
        mMediaRecorder = new MediaRecorder();
        try {
            // The camera must be unlocked before MediaRecorder can use it; releaseRecorder locks
            // it again.
            mCamera.unlock();
            mMediaRecorder.setCamera(mCamera);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Uses the 480p profile when the device has one, otherwise the device's
            // highest-quality profile.
            mMediaRecorder.setProfile(CamcorderProfile.get(
                    CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)
                            ? CamcorderProfile.QUALITY_480P : CamcorderProfile.QUALITY_HIGH));
            mMediaRecorder.setOutputFile(mVideoFile.getAbsolutePath());
            // Tags the file so that players rotate it 90 degrees, matching the portrait preview.
            mMediaRecorder.setOrientationHint(90);
            mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
            // prepare must come after every setting and before start. A failure at any step
            // releases the recorder and leaves the screen open for another try.
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            mRecordButton.setText(R.string.stop_record);
        } catch (Exception e) {
            releaseRecorder();
            ToastUtils.showMessage(this, getString(R.string.record_video_failed));
        }
    }

    private void stopRecord() {
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // 录制时间过短时没有有效数据
            releaseRecorder();
            mRecordButton.setText(R.string.start_record);
            ToastUtils.showMessage(this, getString(R.string.record_video_failed));
            return;
        }
        // stop has completed the file; releasing here also relocks the camera before the path is
        // returned.
        releaseRecorder();
        setResult(RESULT_OK, new Intent().putExtra("extra_video_path", mVideoFile.getAbsolutePath()));
        finish();
    }

    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
            // This needs mCamera to still be set, which holds in surfaceDestroyed because the
            // recorder is released there before the camera.
            mCamera.lock();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
