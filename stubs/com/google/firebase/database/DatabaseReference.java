// Stand-in for Firebase Realtime Database's DatabaseReference: a location of the in-memory tree that
// can be written (setValue, updateChildren), extended (child, push) and listened to.
package com.google.firebase.database;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom random = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    DatabaseReference(List<String> path) {
        super(path, null, 0);
    }

    public DatabaseReference child(String child) {
        List<String> path = new ArrayList<>(this.path);
        path.addAll(split(child));
        return new DatabaseReference(path);
    }

    /** A child under a new key that sorts after the keys pushed before it. */
    public DatabaseReference push() {
        return child(pushKey());
    }

    public String getKey() {
        return key();
    }

    /** Maps, lists, strings, numbers, booleans; null removes. */
    public void setValue(Object value) {
        FirebaseDatabase.write(path, normalize(value));
        FirebaseDatabase.notifyListeners();
    }

    /** Each key (a relative path) is set, the rest is kept. */
    public void updateChildren(Map<String, Object> children) {
        for (Map.Entry<String, Object> entry : children.entrySet()) {
            List<String> path = new ArrayList<>(this.path);
            path.addAll(split(entry.getKey()));
            FirebaseDatabase.write(path, normalize(entry.getValue()));
        }
        FirebaseDatabase.notifyListeners();
    }

    /** Stored form: TreeMap nodes, String, Long, Double, Boolean; empty nodes and nulls are dropped. */
    private static Object normalize(Object value) {
        if (value instanceof Map || value instanceof List) {
            TreeMap<String, Object> node = new TreeMap<>(KEYS);
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) put(node, String.valueOf(entry.getKey()), entry.getValue());
            } else {
                List<?> list = (List<?>) value;
                for (int i = 0; i < list.size(); i++) put(node, String.valueOf(i), list.get(i));
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && Math.abs(number) < 9e18 ? (Object) (long) number : (Object) number;
        }
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        // Any other class throws here, unlike Firebase, which stores a plain Java object's public
        // fields and getters as a node.
        throw new DatabaseException("Cannot store a value of " + value.getClass());
    }

    private static void put(TreeMap<String, Object> node, String key, Object value) {
        Object child = normalize(value);
        if (child != null) node.put(key, child);
    }

    private static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        } else {
            for (int i = 0; i < 12; i++) lastRandom[i] = random.nextInt(64);
        }
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) key[i] = PUSH_CHARS.charAt((int) (now % 64));
        for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(key);
    }
}
