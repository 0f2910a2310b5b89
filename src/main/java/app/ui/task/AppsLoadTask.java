/*
 * Loads apps from the server. ListTask gets the request and the APP parser, onPreExecute calls the
 * listener's onStart, and each parsed result is passed unchanged to AppsListener.onResult.
 */
package app.ui.task;

import java.util.ArrayList;

import app.ui.listener.AppsListener;
import app.ui.model.App;
import okhttp3.RequestBody;

public class AppsLoadTask extends ListTask<App> {
    private final AppsListener callback;

    public AppsLoadTask(AppsListener callback, RequestBody request) {
        super(request, ModelParser.APP);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onResult(String success, String code, String message, ArrayList<App> list, int total) {
        callback.onResult(success, code, message, list, total);
    }
}
