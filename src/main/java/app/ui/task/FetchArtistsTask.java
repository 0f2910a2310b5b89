/*
 * Loads artists, as SearchArtistFragment does for its search. ListTask parses with the ARTIST
 * parser, onPreExecute calls onStart, and each parsed page goes unchanged to
 * ArtistsCallback.onEnd.
 */
package app.ui.task;

import java.util.ArrayList;

import app.ui.listener.ArtistsCallback;
import app.ui.model.Artist;
import okhttp3.RequestBody;

public class FetchArtistsTask extends ListTask<Artist> {
    private final ArtistsCallback callback;

    public FetchArtistsTask(ArtistsCallback callback, RequestBody request) {
        super(request, ModelParser.ARTIST);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onResult(String success, String code, String message, ArrayList<Artist> list, int total) {
        callback.onEnd(success, code, message, list, total);
    }
}
