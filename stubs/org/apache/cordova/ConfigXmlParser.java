/*
 * Stand-in for the Cordova framework (Apache Cordova Android 4.1.1, the version the app logs),
 * written from this app's callers; not the framework's own code.
 */
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads res/xml/config.xml of the app: each &lt;preference name value&gt; into the preferences, each
 * &lt;feature name&gt; with its params "android-package" (plugin class) and "onload" into a plugin entry.
 */
public class ConfigXmlParser {
    private final CordovaPreferences prefs = new CordovaPreferences();
    private final ArrayList<PluginEntry> pluginEntries = new ArrayList<PluginEntry>();

    public CordovaPreferences getPreferences() {
        return prefs;
    }

    public ArrayList<PluginEntry> getPluginEntries() {
        return pluginEntries;
    }

    public void parse(Context context) {
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            // A missing config.xml throws in this stub; Cordova itself logs an error and returns,
            // leaving no preferences or plugins.
            throw new IllegalStateException("res/xml/config.xml is missing");
        }
        XmlResourceParser xml = context.getResources().getXml(id);
        String service = null;
        String pluginClass = null;
        boolean onload = false;
        try {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                String tag = xml.getName();
                if (event == XmlPullParser.START_TAG && "preference".equals(tag)) {
                    prefs.set(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                } else if (event == XmlPullParser.START_TAG && "feature".equals(tag)) {
                    service = xml.getAttributeValue(null, "name");
                    pluginClass = null;
                    onload = false;
                } else if (event == XmlPullParser.START_TAG && "param".equals(tag) && service != null) {
                    String name = xml.getAttributeValue(null, "name");
                    String value = xml.getAttributeValue(null, "value");
                    if ("android-package".equals(name)) {
                        pluginClass = value;
                    } else if ("onload".equals(name)) {
                        onload = "true".equals(value);
                    }
                } else if (event == XmlPullParser.END_TAG && "feature".equals(tag)) {
                    if (pluginClass != null) {
                        pluginEntries.add(new PluginEntry(service, pluginClass, onload));
                    }
                    service = null;
                }
            }
        } catch (XmlPullParserException e) {
            // A malformed or unreadable file throws here, whereas Cordova prints the stack trace
            // and keeps parsing instead of throwing.
            throw new IllegalStateException("res/xml/config.xml is malformed", e);
        } catch (IOException e) {
            throw new IllegalStateException("res/xml/config.xml is unreadable", e);
        } finally {
            xml.close();
        }
    }
}
