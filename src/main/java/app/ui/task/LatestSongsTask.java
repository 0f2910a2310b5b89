/*
 * Fetches one page of songs through ModelParser.SONG and passes the task's start and its (success,
 * code, message, list, total) result unchanged to the SongsListener, whose onEnd also receives
 * failures as success "0".
 */
package app.ui.task;

import java.util.ArrayList;

import app.ui.listener.SongsListener;
import app.ui.model.Song;
import okhttp3.RequestBody;

public class LatestSongsTask extends ListTask<Song> {
    private final SongsListener callback;

    public LatestSongsTask(SongsListener callback, RequestBody request) {
        super(request, ModelParser.SONG);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onResult(String success, String code, String message, ArrayList<Song> list, int total) {
        callback.onEnd(success, code, message, list, total);
    }
}
