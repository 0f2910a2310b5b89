package app.ui.browse;

/**
 * All songs of the server, listed and played like the trending songs.
 */
public class AllSongsFragment extends TrendingFragment {

    public AllSongsFragment() {
        // Sent as the server action and also used as the queue source tag of these songs.
        action = "all_songs";
    }
}
