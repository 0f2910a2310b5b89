// Stand-in for Audience Network's AdError (com.facebook.ads, Facebook Audience Network SDK), which is not served here.
package com.facebook.ads;

/** Why an ad load failed. */
public class AdError {

    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
