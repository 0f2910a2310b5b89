/*
 * Launches the splash screen under different server answers, network states and saved preferences,
 * and checks the dialog it shows or the activity it starts next. Static AppConfig flags are reset
 * before every test because they outlive each test's activities. A server is started only in the
 * tests that need one. Each launch uses a null intent except in the push test, which passes the
 * push flag in the extras.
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
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.lanvolia.utils.AppConfig;
import com.lanvolia.utils.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.MusicServer;

/** The launcher: first launch checks the server, later launches wait or log in, pushes open their list. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private MusicServer server;
    /**
     * It is built from the application context when the test object is constructed, so each test
     * can seed or read the stored flags around the launch.
     */
    private final PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());

    @Before
    public void reset() {
        // Statics keep their values across tests in the same run, so the login, push, category and
        // update state is set to known values here.
        AppConfig.isLogged = false;
        AppConfig.fromPush = false;
        AppConfig.categoryId = "0";
        AppConfig.checkUpdate = false;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private SplashActivity launch(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private String next(SplashActivity splash) throws Exception {
        return AppRun.nextActivity(splash).getComponent().getClassName();
    }

    @Test
    public void firstLaunchChecksServerAndOpensMain() throws Exception {
        server = AppRun.startServer(0);
        assertEquals(MainActivity.class.getName(), next(launch(null)));
        assertFalse(prefs.isFirstLaunch());
    }

    @Test
    public void noNetworkOffersTryAgainAndExit() throws Exception {
        // A null active network makes the device report that it has no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = launch(null);
        AlertDialog dialog = AppRun.dialog();
        assertEquals("No internet connection", AppRun.text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // Here the positive button is the exit choice: clicking it finishes the splash, while the
        // negative button stays visible as the way to try again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void serverErrorOffersTryAgainThatGoesOn() throws Exception {
        // Requests to this URL fail, which brings up the Server Error dialog.
        AppConfig.serverUrl = "http://localhost:1/api";
        SplashActivity splash = launch(null);
        AlertDialog dialog = AppRun.dialog();
        assertEquals("Server Error", AppRun.text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The server starts only once the dialog is showing, so reaching main shows that the
        // negative button ran the request again.
        server = AppRun.startServer(0);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), next(splash));
    }

    @Test
    public void refusedAccessOffersExitOnly() throws Exception {
        server = AppRun.startServer(0, "blocked", true, "blocked_message", "This app is closed.");
        launch(null);
        AlertDialog dialog = AppRun.dialog();
        assertEquals("Unauthorized Access", AppRun.text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals("This app is closed.", AppRun.text(dialog, android.R.id.message));
        // The negative button is hidden, not just relabelled, so Exit is the only choice offered.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void serverMessageIsShown() throws Exception {
        server = AppRun.startServer(0, "status_message", "Back at six.");
        launch(null);
        assertEquals("Back at six.", AppRun.text(AppRun.dialog(), android.R.id.message));
    }

    @Test
    public void oldVersionIsSentToTheUpdate() throws Exception {
        // The server reports latest version 2 with a forced update and a URL; the positive button
        // of the dialog that follows opens that URL with ACTION_VIEW.
        server = AppRun.startServer(0, "latest_version", "2", "force_update", true, "update_url", "https://example.com/app");
        SplashActivity splash = launch(null);
        AppRun.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle() lets the click's work run before the started intent is read.
        AppRun.idle();
        Intent update = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://example.com/app", update.getDataString());
    }

    @Test
    public void laterLaunchWaitsTwoSeconds() throws Exception {
        prefs.setFirstLaunch(false);
        SplashActivity splash = launch(null);
        // Nothing is started during setup itself; the move to main comes only after the delay that
        // next() waits through.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next(splash));
    }

    @Test
    public void laterLaunchLogsInWithTheSavedEmail() throws Exception {
        server = AppRun.startServer(0);
        prefs.setFirstLaunch(false);
        // A saved login plus the saved flag makes the splash log in with those details, and the
        // server answers with user id 1.
        prefs.saveLogin("anna@example.com", "secret1", "normal", "");
        prefs.setLoginSaved(true);
        assertEquals(MainActivity.class.getName(), next(launch(null)));
        assertTrue(AppConfig.isLogged);
        assertEquals("1", AppConfig.user.getId());
    }

    @Test
    public void laterLaunchWithoutNetworkGoesOnWithoutLogin() throws Exception {
        prefs.setFirstLaunch(false);
        prefs.saveLogin("anna@example.com", "secret1", "normal", "");
        prefs.setLoginSaved(true);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Without a network the saved login is skipped, and main still opens with the user logged
        // out.
        assertEquals(MainActivity.class.getName(), next(launch(null)));
        assertFalse(AppConfig.isLogged);
    }

    @Test
    public void savedProviderWithoutSessionIsClearedAndGoesOn() throws Exception {
        prefs.setFirstLaunch(false);
        // A provider login with an empty email and password, and no session for that provider in
        // this run, is dropped: the saved flag is cleared.
        prefs.saveLogin("", "", "facebook", "fb-1001");
        prefs.setLoginSaved(true);
        assertEquals(MainActivity.class.getName(), next(launch(null)));
        assertFalse(prefs.isLoginSaved());
        assertFalse(AppConfig.isLogged);
    }

    @Test
    public void pushOpensTheSongsOfItsCategory() throws Exception {
        prefs.setFirstLaunch(false);
        // The category comes from AppConfig, not from the intent, which carries only the push
        // flag.
        AppConfig.categoryId = "3";
        AppConfig.categoryName = "Party";
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("ispushnoti", true);
        Intent next = AppRun.nextActivity(launch(push));
        assertEquals(SongByCatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("id"));
        assertEquals("Categories", next.getStringExtra("type"));
    }
}
