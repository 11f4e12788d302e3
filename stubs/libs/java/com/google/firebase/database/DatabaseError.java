package com.google.firebase.database;

/**
 * STAND-IN for com.google.firebase.database.DatabaseError. The in-memory tree has no rules and no
 * network, so it never cancels a listener; the class is here for the listeners' onCancelled.
 */
public class DatabaseError {

    private DatabaseError() {
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error");
    }
}
