/*
 * Lists downloaded songs found on local storage, with search filtering and tap-to-play through a
 * shared queue. onCreateView sets up the list and starts SongLoadTask. That task clears state on
 * the main thread, matches stored downloads against files in the temp folder in the background,
 * then builds the adapter. A tap fills AppConfig's global play queue from this list if the queue
 * came from elsewhere, then asks for playback. A sticky Album event arriving over the event bus
 * while the fragment is started refreshes the rows.
 */
package app.ui.browse;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvolia.romantic.PlayerService;
import com.lanvolia.romantic.R;
import com.lanvolia.utils.ApiClient;
import com.lanvolia.utils.AppConfig;
import com.lanvolia.utils.BusManager;
import com.lanvolia.utils.DownloadStore;

import app.ui.adapter.OfflineSongsAdapter;
import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemClickListener2;
import app.ui.model.Album;
import app.ui.model.Song;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadsFragment extends Fragment {
    /**
     * Built with a callback that starts PlayerService with the play action.
     */
    private ApiClient playback;
    private DownloadStore downloadStore;
    private RecyclerView songList;
    private OfflineSongsAdapter songAdapter;
    private ArrayList<Song> songs;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    /**
     * Set from a string resource in onCreateView and shown in the empty view.
     */
    private String emptyMessage = "";
    private SearchView searchView;
    /**
     * Written to AppConfig.queueSource when the shared queue is filled from this list, and
     * compared with it afterwards.
     */
    private String listType = "download";
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            if (songAdapter != null) {
                if (!searchView.isIconified()) {
                    songAdapter.getFilter().filter(query);
                    songAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    /**
     * Runs on SongLoadTask's background thread. Songs are added in the order the directory lists
     * its files, not the order the store returns them, and a stored download with no file is left
     * out, as is a file that matches no id. Any exception, for instance when the files directory
     * is unavailable, keeps whatever was added so far.
     */
    private void loadDownloadedSongs() {
        try {
            ArrayList<Song> downloadedSongs = downloadStore.getDownloads();
            File root = new File(getActivity().getExternalFilesDir("").
                    getAbsolutePath() + File.separator + "temp");
            File[] files = root.listFiles();
            if (files != null) {
                for (File f : files) {
                    int downloadedSongsSize = downloadedSongs.size();
                    for (int i=0; i < downloadedSongsSize; i++) {
                        // For a song whose id is 42, the file name expected below is 42.mp3.
                        String name = new File(f.getAbsolutePath()).getName();
                        // A file matches a download when it is named after the song id; the first
                        // match wins, so each file adds at most one song.
                        if (name.equals(downloadedSongs.get(i).getId() + ".mp3")) {
                            Song downloadedSong = downloadedSongs.get(i);
                            downloadedSong.setFilePath(f.getAbsolutePath());
                            songs.add(downloadedSong);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh adapter over songs after each load; it is called on the main thread from
     * onPostExecute.
     */
    private void showSongs() {
        songAdapter = new OfflineSongsAdapter(getActivity(), songs, new ItemClickListener() {
            @Override
            public void onUpdate() {

            }

            @Override
            public void onClick(int position) {
                // Marks the playback that follows as local, not streamed.
                AppConfig.isOnlinePlay = false;
                // The global queue is rebuilt only when it came from another list; taps within
                // this list reuse it and only move the position. The queue receives the whole
                // songs list, and position is the tapped row.
                if (!AppConfig.queueSource.equals(listType)) {
                    AppConfig.playQueue.clear();
                    AppConfig.playQueue.addAll(songs);
                    AppConfig.queueSource = listType;
                    AppConfig.queueActive = true;
                }
                AppConfig.playPosition = position;
                // Hands the position to the client built in onCreateView.
                playback.openItem(position, "");
            }
        }, "downloads");
        songList.setAdapter(songAdapter);
        updateEmptyState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so an event posted while stopped reaches
        // this fragment, if sticky, on the next start.
        BusManager.getBus().register(this);
    }

    @Override
    public void onStop() {
        BusManager.getBus().unregister(this);
        super.onStop();
    }

    public void updateEmptyState() {
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Only the no-data layout is used here, and its retry button is hidden, so the message
            // offers no action.
            View emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(emptyView);
        }
    }

    /**
     * Delivered on the main thread, including a sticky event posted before registration; removing
     * it afterwards stops it from being delivered again on the next onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album album) {
        if (songAdapter!=null) {
            songAdapter.notifyDataSetChanged();
        }
        BusManager.getBus().removeStickyEvent(album);
    }

    /**
     * Runs loadDownloadedSongs off the main thread and keeps all view work in onPreExecute and
     * onPostExecute, which run on the main thread.
     */
    class SongLoadTask extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... uri) {
            loadDownloadedSongs();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Skips the view work if the fragment has left its activity by the time loading
            // finishes.
            if (getActivity()!=null) {
                showSongs();
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            // Emptied before the background load, which adds to this same list.
            songs.clear();
            // A queue made from an earlier load no longer matches the positions, so the next tap
            // makes it again.
            if (AppConfig.queueSource.equals(listType)) {
                AppConfig.queueSource = "";
            }
            emptyContainer.setVisibility(View.GONE);
            songList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(
                menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView)menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        downloadStore = new DownloadStore(getActivity());
        playback = new ApiClient(getActivity(), new ItemClickListener2() {
            @Override
            public void onClick(int position, String type) {
                Intent serviceIntent = new Intent(getActivity(), PlayerService.class);
                serviceIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(serviceIntent);
            }
        });
        emptyMessage = getString(R.string.err_no_songs_found);
        songs = new ArrayList<>();
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_song_by_cat);
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        songList = (RecyclerView)view.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        // Started only after the views the task touches have been looked up.
        new SongLoadTask().execute();
        setHasOptionsMenu(true);
        return view;
    }
}
