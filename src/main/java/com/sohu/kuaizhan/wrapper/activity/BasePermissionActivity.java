/*
 * Asks only for the permissions not yet granted. If none are missing, onPermissionGranted is
 * called straight away with no dialog. Otherwise the system result comes back through
 * onRequestPermissionsResult and is reduced to a single granted-or-rejected callback for the same
 * request code.
 */
package com.sohu.kuaizhan.wrapper.activity;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限: 全部已授予时立即onPermissionGranted, 否则向用户申请,
 * 全部同意后onPermissionGranted, 有一项拒绝则onPermissionRejected
 */
public abstract class BasePermissionActivity extends BaseActivity {

    /**
     * The results that come back cover only the missing permissions collected here, not the full
     * array passed in.
     */
    protected void requestPermissions(int requestCode, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            onPermissionGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 申请被打断时结果为空, 按拒绝处理
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionGranted(requestCode);
        } else {
            onPermissionRejected(requestCode);
        }
    }

    protected abstract void onPermissionGranted(int requestCode);

    protected abstract void onPermissionRejected(int requestCode);
}
