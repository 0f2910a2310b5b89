/*
 * Callback for FetchArtistsTask: onStart, then onEnd with the status, code, message, artists and
 * total.
 */
package app.ui.listener;

import java.util.ArrayList;

import app.ui.model.Artist;

public interface ArtistsCallback {
    void onStart();

    void onEnd(String success, String code, String message, ArrayList<Artist> list, int total);
}
