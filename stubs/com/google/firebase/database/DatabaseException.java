package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database's unchecked exception.
 */
public class DatabaseException extends RuntimeException {

    DatabaseException(String message) {
        super(message);
    }

    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
