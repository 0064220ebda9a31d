/*
 * Stand-in for the Cordova framework (Apache Cordova Android 4.1.1, the version the app logs),
 * written from this app's callers; not the framework's own code.
 */
package org.apache.cordova;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The &lt;preference&gt; values of config.xml; names are case-insensitive. A value under the same
 * name in the bundle (the start intent's extras) wins over config.xml.
 */
public class CordovaPreferences {
    private final Map<String, String> prefs = new HashMap<String, String>();
    private Bundle preferencesBundle;

    public void set(String name, String value) {
        prefs.put(name.toLowerCase(Locale.ENGLISH), value);
    }

    public void setPreferencesBundle(Bundle extras) {
        preferencesBundle = extras;
    }

    public String getString(String name, String defaultValue) {
        if (preferencesBundle != null && preferencesBundle.get(name) != null) {
            return String.valueOf(preferencesBundle.get(name));
        }
        String value = prefs.get(name.toLowerCase(Locale.ENGLISH));
        return value != null ? value : defaultValue;
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = getString(name, null);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }
}
