/*
 * Drives MainActivity under Robolectric against a local music server, opening browse screens from
 * the drawer, the dashboard and Home, and checks the rows they list, what their taps open, their
 * error views and their paging. Each test gets a new server on a free port and a new activity.
 * Helpers lay lists out at a fixed size so rows get view holders, run the main looper until counts
 * match, and tap rows with touch events. The network is turned off and back on through the
 * ConnectivityManager shadow. Screens are found by their fragment tag, which is the string of
 * their title.
 */
package com.lanvolia.romantic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvolia.utils.AppConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.ui.browse.ArtistAlbumsFragment;
import app.ui.browse.CategoryListFragment;
import app.ui.browse.DashboardFragment;
import app.ui.browse.LatestFragment2;
import app.ui.browse.SearchArtistFragment;
import app.ui.browse.SearchFragment;
import app.ui.model.Category2;
import app.ui.model.Playlist2;
import core.common.items.UserSession;
import server.MusicServer;

/** The browse lists of the drawer, the dashboard and Home against the music server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowseListsTest {
    /**
     * Replaced in errorViewsTryAgainAndRefusedAccess when the server is stopped and started again
     * on a new port, so stop() ends the later one.
     */
    private MusicServer server;
    private MainActivity main;
    /**
     * Read when the test object is made, before any test turns the network off, so online holds
     * the network info the shadow starts with; setting null makes the app see no network, and
     * online puts it back.
     */
    private final ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    private final NetworkInfo online = network.getActiveNetworkInfo();

    @Before
    public void start() throws Exception {
        // Port 0 takes a free port and points AppConfig.serverUrl at it.
        server = AppRun.startServer(0);
        // The play queue and its source are static; they are emptied so a queue left by an earlier
        // test can't change what a tap plays.
        AppConfig.playQueue.clear();
        AppConfig.queueSource = "";
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity is only used once Home has loaded from the server.
        AppRun.waitFor(() -> main.findViewById(R.id.ll_home).isShown());
    }

    @After
    public void stop() {
        // Puts back what the tests change in AppConfig (ads off, an interval of 6, an empty user)
        // before the server goes.
        AppConfig.nativeAdsEnabled = false;
        AppConfig.nativeAdInterval = 6;
        AppConfig.user = new UserSession("", "", "", "", "", "");
        server.stop();
    }

    // The screen the drawer item opens, once its view is made.
    private Fragment drawer(int itemId, int titleId) throws InterruptedException {
        // Selects the item as the drawer does; the screen it opens is then found by its title tag.
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(itemId));
        return screen(titleId);
    }

    private Fragment screen(int titleId) throws InterruptedException {
        Fragment[] found = new Fragment[1];
        // Both checks are needed: the fragment can be found by its tag before its view is made,
        // and callers read getView() at once.
        AppRun.waitFor(() -> (found[0] = main.getSupportFragmentManager().findFragmentByTag(main.getString(titleId))) != null
                && found[0].getView() != null);
        return found[0];
    }

    // The grid of the screen once it has `rows` rows and no loading row, scrolled to its end meanwhile.
    private RecyclerView rows(Fragment screen, int listId, int rows) throws InterruptedException {
        RecyclerView list = screen.getView().findViewById(listId);
        AppRun.waitFor(() -> {
            // Laid out on each pass so the adapter binds rows; scrolling to the last row makes a
            // paging list ask for its next page, so the count can reach rows.
            lay(list);
            if (list.getAdapter() == null) {
                return false;
            }
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == rows;
        });
        // Once the count matches, the requests get a moment more and the count is checked again,
        // so a page or loading row that arrives late fails the test.
        settle();
        lay(list);
        assertEquals(rows, list.getAdapter().getItemCount());
        return list;
    }

    // Lets the main thread and the requests run for a moment.
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static void lay(RecyclerView list) {
        // A fixed size of 1000 by 800; without a measure and layout the list binds no rows, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 800);
    }

    private static String name(RecyclerView list, int position, int textId) {
        // The row is scrolled to and laid out first, because only bound rows have a view holder;
        // an unbound position would throw here.
        list.scrollToPosition(position);
        lay(list);
        return String.valueOf(((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(textId)).getText());
    }

    // A finger tap on a row, as the lists' touch listeners see it.
    private static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        lay(list);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // getX and getY are relative to the list, so the centre is in the list's own coordinates,
        // as dispatchTouchEvent on the list expects; the up follows the down 20 ms later at the
        // same point.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void opened(Class<?> activity, int typeId, String name) throws InterruptedException {
        // Waits up to 10 s for a started activity; if none comes, the intent is null and the next
        // line throws.
        Intent intent = AppRun.nextActivity(main);
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        assertEquals(main.getString(typeId), intent.getStringExtra("type"));
        assertEquals(name, intent.getStringExtra("name"));
    }

    // The text of the error view a screen shows instead of its list.
    private static String error(Fragment screen) throws InterruptedException {
        View empty = screen.getView().findViewById(R.id.fl_empty);
        // fl_empty shows in place of the list, and its message view is checked as well before it
        // is read.
        AppRun.waitFor(() -> empty.isShown() && empty.findViewById(R.id.tv_empty_msg) != null);
        return String.valueOf(((TextView) empty.findViewById(R.id.tv_empty_msg)).getText());
    }

    // Lays the list out 100 pixels high and moves it from its top to its end, as a finger does.
    private static void scrollDown(RecyclerView list) {
        // At 100 pixels high, a list of more than a few rows overflows, so the two scrolls (up
        // past its top, then down past its end) move it the whole way.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100);
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
    }

    // The screen being opened has sent its first request when the network is lost: its first page comes, a
    // scroll to its end finds no network and a tap on a grid's loading row opens nothing; back online,
    // scrolling pages to the end.
    private void pagesOnceOnline(int titleId, int listId, int firstRows, int all) throws InterruptedException {
        // Commits the screen chosen from the drawer now, so it is made and sends its first request
        // while the network is still on; only the later pages meet the lost network.
        main.getSupportFragmentManager().executePendingTransactions();
        shadowOf(network).setActiveNetworkInfo(null);
        // While offline, firstRows for a grid is the first page plus the loading row; for example,
        // genres 7 is 6 rows and that row.
        RecyclerView list = screen(titleId).getView().findViewById(listId);
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == firstRows);
        scrollDown(list);
        settle();
        // Only the grids end in a tappable loading row; the song list rv_latest is scrolled but
        // not tapped.
        if (listId != R.id.rv_latest) {
            // The back stack count stays the same only if the tap pushed no new screen.
            int screens = main.getSupportFragmentManager().getBackStackEntryCount();
            // firstRows - 1 is the last position, which is the loading row.
            tap(list, firstRows - 1);
            settle();
            assertNull(shadowOf(main).getNextStartedActivity());
            assertEquals(screens, main.getSupportFragmentManager().getBackStackEntryCount());
        }
        // Back online, each pass scrolls to the end again so the list asks for its next page until
        // all rows are there; a grid's loading row is gone by then, so genres ends at 6, one fewer
        // than while offline.
        shadowOf(network).setActiveNetworkInfo(online);
        AppRun.waitFor(() -> {
            scrollDown(list);
            return list.getAdapter().getItemCount() == all;
        });
        assertEquals(all, list.getAdapter().getItemCount());
    }

    // Types the query into the search of the action bar; submit as the keyboard's search key does.
    private void search(String query, boolean submit) throws InterruptedException {
        settle();
        // The search item is in the menu of the appcompat action bar; settling first lets that
        // menu be built.
        Toolbar bar = main.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar);
        MenuItem item = bar.getMenu().findItem(R.id.menu_search);
        // Expanding the item makes its SearchView; with submit false, only the query text changes.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, submit);
        settle();
    }

    @Test
    public void artistsPageToTheEndAndOpenAlbumsAndSongs() throws Exception {
        // The 12 rows are the artist list paged to its end.
        Fragment artists = drawer(R.id.nav_artist, R.string.artist);
        RecyclerView grid = rows(artists, R.id.rv_cat, 12);
        assertEquals("Amelie Rose", name(grid, 0, R.id.tv_grid_name));
        assertEquals("Nora Quinn", name(grid, 11, R.id.tv_grid_name));
        // Tapping an artist pushes its albums screen and hides the artists screen instead of
        // removing it.
        tap(grid, 0);
        Fragment albums = screen(R.string.albums);
        assertTrue(albums instanceof ArtistAlbumsFragment);
        assertTrue(artists.isHidden());
        assertEquals(main.getString(R.string.albums), main.getSupportActionBar().getTitle());
        assertEquals("Amelie Rose", String.valueOf(((TextView) albums.getView().findViewById(R.id.tv_artist)).getText()));
        RecyclerView albumGrid = rows(albums, R.id.rv_albums, 2);
        assertEquals("Paris at Dawn", name(albumGrid, 1, R.id.tv_grid_name));
        // An album row opens that album's songs, and the screen's all-songs link opens the
        // artist's songs, each with a type and a name.
        tap(albumGrid, 1);
        opened(SongByCatActivity.class, R.string.albums, "Paris at Dawn");
        albums.getView().findViewById(R.id.ll_artist_all_songs).performClick();
        opened(SongByCatActivity.class, R.string.artist, "Amelie Rose");
        // Searching from the albums screen opens the album search and hides the albums screen.
        search("love", true);
        assertTrue(screen(R.string.search_albums) instanceof SearchFragment);
        assertTrue(albums.isHidden());
    }

    @Test
    public void artistSearchListsMatchesOrNoData() throws Exception {
        Fragment artists = drawer(R.id.nav_artist, R.string.artist);
        // Submitted from the artists screen, the query opens the artist search.
        search("night", true);
        Fragment found = screen(R.string.search_artist);
        assertTrue(found instanceof SearchArtistFragment);
        assertTrue(artists.isHidden());
        RecyclerView grid = rows(found, R.id.rv_cat, 1);
        assertEquals("The Night Owls", name(grid, 0, R.id.tv_grid_name));
        tap(grid, 0);
        assertTrue(screen(R.string.albums) instanceof ArtistAlbumsFragment);
        // Two pops (the albums screen, then the search) go back to the artists list before the
        // search that matches nothing.
        main.getSupportFragmentManager().popBackStackImmediate();
        main.getSupportFragmentManager().popBackStackImmediate();
        search("zzz", true);
        assertEquals(main.getString(R.string.err_no_artist_found), error(screen(R.string.search_artist)));
    }

    @Test
    public void gridsOpenTheirSongsArtistsPlaylistsAndApps() throws Exception {
        // Position 2 of the genre grid is Jazz; a genre opens ArtistByGenreActivity with the whole
        // item as a serializable extra, not a type and a name.
        Fragment genres = drawer(R.id.nav_genres, R.string.genres);
        tap(rows(genres, R.id.rv_cat, 6), 2);
        Intent genre = AppRun.nextActivity(main);
        assertEquals(ArtistByGenreActivity.class.getName(), genre.getComponent().getClassName());
        assertEquals("Jazz", ((Category2) genre.getSerializableExtra("item")).getName());

        // With ads on, a null slot follows every third country; no ad arrives to fill it.
        AppConfig.nativeAdsEnabled = true;
        AppConfig.nativeAdInterval = 3;
        Fragment countries = drawer(R.id.nav_country, R.string.countries);
        // The 6 rows are the 5 countries plus one slot after the third, so position 3 is the slot,
        // with a view type of 1000 or more, and Brazil, the third country, stays at position 2.
        RecyclerView grid = rows(countries, R.id.rv_cat, 6);
        assertTrue(grid.getAdapter().getItemViewType(3) >= 1000);
        assertEquals("Brazil", name(grid, 2, R.id.tv_grid_name));
        // Typed but not submitted, the query narrows the country grid in place to one row, Italy.
        search("ita", false);
        AppRun.waitFor(() -> grid.getAdapter().getItemCount() == 1);
        tap(grid, 0);
        opened(SongByCatActivity.class, R.string.countries, "Italy");
        // Ads go off again before the next screens, so their counts hold no slots.
        AppConfig.nativeAdsEnabled = false;

        Fragment playlists = drawer(R.id.nav_playlist, R.string.playlist);
        // A server playlist opens SongByServerPlaylistActivity, again with the item as an extra.
        tap(rows(playlists, R.id.rv_albums, 4), 0);
        Intent playlist = AppRun.nextActivity(main);
        assertEquals(SongByServerPlaylistActivity.class.getName(), playlist.getComponent().getClassName());
        assertEquals("Date Night", ((Playlist2) playlist.getSerializableExtra("item")).getName());

        Fragment albums = drawer(R.id.nav_albums, R.string.albums);
        // Position 14 is the last of the 15 albums, reached after paging; its name is read from
        // the same row afterwards to check the extras.
        tap(rows(albums, R.id.rv_albums, 15), 14);
        opened(SongByCatActivity.class, R.string.albums, name(rows(albums, R.id.rv_albums, 15), 14, R.id.tv_grid_name));

        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_home));
        AppRun.waitFor(() -> main.findViewById(R.id.ll_home).isShown());
        // The apps screen is opened from Home's all-apps link; an app row opens its store page by
        // URL.
        main.findViewById(R.id.tv_home_apps_all).performClick();
        tap(rows(screen(R.string.apps), R.id.rv_albums, 3), 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.radio", AppRun.nextActivity(main).getDataString());
    }

    @Test
    public void categoriesTabAndAllSongsOpenSongs() throws Exception {
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_home));
        settle();
        ((DashboardFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.dashboard)))
                .switchFragment(new CategoryListFragment(), main.getString(R.string.categories));
        // The categories tab is put into the dashboard directly; its first row, Love Songs, opens
        // its songs.
        tap(rows(screen(R.string.categories), R.id.rv_cat, 6), 0);
        opened(SongByCatActivity.class, R.string.categories, "Love Songs");

        Fragment songs = drawer(R.id.nav_allsongs, R.string.all_songs);
        // All songs pages to 25 rows; the started services are cleared so the next one read is the
        // one the tap starts.
        RecyclerView list = rows(songs, R.id.rv_latest, 25);
        shadowOf(main).clearStartedServices();
        list.scrollToPosition(20);
        lay(list);
        // Song rows respond to a click rather than the touch listener; playing row 20 queues all
        // 25 songs, with the play position at that row's song.
        list.findViewHolderForAdapterPosition(20).itemView.performClick();
        assertEquals(PlayerService.ACTION_PLAY, shadowOf(main).getNextStartedService().getAction());
        assertEquals(25, AppConfig.playQueue.size());
        assertEquals(name(list, 20, R.id.tv_songlist_name), AppConfig.playQueue.get(AppConfig.playPosition).getTitle());
    }

    @Test
    public void errorViewsTryAgainAndRefusedAccess() throws Exception {
        // Offline, the artists screen shows the no-internet message; back online, try again loads
        // it in full.
        shadowOf(network).setActiveNetworkInfo(null);
        Fragment artists = drawer(R.id.nav_artist, R.string.artist);
        assertEquals(main.getString(R.string.err_internet_not_conn), error(artists));
        shadowOf(network).setActiveNetworkInfo(online);
        artists.getView().findViewById(R.id.btn_empty_try).performClick();
        rows(artists, R.id.rv_cat, 12);

        // With the server stopped, the request fails and countries shows the server error; the new
        // server takes a new free port, and AppConfig.serverUrl follows it before try again.
        server.stop();
        Fragment countries = drawer(R.id.nav_country, R.string.countries);
        assertEquals(main.getString(R.string.err_server), error(countries));
        server = AppRun.startServer(0);
        countries.getView().findViewById(R.id.btn_empty_try).performClick();
        rows(countries, R.id.rv_cat, 5);

        // Answers every /api request with status 1, code -1 and a message; the app shows that as a
        // refused-access dialog carrying the server's message.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(0), 0);
        byte[] answer = "{\"status\":\"1\",\"code\":\"-1\",\"message\":\"Access denied.\"}".getBytes(StandardCharsets.UTF_8);
        refusing.createContext("/api", exchange -> {
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        refusing.start();
        // The finally stops only this server; stop() stops the music server started above.
        AppConfig.serverUrl = "http://localhost:" + refusing.getAddress().getPort() + "/api";
        try {
            drawer(R.id.nav_genres, R.string.genres);
            androidx.appcompat.app.AlertDialog dialog = AppRun.dialog();
            assertEquals(main.getString(R.string.error_unauth_access), AppRun.text(dialog, R.id.alertTitle));
            assertEquals("Access denied.", AppRun.text(dialog, android.R.id.message));
        } finally {
            refusing.stop(0);
        }
    }

    @Test
    public void listsLeftOfflineGoOnPagingOnceOnlineAndTheirLoadingRowOpensNothing() throws Exception {
        // A signed-in user for the favourite screen in the table.
        AppConfig.user = new UserSession("2", "Ben Social", "ben@example.com", "", "fb-1001", "facebook");
        // Each row holds the drawer item, the title, the list, the rows while offline and the rows
        // at the end. Favourite is a song list with no loading row, so it goes from 10 to 12; the
        // grids lose their loading row, e.g. countries goes from 6 to 5.
        int[][] screens = {{R.id.nav_artist, R.string.artist, R.id.rv_cat, 11, 12}, {R.id.nav_genres, R.string.genres, R.id.rv_cat, 7, 6},
                {R.id.nav_country, R.string.countries, R.id.rv_cat, 6, 5}, {R.id.nav_playlist, R.string.playlist, R.id.rv_albums, 5, 4},
                {R.id.nav_favourite, R.string.favourite, R.id.rv_latest, 10, 12}};
        for (int[] s : screens) {
            main.onNavigationItemSelected(main.navigationView.getMenu().findItem(s[0]));
            pagesOnceOnline(s[1], s[2], s[3], s[4]);
        }
        // The first artist's albums screen, which goes offline as it opens, shows 3 rows with the
        // loading row and 2 albums once online.
        tap(rows(drawer(R.id.nav_artist, R.string.artist), R.id.rv_cat, 12), 0);
        pagesOnceOnline(R.string.albums, R.id.rv_albums, 3, 2);

        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_home));
        AppRun.waitFor(() -> main.findViewById(R.id.ll_home).isShown());
        main.findViewById(R.id.tv_home_apps_all).performClick();
        pagesOnceOnline(R.string.apps, R.id.rv_albums, 4, 3);
        // Back from apps to Home, whose dashboard then takes the categories tab and then the
        // latest tab; latest pages from 10 to 25 songs.
        main.getSupportFragmentManager().popBackStackImmediate();
        DashboardFragment dashboard = (DashboardFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.dashboard));
        dashboard.switchFragment(new CategoryListFragment(), main.getString(R.string.categories));
        pagesOnceOnline(R.string.categories, R.id.rv_cat, 7, 6);
        dashboard.switchFragment(new LatestFragment2(), main.getString(R.string.latest));
        pagesOnceOnline(R.string.latest, R.id.rv_latest, 10, 25);
    }

    @Test
    public void screensMadeAgainListFromTheirFirstPage() throws Exception {
        AppConfig.user = new UserSession("2", "Ben Social", "ben@example.com", "", "fb-1001", "facebook");
        // Two screens: a grid and the favourite song list.
        for (int[] s : new int[][]{{R.id.nav_genres, R.string.genres, R.id.rv_cat, 6}, {R.id.nav_favourite, R.string.favourite, R.id.rv_latest, 12}}) {
            Fragment screen = drawer(s[0], s[1]);
            rows(screen, s[2], s[3]);
            // Detaching and attaching makes the screen's view again; the count must match the
            // first one, not add the new rows to the old ones.
            main.getSupportFragmentManager().beginTransaction().detach(screen).commitNow();
            main.getSupportFragmentManager().beginTransaction().attach(screen).commitNow();
            rows(screen, s[2], s[3]);
        }
    }
}
