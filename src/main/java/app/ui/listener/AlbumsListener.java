/*
 * Listener for AlbumsLoadTask: onStart first, then onResult with the status, code, message, albums
 * and total.
 */
package app.ui.listener;

import java.util.ArrayList;

import app.ui.model.Album;

public interface AlbumsListener {
    void onStart();

    void onResult(String success, String code, String message, ArrayList<Album> list, int total);
}
