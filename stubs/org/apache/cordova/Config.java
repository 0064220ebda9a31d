/*
 * Stand-in for the Cordova framework (Apache Cordova Android 4.1.1, the version the app logs),
 * written from this app's callers; not the framework's own code.
 */
package org.apache.cordova;

/** Holds the parser of res/xml/config.xml that the activity loaded. */
public class Config {
    public static ConfigXmlParser parser;
}
