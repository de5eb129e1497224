package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Firebase Realtime Database location: a path in the local tree kept by
 * FirebaseDatabase.
 */
public class DatabaseReference {

    private final FirebaseDatabase mDatabase;
    private final List<String> mPath;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        mDatabase = database;
        mPath = path;
    }

    /**
     * The location at pathString ("a" or "a/b") below this one.
     */
    public DatabaseReference child(String pathString) {
        List<String> path = new ArrayList<>(mPath);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                path.add(segment);
            }
        }
        return new DatabaseReference(mDatabase, path);
    }

    /**
     * Replaces the data here. A list is stored as children "0".."n-1", a bean as its getter
     * properties; null values are left out.
     */
    public void setValue(Object value) {
        mDatabase.setValue(mPath, value);
    }

    /**
     * The listener gets the data here once, on the main thread.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        mDatabase.read(mPath, listener);
    }
}
