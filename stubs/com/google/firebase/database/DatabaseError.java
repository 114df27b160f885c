// Stand-in for Firebase Realtime Database's DatabaseError, handed to onCancelled. The in-memory tree has
// no rules and no network, so it never cancels a listener.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
