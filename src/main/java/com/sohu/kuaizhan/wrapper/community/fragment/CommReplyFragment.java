/*
 * Builds a compose panel for replies: a row of five toggles (picture, audio, video, tag, emoji)
 * that each reveal their own ViewStub panel, inflated the first time it is opened. Text comes from
 * an EditText handed in through bindEditText. Photos and a local video come back from other
 * activities as EventBus events. Audio is recorded by pressing and holding the audio panel, and a
 * network video link is resolved into a play address and a cover image. Every change sets one of
 * the mHas* flags and calls checkDataUpdated, which recomputes mCanSend and restyles the send
 * button. The send click passes everything collected to OnSendListener, after checkTagSelected
 * passes.
 */
package com.sohu.kuaizhan.wrapper.community.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.AudioPlayer;
import com.sohu.kuaizhan.wrapper.community.GetPhotoListUtils;
import com.sohu.kuaizhan.wrapper.community.ImageLoader;
import com.sohu.kuaizhan.wrapper.community.UrlUtils;
import com.sohu.kuaizhan.wrapper.community.activity.PlayWebVideoActivity;
import com.sohu.kuaizhan.wrapper.community.activity.SelectPhotoActivity;
import com.sohu.kuaizhan.wrapper.community.activity.SelectVideoActivity;
import com.sohu.kuaizhan.wrapper.community.activity.ShowPhotosActivity;
import com.sohu.kuaizhan.wrapper.community.activity.ShowVideoActivity;
import com.sohu.kuaizhan.wrapper.community.adapter.FlowTagAdapter;
import com.sohu.kuaizhan.wrapper.community.adapter.SelectedImageAdapter;
import com.sohu.kuaizhan.wrapper.community.event.SureImgEvent;
import com.sohu.kuaizhan.wrapper.community.event.SureVideoEvent;
import com.sohu.kuaizhan.wrapper.community.model.Photo;
import com.sohu.kuaizhan.wrapper.community.model.Tag;
import com.sohu.kuaizhan.wrapper.community.model.TagOption;
import com.sohu.kuaizhan.wrapper.community.model.VideoInfo;
import com.sohu.kuaizhan.wrapper.community.model.VideoPhoto;
import com.sohu.kuaizhan.wrapper.community.model.VideoResult;
import com.sohu.kuaizhan.wrapper.community.model.YoukuVideoInfo;
import com.sohu.kuaizhan.wrapper.community.okhttp.OkHttpUtils;
import com.sohu.kuaizhan.wrapper.community.okhttp.OkRequestFactory;
import com.sohu.kuaizhan.wrapper.community.widget.CommAudioIndicator;
import com.sohu.kuaizhan.wrapper.community.widget.CommEmojiPanel;
import com.sohu.kuaizhan.wrapper.community.widget.CommFlowLayout;
import com.sohu.kuaizhan.wrapper.community.widget.CommTextView;
import com.sohu.kuaizhan.wrapper.fragment.BaseFragment;
import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;
import com.sohu.kuaizhan.wrapper.sdk.api.ClubApi;
import com.sohu.kuaizhan.wrapper.sdk.service.ClubService;
import com.sohu.kuaizhan.wrapper.utils.LoadingUtils;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.cordova.plugins.sdk.util.AudioRecorder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The host wires this fragment by calling setOnSendListener, bindEditText and onActivityPause. The
 * fragment must be created with an arguments bundle, because onCreate reads "forum_id" from it
 * without a null check.
 */
public class CommReplyFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        SelectedImageAdapter.OnPhotoDeletedListener {
    /**
     * Indexes into mSelectableViewArray, in the same order the icon views are put there, and the
     * values stored in mCurrentPosition.
     */
    private static final int POSITION_PIC = 0;
    private static final int POSITION_AUDIO = 1;
    private static final int POSITION_VIDEO = 2;
    private static final int POSITION_TAG = 3;
    private static final int POSITION_EMOJI = 4;

    // 每个帖子最多添加3个标签
    private static final int MAX_TAG_NUM = 3;

    private static final int REQUEST_PERMISSION_AUDIO = 100;

    /**
     * Panel currently shown, or -1 before any toggle is tapped; -1 matches no POSITION_* value, so
     * the first switch hides nothing.
     */
    private int mCurrentPosition = -1;

    /**
     * Values passed to updateTagUi; it also stores the status in mTagStatus.
     */
    private static final int STATUS_TAG_LOADING = 1;
    private static final int STATUS_TAG_LOAD_FAILED = 2;
    private static final int STATUS_TAG_LOAD_SUCCESS = 3;

    // 当前标签状态
    private int mTagStatus = -1;

    // 当前录音状态
    private static final int STATUS_RECORD_UNSTARTED = 1;
    /**
     * Recording moves from UNSTARTED to STARTING after startRecord returns true on ACTION_DOWN,
     * then to STARTED in onRecordStart, and back to UNSTARTED in onRecordFinished or
     * onRecordFailed.
     */
    private static final int STATUS_RECORD_STARTING = 2;
    private static final int STATUS_RECORD_STARTED = 3;

    /**
     * States of the audio panel, applied by updateAudioUi. PLAY means a finished recording exists,
     * and while in it the press-to-record touch handler ignores every event.
     */
    private static final int STATUS_AUDIO_INIT = 1;
    private static final int STATUS_AUDIO_RECORD = 2;
    private static final int STATUS_AUDIO_PLAY = 3;

    /**
     * States of the video panel, applied by updateVideoUi: choose a source, type a link, or
     * preview the chosen video.
     */
    private static final int STATUS_VIDEO_INIT = 1;
    private static final int STATUS_VIDEO_UPLOAD = 2;
    private static final int STATUS_VIDEO_PREVIEW = 3;

    /**
     * Recording cap in milliseconds; onTimeUpgrade counts down from it and stops the recorder once
     * the elapsed duration reaches it.
     */
    private static final long RECORD_MAX_DURATION = 60 * 1000;

    /**
     * Cover shown for TYPE_QQ links, which get no cover from a network lookup.
     */
    private static final String TENCENT_VIDEO_COVER_URL = "http://static-cdn.example/res/video/images/tencentD.png";

    private int mAudioStatus = STATUS_AUDIO_INIT;

    // 录音状态
    private int mAudioRecordStatus = STATUS_RECORD_UNSTARTED;

    /**
     * Receives the send payload; while null, taps on the send button do nothing.
     */
    private OnSendListener mListener;

    /**
     * Read from the arguments in onCreate; when empty, requestTagInfo sends no request and the tag
     * row is never filled.
     */
    private String mForumId;

    /**
     * Mirror of the bound EditText, refreshed on every edit; it stays null until the first edit.
     */
    private String mContent;

    private EditText mBindedEditText;

    /**
     * Once the picture panel is inflated, the last element is always the add tile,
     * Photo(R.drawable.ic_add), with real photos before it. Because of this, size() > 1 means at
     * least one photo, and the loops over photos stop at size() - 1. Before the first inflation
     * the list is empty.
     */
    private List<Photo> mSelectedPhotoList = new ArrayList<>();
    /**
     * Holds the same Tag objects as mTagList, so remove(tag) in the tag click handler finds them.
     * At most MAX_TAG_NUM entries can be added by taps.
     */
    private List<Tag> mSelectedTagList = new LinkedList<>();

    /**
     * Shown while a network video link is being looked up, and dismissed in every callback of that
     * lookup.
     */
    private Dialog mLoadingDialog;

    // 录音文件路径
    private String mAudioFilePath;
    // 录音时长文本
    private String mRecordTime;

    private SelectedImageAdapter mImageAdapter;
    private FlowTagAdapter mTagAdapter;

    /**
     * Both are created lazily: the recorder on the first startRecord, the player on the first tap
     * to play.
     */
    private AudioRecorder mAudioRecorder;
    private AudioPlayer mAudioPlayer;

    /**
     * Order matches POSITION_*, so changeButtonSelected can highlight the icon at index ==
     * position.
     */
    private CommTextView[] mSelectableViewArray;

    /**
     * Tags left after filtering in requestTagInfo; positions reported by the flow layout index
     * into this list.
     */
    private List<Tag> mTagList;

    private View mCancelButton;
    private View mConfirmButton;

    private CommEmojiPanel mEmojiLayout;

    /**
     * Shows mStaticAudioDrawable when idle and mGifAudioDrawable while playing.
     */
    private GifImageView mAudioPlayIndicator;
    private Drawable mStaticAudioDrawable;
    private GifDrawable mGifAudioDrawable;

    private String mLastTime = "60“";
    // 是否点击了down，但是录音还未开始
    private boolean mPendingStop = false;
    // 按下录音按钮后禁止状态
    private boolean mDisableTouch = false;
    // 是否在点了录音按钮，进行了DOWN时间，不开启应该为false
    private boolean mHasActionDown = false;
    // 指定tag才能发送
    private boolean mNeedTagToSend = false;

    /**
     * Set true when a recording finishes or fails and reset on each ACTION_DOWN; if it is still
     * true when onRecordStart fires, the recording is stopped immediately.
     */
    private boolean mStopped = false;

    /**
     * Result of UrlUtils.getVideoType for the link field; -1 means the text is not an accepted
     * link.
     */
    private int mCurrentType = -1;

    /**
     * True only while mCurrentType != -1. mCurrentUploadUrl then holds the field text, and
     * otherwise holds "".
     */
    private boolean mCurrentUploadUrlValidated;
    private String mCurrentUploadUrl;

    /**
     * 0 for no video, 100 when a network link was resolved, 200 for a local video from
     * SureVideoEvent. The preview click branches on 100.
     */
    private int mVideoType;
    /**
     * JSON of a VideoInfo built for network videos; "" after a reset.
     */
    private String mVideoInfo;
    /**
     * For network videos, the address to play; for local ones, the file path. It is sent as the
     * uploadUrl argument.
     */
    private String mRealUploadUrl;

    private Gson mGson = new Gson();
    /**
     * Bound to the main looper. OkHttp callbacks run on a background thread, so every UI change
     * from them is posted here; it also runs the delayed unlock of mDisableTouch after recording.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted to mHandler when a video link's info can't be had.
     */
    private final Runnable mVideoUploadFailedTask = new Runnable() {
        @Override
        public void run() {
            onVideoUploadFailed();
        }
    };


    // 以下ViewStub中的View按需进行初始化
    private ViewStub mAudioStub;
    /**
     * Each stub is replaced by its inflated view on first use; a null field here means that panel
     * has not been opened yet.
     */
    private View mAudioLayout;

    private ViewStub mVideoStub;
    private View mVideoLayout;

    private ViewStub mTagStub;
    private View mTagLayout;

    private ViewStub mEmojiStub;

    private ViewStub mPicStub;
    private GridView mPicGridView;

    // 录音状态相关
    private ImageView mRecordAudioImageView;
    private TextView mRecordHintTextView;
    private TextView mRecordAudioTimeTextView;
    private CommAudioIndicator mRecordAudioIndicator;
    private View mRecordAudioLayout;
    /**
     * Local video chosen in SelectVideoActivity; handed to ShowVideoActivity through
     * GetPhotoListUtils when the preview is tapped.
     */
    private VideoPhoto mVideoPhoto;

    // 选择视频类型状态
    private View mVideoSelectTypeLayout;
    private View mNetVideoLayout;
    private View mLocalVideoLayout;

    // 上传录播链接状态
    private View mUploadVideoLayout;
    private TextView mUploadTitleTextView;
    private EditText mUploadVideoEditText;

    // 播放视频状态
    private View mPlayVideoLayout;
    private ImageView mVideoFrameImageView;
    private CommTextView mPlayVideoView;
    private View mDeleteVideoButton;

    // 播放录音的View集合
    private View mAudioIndicator;
    private ImageView mAudioClearView;
    private TextView mAudioTimeTextView;
    private View mPlayAudioLayout;

    /**
     * mCanSend is the OR of content, photo, audio and video. mHasTag drives only the tag indicator
     * and is not part of that OR.
     */
    private boolean mHasContent = false;
    private boolean mHasPhoto = false;
    private boolean mHasAudio = false;
    private boolean mHasVideo = false;
    private boolean mHasTag = false;
    private boolean mCanSend = false;

    private View mTagStateLayout;
    private ImageView mTagStateImageView;
    private TextView mTagStateTextView;

    private View mTagSelectLayout;
    private CommFlowLayout mTagFlowLayout;
    private View mTagScrollView;

    private View mSendButton;

    /**
     * Small markers next to each toggle: VISIBLE when that panel holds data, INVISIBLE otherwise,
     * so the row keeps its layout.
     */
    private View mImageIndicator;
    private View mEmojiIndicator;
    private View mTagIndicator;
    private View mVideoIndicator;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the subscribers alive while picker
        // activities are on top, so their SureImgEvent and SureVideoEvent reach this fragment.
        EventBus.getDefault().register(this);

        mForumId = getArguments().getString("forum_id");
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no event is delivered to a fragment being torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root is not attached here; the fragment machinery adds
        // the returned view to the container.
        return inflater.inflate(R.layout.fragment_reply, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mSendButton = view.findViewById(R.id.btn_send);
        CommTextView imageIconView = (CommTextView) view.findViewById(R.id.tv_image);
        mImageIndicator = view.findViewById(R.id.image_indicator);
        CommTextView audioIconView = (CommTextView) view.findViewById(R.id.tv_record_audio);
        mAudioIndicator = view.findViewById(R.id.audio_indicator);
        CommTextView videoIconView = (CommTextView) view.findViewById(R.id.tv_record_video);
        mVideoIndicator = view.findViewById(R.id.video_indicator);
        CommTextView tagIconView = (CommTextView) view.findViewById(R.id.tv_add_tag);
        mTagIndicator = view.findViewById(R.id.tag_indicator);
        CommTextView emojiIconView = (CommTextView) view.findViewById(R.id.tv_emoji);
        mEmojiIndicator = view.findViewById(R.id.emoji_indicator);

        // The stubs are kept unexpanded here; each init*Layout method inflates its own stub on
        // first use.
        mPicStub = (ViewStub) view.findViewById(R.id.layout_pic);
        mAudioStub = (ViewStub) view.findViewById(R.id.layout_audio);
        mVideoStub = (ViewStub) view.findViewById(R.id.layout_video);
        mTagStub = (ViewStub) view.findViewById(R.id.layout_tag);
        mEmojiStub = (ViewStub) view.findViewById(R.id.layout_emoji);

        View imageLayout = view.findViewById(R.id.layout_image);
        View recordLayout = view.findViewById(R.id.layout_record_audio);
        View recordVideoLayout = view.findViewById(R.id.layout_record_video);
        mTagSelectLayout = view.findViewById(R.id.layout_selected_tag);
        View addEmojiLayout = view.findViewById(R.id.layout_add_emoji);

        imageIconView.setText("\ue90b");
        audioIconView.setText("\ue90c");
        videoIconView.setText("\ue90d");
        tagIconView.setText("\ue90e");
        emojiIconView.setText("\ue907");

        mSendButton.setOnClickListener(this);

        imageLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        recordVideoLayout.setOnClickListener(this);
        mTagSelectLayout.setOnClickListener(this);
        addEmojiLayout.setOnClickListener(this);

        // This array order defines the POSITION_* indices that changeButtonSelected relies on.
        mSelectableViewArray = new CommTextView[]{
                imageIconView,
                audioIconView,
                videoIconView,
                tagIconView,
                emojiIconView};

        // Created once and reused for every video link lookup.
        mLoadingDialog = LoadingUtils.createUploadDialog(getActivity(), getString(R.string.processing));

        // Tags are fetched as soon as the view exists, so the tag row can be revealed only if at
        // least one usable tag comes back.
        requestTagInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // All three must hold: a listener, some content (text, photo, audio or video), and
                // a tag when the forum demands one. checkTagSelected runs last and may switch to
                // the tag panel.
                if (mListener != null && mCanSend && checkTagSelected()) {
                    // 发送的是副本：面板里的照片和添加按钮保留
                    List<Photo> photoList = new ArrayList<>(mSelectedPhotoList);
                    // Drops the trailing add tile from the copy. For example [p1, p2, add] becomes
                    // [p1, p2]. The size check covers an empty list, which happens when the
                    // picture panel was never opened because the tile is only added at inflation.
                    if (photoList.size() > 0) {
                        photoList.remove(photoList.size() - 1);
                    }
                    // mContent may be null if the bound field was never edited; mVideoType and
                    // mVideoInfo say which kind of video, if any, uploadUrl refers to.
                    mListener.onSendClick(mSelectedTagList, mContent, photoList, mRealUploadUrl, mAudioFilePath, mVideoType,
                            mVideoInfo);
                }
                break;
            case R.id.layout_image:
                // 图片
                changeButtonSelected(POSITION_PIC);

                initPicLayout();

                break;
            case R.id.layout_record_audio:
                // 录音
                changeButtonSelected(POSITION_AUDIO);

                initAudioLayout();

                break;
            case R.id.layout_record_video:
                changeButtonSelected(POSITION_VIDEO);

                initVideoLayout();

                break;
            case R.id.layout_selected_tag:
                // 标签选择
                changeButtonSelected(POSITION_TAG);

                initTagLayout();

                break;
            case R.id.layout_add_emoji:
                changeButtonSelected(POSITION_EMOJI);

                initEmojiLayout();

                break;
            case R.id.iv_close:
                // 关闭已录音
                if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                    mAudioPlayIndicator.setImageDrawable(mStaticAudioDrawable);
                    mAudioPlayer.stopPlay();
                }

                // Discards the recording; updateAudioUi(INIT) also clears mHasAudio and recomputes
                // mCanSend.
                mAudioFilePath = null;
                mRecordTime = "";
                updateAudioUi(STATUS_AUDIO_INIT);
                break;
            case R.id.layout_play_audio:
                // 播放已录音文件
                if (mAudioStatus == STATUS_AUDIO_PLAY && mAudioFilePath != null) {
                    if (mAudioPlayer == null) {
                        mAudioPlayer = new AudioPlayer();
                    }
                    if (mAudioPlayer.isPlaying()) {
                        mAudioPlayIndicator.setImageDrawable(mStaticAudioDrawable);
                        mAudioPlayer.stopPlay();
                    } else {
                        // The gif may be null if it could not be created in initAudioLayout; the
                        // static drawable then stays.
                        if (mGifAudioDrawable != null) {
                            mAudioPlayIndicator.setImageDrawable(mGifAudioDrawable);
                        }

                        mAudioPlayer.playAudio(mAudioFilePath, new AudioPlayer.PlayListener() {
                            @Override
                            public void onPlayFinished() {
                                mAudioPlayIndicator.setImageDrawable(mStaticAudioDrawable);
                            }

                            @Override
                            public void onPlayError() {
                                // A playback error also throws the recording away, so the panel
                                // returns to the press-to-record state and mHasAudio is cleared.
                                ToastUtils.showMessage(getActivity(), getString(R.string.play_error));

                                mAudioFilePath = null;
                                mRecordTime = "";
                                updateAudioUi(STATUS_AUDIO_INIT);
                            }
                        });
                    }
                }
                break;
            case R.id.layout_net_video:
                //网络视频
                updateVideoUi(STATUS_VIDEO_UPLOAD);

                break;
            case R.id.layout_local_video:
                //本地视频
                Intent intentVideo = new Intent(getActivity(), SelectVideoActivity.class);
                startActivity(intentVideo);

                break;
            case R.id.btn_back:
                updateVideoUi(STATUS_VIDEO_INIT);

                break;
            case R.id.btn_confirm:
                // Validation comes from the link field's afterTextChanged; mCurrentType then picks
                // the lookup. Two types use the club video request, TYPE_YOUKU uses its own
                // request, and TYPE_QQ is built locally without a network call.
                if (mCurrentUploadUrlValidated) {
                    // 上传网络视频
                    if (mCurrentType == UrlUtils.TYPE_SOHU || mCurrentType == UrlUtils.TYPE_TUDOU) {
                        // 俱乐部视频地址
                        doClubVideoRequest();
                    } else if (mCurrentType == UrlUtils.TYPE_YOUKU) {
                        doYoukuVideoInfoRequest();
                    } else if (mCurrentType == UrlUtils.TYPE_QQ) {
                        // 腾讯视频播放
                        handleTencentVideoUrl();
                    }
                } else {
                    ToastUtils.showMessage(getActivity(), getString(R.string.wrong_video_url));
                }

                break;
            case R.id.iv_video_content:
                // 播放视频
                if (mVideoType == 100) {
                    // 网络视频
                    Intent intent = new Intent(getActivity(), PlayWebVideoActivity.class);
                    // Adds a scheme when the stored address has none. The field itself is changed,
                    // so the address later sent to the listener carries the prefix too.
                    if (!mRealUploadUrl.startsWith("http")) {
                        mRealUploadUrl = "http://" + mRealUploadUrl;
                    }
                    intent.putExtra("video_url", mRealUploadUrl);
                    startActivity(intent);
                } else {
                    Intent intentShowVideo = new Intent(getActivity(), ShowVideoActivity.class);
                    intentShowVideo.putExtra("type", ShowVideoActivity.KEY_FROM_PUBLISH);
                    // The video is handed over through the GetPhotoListUtils singleton rather than
                    // the intent, and must be set before the activity starts.
                    GetPhotoListUtils.getInstance().setSelectedVideoPhoto(mVideoPhoto);
                    startActivity(intentShowVideo);
                }
                break;
            case R.id.iv_delete_video:
                // Removing the video resets the panel to source selection and clears the video
                // fields and mHasVideo.
                updateVideoUi(STATUS_VIDEO_INIT);
                break;
            default:
                break;
        }
    }

    private void doClubVideoRequest() {
        // The first argument is one of two source strings, chosen by whether mCurrentType is
        // TYPE_SOHU; any other type that reaches here gets the second string.
        Request videoInfoRequest = OkRequestFactory.getClubVideoInfoRequest(mCurrentType ==
                UrlUtils.TYPE_SOHU ? "sohu" : "tudou", mCurrentUploadUrl);

        // Shown before the call is enqueued; each path through the callbacks below dismisses it.
        mLoadingDialog.show();

        // enqueue delivers these callbacks on an OkHttp background thread, so results are applied
        // through mHandler.
        OkHttpUtils.enqueue(videoInfoRequest, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mLoadingDialog.dismiss();
                mHandler.post(mVideoUploadFailedTask);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                mLoadingDialog.dismiss();
                if (!response.isSuccessful()) {
                    mHandler.post(mVideoUploadFailedTask);
                    return;
                }

                try {
                    String result = response.body().string();
                    final VideoInfo info;
                    // For TYPE_TUDOU the VideoInfo sits inside VideoResult.data; for the other
                    // type the body is parsed as VideoInfo directly. A null VideoResult makes the
                    // .data read throw, which the catch below turns into the failure toast.
                    if (mCurrentType == UrlUtils.TYPE_TUDOU) {
                        VideoResult videoResult = mGson.fromJson(result, VideoResult.class);
                        info = videoResult.data;
                    } else {
                        info = mGson.fromJson(result, VideoInfo.class);
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread. A usable result needs both a cover and a
                            // play address; otherwise only the failure toast is shown and the
                            // panel stays on link entry.
                            if (info == null || TextUtils.isEmpty(info.imageUrl) || TextUtils.isEmpty(info.playUrl)) {
                                onVideoUploadFailed();
                                return;
                            }

                            // Keeps the whole parsed info as JSON for the listener's videoInfo
                            // argument.
                            mVideoInfo = mGson.toJson(info);

                            // mVideoType is set before the preview state is applied.
                            // mRealUploadUrl is filled right after, still on the main thread and
                            // before any tap on the preview can read it.
                            mVideoType = 100;
                            updateVideoUi(STATUS_VIDEO_PREVIEW);

                            mRealUploadUrl = info.playUrl;

                            Picasso.with(getActivity()).load(info.imageUrl).into(mVideoFrameImageView);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.post(mVideoUploadFailedTask);
                }
            }
        });
    }

    /**
     * Looks up the link's id and cover, then builds a VideoInfo itself from those, unlike the club
     * request, which uses the server's VideoInfo as returned.
     */
    private void doYoukuVideoInfoRequest() {
        Request youkuVideoRequest = OkRequestFactory.getYoukuVideoInfoRequest(mCurrentUploadUrl);
        mLoadingDialog.show();
        OkHttpUtils.enqueue(youkuVideoRequest, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mLoadingDialog.dismiss();
                mHandler.post(mVideoUploadFailedTask);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                mLoadingDialog.dismiss();
                if (!response.isSuccessful()) {
                    mHandler.post(mVideoUploadFailedTask);
                    return;
                }

                try {
                    String result = response.body().string();
                    final YoukuVideoInfo info = mGson.fromJson(result, YoukuVideoInfo.class);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Both the id (needed to build the play address) and a cover are
                            // required; otherwise only the failure toast is shown.
                            if (info == null || TextUtils.isEmpty(info.id) || TextUtils.isEmpty(info.imageUrl)) {
                                onVideoUploadFailed();
                                return;
                            }

                            mVideoType = 100;
                            updateVideoUi(STATUS_VIDEO_PREVIEW);

                            // The play address is a fixed embed prefix followed by info.id.
                            mRealUploadUrl = "http://player.youku.com/embed/" + info.id;

                            VideoInfo videoInfo = new VideoInfo();
                            videoInfo.playUrl = mRealUploadUrl;
                            videoInfo.imageUrl = info.imageUrl;
                            // The type string stored in the JSON tells the receiver which player
                            // the address belongs to.
                            videoInfo.type = "youku";

                            mVideoInfo = mGson.toJson(videoInfo);

                            Picasso.with(getActivity()).load(info.imageUrl).into(mVideoFrameImageView);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.post(mVideoUploadFailedTask);
                }
            }
        });
    }

    /**
     * Needs no network call: everything after the first "vid=" in the validated link is taken as
     * the id. For example, a link ending in "?vid=abc123" yields "abc123". The cover is the fixed
     * TENCENT_VIDEO_COVER_URL.
     */
    private void handleTencentVideoUrl() {
        int index = mCurrentUploadUrl.indexOf("vid=");
        String vid = mCurrentUploadUrl.substring(index + 4, mCurrentUploadUrl.length());

        // The id is appended to a fixed player address, followed by two fixed query parameters.
        mRealUploadUrl = "http://v.qq.com/iframe/player.html?vid=" + vid + "&tiny=0&auto=1";

        mVideoType = 100;
        updateVideoUi(STATUS_VIDEO_PREVIEW);

        VideoInfo videoInfo = new VideoInfo();
        videoInfo.imageUrl = TENCENT_VIDEO_COVER_URL;
        videoInfo.type = "tencent";
        videoInfo.playUrl = mRealUploadUrl;

        mVideoInfo = mGson.toJson(videoInfo);

        Picasso.with(getActivity()).load(TENCENT_VIDEO_COVER_URL).into(mVideoFrameImageView);
    }

    /**
     * Requires the video panel to be inflated, since it touches its views without null checks.
     */
    private void updateVideoUi(int status) {
        switch (status) {
            case STATUS_VIDEO_INIT:
                // INIT clears the link field, the preview image and every video field.
                // checkDataUpdated runs after mHasVideo is cleared, so the send button reflects
                // the removal.
                mRealUploadUrl = "";

                mUploadVideoEditText.setText("");

                mUploadVideoLayout.setVisibility(View.GONE);
                mVideoSelectTypeLayout.setVisibility(View.VISIBLE);
                mPlayVideoLayout.setVisibility(View.GONE);
                mVideoFrameImageView.setImageDrawable(null);

                mHasVideo = false;
                mVideoIndicator.setVisibility(View.INVISIBLE);
                checkDataUpdated();

                mVideoType = 0;
                mVideoInfo = "";
                mVideoPhoto = null;
                break;
            case STATUS_VIDEO_UPLOAD:
                // Only switches views. PREVIEW likewise leaves mVideoType, mRealUploadUrl and
                // mVideoInfo to its callers, which set them around the call.
                mRealUploadUrl = "";
                mVideoSelectTypeLayout.setVisibility(View.GONE);
                mUploadVideoLayout.setVisibility(View.VISIBLE);
                break;
            case STATUS_VIDEO_PREVIEW:
                mVideoSelectTypeLayout.setVisibility(View.GONE);
                mPlayVideoLayout.setVisibility(View.VISIBLE);
                mUploadVideoLayout.setVisibility(View.GONE);

                mHasVideo = true;
                mVideoIndicator.setVisibility(View.VISIBLE);
                checkDataUpdated();
                break;
            default:
                break;
        }
    }

    private void onVideoUploadFailed() {
        // Always run on the main thread, either posted through mVideoUploadFailedTask or called
        // from a posted runnable.
        ToastUtils.showMessage(getActivity(), getString(R.string.upload_failed));
    }


    // 开始录音
    private boolean startRecord() {
        // Returns whatever the recorder's startRecord returns; the touch handler only enters the
        // recording state when it is true. The listener below resolves the race between a quick
        // release and a late start.
        if (mAudioRecorder == null) {
            mAudioRecorder = new AudioRecorder(getActivity());
            // A 1000 ms interval matches handleTime, which shows whole seconds only.
            mAudioRecorder.setUpdateInterval(1000);
        }

        return mAudioRecorder.startRecord(new AudioRecorder.OnAudioRecordListener() {
            @Override
            public void onRecordStart(String filePath) {
                // If the finger was lifted before recording began (mPendingStop), or a stop
                // already happened, recording is stopped at once. mDisableTouch then blocks
                // touches until 500 ms after the finish or failure callback.
                if (!mPendingStop && !mStopped) {
                    mAudioRecordStatus = STATUS_RECORD_STARTED;
                    mRecordAudioIndicator.startAnimation();
                } else {
                    mDisableTouch = true;
                    mAudioRecorder.stopRecording();
                }
            }

            @Override
            public void onTimeUpgrade(long duration) {
                // The visible timer counts down while mRecordTime keeps the elapsed time. With
                // duration 12500, 47500 ms remain, so the view shows "47“" and mRecordTime becomes
                // "12“".
                String currentTime = handleTime(RECORD_MAX_DURATION - duration, true);
                mRecordTime  = handleTime(duration, false);

                mRecordAudioTimeTextView.setText(currentTime);

                // Enforces the 60 s cap; the stop then arrives as onRecordFinished like a normal
                // release.
                if (duration >= RECORD_MAX_DURATION) {
                    mAudioRecorder.stopRecording();
                }
            }

            @Override
            public void onRecordFinished(String filePath, long duration) {
                // Returns to the idle state first, so a new ACTION_DOWN is accepted once the 500
                // ms lock below ends.
                mAudioRecordStatus = STATUS_RECORD_UNSTARTED;
                mPendingStop = false;
                mStopped = true;
                // 保持500ms的录音禁止状态
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDisableTouch = false;
                    }
                }, 500);

                // Recordings under one second are discarded: the path is not stored and the panel
                // returns to press-to-record.
                if (duration < 1000) {
                    // 时间过短
                    ToastUtils.showMessage(getActivity(), getString(R.string.record_time_too_short));
                    updateAudioUi(STATUS_AUDIO_INIT);
                } else {
                    // Storing the path before updateAudioUi(PLAY) matters, because the play tap
                    // checks mAudioFilePath.
                    mAudioFilePath = filePath;

                    mRecordAudioIndicator.stopAnimation();

                    updateAudioUi(STATUS_AUDIO_PLAY);
                }
            }

            @Override
            public void onRecordFailed(Exception e, long duration) {
                // Same reset as a finish, but any partial file is dropped and a failure toast is
                // shown.
                mAudioRecordStatus = STATUS_RECORD_UNSTARTED;
                mStopped = true;
                ToastUtils.showMessage(getActivity(), getString(R.string.record_failed));
                updateAudioUi(STATUS_AUDIO_INIT);

                mRecordAudioIndicator.stopAnimation();

                mPendingStop = false;
                // 保持500ms的录音禁止状态
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDisableTouch = false;
                    }
                }, 500);
            }
        });
    }

    // 初始化图片布局
    private void initPicLayout() {
        // On first inflation the add tile is appended and the grid is bound to the shared list.
        // The adapter and the fragment then work on the same List object.
        if (mPicGridView == null) {
            mPicGridView = (GridView) mPicStub.inflate();

            mSelectedPhotoList.add(new Photo(R.drawable.ic_add));
            mImageAdapter = new SelectedImageAdapter(getActivity(), mSelectedPhotoList);
            mImageAdapter.setOnPhotoDeletedListener(this);
            mPicGridView.setAdapter(mImageAdapter);
            mPicGridView.setOnItemClickListener(this);
        } else {
            mPicGridView.setVisibility(View.VISIBLE);
        }

        // With only the add tile present (size 1), the picker opens immediately; with photos
        // already chosen, the grid is just shown.
        if (mSelectedPhotoList.size() <= 1) {
            Intent intent = new Intent(getActivity(), SelectPhotoActivity.class);
            startActivity(intent);
        }
    }

    // 初始化录音布局
    private void initAudioLayout() {
        // Inflates the audio panel once and installs the press-and-hold recording handler on the
        // whole panel.
        if (mAudioLayout == null) {
            mAudioLayout = mAudioStub.inflate();

            mRecordAudioIndicator = (CommAudioIndicator) mAudioLayout.findViewById(R.id.recording_indicator);
            mRecordAudioTimeTextView = (TextView) mAudioLayout.findViewById(R.id.tv_recorded_time);
            mRecordAudioImageView = (ImageView) mAudioLayout.findViewById(R.id.iv_record);
            mRecordHintTextView = (TextView) mAudioLayout.findViewById(R.id.tv_hint);

            mAudioTimeTextView = (TextView) mAudioLayout.findViewById(R.id.tv_time);
            mAudioPlayIndicator = (GifImageView) mAudioLayout.findViewById(R.id.iv_gif_audio);

            mPlayAudioLayout = mAudioLayout.findViewById(R.id.layout_play_audio);
            mRecordAudioLayout = mAudioLayout.findViewById(R.id.layout_audio_record);
            mAudioClearView = (ImageView) mAudioLayout.findViewById(R.id.iv_close);

            mStaticAudioDrawable = getResources().getDrawable(R.drawable.ic_audio_static);
            mGifAudioDrawable = GifDrawable.createFromResource(getResources(), R.raw.ic_audio);
            // The gif is checked for null before use here and again when playback starts.
            if (mGifAudioDrawable != null) {
                mGifAudioDrawable.setLoopCount(65535);
            }

            mAudioClearView.setOnClickListener(this);
            mPlayAudioLayout.setOnClickListener(this);
            // Recording follows the gesture: DOWN starts it, UP or CANCEL stops it, and moving
            // past the left or top edge also stops it.
            mAudioLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches are ignored while a recording exists (PLAY state) and during the 500
                    // ms lock after a stop.
                    if (mAudioStatus == STATUS_AUDIO_PLAY || mDisableTouch) {
                        return false;
                    }

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Rejects a new press while a recording is starting or running, or
                            // while a stop is still pending.
                            if (mAudioRecordStatus != STATUS_RECORD_UNSTARTED
                                    || mPendingStop) {
                                return false;
                            }
                            mHasActionDown = true;
                            mStopped = false;
                            // Returning true only when recording started keeps this view receiving
                            // MOVE and UP for the gesture. A failed start breaks out and returns
                            // false, so the rest of the gesture is not delivered here.
                            boolean recorded = startRecord();
                            if (recorded) {
                                updateAudioUi(STATUS_AUDIO_RECORD);
                                mAudioRecordStatus = STATUS_RECORD_STARTING;
                                return true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            stopRecord();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Only negative coordinates are checked, so sliding past the left or
                            // top edge stops recording, while sliding past the right or bottom
                            // edge does not.
                            if (event.getX() < 0 || event.getY() < 0) {
                                stopRecord();
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            stopRecord();
                            break;
                        default:
                            break;
                    }

                    return false;
                }
            });
        } else {
            mAudioLayout.setVisibility(View.VISIBLE);
        }
    }

    // 初始化录像布局
    private void initVideoLayout() {
        // Inflates the video panel once, then wires its source buttons, link field, confirm and
        // back buttons, preview and delete button to onClick.
        if (mVideoLayout == null) {
            mVideoLayout = mVideoStub.inflate();

            mVideoSelectTypeLayout = mVideoLayout.findViewById(R.id.layout_select_type);
            mNetVideoLayout = mVideoLayout.findViewById(R.id.layout_net_video);
            mLocalVideoLayout = mVideoLayout.findViewById(R.id.layout_local_video);

            mUploadVideoLayout = mVideoLayout.findViewById(R.id.layout_upload);
            mUploadTitleTextView = (TextView) mVideoLayout.findViewById(R.id.tv_upload_title);
            mUploadVideoEditText = (EditText) mVideoLayout.findViewById(R.id.et_video_url);
            mCancelButton = mVideoLayout.findViewById(R.id.btn_back);
            mConfirmButton = mVideoLayout.findViewById(R.id.btn_confirm);

            mPlayVideoLayout = mVideoLayout.findViewById(R.id.layout_video);
            mVideoFrameImageView = (ImageView) mVideoLayout.findViewById(R.id.iv_video_content);
            mPlayVideoView = (CommTextView) mVideoLayout.findViewById(R.id.tv_play);
            mDeleteVideoButton = mVideoLayout.findViewById(R.id.iv_delete_video);

            String firstLine = getString(R.string.net_video_first);
            String secondLine = getString(R.string.net_video_second);
            SpannableString span = new SpannableString(firstLine + secondLine);
            // Only the first line of the title gets the secondary text color; the second keeps the
            // view's default.
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.comm_second_text)), 0, firstLine.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            mUploadTitleTextView.setText(span);
            mPlayVideoView.setText("\ue913");

            mNetVideoLayout.setOnClickListener(this);
            mLocalVideoLayout.setOnClickListener(this);

            mCancelButton.setOnClickListener(this);
            mConfirmButton.setOnClickListener(this);

            mVideoFrameImageView.setOnClickListener(this);

            mDeleteVideoButton.setOnClickListener(this);

            // Swaps the field background to show focus.
            mUploadVideoEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        mUploadVideoEditText.setBackgroundResource(R.drawable.shape_video_edit_selected);
                    } else {
                        mUploadVideoEditText.setBackgroundResource(R.drawable.shape_video_edit_unselected);
                    }
                }
            });
            mUploadVideoEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Re-validates on every edit. The confirm button is restyled to match, and
                    // mCurrentUploadUrl holds the text only while it is accepted.
                    mCurrentType = UrlUtils.getVideoType(s.toString());
                    mCurrentUploadUrlValidated = mCurrentType != -1;

                    if (mCurrentUploadUrlValidated) {
                        mConfirmButton.setBackgroundResource(R.drawable.shape_video_confirm_selected);
                        ((TextView)mConfirmButton).setTextColor(getResources().getColor(R.color.white));
                        mCurrentUploadUrl = s.toString();
                    } else {
                        mConfirmButton.setBackgroundResource(R.drawable.shape_video_confirm_unselected);
                        mCurrentUploadUrl = "";
                        ((TextView)mConfirmButton).setTextColor(getResources().getColor(R.color.comm_second_text));
                    }
                }
            });
        } else {
            mVideoLayout.setVisibility(View.VISIBLE);
        }
    }

    // 初始化标签布局
    private void initTagLayout() {
        if (mTagLayout == null) {
            // Inflated hidden. requestTagInfo calls this before any tag tap to reach the flow
            // layout, and a later call from a tap or from checkTagSelected takes the else branch
            // and shows it.
            mTagLayout = mTagStub.inflate();
            mTagLayout.setVisibility(View.GONE);

            mTagStateLayout = mTagLayout.findViewById(R.id.layout_state);
            mTagStateImageView = (ImageView) mTagLayout.findViewById(R.id.iv_state);
            mTagStateTextView = (TextView) mTagLayout.findViewById(R.id.tv_state);
            mTagFlowLayout = (CommFlowLayout) mTagLayout.findViewById(R.id.layout_flow);
            mTagScrollView = mTagLayout.findViewById(R.id.layout_tag_scroll);

            // Toggles a tag on tap. With MAX_TAG_NUM (3) already chosen, tapping an unchosen tag
            // only shows a toast, while tapping a chosen one still removes it.
            mTagFlowLayout.setOnItemClickListener(new CommFlowLayout.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Tag tag = mTagList.get(position);
                    if (!tag.selected) {
                        if (mSelectedTagList.size() == MAX_TAG_NUM) {
                            ToastUtils.showMessage(getActivity(), getString(R.string.max_tag));
                            return;
                        }
                        mSelectedTagList.add(tag);
                    } else {
                        mSelectedTagList.remove(tag);
                    }

                    // The flag is flipped after the list is updated, so the check above reads the
                    // tag's state before the tap.
                    tag.selected = !tag.selected;
                    mTagAdapter.notifyDataChanged(position);

                    // Only the indicator and mHasTag change; tags do not affect mCanSend.
                    if (mSelectedTagList.size() > 0) {
                        mHasTag = true;
                        mTagIndicator.setVisibility(View.VISIBLE);
                    } else {
                        mHasTag = false;
                        mTagIndicator.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else {
            mTagLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initEmojiLayout() {
        // The emoji panel is bound only if bindEditText ran before the panel was first opened; a
        // later bind is not passed on to it.
        if (mEmojiLayout == null) {
            mEmojiLayout = (CommEmojiPanel) mEmojiStub.inflate();
            if (mBindedEditText != null) {
                mEmojiLayout.bindEditText(mBindedEditText);
            }
        } else {
            mEmojiLayout.setVisibility(View.VISIBLE);
        }
    }

    // 底部按钮状态改变
    private void changeButtonSelected(int position) {
        // Does nothing when the same toggle is tapped again. Otherwise it recolors every icon,
        // hides the previous panel and records the new position.
        if (mCurrentPosition != position) {
            for (int i = 0; i < this.mSelectableViewArray.length; i++) {
                if (position == i) {
                    mSelectableViewArray[i].setTextColor(getResources().getColor(R.color.comm_bridge_color));
                } else {
                    mSelectableViewArray[i].setTextColor(getResources().getColor(R.color.comm_second_text));
                }
            }

            // The previous panel is non-null here because it was inflated by the init call that
            // followed the earlier switch.
            if (mCurrentPosition == POSITION_PIC) {
                mPicGridView.setVisibility(View.GONE);
            } else if (mCurrentPosition == POSITION_AUDIO) {
                mAudioLayout.setVisibility(View.GONE);
                // Leaving the audio panel stops any playback so audio does not continue with its
                // controls hidden.
                if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                    mAudioPlayIndicator.setImageDrawable(mStaticAudioDrawable);
                    mAudioPlayer.stopPlay();
                }
            } else if (mCurrentPosition == POSITION_VIDEO) {
                mVideoLayout.setVisibility(View.GONE);
            } else if (mCurrentPosition == POSITION_TAG) {
                mTagLayout.setVisibility(View.GONE);
            } else if (mCurrentPosition == POSITION_EMOJI) {
                mEmojiLayout.setVisibility(View.GONE);
            }
            mCurrentPosition = position;
        }
    }

    // 图片点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An element with resId != -1 is treated as the add tile; any other element is a chosen
        // photo.
        Photo photo = mSelectedPhotoList.get(position);
        if (photo.resId != -1) {
            // 点击添加照片
            Intent intent = new Intent(getActivity(), SelectPhotoActivity.class);
            // 重新添加照片
            if (mSelectedPhotoList.size() > 1) {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < mSelectedPhotoList.size() - 1; i++) {
                    list.add(mSelectedPhotoList.get(i).localUri);
                }
                GetPhotoListUtils.getInstance().setSelectedPhotoList(list);
                intent.putExtra("re_add", true);
            }
            startActivity(intent);
        } else {
            // 点击查看大图
            List<String> list = new ArrayList<>();
            for (int i = 0; i < mSelectedPhotoList.size() - 1; i++) {
                list.add(mSelectedPhotoList.get(i).localUri);
            }

            GetPhotoListUtils.getInstance().setSelectedPhotoList(list);

            Intent intent = new Intent(getActivity(), ShowPhotosActivity.class);
            intent.putExtra("type", ShowPhotosActivity.KEY_FROM_PUBLISH);
            intent.putExtra("current_num", position);

            startActivity(intent);
        }
    }

    private void requestTagInfo() {
        // Tags are requested only when a forum id was given; failures are ignored, so the tag row
        // is left as it was.
        if (!TextUtils.isEmpty(mForumId)) {
            ClubApi.getHttpClient().getService(ClubService.class).getTags(mForumId).enqueue(new ResultCallback<List<Tag>>() {
                @Override
                protected void onSuccess(List<Tag> data) {
                    if (data == null || data.size() == 0) {
                        return;
                    }

                    mTagList = new ArrayList<>();
                    for (int i = 0; i < data.size(); i++) {
                        Tag tag = data.get(i);
                        // Skips tags that are unused, locked, or whose tagId is "ORDINARY";
                        // everything else can be chosen.
                        if (!tag.isUsed || tag.isLocked || tag.tagId.equals("ORDINARY")) {
                            continue;
                        }

                        mTagList.add(tag);
                    }

                    // Nothing in the tag UI changes when every tag was filtered out.
                    if (mTagList.size() > 0) {
                        initTagLayout();
                        mTagSelectLayout.setVisibility(View.VISIBLE);

                        // The adapter is set after initTagLayout, because that call assigns
                        // mTagFlowLayout.
                        mTagAdapter = new FlowTagAdapter(getActivity(), mTagList);
                        mTagFlowLayout.setAdapter(mTagAdapter);

                        updateTagUi(STATUS_TAG_LOAD_SUCCESS);

                        // Options are fetched only after usable tags exist, since the default
                        // selection below searches mTagList.
                        ClubApi.getHttpClient().getService(ClubService.class).getTagOption(mForumId)
                                .enqueue(new ResultCallback<TagOption>() {
                                    @Override
                                    protected void onSuccess(TagOption data) {
                                        if (data == null) {
                                            return;
                                        }

                                        // When true, checkTagSelected blocks sending until a tag
                                        // is chosen.
                                        mNeedTagToSend = data.needChooseToSend;

                                        // Preselects the first tag whose id equals defaultTagId;
                                        // position stays -1 if none matches.
                                        if (data.selectDefault) {
                                            int position = -1;
                                            for (int i = 0; i < mTagList.size(); i++) {
                                                Tag tag = mTagList.get(i);
                                                if (tag.tagId.equals(data.defaultTagId)) {
                                                    tag.selected = true;
                                                    position = i;
                                                    mSelectedTagList.add(tag);
                                                    break;
                                                }
                                            }

                                            mTagAdapter.notifyDataChanged(position);

                                            // 默认标签不在可选标签里时，没有选中标签
                                            if (position != -1) {
                                                mHasTag = true;
                                                mTagIndicator.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                });
                    }
                }

                @Override
                protected void onRequestFailure(Throwable t) {

                }

                @Override
                protected void onResponseFailure(ResponseBody responseBody) {

                }
            });
        }
    }

    // 切换标签状态
    private void updateTagUi(int status) {
        // Requires the tag panel to be inflated, since the state views come from it.
        mTagStatus = status;

        switch (status) {
            case STATUS_TAG_LOADING:
                mTagStateTextView.setText(getString(R.string.tag_loading));
                mTagStateImageView.setImageResource(R.drawable.ic_tag_loading);
                break;
            case STATUS_TAG_LOAD_FAILED:
                mTagStateImageView.setImageResource(R.drawable.ic_tag_load_failed);
                mTagStateTextView.setText(getString(R.string.tag_load_failed));
                break;
            case STATUS_TAG_LOAD_SUCCESS:
                // On success the loading and failure state view is replaced by the scrolling tag
                // list.
                mTagStateLayout.setVisibility(View.GONE);
                mTagScrollView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Call before the emoji panel is first opened so it can be bound to this field. Each call adds
     * a new watcher.
     */
    public void bindEditText(EditText editText) {
        this.mBindedEditText = editText;
        this.mBindedEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text clears mHasContent; checkDataUpdated then updates the send button.
                mContent = s.toString();

                if (TextUtils.isEmpty(mContent)) {
                    mHasContent = false;
                } else {
                    mHasContent = true;
                }

                checkDataUpdated();
            }
        });
    }

    // 切换录音状态的ui
    private void updateAudioUi(int status) {
        // Requires the audio panel to be inflated. INIT and PLAY also set mHasAudio and call
        // checkDataUpdated; RECORD does neither.
        this.mAudioStatus = status;

        switch (status) {
            case STATUS_AUDIO_INIT:
                mPlayAudioLayout.setVisibility(View.GONE);
                mRecordAudioLayout.setVisibility(View.VISIBLE);
                mRecordAudioIndicator.setVisibility(View.INVISIBLE);
                mRecordAudioTimeTextView.setVisibility(View.INVISIBLE);

                mRecordAudioImageView.setImageResource(R.drawable.audio_unclicked);
                mRecordHintTextView.setText(getString(R.string.press_start_record));

                mHasAudio = false;
                mAudioIndicator.setVisibility(View.INVISIBLE);

                mRecordAudioIndicator.reset();
                checkDataUpdated();
                break;
            case STATUS_AUDIO_RECORD:
                mRecordAudioIndicator.setVisibility(View.VISIBLE);
                mRecordAudioTimeTextView.setVisibility(View.VISIBLE);
                // Shows the full 60 s before the first tick from onTimeUpgrade replaces it.
                mRecordAudioTimeTextView.setText("60“");

                mRecordAudioImageView.setImageResource(R.drawable.audio_clicked);
                mRecordHintTextView.setText(getString(R.string.drop_stop_record));

                mRecordAudioIndicator.reset();
                break;
            case STATUS_AUDIO_PLAY:
                mAudioPlayIndicator.setImageDrawable(mStaticAudioDrawable);
                mPlayAudioLayout.setVisibility(View.VISIBLE);
                mRecordAudioLayout.setVisibility(View.GONE);

                mAudioTimeTextView.setText(mRecordTime);

                mHasAudio = true;
                mAudioIndicator.setVisibility(View.VISIBLE);
                mRecordAudioIndicator.reset();
                checkDataUpdated();
                break;
            default:
                break;
        }
    }

    /**
     * Meant for the host's pause. An active recording is stopped and reaches onRecordFinished as
     * usual, and playback is stopped.
     */
    public void onActivityPause() {
        if (mAudioRecordStatus == STATUS_RECORD_STARTED) {
            mAudioRecorder.stopRecording();
        }

        if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
            mAudioPlayer.stopPlay();
        }
    }

    /**
     * Formats milliseconds as whole seconds. The countdown at exactly 60 gives "60”"; under 60 it
     * gives the number plus "“", for example 7000 gives "7“". From 60 up it gives minutes and
     * zero-padded seconds, for example 65000 gives "1'05”".
     */
    private String handleTime(long duration, boolean decreased) {
        int second = (int) (duration / 1000);

        String time;

        if (decreased && second == 60) {
            time = "60”";
        } else if (second < 60) {
            time = second + "“";
        } else {
            int min = second / 60;
            int sec = second % 60;

            if (sec < 10) {
                time = min + "'0" + sec + "”";
            } else {
                time = min + "'" + sec + "”";
            }
        }

        return time;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelected(SureImgEvent event) {

        if (event.imgList != null && event.imgList.size() != 0) {
            mSelectedPhotoList.clear();
            for (int i = 0; i < event.imgList.size(); i++) {
                mSelectedPhotoList.add(new Photo(event.imgList.get(i)));
            }

            mSelectedPhotoList.add(new Photo(R.drawable.ic_add));
            // Relies on the picture panel being inflated, since mImageAdapter is created there,
            // and the picker is only opened from that panel.
            mImageAdapter.notifyDataSetChanged();

            checkHasImage();
        }
    }

    public void setOnSendListener(OnSendListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onPhotoDeleted() {
        checkHasImage();
    }

    private void checkHasImage() {
        // The add tile always counts as one element, so two or more elements mean at least one
        // photo.
        mHasPhoto = mSelectedPhotoList.size() > 1;

        if (mHasPhoto) {
            mImageIndicator.setVisibility(View.VISIBLE);
        } else {
            mImageIndicator.setVisibility(View.INVISIBLE);
        }

        checkDataUpdated();
    }

    private void checkDataUpdated() {
        // Any one source of content enables sending. For example, text cleared but one photo left
        // still leaves mCanSend true.
        mCanSend = mHasContent || mHasPhoto || mHasAudio || mHasVideo;

        if (mCanSend) {
            ((TextView)mSendButton).setTextColor(getResources().getColor(R.color.comm_main_text));
            mSendButton.setBackgroundResource(R.drawable.comm_send_clickable);
        } else {
            ((TextView)mSendButton).setTextColor(getResources().getColor(R.color.comm_second_text));
            mSendButton.setBackgroundResource(R.drawable.comm_send);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSelected(SureVideoEvent event) {
        if (event == null) {
            return;
        }

        mVideoPhoto = event.videoPhoto;
        if (mVideoPhoto == null) {
            updateVideoUi(STATUS_VIDEO_INIT);
        } else {
            mVideoType = 200;
            updateVideoUi(STATUS_VIDEO_PREVIEW);

            mRealUploadUrl = mVideoPhoto.videoPath;
            // The thumbnail is loaded from the video file path using ImageLoader's VIDEO type.
            ImageLoader.getInstance().loadImage(mVideoPhoto.videoPath, mVideoFrameImageView, ImageLoader.PhotoType
                    .VIDEO);
        }
    }

    /**
     * Returns false only when the forum requires a tag and none is chosen; in that case it also
     * opens the tag panel and shows a toast.
     */
    public boolean checkTagSelected() {
        if (mNeedTagToSend && mSelectedTagList.size() == 0) {
            changeButtonSelected(POSITION_TAG);
            initTagLayout();
            ToastUtils.showMessage(getActivity(), getString(R.string.choose_tag_to_send));
            return false;
        } else {
            return true;
        }
    }

    private void stopRecord() {
        // Acts once per press, since mHasActionDown is cleared at the end. If the recorder has not
        // started yet, mPendingStop makes onRecordStart stop it as soon as it begins.
        if (mHasActionDown) {
            if (mAudioRecorder.isRecording()) {
                mDisableTouch = true;
                mAudioRecorder.stopRecording();
            } else {
                // 录音还未开始，标记为待停止
                mPendingStop = true;
            }

            mHasActionDown = false;
        }
    }


    /**
     * photoList excludes the add tile. uploadUrl and videoInfo describe the video, and type is 0,
     * 100 or 200 as in mVideoType. audioFilePath is null when no recording is kept.
     */
    public interface OnSendListener {
        void onSendClick(List<Tag> tagList, String content, List<Photo> photoList, String uploadUrl,
                         String audioFilePath, int type, String videoInfo);
    }
}
