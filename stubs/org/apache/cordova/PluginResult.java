/*
 * Stand-in for the Cordova framework (Apache Cordova Android 4.1.1, the version the app logs),
 * written from this app's callers; not the framework's own code.
 */
package org.apache.cordova;

import org.json.JSONObject;

/**
 * One answer to a call of the page: a status, an optional message (kept as JSON text) and whether
 * the page's callback stays open for more answers.
 */
public class PluginResult {
    public enum Status {
        OK, CLASS_NOT_FOUND_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR
    }

    private final Status status;
    private final String encodedMessage;
    private boolean keepCallback = false;

    public PluginResult(Status status) {
        this.status = status;
        this.encodedMessage = "null";
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.encodedMessage = JSONObject.quote(message);
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    public Status getStatus() {
        return status;
    }

    /** The message as JSON text ("null" when there is none). */
    public String getMessage() {
        return encodedMessage;
    }
}
