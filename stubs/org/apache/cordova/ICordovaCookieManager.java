/*
 * Stand-in for the Cordova framework (Apache Cordova Android 4.1.1, the version the app logs),
 * written from this app's callers; not the framework's own code.
 */
package org.apache.cordova;

/** The cookies of the engine's web view. */
public interface ICordovaCookieManager {
    String getCookie(String url);

    void setCookie(String url, String value);

    void clearCookies();
}
