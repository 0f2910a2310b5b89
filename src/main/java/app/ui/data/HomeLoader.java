/*
 * Requests the home page through ServerTask and turns the JSON answer into the lists
 * HomeDataListener expects. onPreExecute calls onStart. onPostExecute calls onHomeLoaded once:
 * either with the answer's status and each array parsed by its ModelParser, or with "0" and empty
 * lists.
 */
package app.ui.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.ui.listener.HomeDataListener;
import app.ui.model.Album;
import app.ui.model.App;
import app.ui.model.Artist;
import app.ui.model.Banner;
import app.ui.model.Category2;
import app.ui.model.Country;
import app.ui.model.Playlist2;
import app.ui.model.Song;
import app.ui.task.ModelParser;
import app.ui.task.ServerTask;
import okhttp3.RequestBody;

/**
 * Loads the home page (action "home"): banners, albums, artists, playlists, trending songs,
 * countries, genres and apps. Success is "1" when the server answered; on a failed request it is
 * "0" and every list is empty.
 */
public class HomeLoader extends ServerTask {
    private final HomeDataListener listener;

    public HomeLoader(HomeDataListener listener, RequestBody request) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void onPostExecute(String json) {
        // A null answer, such as from a failed request, skips parsing and goes to the fallback
        // below.
        if (json != null) {
            try {
                JSONObject answer = new JSONObject(json);
                // getString throws JSONException when "status" is missing, which also leads to the
                // fallback. The arrays are read with optJSONArray, which does not throw when a
                // field is absent.
                listener.onHomeLoaded(answer.getString("status"),
                        ModelParser.BANNER.list(answer.optJSONArray("banners")),
                        ModelParser.ALBUM.list(answer.optJSONArray("albums")),
                        ModelParser.ARTIST.list(answer.optJSONArray("artists")),
                        ModelParser.PLAYLIST.list(answer.optJSONArray("playlists")),
                        ModelParser.SONG.list(answer.optJSONArray("songs")),
                        ModelParser.COUNTRY.list(answer.optJSONArray("countries")),
                        ModelParser.GENRE.list(answer.optJSONArray("categories")),
                        ModelParser.APP.list(answer.optJSONArray("apps")));
                // This return keeps the fallback below from sending a second callback after a good
                // parse.
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        listener.onHomeLoaded("0", new ArrayList<Banner>(), new ArrayList<Album>(), new ArrayList<Artist>(),
                new ArrayList<Playlist2>(), new ArrayList<Song>(), new ArrayList<Country>(), new ArrayList<Category2>(),
                new ArrayList<App>());
    }
}
