/*
 * Names GridAdapter's helpers for the server-playlist screens; the grid is always paged, so a
 * loading row ends it until hideProgress runs, and the filter matches playlist names.
 */
package app.ui.adapter;

import android.content.Context;
import android.widget.Filter;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.ui.model.Playlist2;

import java.util.ArrayList;

/**
 * The paged grid of the server's playlists, with ad slots, a loading row and a name search.
 */
public class PlaylistAdapter extends GridAdapter<Playlist2> {

    public PlaylistAdapter(Context context, ArrayList<Playlist2> playlists) {
        super(context, playlists, true);
    }

    public Playlist2 getItem(int position) {
        return itemAt(position);
    }

    /**
     * True for the loading row, which sits one past the last shown playlist.
     */
    public boolean isProgressPos(int position) {
        return isFooterRow(position);
    }

    public void hideProgress() {
        hideFooterRow();
    }

    public Filter getFilter() {
        return nameFilter();
    }

    public void addNativeAd(UnifiedNativeAd ad) {
        keepAdmobAd(ad);
    }

    public void destroyNativeAds() {
        dropAds();
    }
}
