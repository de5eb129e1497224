package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication: sign-in is not available here, so nobody is ever signed
 * in and the auth state never changes. A listener is called once when it is added, as the real
 * one is, and sees no user.
 */
public class FirebaseAuth {

    private static FirebaseAuth sInstance;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    /**
     * Always null: no user is signed in.
     */
    public FirebaseUser getCurrentUser() {
        return null;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listener.onAuthStateChanged(this);
    }

    /**
     * Nothing to remove: the state never changes, so listeners are not kept.
     */
    public void removeAuthStateListener(AuthStateListener listener) {
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }
}
