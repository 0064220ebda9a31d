/*
 * Stand-in for the Cordova framework (Apache Cordova Android 4.1.1, the version the app logs),
 * written from this app's callers; not the framework's own code.
 */
package org.apache.cordova;

/** Told the page's load progress (0 to 100) by the engine. */
public interface ProgressChangedListener {
    void onProgressChanged(int progress);
}
