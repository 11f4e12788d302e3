package com.google.firebase.database;

/** STAND-IN for com.google.firebase.database.ValueEventListener. */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
