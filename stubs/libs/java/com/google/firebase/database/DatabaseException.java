package com.google.firebase.database;

/** STAND-IN for com.google.firebase.database.DatabaseException. */
public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
