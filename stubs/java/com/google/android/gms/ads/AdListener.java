// Stand-in for AdMob's AdListener (com.google.android.gms.ads, Google Mobile Ads SDK), which is not served here.
package com.google.android.gms.ads;

/** Told how an ad load went; in this stand-in every load fails. */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
