/*
 * A single-step callback with no data, called once when an action is done.
 */
package app.ui.listener;

public interface SimpleCallback {
    void onDone();
}
