package app.ui.model;

import java.util.ArrayList;

// A playlist kept on the device (DownloadStore), without a picture. An empty one is also posted on the bus when the queue changes.
public class Playlist extends NamedItem {

    /**
     * The list passed in is kept, and getSongs returns that same list, so changing it changes the
     * playlist.
     */
    private ArrayList<Song> songs;

    public Playlist(String id, String name, ArrayList<Song> songs) {
        super(id, name, null);
        this.songs = songs;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
