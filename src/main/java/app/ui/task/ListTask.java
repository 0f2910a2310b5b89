package app.ui.task;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.RequestBody;

/**
 * A task for one page of a list answer. The result is (success, code, message, list, total):
 * success "1" when the server answered and the answer was read, "0" when the request failed (the
 * list is then empty); code "1" ok, "-1" refused access, "-2" a server message. An empty list with
 * success "1" is the end of the list.
 */
public abstract class ListTask<T> extends ServerTask {
    private final ModelParser<T> parser;

    protected ListTask(RequestBody request, ModelParser<T> parser) {
        super(request);
        this.parser = parser;
    }

    protected abstract void onResult(String success, String code, String message, ArrayList<T> list, int total);

    @Override
    protected void onPostExecute(String json) {
        if (json != null) {
            try {
                JSONObject answer = new JSONObject(json);
                // A missing "items" array gives an empty list. A malformed item throws, and the
                // whole answer falls through to the failure result.
                ArrayList<T> list = parser.list(answer.optJSONArray("items"));
                // getString makes a missing "status" a JSONException, so such an answer counts as
                // failed. A missing total reads as 0.
                onResult(answer.getString("status"), answer.optString("code"), answer.optString("message"), list,
                        answer.optInt("total"));
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The request failed (null text) or the answer could not be read.
        onResult("0", "0", "", new ArrayList<T>(), 0);
    }
}
