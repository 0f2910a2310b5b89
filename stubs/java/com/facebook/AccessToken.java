// Stand-in for Facebook Login's AccessToken (com.facebook, Facebook Android SDK), which is not served here.
package com.facebook;

/** A Facebook session token; there is never a session here. */
public class AccessToken {

    private AccessToken() {
    }

    /**
     * Always null here; the SDK returns the logged-in user's token.
     */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
