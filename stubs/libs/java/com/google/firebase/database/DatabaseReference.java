package com.google.firebase.database;

/**
 * STAND-IN for com.google.firebase.database.DatabaseReference: a path in the in-memory tree of
 * {@link FirebaseDatabase}.
 */
public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = String.join("/", FirebaseDatabase.split(path));
    }

    String path() {
        return path;
    }

    /** The last part of the path; null at the root. */
    public String getKey() {
        String[] keys = FirebaseDatabase.split(path);
        return keys.length == 0 ? null : keys[keys.length - 1];
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    /** A child with a new time-ordered key. */
    public DatabaseReference push() {
        return child(database.pushKey());
    }

    public void setValue(Object value) {
        database.set(path, value);
    }

    public void removeValue() {
        database.set(path, null);
    }

    /** Gets the existing children as added, then every child added, changed or removed. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildEventListener(this, listener);
        return listener;
    }

    /** Stops the listener's events. */
    public void removeEventListener(ChildEventListener listener) {
        database.removeEventListener(listener);
    }

    /** Gets the value at this path once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListenerForSingleValueEvent(this, listener);
    }
}
