package app.ui.adapter;

import com.lanvolia.romantic.R;

import app.ui.model.Country;

import java.util.ArrayList;

/**
 * Home's country row: picture and name of each country.
 */
public class CountryHomeAdapter extends HomeRowAdapter<Country> {

    /**
     * Uses the artist-row layout with its picture and name views.
     */
    public CountryHomeAdapter(ArrayList<Country> items) {
        super(items, R.layout.layout_artist_home, R.id.iv_artist, R.id.tv_artist_name);
    }
}
