/*
 * Previews one video and lets the user hold at most one selected video. getTheType reads the entry
 * type and fills videoPhoto, the video on screen, and selectedVideoPhoto, the chosen one. It takes
 * them from intent extras or from the GetPhotoListUtils singleton and sets two flags: isSelected
 * when any video is chosen, and isTheVideo when that choice is the one on screen. The selector and
 * confirm handlers read and update those flags, and changeBtnNum reflects them on the confirm
 * button. Tapping play swaps the thumbnail for a VideoView. onDestroy hands the selection back
 * only for the select entry.
 */
package com.sohu.kuaizhan.wrapper.community.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.activity.BaseActivity;
import com.sohu.kuaizhan.wrapper.community.GetPhotoListUtils;
import com.sohu.kuaizhan.wrapper.community.ImageLoader;
import com.sohu.kuaizhan.wrapper.community.event.ShowVideoActivityFinishEvent;
import com.sohu.kuaizhan.wrapper.community.event.SureVideoEvent;
import com.sohu.kuaizhan.wrapper.community.model.VideoPhoto;
import com.sohu.kuaizhan.wrapper.community.widget.CommTextView;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class ShowVideoActivity extends BaseActivity
        implements View.OnClickListener {
    public static final int KEY_FROM_SELECT = 1;
    public static final int KEY_FROM_PUBLISH = 2;
    public static final int KEY_FROM_CAMERA = 3;
    public static final String KEY_TYPE = "type";
    //是不是该视频
    private boolean isTheVideo = false;
    //判断是否已经选中的视频
    private boolean isSelected = false;
    private ImageView imageViewSelector;
    /**
     * Extras read for the select and camera entries, where the video comes from the intent.
     */
    public static final String KEY_VIDEO_LENGTH = "video_length";
    public static final String KEY_VIDEO_PATH = "video_path";
    private VideoView videoView;
    private CommTextView textViewPlay;
    private TextView textViewSure;
    /**
     * The video being previewed. It is never null after getTheType returns normally.
     */
    private VideoPhoto videoPhoto;
    private ImageView imageViewVideoPhoto;
    /**
     * The chosen video. It may be a different video than videoPhoto on select entry, or null once
     * deselected.
     */
    private VideoPhoto selectedVideoPhoto;

    // 标记从哪里进来,1：从相册选择，2：发布页进入，3：相机拍完进入
    private int type;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video);
        initView();
        getTheType();
    }

    private void initView() {
        TextView textViewBack = (TextView) findViewById(R.id.tv_back);
        textViewBack.setOnClickListener(this);
        textViewPlay = (CommTextView) findViewById(R.id.img_play_video);
        textViewPlay.setText("\ue913");
        textViewPlay.setOnClickListener(this);
        imageViewVideoPhoto = (ImageView) findViewById(R.id.img_video);
        videoView = (VideoView) findViewById(R.id.videoView_video);
        TextView textView = (TextView) findViewById(R.id.tv_show_title);
        textView.setText(R.string.video);
        imageViewSelector = (ImageView) findViewById(R.id.img_selector);
        imageViewSelector.setVisibility(View.VISIBLE);
        imageViewSelector.setOnClickListener(this);
        textViewSure = (TextView) findViewById(R.id.tv_sure_big_photos);
        textViewSure.setOnClickListener(this);
    }

    private void getTheType() {
        type = getIntent().getIntExtra(KEY_TYPE, 0);
        // finish() does not stop this method, so the return is needed. Without it, videoPhoto
        // would still be null when the loaders below read its path.
        if (type == 0) {
            ShowVideoActivity.this.finish();
            return;
        }
        if (type == KEY_FROM_CAMERA) {
            String videoPath = getIntent().getStringExtra(KEY_VIDEO_PATH);
            String length = getIntent().getStringExtra(KEY_VIDEO_LENGTH);
            videoPhoto = new VideoPhoto(videoPath, length);
            // A fresh recording counts as chosen, so both flags start true.
            selectedVideoPhoto = videoPhoto;
            isSelected = true;
            isTheVideo = true;
            imageViewSelector.setSelected(true);

        } else if (type == KEY_FROM_SELECT) {
            String videoPath = getIntent().getStringExtra(KEY_VIDEO_PATH);
            String length = getIntent().getStringExtra(KEY_VIDEO_LENGTH);
            videoPhoto = new VideoPhoto(videoPath, length);
            // On select entry, a video chosen on an earlier screen stays chosen. Its path is
            // compared with the previewed one to decide whether the selector shows checked.
            selectedVideoPhoto = GetPhotoListUtils.getInstance().getSelectedVideoPhoto();
            if (selectedVideoPhoto == null) {
                isSelected = false;
            } else {
                isSelected = true;
                if (selectedVideoPhoto.videoPath.equals(videoPath)) {
                    isTheVideo = true;
                    imageViewSelector.setSelected(true);
                } else {
                    isTheVideo = false;
                }
            }
            /**
             * 从发布页面进来
             */
        } else if (type == KEY_FROM_PUBLISH) {
            selectedVideoPhoto = GetPhotoListUtils.getInstance().getSelectedVideoPhoto();
            // On publish entry, the preview is the chosen video itself.
            videoPhoto = selectedVideoPhoto;
            isSelected = true;
            isTheVideo = true;
            imageViewSelector.setSelected(true);
        }
        // Both loaders draw into the same ImageView from the video path.
        ImageLoader.getInstance().loadImage(videoPhoto.videoPath, imageViewVideoPhoto, ImageLoader.PhotoType.VIDEO);
        ImageLoader.getInstance().loadBigImage(videoPhoto.videoPath, imageViewVideoPhoto, ImageLoader.BigPhotoType.VIDEO);
        changeBtnNum();

    }

    /**
     * Only one video can be chosen, so the count is always 1 when isSelected is true. Otherwise
     * the label gets an empty count and the button is disabled, except on publish entry, where
     * confirming removes the video from the publish page.
     */
    private void changeBtnNum() {
        String showNumber;
        if (isSelected) {
            showNumber = String.format(this.getString(R.string.btn_select_video_number), 1);
            textViewSure.setSelected(true);
            textViewSure.setClickable(true);
        } else {
            showNumber = "";
            textViewSure.setSelected(false);
            textViewSure.setClickable(type == KEY_FROM_PUBLISH);

        }
        textViewSure.setText(String.format(getString(R.string.btn_select), showNumber));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure_big_photos:
                // After a publish-entry video is deselected, this branch still posts, carrying the
                // null that the selector set in selectedVideoPhoto.
                if (isSelected) {
                    EventBus.getDefault().post(new SureVideoEvent(selectedVideoPhoto));
                    finish();
                } else {
                    if (KEY_FROM_PUBLISH == type) {
                        EventBus.getDefault().post(new SureVideoEvent(selectedVideoPhoto));
                        finish();
                    }
                }
                break;
            case R.id.img_play_video:
                // The thumbnail and play button are hidden, and the VideoView takes their place.
                // The MediaController is linked both ways before start so its controls drive this
                // view.
                imageViewVideoPhoto.setVisibility(View.GONE);
                textViewPlay.setVisibility(View.GONE);
                MediaController mediaco = new MediaController(this);
                videoView.setVisibility(View.VISIBLE);
                videoView.setVideoPath(videoPhoto.videoPath);
                videoView.setMediaController(mediaco);
                mediaco.setMediaPlayer(videoView);
                videoView.requestFocus();
                videoView.start();
                break;
            case R.id.tv_back:
                ShowVideoActivity.this.finish();
                break;
            case R.id.img_selector:
                // Example: video A was chosen earlier and B is previewed, so isSelected is true
                // and isTheVideo is false. The toast appears and nothing changes until A is
                // deselected on its own screen.
                if (isSelected) {
                    if (isTheVideo) {
                        imageViewSelector.setSelected(false);
                        selectedVideoPhoto = null;
                        isSelected = false;
                        changeBtnNum();
                    } else {
                        ToastUtils.showMessage(this, "您已经选择一个视频啦～");

                    }
                } else {
                    // With nothing chosen, the previewed video becomes the choice and both flags
                    // turn true.
                    imageViewSelector.setSelected(true);
                    selectedVideoPhoto = videoPhoto;
                    isSelected = true;
                    isTheVideo = true;
                    changeBtnNum();
                }
                break;
            default:
        }

    }

    @Override
    protected void onDestroy() {
        // Only the select entry reports back, passing the current choice, which may be null, to
        // the screen that opened it.
        if (type == KEY_FROM_SELECT) {
            EventBus.getDefault().post(new ShowVideoActivityFinishEvent(selectedVideoPhoto));
        }
        super.onDestroy();
    }
}
