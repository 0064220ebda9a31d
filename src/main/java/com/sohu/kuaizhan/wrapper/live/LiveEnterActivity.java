/*
 * Shows the site's live streams in a two-column staggered grid and allows the start-live button
 * only after two separate asynchronous checks succeed. On create, the user's mobile is read from
 * preferences or fetched from the club "me" endpoint, then checked with the server to set
 * isAbleLive. Alongside that, the site's live info is fetched, its secret is decrypted and passed
 * to AuthTest, and AuthTest's success callback sets authSucc and loads the list. Both flags start
 * false and are only ever set to true, so the button stays blocked until each check has succeeded.
 * After auth succeeds, the list reloads on pull-to-refresh and on every resume.
 */
package com.sohu.kuaizhan.wrapper.live;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.activity.BasePermissionActivity;
import com.sohu.kuaizhan.wrapper.live.Auth.AuthTest;
import com.sohu.kuaizhan.wrapper.live.Auth.NewAes;
import com.sohu.kuaizhan.wrapper.live.common.Constant;
import com.sohu.kuaizhan.wrapper.live.data.model.LiveData;
import com.sohu.kuaizhan.wrapper.live.data.model.LiveSiteInfo;
import com.sohu.kuaizhan.wrapper.live.data.model.LiveUserDetail;
import com.sohu.kuaizhan.wrapper.live.data.model.ValidRoom;
import com.sohu.kuaizhan.wrapper.live.util.LiveUtils;
import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;
import com.sohu.kuaizhan.wrapper.utils.SharedPreferencesUtils;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LiveEnterActivity extends BasePermissionActivity {

    private String siteId;//站点信息
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LiveAdapter mLiveAdapter;
    /**
     * Set only by the AuthTest success callback; it gates both the start-live click and the list
     * reload in onResume.
     */
    private boolean authSucc = false;
    /**
     * Set only when the server reports the user's mobile as valid; a failed or invalid check
     * leaves it false, and nothing resets it.
     */
    private boolean isAbleLive = false;
    private ImageView startLive;
    private TextView noDataView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_enter);
        siteId = KZApplication.getInstance().getSiteId();
        // init must run before the requests, because their callbacks touch the views and adapter
        // that init creates.
        init();
        try {
            getUserInfo();
            getLiveSiteInfo();
            // The listener passed here ignores both outcomes, so the registration check changes
            // neither authSucc nor isAbleLive.
            LiveUtils.checkIsRegister(this, new CallBack() {
                @Override
                public void onAuthSucc() {


                }


                @Override
                public void onFailed() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void init() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.live_enter_swipe);
        noDataView = (TextView) findViewById(R.id.live_no_data);
        noDataView.setVisibility(View.GONE);
        mRecyclerView = (RecyclerView) findViewById(R.id.live_list);
        mLiveAdapter = new LiveAdapter(this);
        mRecyclerView.setAdapter(mLiveAdapter);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        startLive = (ImageView) findViewById(R.id.live_want_live);
        startLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Broadcast permission is checked before auth, so a user who is both denied and
                // unauthenticated sees only the denial message.
                if (!isAbleLive) {
                    ToastUtils.showMessage(LiveEnterActivity.this, R.string.live_user_denny, Toast.LENGTH_LONG);

                } else if (!authSucc) {
                    ToastUtils.showMessage(LiveEnterActivity.this, R.string.live_auth_fail, Toast.LENGTH_LONG);
                } else {
                    goActivity(StartLiveActivity.class);
                }

            }
        });

    }


    private void checkUser(String mobile) {
        LiveRequestApi.getInstance().checkUserValid(siteId, mobile, new ResultCallback<ValidRoom>() {
            @Override
            protected void onSuccess(ValidRoom data) {
                if (data != null && data.valid) {
                    isAbleLive = true;
                }
            }
        });
    }

    //获取用户信息
    private void getUserInfo() {
        // A cached mobile skips the network lookup; it is cached after a successful "me" response,
        // so the endpoint is only hit while no mobile is stored.
        String usermobile = SharedPreferencesUtils.getString(this, "key_live_user_mobile", null);
        if (TextUtils.isEmpty(usermobile)) {
            // Without a site URL no lookup happens and isAbleLive stays false.
            if (!TextUtils.isEmpty(KZApplication.getInstance().mSiteInfo.siteUrl)) {
                OkHttpClient client = new OkHttpClient();
                // The application's stored cookie is sent so the endpoint answers for the
                // logged-in user.
                Request request = new Request.Builder()
                        .addHeader("Cookie", KZApplication.getInstance().mCookie)
                        .url(KZApplication.getInstance().mSiteInfo.siteUrl + "club/apiv1/me")
                        .build();
                client.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any body or parse error is swallowed here, leaving isAbleLive false and
                        // showing no message.
                        try {
                            String data = response.body().string();
                            Gson gson = new Gson();
                            LiveUserDetail userData = gson.fromJson(data, LiveUserDetail.class);
                            // Only a non-empty mobile is checked and cached; a null response,
                            // missing field or empty string shows live_mobile_null instead.
                            if (userData != null && userData.mobile != null && !userData.mobile.equals("")) {
                                checkUser(userData.mobile);
                                SharedPreferencesUtils.putString(LiveEnterActivity.this, "key_live_user_mobile", userData.mobile);
                            } else {
                                ToastUtils.showMessage(LiveEnterActivity.this, R.string.live_mobile_null, Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {

                        }

                    }

                });
            }
        } else {
            checkUser(usermobile);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before auth succeeds, the first load is left to the auth callback in getLiveSiteInfo, so
        // the list is not requested on the initial resume.
        if (authSucc)
            getData();
    }

    private void getData() {
        // Hidden first so an earlier empty result does not stay on screen when new data arrives.
        noDataView.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);
        LiveRequestApi.getInstance().getLiveList(new ResultCallback<List<LiveData>>() {
            @Override
            protected void onSuccess(List<LiveData> data) {
                // A null or empty list shows the placeholder, but the adapter still receives the
                // value, replacing the old items.
                if (data == null || data.size() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                }
                mLiveAdapter.setData(data);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onPermissionGranted(int requestCode) {

    }

    @Override
    protected void onPermissionRejected(int requestCode) {

    }


    //获取站点直播信息
    private void getLiveSiteInfo() {
        // The timestamp is the current milliseconds with the literal "000" appended, e.g. 1234
        // becomes "1234000". The same string is sent with the request and later used to decrypt
        // appSecret, so both uses must share this one value.
        String timestamp = System.currentTimeMillis() + "000";
        LiveRequestApi.getInstance().getSiteLiveInfo(siteId, timestamp, new ResultCallback<LiveSiteInfo>() {
            @Override
            protected void onSuccess(LiveSiteInfo data) {
                // Without a non-empty spaceName nothing is configured and auth never starts, so
                // authSucc stays false.
                if (data != null && data.spaceName != null && !data.spaceName.equals("")) {
                    // These global Constant fields keep the values from the last successful
                    // response for use elsewhere.
                    Constant.SPACE = data.spaceName;
                    Constant.LIVE_URL = "http://" + data.spaceName + ".s.qupai.me";
                    try {
                        // appSecret is decrypted with the request timestamp as key; if decryption
                        // or auth setup throws, it is caught below and auth does not start.
                        String string = NewAes.Decrypt(data.appSecret, timestamp);

                        AuthTest.getInstance().initAuth(LiveEnterActivity.this, data.appKey, string, data.spaceName, new CallBack() {
                            @Override
                            public void onAuthSucc() {
                                authSucc = true;
                                // The first list load happens here, once auth has succeeded.
                                getData();
                            }

                            @Override
                            public void onFailed() {
                                Log.e("LiveEnterActivity", "Failed");
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Result listener for the auth and registration checks: onAuthSucc on success, onFailed
     * otherwise.
     */
    public interface CallBack {
        void onAuthSucc();

        void onFailed();
    }
}
