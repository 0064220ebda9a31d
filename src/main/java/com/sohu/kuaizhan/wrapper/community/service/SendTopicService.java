/*
 * Uploads a topic's photos, audio and video in parallel on a fixed thread pool, then posts the
 * topic through OkRequestFactory once every upload is done. A CountDownLatch sized by
 * calculateCount is counted down by each successful upload, while a separate upload thread awaits
 * it and then sends the form with the remote URLs the workers wrote into shared fields. A failed
 * upload interrupts that thread, which ends in onUploadFail; either outcome updates the foreground
 * notification, shows a toast through the main-thread Handler and, after a delay, starts the next
 * queued Intent or stops the service. Only one topic is sent at a time.
 */
package com.sohu.kuaizhan.wrapper.community.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.activity.MainActivity;
import com.sohu.kuaizhan.wrapper.community.event.RefreshEvent;
import com.sohu.kuaizhan.wrapper.community.model.Photo;
import com.sohu.kuaizhan.wrapper.community.model.Tag;
import com.sohu.kuaizhan.wrapper.community.okhttp.OkHttpUtils;
import com.sohu.kuaizhan.wrapper.community.okhttp.OkRequestFactory;
import com.sohu.kuaizhan.wrapper.sdk.model.Audio;
import com.sohu.kuaizhan.wrapper.sdk.model.Picture;
import com.sohu.kuaizhan.wrapper.sdk.model.Video;
import com.sohu.kuaizhan.wrapper.utils.BitmapUtils;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 发话题后台服务
 * 并行上传文件，全部完成后调用接口发话题
 */

public class SendTopicService extends Service {


    /**
     * Shared by all upload workers to parse their JSON responses.
     */
    private Gson mGson;
    private ExecutorService mExecutor;
    // 待上传文件个数，初始化为0，每个需上传的文件+1
    private int mLatchCount;
    /**
     * Sized to mLatchCount; each successful upload counts it down once. With no files the count is
     * 0 and await returns at once, so the topic is sent right away.
     */
    private CountDownLatch mLatch;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mManager;
    private Handler mHandler;
    /**
     * Waits on mLatch; workers interrupt it to report any failure, which ends the wait with
     * InterruptedException.
     */
    private Thread mUploadThread;


    private static final int NOTIFICATION_ID = 88;
    private static final int MESSAGE_SUCCESS = 1;
    private static final int MESSAGE_FAILED = 2;
    /**
     * Delay in milliseconds between the final notification and sendNextOrStop.
     */
    private static final int STOP_WAIT_MILLS = 5000;
    // 上传线程池大小
    private static final int MAX_THREAD_NUM = 11;

    private String mTitle;
    private String mContent;
    private String mForumId;
    private String mAudioPath;
    /**
     * Holds the local video path until the video worker replaces it with the remote URL that the
     * send request then reads.
     */
    private String mVideoUri;
    /**
     * Set by the audio worker before it counts down, so the upload thread sees it once await
     * returns.
     */
    private String mAudioUploadedUrl;
    private String mLongitude;
    private String mLatitude;
    private String mAddress;
    private int mVideoType;
    private String mVideoInfo;


    private List<Tag> mTagList;
    /**
     * Workers write each photo's remoteUrl by index, so the list order must stay fixed while
     * uploads run.
     */
    private List<Photo> mPhotoList;

    // 一次只发一个话题：发送中再发的话题排队，前一个结束后再发
    private boolean mSending;
    /**
     * Queued Intents, oldest first; read and written only on the main thread, in onStartCommand
     * and in the Runnable that sendNextOrStop posts.
     */
    private List<Intent> mWaitingList = new ArrayList<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null Intent is ignored; while a topic is sending, a new Intent is only queued.
        if (intent != null && mSending) {
            mWaitingList.add(intent);
        } else if (intent != null) {
            mSending = true;
            initNotification();
            mGson = new Gson();
            mLatchCount = 0;
            mTitle = intent.getStringExtra("title");
            mTagList = (List<Tag>) intent.getSerializableExtra("tag_list");
            mContent = intent.getStringExtra("content");
            mPhotoList = (List<Photo>) intent.getSerializableExtra("photo_list");
            mVideoUri = intent.getStringExtra("video");
            mAudioPath = intent.getStringExtra("audio");
            // The default -1 is not type 200, so no video upload happens and the video counts as a
            // network video.
            mVideoType = intent.getIntExtra("video_type", -1);
            mLongitude = intent.getStringExtra("longitude");
            mLatitude = intent.getStringExtra("latitude");
            mAddress = intent.getStringExtra("address");
            mVideoInfo = intent.getStringExtra("video_info");
            mForumId = intent.getStringExtra("forum_id");
            // Must run after the extras are read and before the latch is built, since the latch
            // size comes from it.
            calculateCount();
            mLatch = new CountDownLatch(mLatchCount);
            // A fresh pool per topic, because the previous one was shut down when its topic ended.
            mExecutor = Executors.newFixedThreadPool(MAX_THREAD_NUM);
            // Created here on the main thread, so the callback shows toasts on the main thread for
            // messages sent from the upload thread.
            mHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == MESSAGE_SUCCESS) {
                        ToastUtils.showMessage(SendTopicService.this,
                                getString(R.string.send_topic_success));
                    } else {
                        ToastUtils.showMessage(SendTopicService.this,
                                getString(R.string.send_topic_failed));
                    }
                    return false;
                }
            });
            ToastUtils.showMessage(this, getString(R.string.send_topics));
            // The upload thread is created before any worker is submitted, because a failing
            // worker interrupts mUploadThread and would otherwise reach the previous topic's
            // thread or null.
            initUploadThread();
            doUploadPic();
            doUploadAudio();
            doUploadVideo();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 初始化通知栏
     */
    private void initNotification() {

        mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(getString(R.string.send_topics))
                .setContentText(getString(R.string.sending_topics))
                .setSmallIcon(R.drawable.icon);
        // Tapping the notification brings MainActivity forward with the extra "refresh" set to
        // true.
        final Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        i.putExtra("refresh", true);
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
        mBuilder.setContentIntent(pi)
                .setProgress(0, 0, true)
                .setAutoCancel(true);

        // Runs the service in the foreground under NOTIFICATION_ID with an indeterminate progress
        // bar until the topic ends.
        startForeground(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * 计算上传文件个数并赋值给mLatchCount
     */
    private void calculateCount() {

        // The conditions here must match those in doUploadPic, doUploadAudio and doUploadVideo, or
        // the latch would never reach zero or reach it early. Example: 3 photos, a type-200 video
        // and an audio path give 3 + 1 + 1 = 5.
        if (mPhotoList != null && mPhotoList.size() > 0) {
            mLatchCount += mPhotoList.size();
        }
        // 只有为点评视频时需要上传视频
        if (!TextUtils.isEmpty(mVideoUri) && mVideoType == 200) {
            mLatchCount += 1;
        }
        if (!TextUtils.isEmpty(mAudioPath)) {
            mLatchCount += 1;
        }
    }

    /**
     * 若有图片需要上传则执行该方法上传图片
     */
    private void doUploadPic() {
        if (mPhotoList != null && mPhotoList.size() != 0) {
            for (int i = 0; i < mPhotoList.size(); i++) {
                Photo photo = mPhotoList.get(i);
                // Passes index i so the worker writes the remote URL back into the same Photo.
                mExecutor.submit(new UploadPicRunnable(i, photo.localUri));
            }
        }
    }

    /**
     * 若有音频需要上传则执行该方法上传音频
     */
    private void doUploadAudio() {
        if (!TextUtils.isEmpty(mAudioPath)) {
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    // Every failure path (no response, non-success status, unparsable body,
                    // missing data) interrupts the upload thread instead of counting down, so the
                    // topic is not sent.
                    Request request = OkRequestFactory.uploadFileRequest(new File(mAudioPath), "audio/*");
                    Response response = OkHttpUtils.execute(request);
                    if (response == null) {
                        mUploadThread.interrupt();
                    } else {
                        if (!response.isSuccessful()) {
                            // Non-success responses are closed here; on success, reading the body
                            // with string() consumes it.
                            response.close();
                            mUploadThread.interrupt();
                        } else {
                            try {
                                String result = response.body().string();
                                Audio audio = mGson.fromJson(result, Audio.class);
                                if (audio != null && audio.data != null) {
                                    mAudioUploadedUrl = audio.data;
                                    mLatch.countDown();
                                } else {
                                    mUploadThread.interrupt();
                                }
                            } catch (Exception e) {
                                mUploadThread.interrupt();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 若有视频需要上传则执行该方法上传视频
     */
    private void doUploadVideo() {
        if (!TextUtils.isEmpty(mVideoUri) && mVideoType == 200) {
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    Request request = OkRequestFactory.uploadFileRequest(new File(mVideoUri), "video/*");
                    Response response = OkHttpUtils.execute(request);
                    if (response == null) {
                        mUploadThread.interrupt();
                    } else {
                        if (!response.isSuccessful()) {
                            response.close();
                            mUploadThread.interrupt();
                        } else {
                            try {
                                String result = response.body().string();
                                Video video = mGson.fromJson(result, Video.class);
                                if (video != null && video.data != null) {
                                    // Overwrites the local path with the remote URL, which
                                    // initUploadThread passes to the request as uploadedVideo.
                                    mVideoUri = video.data;
                                    mLatch.countDown();
                                } else {
                                    mUploadThread.interrupt();
                                }
                            } catch (Exception e) {
                                mUploadThread.interrupt();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 初始化上传线程，并开始等待
     */
    private void initUploadThread() {
        mUploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks until every upload has counted down, or until a worker interrupts
                    // this thread.
                    mLatch.await();
                    Request request = OkRequestFactory.getSendTopicRequest(mForumId, mTagList, mTitle,
                            mContent, mPhotoList, mVideoUri, mAudioUploadedUrl,
                            mLongitude, mLatitude, mAddress, mVideoType, mVideoInfo);
                    Response response = OkHttpUtils.execute(request);
                    if (response == null) {
                        onUploadFail();
                    } else {
                        // Closed before the status check; isSuccessful reads only the status code,
                        // so the body is not needed.
                        response.close();
                        if (response.isSuccessful()) {
                            onUploadSuccess();
                        } else {
                            onUploadFail();
                        }
                    }
                } catch (InterruptedException e) {
                    // Reached when a worker reports an upload failure.
                    onUploadFail();
                }
            }
        });
        mUploadThread.start();
    }

    /**
     * 上传失败调用方法
     */
    private void onUploadFail() {

        // Runs on the upload thread: the toast is handed to the main-thread Handler, while the
        // notification is switched here to a failure state without a progress bar.
        mHandler.sendEmptyMessage(MESSAGE_FAILED);
        mBuilder.setContentTitle(getString(R.string.send_topic_failed))
                .setContentText(getString(R.string.send_topic_retry))
                .setSmallIcon(R.drawable.icon)
                .setProgress(0, 0, false);
        // 发送通知栏
        mManager.notify(NOTIFICATION_ID, mBuilder.build());

        // 延时退出，因为要让mBuilder通知栏状态改变
        stopForeground(false);
        // Accepts no new work but lets already submitted uploads finish; sendNextOrStop waits for
        // them.
        mExecutor.shutdown();
        // 延时停止服务，或发排队的下一个话题
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits on a separate thread so the upload thread is not held; any exception
                    // here, including interruption, is swallowed.
                    Thread.sleep(STOP_WAIT_MILLS);
                    sendNextOrStop();
                } catch (Exception e) {}
            }
        }).start();
    }


    /**
     * 等本话题的上传都结束，再发排队的下一个话题，没有则停止服务
     */
    private void sendNextOrStop() throws InterruptedException {
        // Waits for this topic's remaining workers to end, so they cannot write into fields the
        // next topic reuses.
        mExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        // Posted to the main thread, where mSending and mWaitingList are touched.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSending = false;
                if (mWaitingList.isEmpty()) {
                    stopSelf();
                } else {
                    // Takes the oldest queued Intent and starts it like a new command, with flags
                    // and startId 0.
                    onStartCommand(mWaitingList.remove(0), 0, 0);
                }
            }
        });
    }

    /**
     * 上传成功后调用方法
     */
    private void onUploadSuccess() {

        mHandler.sendEmptyMessage(MESSAGE_SUCCESS);
        // 刷新list
        if (MainActivity.isActive != MainActivity.DEAD) {
            EventBus.getDefault().post(new RefreshEvent());
        }
        // 改变通知栏
        mBuilder.setContentTitle(getString(R.string.send_topic_success))
                .setContentText(getString(R.string.back_to_normal_page))
                .setSmallIcon(R.drawable.icon)
                .setProgress(0, 0, false);
        // 发送通知栏
        mManager.notify(NOTIFICATION_ID, mBuilder.build());
        // 延时退出，因为要让mBuilder通知栏状态改变
        stopForeground(false);
        // Same teardown as on failure: shut down the pool, then after STOP_WAIT_MILLS send the
        // next topic or stop.
        mExecutor.shutdown();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(STOP_WAIT_MILLS);
                    sendNextOrStop();
                } catch (Exception e) {}
            }
        }).start();
    }


    /**
     * 图片上传线程，把图片处理成正确放置的位图再上传
     */
    private class UploadPicRunnable implements Runnable {

        private String mFilePath;
        private int mPosition;

        /**
         * 上传图片线程初始化
         * @param position 放在photo_list里面的位置，为了对应多次上传后URL位置一致
         * @param filePath 文件路径
         */
        public UploadPicRunnable(int position, String filePath) {

            // mPosition indexes mPhotoList, so the remote URL lands on the Photo this worker was
            // made for.
            mFilePath = filePath;
            mPosition = position;
        }

        @Override
        public void run() {
            try {

                // The processed image goes to the cache "compress" directory under the source
                // file's name, so /x/IMG_1.jpg becomes <cache>/compress/IMG_1.jpg.
                String dstDir = KZApplication.getInstance().getCacheDir().getAbsolutePath() + File.separator
                        + "compress";
                String dstPath = dstDir + File.separator + new File(mFilePath).getName();
                File dstDirFile = new File(dstDir);
                if (!dstDirFile.exists()) {
                    boolean created = dstDirFile.mkdirs();
                    if (!created && !dstDirFile.isDirectory()) {
                        // 文件夹创建失败时使用源路径
                        dstPath = mFilePath;
                    }
                }
                // The File returned by BitmapUtils.saveRightBitmap is what gets uploaded, not the
                // source file.
                Request request = OkRequestFactory.uploadFileRequest(BitmapUtils.saveRightBitmap(mFilePath, dstPath),
                        "image/*");
                Response response = OkHttpUtils.execute(request);
                if (response == null) {
                    mUploadThread.interrupt();
                } else {
                    if (response.isSuccessful()) {
                        try {
                            String result = response.body().string();
                            Picture picture = mGson.fromJson(result, Picture.class);
                            if (picture != null && picture.data != null) {
                                // Writes the remote URL into the shared Photo before counting
                                // down, so getSendTopicRequest reads it after await returns.
                                mPhotoList.get(mPosition).remoteUrl = picture.data;
                                mLatch.countDown();
                            } else {
                                mUploadThread.interrupt();
                            }
                        } catch (Exception e) {
                            mUploadThread.interrupt();
                        }
                    } else {
                        response.close();
                        mUploadThread.interrupt();
                    }
                }
            } catch (Exception e) {
                // Any exception, including one from the image step, fails the whole topic through
                // the interrupt.
                mUploadThread.interrupt();
            }
        }

    }
}
