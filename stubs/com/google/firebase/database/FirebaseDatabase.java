package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import metu.mobi.aareminder.common.ApplicationContextProvider;

/**
 * Stand-in for the Firebase Realtime Database, whose server can't be reached here. It keeps the
 * whole tree on this device as JSON in the app's files dir ("firebase_database.json"), so what
 * is written outlives the screen and the process. A listener gets the current data once, posted
 * to the main thread.
 */
public class FirebaseDatabase {

    private static final String TAG = "FirebaseDatabase";
    private static final String FILE_NAME = "firebase_database.json";

    private static FirebaseDatabase sInstance;

    private final File mFile;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** The tree; null when the stored file could not be read, see mLoadError. */
    private JSONObject mRoot;
    private DatabaseError mLoadError;

    private FirebaseDatabase(File file) {
        mFile = file;
        try {
            mRoot = file.exists()
                    ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    : new JSONObject();
        } catch (IOException | JSONException e) {
            mLoadError = new DatabaseError(DatabaseError.UNKNOWN_ERROR, e.toString());
        }
    }

    public static FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase(
                    new File(ApplicationContextProvider.getContext().getFilesDir(), FILE_NAME));
        }
        return sInstance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    /**
     * Replaces the value at path (null or an empty map or list removes it) and saves the tree.
     * Does nothing if the stored tree could not be read, so the
     * file is left as it was.
     */
    void setValue(List<String> path, Object value) {
        if (mRoot == null) {
            return;
        }
        Object node = ValueMapper.toNode(value);
        try {
            if (path.isEmpty()) {
                mRoot = node instanceof JSONObject ? (JSONObject) node : new JSONObject();
            } else {
                JSONObject parent = mRoot;
                for (int i = 0; i < path.size() - 1; i++) {
                    JSONObject next = parent.optJSONObject(path.get(i));
                    if (next == null) {
                        next = new JSONObject();
                        parent.put(path.get(i), next);
                    }
                    parent = next;
                }
                if (node == null) {
                    parent.remove(path.get(path.size() - 1));
                } else {
                    parent.put(path.get(path.size() - 1), node);
                }
                removeEmpty(mRoot);
            }
        } catch (JSONException e) {
            throw new DatabaseException("Failed to write value", e);
        }
        save();
    }

    void read(List<String> path, ValueEventListener listener) {
        mMainHandler.post(() -> {
            if (mRoot == null) {
                listener.onCancelled(mLoadError);
            } else {
                listener.onDataChange(snapshotAt(path));
            }
        });
    }

    /** A copy of the data at path, so later writes don't change a delivered snapshot. */
    private DataSnapshot snapshotAt(List<String> path) {
        Object node = mRoot;
        for (String segment : path) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(segment) : null;
        }
        if (node instanceof JSONObject) {
            try {
                node = new JSONObject(node.toString());
            } catch (JSONException e) {
                throw new DatabaseException("Failed to read value", e);
            }
        }
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), node);
    }

    private void save() {
        try (FileOutputStream out = new FileOutputStream(mFile)) {
            out.write(mRoot.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "Failed to save " + mFile, e);
        }
    }

    /** Drops maps left empty, as the real database keeps no empty nodes. */
    private static void removeEmpty(JSONObject object) {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            JSONObject child = object.optJSONObject(keys.next());
            if (child != null) {
                removeEmpty(child);
                if (child.length() == 0) {
                    keys.remove();
                }
            }
        }
    }
}
