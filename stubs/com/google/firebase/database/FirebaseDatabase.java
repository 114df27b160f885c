// Stand-in for Firebase Realtime Database's entry point: one in-memory JSON tree per process, read and
// written through DatabaseReference/Query, with listeners called back on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private static Object root;
    static final List<Query.Registration> registrations = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        // Here the path is only split on slashes and its characters are never checked, unlike
        // Firebase, which throws a DatabaseException for a path holding '.', '#', '$', '[' or ']'.
        return new DatabaseReference(Query.split(path));
    }

    /** Test hook: empties the tree and drops every listener. */
    public static void resetForTest() {
        root = null;
        registrations.clear();
    }

    static Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map) node).get(key) : null;
        }
        return node;
    }

    /** Puts an already normalised value (null removes) and drops parents left empty. */
    static void write(List<String> path, Object value) {
        root = put(root, path, 0, value);
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> map = node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<String, Object>(Query.KEYS);
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    static void notifyListeners() {
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            registration.update();
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
