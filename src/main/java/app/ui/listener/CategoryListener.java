/*
 * Two-step callback for a list of Category2 entries: onStart, then onEnd with the answer.
 */
package app.ui.listener;

import java.util.ArrayList;

import app.ui.model.Category2;

public interface CategoryListener {
    void onStart();

    void onEnd(String success, String code, String message, ArrayList<Category2> list, int total);
}
