/*
 * Launch screen that first shows SplashAndAdsFragment in the root container. When that fragment
 * reports its end, it either swaps in GuideFragment or opens MainActivity and finishes.
 * GuideFragment's end callback also opens MainActivity, so every path ends there. The guide
 * decision reads and at once rewrites two shared-preference keys, and it also depends on whether
 * the activity is currently resumed. The BaseActivity status bar tint is turned off.
 */
package com.sohu.kuaizhan.wrapper.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.fragment.GuideFragment;
import com.sohu.kuaizhan.wrapper.fragment.SplashAndAdsFragment;
import com.sohu.kuaizhan.wrapper.utils.SharedPreferencesUtils;

/**
 * 启动页面，包括splash页Fragment和引导页Fragment
 *
 */

public class LaunchActivity extends BaseActivity
        implements SplashAndAdsFragment.OnSplashListener, GuideFragment.OnGuideListener {

    /**
     * 记录Activity是否visible
     */
    boolean mIsVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        startLaunch();
    }

    @Override
    protected void onResume() {
        mIsVisible = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        mIsVisible = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 开始开屏页的显示，整个splash&ads的流程都从这里启航
     */
    private void startLaunch() {
        doShowPage(new Page<Fragment>(SplashAndAdsFragment.newInstance()));
    }

    //START region ----处理SplashAndAdsFragment的callback-----

    @Override
    public void onSplashAndAdsStart() {
        //do nothing
    }

    @Override
    public void onSplashAndAdsEnd() {
        // shouldShowGuidePage rewrites preferences as a side effect, so it is evaluated once for
        // each end of the splash flow.
        if (shouldShowGuidePage()) {
            doShowPage(new Page<Fragment>(GuideFragment.newInstance()));
        } else {
            jumpToMain();
        }
    }
    //END region ----处理SplashAndAdsFragment的callback-----

    //START region ----处理GuideFragment的callback-----

    @Override
    public void onGuideStart() {
        //do nothing
    }

    @Override
    public void onGuideEnd() {
        jumpToMain();
    }
    //END region ----处理GuideFragment的callback-----

    /**
     * 跳转到主页
     */
    private void jumpToMain() {
        goActivityAndFinish(MainActivity.class);
    }

    /**
     * replace removes whatever fragment sits in R.id.root, so the guide takes the splash page's
     * place rather than stacking on it; no back-stack entry is added.
     */
    private void doShowPage(Page<?> page) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.root, page.page)
                .commit();
    }

    /**
     * Holder for the fragment to show; doShowPage reads only its page field.
     */
    private static class Page<T extends Fragment> {
        T page;

        public Page(T page) {
            this.page = page;
        }
    }

    /**
     * 判断是否应该显示引导页的逻辑
     */
    private boolean shouldShowGuidePage() {
        //进入的判断逻辑
        boolean firstIn = SharedPreferencesUtils.getBoolean(this, "first_in", true);
        int preVersionCode = SharedPreferencesUtils.getInt(this, "pre_version", -1);

        boolean shouldShowGuide;
        // Worked case: a stored pre_version of 5 with installed version 6 gives true and stores 6.
        // The next launch finds first_in false and 6 equal to 6, giving false.
        if (firstIn || preVersionCode < 0
                || preVersionCode != KZApplication.getInstance().getVersionCode()) {
            shouldShowGuide = true;
        } else {
            shouldShowGuide = false;
        }

        //用完记得重新put一遍
        SharedPreferencesUtils.putBoolean(this, "first_in", false);
        // Both keys are rewritten before the result is returned, so a guide skipped because the
        // activity was not visible is not offered again for this version.
        SharedPreferencesUtils.putInt(this, "pre_version", KZApplication.getInstance().getVersionCode());

        return shouldShowGuide && mIsVisible;
    }

    @Override
    protected boolean shouldSetStatusBarColor() {
        return false;
    }
}
