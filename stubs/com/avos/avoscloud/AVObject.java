/*
 * Stand-in for LeanCloud's data object (com.avos.avoscloud.AVObject), whose package is not served.
 * It uploads nothing: saveInBackground keeps the object in SAVED so a run can show what was sent.
 */
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AVObject {
    public static final List<AVObject> SAVED = Collections.synchronizedList(new ArrayList<AVObject>());

    private final String mClassName;
    private final Map<String, Object> mValues = new LinkedHashMap<>();

    public AVObject(String className) {
        mClassName = className;
    }

    public void put(String key, Object value) {
        mValues.put(key, value);
    }

    public Object get(String key) {
        return mValues.get(key);
    }

    public String getClassName() {
        return mClassName;
    }

    public void saveInBackground() {
        SAVED.add(this);
    }
}
