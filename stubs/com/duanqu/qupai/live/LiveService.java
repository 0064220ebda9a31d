/*
 * Stand-in for the live recorder SDK's (QuPai) live stream creation, a cloud service that can't be
 * had here: a plain stand-in, not the SDK. A token from the stand-in AuthService gets a new stream
 * in the space: a push URL on the space's ingest host and a play URL under the live URL it is
 * given. The answer comes later on the main thread, as the cloud call's would.
 */
package com.duanqu.qupai.live;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.duanqu.qupai.auth.AuthService;

public class LiveService {

    private static final LiveService INSTANCE = new LiveService();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private CreateLiveListener mListener;

    public static LiveService getInstance() {
        return INSTANCE;
    }

    public void setCreateLiveListener(CreateLiveListener listener) {
        mListener = listener;
    }

    public void createLive(final String accessToken, final String space, final String liveUrl) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (!AuthService.isValidToken(accessToken)) {
                    mListener.onCreateLiveError(401, "invalid access token");
                } else if (TextUtils.isEmpty(space) || TextUtils.isEmpty(liveUrl)) {
                    mListener.onCreateLiveError(400, "space and live url are required");
                } else {
                    String stream = "s" + System.currentTimeMillis();
                    String pushUrl = "rtmp://" + Uri.parse(liveUrl).getHost() + "/" + space + "/" + stream;
                    String playUrl = liveUrl + "/" + space + "/" + stream + ".m3u8";
                    mListener.onCreateLiveSuccess(pushUrl, playUrl);
                }
            }
        });
    }
}
