// Stand-in for Firebase Authentication's FirebaseAuth (com.google.firebase.auth), which is not served here.
package com.google.firebase.auth;

/** The sign-in entry point; there is never a signed-in user here. */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Always null here, unlike Firebase, which returns the signed-in user.
     */
    public FirebaseUser getCurrentUser() {
        return null;
    }
}
