package app.ui.adapter;

import com.lanvolia.romantic.R;

import app.ui.model.Artist;

import java.util.ArrayList;

/**
 * Home's artist row: picture and name of each artist.
 */
public class ArtistHomeAdapter extends HomeRowAdapter<Artist> {

    /**
     * Uses the artist-row layout with its picture and name views.
     */
    public ArtistHomeAdapter(ArrayList<Artist> items) {
        super(items, R.layout.layout_artist_home, R.id.iv_artist, R.id.tv_artist_name);
    }
}
