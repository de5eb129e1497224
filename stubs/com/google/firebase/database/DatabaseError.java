package com.google.firebase.database;

/**
 * Stand-in for a Firebase Realtime Database error; here given to listeners when the stored tree
 * could not be read.
 */
public class DatabaseError {

    public static final int UNKNOWN_ERROR = -999;

    private final int mCode;
    private final String mMessage;

    DatabaseError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + mMessage);
    }
}
