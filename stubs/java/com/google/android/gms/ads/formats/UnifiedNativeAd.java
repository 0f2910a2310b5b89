// Stand-in for AdMob's UnifiedNativeAd (com.google.android.gms.ads.formats, Google Mobile Ads SDK), which is not served here.
package com.google.android.gms.ads.formats;

/** A loaded native ad; the stand-in AdLoader never makes one. */
public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {

        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
