/*
 * Lists songs from the server for one action (trending by default, or whatever a subclass sets)
 * and loads more pages as the list is scrolled to its end. loadSongs sends one LatestSongsTask at
 * a time with the current page, action, search text and user id. onEnd appends songs or sets an
 * error, and showEmptyState then shows the list or an error view whose button retries. A tap
 * copies the songs loaded so far into the AppConfig queue and starts playback through ApiClient.
 */
package app.ui.browse;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvolia.romantic.PlayerService;
import com.lanvolia.romantic.R;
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
 * All trending songs of the server, a page more each time the list is scrolled to its end. A tap
 * plays the song, with the songs loaded so far as the play queue.
 */
public class TrendingFragment extends Fragment {

    // The server action of the list, also the queue source tag of its songs, and its search text.
    String action = "trending";
    /**
     * Subclasses set action and search in their constructors. Those run after these field
     * initializers and before onCreateView, so the request and the queue tag use the subclass
     * values.
     */
    String search = "";

    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private FrameLayout emptyView;
    private TrendingAdapter songAdapter;
    private ApiClient songController;
    private ArrayList<Song> songs;
    private String errorMessage;
    /**
     * This is the next page to ask for, starting at 1. It advances only after a page with songs,
     * so a failed page is asked for again.
     */
    private int page = 1;
    private boolean loading = false;
    /**
     * This flag is set by the first empty page; scrolling then stops requesting, but Try again is
     * not blocked by it.
     */
    private boolean noSongsFound = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_latest, container, false);
        songController = new ApiClient(getActivity(), new ItemClickListener2() {
            @Override
            public void onClick(int position, String type) {
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction(PlayerService.ACTION_PLAY);
                getActivity().startService(intent);
            }
        });

        songs = new ArrayList<>();
        progressBar = v.findViewById(R.id.pb_latest);
        emptyView = v.findViewById(R.id.fl_empty);
        recyclerView = v.findViewById(R.id.rv_latest);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        songAdapter = new TrendingAdapter(getActivity(), songs, new ItemClickListener() {
            @Override
            public void onClick(int position) {
                // The queue is the list as loaded now, which grows with each page.
                AppConfig.queueEnabled = true;
                AppConfig.playQueue.clear();
                AppConfig.playQueue.addAll(songs);
                // The queue source takes the list's action, for example "search" for
                // SearchFragment or "all_songs" for AllSongsFragment.
                AppConfig.queueSource = action;
                AppConfig.queueActive = true;
                AppConfig.playPosition = position;
                songController.openItem(position, "");
            }

            @Override
            public void onUpdate() {
            }
        }, "online");
        recyclerView.setAdapter(songAdapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                // loading blocks a second request while one is out, and noSongsFound blocks all
                // requests after the last page.
                if (!noSongsFound && !loading) {
                    loadSongs();
                }
            }
        });

        loadSongs();
        return v;
    }

    // Asks for the page in `page`; it moves on only after a page with songs.
    private void loadSongs() {
        // When offline, no request is sent and loading is not set, so a later scroll or Try again
        // retries the same page.
        if (!songController.isNetworkAvailable()) {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            return;
        }
        loading = true;
        new LatestSongsTask(new SongsListener() {
            @Override
            public void onStart() {
                // The spinner covers the screen only on the first load; later pages load under a
                // visible list.
                if (songs.size() == 0) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onEnd(String success, String code, String message, ArrayList<Song> list, int total) {
                // The answer may arrive after the fragment has left its activity, where getString
                // would throw, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                loading = false;
                progressBar.setVisibility(View.GONE);
                // Success "1" with code "-1" is handled as unauthorized access: a dialog appears
                // and the list and empty view are not changed.
                if (success.equals("1") && code.equals("-1")) {
                    songController.showErrorDialog(getString(R.string.error_unauth_access), message);
                    return;
                }
                if (!success.equals("1")) {
                    errorMessage = getString(R.string.err_server);
                } else if (list.size() == 0) {
                    noSongsFound = true;
                    errorMessage = getString(R.string.err_no_songs_found);
                } else {
                    songs.addAll(list);
                    // For example, after pages 1 and 2 both bring songs, page is 3 and the next
                    // scroll asks for page 3.
                    page++;
                    songAdapter.notifyDataSetChanged();
                }
                showEmptyState();
            }
        }, songController.buildRequest(action, page, "", "", search, "", "", "", "", "", "", "", "", "", "",
                AppConfig.user.getId(), "", null)).execute();
    }

    // The list when it has songs, else the view for errorMessage with a Try again button.
    private void showEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.removeAllViews();
        int layout = R.layout.layout_err_nodata;
        // The error layout is picked by matching the message text against two string resources;
        // any other message gets the no-data layout.
        if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
            layout = R.layout.layout_err_internet;
        } else if (errorMessage.equals(getString(R.string.err_server))) {
            layout = R.layout.layout_err_server;
        }
        View v = getLayoutInflater().inflate(layout, emptyView, false);
        ((TextView) v.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
        v.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadSongs();
            }
        });
        emptyView.addView(v);
    }
}
