package app.ui.listener;

// Row callback of the song and playlist adapters.
public interface ItemClickListener {
    /**
     * position is the tapped row's index in the adapter's list.
     */
    void onClick(int position);

    // The adapter changed its list itself (e.g. removed the last row).
    void onUpdate();
}
