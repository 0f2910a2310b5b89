package app.ui.browse;

import com.lanvolia.utils.AppConfig;

/**
 * The server's songs whose title holds the search text (AppConfig.searchQuery, set before this
 * screen opens), listed like the trending songs.
 */
public class SearchFragment extends TrendingFragment {

    public SearchFragment() {
        action = "search";
        // Read once at construction; a new search needs a new fragment instance.
        search = AppConfig.searchQuery;
    }
}
