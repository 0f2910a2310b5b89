/*
 * Plays AppConfig's queue as a started service driven by intent actions. onStartCommand maps each
 * action to play, toggle, move or stopSelf, and returns START_NOT_STICKY so the system does not
 * restart it on its own. play() resets one shared MediaPlayer, points it at the current song and
 * prepares it asynchronously; onPrepared starts it, and onCompletion steps on with wrap-around.
 * The screens fill the queue and position before sending ACTION_PLAY, and the prepared flag keeps
 * toggle away from a player still preparing.
 */
package com.lanvolia.romantic;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import com.lanvolia.utils.AppConfig;
import com.lanvolia.utils.BusManager;
import com.lanvolia.utils.DownloadStore;

import java.io.IOException;

import app.ui.model.Album;
import app.ui.model.Song;

/**
 * Plays the queue (AppConfig.playQueue) from AppConfig.playPosition with Android's MediaPlayer and
 * goes on to the next song when one ends. Each change of song or state is posted as the sticky
 * Album event the screens subscribe to.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public static final String ACTION_PLAY = "action.ACTION_PLAY";
    public static final String ACTION_STOP = "action.ACTION_STOP";
    public static final String ACTION_TOGGLE = "action.ACTION_TOGGLE";
    public static final String ACTION_NEXT = "action.ACTION_NEXT";
    public static final String ACTION_PREVIOUS = "action.ACTION_PREVIOUS";

    /**
     * Static so the static isPlaying() can reach it without a service instance; it is made lazily
     * in play() and released and nulled in onDestroy.
     */
    public static MediaPlayer player;
    /**
     * True only between onPrepared and the next reset or error; toggle calls pause and start only
     * while it holds.
     */
    private boolean prepared;

    public static boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives an empty action, and String.valueOf turns a null action into "null";
        // neither matches a branch, so nothing happens.
        String action = intent == null ? "" : String.valueOf(intent.getAction());
        if (action.equals(ACTION_PLAY)) {
            play();
        } else if (action.equals(ACTION_TOGGLE)) {
            toggle();
        } else if (action.equals(ACTION_NEXT)) {
            move(1);
        } else if (action.equals(ACTION_PREVIOUS)) {
            move(-1);
        } else if (action.equals(ACTION_STOP)) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    // The song at the queue position; null when the position is outside the queue.
    public static Song currentSong() {
        if (AppConfig.playPosition < 0 || AppConfig.playPosition >= AppConfig.playQueue.size()) {
            return null;
        }
        return AppConfig.playQueue.get(AppConfig.playPosition);
    }

    private void play() {
        Song song = currentSong();
        if (song == null) {
            return;
        }
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        }
        // reset() returns a reused player to the idle state so setDataSource can be called again;
        // prepared stays false until onPrepared fires for the new song.
        player.reset();
        prepared = false;
        try {
            // A server link, a downloaded file's path or a content:// address of the device's music.
            player.setDataSource(getApplicationContext(), Uri.parse(song.getUrl()));
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The song is recorded and the event posted at once, before preparation ends, so screens
        // show the new song while it loads.
        new DownloadStore(this).addRecent(song);
        changed();
    }

    private void toggle() {
        if (player == null) {
            // No player yet: a toggle starts the current song. A player that is still preparing
            // ignores the toggle.
            play();
        } else if (prepared) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
            changed();
        }
    }

    private void move(int step) {
        if (!AppConfig.playQueue.isEmpty()) {
            int size = AppConfig.playQueue.size();
            // Wraps both ways, since Java's % keeps the left operand's sign: with size 5, 4 + 1
            // gives 0, and 0 - 1 gives (-1 % 5 + 5) % 5 = 4.
            AppConfig.playPosition = ((AppConfig.playPosition + step) % size + size) % size;
            play();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        mediaPlayer.start();
        changed();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        move(1);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        prepared = false;
        changed();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion,
        // which would skip to the next song.
        return true;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        changed();
        super.onDestroy();
    }

    private void changed() {
        Song song = currentSong();
        // Sticky, so a screen that subscribes later still gets the last state; an empty Album is
        // posted when no song is current.
        BusManager.getBus().postSticky(song == null ? new Album("", "", "") : new Album(song.getId(), song.getTitle(), song.getImage()));
    }
}
