/*
 * Builds the song-list activities from intents shaped like the app's own and waits for the
 * server's rows to reach each RecyclerView. It lays each list out by hand, then checks row counts
 * and titles. The category, album, banner, genre and server-playlist screens are each covered. The
 * last test taps a row and checks the shared play queue and the start of the player service. Each
 * test gets its own server, started before it and stopped after it.
 */
package com.lanvolia.romantic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvolia.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import app.ui.model.Category2;
import app.ui.model.Playlist2;
import app.ui.model.Song;
import server.MusicServer;

/** The song-list screens against the music server stand-in, started on a free port. */
@RunWith(RobolectricTestRunner.class)
public class SongListActivitiesTest {
    private MusicServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The name extra is what the category test later reads back as the action bar title.
     */
    private Intent songsOf(String type, String id) {
        return new Intent(RuntimeEnvironment.getApplication(), SongByCatActivity.class)
                .putExtra("type", type).putExtra("id", id).putExtra("name", "Songs");
    }

    // The list once it has rows (or 10 s passed), laid out.
    private RecyclerView awaitRows(Activity activity, int listId) throws InterruptedException {
        final RecyclerView list = activity.findViewById(listId);
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Without a measure and layout pass the list has no child views, and
        // findViewHolderForAdapterPosition would return null; an exact 1000 by 3000 size gives the
        // rows an area to be bound into.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    private String title(RecyclerView list, int position, int textId) {
        // This throws NullPointerException when the position has no laid-out holder, so the
        // callers only read rows near the top, at positions 0 to 2.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(textId)).getText().toString();
    }

    @Test
    public void listsTheSongsOfACategory() throws Exception {
        SongByCatActivity activity = Robolectric.buildActivity(SongByCatActivity.class, songsOf("Categories", "1")).setup().get();
        RecyclerView list = awaitRows(activity, R.id.rv_song_by_cat);
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("Only You Tonight", title(list, 0, R.id.tv_songlist_name));
        assertEquals("Songs", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void listsTheSongsOfAnAlbum() throws Exception {
        Activity activity = Robolectric.buildActivity(SongByCatActivity.class, songsOf("Albums", "3")).setup().get();
        RecyclerView list = awaitRows(activity, R.id.rv_song_by_cat);
        // Album 3 yields two rows, in the order the server sends them.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Highway Heart", title(list, 0, R.id.tv_songlist_name));
        assertEquals("Owls in Love", title(list, 1, R.id.tv_songlist_name));
    }

    @Test
    public void bannerShowsTheSongsItBringsWithoutARequest() throws Exception {
        ArrayList<Song> songs = new ArrayList<>(Arrays.asList(
                new Song("90", "Banner One", "A", "C", "http://localhost:1/a.png", "", "1:00", ""),
                new Song("91", "Banner Two", "A", "C", "http://localhost:1/a.png", "", "2:00", "")));
        // A request would add the server's 6 songs of banner 1.
        Activity activity = Robolectric.buildActivity(SongByCatActivity.class,
                songsOf("Banner", "1").putExtra("songs", songs)).setup().get();
        // Half a second passes before reading, so a request started by the screen would have time
        // to add its rows; 2 banner songs plus 6 fetched ones would then show 8 rows, not 2.
        long until = System.currentTimeMillis() + 500;
        AppRun.waitFor(() -> System.currentTimeMillis() > until);
        RecyclerView list = awaitRows(activity, R.id.rv_song_by_cat);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Banner Two", title(list, 1, R.id.tv_songlist_name));
    }

    @Test
    public void listsTheArtistsOfAGenre() throws Exception {
        // The genre is handed over as a Category2 object, and its name "Pop" becomes the title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtistByGenreActivity.class)
                .putExtra("item", new Category2("1", "Pop", ""));
        ArtistByGenreActivity activity = Robolectric.buildActivity(ArtistByGenreActivity.class, intent).setup().get();
        RecyclerView list = awaitRows(activity, R.id.rv_cat);
        assertEquals(4, list.getAdapter().getItemCount());
        // Grid rows use tv_grid_name instead of the song row's text view.
        assertEquals("Marco Bellini", title(list, 1, R.id.tv_grid_name));
        assertEquals("Pop", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void listsTheSongsOfAServerPlaylist() throws Exception {
        // This screen takes a Playlist2 item plus the Playlist type; the playlist's name is the
        // title checked below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongByServerPlaylistActivity.class)
                .putExtra("type", "Playlist").putExtra("item", new Playlist2("1", "Date Night", ""));
        SongByServerPlaylistActivity activity = Robolectric.buildActivity(SongByServerPlaylistActivity.class, intent).setup().get();
        RecyclerView list = awaitRows(activity, R.id.rv_song_by_cat);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Owls in Love", title(list, 1, R.id.tv_songlist_name));
        assertEquals("Date Night", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void tappedSongPlaysWithTheListAsQueue() throws Exception {
        Activity activity = Robolectric.buildActivity(SongByCatActivity.class, songsOf("Categories", "1")).setup().get();
        RecyclerView list = awaitRows(activity, R.id.rv_song_by_cat);
        // The click goes to the row's ll_songlist view, not to the item view itself.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ll_songlist).performClick();
        // A queue size of 8 equals the list's row count, and position 2 is the tapped row, so the
        // queue holds the list and points at the tapped song.
        assertEquals(8, AppConfig.playQueue.size());
        assertEquals(2, AppConfig.playPosition);
        assertEquals("Owls in Love", AppConfig.playQueue.get(AppConfig.playPosition).getTitle());
        assertTrue(AppConfig.isOnlinePlay);
        // Started services are read from the application's shadow.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), service.getComponent().getClassName());
        assertEquals(PlayerService.ACTION_PLAY, service.getAction());
    }
}
