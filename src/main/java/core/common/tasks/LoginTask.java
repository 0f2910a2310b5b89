package core.common.tasks;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.task.ServerTask;
import core.common.interfaces.LoginCallback;
import okhttp3.RequestBody;

/**
 * Sends a user_login request and calls back with (result, code, message, userId, userName):
 * result "1" when the server answered, "0" when the request failed; code "1" when the login was
 * accepted, "-1" when access is refused.
 */
public class LoginTask extends ServerTask {
    private final LoginCallback callback;

    public LoginTask(LoginCallback callback, RequestBody request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onPostExecute(String json) {
        // A null answer, or one that is not JSON, falls through to the single failure call below.
        if (json != null) {
            try {
                JSONObject answer = new JSONObject(json);
                // getString throws when "status" is missing, so such an answer counts as failed.
                // The other fields default to empty strings.
                callback.onResult(answer.getString("status"), answer.optString("code"), answer.optString("message"),
                        answer.optString("user_id"), answer.optString("user_name"));
                // Returning here keeps the failure call below from firing as well, so the callback
                // reports exactly once.
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callback.onResult("0", "0", "", "", "");
    }
}
