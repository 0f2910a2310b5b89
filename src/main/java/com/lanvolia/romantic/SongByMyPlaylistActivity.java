package com.lanvolia.romantic;

import com.lanvolia.utils.DownloadStore;

import app.ui.model.Playlist;

/**
 * The songs of one of the user's playlists (the "item" extra), under its name. A tap plays the
 * playlist from that song; a song's menu removes it from the playlist (the rows' "playlist" kind).
 */
public class SongByMyPlaylistActivity extends OfflineMusicActivity {

    @Override
    protected void loadSongs() {
        // The "item" extra must be a Playlist. This replaces the MediaStore query, so no
        // permission is asked for.
        Playlist playlist = (Playlist) getIntent().getSerializableExtra("item");
        setTitle(playlist.getName());
        songs.addAll(new DownloadStore(this).loadPlaylistSongs(playlist.getId()));
        // The user's playlists (MyPlaylistFragment) hold the server's songs.
        showSongs(getString(R.string.playlist), true);
    }
}
