/*
 * Fetches one page of categories through ModelParser.CATEGORY and hands the task's start and its
 * (success, code, message, list, total) result, unchanged, to the CategoriesCallback, including
 * the "0" result of a failed request.
 */
package app.ui.task;

import java.util.ArrayList;

import app.ui.listener.CategoriesCallback;
import app.ui.model.Category;
import okhttp3.RequestBody;

public class FetchCategoriesTask extends ListTask<Category> {
    private final CategoriesCallback callback;

    public FetchCategoriesTask(CategoriesCallback callback, RequestBody request) {
        super(request, ModelParser.CATEGORY);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onResult(String success, String code, String message, ArrayList<Category> list, int total) {
        callback.onEnd(success, code, message, list, total);
    }
}
