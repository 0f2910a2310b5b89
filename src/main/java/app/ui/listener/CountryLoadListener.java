/*
 * Callback for CountryLoadTask, which forwards its parsed result to onEnd after onStart.
 */
package app.ui.listener;

import java.util.ArrayList;

import app.ui.model.Country;

public interface CountryLoadListener {
    void onStart();

    void onEnd(String success, String code, String message, ArrayList<Country> list, int total);
}
