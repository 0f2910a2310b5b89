/*
 * Drives MainActivity and its dashboard under Robolectric against the music server, checking the
 * bottom bar tabs, the Home tab's sections and links, search, the recent, latest, trending and
 * favourite song lists, and the activities or plays their taps start. Each test starts a server
 * and resets the play queue, its source and the user; most then open the activity with openMain,
 * which waits until Home has loaded. Lists are measured and laid out at a fixed size so rows have
 * view holders. A play is checked through the next service the activity started, together with
 * AppConfig's queue, source and position. Recent songs are written through DownloadStore before
 * the activity opens.
 */
package com.lanvolia.romantic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvolia.utils.AppConfig;
import com.lanvolia.utils.BusManager;
import com.lanvolia.utils.DownloadStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.Predicate;

import app.ui.browse.AlbumsFragment;
import app.ui.browse.ArtistAlbumsFragment;
import app.ui.browse.ArtistListFragment;
import app.ui.browse.CategoriesFragment;
import app.ui.browse.CategoryListFragment;
import app.ui.browse.CountriesFragment;
import app.ui.browse.DashboardFragment;
import app.ui.browse.HomeFragment;
import app.ui.browse.LatestFragment;
import app.ui.browse.LatestFragment2;
import app.ui.browse.MoreAppsFragment;
import app.ui.browse.RecentlyPlayedFragment;
import app.ui.browse.SearchFragment;
import app.ui.browse.ServerPlaylistFragment;
import app.ui.browse.TrendingFragment;
import app.ui.model.Album;
import app.ui.model.Category2;
import app.ui.model.Song;
import core.common.items.UserSession;
import server.MusicServer;

/** The dashboard, its Home tab and the song screens they open, against the music server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Replaced in latestSongsNewToAQueueOfLatestSongsGoInBeforeItsSongs, which restarts the server
     * with other app details.
     */
    private MusicServer server;
    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        // A new server on a free port for each test, with AppConfig.serverUrl pointed at it.
        server = AppRun.startServer(0);
        AppConfig.playQueue.clear();
        AppConfig.queueSource = "";
        // An empty user; tests that need a signed-in one set it before opening the activity.
        AppConfig.user = new UserSession("", "", "", "", "", "");
    }

    @After
    public void stopServer() {
        // Puts back the ad settings some tests change.
        AppConfig.nativeAdsEnabled = false;
        AppConfig.nativeAdInterval = 6;
        server.stop();
    }

    private void openMain() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.waitFor(() -> main.findViewById(R.id.ll_home).isShown());
    }

    private Fragment tab() {
        // The tab in the dashboard's own container, unlike the screens that are pushed and found
        // by tag.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_dash);
    }

    private Fragment screen(int titleId) {
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(titleId));
    }

    private String title() {
        return String.valueOf(main.getSupportActionBar().getTitle());
    }

    // The list once it has `rows` rows, laid out `height` pixels high.
    private RecyclerView list(View root, int id, int rows, int height) throws InterruptedException {
        RecyclerView list = root.findViewById(id);
        // At least rows, so a list that has already paged further still passes; tests check the
        // exact count themselves.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= rows);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // 1000 wide and height high, 3000 by default so the rows the tests read are bound;
        // pagesAndPlays uses 300 so a scroll can reach the end.
        list.layout(0, 0, 1000, height);
        return list;
    }

    private RecyclerView list(View root, int id, int rows) throws InterruptedException {
        return list(root, id, rows, 3000);
    }

    private View row(RecyclerView list, int position) {
        // Throws if the row is not bound, so the list is laid out first through list().
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // A finger tap on a row, as the lists' touch listeners see it.
    private void tap(RecyclerView list, int position) {
        View row = row(list, position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    // The first view in root (itself included) that matches, e.g. the bottom bar item with a name.
    private static View find(View root, Predicate<View> match) {
        // Searches depth first, checking the root before its children, and returns the first
        // match.
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View withText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())));
    }

    private void clickTab(int nameId) {
        ((View) withText(main.findViewById(R.id.space), main.getString(nameId)).getParent()).performClick();
        AppRun.idle();
    }

    private void drawer(int itemId) {
        // Selects as the drawer does and runs the main thread once, without waiting for any
        // request.
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(itemId));
        AppRun.idle();
    }

    private void opened(Class<?> screen, int typeId, String name) throws InterruptedException {
        Intent next = AppRun.nextActivity(main);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(main.getString(typeId), next.getStringExtra("type"));
        assertEquals(name, next.getStringExtra("name"));
    }

    // The player was told to play the queue, at the song with this title, the queue taken from source.
    private void played(String source, String title) {
        // Reads and removes the next started service, so tests clear the started services when an
        // earlier play would be read first.
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(PlayerService.class.getName(), service.getComponent().getClassName());
        assertEquals(PlayerService.ACTION_PLAY, service.getAction());
        assertEquals(source, AppConfig.queueSource);
        assertEquals(title, AppConfig.playQueue.get(AppConfig.playPosition).getTitle());
    }

    private static void addRecent(int count) {
        // Each call adds r1 to rcount, so a second call with 1 adds r1 again.
        DownloadStore store = new DownloadStore(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= count; i++) {
            store.addRecent(new Song("r" + i, "Recent " + i, "Artist", "Category", "http://localhost/media/cover_blue.png", "http://localhost/media/song1.wav", "00:01", ""));
        }
    }

    @Test
    public void bottomBarShowsEachTabUnderItsTitle() throws Exception {
        openMain();
        // Each tab is checked by the fragment in the dashboard's container and by the action bar
        // title; the recent tab's title is recently_played, not its bar label.
        assertTrue(tab() instanceof HomeFragment);
        assertEquals(main.getString(R.string.home), title());
        clickTab(R.string.recent);
        assertTrue(tab() instanceof RecentlyPlayedFragment);
        assertEquals(main.getString(R.string.recently_played), title());
        clickTab(R.string.categories);
        assertTrue(tab() instanceof CategoryListFragment);
        assertEquals(main.getString(R.string.categories), title());
        clickTab(R.string.latest);
        assertTrue(tab() instanceof LatestFragment2);
        assertEquals(main.getString(R.string.latest), title());
        // The + item starts OfflineMusicActivity instead of switching tabs.
        withText(main.findViewById(R.id.space), "+").performClick();
        assertEquals(OfflineMusicActivity.class.getName(), AppRun.nextActivity(main).getComponent().getClassName());
    }

    @Test
    public void homeFillsItsSectionsFromOneRequest() throws Exception {
        // Three recent songs, added before the activity opens so Home lists them.
        addRecent(3);
        openMain();
        View home = tab().getView();
        // One request fills the banner pager and each list; the sizes follow the lists in order,
        // and the recent list holds the 3 songs added above.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.viewPager_home)).getAdapter().getCount());
        int[] lists = {R.id.rv_home_artist, R.id.rv_home_country, R.id.rv_home_genres, R.id.rv_home_albums,
                R.id.rv_home_playlist, R.id.rv_home_songs, R.id.rv_home_apps, R.id.rv_home_recent};
        int[] sizes = {10, 5, 6, 10, 4, 9, 3, 3};
        for (int i = 0; i < lists.length; i++) {
            assertEquals(sizes[i], list(home, lists[i], 1).getAdapter().getItemCount());
        }
        for (int id : new int[]{R.id.ll_recent, R.id.ll_trending, R.id.ll_artist, R.id.ll_albums, R.id.ll_playlist,
                R.id.ll_country, R.id.ll_genres, R.id.ll_apps}) {
            assertTrue(home.findViewById(id).isShown());
        }
        assertEquals("Amelie Rose", text(row(list(home, R.id.rv_home_artist, 1), 0), R.id.tv_artist_name));
        // The song added last comes first.
        assertEquals("Recent 3", text(row(list(home, R.id.rv_home_recent, 1), 0), R.id.tv_recent_song));
        // The first load queues the trending songs and plays the first.
        played("home", "Only You Tonight");
        assertEquals(9, AppConfig.playQueue.size());
    }

    @Test
    public void homeTapsOpenWhatTheyShow() throws Exception {
        addRecent(3);
        openMain();
        View home = tab().getView();
        // Drops the play Home started on load, so played() reads only what the taps start.
        shadowOf(main).clearStartedServices();
        tap(list(home, R.id.rv_home_country, 1), 1);
        opened(SongByCatActivity.class, R.string.countries, "Italy");
        tap(list(home, R.id.rv_home_albums, 1), 0);
        opened(SongByCatActivity.class, R.string.albums, "Petals");
        tap(list(home, R.id.rv_home_playlist, 1), 0);
        opened(SongByCatActivity.class, R.string.playlist, "Date Night");
        ViewPager banners = home.findViewById(R.id.viewPager_home);
        View page = banners.getChildAt(0);
        page.performClick();
        // A banner page opens its songs with the banner type and the name shown on the page.
        opened(SongByCatActivity.class, R.string.banner, text(page, R.id.tv_banner_name));
        tap(list(home, R.id.rv_home_genres, 1), 0);
        Intent genre = AppRun.nextActivity(main);
        assertEquals(ArtistByGenreActivity.class.getName(), genre.getComponent().getClassName());
        assertEquals("Pop", ((Category2) genre.getSerializableExtra("item")).getName());
        tap(list(home, R.id.rv_home_apps, 1), 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.radio", AppRun.nextActivity(main).getDataString());

        // A trending song plays from a click on its row, with source trend; a recent song plays
        // from its image, with source recent.
        RecyclerView trending = list(home, R.id.rv_home_songs, 9);
        row(trending, 2).performClick();
        played("trend", text(row(trending, 2), R.id.tv_songlist_name));
        row(list(home, R.id.rv_home_recent, 3), 1).findViewById(R.id.iv_recent).performClick();
        played("recent", "Recent 2");
        // Played again, a song moves to the top of the recent songs; Home made again lists them anew.
        addRecent(1);
        clickTab(R.string.recent);
        clickTab(R.string.home);
        row(list(tab().getView(), R.id.rv_home_recent, 3), 0).findViewById(R.id.iv_recent).performClick();
        played("recent", "Recent 1");
        // Home's view is read again, because going back to the tab made it anew.
        home = tab().getView();

        // An artist on Home pushes the albums screen, found by its title tag.
        tap(list(home, R.id.rv_home_artist, 1), 0);
        AppRun.idle();
        assertTrue(screen(R.string.albums) instanceof ArtistAlbumsFragment);
        assertEquals(main.getString(R.string.albums), title());
    }

    @Test
    public void homeAllLinksOpenTheFullLists() throws Exception {
        openMain();
        View home = tab().getView();
        // Pairs of a link and the title of the screen it pushes, matched in order with the
        // fragment classes below.
        int[][] links = {{R.id.tv_home_artist_all, R.string.artist}, {R.id.tv_home_country_all, R.string.countries},
                {R.id.tv_home_genres_all, R.string.genres}, {R.id.tv_home_albums_all, R.string.albums},
                {R.id.tv_home_plalist_all, R.string.playlist}, {R.id.tv_home_songs_all, R.string.trending_songs},
                {R.id.tv_home_apps_all, R.string.apps}};
        Class<?>[] screens = {ArtistListFragment.class, CountriesFragment.class, CategoriesFragment.class,
                AlbumsFragment.class, ServerPlaylistFragment.class, TrendingFragment.class, MoreAppsFragment.class};
        for (int i = 0; i < links.length; i++) {
            home.findViewById(links[i][0]).performClick();
            AppRun.idle();
            assertTrue(screens[i].isInstance(screen(links[i][1])));
            assertEquals(main.getString(links[i][1]), title());
            // Pops back to Home before the next link is clicked.
            main.getSupportFragmentManager().popBackStackImmediate();
        }
        // The recent link switches the tab rather than pushing a screen.
        home.findViewById(R.id.tv_home_recent_all).performClick();
        AppRun.idle();
        assertTrue(tab() instanceof RecentlyPlayedFragment);
        assertEquals(main.getString(R.string.recently_played), title());
    }

    @Test
    public void homeSearchListsTheMatchingSongs() throws Exception {
        openMain();
        // Clicking the menu item expands the search; the SearchView is then found in the window.
        main.getWindow().getDecorView().findViewById(R.id.menu_search).performClick();
        AppRun.idle();
        SearchView search = (SearchView) find(main.getWindow().getDecorView(), v -> v instanceof SearchView);
        search.setQuery("love", true);
        AppRun.idle();
        Fragment found = screen(R.string.search);
        assertTrue(found instanceof SearchFragment);
        // The two songs that match love, in the server's order.
        RecyclerView rows = list(found.getView(), R.id.rv_latest, 2);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Owls in Love", text(row(rows, 0), R.id.tv_songlist_name));
        assertEquals("Love in Blue", text(row(rows, 1), R.id.tv_songlist_name));
    }

    @Test
    public void homeOfflineTriesAgain() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Offline from the start, Home shows its try-again view at once, so running the main
        // thread once is enough.
        shadowOf(network).setActiveNetworkInfo(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.idle();
        View home = tab().getView();
        assertTrue(home.findViewById(R.id.btn_empty_try).isShown());
        assertFalse(home.findViewById(R.id.ll_home).isShown());
        shadowOf(network).setActiveNetworkInfo(online);
        // Back online, try again loads Home and hides the error view.
        home.findViewById(R.id.btn_empty_try).performClick();
        AppRun.waitFor(() -> home.findViewById(R.id.ll_home).isShown());
        assertTrue(home.findViewById(R.id.ll_home).isShown());
        assertFalse(home.findViewById(R.id.fl_empty).isShown());
    }

    @Test
    public void playerEventsRefreshTheTrendingSongs() throws Exception {
        openMain();
        RecyclerView trending = list(tab().getView(), R.id.rv_home_songs, 9);
        boolean[] refreshed = {false};
        // Records any full refresh of the trending adapter.
        trending.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshed[0] = true;
            }
        });
        // A sticky Album event carrying a trending song's title, like the player's events; Home
        // refreshes the list and takes the sticky event off the bus.
        BusManager.getBus().postSticky(new Album("1", "Only You Tonight", ""));
        AppRun.idle();
        assertTrue(refreshed[0]);
        assertNull(BusManager.getBus().getStickyEvent(Album.class));
    }

    @Test
    public void recentTabPlaysTheRecentSongs() throws Exception {
        addRecent(2);
        openMain();
        clickTab(R.string.recent);
        RecyclerView rows = list(tab().getView(), R.id.rv_latest, 2);
        // Newest first, so row 1 is Recent 1; the queue holds the 2 recent songs.
        assertEquals("Recent 2", text(row(rows, 0), R.id.tv_songlist_name));
        shadowOf(main).clearStartedServices();
        row(rows, 1).performClick();
        played("recent", "Recent 1");
        assertEquals(2, AppConfig.playQueue.size());
    }

    @Test
    public void trendingFromTheDrawerPlaysAllTrendingSongs() throws Exception {
        openMain();
        // From the drawer, trending plays with source trending (not Home's trend) and queues all 9
        // songs.
        drawer(R.id.nav_trending);
        Fragment trending = screen(R.string.trending_songs);
        assertTrue(trending instanceof TrendingFragment);
        assertEquals(main.getString(R.string.trending_songs), title());
        RecyclerView rows = list(trending.getView(), R.id.rv_latest, 9);
        assertEquals(9, rows.getAdapter().getItemCount());
        shadowOf(main).clearStartedServices();
        row(rows, 3).performClick();
        played("trending", text(row(rows, 3), R.id.tv_songlist_name));
        assertEquals(9, AppConfig.playQueue.size());
    }

    // Lists 10 rows, and a page more each time the list is scrolled to its end; a tapped song plays.
    private void pagesAndPlays(Fragment songs, String first, int all, String source) throws Exception {
        // 300 pixels high, so a scroll of 10000 reaches the end and the list asks for its next
        // page.
        RecyclerView rows = list(songs.getView(), R.id.rv_latest, 10, 300);
        assertEquals(10, rows.getAdapter().getItemCount());
        assertEquals(first, text(row(rows, 0), R.id.tv_songlist_name));
        // With all = 25, the loop waits for 20 and then 25, taking the smaller of size + 10 and
        // all; with 12, it waits once, for 12.
        for (int size = 10; size < all; size += 10) {
            rows.scrollBy(0, 10000);
            rows = list(songs.getView(), R.id.rv_latest, Math.min(size + 10, all), 300);
        }
        // Laid out again 3000 high so the last row is bound for the click.
        rows = list(songs.getView(), R.id.rv_latest, all);
        assertEquals(all, rows.getAdapter().getItemCount());
        shadowOf(main).clearStartedServices();
        row(rows, all - 1).performClick();
        played(source, text(row(rows, all - 1), R.id.tv_songlist_name));
    }

    @Test
    public void latestTabPagesTheLatestSongs() throws Exception {
        openMain();
        clickTab(R.string.latest);
        // 25 latest songs, the first One More Dance, played with source lat.
        pagesAndPlays(tab(), "One More Dance", 25, "lat");
    }

    @Test
    public void latestSongsNewToAQueueOfLatestSongsGoInBeforeItsSongs() throws Exception {
        // With ads on, a null slot follows every third song of the list.
        server.stop();
        // Restarted with app details that turn ads on, with a slot after every third song.
        server = AppRun.startServer(0, "ads_enabled", true, "ad_interval", 3);
        // Queued from the latest songs before the server's songs were added.
        AppConfig.playQueue.add(new Song("x1", "Old One", "Artist", "Category", "", "", "00:01", ""));
        AppConfig.playQueue.add(new Song("x2", "Old Two", "Artist", "Category", "", "", "00:01", ""));
        AppConfig.queueSource = "lat";
        // The play position is on Old Two.
        AppConfig.playPosition = 1;
        openMain();
        clickTab(R.string.latest);
        // The 13 rows are 10 songs and 3 slots; after one more page, the 26 are 20 songs and 6
        // slots.
        list(tab().getView(), R.id.rv_latest, 13, 300).scrollBy(0, 10000);
        assertEquals(26, list(tab().getView(), R.id.rv_latest, 26, 300).getAdapter().getItemCount());
        // The queue takes the 20 songs, without the slots, ahead of the two old ones: Old One
        // moves to 20, and the position follows Old Two to 21.
        assertEquals(22, AppConfig.playQueue.size());
        assertEquals("Old One", AppConfig.playQueue.get(20).getTitle());
        assertEquals("Old Two", AppConfig.playQueue.get(AppConfig.playPosition).getTitle());
    }

    @Test
    public void dashboardLetsItsBarGoWithItsView() throws Exception {
        // The controller is kept so the activity can be paused, stopped and destroyed below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        drawer(R.id.nav_home);
        AppRun.waitFor(() -> main.findViewById(R.id.ll_home).isShown());
        // Leaves Home for the recent tab before the activity goes.
        main.findViewById(R.id.tv_home_recent_all).performClick();
        AppRun.idle();
        assertTrue(tab() instanceof RecentlyPlayedFragment);
        controller.pause().stop().destroy();
        // bottomNav is a static field of DashboardFragment, read with a null target; after destroy
        // it must be null, so the bar is not kept past its view.
        Field bar = DashboardFragment.class.getDeclaredField("bottomNav");
        bar.setAccessible(true);
        assertNull(bar.get(null));
    }

    @Test
    public void favouritePagesTheUsersFavourites() throws Exception {
        // A signed-in user; favourite opens as a LatestFragment and pages 10 then 12 songs, played
        // with source fav.
        AppConfig.user = new UserSession("2", "Ben Social", "ben@example.com", "", "fb-1001", "facebook");
        openMain();
        drawer(R.id.nav_favourite);
        assertTrue(screen(R.string.favourite) instanceof LatestFragment);
        assertEquals(main.getString(R.string.favourite), title());
        pagesAndPlays(screen(R.string.favourite), "Only You Tonight", 12, "fav");
    }
}
