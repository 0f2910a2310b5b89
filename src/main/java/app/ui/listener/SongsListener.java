/*
 * Callback for LatestSongsTask, used by TrendingFragment: onStart, then onEnd with a page of
 * songs.
 */
package app.ui.listener;

import java.util.ArrayList;

import app.ui.model.Song;

public interface SongsListener {
    void onStart();

    void onEnd(String success, String code, String message, ArrayList<Song> list, int total);
}
