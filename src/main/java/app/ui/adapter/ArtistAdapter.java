/*
 * Names GridAdapter's helpers for the artist screens; the grid is always paged, so the position
 * just past the last artist is the loading row until hideLoadingFooter runs.
 */
package app.ui.adapter;

import android.content.Context;

import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.ui.model.Artist;

import java.util.ArrayList;

/**
 * The paged artist grid, with ad slots and a loading row.
 */
public class ArtistAdapter extends GridAdapter<Artist> {

    public ArtistAdapter(Context context, ArrayList<Artist> artists) {
        super(context, artists, true);
    }

    public boolean isFooter(int position) {
        return isFooterRow(position);
    }

    public void hideLoadingFooter() {
        hideFooterRow();
    }

    public void addAdmobNativeAd(UnifiedNativeAd ad) {
        keepAdmobAd(ad);
    }

    public void setFacebookNativeAdsManager(NativeAdsManager adsManager) {
        keepAdsManager(adsManager);
    }

    /**
     * Clears the kept ads and the manager without redrawing the grid.
     */
    public void destroyNativeAds() {
        dropAds();
    }
}
