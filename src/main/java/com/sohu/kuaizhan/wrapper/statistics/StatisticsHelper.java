/*
 * Reports one AppStart record per onApplicationCreate call, holding a device id, the site id and
 * the version code, saved in the background through AVObject. The id is read from a hidden file at
 * the external storage root, or generated and written there. Any IO or runtime failure on that
 * path falls back to an id kept in SharedPreferences, which is created once and reused.
 */
package com.sohu.kuaizhan.wrapper.statistics;

import android.os.Environment;

import com.avos.avoscloud.AVObject;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.utils.LogUtils;
import com.sohu.kuaizhan.wrapper.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Scanner;
import java.util.UUID;

/**
 * 启动统计: 每次启动上报一条 AppStart (设备id, 站点, 版本).
 * 有存储权限时设备id存于外部存储 (重装后不变), 否则存于SharedPreferences
 */
public class StatisticsHelper {
    private static final String ID_FILE = ".kz_device_id";
    private static final String KEY_DEVICE_ID = "device_id";

    public void onApplicationCreate() {
        File file = new File(Environment.getExternalStorageDirectory(), ID_FILE);
        try {
            String deviceId;
            if (file.exists()) {
                FileInputStream in = new FileInputStream(file);
                // Only the first line is used. An empty file makes nextLine throw, which leads to
                // the preferences fallback.
                deviceId = new Scanner(in, "UTF-8").nextLine();
                in.close();
            } else {
                // Written without a trailing newline. nextLine still reads the whole id back.
                deviceId = UUID.randomUUID().toString();
                FileOutputStream out = new FileOutputStream(file);
                out.write(deviceId.getBytes("UTF-8"));
                out.close();
            }
            send(deviceId);
        } catch (IOException | RuntimeException e) {
            LogUtils.d("device id file: " + e);
            sendStatisticsBySP();
        }
    }

    public void sendStatisticsBySP() {
        KZApplication app = KZApplication.getInstance();
        String deviceId = SharedPreferencesUtils.getString(app, KEY_DEVICE_ID, null);
        // A missing key creates and stores a fresh random UUID, so later launches reuse it.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            SharedPreferencesUtils.putString(app, KEY_DEVICE_ID, deviceId);
        }
        send(deviceId);
    }

    private void send(String deviceId) {
        KZApplication app = KZApplication.getInstance();
        AVObject avObject = new AVObject("AppStart");
        avObject.put("DeviceId", deviceId);
        avObject.put("SiteId", app.getSiteId());
        avObject.put("VersionCode", app.getVersionCode());
        avObject.saveInBackground();
    }
}
