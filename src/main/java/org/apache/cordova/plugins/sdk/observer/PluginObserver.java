/*
 * Base class for a group of plugin actions. A subclass fills mActionSet in registerAction,
 * KZSdkPlugin sends it an action when handles returns true, and onAction does the work. attach
 * must run first, because startActivityForResult goes through the plugin's Cordova interface,
 * which returns the result through the plugin to onActivityResult.
 */
package org.apache.cordova.plugins.sdk.observer;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sohu.kuaizhan.wrapper.activity.KZWebActivity;

import java.util.HashSet;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;

/**
 * 插件的一组动作: registerAction 登记动作名, onAction 执行 (rawArgs 为一个 JSON 对象),
 * 启动的界面的结果经 Cordova 回到 onActivityResult
 */
public abstract class PluginObserver {
    // 各观察者的请求码互不相同, 且在 16 位以内 (FragmentActivity 的要求)
    private static final int FIRST_REQUEST_CODE = 1000;
    private static int sNextRequestCode = FIRST_REQUEST_CODE;

    protected final Set<String> mActionSet = new HashSet<String>();
    protected KZWebActivity mActivity;
    protected Handler mMainHandler = new Handler(Looper.getMainLooper());
    private CordovaPlugin mPlugin;

    /**
     * Shared by all observers and synchronized, so concurrent callers get different codes. After
     * 65535 the codes start again at 1000: 65535 is returned once, and the next call returns 1000.
     */
    protected static synchronized int getRequestCode() {
        if (sNextRequestCode > 0xFFFF) {
            sNextRequestCode = FIRST_REQUEST_CODE;
        }
        return sNextRequestCode++;
    }

    public void attach(CordovaPlugin plugin, KZWebActivity activity) {
        mPlugin = plugin;
        mActivity = activity;
    }

    public boolean handles(String action) {
        return mActionSet.contains(action);
    }

    public abstract void registerAction();

    public abstract void onAction(String action, String rawArgs, CallbackContext callbackContext, String token);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    protected void startActivityForResult(Intent intent, int requestCode) {
        mPlugin.cordova.startActivityForResult(mPlugin, intent, requestCode);
    }
}
