package com.lanvolia.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.ui.model.Playlist;
import app.ui.model.Song;

// Songs kept on the device: downloads, recently played songs and the user's own playlists.
// The boolean "online" tells songs from the server (true) from songs on the device (false).
public class DownloadStore extends SQLiteOpenHelper {

    /**
     * Every song table holds these columns. readSongs looks each up by name and throws when one is
     * missing.
     */
    private static final String SONG_COLUMNS = "id TEXT, title TEXT, artist TEXT, category TEXT, image TEXT, url TEXT, duration TEXT, lyrics TEXT";

    // The playlist whose songs were loaded last, i.e. the one on screen; removeFromPlaylist works on it.
    private static String shownPlaylistId = "";

    public DownloadStore(Context context) {
        // Version 1 and an empty onUpgrade: onCreate runs only when the file does not exist yet,
        // and an existing file keeps its tables as they are.
        super(context, "songs.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Keyed by id alone, so a download of the same song replaces its row.
        db.execSQL("CREATE TABLE downloads (" + SONG_COLUMNS + ", PRIMARY KEY (id))");
        // Keyed by id and online, so a song id can appear once from the server and once from the
        // device.
        db.execSQL("CREATE TABLE recent (" + SONG_COLUMNS + ", online INTEGER, PRIMARY KEY (id, online))");
        // AUTOINCREMENT never reuses a pid, so the newest playlist always has the highest one.
        db.execSQL("CREATE TABLE playlists (pid INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, online INTEGER)");
        // A song can be in a playlist at most once.
        db.execSQL("CREATE TABLE playlist_songs (pid INTEGER, " + SONG_COLUMNS + ", PRIMARY KEY (pid, id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Opens the database once so its tables exist (first launch).
    public void createTables() {
        getWritableDatabase();
    }

    public ArrayList<Song> getDownloads() {
        return readSongs("SELECT * FROM downloads", new String[0]);
    }

    public void addDownload(Song song) {
        getWritableDatabase().insertWithOnConflict("downloads", null, songValues(song), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeDownload(String id) {
        getWritableDatabase().delete("downloads", "id = ?", new String[]{id});
    }

    public ArrayList<Song> loadRecent(boolean online, String limit) {
        // online is stored as 1 or 0.
        return readSongs("SELECT * FROM recent WHERE online = ? ORDER BY rowid DESC LIMIT ?",
                new String[]{online ? "1" : "0", limit});
    }

    // Records a song as just played, from the server or the device as the player is set; a replaced row
    // gets the newest rowid, so the list reads newest first.
    public void addRecent(Song song) {
        ContentValues values = songValues(song);
        values.put("online", AppConfig.isOnlinePlay ? 1 : 0);
        getWritableDatabase().insertWithOnConflict("recent", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<Playlist> loadPlaylists(boolean online) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        // Sorted by pid, so the newest playlist comes last; ApiClient.openPlaylistDialog relies on
        // this.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT pid, name FROM playlists WHERE online = ? ORDER BY pid",
                new String[]{online ? "1" : "0"});
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            playlists.add(new Playlist(id, cursor.getString(1),
                    readSongs("SELECT * FROM playlist_songs WHERE pid = ?", new String[]{id})));
        }
        cursor.close();
        return playlists;
    }

    // Adds a playlist and returns all playlists of that kind.
    public ArrayList<Playlist> addPlaylist(String name, boolean online) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("online", online ? 1 : 0);
        getWritableDatabase().insert("playlists", null, values);
        return loadPlaylists(online);
    }

    public void addToPlaylist(String playlistId, Song song) {
        ContentValues values = songValues(song);
        values.put("pid", playlistId);
        // Adding a song already in the playlist replaces its row instead of adding a second one.
        getWritableDatabase().insertWithOnConflict("playlist_songs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // Loads the songs of a playlist; that playlist becomes the one removeFromPlaylist works on.
    public ArrayList<Song> loadPlaylistSongs(String playlistId) {
        // The field is static, so it is shared by every DownloadStore; the last load wins.
        shownPlaylistId = playlistId;
        return readSongs("SELECT * FROM playlist_songs WHERE pid = ?", new String[]{playlistId});
    }

    // Removes a song from the playlist on screen. The song list (OfflineSongsAdapter) passes false
    // for the playlists of either kind, so the kind is not checked.
    public void removeFromPlaylist(String songId, boolean online) {
        getWritableDatabase().delete("playlist_songs", "id = ? AND pid = ?", new String[]{songId, shownPlaylistId});
    }

    public void removePlaylist(String playlistId) {
        // Nothing links the two tables, so the songs must be deleted as well as the playlist row.
        getWritableDatabase().delete("playlist_songs", "pid = ?", new String[]{playlistId});
        getWritableDatabase().delete("playlists", "pid = ?", new String[]{playlistId});
    }

    private ContentValues songValues(Song song) {
        ContentValues values = new ContentValues();
        values.put("id", song.getId());
        values.put("title", song.getTitle());
        values.put("artist", song.getArtist());
        values.put("category", song.getCategory());
        values.put("image", song.getImage());
        values.put("url", song.getUrl());
        values.put("duration", song.getDuration());
        values.put("lyrics", song.getLyrics());
        return values;
    }

    private ArrayList<Song> readSongs(String sql, String[] args) {
        ArrayList<Song> songs = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        while (c.moveToNext()) {
            songs.add(new Song(c.getString(c.getColumnIndexOrThrow("id")), c.getString(c.getColumnIndexOrThrow("title")),
                    c.getString(c.getColumnIndexOrThrow("artist")), c.getString(c.getColumnIndexOrThrow("category")),
                    c.getString(c.getColumnIndexOrThrow("image")), c.getString(c.getColumnIndexOrThrow("url")),
                    c.getString(c.getColumnIndexOrThrow("duration")), c.getString(c.getColumnIndexOrThrow("lyrics"))));
        }
        c.close();
        return songs;
    }
}
