/*
 * Loads albums from the server. ListTask gets the request and the ALBUM parser, onPreExecute calls
 * the listener's onStart, and each parsed result is passed unchanged to AlbumsListener.onResult.
 */
package app.ui.task;

import java.util.ArrayList;

import app.ui.listener.AlbumsListener;
import app.ui.model.Album;
import okhttp3.RequestBody;

public class AlbumsLoadTask extends ListTask<Album> {
    private final AlbumsListener callback;

    public AlbumsLoadTask(AlbumsListener callback, RequestBody request) {
        super(request, ModelParser.ALBUM);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onResult(String success, String code, String message, ArrayList<Album> list, int total) {
        callback.onResult(success, code, message, list, total);
    }
}
