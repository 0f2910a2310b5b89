package app.ui.model;

import java.io.Serializable;
import java.util.ArrayList;

// A playlist kept on the device (DownloadStore). An empty one is also posted on the bus when the queue changes.
public class Playlist implements Serializable {

    private String id, name;
    private ArrayList<Song> songs;

    public Playlist(String id, String name, ArrayList<Song> songs) {
        this.id = id;
        this.name = name;
        this.songs = songs;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
