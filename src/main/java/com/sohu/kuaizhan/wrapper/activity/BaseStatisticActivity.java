/*
 * Asks for external-storage write permission on every creation and hands the outcome to
 * StatisticsHelper: a grant runs onApplicationCreate, a refusal falls back to sendStatisticsBySP.
 * The request code is passed along, but neither callback checks it.
 */
package com.sohu.kuaizhan.wrapper.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sohu.kuaizhan.wrapper.statistics.StatisticsHelper;

/**
 * 统计相关Activity
 *
 */
public class BaseStatisticActivity extends BasePermissionActivity {
    private static final int REQUEST_WRITE_STORAGE = 100;
    private StatisticsHelper mStatisticsHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatisticsHelper = new StatisticsHelper();
        requestPermissions(REQUEST_WRITE_STORAGE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    @Override
    protected void onPermissionGranted(int requestCode) {
        mStatisticsHelper.onApplicationCreate();
    }

    @Override
    protected void onPermissionRejected(int requestCode) {
        mStatisticsHelper.sendStatisticsBySP();
    }
}
