package com.lanvolia.romantic;

import android.os.Bundle;

import app.ui.model.Playlist2;

/**
 * The songs of a server playlist, given whole in the "item" extra (with "type" = the playlist
 * title): the song list of SongByCatActivity for that playlist's id and name.
 */
public class SongByServerPlaylistActivity extends SongByCatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Playlist2 playlist = (Playlist2) getIntent().getSerializableExtra("item");
        // Written into the intent before super.onCreate, which reads "id" and "name". "type" must
        // come in the caller's intent.
        getIntent().putExtra("id", playlist.getId());
        getIntent().putExtra("name", playlist.getName());
        super.onCreate(savedInstanceState);
    }
}
