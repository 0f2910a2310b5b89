/*
 * A banner entry: the NamedItem id, name and picture, plus its songs. The list reference passed to
 * the constructor is stored as given and returned by getSongs.
 */
package app.ui.model;

import java.util.ArrayList;

public class Banner extends NamedItem {

    private ArrayList<Song> songs;

    public Banner(String id, String name, String image, ArrayList<Song> songs) {
        super(id, name, image);
        this.songs = songs;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
