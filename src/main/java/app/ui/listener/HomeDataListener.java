/*
 * HomeLoader calls onStart first, then onHomeLoaded once with the status and eight lists in this
 * parameter order. On failure the status is "0" and every list is empty.
 */
package app.ui.listener;

import java.util.ArrayList;

import app.ui.model.Album;
import app.ui.model.App;
import app.ui.model.Artist;
import app.ui.model.Banner;
import app.ui.model.Category2;
import app.ui.model.Country;
import app.ui.model.Playlist2;
import app.ui.model.Song;

public interface HomeDataListener {
    void onStart();

    void onHomeLoaded(String success, ArrayList<Banner> banners, ArrayList<Album> albumArray, ArrayList<Artist> artistArray,
                      ArrayList<Playlist2> playListArray, ArrayList<Song> songsArray, ArrayList<Country> countryArray,
                      ArrayList<Category2> categoryArray, ArrayList<App> appsArray);
}
