/*
 * Stand-in for the Firebase Realtime Database client's DatabaseError
 * (com.google.firebase.database). The in-memory tree never refuses a read, so none is made here.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
