/*
 * Decides whether an automatic update check is due, asks the server for the site's latest version,
 * and downloads and opens the new APK through the system DownloadManager. shouldCheck stores
 * today's date in shared preferences, so automatic checks run at most once per calendar day.
 * checkVersion compares the installed version code with the server's answer and, when the user
 * agrees, passes the APK URL to startDownload. startDownload enqueues the download and registers a
 * one-shot receiver that reacts only to that download's id.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;
import com.sohu.kuaizhan.wrapper.sdk.api.FSApi;
import com.sohu.kuaizhan.wrapper.sdk.model.Version;
import com.sohu.kuaizhan.wrapper.sdk.service.ApplicationService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 版本检测与新版本下载安装
 */
public class VersionUtils {
    private static final String KEY_CHECK_DAY = "version_check_day";
    private static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * 自动检测每天最多一次
     */
    public static boolean shouldCheck(Context context) {
        // An eight-digit day key in the device's default time zone; Locale.US keeps the digits
        // Western whatever the user's locale.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (today.equals(SharedPreferencesUtils.getString(context, KEY_CHECK_DAY, ""))) {
            return false;
        }
        // The day is stored before any request is made, so a check that fails or never gets an
        // answer still counts as today's check.
        SharedPreferencesUtils.putString(context, KEY_CHECK_DAY, today);
        return true;
    }

    /**
     * 有新版本时提示下载; 非静默时已是最新版本也提示
     */
    public static void checkVersion(final Context context, final boolean silent) {
        // Only versioncode is filled in; needUpdate on this object, given the server's Version,
        // decides whether the prompt is shown.
        final Version installedVersion = new Version();
        installedVersion.versioncode = KZApplication.getInstance().getVersionCode();
        FSApi.getHttpClient().getService(ApplicationService.class)
                .checkVersion(KZApplication.getInstance().getSiteId())
                .enqueue(new ResultCallback<Version>() {
                    @Override
                    protected void onSuccess(final Version data) {
                        if (installedVersion.needUpdate(data)) {
                            DialogUtils.showDoubleButtonDialog(context, null,
                                    context.getString(R.string.new_version, data.versionName),
                                    "立即下载", "取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The application context is passed, so the download
                                            // and its receiver do not keep a reference to the
                                            // dialog's activity.
                                            startDownload(context.getApplicationContext(), data.apkUrl);
                                        }
                                    }, null);
                        } else if (!silent) {
                            // Silent automatic checks stay quiet when no update is needed; manual
                            // checks tell the user the app is current.
                            ToastUtils.showMessage(context, context.getString(R.string.is_newest_version));
                        }
                    }
                });
    }

    /**
     * 用系统下载器下载apk, 完成后打开安装界面
     */
    public static void startDownload(Context context, String apkUrl) {
        // A null or empty URL returns at once, without enqueueing a download or registering a
        // receiver.
        if (TextUtils.isEmpty(apkUrl)) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final DownloadManager manager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        request.setTitle(KZApplication.getInstance().getAppname());
        request.setMimeType(APK_MIME);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saved as update.apk in the app's own external Downloads directory.
        request.setDestinationInExternalFilesDir(appContext, Environment.DIRECTORY_DOWNLOADS, "update.apk");
        // This id is the only link between this request and the completion broadcast handled
        // below.
        final long downloadId = manager.enqueue(request);
        ToastUtils.showMessage(appContext, "开始下载新版本");

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // ACTION_DOWNLOAD_COMPLETE is sent for every finished download. Other ids, and a
                // missing extra that reads as -1, are ignored, and the receiver stays registered
                // until its own id arrives.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                // Unregistered first, so this one-shot receiver runs at most once, even when the
                // download failed.
                appContext.unregisterReceiver(this);
                // getUriForDownloadedFile returns null when the download did not succeed, which is
                // reported as a failure.
                Uri apk = manager.getUriForDownloadedFile(downloadId);
                if (apk == null) {
                    ToastUtils.showMessage(appContext, "下载失败");
                    return;
                }
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(apk, APK_MIME);
                // NEW_TASK is required because the start comes from the application context rather
                // than an activity. The read grant lets the installer open the file's URI.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                appContext.startActivity(install);
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From Android 13 a receiver registered at runtime must declare whether it is exported.
        // The completion broadcast comes from the system download service, so it is registered as
        // exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }
}
