/*
 * Lets the user pick a single video from the media store. A background thread queries MediaStore
 * for video file paths sorted by title and reads each duration with one shared
 * MediaMetadataRetriever. It keeps only files of at most 20 MB (whole megabytes) that last at
 * least one second, then sends DONE. MyHandler calls showAllVideos on the UI thread to attach a
 * SelectPhotoFragment in video mode, and EventBus events from the fragment and the preview screen
 * keep the confirm button's label in step.
 */
package com.sohu.kuaizhan.wrapper.community.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.activity.BaseActivity;
import com.sohu.kuaizhan.wrapper.community.TimeUtils;
import com.sohu.kuaizhan.wrapper.community.event.SelectPhotoEvent;
import com.sohu.kuaizhan.wrapper.community.event.ShowVideoActivityFinishEvent;
import com.sohu.kuaizhan.wrapper.community.event.SureVideoEvent;
import com.sohu.kuaizhan.wrapper.community.fragment.SelectPhotoFragment;
import com.sohu.kuaizhan.wrapper.community.model.VideoPhoto;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SelectVideoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The what value MyHandler waits for; it differs from the photo screen's value, but each
     * handler reads only its own.
     */
    private static final int DONE = 1;
    private TextView mTextViewSurePhotos;
    /**
     * Created on the UI thread before the scan starts, filled by the scan thread, and read by
     * showAllVideos after DONE.
     */
    private List<VideoPhoto> videoList;
    private boolean isDead;
    private ProgressBar progressBar;
    private TextView mTextViewDir;
    private SelectPhotoFragment selectPhotoFragment;

    private MyHandler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDead = false;
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_select_video);
        initView();
        handler = new MyHandler(this);
        searchVideos();
    }

    private void searchVideos() {
        videoList = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor;
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtils.showMessage(SelectVideoActivity.this, "暂无外部存储");
                    return;
                }
                ContentResolver contentResolver = SelectVideoActivity.this.getContentResolver();
                String[] projection = {MediaStore.Video.Media.DATA};
                // Only the DATA column (the file path) is requested, sorted by the title column.
                cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, "title");
                if (cursor == null) {
                    ToastUtils.showMessage(SelectVideoActivity.this, "暂无视频");
                    return;
                }
                String length;
                // One retriever is reused for every row and released once after the loop.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                while (cursor.moveToNext()) {
                    String videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    // Files the retriever cannot open throw a RuntimeException and are skipped
                    // rather than ending the scan.
                    try {
                        retriever.setDataSource(videoPath);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        continue;
                    }
                    length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // Integer division truncates both values: a 20.9 MB file counts as 20 and is
                    // kept, while 21 MB is dropped; a 999 ms clip gives 0 seconds and is dropped,
                    // and so is a file without duration metadata.
                    long fileSize = new File(videoPath).length() / (1024 * 1024);
                    if (fileSize > 20 || length == null || Integer.valueOf(length) / 1000 < 1) {
                        // 视频不能超过20M且不短于1s
                        continue;
                    }
                    // Whole seconds are formatted by TimeUtils.getTime and stored with the path
                    // for display.
                    String timeLength = TimeUtils.getTime(Integer.valueOf(length) / 1000);
                    videoList.add(new VideoPhoto(videoPath, timeLength));
                }
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                cursor.close();
                handler.sendEmptyMessage(DONE);
            }
        }).start();
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        TextView mTextViewBack = (TextView) findViewById(R.id.tv_back);
        TextView mTextViewTitle = (TextView) findViewById(R.id.tv_show_title);
        mTextViewTitle.setText(R.string.video);
        mTextViewBack.setOnClickListener(this);

        mTextViewSurePhotos = (TextView) findViewById(R.id.tv_sure_big_photos);
        mTextViewSurePhotos.setOnClickListener(this);
        mTextViewDir = (TextView) findViewById(R.id.tv_photo_dir);
        mTextViewDir.setText(R.string.video);
    }

    /**
     * Does nothing if the activity was destroyed before the scan finished; otherwise it hides the
     * progress bar and hands the filtered list to the fragment. The scan may end after the state
     * was saved (the app went to the background); the fragment is still added and shows when the
     * screen comes back.
     */
    private void showAllVideos() {
        if (!isDead) {
            progressBar.setVisibility(View.GONE);
            selectPhotoFragment = new SelectPhotoFragment();
            selectPhotoFragment.setArguments(new Bundle());
            selectPhotoFragment.setVideoList(videoList);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.layout_fragment, selectPhotoFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Subscribe
    public void finishAfterPick(SureVideoEvent event) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code 2 result carries the path under "extra_video_path". Its duration is
        // read (0 when the file has none), converted to whole seconds and formatted, then passed
        // with the path and type 3 to ShowVideoActivity.
        if (requestCode == SelectPhotoFragment.REQUEST_TAKE_VIDEO && resultCode == RESULT_OK) {
            String videoPath = data.getStringExtra("extra_video_path");
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this, Uri.parse(videoPath));
            String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String timeLength = TimeUtils.getTime(length == null ? 0 : Integer.valueOf(length) / 1000);
            Intent intent = new Intent(this, ShowVideoActivity.class);
            intent.putExtra("video_path", videoPath);
            intent.putExtra("type", ShowVideoActivity.KEY_FROM_CAMERA);
            intent.putExtra("video_length", timeLength);
            startActivity(intent);
        }
    }

    @Subscribe
    public void changeTextViewSurePhotos(SelectPhotoEvent event) {
        changeTextViewSureNum();
    }

    @Subscribe
    public void refreshSelectedVideoPhoto(ShowVideoActivityFinishEvent event) {
        // Applies the video chosen on the preview screen to the fragment, then updates the button
        // to match.
        selectPhotoFragment.refreshVideo(event.selectedVideoPhoto);
        changeTextViewSureNum();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_sure_big_photos:
                // The fragment's selected video goes out on the bus; finishAfterPick also receives
                // this event. Before the scan has built the fragment nothing is selected yet.
                EventBus.getDefault().post(new SureVideoEvent(selectPhotoFragment == null ? null
                        : selectPhotoFragment.getSelectedVideo()));
                finish();
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    /**
     * Only one video can be selected, so the count shown is always 1 when a selection exists; with
     * none, the label is empty and the button is disabled.
     */
    private void changeTextViewSureNum() {
        String showNumber;
        if (selectPhotoFragment.getSelectedVideo() != null) {
            showNumber = String.format(getString(R.string.btn_select_video_number), 1);
            mTextViewSurePhotos.setSelected(true);
            mTextViewSurePhotos.setClickable(true);
        } else {
            showNumber = "";
            mTextViewSurePhotos.setSelected(false);
            mTextViewSurePhotos.setClickable(false);
        }
        mTextViewSurePhotos.setText(String.format(getString(R.string.btn_select), showNumber));
    }

    @Override
    protected void onDestroy() {
        // Marks the activity dead before unregistering so a late DONE message does not attach the
        // fragment.
        isDead = true;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Static, with a weak reference, so a pending DONE message does not keep a finished activity
     * alive; if it has been collected, the message is dropped.
     */
    public static class MyHandler extends Handler {

        private WeakReference<SelectVideoActivity> mRef;

        public MyHandler(SelectVideoActivity activity) {
            super();
            mRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DONE) {
                if (mRef.get() != null) {
                    mRef.get().showAllVideos();
                }
            }
        }
    }
}
