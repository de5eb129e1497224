package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for FirebaseUI's sign-in entry point. Sign-in is not available here: the sign-in
 * intent names an action no activity handles, and signing out does nothing, as nobody is
 * signed in.
 */
public class AuthUI {

    /** Action of the sign-in intent; no activity declares it. */
    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.action.SIGN_IN";

    private static AuthUI sInstance;

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        if (sInstance == null) {
            sInstance = new AuthUI();
        }
        return sInstance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public void signOut(Context context) {
    }

    /**
     * Builds the sign-in intent; the providers and theme are taken but not used.
     */
    public class SignInIntentBuilder {

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            return this;
        }

        public Intent build() {
            return new Intent(ACTION_SIGN_IN);
        }
    }

    /**
     * A sign-in provider choice.
     */
    public static class IdpConfig {

        private IdpConfig() {
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }
}
