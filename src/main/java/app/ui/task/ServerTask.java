package app.ui.task;

import android.os.AsyncTask;

import com.lanvolia.utils.AppConfig;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts one request to the music server (AppConfig.serverUrl) off the UI thread and hands the
 * answer's JSON text to onPostExecute; the text is null when the request failed.
 */
public abstract class ServerTask extends AsyncTask<String, Void, String> {
    /**
     * One client shared by every task, so they share its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final RequestBody request;

    protected ServerTask(RequestBody request) {
        this.request = request;
    }

    @Override
    protected String doInBackground(String... params) {
        // Every task posts to the same URL. Only the body tells the calls apart.
        Request post = new Request.Builder().url(AppConfig.serverUrl).post(request).build();
        try (Response response = client.newCall(post).execute()) {
            // try-with-resources closes the response. A status outside 200–299 gives null, the
            // same as an I/O failure.
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
