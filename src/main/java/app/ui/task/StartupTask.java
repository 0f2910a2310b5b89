/*
 * Runs the start-up request (app_details) through ServerTask. When the answer's code is "1", it
 * copies the update and ad settings into AppConfig's static fields before the callback hears of
 * it; any other code leaves AppConfig as it was. A missing or unreadable answer ends in ("0", "0",
 * "").
 */
package app.ui.task;

import android.content.Context;

import com.lanvolia.utils.ApiClient;
import com.lanvolia.utils.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.listener.TaskCallback;

/**
 * Asks the server for the app details (app_details) and keeps the version and ad settings in
 * AppConfig before calling back with (result, status, message): result "1" when the server
 * answered, "0" when the request failed; status "-1" refused access, "-2" a server message.
 */
public class StartupTask extends ServerTask {
    private final TaskCallback callback;

    public StartupTask(Context context, TaskCallback callback) {
        // Only the action name is set; page 0, empty strings and null fill every other request
        // field.
        super(new ApiClient(context).buildRequest("app_details", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onPostExecute(String json) {
        if (json != null) {
            try {
                JSONObject answer = new JSONObject(json);
                String code = answer.optString("code");
                if (code.equals("1")) {
                    AppConfig.latestVersionCode = answer.optString("latest_version");
                    AppConfig.checkUpdate = answer.optBoolean("force_update");
                    AppConfig.updateUrl = answer.optString("update_url");
                    AppConfig.updateMessage = answer.optString("update_message");
                    AppConfig.nativeAdsEnabled = answer.optBoolean("ads_enabled");
                    // Only ad_network keeps its current value when the key is absent.
                    // download_enabled falls back to true, and the other settings fall back to
                    // false, an empty string or 0.
                    AppConfig.adNetwork = answer.optString("ad_network", AppConfig.adNetwork);
                    AppConfig.nativeAdId = answer.optString("ad_id");
                    AppConfig.nativeAdInterval = answer.optInt("ad_interval");
                    AppConfig.isDownloadEnabled = answer.optBoolean("download_enabled", true);
                }
                // getString throws when status is missing, which leads to the failure result below
                // even though the settings above may already be stored.
                callback.onEnd(answer.getString("status"), code, answer.optString("message"));
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callback.onEnd("0", "0", "");
    }
}
