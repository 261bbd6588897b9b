// Stand-in for Firebase Realtime Database's DatabaseException (not served here): a value that cannot be converted.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
