/*
 * Robolectric tests that drive the app's on-device music screens against a local MusicServer,
 * which is started fresh for each test and stopped after it. Each test opens MainActivity and
 * reaches a screen through the drawer or a row tap. It then checks the views along with the state
 * kept in AppConfig's static play queue and in DownloadStore. The helpers share the server, the
 * activity and the store through fields. Call list before row, since rows get view holders only
 * after list forces measure and layout.
 */
package com.lanvolia.romantic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvolia.utils.AppConfig;
import com.lanvolia.utils.DownloadStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import app.ui.browse.DownloadsFragment;
import app.ui.model.Playlist;
import app.ui.model.Song;
import server.MusicServer;

/** The songs kept on the device: my playlists, downloads, the music library, the song menus and the lyrics. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {
    private MusicServer server;
    private MainActivity main;
    private DownloadStore store;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer(0);
        store = new DownloadStore(RuntimeEnvironment.getApplication());
        // AppConfig's fields are static and outlive a test, so the queue and flags are reset here.
        // played compares queueSource, and the downloads test expects isOnlinePlay to turn false,
        // so it must start true.
        AppConfig.playQueue.clear();
        AppConfig.queueSource = "";
        AppConfig.isOnlinePlay = true;
        AppConfig.isDownloadsPlay = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Cover and audio URLs point at the test server's /media/ path, so id "2" gives
     * ".../media/song2.wav". The share check in the first test matches that by its suffix.
     */
    private Song song(String id, String title) {
        // Built from getPort() rather than the 0 passed to startServer.
        String media = "http://localhost:" + server.getPort() + "/media/";
        return new Song(id, title, "Amelie Rose", "Love Songs", media + "cover_blue.png", media + "song" + id + ".wav", "00:01", "");
    }

    private void openMain() throws InterruptedException {
        // setup() runs create, start and resume, so the activity is visible before the wait.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.waitFor(() -> main.findViewById(R.id.ll_home).isShown());
    }

    /**
     * Selects a drawer item, lets posted work run, then finds the fragment by the text of titleId;
     * the result is null if the screen was tagged otherwise.
     */
    private Fragment drawer(int itemId, int titleId) {
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(itemId));
        AppRun.idle();
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(titleId));
    }

    // The list once it has `rows` rows, laid out so each row has its view.
    private static RecyclerView list(View root, int id, int rows) throws InterruptedException {
        return list(root.findViewById(id), rows);
    }

    /**
     * Measure and layout at a fixed 1000x3000 make the RecyclerView bind view holders; without
     * them findViewHolderForAdapterPosition returns null.
     */
    private static RecyclerView list(RecyclerView list, int rows) throws InterruptedException {
        // Waits for the exact count, so it also serves after a filter shrinks the list, as
        // list(songs, 1) does after a search.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        // Repeats the wait's condition so that a count that never settled fails here with both
        // numbers shown.
        assertEquals(rows, list.getAdapter().getItemCount());
        return list;
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        // String.valueOf turns the CharSequence into a plain String for assertEquals; null text
        // becomes "null".
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    // The player was told to play the queue from source, at the song with this title.
    private static void played(Activity activity, String source, String title) {
        // getNextStartedService takes the oldest pending start, so earlier starts must be used up
        // or cleared first, as the downloads test does with clearStartedServices.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(PlayerService.ACTION_PLAY, service.getAction());
        assertEquals(source, AppConfig.queueSource);
        // Reads the entry at playPosition, so the tapped song is checked and not merely that the
        // queue is filled.
        assertEquals(title, AppConfig.playQueue.get(AppConfig.playPosition).getTitle());
    }

    // The song menu of a row of OfflineSongsAdapter (a framework PopupMenu): the item, then tapped.
    private static MenuItem offlineMenu(View row, int itemId) {
        // The click makes the adapter build and show its PopupMenu, which ShadowPopupMenu records
        // as the latest.
        row.findViewById(R.id.iv_off_songlist_option).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(itemId);
    }

    private static void tap(MenuItem item) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the item listener directly, then idles so work posted from it runs before the
        // assertions.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        AppRun.idle();
    }

    private static void type(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText(name);
        dialog.findViewById(R.id.button_addplay_add).performClick();
        AppRun.idle();
    }

    @Test
    public void myPlaylistsAreMadeOpenedAndDeleted() throws Exception {
        openMain();
        View screen = drawer(R.id.nav_myplaylist, R.string.myplaylist).getView();
        assertEquals(main.getString(R.string.err_no_playlist_found), text(screen, R.id.tv_empty_msg));
        screen.findViewById(R.id.button_add_myplaylist).performClick();
        AppRun.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A name of only spaces is refused: the dialog stays open and no playlist is stored.
        type(dialog, "   ");
        assertTrue(dialog.isShowing());
        assertEquals(0, store.loadPlaylists(true).size());
        type(dialog, "Road trip");
        assertFalse(dialog.isShowing());
        String id = store.loadPlaylists(true).get(0).getId();
        // Songs go straight into the store, not through the UI.
        store.addToPlaylist(id, song("1", "Only You Tonight"));
        store.addToPlaylist(id, song("2", "Love in Blue"));
        RecyclerView grid = list(screen, R.id.rv_myplaylist, 1);
        assertEquals("Road trip", text(row(grid, 0), R.id.tv_grid_name));

        row(grid, 0).performClick();
        // Robolectric records the started activity instead of running it, so the test builds it
        // from the captured intent.
        Intent open = AppRun.nextActivity(main);
        assertEquals(SongByMyPlaylistActivity.class.getName(), open.getComponent().getClassName());
        Activity songsScreen = Robolectric.buildActivity(SongByMyPlaylistActivity.class, open).setup().get();
        assertEquals("Road trip", songsScreen.getTitle());
        RecyclerView songs = list(songsScreen.getWindow().getDecorView(), R.id.rv_song_by_cat, 2);
        row(songs, 1).performClick();
        // Tapping the second row plays the playlist from that song.
        played(songsScreen, main.getString(R.string.playlist), "Love in Blue");
        // On a playlist screen the add-song item is titled Remove and removes the row.
        MenuItem remove = offlineMenu(row(songs, 0), R.id.popup_off_add_song);
        assertEquals(main.getString(R.string.remove), remove.getTitle());
        tap(remove);
        assertEquals(1, songs.getAdapter().getItemCount());
        assertEquals("Love in Blue", store.loadPlaylistSongs(id).get(0).getTitle());
        assertEquals(1, store.loadPlaylistSongs(id).size());
        tap(offlineMenu(row(songs, 0), R.id.popup_off_share));
        // Sharing goes through a chooser, so the actual send intent rides in EXTRA_INTENT.
        Intent share = shadowOf(songsScreen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // With song 1 removed, row 0 is song 2, so the shared text ends in song2.wav.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/media/song2.wav"));

        // grid is the view from before the songs screen opened; deleting its only playlist empties
        // the store and shows the empty message.
        row(grid, 0).findViewById(R.id.tv_myplaylist_delete).performClick();
        AppRun.idle();
        assertEquals(0, store.loadPlaylists(true).size());
        assertTrue(screen.findViewById(R.id.tv_empty_msg).isShown());
    }

    @Test
    public void downloadIsListedPlayedAndShared() throws Exception {
        // Stored before openMain so the home screen's recent list has one row.
        store.addRecent(song("2", "Love in Blue"));
        openMain();
        View home = main.getSupportFragmentManager().findFragmentById(R.id.fragment_dash).getView();
        row(list(home, R.id.rv_home_recent, 1), 0).findViewById(R.id.iv_recent_more).performClick();
        AppRun.idle();
        // RecentSongsAdapter's menu (androidx PopupMenu) shows its items as a list in a popup window.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == R.id.popup_download) {
                // Picks the download item from the popup's list.
                items.performItemClick(null, i, 0);
            }
        }
        // The download is saved under the external files dir as temp/<id>.mp3.
        File file = new File(main.getExternalFilesDir(""), "temp/2.mp3");
        AppRun.waitFor(() -> store.getDownloads().size() == 1);
        assertTrue(file.length() > 0);
        // Another download whose id holds the first one's.
        new FileOutputStream(new File(file.getParent(), "12.mp3")).close();
        // An empty file plus a store entry is enough for it to be listed.
        store.addDownload(song("12", "Twelve"));

        Fragment downloads = drawer(R.id.nav_downloads, R.string.downloads);
        assertTrue(downloads instanceof DownloadsFragment);
        RecyclerView songs = list(downloads.getView(), R.id.rv_song_by_cat, 2);
        MenuItem search = shadowOf(main).getOptionsMenu().findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("love", false);
        songs = list(songs, 1);
        assertEquals("Love in Blue", text(row(songs, 0), R.id.tv_off_songlist_name));
        // Drops starts from earlier steps so played sees the start caused by this tap.
        shadowOf(main).clearStartedServices();
        row(songs, 0).performClick();
        played(main, "download", "Love in Blue");
        // A download plays from its local file path, not its http URL.
        assertEquals(file.getPath(), AppConfig.playQueue.get(AppConfig.playPosition).getUrl());
        assertFalse(AppConfig.isOnlinePlay);

        tap(offlineMenu(row(songs, 0), R.id.popup_off_share));
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream is a content URI under the app's provider authority, naming the file
        // by id.
        assertEquals("content://com.lanvolia.romantic.provider/downloads/2.mp3", String.valueOf(share.getParcelableExtra(Intent.EXTRA_STREAM)));
        // From Android 10 on, a download's menu offers neither "Set as" nor "Delete".
        assertFalse(offlineMenu(row(songs, 0), R.id.popup_off_setas).isVisible() || ShadowPopupMenu.getLatestPopupMenu()
                .getMenu().findItem(R.id.popup_off_delete).isVisible());

        // Downloads opened again with one more: a tap plays the song of its row.
        new FileOutputStream(new File(file.getParent(), "30.mp3")).close();
        store.addDownload(song("30", "Thirty"));
        songs = list(drawer(R.id.nav_downloads, R.string.downloads).getView(), R.id.rv_song_by_cat, 3);
        row(songs, 2).performClick();
        // The expected title is read from the tapped row, so the check holds whichever order the
        // three rows are in.
        played(main, "download", text(row(songs, 2), R.id.tv_off_songlist_name));
    }

    @Test
    public void musicLibraryPlaysDeviceAudioAndItsMenuSetsRingtoneQueuesAndAddsToPlaylists() throws Exception {
        File audio = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rain.mp3");
        new FileOutputStream(audio).close();
        // The columns follow the MediaStore audio names; the provider below returns this same
        // cursor for every query.
        MatrixCursor rows = new MatrixCursor(new String[]{"_id", "title", "artist", "album", "album_id", "_data", "duration"});
        // Duration is in milliseconds: 185000 ms is 185 s, which is 3 min 5 s, shown as "3:05".
        rows.addRow(new Object[]{7, "Rain Song", "Lena", "Weather", 3, audio.getPath(), 185000});
        rows.addRow(new Object[]{8, "Sun Song", "Lena", "Weather", 3, audio.getPath(), 61000});
        // A one-element array lets the anonymous provider read a flag that the test flips later,
        // since a captured local must be effectively final.
        boolean[] refuse = {false};
        // Registered under the "media" authority so MediaStore queries and inserts reach it; an
        // insert returns the given URI with "9" appended.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return rows; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return refuse[0] ? null : Uri.withAppendedPath(uri, "9"); }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // Granted so the library can read device audio without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        openMain();
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_music_library));
        Intent open = AppRun.nextActivity(main);
        assertEquals(OfflineMusicActivity.class.getName(), open.getComponent().getClassName());
        Activity library = Robolectric.buildActivity(OfflineMusicActivity.class, open).setup().get();
        RecyclerView songs = list(library.getWindow().getDecorView(), R.id.rv_song_by_cat, 2);
        assertEquals("Lena", text(row(songs, 0), R.id.tv_off_songlist_art));
        assertEquals("3:05", text(row(songs, 0), R.id.tv_off_songlist_duration));
        row(songs, 1).performClick();
        played(library, "music", "Sun Song");

        Uri inserted = Uri.parse("content://media/external/audio/media/9");
        // Gives the inserted URI a stream, so the copy of the song can be written before it is set
        // as the ringtone.
        shadowOf(library.getContentResolver()).registerOutputStream(inserted, new ByteArrayOutputStream());
        tap(offlineMenu(row(songs, 0), R.id.popup_off_setas));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_set_ring).performClick();
        assertEquals(inserted, RingtoneManager.getActualDefaultRingtoneUri(library, RingtoneManager.TYPE_RINGTONE));
        // A refused insert sets no sound and says so.
        refuse[0] = true;
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_set_noti).performClick();
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(library, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(main.getString(R.string.err_set_as), ShadowToast.getTextOfLatestToast());

        // Appended after the two songs queued when Sun Song played, so it lands at index 2 and the
        // size is 3.
        tap(offlineMenu(row(songs, 0), R.id.popup_off_add_queue));
        assertEquals(3, AppConfig.playQueue.size());
        assertEquals("Rain Song", AppConfig.playQueue.get(2).getTitle());

        // With no playlist yet, the name dialog opens; "Evening" creates the playlist with Rain
        // Song in it.
        tap(offlineMenu(row(songs, 0), R.id.popup_off_add_song));
        type(ShadowDialog.getLatestDialog(), "Evening");
        // Once a playlist exists, a chooser lists it.
        tap(offlineMenu(row(songs, 1), R.id.popup_off_add_song));
        Dialog choose = ShadowDialog.getLatestDialog();
        // The chooser's RecyclerView is taken as the first child of the name field's grandparent,
        // so this relies on the dialog layout.
        RecyclerView playlists = (RecyclerView) ((ViewGroup) choose.findViewById(R.id.et_dialog_addplay)
                .getParent().getParent()).getChildAt(0);
        row(list(playlists, 1), 0).performClick();
        AppRun.idle();
        assertFalse(choose.isShowing());
        Playlist evening = store.loadPlaylists(false).get(0);
        assertEquals("Evening", evening.getName());
        // Both songs end up in the one playlist.
        assertEquals(2, evening.getSongs().size());
    }

    @Test
    public void lyricsSheetShowsTheLyricsOrItsEmptyText() throws Exception {
        openMain();
        main.findViewById(R.id.btn_player_lyrics).performClick();
        AppRun.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The setup left the queue empty, so this song came from the app's own start-up.
        assertEquals("Only You Tonight", text(sheet.getWindow().getDecorView(), R.id.tv_lyrics_song_name));
        assertTrue(sheet.findViewById(R.id.webview_lyrics).isShown());
        assertFalse(sheet.findViewById(R.id.tv_lyrics_empty).isShown());
        sheet.dismiss();
        // The replacement song has empty lyrics, so the sheet hides the web view and shows the
        // empty text.
        AppConfig.playQueue.set(AppConfig.playPosition, song("3", "No Words"));
        main.findViewById(R.id.btn_player_lyrics).performClick();
        AppRun.idle();
        sheet = ShadowDialog.getLatestDialog();
        assertEquals("No Words", text(sheet.getWindow().getDecorView(), R.id.tv_lyrics_song_name));
        assertFalse(sheet.findViewById(R.id.webview_lyrics).isShown());
        assertTrue(sheet.findViewById(R.id.tv_lyrics_empty).isShown());
    }
}
