/*
 * Listener for AppsLoadTask: onStart first, then onResult with the status, code, message and apps.
 */
package app.ui.listener;

import java.util.ArrayList;

import app.ui.model.App;

public interface AppsListener {
    void onStart();

    void onResult(String success, String code, String message, ArrayList<App> list, int total);
}
