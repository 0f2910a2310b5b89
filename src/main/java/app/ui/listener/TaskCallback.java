/*
 * Two-step callback for a task whose answer carries a result, code and message but no list.
 */
package app.ui.listener;

public interface TaskCallback {
    void onStart();

    void onEnd(String result, String code, String message);
}
