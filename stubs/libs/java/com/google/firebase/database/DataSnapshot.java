package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * STAND-IN for com.google.firebase.database.DataSnapshot: the value at one path of the in-memory
 * tree, as it was when the event happened.
 */
public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return value != null;
    }

    /** String, Long, Double or Boolean for a leaf, a Map of the children for a node, null if none. */
    public Object getValue() {
        // A node keyed 0, 1, 2 comes back here as a Map keyed "0", "1", "2"; the real client
        // returns such array-like nodes as a List.
        return plain(value);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof TreeMap) {
            for (Map.Entry<?, ?> child : ((TreeMap<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) child.getKey()), child.getValue()));
            }
        }
        return children;
    }

    private static Object plain(Object value) {
        if (value instanceof TreeMap) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> child : ((TreeMap<?, ?>) value).entrySet()) {
                map.put((String) child.getKey(), plain(child.getValue()));
            }
            return map;
        }
        return value;
    }
}
