/*
 * Records audio from the configured source into a new file with MediaRecorder and reports start,
 * elapsed-time ticks, finish and failure to one listener. startRecord does the setup on a worker
 * thread while holding a ReentrantLock. A Timer then adds the update interval to a shared
 * elapsed-time counter on each tick, and start, tick and error reports are posted through a
 * Handler to the thread that built the object. stopRecording, onPause and the recorder's error and
 * info callbacks all end in stopHandle, which takes the same lock, releases the recorder, can ask
 * the media scanner to index the file, and resets the shared state.
 */
package org.apache.cordova.plugins.sdk.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.sohu.kuaizhan.wrapper.utils.FileUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

public class AudioRecorder {

    /**
     * onTimeUpgrade gets the elapsed milliseconds on each timer tick, and onRecordFailed gets the
     * exception plus the elapsed milliseconds at failure.
     */
    public interface OnAudioRecordListener {
        void onRecordStart(String filePath);

        void onRecordFinished(String filePath, long timeMills);

        void onRecordFailed(Exception e, long timeMills);

        void onTimeUpgrade(long timeMills);
    }

    private static final int MESSAGE_START = 0x01;
    private static final int MESSAGE_UPDATE = 0x02;
    private static final int MESSAGE_FINISH = 0x03;
    private static final int MESSAGE_FAILED = 0x04;
    /**
     * Set true only after prepare, start and the timer have all succeeded, and cleared by
     * stopHandle; stopHandle does nothing while this is false.
     */
    private volatile boolean mIsRecording = false;
    private MediaRecorder mMediaRecorder;
    /**
     * Elapsed time in milliseconds, counted as ticks times the interval: with the default 10 ms,
     * 250 ticks give 2500. Reset to 0 when recording stops.
     */
    private long mTimeMills;
    private Timer mTimer;
    private String mFilePath;
    private Context mContext;
    private int mAudioSource;
    private int mOutputFormat;
    private int mAudioEncoder;
    private long mInterval;
    private ReentrantLock lock = new ReentrantLock();
    /**
     * True when the latest startRecord's worker got past the busy check; the caller reads it after
     * the latch opens.
     */
    private volatile boolean mTryRecordFlag = false;
    /**
     * Makes onRecordFailed fire at most once per startRecord, whether the failure arrives as
     * MESSAGE_FAILED or through stopHandle's catch.
     */
    private volatile boolean mFailRecordFlag = false;
    private Handler mHandler;
    private OnAudioRecordListener mListener;
    private MediaScannerConnection mMediaScannerConnection;

    public AudioRecorder(Context context) {
        mInterval = 10L;
        mContext = context;
        mAudioSource = MediaRecorder.AudioSource.DEFAULT;
        mOutputFormat = MediaRecorder.OutputFormat.MPEG_4;
        mAudioEncoder = MediaRecorder.AudioEncoder.AAC;
        // Handler(Callback) binds to the Looper of the constructing thread, so the object must be
        // built on a thread that has one, and the listener calls below run there.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case MESSAGE_START:
                        mListener.onRecordStart(mFilePath);
                        break;
                    case MESSAGE_UPDATE:
                        // A tick message handled after stopHandle has reset the counter sees 0 and
                        // is dropped.
                        if (mTimeMills > 0)
                            mListener.onTimeUpgrade(mTimeMills);
                        break;
                    case MESSAGE_FINISH:
                        mListener.onRecordFinished(mFilePath, mTimeMills);
                        break;
                    case MESSAGE_FAILED:
                        if (!mFailRecordFlag) {
                            mFailRecordFlag = true;
                            mListener.onRecordFailed((Exception) message.obj, mTimeMills);
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Setters return this for chaining; the worker reads the values when it configures the next
     * recorder, so a change takes effect from the next startRecord.
     */
    public AudioRecorder setAudioSource(int audioSource) {
        mAudioSource = audioSource;
        return this;
    }

    public AudioRecorder setOutPutFormat(int outPutFormat) {
        mOutputFormat = outPutFormat;
        return this;
    }

    public AudioRecorder setAudioEncoder(int audioEncoder) {
        mAudioEncoder = audioEncoder;
        return this;
    }

    /**
     * Serves as both the timer period and the amount added per tick, in ms; a value of zero or
     * less makes Timer.schedule throw, which is reported as a record failure.
     */
    public AudioRecorder setUpdateInterval(long interval) {
        mInterval = interval;
        return this;
    }

    /**
     * Returns true once the worker holds the lock and is about to record, not once recording has
     * started. Returns false if a recording is running or another start or stop holds the lock;
     * the real start or failure arrives through the listener.
     */
    public boolean startRecord(@NonNull final OnAudioRecordListener listener) {
        //重置标志
        mTryRecordFlag = false;
        mFailRecordFlag = false;
        // Lets the caller wait only until the busy check, not through the slow prepare and start.
        final CountDownLatch latch = new CountDownLatch(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // tryLock, not lock, so a competing start gives up at once instead of queuing
                // behind the current one.
                if (mIsRecording || !lock.tryLock()) {
                    latch.countDown();
                    return;
                }
                mTryRecordFlag = true;
                latch.countDown();
                mMediaRecorder = new MediaRecorder();
                // 4: audio file type
                mFilePath = FileUtils.getOutputMediaFile(mContext, 4).getAbsolutePath();
                mListener = listener;
                try {
                    // MediaRecorder needs this order: source, then output format, then file and
                    // encoder, then prepare and start.
                    mMediaRecorder.setAudioSource(mAudioSource);
                    mMediaRecorder.setOutputFormat(mOutputFormat);
                    mMediaRecorder.setOutputFile(mFilePath);
                    mMediaRecorder.setAudioEncoder(mAudioEncoder);
                    mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                        @Override
                        public void onError(MediaRecorder mediaRecorder, int what, int extra) {
                            mHandler.obtainMessage(MESSAGE_FAILED, new Exception("record failed")).sendToTarget();
                            stopHandle(false, false);
                        }
                    });
                    mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                        @Override
                        public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
                            // At these limits the recorder stops by itself, so stopHandle skips
                            // stop() but still releases the recorder and scans the file; the
                            // listener is told directly here.
                            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                                    || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                                mListener.onRecordFinished(mFilePath, mTimeMills);
                                stopHandle(false, true);
                            }
                        }
                    });
                    try {
                        mMediaRecorder.prepare();
                        mMediaRecorder.start();
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                mTimeMills += mInterval;
                                mHandler.obtainMessage(MESSAGE_UPDATE).sendToTarget();
                            }
                        };
                        // The first tick comes one interval after start, so the first update
                        // reports mInterval ms.
                        mTimer = new Timer();
                        mTimer.schedule(timerTask, mInterval, mInterval);
                        // Set only after every step above, so any failure leaves it false and
                        // cleanup falls to the finally block.
                        mIsRecording = true;
                        mHandler.obtainMessage(MESSAGE_START).sendToTarget();
                    } catch (IOException e) {// 异常
                        mHandler.obtainMessage(MESSAGE_FAILED, new Exception("record failed")).sendToTarget();
                        stopHandle(false, false);
                    }
                } catch (RuntimeException e) {
                    mHandler.obtainMessage(MESSAGE_FAILED, new Exception("record failed")).sendToTarget();
                    stopHandle(false, false);
                } finally {
                    // 没能开始录音时 stopHandle 不做事, 在这里释放录音机
                    if (!mIsRecording && mMediaRecorder != null) {
                        mMediaRecorder.release();
                        mMediaRecorder = null;
                    }
                    lock.unlock();
                }
            }
        }).start();
        // If interrupted, the flag is returned as it stands at that moment.
        try {
            latch.await();
        } catch (InterruptedException e) {
        }
        return mTryRecordFlag;
    }

    /**
     * Stops and finalises a running recording; otherwise releases any recorder still referenced.
     */
    public void onPause() {
        if (mIsRecording) {
            stopRecording();
        } else if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    public void stopRecording() {
        stopHandle(true, true);
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * stopFlag calls stop() and reports the finish, and is false when the recorder errored or
     * stopped itself; scanFlag asks the media scanner to index the file.
     */
    private void stopHandle(boolean stopFlag, final boolean scanFlag) {
        if (!mIsRecording) return;
        try {
            // Waits for any setup the worker is still doing under the lock before touching the
            // recorder.
            lock.lock();
            mTimer.cancel();
            if (stopFlag) {
                mMediaRecorder.stop();
                mListener.onRecordFinished(mFilePath, mTimeMills);
            }
            mMediaRecorder.release();
            if (scanFlag) {
                // The scanner connection is made on its own thread with the application context;
                // scanFile runs once connected, and the connection is disconnected and cleared
                // when the scan completes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mMediaScannerConnection = new MediaScannerConnection(mContext.getApplicationContext(), new MediaScannerConnection.MediaScannerConnectionClient() {
                            @Override
                            public void onMediaScannerConnected() {
                                mMediaScannerConnection.scanFile(mFilePath, "audio/*");
                            }

                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                mMediaScannerConnection.disconnect();
                                mMediaScannerConnection = null;
                            }
                        });
                        mMediaScannerConnection.connect();
                    }
                }).start();
            }
        } catch (Exception e) {
            // stop 失败 (刚开始就停止, 没有有效数据) 时也要释放录音机
            mMediaRecorder.release();
            if (!mFailRecordFlag) {
                mFailRecordFlag = true;
                mListener.onRecordFailed(e, mTimeMills);
            }
        } finally {
            // Runs on success and failure alike, so the next startRecord passes the busy check
            // with the counter back at 0.
            mMediaRecorder = null;
            mIsRecording = false;
            mTimeMills = 0;
            lock.unlock();
        }
    }
}
