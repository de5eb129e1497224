package com.google.firebase.auth;

/**
 * Stand-in for a Firebase Authentication user; none is ever made here, as nobody signs in.
 */
public abstract class FirebaseUser {

    public abstract String getUid();

    public abstract String getDisplayName();
}
