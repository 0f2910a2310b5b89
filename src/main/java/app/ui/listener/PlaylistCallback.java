/*
 * Two-step callback for a list of Playlist2 entries: onStart, then onEnd with the answer.
 */
package app.ui.listener;

import java.util.ArrayList;

import app.ui.model.Playlist2;

public interface PlaylistCallback {
    void onStart();

    void onEnd(String success, String code, String message, ArrayList<Playlist2> list, int total);
}
