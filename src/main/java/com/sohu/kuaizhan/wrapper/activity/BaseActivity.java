/*
 * Shared parent activity that tints the status bar with the application's theme colour on
 * creation, reports every resume and pause to both analytics SDKs, and offers helpers for starting
 * activities and showing toasts. Subclasses turn off the tint by overriding
 * shouldSetStatusBarColor, which onCreate checks only after super.onCreate has run.
 */
package com.sohu.kuaizhan.wrapper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.utils.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldSetStatusBarColor()) {
            StatusBarUtil.setColor(this, KZApplication.getInstance().mThemeColor, 0);
        }
    }

    public void goActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Starts the target before finishing, so this screen leaves the back stack and Back from the
     * new screen does not return here.
     */
    public void goActivityAndFinish(Class<?> cls) {
        goActivity(cls);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause calls below, so each SDK sees matching resume and pause events
        // for this activity.
        AVAnalytics.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
        MobclickAgent.onPause(this);
    }

    /**
     * 是否需要统一的状态栏上色, 默认为true
     */
    protected boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * Posting through runOnUiThread lets background threads call this; on the UI thread the toast
     * shows at once.
     */
    protected void showToast(final String toastContent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, toastContent, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void showLongToast(final String toastContent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, toastContent, Toast.LENGTH_LONG).show();
            }
        });
    }
}
