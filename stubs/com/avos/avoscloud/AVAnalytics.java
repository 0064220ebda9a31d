/*
 * Stand-in for LeanCloud's analytics (com.avos.avoscloud.AVAnalytics), whose package is not served.
 * It sends nothing: it keeps the page events it is given so a run can show them.
 */
package com.avos.avoscloud;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AVAnalytics {
    /** "resume:<Activity>" / "pause:<Activity>", in order. */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void onResume(Activity activity) {
        EVENTS.add("resume:" + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        EVENTS.add("pause:" + activity.getClass().getSimpleName());
    }
}
