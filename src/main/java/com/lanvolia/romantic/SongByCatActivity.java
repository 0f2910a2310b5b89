/*
 * Keeps one growing song list that backs both the adapter and, on a tap, AppConfig's play queue.
 * Pages come through LatestSongsTask: page starts at 1, endReached stops further loads once the
 * list holds the server's total, and loading keeps the scroll listener from starting a second
 * request while one runs. showEmptyState chooses between the list and an error panel by comparing
 * errorMessage with the error strings, and the panel's Try again calls loadSongs again. A tap
 * copies the list into the queue and asks PlayerService to play.
 */
package com.lanvolia.romantic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvolia.utils.ApiClient;
import com.lanvolia.utils.AppConfig;
import com.lanvolia.utils.EndlessScrollListener;

import app.ui.adapter.TrendingAdapter;
import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemClickListener2;
import app.ui.listener.SongsListener;
import app.ui.model.Song;
import app.ui.task.LatestSongsTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * The songs of a category, artist, album, country, playlist or banner, asked for page by page with
 * the "type" (a display title such as getString(R.string.albums)) and "id" extras, under the "name"
 * extra as title. A banner brings its songs in the "songs" extra, so nothing is asked for. Opened
 * from a push ("isPush"), Back leads to MainActivity, since the splash screen has finished.
 */
public class SongByCatActivity extends AppCompatActivity {

    private RecyclerView songList;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;
    private TrendingAdapter songAdapter;
    private ApiClient songController;

    /**
     * The adapter holds this same list, so addAll followed by notifyDataSetChanged shows new
     * pages.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private String type, id, errorMessage;
    /**
     * Sent with the next request; EndlessScrollListener's own page argument is not used.
     */
    private int page = 1;
    /**
     * loading is set before the posted load runs, blocking overlapping requests; once endReached
     * is set, no further page is asked for.
     */
    private boolean loading = false, endReached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_by_cat);
        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Position and type are not read here: the row tap has already set the queue and position,
        // so PlayerService needs only ACTION_PLAY.
        songController = new ApiClient(this, new ItemClickListener2() {
            @Override
            public void onClick(int position, String type) {
                Intent intent = new Intent(SongByCatActivity.this, PlayerService.class);
                intent.setAction(PlayerService.ACTION_PLAY);
                startService(intent);
            }
        });

        progressBar = findViewById(R.id.pb_song_by_cat);
        emptyView = findViewById(R.id.fl_empty);
        songList = findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        songList.setLayoutManager(layoutManager);
        songAdapter = new TrendingAdapter(this, songs, new ItemClickListener() {
            @Override
            public void onClick(int position) {
                if (songController.isNetworkAvailable()) {
                    // The queue is always this list as loaded so far, since later pages make it grow.
                    AppConfig.queueEnabled = true;
                    AppConfig.playQueue.clear();
                    AppConfig.playQueue.addAll(songs);
                    // Built from the extras, e.g. the albums title followed by "12" for album id
                    // 12.
                    AppConfig.queueSource = type + id;
                    AppConfig.queueActive = true;
                    AppConfig.playPosition = position;
                    songController.openItem(position, "");
                } else {
                    Toast.makeText(SongByCatActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUpdate() {
            }
        }, "online");
        songList.setAdapter(songAdapter);

        if (getIntent().hasExtra("songs")) {
            // No scroll listener and no request for a banner. errorMessage is set first because
            // showEmptyState calls equals on it when the list is empty.
            songs.addAll((ArrayList<Song>) getIntent().getSerializableExtra("songs"));
            errorMessage = getString(R.string.err_no_songs_found);
            showEmptyState();
        } else {
            songList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // onLoadMore can fire several times while a request runs; the flags turn the
                    // extra calls into no-ops.
                    if (!endReached && !loading) {
                        loading = true;
                        // Posted, so the list is not changed while the scroll is dispatched.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                loadSongs();
                            }
                        });
                    }
                }
            });
            // The first page is asked for directly when the screen opens.
            loadSongs();
        }
    }

    // Asks for the page in `page`; it moves on only after a non-empty answer.
    private void loadSongs() {
        if (songController.isNetworkAvailable()) {
            new LatestSongsTask(new SongsListener() {
                @Override
                public void onStart() {
                    // The spinner replaces the list only for the first page; later pages load with
                    // the list still shown.
                    if (songs.size() == 0) {
                        emptyView.setVisibility(View.GONE);
                        songList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String success, String code, String message, ArrayList<Song> list, int total) {
                    // The answer can arrive after the screen was closed; then no view is touched.
                    if (isFinishing()) {
                        return;
                    }
                    if (success.equals("1")) {
                        // A "-1" code shows the unauthorised-access dialog with the server's
                        // message; page and list stay as they were.
                        if (code.equals("-1")) {
                            songController.showErrorDialog(getString(R.string.error_unauth_access), message);
                        } else if (list.size() != 0) {
                            songs.addAll(list);
                            page++;
                            // With total 45 and, say, 20 songs per answer, the third answer brings
                            // the list to 45 and ends paging, with page then at 4.
                            endReached = songs.size() >= total;
                            songAdapter.notifyDataSetChanged();
                            showEmptyState();
                        } else {
                            // An empty page also ends paging; on the first page it shows the
                            // no-songs panel.
                            endReached = true;
                            errorMessage = getString(R.string.err_no_songs_found);
                            showEmptyState();
                        }
                    } else {
                        // On a failed request page does not advance, so Try again or the next
                        // scroll asks for the same page.
                        errorMessage = getString(R.string.err_server);
                        showEmptyState();
                    }
                    progressBar.setVisibility(View.GONE);
                    // Cleared after every answer, so the next scroll can load again.
                    loading = false;
                }
            }, songController.buildRequest("song_by_cat", page, "", id, "", type, "", "", "", "", "", "", "", "", "",
                    AppConfig.user.getId(), "", null)).execute();
        } else {
            // Nothing is sent; loading is cleared so a later scroll or Try again can retry.
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            loading = false;
        }
    }

    // The list, or the panel for errorMessage with Try again when the list is empty.
    private void showEmptyState() {
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Drops the old panel so repeated calls do not stack panels.
            emptyView.removeAllViews();

            View panel;
            LayoutInflater inflater = getLayoutInflater();
            // The internet and server panels are chosen only when errorMessage equals those
            // strings exactly; any other text gets the no-data panel.
            if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                panel = inflater.inflate(R.layout.layout_err_internet, emptyView, false);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                panel = inflater.inflate(R.layout.layout_err_server, emptyView, false);
            } else {
                panel = inflater.inflate(R.layout.layout_err_nodata, emptyView, false);
            }
            ((TextView) panel.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            // Try again asks for the same page, since page moves on only after songs arrive.
            panel.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSongs();
                }
            });
            emptyView.addView(panel);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed so the push case is handled in one place.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Opened from a push, this screen has nothing behind it, so the main screen is started
        // before this one finishes.
        if (getIntent().getBooleanExtra("isPush", false)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.onBackPressed();
    }
}
