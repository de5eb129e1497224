package com.firebase.ui.auth;

/**
 * Stand-in for FirebaseUI's sign-in failure, carrying an ErrorCodes value.
 */
public class FirebaseUiException extends Exception {

    private final int mErrorCode;

    public FirebaseUiException(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
