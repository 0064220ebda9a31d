/*
 * Stand-in for the Cordova framework (Apache Cordova Android 4.1.1, the version the app logs),
 * written from this app's callers; not the framework's own code.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The activity's side of Cordova. It remembers which plugin waits for an activity result (and for
 * which request code) and hands the result to it; the waiting plugin's service name survives the
 * activity's recreation through the saved instance state.
 */
public class CordovaInterfaceImpl implements CordovaInterface {
    private static final String KEY_CALLBACK_SERVICE = "callbackService";
    private static final String KEY_REQUEST_CODE = "callbackRequestCode";

    protected Activity activity;
    public CordovaPlugin activityResultCallback;
    protected int activityResultRequestCode = -1;
    protected String initCallbackService;

    public CordovaInterfaceImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        activityResultCallback = command;
        activityResultRequestCode = requestCode;
        activity.startActivityForResult(intent, requestCode);
    }

    /** The activity tells the request code of each activity it starts for a result. */
    public void setActivityResultRequestCode(int requestCode) {
        activityResultRequestCode = requestCode;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    /** The plugins are ready: a plugin that waited before the activity was recreated waits again. */
    public void onCordovaInit(PluginManager pluginManager) {
        if (initCallbackService != null) {
            activityResultCallback = pluginManager.getPlugin(initCallbackService);
            initCallbackService = null;
        }
    }

    /** Hands the result to the plugin that started the activity for this request code. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        CordovaPlugin callback = activityResultCallback;
        if (callback == null || requestCode != activityResultRequestCode) {
            return false;
        }
        activityResultCallback = null;
        callback.onActivityResult(requestCode, resultCode, intent);
        return true;
    }

    public void onSaveInstanceState(Bundle outState) {
        if (activityResultCallback != null) {
            outState.putString(KEY_CALLBACK_SERVICE, activityResultCallback.getServiceName());
            outState.putInt(KEY_REQUEST_CODE, activityResultRequestCode);
        }
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
        initCallbackService = savedInstanceState.getString(KEY_CALLBACK_SERVICE);
        activityResultRequestCode = savedInstanceState.getInt(KEY_REQUEST_CODE, -1);
    }
}
