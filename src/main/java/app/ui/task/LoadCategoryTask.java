/*
 * Fetches one page of Category2 items, read by the GENRE parser, and forwards the start and the
 * (success, code, message, list, total) result to the CategoryListener without change, failures
 * included.
 */
package app.ui.task;

import java.util.ArrayList;

import app.ui.listener.CategoryListener;
import app.ui.model.Category2;
import okhttp3.RequestBody;

public class LoadCategoryTask extends ListTask<Category2> {
    private final CategoryListener callback;

    public LoadCategoryTask(CategoryListener callback, RequestBody request) {
        super(request, ModelParser.GENRE);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onResult(String success, String code, String message, ArrayList<Category2> list, int total) {
        callback.onEnd(success, code, message, list, total);
    }
}
