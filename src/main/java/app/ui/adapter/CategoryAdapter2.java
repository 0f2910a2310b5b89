/*
 * Gives the category screens names for GridAdapter's helpers; the grid is built paged, so a
 * loading row follows the categories until hideLoadingFooter runs, and getItemFilter searches
 * names in the full list given at construction.
 */
package app.ui.adapter;

import android.content.Context;
import android.widget.Filter;

import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.ui.model.Category;

import java.util.ArrayList;

/**
 * The paged category grid, with ad slots, a loading row and a name search.
 */
public class CategoryAdapter2 extends GridAdapter<Category> {

    public CategoryAdapter2(Context context, ArrayList<Category> categories) {
        super(context, categories, true);
    }

    /**
     * Reads from the shown list, so after a search the position refers to the filtered entries,
     * not the full list.
     */
    public Category getItem(int position) {
        return itemAt(position);
    }

    public boolean isFooter(int position) {
        return isFooterRow(position);
    }

    public void hideLoadingFooter() {
        hideFooterRow();
    }

    public Filter getItemFilter() {
        return nameFilter();
    }

    public void addAdmobNativeAd(UnifiedNativeAd ad) {
        keepAdmobAd(ad);
    }

    public void setFacebookNativeAdsManager(NativeAdsManager adsManager) {
        keepAdsManager(adsManager);
    }

    public void destroyNativeAds() {
        dropAds();
    }
}
