package app.ui.adapter;

import com.lanvolia.romantic.R;

import app.ui.model.Category2;

import java.util.ArrayList;

/**
 * Home's genre row: picture and name of each genre.
 */
public class GenreHomeAdapter extends HomeRowAdapter<Category2> {

    /**
     * Uses the artist-row layout with its picture and name views.
     */
    public GenreHomeAdapter(ArrayList<Category2> items) {
        super(items, R.layout.layout_artist_home, R.id.iv_artist, R.id.tv_artist_name);
    }
}
