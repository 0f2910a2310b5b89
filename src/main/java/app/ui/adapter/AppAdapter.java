package app.ui.adapter;

import android.content.Context;

import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.ui.model.App;

import java.util.ArrayList;

/**
 * The paged grid of other apps, with ad slots and a loading row.
 */
public class AppAdapter extends GridAdapter<App> {

    /**
     * Always paged, so the loading row stays until hideProgress is called.
     */
    public AppAdapter(Context context, ArrayList<App> apps) {
        super(context, apps, true);
    }

    public boolean isLoadingPosition(int position) {
        return isFooterRow(position);
    }

    public void hideProgress() {
        hideFooterRow();
    }

    public void addAd(UnifiedNativeAd ad) {
        keepAdmobAd(ad);
    }

    /**
     * Stores the manager and redraws the grid.
     */
    public void setAdsManager(NativeAdsManager adsManager) {
        keepAdsManager(adsManager);
    }

    // The apps screen calls this as it is destroyed: the ads held for it are let go.
    public void releaseAds() {
        dropAds();
    }
}
