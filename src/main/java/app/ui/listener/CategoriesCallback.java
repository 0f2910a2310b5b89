/*
 * Two-step callback for a list of Category entries: onStart, then onEnd with the answer.
 */
package app.ui.listener;

import java.util.ArrayList;

import app.ui.model.Category;

public interface CategoriesCallback {
    void onStart();

    void onEnd(String success, String code, String message, ArrayList<Category> list, int total);
}
