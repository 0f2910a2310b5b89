package app.ui.adapter;

import com.lanvolia.romantic.R;

import app.ui.model.Album;

import java.util.ArrayList;

/**
 * Home's album row: art and name of each album.
 */
public class AlbumAdapter2 extends HomeRowAdapter<Album> {

    /**
     * Uses the album-row layout with its art and name views.
     */
    public AlbumAdapter2(ArrayList<Album> items) {
        super(items, R.layout.layout_albums_home, R.id.iv_albums, R.id.tv_album_name);
    }
}
