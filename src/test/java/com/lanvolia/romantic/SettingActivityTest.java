/*
 * Drives the dark theme switch on the settings screen, opened from main's drawer, and checks each
 * tap against the stored preference, AppCompat's default night mode and the status bar colour. It
 * then checks that main shows home again with a dark lyrics sheet. A second test stores the
 * preference before launch and checks that main is built once and starts dark. Both tests reset
 * AppCompat's static state before and after they run.
 */
package com.lanvolia.romantic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.lanvolia.utils.ApiClient;
import com.lanvolia.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collection;

import app.ui.model.Song;
import server.MusicServer;

/**
 * The drawer opens the settings; the dark theme switch changes what ApiClient.isDarkTheme() reads and
 * the app's night mode, and settles. With the setting on, the app opens dark, its lyrics' white text
 * on a dark sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private MusicServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer(0);
        newProcess();
        AppConfig.playQueue.clear();
        // One song at position 0 gives the player's lyrics button something to open in
        // assertDarkLyricsSheet.
        AppConfig.playQueue.add(new Song("1", "Only You Tonight", "Amelie Rose", "", "", "", "00:01", "<p>la</p>"));
        AppConfig.playPosition = 0;
    }

    @After
    public void stopServer() throws Exception {
        newProcess();
        server.stop();
    }

    /**
     * The night mode and AppCompat's list of live screens are static, and the other tests leave their
     * screens undestroyed: as a new process, no screen lives that a night mode change would make again.
     */
    private static void newProcess() throws Exception {
        Field screens = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // The field is private, hence setAccessible; get(null) reads the static field, and clear()
        // empties that shared collection in place.
        screens.setAccessible(true);
        ((Collection<?>) screens.get(null)).clear();
        // Going back to follow-system undoes the YES or NO mode that a test's taps leave behind.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    // Each tap runs the main looper, as the device would.
    private static SwitchCompat tap(ActivityController<SettingActivity> settings) {
        settings.get().findViewById(R.id.switch_theme).performClick();
        AppRun.idle();
        // Looking the switch up again after idle() returns the view from whichever settings
        // instance the controller holds now.
        return settings.get().findViewById(R.id.switch_theme);
    }

    private static void assertDarkLyricsSheet(MainActivity main) {
        main.findViewById(R.id.btn_player_lyrics).performClick();
        AppRun.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The lyrics web view's parent carries the sheet's background, and the cast below needs it
        // to be a plain ColorDrawable.
        View content = (View) sheet.findViewById(R.id.webview_lyrics).getParent();
        // Luminance runs from 0 for black to 1 for white, so a value under 0.2 means a dark
        // colour; a white sheet would give 1 and fail.
        assertTrue(Color.luminance(((ColorDrawable) content.getBackground()).getColor()) < 0.2f);
    }

    @Test
    public void themeSwitchSettlesAndTheOpenScreensFollowIt() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().onNavigationItemSelected(main.get().navigationView.getMenu().findItem(R.id.nav_settings));
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, started).setup();
        assertEquals("Settings", settings.get().getSupportActionBar().getTitle());
        // This instance is built once, before the taps, and its isDarkTheme() answer changes with
        // each tap, so it reads the stored setting on every call.
        ApiClient apiClient = new ApiClient(settings.get());
        assertFalse(((SwitchCompat) settings.get().findViewById(R.id.switch_theme)).isChecked());

        assertTrue(tap(settings).isChecked());
        assertTrue(apiClient.isDarkTheme());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Color.BLACK, settings.get().getWindow().getStatusBarColor());

        assertFalse(tap(settings).isChecked());
        assertFalse(apiClient.isDarkTheme());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        assertTrue(tap(settings).isChecked());
        // waitFor polls until main shows home again after the switch back to dark; the next line
        // fails if that never happens within the wait.
        AppRun.waitFor(() -> main.get().findViewById(R.id.ll_home).isShown());
        assertTrue(main.get().findViewById(R.id.ll_home).isShown());
        assertDarkLyricsSheet(main.get());
    }

    @Test
    public void startedWithTheSettingOnTheAppOpensHomeOnceAndDark() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(ApiClient.THEME_KEY, true).apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Main is built from the intent the splash starts, and get() is called before setup() to
        // keep the first instance for comparison.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, AppRun.nextActivity(splash));
        MainActivity main = controller.get();
        controller.setup();
        AppRun.waitFor(() -> controller.get().findViewById(R.id.ll_home).isShown());
        // The same instance means the dark preference was applied without main being created a
        // second time.
        assertSame(main, controller.get());
        assertTrue(main.findViewById(R.id.ll_home).isShown());
        assertDarkLyricsSheet(main);
    }
}
