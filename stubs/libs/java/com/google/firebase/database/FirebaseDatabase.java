package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * STAND-IN for the Firebase Realtime Database client (com.google.firebase:firebase-database, not
 * served here). The database is an in-memory tree in the app's process: whoever writes to it (the
 * app, or the portal stand-in running in the same process as the school's backend would) changes the
 * one tree, and listeners get their events on the main thread, as the real client delivers them.
 * Children are ordered by key as Firebase orders them (integer keys first, then strings).
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a);
            Integer ib = asInt(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            }
            if (ia != null || ib != null) {
                return ia != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);
    private final List<Registration> registrations = new ArrayList<>();
    private long lastPushTime;
    private int pushCount;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /**
     * Stand-in only: forgets the tree and every listener, as a fresh app process starts with none.
     * Test hosts call it when they start the app anew in the same JVM.
     */
    public static void reset() {
        synchronized (instance) {
            instance.root = new TreeMap<>(KEY_ORDER);
            instance.registrations.clear();
        }
    }

    private static class Registration {
        final String path;
        final ChildEventListener listener;
        Map<String, Object> children;

        Registration(String path, ChildEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    synchronized void addChildEventListener(final DatabaseReference ref, final ChildEventListener listener) {
        Registration registration = new Registration(ref.path(), listener);
        registration.children = children(ref.path());
        registrations.add(registration);
        final List<Runnable> events = new ArrayList<>();
        String previous = null;
        for (Map.Entry<String, Object> child : registration.children.entrySet()) {
            final DataSnapshot snapshot = new DataSnapshot(ref.child(child.getKey()), child.getValue());
            final String previousKey = previous;
            events.add(new Runnable() {
                @Override
                public void run() {
                    listener.onChildAdded(snapshot, previousKey);
                }
            });
            previous = child.getKey();
        }
        post(events);
    }

    synchronized void removeEventListener(ChildEventListener listener) {
        registrations.removeIf(registration -> registration.listener == listener);
    }

    synchronized void addListenerForSingleValueEvent(DatabaseReference ref, final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(ref, copy(get(ref.path())));
        List<Runnable> events = new ArrayList<>();
        events.add(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
        post(events);
    }

    /** Writes a value (null removes the node) and tells the child listeners what changed. */
    synchronized void set(String path, Object value) {
        Object normalized = normalize(value);
        String[] keys = split(path);
        if (keys.length == 0) {
            root = normalized instanceof TreeMap ? (TreeMap<String, Object>) normalized : new TreeMap<String, Object>(KEY_ORDER);
        } else {
            TreeMap<String, Object> node = root;
            for (int i = 0; i < keys.length - 1; i++) {
                Object next = node.get(keys[i]);
                if (!(next instanceof TreeMap)) {
                    if (normalized == null) {
                        break;
                    }
                    next = new TreeMap<String, Object>(KEY_ORDER);
                    node.put(keys[i], next);
                }
                node = (TreeMap<String, Object>) next;
            }
            if (normalized == null) {
                node.remove(keys[keys.length - 1]);
            } else {
                node.put(keys[keys.length - 1], normalized);
            }
            prune(root);
        }
        List<Runnable> events = new ArrayList<>();
        for (Registration registration : registrations) {
            Map<String, Object> now = children(registration.path);
            diff(registration, registration.children, now, events);
            registration.children = now;
        }
        post(events);
    }

    private void diff(Registration registration, Map<String, Object> before, Map<String, Object> after, List<Runnable> events) {
        final ChildEventListener listener = registration.listener;
        DatabaseReference parent = new DatabaseReference(this, registration.path);
        for (Map.Entry<String, Object> child : before.entrySet()) {
            if (!after.containsKey(child.getKey())) {
                final DataSnapshot snapshot = new DataSnapshot(parent.child(child.getKey()), child.getValue());
                events.add(new Runnable() {
                    @Override
                    public void run() {
                        listener.onChildRemoved(snapshot);
                    }
                });
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> child : after.entrySet()) {
            final DataSnapshot snapshot = new DataSnapshot(parent.child(child.getKey()), child.getValue());
            final String previousKey = previous;
            if (!before.containsKey(child.getKey())) {
                events.add(new Runnable() {
                    @Override
                    public void run() {
                        listener.onChildAdded(snapshot, previousKey);
                    }
                });
            } else if (!before.get(child.getKey()).equals(child.getValue())) {
                events.add(new Runnable() {
                    @Override
                    public void run() {
                        listener.onChildChanged(snapshot, previousKey);
                    }
                });
            }
            previous = child.getKey();
        }
    }

    /** Events run on the main thread, in the order the writes happened. */
    private static void post(final List<Runnable> events) {
        if (events.isEmpty()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Runnable event : events) {
                    event.run();
                }
            }
        });
    }

    /** A key for push(): time-ordered, so pushed children keep the order they were pushed in. */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            pushCount++;
        } else {
            lastPushTime = now;
            pushCount = 0;
        }
        return String.format("-%013d%06d", now, pushCount);
    }

    private Object get(String path) {
        Object node = root;
        for (String key : split(path)) {
            if (!(node instanceof TreeMap)) {
                return null;
            }
            node = ((TreeMap<?, ?>) node).get(key);
        }
        return node;
    }

    private Map<String, Object> children(String path) {
        Object node = get(path);
        Map<String, Object> children = new LinkedHashMap<>();
        if (node instanceof TreeMap) {
            for (Map.Entry<String, Object> child : ((TreeMap<String, Object>) node).entrySet()) {
                children.put(child.getKey(), copy(child.getValue()));
            }
        }
        return children;
    }

    static String[] split(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    /** Values as Firebase keeps them: whole numbers as Long, decimals as Double, maps and lists as nodes. */
    private static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map || value instanceof List) {
            TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    Object child = normalize(entry.getValue());
                    if (child != null) {
                        node.put(String.valueOf(entry.getKey()), child);
                    }
                }
            } else {
                List<?> list = (List<?>) value;
                for (int i = 0; i < list.size(); i++) {
                    Object child = normalize(list.get(i));
                    if (child != null) {
                        node.put(String.valueOf(i), child);
                    }
                }
            }
            return node.isEmpty() ? null : node;
        }
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long || value instanceof Double) {
            return value;
        }
        throw new DatabaseException("Firebase can't store a " + value.getClass().getName());
    }

    /** Drops the nodes a removal left empty: Firebase has no empty nodes. */
    private static boolean prune(TreeMap<String, Object> node) {
        List<String> empty = new ArrayList<>();
        for (Map.Entry<String, Object> child : node.entrySet()) {
            if (child.getValue() instanceof TreeMap && prune((TreeMap<String, Object>) child.getValue())) {
                empty.add(child.getKey());
            }
        }
        for (String key : empty) {
            node.remove(key);
        }
        return node.isEmpty();
    }

    static Object copy(Object value) {
        if (value instanceof TreeMap) {
            TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<String, Object> child : ((TreeMap<String, Object>) value).entrySet()) {
                copy.put(child.getKey(), copy(child.getValue()));
            }
            return copy;
        }
        return value;
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?\\d{1,10}")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }
}
