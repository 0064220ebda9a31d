/*
 * Runs the anchor side of a live broadcast: it previews the camera, creates a stream, opens a chat
 * room and pushes video to the returned push URL. On creation it logs in to the chat client, loads
 * the owner's profile, checks camera and audio permissions and configures the recorder. Pressing
 * start chains three async steps: createLive gets push and play URLs, createChatRoom registers a
 * room with the backend and joins it, and startRecorder begins pushing. mMediaRecorder is shared
 * by the surface callbacks, the pause/resume pair and the gesture handlers. mPreviewSurface and
 * isRecording decide whether a resume re-prepares and re-pushes.
 */
package com.sohu.kuaizhan.wrapper.live;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.live.CreateLiveListener;
import com.duanqu.qupai.live.LiveService;
import com.duanqu.qupai.logger.DataStatistics;
import com.duanqu.qupai.sdk.qupailiverecord.event.DQLiveEvent;
import com.duanqu.qupai.sdk.qupailiverecord.event.DQLiveEventResponse;
import com.duanqu.qupai.sdk.qupailiverecord.event.DQLiveEventSubscriber;
import com.duanqu.qupai.sdk.qupailiverecord.live.DQLiveMediaRecorder;
import com.duanqu.qupai.sdk.qupailiverecord.live.DQLiveMediaRecorderFactory;
import com.duanqu.qupai.sdk.qupailiverecord.live.DQLiveRecordReporter;
import com.duanqu.qupai.sdk.qupailiverecord.live.OnLiveRecordErrorListener;
import com.duanqu.qupai.sdk.qupailiverecord.live.OnNetworkStatusListener;
import com.duanqu.qupai.sdk.qupailiverecord.live.OnRecordStatusListener;
import com.duanqu.qupai.sdk.qupailiverecord.model.DQLiveWatermark;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.NetUtils;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.model.UserOtherInfo;
import com.sohu.kuaizhan.wrapper.live.Auth.MD5;
import com.sohu.kuaizhan.wrapper.live.common.Constant;
import com.sohu.kuaizhan.wrapper.live.data.model.LiveRoomModel;
import com.sohu.kuaizhan.wrapper.live.widget.EaseImageView;
import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;
import com.sohu.kuaizhan.wrapper.utils.StringUtils;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class StartLiveActivity extends LiveBaseActivity implements View.OnClickListener {


    private static final String TAG = StartLiveActivity.class.getSimpleName();

    private Toolbar toolbar;

    public StartLiveActivity() {
    }

    private String userName;
    /**
     * Recorder settings passed to every prepare call. "camera-facing" is updated by switchCam, so
     * the next prepare uses the camera currently selected.
     */
    private Map<String, Object> mConfigure = new HashMap();
    private int cameraFrontFacing;
    private Button startBtn;
    boolean isStarted;
    private ImageView closeImg;
    private ViewStub liveEndLayout;
    private ImageView switchCam;
    private EaseImageView userAvatar;
    private TextView usernameView;
    private DQLiveWatermark mWatermark;
    private int resolution;
    private boolean screenOrientation;
    private DQLiveMediaRecorder mMediaRecorder;
    /**
     * Set once startRecorder runs and never cleared. onPause and onSessionAttach use it to stop
     * the stream and to resume it after the session reattaches.
     */
    private boolean isRecording = false;
    /**
     * Holds the surface only between surfaceCreated and surfaceDestroyed. onResume checks it for
     * null so it never prepares against a surface that is gone.
     */
    private Surface mPreviewSurface;
    /**
     * Both stay 0 until surfaceChanged reports a size, which keeps tap-to-focus disabled until
     * then.
     */
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    /**
     * Both entries are requested together whenever either one is missing.
     */
    private static final String[] permissionManifest = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Intent extra keys written by startActivity.
     */
    public static final String URL = "url";
    public static final String VIDEO_RESOLUTION = "video_resolution";
    public static final String SCREENORIENTATION = "screen_orientation";
    public static final String FRONT_CAMERA_FACING = "front_camera_face";
    public static final String WATERMARK_PATH = "watermark_path";
    public static final String WATERMARK_DX = "watermark_dx";
    public static final String WATERMARK_DY = "watermark_dy";
    public static final String WATERMARK_SITE = "watermark_site";

    /**
     * Filled by the create-live callback and read by startRecorder and onSessionAttach when they
     * start pushing.
     */
    private String mPushUrl;

    /**
     * Delay in milliseconds between startPreview retries while permission is pending.
     */
    private final int PERMISSION_DELAY = 100;
    /**
     * Set directly on pre-M devices, by permissionCheck when everything is already granted, or by
     * the permission result callback.
     */
    private boolean mHasPermission = false;


    /**
     * Asks LiveRequestApi for the current user's profile. On success it stores userOtherInfo and
     * anchorId, shows the nickname and makes it open the details dialog. The avatar click in
     * onClick checks userOtherInfo for null because this reply may not have arrived yet.
     */
    private void getOwnerInfo() {
        LiveRequestApi.getInstance().getUserExtraInfo(StringUtils.getKZUserName(StringUtils.getUserName(this)),
                new ResultCallback<UserOtherInfo>() {
                    @Override
                    protected void onSuccess(final UserOtherInfo data) {
                        userOtherInfo = data;
                        anchorId = data.nickyName;
                        usernameView.setText(anchorId);
                        usernameView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showUserDetailsDialog(userOtherInfo);
                            }
                        });
                        // Picasso loads the large avatar asynchronously into the avatar view.
                        Picasso.with(StartLiveActivity.this).load(data.avatar.large).into(userAvatar);
                    }
                });
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Only starts the createLive chain. Streaming begins later, once the chat room has been
     * joined.
     */
    private void startLive() {
        showToast(getResources().getString(R.string.live_start));
        addHeartView();
        createLive();
        // Hiding the button keeps a second press from starting another live and chat room.
        startBtn.setVisibility(View.INVISIBLE);
        isStarted = true;
    }

    /**
     * Tells chat room members that the live has ended by sending a command message with action
     * "Live_Close" to chatroomId, then finishes the activity. Teardown of the recorder and the
     * chat session happens in onDestroy.
     */
    private void closeLive() {
        EMMessage cmdMsg;
        cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmdMsg.setChatType(EMMessage.ChatType.ChatRoom);
        final String action = "Live_Close";
        EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);
        cmdMsg.setReceipt(chatroomId);
        cmdMsg.addBody(cmdBody);
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);
        cmdMsg.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // Finishing leads to onDestroy, which releases the recorder, leaves the room and logs out.
        finish();
    }


    public void onBackPressed() {
        super.onBackPressed();
        closeLive();
    }

    /**
     * Binds the views and routes clicks on the toolbar, username, avatar, start, close and
     * switch-camera views to this activity's onClick.
     */
    private void initStartView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setOnClickListener(this);
        usernameView = (TextView) findViewById(R.id.tv_username);
        usernameView.setOnClickListener(this);
        userAvatar = (EaseImageView) findViewById(R.id.live_user_avatar);
        userAvatar.setOnClickListener(this);
        startBtn = (Button) findViewById(R.id.btn_start);
        startBtn.setOnClickListener(this);
        // A ViewStub stays empty until showConfirmCloseLayout inflates it.
        liveEndLayout = (ViewStub) findViewById(R.id.finish_frame);
        closeImg = (ImageView) findViewById(R.id.img_bt_close);
        closeImg.setOnClickListener(this);
        switchCam = (ImageView) findViewById(R.id.img_bt_switch_camera);
        switchCam.setOnClickListener(this);
    }

    /**
     * Inflates the end-of-live panel, shows the current chat user name and finishes the activity
     * on confirm. A ViewStub can be inflated only once, so this can run a single time per
     * activity.
     */
    private void showConfirmCloseLayout() {
        View view = liveEndLayout.inflate();
        Button closeConfirmBtn = (Button) view.findViewById(R.id.live_close_confirm);
        TextView usernameView = (TextView) view.findViewById(R.id.tv_username);
        usernameView.setText(EMClient.getInstance().getCurrentUser());
        closeConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Requests a new live stream from LiveService using the values in Constant. The listener
     * receives either an error, which is only logged, or the push and play URLs, which continue
     * the chain in createChatRoom.
     */
    private void createLive() {

        LiveService.getInstance().createLive(Constant.accessToken, Constant.SPACE, Constant.LIVE_URL);
        LiveService.getInstance().setCreateLiveListener(new CreateLiveListener() {
            @Override
            public void onCreateLiveError(int errorCode, String message) {
                Log.e("live", "errorCode:" + errorCode + "message" + message);
            }

            @Override
            public void onCreateLiveSuccess(String pushUrl, String playUrl) {
                Log.e("live", "pushUrl:" + pushUrl + "playUrl" + playUrl);
                createChatRoom(playUrl, pushUrl);
                // Stored for startRecorder, which runs only after the async chat room request and
                // join have finished.
                mPushUrl = pushUrl;
            }
        });

    }

    /**
     * Logs in to the chat client with the stored user name and a password derived by MD5 from that
     * name. A failed login shows an error and closes the activity, because the live depends on the
     * chat room.
     */
    private void loginWithHuanxin() {

        //login with huanxin

        String psw = MD5.encryption("easemob"+userName);
        Log.e(TAG, "userName is" + userName  );
        EMClient.getInstance().login(userName, psw, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess");
                // The connection listener is registered only after a successful login, so
                // disconnect handling applies only to an established session.
                addConnectListener();

            }

            @Override
            public void onError(int i, String s) {
                // The login callback may arrive off the main thread, so the toast and finish are
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "onError");
                        ToastUtils.showMessage(StartLiveActivity.this, R.string.live_user_login_error, Toast.LENGTH_LONG);
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(int i, String s) {
                Log.e(TAG, "onProgress" + s);
            }
        });
    }

    /**
     * Second step of the start chain. It posts the room request to the backend, stores the
     * returned roomId in chatroomId, joins that room and then starts pushing to pushUrl. Each
     * failure path shows live_create_room_failed and stops the chain, so streaming never starts
     * without a joined room.
     */
    private void createChatRoom(String playUrl, final String pushUrl) {

        Map<String, String> request = new HashMap<>();
        request.put("maxusers", "500");
        request.put("owner", userName );
        request.put("siteId", KZApplication.getInstance().getSiteId());
        // Viewers need the play URL, so playUrl is sent here under the "publishUrl" key.
        request.put("publishUrl", playUrl);
        LiveRequestApi.getInstance().createChatRoom(request, new ResultCallback<LiveRoomModel>() {
            @Override
            protected void onSuccess(LiveRoomModel result) {
                super.onSuccess(result);
                // A response without data or roomId counts as failure, even though the HTTP call
                // succeeded.
                if (result.data == null || result.data.roomId == null) {
                    showToast(getResources().getString(R.string.live_create_room_failed));
                    return;
                }
                chatroomId = result.data.roomId;
                // Joining sets chatroom, registers the room change listener and initialises the
                // message list before the message button is shown.
                EMClient.getInstance().chatroomManager().joinChatRoom(chatroomId, new EMValueCallBack<EMChatRoom>() {
                    @Override
                    public void onSuccess(EMChatRoom emChatRoom) {
                        chatroom = emChatRoom;
                        addChatRoomChangeListener();
                        onMessageListInit();
                        // View changes and the recorder start are posted to the UI thread from the
                        // join callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                messageImg.setVisibility(View.VISIBLE);
                                startRecorder(pushUrl);
                            }
                        });
                    }

                    @Override
                    public void onError(int i, String s) {
                        showToast(
                                getResources().getString(R.string.live_create_room_failed));
                    }
                });
            }

            @Override
            public void onFailure(Call<LiveRoomModel> call, Throwable t) {
                super.onFailure(call, t);
                showToast(getResources().getString(R.string.live_create_room_failed));

            }
        });

    }

    /**
     * Starts pushing to mPushUrl and marks the session as recording. Any exception from
     * startRecord is swallowed, so isRecording is set to true either way.
     */
    private void startRecorder(String url) {

        try {
            mMediaRecorder.startRecord(mPushUrl);
        } catch (Exception e) {
        }
        isRecording = true;

    }


    /**
     * switchCamera returns the facing now in use. For facing 1, the front camera per getExtraData,
     * it applies flag 1 just as startPreview does.
     */
    private void switchCam() {
        int currFacing = mMediaRecorder.switchCamera();
        if (currFacing == 1) {
            mMediaRecorder.addFlag(1);
        }
        // Keeps the stored facing in step with the device, so a later prepare in onResume or
        // startPreview reopens the same camera.
        mConfigure.put("camera-facing", currFacing);
    }


    /**
     * Removes the message listener that onResume registers.
     */
    public void onStop() {
        super.onStop();
        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
    }

    protected void onLiveClosed() {
        finish();
    }


    /**
     * Packs the launch parameters into the intent under the extra keys above. Note that
     * getExtraData assigns fixed values and does not read these extras.
     */
    public static void startActivity(Context context, String url, int videoSizeResolution, boolean landscape, int cameraFacingFront, String watermarkpath, int x, int y, int site) {
        Intent intent = new Intent(context, StartLiveActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(URL, url);
        intent.putExtra(VIDEO_RESOLUTION, videoSizeResolution);
        intent.putExtra(SCREENORIENTATION, landscape);
        intent.putExtra(FRONT_CAMERA_FACING, cameraFacingFront);
        intent.putExtra(WATERMARK_PATH, watermarkpath);
        intent.putExtra(WATERMARK_DX, x);
        intent.putExtra(WATERMARK_DY, y);
        intent.putExtra(WATERMARK_SITE, site);
        context.startActivity(intent);
    }

    private SurfaceView _CameraSurface;
    private GestureDetector mDetector;
    private ScaleGestureDetector mScaleDetector;

    /**
     * Wires the preview surface, touch detectors and recorder, then fills mConfigure from
     * resolution, screenOrientation, cameraFrontFacing and mWatermark. Those fields must already
     * be set, which is why onActivityCreate calls getExtraData first.
     */
    private void initCameraView() {
        _CameraSurface = (SurfaceView) findViewById(R.id.camera_surface);
        _CameraSurface.getHolder().addCallback(_CameraSurfaceCallback);
        _CameraSurface.setOnTouchListener(mOnTouchListener);
        mDetector = new GestureDetector(_CameraSurface
                .getContext(), mGestureListener);
        mScaleDetector = new ScaleGestureDetector(_CameraSurface.getContext(), mScaleGestureListener);
        // The recorder is created and initialised before its listeners are set and before any
        // surface callback can call prepare.
        mMediaRecorder = DQLiveMediaRecorderFactory.createMediaRecorder();
        mMediaRecorder.init(this);
        /*********************** set live streaming callback start *************************/
        mRecordReporter = mMediaRecorder.getRecordReporter();
        mMediaRecorder.setOnRecordStatusListener(mRecordStatusListener);
        mMediaRecorder.setOnNetworkStatusListener(mOnNetworkStatusListener);
        mMediaRecorder.setOnRecordErrorListener(mOnErrorListener);
        /*********************** set live streaming callback end *************************/
        mConfigure.put("camera-facing", cameraFrontFacing);

        /*****************最大缩放级别的设置*********************/
        mConfigure.put("max-zoom-level", 3);

        /*****************视频分辨率的设置***************/
        mConfigure.put("output-resolution", resolution);

        /*****************最大码率的设置:需与分辨率对比填写***************/
        mConfigure.put("max-video-bitrate", 800000);

        /*****************预览画面角度设置***************/
        mConfigure.put("display-rotation", screenOrientation ? 90 : 0);

        /*******************曝光补偿设置*************/
        mConfigure.put("exposure-compensation", -1);

        /*******************设置水印***********************************************/
        mConfigure.put("watermark", mWatermark);
    }

    /**
     * Setup order matters here. Views are bound before the login and profile callbacks can write
     * to them. The permission state is decided before the surface can call startPreview.
     * getExtraData runs before the orientation is chosen and before initCameraView reads its
     * fields.
     */
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_start_live);
        initStartView();
        userName = StringUtils.getUserName(this);
        loginWithHuanxin();
        getOwnerInfo();

        // Runtime permissions exist only from Android M onward. On older versions they are granted
        // at install, so the flag is set directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionCheck();
        } else {
            mHasPermission = true;
        }
        getExtraData();
        /**************************** 选择录制横屏或者竖屏 ***********************************/
        setRequestedOrientation(screenOrientation ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Creating the recorder last means the surface callback, which needs it, can only fire
        // after it exists.
        initCameraView();
    }

    /**
     * Only a single tap does anything. The other gestures return false or do nothing, and zoom is
     * handled by the scale listener.
     */
    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {

        public boolean onSingleTapUp(MotionEvent e) {

            // Converts the tap into coordinates relative to the preview. For example, a tap at
            // (540, 960) on a 1080 by 1920 preview becomes focusing(0.5, 0.5). The check avoids
            // dividing by zero before surfaceChanged has run.
            if (mPreviewWidth > 0 && mPreviewHeight > 0) {
                final float x = (e.getX() / mPreviewWidth);
                final float y = (e.getY() / mPreviewHeight);
                mMediaRecorder.focusing(x, y);
            }
            return true;
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return false;
        }

        public void onLongPress(MotionEvent e) {
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }

        public boolean onDown(MotionEvent e) {
            return false;
        }
    };

    /**
     * Listens for chat disconnects and maps them to actions on the UI thread.
     */
    private void addConnectListener() {
        EMClient.getInstance().addConnectionListener(new EMConnectionListener() {
            @Override
            public void onConnected() {

            }

            @Override
            public void onDisconnected(final int error) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Codes 207 and 206 both end the live, and 206 also shows the
                        // live_user_login_other message first. Any other code only shows a network
                        // error toast, and only when the device has no network.
                        if (error == 207) {
                            closeLive();
                        } else if (error == 206) {
                            ToastUtils.showMessage(StartLiveActivity.this, R.string.live_user_login_other, Toast.LENGTH_SHORT);
                            closeLive();
                        } else if (!NetUtils.hasNetwork(StartLiveActivity.this)) {
                            // 显示网络错误toast
                            ToastUtils.showMessage(StartLiveActivity.this, R.string.kz_webview_err_net, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }

    /**
     * Pinch gestures adjust the camera zoom. The configured "max-zoom-level" is 3.
     */
    private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Log.d(TAG, "scale" + detector.getScaleFactor());
            // Passes the detector's per-event scale factor, the ratio since the previous event,
            // straight to the recorder.
            mMediaRecorder.setZoom(detector.getScaleFactor());
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    };

    /**
     * Feeds every touch to both detectors and consumes it, so taps and pinches are both recognised
     * on the preview.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            mDetector.onTouchEvent(event);
            mScaleDetector.onTouchEvent(event);
            return true;
        }
    };


    /**
     * Assigns the recording parameters that initCameraView copies into mConfigure.
     */
    private void getExtraData() {
        // Passed unchanged as "output-resolution". Its meaning is defined by the recorder.
        resolution = 2;
        /*********************** 横屏:true 竖屏:false *********************/
        screenOrientation = false;
        /****************************前置摄像头为1***********************/
        cameraFrontFacing = 1;
        // A null watermark is stored as-is under "watermark".
        mWatermark = null;
    }

    /**
     * Marks the state denied if any permission in permissionManifest is missing, then requests all
     * of them at once. Otherwise it sets mHasPermission immediately.
     */
    private void permissionCheck() {
        int permissionCheck = PermissionChecker.PERMISSION_GRANTED;
        for (String permission : permissionManifest) {
            if (PermissionChecker.checkSelfPermission(this, permission) != PermissionChecker.PERMISSION_GRANTED) {
                permissionCheck = PermissionChecker.PERMISSION_DENIED;
            }
        }
        if (permissionCheck != PermissionChecker.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissionManifest, PERMISSION_REQUEST_CODE);
        } else {
            mHasPermission = true;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Re-prepares the recorder with the current configuration when a surface still exists, as
     * after a pause. On first launch the surface does not exist yet, and surfaceCreated prepares
     * instead. It then subscribes the event handlers by id; onPause unsubscribes the same ids, so
     * the two lists must be kept identical.
     */
    protected void onResume() {
        super.onResume();
        if (mPreviewSurface != null) {
            mMediaRecorder.prepare(mConfigure, mPreviewSurface);
        }

        /*****************subscribe some events happen in transient********************/
        mMediaRecorder.subscribeEvent(new DQLiveEventSubscriber(9, mBitrateDownRes));
        mMediaRecorder.subscribeEvent(new DQLiveEventSubscriber(8, mBitrateUpRes));
        mMediaRecorder.subscribeEvent(new DQLiveEventSubscriber(1, mAudioCaptureSuccRes));
        mMediaRecorder.subscribeEvent(new DQLiveEventSubscriber(7, mDataDiscardRes));
        mMediaRecorder.subscribeEvent(new DQLiveEventSubscriber(4, mInitDoneRes));
        mMediaRecorder.subscribeEvent(new DQLiveEventSubscriber(3, mVideoEncoderSuccRes));
        mMediaRecorder.subscribeEvent(new DQLiveEventSubscriber(18, mVideoEncoderFailedRes));
        mMediaRecorder.subscribeEvent(new DQLiveEventSubscriber(24, mVideoEncodeFrameFailedRes));
        mMediaRecorder.subscribeEvent(new DQLiveEventSubscriber(25, mAudioEncodeFrameFailedRes));
        mMediaRecorder.subscribeEvent(new DQLiveEventSubscriber(16, mAudioCaptureOpenFailedRes));
        // Paired with the removal in onStop.
        EMClient.getInstance().chatManager().addMessageListener(msgListener);
    }

    /**
     * Stops pushing if a stream was started, unsubscribes every id that onResume subscribed and
     * resets the recorder. isRecording stays true, so onSessionAttach can resume the push after
     * the next prepare.
     */
    protected void onPause() {
        if (isRecording) mMediaRecorder.stopRecord();
        /*****************unsubscribe some events happen in transient********************/
        mMediaRecorder.unSubscribeEvent(9);
        mMediaRecorder.unSubscribeEvent(8);
        mMediaRecorder.unSubscribeEvent(1);
        mMediaRecorder.unSubscribeEvent(7);
        mMediaRecorder.unSubscribeEvent(4);
        mMediaRecorder.unSubscribeEvent(3);
        mMediaRecorder.unSubscribeEvent(18);
        mMediaRecorder.unSubscribeEvent(24);
        mMediaRecorder.unSubscribeEvent(25);
        mMediaRecorder.unSubscribeEvent(16);
        // After reset, onResume or startPreview must call prepare again before anything is
        // recorded.
        mMediaRecorder.reset();
        super.onPause();
    }

    /**
     * Releases the recorder, leaves the joined room, logs out of the chat client and removes the
     * room change listener if one was added.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMediaRecorder.release();
        EMClient.getInstance().chatroomManager().leaveChatRoom(chatroomId);
        // Logging out here pairs with the login done in onActivityCreate.
        EMClient.getInstance().logout(true);
        if (null!=chatRoomChangeListener){
            EMClient.getInstance().chatroomManager().removeChatRoomChangeListener(chatRoomChangeListener);
        }
    }

    /**
     * Ties the recorder to the preview surface's lifetime: prepare when it appears, resize on
     * change, stop and reset when it goes away.
     */
    private final SurfaceHolder.Callback _CameraSurfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
            holder.setKeepScreenOn(true);
            // Stored so that onResume can re-prepare against the same surface later.
            mPreviewSurface = holder.getSurface();
            startPreview(holder);
        }

        // Also records the size used to normalise tap-to-focus coordinates.
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            mMediaRecorder.setPreviewSize(width, height);
            mPreviewWidth = width;
            mPreviewHeight = height;
        }

        // Clearing the surface keeps onResume from preparing without one. The stream stops, but
        // isRecording is kept for the next session attach.
        public void surfaceDestroyed(SurfaceHolder holder) {
            mPreviewSurface = null;
            mMediaRecorder.stopRecord();
            mMediaRecorder.reset();
        }
    };

    /**
     * Prepares the recorder on the new surface once permission is known. Until then it re-posts
     * itself every PERMISSION_DELAY milliseconds, and it keeps doing so for as long as
     * mHasPermission stays false.
     */
    private void startPreview(final SurfaceHolder holder) {
        if (!mHasPermission) {
            // retry until the permission request has been answered
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPreview(holder);
                }
            }, PERMISSION_DELAY);
            return;
        } else {
            // The preview size comes from the view's measured size, because surfaceChanged may not
            // have run yet.
            mMediaRecorder.prepare(mConfigure, mPreviewSurface);
            mMediaRecorder.setPreviewSize(_CameraSurface.getMeasuredWidth(), _CameraSurface
                    .getMeasuredHeight());

            // Applies flag 1 when the front camera (facing 1) is configured, matching switchCam.
            if ((int) mConfigure.get("camera-facing") == 1) {
                mMediaRecorder.addFlag(1);
            }
        }
    }

    // permission checked result
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Denial of CAMERA or RECORD_AUDIO shows a specific toast and clears the flag. A denied
        // permission outside those two leaves toastTip at 0 and has no effect.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                boolean hasPermission = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        int toastTip = 0;
                        if (Manifest.permission.CAMERA.equals(permissions[i])) {
                            toastTip = R.string.no_camera_permission;
                        } else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                            toastTip = R.string.no_record_audio_permission;
                        }
                        if (toastTip != 0) {
                            Toast.makeText(this, toastTip, Toast.LENGTH_SHORT).show();
                            hasPermission = false;
                        }
                    }
                }
                // startPreview's retry loop reads this value on its next tick.
                mHasPermission = hasPermission;
                break;
        }
    }
    /*************************** live event and error listener *****************************/
    private OnRecordStatusListener mRecordStatusListener = new OnRecordStatusListener() {
        // Centres focus at the middle of the frame, (0.5, 0.5), once the camera is attached.
        public void onDeviceAttach() {
            mMediaRecorder.focusing(0.5f, 0.5f);
        }

        // Restarts the push when the session reattaches after a pause or a surface recreation, but
        // only if streaming had already started and a push URL exists.
        public void onSessionAttach() {
            if (isRecording && !TextUtils.isEmpty(mPushUrl)) {
                mMediaRecorder.startRecord(mPushUrl);
            }
            mMediaRecorder.autoFocus(0.5f, 0.5f);
        }

        public void onDeviceDetach() {
        }

        public void onDeviceAttachFailed(int code) {
        }

        public void onSessionDetach() {
        }

        @Override
        public void onIllegalOutputResolution() {
            Log.d(TAG, "selected illegal output resolution");
        }
    };
    /**
     * Obtained from the recorder in initCameraView.
     */
    private DQLiveRecordReporter mRecordReporter;

    /**
     * network status change listener
     */
    private OnNetworkStatusListener mOnNetworkStatusListener = new OnNetworkStatusListener() {
        // Shows a warning toast at the top centre of the screen when the stream's network is
        // congested.
        @Override
        public void onNetworkBusy() {
            Log.d("network_status", "==== on network busy ====");
            Toast toast = Toast.makeText(StartLiveActivity.this, "当前网络状态极差，已无法正常流畅直播", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            // 目标SDK 30起, 文字Toast没有getView()
            if (toast.getView() != null) {
                TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
                tv.setGravity(Gravity.CENTER);
            }
            toast.show();
        }

        @Override
        public void onNetworkFree() {
            Toast toast = Toast.makeText(StartLiveActivity.this, "network free", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            // 目标SDK 30起, 文字Toast没有getView()
            if (toast.getView() != null) {
                TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
                tv.setGravity(Gravity.CENTER);
            }
            toast.show();
            Log.d("network_status", "===== on network free ====");
        }

        @Override
        public boolean onNetworkReconnect() {
            return true;
        }

        @Override
        public void onConnectionStatusChange(int currStatus) {
            // Statuses are single-bit values: 1 for connecting, 2 for connected, 4 for closed.
            final int connStatusConnecting = 1;
            final int connStatusConnected = 1 << 1;
            final int connStatusClosed = 1 << 2;
            // Only exact single values match. A combined value such as 3 falls through to the
            // default and is ignored.
            switch (currStatus) {
                case connStatusConnecting:
                    Log.i(TAG, "Start live stream connection!");
                    break;
                case connStatusConnected:
                    Log.i(TAG, "Live stream connection is established!");
                    break;
                case connStatusClosed:
                    Log.i(TAG, "Live stream connection is closed!");
                    // Once the server side closes, the recorder stops pushing. isRecording is left
                    // set.
                    mMediaRecorder.stopRecord();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * live record error listener
     */
    private OnLiveRecordErrorListener mOnErrorListener = new OnLiveRecordErrorListener() {
        @Override
        public void onError(int errCode) {
            // The listed connection error codes are only logged. All other codes are ignored.
            switch (errCode) {
                case -110:
                case -104:
                case -101:
                case -32:
                case -22:
                case -12:
                case -5:
                    Log.i(TAG, "Live stream connection error-->" + errCode);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Report callbacks are moved to the UI thread through mLoggerReportRunnable.
     */
    DataStatistics.ReportListener mReportListener = new DataStatistics.ReportListener() {
        @Override
        public void onInfoReport() {
            runOnUiThread(mLoggerReportRunnable);
        }
    };
    private Runnable mLoggerReportRunnable = new Runnable() {
        public void run() {
            if (mRecordReporter != null) {
            }
        }
    };
    /*************************** user defined event *****************************/
    private DQLiveEventResponse mBitrateUpRes = new DQLiveEventResponse() {
        // Logs the bitrate before and after an increase. Bundle.getInt returns 0 for a missing
        // key.
        @Override
        public void onEvent(DQLiveEvent event) {
            Bundle bundle = event.getBundle();
            int preBitrate = bundle.getInt("pre-bitrate");
            int currBitrate = bundle.getInt("curr-bitrate");
            Log.d(TAG, "event->" + "up bitrate, previous bitrate is " + preBitrate
                    + "current bitrate is " + currBitrate);
        }
    };

    private DQLiveEventResponse mBitrateDownRes = new DQLiveEventResponse() {
        @Override
        public void onEvent(DQLiveEvent event) {
            Bundle bundle = event.getBundle();
            int preBitrate = bundle.getInt("pre-bitrate");
            int currBitrate = bundle.getInt("curr-bitrate");
            Log.d(TAG, "event->" + "down bitrate, previous bitrate is " + preBitrate
                    + "current bitrate is " + currBitrate);
        }
    };

    private DQLiveEventResponse mAudioCaptureSuccRes = new DQLiveEventResponse() {
        @Override
        public void onEvent(DQLiveEvent event) {
            Log.d(TAG, "event->" + "audio recorder start success");
        }
    };

    private DQLiveEventResponse mVideoEncoderSuccRes = new DQLiveEventResponse() {
        @Override
        public void onEvent(DQLiveEvent event) {
            Log.d(TAG, "event->" + "video encoder start success");
        }
    };

    private DQLiveEventResponse mVideoEncoderFailedRes = new DQLiveEventResponse() {
        @Override
        public void onEvent(DQLiveEvent event) {
            Log.d(TAG, "event->" + "video encoder start failed");
        }
    };

    private DQLiveEventResponse mVideoEncodeFrameFailedRes = new DQLiveEventResponse() {
        @Override
        public void onEvent(DQLiveEvent event) {
            Log.d(TAG, "event->" + "video encode frame failed");
        }
    };

    private DQLiveEventResponse mInitDoneRes = new DQLiveEventResponse() {
        @Override
        public void onEvent(DQLiveEvent event) {
            Log.d(TAG, "event->" + "live recorder initialize completely");
        }
    };

    private DQLiveEventResponse mDataDiscardRes = new DQLiveEventResponse() {
        @Override
        public void onEvent(DQLiveEvent event) {
            Bundle bundle = event.getBundle();
            // Defaults to 0 frames when the event carries no bundle.
            int discardFrames = 0;
            if (bundle != null) {
                discardFrames = bundle.getInt("discard-frames");
            }
            Log.d(TAG, "event->" + "data discard, the frames num is " + discardFrames);
        }
    };

    private DQLiveEventResponse mAudioCaptureOpenFailedRes = new DQLiveEventResponse() {
        @Override
        public void onEvent(DQLiveEvent event) {
            Log.d(TAG, "event->" + " audio capture device open failed");
        }
    };

    private DQLiveEventResponse mAudioEncodeFrameFailedRes = new DQLiveEventResponse() {
        @Override
        public void onEvent(DQLiveEvent event) {
            Log.d(TAG, "event->" + " audio encode frame failed");
        }
    };

    /**
     * Handles close, avatar, start and switch-camera clicks. Every click, whether matched or not,
     * then also goes to the base class handler.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_bt_close:
                closeLive();
                break;
            case R.id.live_user_avatar:
                // Profile data arrives asynchronously from getOwnerInfo, so the dialog opens only
                // after it has loaded.
                if (null != userOtherInfo) {
                    showUserDetailsDialog(userOtherInfo);
                }
                break;
            case R.id.btn_start:
                startLive();
                break;
            case R.id.img_bt_switch_camera:
                switchCam();
                break;
        }
        // Called after the switch, so the base class sees every click, including toolbar and
        // username clicks that this switch does not match.
        super.onClick(v);
    }
}
