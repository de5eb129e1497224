package com.google.firebase.database;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for a Firebase Realtime Database snapshot: the key and data of one location at the
 * time it was delivered.
 */
public class DataSnapshot {

    private final String mKey;
    /** A JSONObject, String, Number or Boolean, or null when there is no data. */
    private final Object mValue;

    DataSnapshot(String key, Object value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    /**
     * The children in the real database's order: integer keys first, by value, then the others
     * in string order.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mValue instanceof JSONObject) {
            JSONObject object = (JSONObject) mValue;
            List<String> keys = new ArrayList<>();
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                keys.add(iterator.next());
            }
            Collections.sort(keys, (a, b) -> {
                Integer intA = asInt(a);
                Integer intB = asInt(b);
                if (intA != null && intB != null) {
                    return intA.compareTo(intB);
                } else if (intA != null) {
                    return -1;
                } else if (intB != null) {
                    return 1;
                }
                return a.compareTo(b);
            });
            for (String key : keys) {
                children.add(new DataSnapshot(key, object.opt(key)));
            }
        }
        return children;
    }

    /**
     * The data as valueType: a bean is made through its no-arg constructor and filled through
     * its setters (setX for property x).
     */
    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.fromNode(mValue, valueType);
    }

    private static Integer asInt(String key) {
        try {
            int value = Integer.parseInt(key);
            return String.valueOf(value).equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
