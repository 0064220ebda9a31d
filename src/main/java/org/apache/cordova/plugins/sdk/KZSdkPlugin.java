/*
 * Cordova plugin that passes each action to the first observer whose action set contains it.
 * pluginInitialize creates the page and media observers, attaches each one to this plugin and the
 * hosting KZWebActivity, then has it register its action names. execute parses the argument array
 * and hands over params and token, and every activity result is passed to all observers.
 */
package org.apache.cordova.plugins.sdk;

import android.content.Intent;

import com.sohu.kuaizhan.wrapper.activity.KZWebActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.plugins.sdk.observer.MediaObserver;
import org.apache.cordova.plugins.sdk.observer.PageObserver;
import org.apache.cordova.plugins.sdk.observer.PluginObserver;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面调用的 Cordova 插件 (服务名 KZSdk, 见 config.xml):
 * cordova.exec(success, error, "KZSdk", action, [params, token]),
 * 动作交给登记了它的观察者, params (JSON 对象, 可省略) 作为 rawArgs
 */
public class KZSdkPlugin extends CordovaPlugin {
    private final List<PluginObserver> mObservers = new ArrayList<PluginObserver>();

    @Override
    protected void pluginInitialize() {
        // The cast requires the plugin to be hosted by a KZWebActivity; any other activity fails
        // here with ClassCastException.
        KZWebActivity activity = (KZWebActivity) cordova.getActivity();
        // List order decides which observer wins when two register the same action name.
        mObservers.add(new PageObserver());
        mObservers.add(new MediaObserver());
        for (PluginObserver observer : mObservers) {
            observer.attach(this, activity);
            observer.registerAction();
        }
    }

    @Override
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        JSONArray args = new JSONArray(rawArgs);
        // optJSONObject returns null when the first entry is missing or is not an object, and the
        // observer then gets {}. For example, [null,"t"] gives rawArgs {} and token t.
        JSONObject params = args.optJSONObject(0);
        // isNull is true for both an absent index and JSON null, so a one-element array gives a
        // null token.
        String token = args.isNull(1) ? null : args.getString(1);
        for (PluginObserver observer : mObservers) {
            if (observer.handles(action)) {
                observer.onAction(action, params == null ? "{}" : params.toString(), callbackContext, token);
                return true;
            }
        }
        // No observer matched; returning false makes Cordova report the action to the page as
        // invalid.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for (PluginObserver observer : mObservers) {
            // Every observer sees every result; PluginObserver hands out increasing request codes
            // so each can tell its own apart.
            observer.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
