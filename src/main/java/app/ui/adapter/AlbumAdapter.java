/*
 * Forwards each call to GridAdapter, which holds the album list, the loading-row flag and the ads;
 * this class only gives those helpers the names the album screens use.
 */
package app.ui.adapter;

import android.content.Context;

import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.ui.model.Album;

import java.util.ArrayList;

/**
 * An album grid with ad slots; a paged one ends with a loading row.
 */
public class AlbumAdapter extends GridAdapter<Album> {

    /**
     * With paged false the grid never has a loading row, since hideLoading is the only call that
     * changes that flag.
     */
    public AlbumAdapter(Context context, ArrayList<Album> albums, boolean paged) {
        super(context, albums, paged);
    }

    public Album getAlbum(int position) {
        return itemAt(position);
    }

    public boolean isLoadingPosition(int position) {
        return isFooterRow(position);
    }

    public void hideLoading() {
        hideFooterRow();
    }

    public void addAd(UnifiedNativeAd ad) {
        keepAdmobAd(ad);
    }

    public void setAdsManager(NativeAdsManager adsManager) {
        keepAdsManager(adsManager);
    }

    public void releaseAds() {
        dropAds();
    }
}
