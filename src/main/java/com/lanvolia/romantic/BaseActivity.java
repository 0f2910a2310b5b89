package com.lanvolia.romantic;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.lanvolia.utils.AppConfig;
import com.lanvolia.utils.BusManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ui.browse.LyricsBottomSheet;
import app.ui.model.Album;
import app.ui.model.Song;

/**
 * The main window under the action bar: the drawer with the navigation menu, the screens in
 * content_frame, and the sliding player panel that shows the song playing.
 */
public class BaseActivity extends AppCompatActivity {
    protected NavigationView navigationView;
    protected SlidingUpPanelLayout slidingPanel;
    // The dialog this window shows on top (the lyrics sheet); Back closes it first.
    protected Dialog activeDialog;
    protected ContentLoader contentLoader;
    // The ad space, shown once the start-up step is done if the server turned ads on.
    protected View startupData;
    private ActionBarDrawerToggle drawerToggle;
    private TextView titleView, artistView;
    private Button playButton;
    private ImageView artView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        navigationView = findViewById(R.id.nav_view);
        slidingPanel = findViewById(R.id.sliding_layout);
        startupData = findViewById(R.id.ll_adView);
        // ContentLoader reads getSharedPreferences when it is built, so it is created here, after
        // super.onCreate.
        contentLoader = new ContentLoader();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(drawerToggle);
        // syncState puts the toggle's icon in line with the drawer's open or closed state.
        drawerToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView = findViewById(R.id.tv_player_title);
        artistView = findViewById(R.id.tv_player_artist);
        playButton = findViewById(R.id.btn_player_play);
        artView = findViewById(R.id.iv_player_art);
        playButton.setOnClickListener(playerAction(PlayerService.ACTION_TOGGLE));
        findViewById(R.id.btn_player_next).setOnClickListener(playerAction(PlayerService.ACTION_NEXT));
        findViewById(R.id.btn_player_previous).setOnClickListener(playerAction(PlayerService.ACTION_PREVIOUS));
        findViewById(R.id.btn_player_lyrics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no current song there are no lyrics to show, and the tap does nothing.
                if (PlayerService.currentSong() != null) {
                    LyricsBottomSheet sheet = new LyricsBottomSheet();
                    Bundle arguments = new Bundle();
                    arguments.putSerializable("item", PlayerService.currentSong());
                    sheet.setArguments(arguments);
                    sheet.showNow(getSupportFragmentManager(), getString(R.string.lyrics));
                    // showNow adds the sheet at once, so its dialog exists here and can be kept
                    // for Back.
                    activeDialog = sheet.getDialog();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started. The sticky subscription gets the last change on
        // registering, and showSong covers the case of none.
        BusManager.getBus().register(this);
        showSong();
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop, so no event reaches a stopped window.
        BusManager.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the home button first.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    // The player tells that the song or its state changed.
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSongChange(Album song) {
        showSong();
    }

    /**
     * Downloads are saved in the app's own folder; Android asks for the storage permission for it
     * only before Android 10. Without it, the permission is requested (code 1) and false returned.
     */
    public boolean checkDownloadPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The user's answer arrives with request code 1. The caller gets false now and can retry
        // after it.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
    }

    // Plays the song of the queue (AppConfig.playQueue), which was filled from the list named by source.
    public void startPlayback(Song song, String source) {
        // Song does not override equals, so indexOf finds only the same object. A song not in the
        // queue gives -1, which becomes 0, the first song.
        AppConfig.playPosition = Math.max(0, AppConfig.playQueue.indexOf(song));
        AppConfig.queueSource = source;
        // Position and source are set first, so they are already in place when the play intent is
        // sent.
        sendToPlayer(PlayerService.ACTION_PLAY);
        showSong();
    }

    private void sendToPlayer(String action) {
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(action);
        // Every button press sends a new intent, and the action says what the player should do.
        startService(intent);
    }

    private View.OnClickListener playerAction(final String action) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendToPlayer(action);
            }
        };
    }

    private void showSong() {
        Song song = PlayerService.currentSong();
        if (song != null) {
            titleView.setText(song.getTitle());
            artistView.setText(song.getArtist());
            // The placeholder shows until the cover has loaded.
            Picasso.get().load(Uri.parse(song.getImage())).placeholder(R.drawable.placeholder_song).into(artView);
        }
        // The button text follows the playing state even when there is no current song.
        playButton.setText(PlayerService.isPlaying() ? R.string.pause : R.string.play);
    }

    /**
     * Keeps the app details the start-up check read from the server, so that a start without
     * network uses the ones of the last start with network.
     */
    public class ContentLoader {
        /**
         * A private file named "app_details". It keeps only the ad and download settings, not the
         * update details.
         */
        private final SharedPreferences store = getSharedPreferences("app_details", MODE_PRIVATE);

        /**
         * Saves the current AppConfig ad and download settings. It is meant for after a start-up
         * that read them from the server.
         */
        public void onReady() {
            store.edit().putBoolean("ads_enabled", AppConfig.nativeAdsEnabled)
                    .putString("ad_network", AppConfig.adNetwork)
                    .putString("ad_id", AppConfig.nativeAdId)
                    .putInt("ad_interval", AppConfig.nativeAdInterval)
                    .putBoolean("download_enabled", AppConfig.isDownloadEnabled).apply();
        }

        public void onOffline() {
            // Each value falls back to the current AppConfig value when nothing has been stored
            // yet.
            AppConfig.nativeAdsEnabled = store.getBoolean("ads_enabled", AppConfig.nativeAdsEnabled);
            AppConfig.adNetwork = store.getString("ad_network", AppConfig.adNetwork);
            AppConfig.nativeAdId = store.getString("ad_id", AppConfig.nativeAdId);
            AppConfig.nativeAdInterval = store.getInt("ad_interval", AppConfig.nativeAdInterval);
            AppConfig.isDownloadEnabled = store.getBoolean("download_enabled", AppConfig.isDownloadEnabled);
        }
    }
}
