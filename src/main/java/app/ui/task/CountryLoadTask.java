/*
 * Loads countries. ListTask parses with the COUNTRY parser and onPreExecute calls onStart.
 * ListTask's onResult is then handed to the listener's onEnd, the name CountryLoadListener uses
 * for the same five values.
 */
package app.ui.task;

import java.util.ArrayList;

import app.ui.listener.CountryLoadListener;
import app.ui.model.Country;
import okhttp3.RequestBody;

public class CountryLoadTask extends ListTask<Country> {
    private final CountryLoadListener callback;

    public CountryLoadTask(CountryLoadListener callback, RequestBody request) {
        super(request, ModelParser.COUNTRY);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onResult(String success, String code, String message, ArrayList<Country> list, int total) {
        callback.onEnd(success, code, message, list, total);
    }
}
