/*
 * Stand-in for the Cordova framework (Apache Cordova Android 4.1.1, the version the app logs),
 * written from this app's callers; not the framework's own code.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

/** What plugins and the web view get from the activity that hosts them. */
public interface CordovaInterface {
    Activity getActivity();

    /** Starts an activity whose result goes to the given plugin's onActivityResult. */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    /** Told each message the web view posts; a non-null answer ends the message. */
    Object onMessage(String id, Object data);
}
