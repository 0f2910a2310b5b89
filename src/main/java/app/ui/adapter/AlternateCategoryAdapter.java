/*
 * Gives the country screens names for GridAdapter's helpers; the grid is always built paged, so a
 * loading row follows the countries until hideFooter is called.
 */
package app.ui.adapter;

import android.content.Context;
import android.widget.Filter;

import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.ui.model.Country;

import java.util.ArrayList;

/**
 * The paged country grid, with ad slots, a loading row and a name search.
 */
public class AlternateCategoryAdapter extends GridAdapter<Country> {

    public AlternateCategoryAdapter(Context context, ArrayList<Country> countries) {
        super(context, countries, true);
    }

    public Country getItem(int position) {
        return itemAt(position);
    }

    public boolean isFooterPosition(int position) {
        return isFooterRow(position);
    }

    public void hideFooter() {
        hideFooterRow();
    }

    /**
     * Each call builds a new Filter; the results of any of them replace the shown list, while the
     * full list passed in stays the one searched.
     */
    public Filter getSearchFilter() {
        return nameFilter();
    }

    public void addAdmobAd(UnifiedNativeAd ad) {
        keepAdmobAd(ad);
    }

    public void setAdsManager(NativeAdsManager adsManager) {
        keepAdsManager(adsManager);
    }

    public void release() {
        dropAds();
    }
}
