// Stand-in for Firebase Realtime Database's Query: a path of the in-memory tree with an optional
// orderByChild and a limit to the last n children; value and child listeners fire on the main looper.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    /** Firebase key order: 32-bit integer keys first, numerically, then the rest as text. */
    static final Comparator<String> KEYS = new Comparator<String>() {
        @Override
        public int compare(String x, String y) {
            Integer i = asInt(x), j = asInt(y);
            if (i != null && j != null) return i.compareTo(j);
            if (i != null || j != null) return i != null ? -1 : 1;
            return x.compareTo(y);
        }
    };

    final List<String> path;
    private final String orderChild;
    private final int limit;

    Query(List<String> path, String orderChild, int limit) {
        this.path = path;
        this.orderChild = orderChild;
        this.limit = limit;
    }

    public Query orderByChild(String child) {
        // A second orderByChild here quietly replaces the first, unlike Firebase, which throws
        // IllegalArgumentException when two orderBy calls are combined on one query.
        return new Query(path, child, limit);
    }

    public Query limitToLast(int n) {
        // Here zero or a negative n means no limit, and a second call replaces the first. Firebase
        // instead throws IllegalArgumentException for a limit that is not positive, or when a
        // limit was already set.
        return new Query(path, orderChild, n);
    }

    /** Fires now, then whenever the value changes. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Registration registration = new Registration(listener);
        FirebaseDatabase.registrations.add(registration);
        registration.update();
        return listener;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Object value = value();
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(value));
            }
        });
    }

    /** The present children arrive as added. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Registration registration = new Registration(listener);
        FirebaseDatabase.registrations.add(registration);
        registration.update();
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        remove(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        remove(listener);
    }

    private void remove(Object listener) {
        for (Registration registration : new ArrayList<>(FirebaseDatabase.registrations)) {
            if (registration.listener == listener && registration.query().path.equals(path)) {
                FirebaseDatabase.registrations.remove(registration);
            }
        }
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The children in query order, limited, each in raw form. */
    private LinkedHashMap<String, Object> children() {
        Object node = FirebaseDatabase.read(path);
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        if (node instanceof Map) entries.addAll(((Map<String, Object>) node).entrySet());
        if (orderChild != null) {
            Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> x, Map.Entry<String, Object> y) {
                    int byValue = compareValues(childOf(x.getValue()), childOf(y.getValue()));
                    return byValue != 0 ? byValue : KEYS.compare(x.getKey(), y.getKey());
                }
            });
        }
        if (limit > 0 && entries.size() > limit) entries = entries.subList(entries.size() - limit, entries.size());
        LinkedHashMap<String, Object> children = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : entries) children.put(entry.getKey(), raw(entry.getValue()));
        return children;
    }

    Object value() {
        Object node = FirebaseDatabase.read(path);
        if (node instanceof Map && (orderChild != null || limit > 0)) return raw(children());
        return raw(node);
    }

    private Object childOf(Object node) {
        return node instanceof Map ? ((Map) node).get(orderChild) : null;
    }

    /** null, false, true, numbers, text, then objects. */
    private static int compareValues(Object x, Object y) {
        int rank = Integer.compare(rank(x), rank(y));
        if (rank != 0) return rank;
        if (x instanceof Number) return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
        if (x instanceof String) return ((String) x).compareTo((String) y);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        return value instanceof String ? 4 : 5;
    }

    /** The value as Firebase hands it out: HashMap, or ArrayList for array-like keys, String, Long, Double, Boolean. */
    static Object raw(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = (Map<String, Object>) node;
        int max = -1;
        for (String key : map.keySet()) {
            Integer index = asInt(key);
            if (index == null || index < 0) { max = Integer.MAX_VALUE; break; }
            max = Math.max(max, index);
        }
        if (max < 2 * map.size()) {
            ArrayList<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<String, Object> entry : map.entrySet()) list.set(asInt(entry.getKey()), raw(entry.getValue()));
            return list;
        }
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) copy.put(entry.getKey(), raw(entry.getValue()));
        return copy;
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?[1-9]\\d{0,9}|0")) return null;
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) if (!key.isEmpty()) keys.add(key);
        return keys;
    }

    /** One listener on this query, with what it was last told. */
    final class Registration {
        final Object listener;
        private boolean told;
        private Object last;

        Registration(Object listener) {
            this.listener = listener;
        }

        Query query() {
            return Query.this;
        }

        void update() {
            if (listener instanceof ValueEventListener) {
                final Object value = value();
                if (told && Objects.equals(last, value)) return;
                told = true;
                last = value;
                FirebaseDatabase.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ValueEventListener) listener).onDataChange(new DataSnapshot(value));
                    }
                });
                return;
            }
            final ChildEventListener children = (ChildEventListener) listener;
            final LinkedHashMap<String, Object> old = last == null ? new LinkedHashMap<String, Object>() : (LinkedHashMap<String, Object>) last;
            final LinkedHashMap<String, Object> now = children();
            last = now;
            Map<String, String> oldBefore = before(old, now), nowBefore = before(now, old);
            for (final Map.Entry<String, Object> entry : old.entrySet()) {
                if (now.containsKey(entry.getKey())) continue;
                FirebaseDatabase.post(new Runnable() {
                    @Override
                    public void run() {
                        children.onChildRemoved(new DataSnapshot(entry.getValue()));
                    }
                });
            }
            String previous = null;
            for (Map.Entry<String, Object> entry : now.entrySet()) {
                final String key = entry.getKey(), previousKey = previous;
                final DataSnapshot snapshot = new DataSnapshot(entry.getValue());
                final boolean added = !old.containsKey(key);
                final boolean changed = !added && !Objects.equals(old.get(key), entry.getValue());
                final boolean moved = !added && !Objects.equals(oldBefore.get(key), nowBefore.get(key));
                FirebaseDatabase.post(new Runnable() {
                    @Override
                    public void run() {
                        if (added) children.onChildAdded(snapshot, previousKey);
                        if (changed) children.onChildChanged(snapshot, previousKey);
                        if (moved) children.onChildMoved(snapshot, previousKey);
                    }
                });
                previous = key;
            }
        }

        /** For each key of order that other also holds, the preceding such key. */
        private Map<String, String> before(LinkedHashMap<String, Object> order, LinkedHashMap<String, Object> other) {
            Map<String, String> before = new HashMap<>();
            String previous = null;
            for (String key : order.keySet()) {
                if (!other.containsKey(key)) continue;
                before.put(key, previous);
                previous = key;
            }
            return before;
        }
    }
}
