/*
 * Robolectric tests of the main window: start-up, server notices, drawer screens, Back handling,
 * login and the player panel. Each test gets its own MusicServer. The setup resets static state
 * that would otherwise carry over between tests: login, user, queue, the player and sticky bus
 * events. Helpers launch the activity, select drawer items through the menu and read the action
 * bar title.
 */
package com.lanvolia.romantic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lanvolia.utils.AppConfig;
import com.lanvolia.utils.BusManager;
import com.lanvolia.utils.DownloadStore;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import app.ui.model.Song;
import core.common.items.UserSession;
import server.MusicServer;

/** The main window: dashboard, drawer, Back, login and the player panel. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MusicServer server;

    @Before
    public void reset() throws Exception {
        server = AppRun.startServer(0);
        AppConfig.isLogged = false;
        AppConfig.user = new UserSession("", "", "", "", "", "");
        AppConfig.playQueue.clear();
        AppConfig.playPosition = 0;
        // The player is static, so one left from the playback test would still report playing.
        PlayerService.player = null;
        // Sticky events would otherwise be delivered again to a new activity when it registers.
        BusManager.getBus().removeAllStickyEvents();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String title(MainActivity main) {
        return String.valueOf(main.getSupportActionBar().getTitle());
    }

    private void select(MainActivity main, int item) throws Exception {
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        AppRun.idle();
    }

    private Menu openDrawer(MainActivity main) throws Exception {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Closing and then opening without animation leaves the drawer open whatever its state
        // was; item visibility is read after the open.
        drawer.closeDrawer(Gravity.START, false);
        drawer.openDrawer(Gravity.START, false);
        return main.navigationView.getMenu();
    }

    @Test
    public void startReachesTheDashboard() throws Exception {
        // The splash screen's started intent is handed to MainActivity as its launch intent.
        Intent next = AppRun.nextActivity(Robolectric.buildActivity(SplashActivity.class).setup().get());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppRun.waitFor(() -> main.findViewById(R.id.ll_home).isShown());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.dashboard)));
        assertTrue(main.navigationView.getMenu().findItem(R.id.nav_home).isChecked());
        assertTrue(main.findViewById(R.id.ll_home).isShown());
    }

    @Test
    public void versionCheckShowsServerMessageRefusalAndUpdate() throws Exception {
        // Each row holds key/value pairs for the server's reply, in the order status message,
        // blocked, forced update; shown holds the matching dialog text.
        Object[][] answers = {{"status_message", "Back at six."}, {"blocked", true, "blocked_message", "Closed."},
                {"latest_version", "2", "force_update", true, "update_message", "Get version 2."}};
        String[] shown = {"Back at six.", "Closed.", "Get version 2."};
        for (int i = 0; i < answers.length; i++) {
            // The server restarts with each reply before a new activity is launched.
            server.stop();
            server = AppRun.startServer(0, answers[i]);
            launch();
            AlertDialog dialog = AppRun.dialog();
            assertEquals(shown[i], AppRun.text(dialog, android.R.id.message));
            dialog.dismiss();
        }
    }

    @Test
    public void drawerItemOpensItsScreenWithItsTitle() throws Exception {
        MainActivity main = launch();
        select(main, R.id.nav_artist);
        assertEquals("Artist", title(main));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Artist").isVisible());
        select(main, R.id.nav_country);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Countries").isVisible());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Dashboard").isHidden());
        select(main, R.id.nav_settings);
        // Settings opens a separate activity, not a fragment.
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesDrawerDialogPanelScreenThenAsksToExit() throws Exception {
        // The queued song has lyrics, so the lyrics button opens a dialog.
        AppConfig.playQueue.add(new Song("1", "Only You Tonight", "Amelie Rose", "", "", "", "", "Words"));
        MainActivity main = launch();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        openDrawer(main);
        main.onBackPressed();
        // The drawer slides shut as frames are drawn; Robolectric draws none, so the test moves it on.
        AppRun.waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(Gravity.START);
        });
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        select(main, R.id.nav_genres);
        main.findViewById(R.id.btn_player_lyrics).performClick();
        assertTrue(main.activeDialog.isShowing());
        // Each Back closes one thing, in this order: drawer, dialog, expanded panel, the Genres
        // screen, then the exit prompt.
        main.onBackPressed();
        assertFalse(main.activeDialog.isShowing());
        main.slidingPanel.setPanelState(PanelState.EXPANDED);
        main.onBackPressed();
        assertEquals(PanelState.COLLAPSED, main.slidingPanel.getPanelState());
        main.onBackPressed();
        AppRun.idle();
        // Leaving Genres pops the back stack to empty and checks Home again.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(main.navigationView.getMenu().findItem(R.id.nav_home).isChecked());
        main.onBackPressed();
        AlertDialog exit = AppRun.dialog();
        assertEquals("Are you sure you want to exit?", AppRun.text(exit, android.R.id.message));
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginItemLogsInAndOut() throws Exception {
        MainActivity main = launch();
        assertFalse(openDrawer(main).findItem(R.id.nav_profile).isVisible());
        select(main, R.id.nav_login);
        AlertDialog login = AppRun.dialog();
        // The fields are collected in view order: email first, then password.
        List<EditText> fields = AppRun.findViews(login.getWindow().getDecorView(), EditText.class, new ArrayList<>());
        fields.get(0).setText("anna@example.com");
        fields.get(1).setText("secret1");
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> AppConfig.isLogged);
        Menu menu = openDrawer(main);
        assertEquals("Logout", menu.findItem(R.id.nav_login).getTitle().toString());
        assertTrue(menu.findItem(R.id.nav_profile).isVisible());
        // Selecting the same item while logged in logs out.
        select(main, R.id.nav_login);
        assertFalse(AppConfig.isLogged);
        assertEquals("Login", openDrawer(main).findItem(R.id.nav_login).getTitle().toString());
        // menu is the object read before logging out; it still reflects the current state.
        assertFalse(menu.findItem(R.id.nav_profile).isVisible());
    }

    @Test
    public void queuedSongPlaysAndThePanelShowsIt() throws Exception {
        // Every source reports 60000 ms, so preparing the URLs succeeds without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Song first = new Song("1", "Only You Tonight", "Amelie Rose", "", "", "http://localhost/1.wav", "", "");
        Song second = new Song("2", "Rose Garden", "Amelie Rose", "", "", "http://localhost/2.wav", "", "");
        AppConfig.playQueue.add(first);
        AppConfig.playQueue.add(second);
        MainActivity main = launch();
        main.startPlayback(second, "test");
        // The service is built from the intent that startPlayback sent and started with start id
        // 1.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class,
                shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        AppRun.waitFor(PlayerService::isPlaying);
        assertTrue(PlayerService.isPlaying());
        assertEquals("Rose Garden", ((TextView) main.findViewById(R.id.tv_player_title)).getText().toString());
        assertEquals("Pause", ((TextView) main.findViewById(R.id.btn_player_play)).getText().toString());
        // Playing puts song 2 first in the recent list.
        assertEquals("2", new DownloadStore(main).loadRecent(true, "15").get(0).getId());
        main.findViewById(R.id.btn_player_next).performClick();
        // The intent sent by the Next button goes to the same service with start id 2. Next from
        // the second of two songs goes back to "Only You Tonight".
        service.get().onStartCommand(shadowOf(main).getNextStartedService(), 0, 2);
        AppRun.waitFor(PlayerService::isPlaying);
        assertEquals("Only You Tonight", ((TextView) main.findViewById(R.id.tv_player_title)).getText().toString());
    }
}
