/*
 * Holds one shared parser for each model type. Each is built from a lambda that reads an item's
 * fields with optString, so a missing key gives an empty string and not an error. list walks a
 * JSON array and makes one model per element. BANNER reuses SONG for each banner's nested songs.
 * Parsers are created only here, through the private constructor, so callers pick one of the
 * constants.
 */
package app.ui.task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.ui.model.Album;
import app.ui.model.App;
import app.ui.model.Artist;
import app.ui.model.Banner;
import app.ui.model.Category;
import app.ui.model.Category2;
import app.ui.model.Country;
import app.ui.model.Playlist2;
import app.ui.model.Song;

/** Turns the music server's JSON items into models; the item keys are the models' field names. */
public final class ModelParser<T> {
    /**
     * Builds one model from one JSON object; it is declared with throws JSONException, so a maker
     * may use the throwing getters.
     */
    private interface Maker<T> {
        T make(JSONObject item) throws JSONException;
    }

    public static final ModelParser<Song> SONG = new ModelParser<>(item -> new Song(item.optString("id"),
            item.optString("title"), item.optString("artist"), item.optString("category"), item.optString("image"),
            item.optString("url"), item.optString("duration"), item.optString("lyrics")));
    /**
     * A banner's songs come from its nested songs array through SONG; an absent array gives the
     * banner an empty song list, not null.
     */
    public static final ModelParser<Banner> BANNER = new ModelParser<>(item -> new Banner(item.optString("id"),
            item.optString("name"), item.optString("image"), SONG.list(item.optJSONArray("songs"))));
    public static final ModelParser<App> APP = new ModelParser<>(item -> new App(item.optString("id"),
            item.optString("name"), item.optString("image"), item.optString("url")));
    public static final ModelParser<Artist> ARTIST = new ModelParser<>(item -> new Artist(item.optString("id"),
            item.optString("name"), item.optString("image")));
    public static final ModelParser<Album> ALBUM = new ModelParser<>(item -> new Album(item.optString("id"),
            item.optString("name"), item.optString("image")));
    public static final ModelParser<Playlist2> PLAYLIST = new ModelParser<>(item -> new Playlist2(item.optString("id"),
            item.optString("name"), item.optString("image")));
    public static final ModelParser<Country> COUNTRY = new ModelParser<>(item -> new Country(item.optString("id"),
            item.optString("name"), item.optString("image")));
    public static final ModelParser<Category> CATEGORY = new ModelParser<>(item -> new Category(item.optString("id"),
            item.optString("name"), item.optString("image")));
    public static final ModelParser<Category2> GENRE = new ModelParser<>(item -> new Category2(item.optString("id"),
            item.optString("name"), item.optString("image")));

    private final Maker<T> maker;

    private ModelParser(Maker<T> maker) {
        this.maker = maker;
    }

    /** The models of a JSON array; an absent array gives an empty list. */
    public ArrayList<T> list(JSONArray items) throws JSONException {
        ArrayList<T> list = new ArrayList<>();
        // The null check is in the loop condition, so a null array skips the loop. An element that
        // is not an object makes getJSONObject throw, and the whole list fails, not just that
        // item; three object elements give three models in array order.
        for (int i = 0; items != null && i < items.length(); i++) {
            list.add(maker.make(items.getJSONObject(i)));
        }
        return list;
    }
}
