/*
 * Runs the app's server tasks against a local MusicServer on a free port and checks what each one
 * reports through its callback. Before each test the server starts and AppConfig.serverUrl is
 * pointed at its port, so ApiClient requests reach it; after each test it stops. Every task runs
 * through await, which executes it and idles the paused Robolectric main looper until the callback
 * has added one entry to results. That entry comes back as a list in the callback's argument
 * order, so the tests index it.
 */
package app.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvolia.utils.ApiClient;
import com.lanvolia.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.data.HomeLoader;
import app.ui.listener.ArtistsCallback;
import app.ui.listener.HomeDataListener;
import app.ui.listener.SongsListener;
import app.ui.listener.TaskCallback;
import app.ui.model.Album;
import app.ui.model.App;
import app.ui.model.Artist;
import app.ui.model.Banner;
import app.ui.model.Category2;
import app.ui.model.Country;
import app.ui.model.Playlist2;
import app.ui.model.Song;
import core.common.interfaces.LoginCallback;
import core.common.tasks.LoginTask;
import okhttp3.RequestBody;
import server.MusicServer;

/** The network tasks against the music server stand-in, started on a free port. */
@RunWith(RobolectricTestRunner.class)
public class ServerTasksTest {
    private MusicServer server;
    private ApiClient api;
    /**
     * Each callback appends its arguments as one list; await clears this before a task and expects
     * exactly one entry afterwards.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, read back with getPort.
        server = MusicServer.start(0);
        // AppConfig.serverUrl is static, so it keeps this value after the test; each test sets it
        // again for its own port.
        AppConfig.serverUrl = "http://localhost:" + server.getPort() + "/api";
        api = new ApiClient(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startupTaskKeepsAppDetails() throws Exception {
        // These static fields may still hold values from an earlier test; checkUpdate starts true
        // so the test shows StartupTask turning it off.
        AppConfig.latestVersionCode = "";
        AppConfig.checkUpdate = true;
        List<?> end = await(new StartupTask(RuntimeEnvironment.getApplication(), new TaskCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result, String code, String message) {
                results.add(Arrays.asList(result, code, message));
            }
        }));
        // Result "1" and code "1" with an empty message: the server answered and accepted the
        // request.
        assertEquals(Arrays.asList("1", "1", ""), end);
        // StartupTask copies the server's app details into AppConfig: version "1", no update
        // check, no native ads.
        assertEquals("1", AppConfig.latestVersionCode);
        assertFalse(AppConfig.checkUpdate);
        assertFalse(AppConfig.nativeAdsEnabled);
    }

    @Test
    public void listTaskPagesToTheEnd() throws Exception {
        // Page 1 of artist_list holds 10 artists; the total at index 4 is 12, so page 2 holds the
        // remaining 2.
        List<?> first = await(artists(1));
        assertEquals("1", first.get(0));
        assertEquals(10, ((List<?>) first.get(3)).size());
        assertEquals(12, first.get(4));
        assertEquals(2, ((List<?>) await(artists(2)).get(3)).size());
        // Page 3 lies past the end: the server still answers with result and code "1" and an empty
        // list.
        List<?> end = await(artists(3));
        assertEquals(Arrays.asList("1", "1", ""), end.subList(0, 3));
        assertTrue(((List<?>) end.get(3)).isEmpty());
    }

    @Test
    public void songSearchFindsTitleWithMediaAddress() throws Exception {
        // The query has its space already written as %20; the test expects "only you" to match the
        // title "Only You Tonight" regardless of case.
        List<?> end = await(songs(api.buildRequest("search", 1, "", "", "only%20you", "", "", "", "", "", "", "", "", "", "", "", "", null)));
        Song song = (Song) ((List<?>) end.get(3)).get(0);
        assertEquals("Only You Tonight", song.getTitle());
        // The song's url points at the media path on the same port as the server that answered.
        assertEquals("http://localhost:" + server.getPort() + "/media/song1.wav", song.getUrl());
    }

    @Test
    public void blockedUserIsRefused() throws Exception {
        // For this request the server reports a suspended account: result "1", code "-1", the
        // suspension message and no songs.
        List<?> end = await(songs(api.buildRequest("get_favourite_post", 1, "", "", "", "song   ", "", "", "", "", "", "", "", "", "", "4", "", null)));
        assertEquals(Arrays.asList("1", "-1", "This account has been suspended."), end.subList(0, 3));
        assertTrue(((List<?>) end.get(3)).isEmpty());
    }

    @Test
    public void failedRequestIsToldApartFromAnEmptyPage() throws Exception {
        // With the server stopped the request fails, which reads as result "0", code "0", no
        // message and an empty list, unlike the result "1" of an empty page.
        server.stop();
        List<?> end = await(artists(1));
        assertEquals(Arrays.asList("0", "0", ""), end.subList(0, 3));
        assertTrue(((List<?>) end.get(3)).isEmpty());
    }

    @Test
    public void homeLoaderFillsTheSections() throws Exception {
        List<?> end = await(new HomeLoader(new HomeDataListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onHomeLoaded(String success, ArrayList<Banner> banners, ArrayList<Album> albumArray, ArrayList<Artist> artistArray,
                                     ArrayList<Playlist2> playListArray, ArrayList<Song> songsArray, ArrayList<Country> countryArray,
                                     ArrayList<Category2> categoryArray, ArrayList<App> appsArray) {
                // Only the success flag, banners, songs and apps are kept, at indexes 0 to 3.
                results.add(Arrays.asList(success, banners, songsArray, appsArray));
            }
        }, api.buildRequest("home", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "1", "", null)));
        assertEquals("1", end.get(0));
        // The first banner holds 6 songs, and the home page lists 9 songs and 3 apps.
        assertEquals(6, ((Banner) ((List<?>) end.get(1)).get(0)).getSongs().size());
        assertEquals(9, ((List<?>) end.get(2)).size());
        assertEquals(3, ((List<?>) end.get(3)).size());
    }

    @Test
    public void loginTaskChecksTheUser() throws Exception {
        // A correct email and password give result "1", code "1", the message, user id "1" and
        // name "Anna Test".
        assertEquals(Arrays.asList("1", "1", "Login successful.", "1", "Anna Test"),
                await(login("normal", "", "anna@example.com", "secret1")));
        // A wrong password still gets an answer from the server, but with code "0".
        assertEquals("0", await(login("normal", "", "anna@example.com", "wrong")).get(1));
        // A facebook login with only an auth id, and empty email and password, returns user id
        // "2".
        assertEquals("2", await(login("facebook", "fb-1001", "", "")).get(3));
    }

    /**
     * Builds an artist_list request for the given page with every other request field empty.
     */
    private FetchArtistsTask artists(int page) {
        return new FetchArtistsTask(new ArtistsCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String success, String code, String message, ArrayList<Artist> list, int total) {
                results.add(Arrays.asList(success, code, message, list, total));
            }
        }, api.buildRequest("artist_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
    }

    private LatestSongsTask songs(RequestBody request) {
        return new LatestSongsTask(new SongsListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String success, String code, String message, ArrayList<Song> list, int total) {
                results.add(Arrays.asList(success, code, message, list, total));
            }
        }, request);
    }

    /**
     * Builds a user_login request from the login type, social auth id, email and password, and
     * records all five callback values.
     */
    private LoginTask login(String type, String authId, String email, String password) {
        return new LoginTask(new LoginCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String result, String code, String message, String userId, String userName) {
                results.add(Arrays.asList(result, code, message, userId, userName));
            }
        }, api.buildRequest("user_login", 0, authId, "", "", type, "", "", "", "", "", email, password, "", "", "", "", null));
    }

    /** Runs the task and lets the paused main looper run until its callback has reported. */
    private List<?> await(ServerTask task) throws InterruptedException {
        results.clear();
        task.execute();
        // Waits at most 10 seconds; if the callback never reports, the size check below fails
        // instead of the test hanging.
        long deadline = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            // The task's callbacks are posted to the main looper, which Robolectric keeps paused;
            // idle runs what is queued so the callback can add its entry.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one entry, so a callback that fires twice also fails the test.
        assertEquals(1, results.size());
        return (List<?>) results.get(0);
    }
}
