/*
 * Shows a splash image, then optionally an ad, before handing control back to the host activity.
 * On view creation it shows the splash bitmap, requests ad info, prepares a countdown and a
 * Picasso target, and tells the host the splash has started. Two seconds later it shows the ad
 * with a skip button and a three-second countdown if the ad image has arrived, and otherwise ends
 * at once. Skip buttons, the countdown and the no-ad path all end through endAdsAndSplash, which
 * notifies the host only once. The host must implement OnSplashListener, because onAttach stores
 * it together with the handler that init needs.
 */
package com.sohu.kuaizhan.wrapper.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.sohu.kuaizhan.wrapper.Constants;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.activity.MainActivity;
import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;
import com.sohu.kuaizhan.wrapper.sdk.api.FSApi;
import com.sohu.kuaizhan.wrapper.sdk.model.Advertise;
import com.sohu.kuaizhan.wrapper.sdk.service.ApplicationService;
import com.sohu.kuaizhan.wrapper.utils.WrapperBitmapUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import retrofit2.Call;

public class SplashAndAdsFragment extends BaseFragment {

    /**
     * One-second unit. The splash lasts 2000 ms and the ad 3000 ms, so showing an ad ends about 5
     * s after start unless it is skipped.
     */
    private static final long ONE_SECOND = 1000;
    private static final long ADS_DURATION = 3 * ONE_SECOND;

    private static final long SPLASH_DURATION = 2 * ONE_SECOND;

    private Bitmap mAdsBitmap;

    private Handler mMainHandler;

    private ImageButton mTopJumpButton;
    private ImageButton mBottomJumpButton;

    private View.OnClickListener mJumpListener;
    /**
     * Set once by endAdsAndSplash. It blocks a second end notification and keeps ad data from
     * loading after the splash has ended.
     */
    private boolean mHasJumped;

    private Advertise mAdvertise;

    private OnSplashListener mListener;

    CountDownTimer mCountDownTimer;
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target. A local variable
     * could be collected before the image loads.
     */
    Target mTarget;

    private ImageView mIvContentPic;

    public static SplashAndAdsFragment newInstance() {
        return new SplashAndAdsFragment();
    }

    public SplashAndAdsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_splash_and_ads, container, false);
        mIvContentPic = (ImageView) root.findViewById(R.id.splash_and_ads);
        mTopJumpButton = (ImageButton) root.findViewById(R.id.ib_skip_1);
        mBottomJumpButton = (ImageButton) root.findViewById(R.id.ib_skip_2);
        Bitmap bitmap = WrapperBitmapUtil.decodeSampledBitmapFromRes(getActivity(), R.drawable.splash);
        mIvContentPic.setImageBitmap(bitmap);
        // Shared by both skip buttons. It cancels the countdown so its onFinish cannot run after
        // the skip.
        mJumpListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCountDownTimer.cancel();
                endAdsAndSplash();
            }
        };
        // Runs after the views are found, because doShowAds uses them. mListener and mMainHandler
        // were already set in onAttach, which runs before onCreateView.
        init();
        return root;
    }


    private void init() {
       // The request starts first so it has the whole splash time to return and load its image.
       getAdsInfo();
        // prepare timer
        mCountDownTimer = new CountDownTimer(ADS_DURATION, ONE_SECOND) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                endAdsAndSplash();
            }
        };

        // prepare image loading
        mTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Only stores the bitmap; the delayed runnable decides whether to show it. An
                // image that arrives after the 2 s mark is never shown.
                if (bitmap != null) {
                    mAdsBitmap = bitmap;
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        mListener.onSplashAndAdsStart();

        // after the splash, show the ad if its image is ready
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The choice is made once, at 2 s: show the ad if its bitmap exists, otherwise end
                // straight away.
                if (mAdsBitmap != null) {
                    doShowAds();
                } else {
                    endAdsAndSplash();
                }
            }
        }, SPLASH_DURATION);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMainHandler = new Handler(Looper.getMainLooper());
        try {
            // A host that does not implement OnSplashListener fails here, with the cast error
            // rethrown with a message.
            mListener = (OnSplashListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that loadAds skips loading and endAdsAndSplash skips notifying once the
        // fragment is detached.
        mMainHandler = null;
        mListener = null;
    }

    private void getAdsInfo() {
        // load from remote
        ApplicationService adService = FSApi.getHttpClient().getService(ApplicationService.class);
        Call<Advertise> adCall = adService.getAdvertise(KZApplication.getInstance().getSiteId());
        adCall.enqueue(new ResultCallback<Advertise>() {
            @Override
            public void onSuccess(Advertise data) {
                // load ad image
                if (!mHasJumped) {
                    mAdvertise = data;
                    loadAds(data);
                }
            }
        });
    }

    /**
     * Makes the same request as getAdsInfo but only stores the result. It loads no image and does
     * not check mHasJumped.
     */
    private void getAdsInfoFromRemote() {
        // load from remote
        ApplicationService adService = FSApi.getHttpClient().getService(ApplicationService.class);
        Call<Advertise> adCall = adService.getAdvertise(KZApplication.getInstance().getSiteId());
        adCall.enqueue(new ResultCallback<Advertise>() {
            @Override
            public void onSuccess(Advertise data) {
                mAdvertise = data;
            }
        });
    }


    /**
     * Can be called any number of times: only the first call notifies the host, and it does so
     * only while attached.
     */
    public void endAdsAndSplash() {
        if (!mHasJumped) {
            mHasJumped = true;
            if (mListener != null) {
                mListener.onSplashAndAdsEnd();
            }
        }
    }

    private void doShowAds() {
        // 显示广告元素
        mIvContentPic.setImageBitmap(mAdsBitmap);
        // 显示跳过元素
        if (mAdvertise.adType == 1) { // 上跳过 1 下跳过 0
            mTopJumpButton.setVisibility(View.VISIBLE);
            mTopJumpButton.setOnClickListener(mJumpListener);
        } else {
            mBottomJumpButton.setVisibility(View.VISIBLE);
            mBottomJumpButton.setOnClickListener(mJumpListener);
        }

        // The countdown starts only once the ad is visible, and its onFinish ends the screen.
        mCountDownTimer.start();

        // When the ad has a link, tapping it opens MainActivity with that link and finishes the
        // host activity instead of going through endAdsAndSplash, so onSplashAndAdsEnd is not
        // called on this path.
        if (!TextUtils.isEmpty(mAdvertise.adLink)) {
            mIvContentPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCountDownTimer.cancel();
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra(Constants.EXTRA_AD_URL, mAdvertise.adLink);
                    startActivity(intent);
                    getActivity().finish();
                }
            });
        }
    }


    private void loadAds(Advertise advertise) {
        long curTime = System.currentTimeMillis();
        // Loads only if the ad has an image URL, the current epoch-millisecond time lies within
        // startTime to endTime inclusive, and the fragment is still attached. With endTime 5000, a
        // time of 5000 loads and 5001 does not.
        if (advertise != null && !TextUtils.isEmpty(advertise.adUrl)
                && curTime >= advertise.startTime && curTime <= advertise.endTime
                && mMainHandler != null && mListener != null) {
            Picasso.with(getActivity()).load(advertise.adUrl).into(mTarget);
        }
    }


    @Override
    public void onDestroy() {
        // Drops the reference to the ad bitmap so the fragment no longer holds it once destroyed.
        if (mAdsBitmap != null) {
            mAdsBitmap = null;
        }
        super.onDestroy();
    }

    public interface OnSplashListener {
        void onSplashAndAdsStart();
        void onSplashAndAdsEnd();
    }

}
