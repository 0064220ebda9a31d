/*
 * Screen that records one audio clip and returns its file path to the caller. The record button
 * stays disabled until RECORD_AUDIO is granted; a refusal shows a message and closes the screen.
 * One button toggles between starting and stopping. The AudioRecorder callbacks update the button
 * text and the elapsed time, and on finish set RESULT_OK with the path and close the screen. A
 * failed recording resets the button so the user can try again.
 */
package org.apache.cordova.plugins.sdk.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.activity.BasePermissionActivity;
import com.sohu.kuaizhan.wrapper.community.TimeUtils;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;

import org.apache.cordova.plugins.sdk.util.AudioRecorder;

/**
 * 页面录音: 点击开始, 再点击结束, 录音文件路径以extra_audio_path返回
 */
public class RecordAudioActivity extends BasePermissionActivity {

    private static final int REQUEST_PERMISSION_AUDIO = 1;

    private AudioRecorder mAudioRecorder;
    private TextView mTimeTextView;
    private Button mRecordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_audio);
        mTimeTextView = (TextView) findViewById(R.id.tv_record_time);
        mRecordButton = (Button) findViewById(R.id.btn_record);
        // Disabled until onPermissionGranted, so a tap can never start recording without
        // permission.
        mRecordButton.setEnabled(false);
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAudioRecorder is assigned after this listener is set, but the button is enabled
                // only after the permission request made further down, by which point the recorder
                // exists.
                if (mAudioRecorder.isRecording()) {
                    mAudioRecorder.stopRecording();
                } else {
                    startRecord();
                }
            }
        });
        // The elapsed time is reported once per 1000 ms.
        mAudioRecorder = new AudioRecorder(this).setUpdateInterval(1000);
        requestPermissions(REQUEST_PERMISSION_AUDIO, new String[]{Manifest.permission.RECORD_AUDIO});
    }

    private void startRecord() {
        mAudioRecorder.startRecord(new AudioRecorder.OnAudioRecordListener() {
            @Override
            public void onRecordStart(String filePath) {
                mRecordButton.setText(R.string.stop_record);
            }

            @Override
            public void onRecordFinished(String filePath, long timeMills) {
                // The caller reads the recording's path back from extra_audio_path.
                setResult(RESULT_OK, new Intent().putExtra("extra_audio_path", filePath));
                finish();
            }

            @Override
            public void onRecordFailed(Exception e, long timeMills) {
                ToastUtils.showMessage(RecordAudioActivity.this, getString(R.string.record_failed));
                mRecordButton.setText(R.string.start_record);
            }

            @Override
            public void onTimeUpgrade(long timeMills) {
                // Milliseconds become whole seconds by truncation: 61500 ms gives 61 for
                // TimeUtils.getTime.
                mTimeTextView.setText(TimeUtils.getTime((int) (timeMills / 1000)));
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pause is forwarded so the recorder can react to the screen going to the background.
        mAudioRecorder.onPause();
    }

    @Override
    protected void onPermissionGranted(int requestCode) {
        mRecordButton.setEnabled(true);
    }

    @Override
    protected void onPermissionRejected(int requestCode) {
        ToastUtils.showMessage(this, getString(R.string.no_record_audio_permission));
        finish();
    }
}
