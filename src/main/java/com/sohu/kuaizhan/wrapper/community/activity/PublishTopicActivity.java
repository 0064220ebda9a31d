/*
 * Screen for writing a new topic in the forum named by the forum_id extra. The title is tracked
 * from its own EditText, while the content field, tags, photos, video and audio are handled by a
 * CommReplyFragment placed in the bottom panel. When that fragment reports a send, every value is
 * packed into an Intent for SendTopicService and the screen closes. An optional location is
 * fetched through the Tencent location SDK, but only after the fine-location permission is
 * granted, and updateLocationUi keeps the address row and mLocation in step with the four STATUS_
 * values. Storage, audio and camera permissions are requested at start, and rejecting that request
 * closes the screen.
 */
package com.sohu.kuaizhan.wrapper.community.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.activity.BasePermissionActivity;
import com.sohu.kuaizhan.wrapper.community.EmojiManager;
import com.sohu.kuaizhan.wrapper.community.fragment.CommReplyFragment;
import com.sohu.kuaizhan.wrapper.community.model.Photo;
import com.sohu.kuaizhan.wrapper.community.model.Tag;
import com.sohu.kuaizhan.wrapper.community.service.SendTopicService;
import com.sohu.kuaizhan.wrapper.community.widget.CommTextView;
import com.sohu.kuaizhan.wrapper.navi.typeface.KZTextView;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;
import com.squareup.picasso.Picasso;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.io.Serializable;
import java.util.List;

public class PublishTopicActivity extends BasePermissionActivity implements View.OnClickListener {
    
    private EditText mTitleEditText;
    private EditText mContentEditText;
    private View mLocationLayout;
    private CommTextView mLocationIconView;
    private TextView mLocationTextView;
    private KZTextView mLocationCloseView;
    
    /**
     * Refreshed after every edit to the title field; it stays null until the user types.
     */
    private String mTitle;
    /**
     * mLocation and the two coordinates come from the last successful fix, with the coordinates
     * stored as strings through Double.toString, and are cleared together; they are sent to the
     * service as address, longitude and latitude.
     */
    private String mLocation;
    private String mLongitude;
    private String mLatitude;
    private String mForumId;
    
    private TencentLocationManager mLocationManger;

    /**
     * Passed to updateLocationUi, where they only choose the text, the icon colour and the close
     * button's visibility for the location row.
     */
    private static final int STATUS_LOCATION_PROCESSING = 1;
    private static final int STATUS_LOCATION_FAILED = 2;
    private static final int STATUS_LOCATION_FINISHED = 3;
    private static final int STATUS_LOCATION_INITIAL = 4;

    /*
     * 权限标志
     */
    private static final int PERMISSION_LOCATION = 1;
    /**
     * Created in initView and kept so that onPause can forward the pause to it.
     */
    private CommReplyFragment mReplyFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before initView, because both the fragment's arguments and the send intent carry
        // this id.
        mForumId = getIntent().getStringExtra("forum_id");
        
        setContentView(R.layout.activity_publish_topic);
        initView();

        //先获取录音权限和相机权限
        requestPermissions(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA});
        // Starts the background emoji load; on later visits it does nothing once EmojiManager has
        // finished loading.
        EmojiManager.getInstance().initialize(this);
    }
    
    private void initView() {
        initTopBar();
        mTitleEditText = (EditText) findViewById(R.id.et_title);
        mContentEditText = (EditText) findViewById(R.id.et_content);
        mLocationLayout = findViewById(R.id.layout_location);
        mLocationIconView = (CommTextView) findViewById(R.id.icon_location);
        mLocationTextView = (TextView) findViewById(R.id.tv_location);
        mLocationCloseView = (KZTextView) findViewById(R.id.tv_clear);

        mLocationIconView.setText("\ue90f");
        mLocationCloseView.setText("\ue010");

        // A tap on the location row asks for the location permission, and the close icon resets
        // the row.
        mLocationLayout.setOnClickListener(this);
        mLocationCloseView.setOnClickListener(this);
        
        mTitleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copied on every change so that the send handler can read the latest title
                // without touching the view.
                mTitle = s.toString();
            }
        });

        mReplyFragment = new CommReplyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("forum_id", mForumId);
        mReplyFragment.setArguments(bundle);
        // The content field is handed to the fragment before the fragment is attached.
        mReplyFragment.bindEditText(mContentEditText);
        mReplyFragment.setOnSendListener(new CommReplyFragment.OnSendListener() {
            @Override
            public void onSendClick(List<Tag> tagList, String content, List<Photo> photoList, String videoUri, String audioFilePath, int videoType, String videoInfo) {
                // Every value is passed even if it is empty; the address and coordinates are null
                // when no fix has been made.
                Intent intent = new Intent(PublishTopicActivity.this, SendTopicService.class);
                intent.putExtra("title", mTitle);
                // Both casts throw ClassCastException at run time if the fragment passes a list
                // type that is not Serializable.
                intent.putExtra("tag_list", (Serializable) tagList);
                intent.putExtra("content", content);
                intent.putExtra("photo_list", (Serializable) photoList);
                intent.putExtra("video", videoUri);
                intent.putExtra("audio", audioFilePath);
                intent.putExtra("longitude", mLongitude);
                intent.putExtra("latitude", mLatitude);
                intent.putExtra("address", mLocation);
                intent.putExtra("video_type", videoType);
                intent.putExtra("video_info", videoInfo);
                intent.putExtra("forum_id", mForumId);
                
                // The upload runs in SendTopicService, so the activity finishes right away without
                // waiting for it.
                startService(intent);
                finish();
            }
        });
        // commit only schedules the transaction; the fragment is attached after onCreate returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.bottom_panel, mReplyFragment).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mReplyFragment != null) {
            mReplyFragment.onActivityPause();
        }
    }

    private void initTopBar() {
        View parentLayout = findViewById(R.id.top_bar);
        parentLayout.setVisibility(View.VISIBLE);
        // The bar takes the app's theme colour and shows only the back arrow, the logo and a
        // centred title; the drawer and search buttons are hidden below.
        parentLayout.setBackgroundColor(KZApplication.getInstance().mThemeColor);
        View backArrow = parentLayout.findViewById(R.id.iv_back_arrow);
        backArrow.setVisibility(View.VISIBLE);
        ImageView siteImageView = (ImageView) parentLayout.findViewById(R.id.iv_site);

        //检查siteUrl是否为空，若为空，则不显示logo
        if (!TextUtils.isEmpty(KZApplication.getInstance().mSiteLogoUrl)) {
            Picasso.with(this).load(KZApplication.getInstance().mSiteLogoUrl).into(siteImageView);
        } else {
            siteImageView.setVisibility(View.GONE);
        }

        TextView commNameTextView = (TextView) parentLayout.findViewById(R.id.tv_comm_name);
        // New WRAP_CONTENT params with CENTER_IN_PARENT replace the title's existing layout
        // params, so any rules it had from the layout are dropped and it is centred in the bar.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        commNameTextView.setLayoutParams(params);
        commNameTextView.setText(getString(R.string.public_page_title));

        View drawerButton = parentLayout.findViewById(R.id.iv_drawer);
        drawerButton.setVisibility(View.GONE);

        View searchButton = parentLayout.findViewById(R.id.iv_search);
        searchButton.setVisibility(View.GONE);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The logo works as a second back button.
        siteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tap asks for the permission again; locating itself starts only from
            // onPermissionGranted.
            case R.id.layout_location:
                requestPermissions(PERMISSION_LOCATION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                break;
            case R.id.tv_clear:
                updateLocationUi(STATUS_LOCATION_INITIAL);
                break;
        }
    }
    
    /**
     * FAILED leaves the close button's visibility as it was, and FINISHED leaves the icon colour
     * from PROCESSING, so the final look depends on the previous state; every state except
     * FINISHED clears mLocation and the coordinates, so a send made then carries no location.
     */
    private void updateLocationUi(int status) {
        switch (status) {
            case STATUS_LOCATION_PROCESSING:
                mLocation = mLongitude = mLatitude = null;
                mLocationIconView.setTextColor(getResources().getColor(R.color.comm_bridge_color));
                mLocationTextView.setText(getString(R.string.processing_location));
                mLocationCloseView.setVisibility(View.GONE);
                break;
            case STATUS_LOCATION_FAILED:
                mLocation = mLongitude = mLatitude = null;
                mLocationIconView.setTextColor(getResources().getColor(R.color.comm_second_text));
                mLocationTextView.setText(getString(R.string.location_failed));
                break;
            case STATUS_LOCATION_FINISHED:
                mLocationTextView.setText(mLocation);
                mLocationCloseView.setVisibility(View.VISIBLE);
                break;
            case STATUS_LOCATION_INITIAL:
                mLocation = mLongitude = mLatitude = null;
                mLocationIconView.setTextColor(getResources().getColor(R.color.comm_second_text));
                mLocationTextView.setText(getString(R.string.add_location));
                mLocationCloseView.setVisibility(View.GONE);
                break;
        }
    }

    private void startLocation() {

        // The manager is fetched once and reused for later requests.
        if (mLocationManger == null) {
            mLocationManger = TencentLocationManager.getInstance(this);
        }
        // A new listener is made for each request, and it removes itself on its first callback,
        // whether success or error, so one request gives at most one result.
        TencentLocationListener mListener = new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
                if (error == TencentLocation.ERROR_OK) {
                    mLocationManger.removeUpdates(this);
                    // The address and coordinates are saved before the UI update because FINISHED
                    // displays mLocation.
                    mLocation = tencentLocation.getAddress();
                    mLongitude = Double.toString(tencentLocation.getLongitude());
                    mLatitude = Double.toString(tencentLocation.getLatitude());
                    updateLocationUi(STATUS_LOCATION_FINISHED);
                } else { // 定位出错, 需要停止定位
                    mLocationManger.removeUpdates(this);
                    updateLocationUi(STATUS_LOCATION_FAILED);
                }
            }

            @Override
            public void onStatusUpdate(String name, int status, String desc) {

            }
        };
        TencentLocationRequest locationRequest = TencentLocationRequest.create();
        locationRequest.setAllowCache(true);
        int code = mLocationManger.requestLocationUpdates(locationRequest, mListener);
        // A return code of 0 is treated as the request being registered; any other code shows the
        // failed state at once, without waiting for a callback.
        if (code == 0) {
            updateLocationUi(STATUS_LOCATION_PROCESSING);
        } else {
            updateLocationUi(STATUS_LOCATION_FAILED);
        }
    }

    @Override
    protected void onPermissionGranted(int requestCode) {
        // only the location request should start locating
        if (requestCode == PERMISSION_LOCATION) {
            startLocation();
        }
    }

    @Override
    protected void onPermissionRejected(int requestCode) {
        if (requestCode == PERMISSION_LOCATION) {
            ToastUtils.showMessage(this, getString(R.string.no_location_permission));
        }
        updateLocationUi(STATUS_LOCATION_FAILED);
        // 100 is the request code used in onCreate for storage, audio and camera, and rejecting it
        // closes the screen, while a location rejection only marks the row as failed; the failed
        // state appears for either code, the toast only for location.
        if (requestCode == 100) {
            finish();
        }
    }
}
