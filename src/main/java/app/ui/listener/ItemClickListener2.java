package app.ui.listener;

// Callback of ApiClient.openItem: the tapped position and what was tapped.
public interface ItemClickListener2 {
    /**
     * ArtistByGenreActivity reads position as an index into its loaded artists.
     */
    void onClick(int position, String type);
}
