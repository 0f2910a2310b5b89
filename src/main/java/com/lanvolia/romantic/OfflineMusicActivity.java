/*
 * Builds a song list from the device's music files and plays it. loadSongs checks the read
 * permission, queries MediaStore and fills songs, and showSongs binds an adapter whose tap
 * replaces AppConfig's play queue with songs and starts PlayerService at the tapped position.
 * onRequestPermissionsResult loads again when the permission is granted and otherwise shows the
 * empty list. showEmptyState switches between the list and a no-songs panel, on binding and
 * whenever the adapter reports an update.
 */
package com.lanvolia.romantic;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvolia.utils.AppConfig;

import app.ui.adapter.OfflineSongsAdapter;
import app.ui.listener.ItemClickListener;
import app.ui.model.Song;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The music library: the device's audio files (MediaStore), read once the permission to read them
 * is granted (asked for with code 2). A tap plays the list from that song through PlayerService.
 * SongByMyPlaylistActivity is the same list screen filled from one of the user's playlists.
 */
public class OfflineMusicActivity extends AppCompatActivity {

    /**
     * Base of the album art URIs; each song's album id is appended to it to form its image.
     */
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    /**
     * Filled by loadSongs, shown by the adapter and, on a tap, copied into the play queue.
     */
    protected ArrayList<Song> songs = new ArrayList<>();
    private RecyclerView songList;
    private FrameLayout emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_by_cat);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        songList = findViewById(R.id.rv_song_by_cat);
        emptyView = findViewById(R.id.fl_empty);
        songList.setLayoutManager(new LinearLayoutManager(this));
        loadSongs();
    }

    protected void loadSongs() {
        setTitle(R.string.music_library);
        // From Android 13 (TIRAMISU) reading audio needs READ_MEDIA_AUDIO; earlier versions use
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 2);
            // Returns with songs still empty; onRequestPermissionsResult calls loadSongs again if
            // the user grants it.
            return;
        }
        // The file path is the song's url: the player, delete, share and set-as all take a path.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DURATION},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        // query may return null; songs then stays empty and the no-songs panel is shown.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 6 is DURATION in milliseconds; for example 215500 ms gives 215 seconds,
                // shown as 3:35.
                long seconds = cursor.getLong(6) / 1000;
                // Columns follow the projection order: id, title, artist, album in the slot server
                // songs use for category, the album art URI as image, the file path as url, the
                // duration text and empty lyrics.
                songs.add(new Song(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        ContentUris.withAppendedId(ALBUM_ART, cursor.getLong(4)).toString(), cursor.getString(5),
                        String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60), ""));
            }
            cursor.close();
        }
        // Local files are listed under source type music and played as offline.
        showSongs("music", false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single permission was requested, so the first result decides.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadSongs();
        } else {
            // When denied, the list is bound empty and the no-songs panel appears, with no Try
            // again button.
            showSongs("music", false);
        }
    }

    // Lists songs in the rows of sourceType; a tap makes them the queue and plays the tapped one.
    protected void showSongs(final String sourceType, final boolean online) {
        songList.setAdapter(new OfflineSongsAdapter(this, songs, new ItemClickListener() {
            @Override
            public void onClick(int position) {
                // The queue settings are all written before the service is started with
                // ACTION_PLAY.
                AppConfig.isOnlinePlay = online;
                AppConfig.queueEnabled = true;
                // The queue is replaced, not extended, so any earlier queue is lost on a tap.
                AppConfig.playQueue.clear();
                AppConfig.playQueue.addAll(songs);
                AppConfig.queueSource = sourceType;
                AppConfig.queueActive = true;
                AppConfig.playPosition = position;
                Intent intent = new Intent(OfflineMusicActivity.this, PlayerService.class);
                intent.setAction(PlayerService.ACTION_PLAY);
                startService(intent);
            }

            @Override
            public void onUpdate() {
                // Rechecks the list or panel whenever the adapter reports an update.
                showEmptyState();
            }
        }, sourceType));
        showEmptyState();
    }

    private void showEmptyState() {
        songList.setVisibility(songs.isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
        // Cleared each time so the panel is never added twice.
        emptyView.removeAllViews();
        if (songs.isEmpty()) {
            // Inflated without a parent, so the layout's own size parameters are not applied
            // inside the frame.
            View empty = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_nodata, null);
            ((TextView) empty.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_songs_found));
            empty.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(empty);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen rather than opening a parent activity.
        finish();
        return true;
    }
}
