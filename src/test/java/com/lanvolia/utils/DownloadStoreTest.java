/*
 * Exercises the device store's three lists using songs that differ only by id and title, reading
 * each list back as semicolon-joined titles so that a whole list's order is checked in one
 * assertion. Recent songs are kept per kind, online or device, newest first and once each.
 * Playlists belong to a kind and hold each song once. Downloads keep the order in which they were
 * added, without duplicates.
 */
package com.lanvolia.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;

import app.ui.model.Playlist;
import app.ui.model.Song;

/** The device store's lists: recent songs, the user's playlists and downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadStoreTest {
    private final DownloadStore store = new DownloadStore(RuntimeEnvironment.getApplication());

    private static Song song(String id) {
        return new Song(id, "Song " + id, "Artist", "Category", "", "/media/song1.wav", "00:01", "");
    }

    private static String titles(ArrayList<Song> songs) {
        StringBuilder titles = new StringBuilder();
        for (Song song : songs) {
            titles.append(song.getTitle()).append(';');
        }
        return titles.toString();
    }

    @Test
    public void recentSongsAreNewestFirstOncePerSongAndKindUpToTheLimit() {
        for (String id : new String[]{"1", "2", "3", "1"}) {
            store.addRecent(song(id));
            // Advancing the clock 5 ms between adds gives each song a distinct time, so
            // newest-first order is well defined; re-adding song 1 last makes it the newest.
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        }
        AppConfig.isOnlinePlay = false;
        // With isOnlinePlay false the song is recorded as a device song; the flag is static, so it
        // is set back right after.
        store.addRecent(song("4"));
        AppConfig.isOnlinePlay = true;
        // A limit of "2" keeps the two newest songs, 1 (re-added) then 3; a limit of 15 adds song
        // 2, and song 1 still appears only once.
        assertEquals("Song 1;Song 3;", titles(store.loadRecent(true, "2")));
        assertEquals("Song 1;Song 3;Song 2;", titles(store.loadRecent(true, "15")));
        assertEquals("Song 4;", titles(store.loadRecent(false, "15")));
    }

    @Test
    public void playlistsHoldTheirSongsUntilRemovedOrDeleted() {
        store.addPlaylist("Mine", true);
        ArrayList<Playlist> online = store.addPlaylist("Party", true);
        store.addPlaylist("Device", false);
        assertEquals(2, online.size());
        assertEquals("Party", online.get(1).getName());
        assertEquals(1, store.loadPlaylists(false).size());
        String party = online.get(1).getId();
        store.addToPlaylist(party, song("1"));
        store.addToPlaylist(party, song("2"));
        // The second add of song 2 to Party is ignored, while the same song still joins the other
        // online playlist.
        store.addToPlaylist(party, song("2"));
        store.addToPlaylist(online.get(0).getId(), song("2"));
        assertEquals("Song 1;Song 2;", titles(store.loadPlaylistSongs(party)));
        store.removeFromPlaylist("2", false);
        assertEquals("Song 1;", titles(store.loadPlaylistSongs(party)));
        // The removal took song 2 out of Party only: the first online playlist still holds it.
        assertEquals("Song 2;", titles(store.loadPlaylists(true).get(0).getSongs()));
        store.removePlaylist(party);
        assertEquals(1, store.loadPlaylists(true).size());
        assertEquals(0, store.loadPlaylistSongs(party).size());
    }

    @Test
    public void downloadsAreRecordedOnceAndRemoved() {
        store.addDownload(song("1"));
        store.addDownload(song("1"));
        store.addDownload(song("2"));
        assertEquals("Song 1;Song 2;", titles(store.getDownloads()));
        store.removeDownload("1");
        assertEquals("Song 2;", titles(store.getDownloads()));
    }
}
