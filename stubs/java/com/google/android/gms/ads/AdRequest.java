// Stand-in for AdMob's AdRequest (com.google.android.gms.ads, Google Mobile Ads SDK), which is not served here.
package com.google.android.gms.ads;

/** An ad request; it carries no targeting here. */
public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
