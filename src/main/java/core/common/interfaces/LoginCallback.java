/*
 * Receives the start and the outcome of a login request.
 */
package core.common.interfaces;

public interface LoginCallback {
    void onStart();

    void onResult(String result, String code, String message, String userId, String userName);
}
