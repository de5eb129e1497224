package com.firebase.ui.auth.data.model;

import com.firebase.ui.auth.IdpResponse;

/**
 * Stand-in for FirebaseUI's sign-in result: the activity result code and the response, if any.
 */
public class FirebaseAuthUIAuthenticationResult {

    private final int mResultCode;
    private final IdpResponse mIdpResponse;

    public FirebaseAuthUIAuthenticationResult(int resultCode, IdpResponse idpResponse) {
        mResultCode = resultCode;
        mIdpResponse = idpResponse;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public IdpResponse getIdpResponse() {
        return mIdpResponse;
    }
}
