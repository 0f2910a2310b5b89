/*
 * Fetches one page of playlists through ModelParser.PLAYLIST and relays the task's start and its
 * (success, code, message, list, total) result to the PlaylistCallback unchanged, the "0" result
 * of a failed request included.
 */
package app.ui.task;

import java.util.ArrayList;

import app.ui.listener.PlaylistCallback;
import app.ui.model.Playlist2;
import okhttp3.RequestBody;

public class PlaylistFetchTask extends ListTask<Playlist2> {
    private final PlaylistCallback callback;

    public PlaylistFetchTask(PlaylistCallback callback, RequestBody request) {
        super(request, ModelParser.PLAYLIST);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onResult(String success, String code, String message, ArrayList<Playlist2> list, int total) {
        callback.onEnd(success, code, message, list, total);
    }
}
