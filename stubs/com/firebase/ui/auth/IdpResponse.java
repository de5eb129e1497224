package com.firebase.ui.auth;

import android.content.Intent;

/**
 * Stand-in for FirebaseUI's sign-in response. A result intent may carry an ErrorCodes value under
 * EXTRA_ERROR_CODE; with no intent there is no response (the user backed out).
 */
public class IdpResponse {

    public static final String EXTRA_ERROR_CODE = "extra_error_code";

    private final FirebaseUiException mException;

    private IdpResponse(FirebaseUiException exception) {
        mException = exception;
    }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null) {
            return null;
        }
        return new IdpResponse(new FirebaseUiException(
                resultIntent.getIntExtra(EXTRA_ERROR_CODE, ErrorCodes.UNKNOWN_ERROR)));
    }

    public FirebaseUiException getError() {
        return mException;
    }
}
