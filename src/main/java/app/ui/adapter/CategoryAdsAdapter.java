/*
 * Maps the genre screens' calls onto GridAdapter; the grid is always paged, and its filter matches
 * genre names, ignoring case, against the full list given here.
 */
package app.ui.adapter;

import android.content.Context;
import android.widget.Filter;

import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.ui.model.Category2;

import java.util.ArrayList;

/**
 * The paged genre grid, with ad slots, a loading row and a name search.
 */
public class CategoryAdsAdapter extends GridAdapter<Category2> {

    public CategoryAdsAdapter(Context context, ArrayList<Category2> genres) {
        super(context, genres, true);
    }

    public Category2 getItem(int position) {
        return itemAt(position);
    }

    /**
     * True only while the loading row shows and position equals the number of shown genres; for
     * example, with 10 genres that is position 10.
     */
    public boolean isLoadingPosition(int position) {
        return isFooterRow(position);
    }

    public void hideProgressBar() {
        hideFooterRow();
    }

    public Filter getFilter() {
        return nameFilter();
    }

    public void addAdmobAd(UnifiedNativeAd ad) {
        keepAdmobAd(ad);
    }

    public void setAdsManager(NativeAdsManager adsManager) {
        keepAdsManager(adsManager);
    }

    public void destroyAdmobAds() {
        dropAds();
    }
}
