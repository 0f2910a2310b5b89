/*
 * Shows recently played songs that are read once from DownloadStore, and starts playback when one
 * is tapped. A tap fills the shared AppConfig queue with the whole list and then calls
 * ApiClient.openItem. The callback given to ApiClient starts PlayerService with ACTION_PLAY. With
 * no network the tap only shows a toast and leaves the queue as it was. When the list is empty,
 * the RecyclerView is replaced by a no-data message.
 */
package app.ui.browse;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvolia.romantic.PlayerService;
import com.lanvolia.romantic.R;
import com.lanvolia.utils.ApiClient;
import com.lanvolia.utils.AppConfig;
import com.lanvolia.utils.DownloadStore;

import app.ui.adapter.TrendingAdapter;
import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemClickListener2;
import app.ui.model.Song;

import java.util.ArrayList;

/**
 * The Recent tab: the server songs played last (kept by DownloadStore), newest first, as many as
 * Home's recent row holds. A tap plays the song, with this list as the play queue.
 */
public class RecentlyPlayedFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_latest, container, false);
        // This callback ignores position and type. The only song data set before it runs is the
        // AppConfig queue and playPosition, filled in the tap handler below.
        final ApiClient songController = new ApiClient(getActivity(), new ItemClickListener2() {
            @Override
            public void onClick(int position, String type) {
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction(PlayerService.ACTION_PLAY);
                getActivity().startService(intent);
            }
        });
        // The list is read once, so it does not refresh while this view lives. The same list
        // object backs the adapter and is copied into the play queue on each tap.
        final ArrayList<Song> songs = new DownloadStore(getActivity()).loadRecent(true, "15");

        RecyclerView recyclerView = v.findViewById(R.id.rv_latest);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new TrendingAdapter(getActivity(), songs, new ItemClickListener() {
            @Override
            public void onClick(int position) {
                // The songs stream from the server, as on Home's recent row.
                if (songController.isNetworkAvailable()) {
                    AppConfig.queueEnabled = true;
                    // Clearing before addAll makes the queue exactly this list. For example, with
                    // 3 recent songs, any earlier queue is replaced by those 3, and a tap on row 2
                    // sets playPosition to 2 in the new queue.
                    AppConfig.playQueue.clear();
                    AppConfig.playQueue.addAll(songs);
                    AppConfig.queueSource = "recent";
                    AppConfig.queueActive = true;
                    AppConfig.playPosition = position;
                    songController.openItem(position, getString(R.string.recent));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUpdate() {
            }
        }, "online"));

        if (songs.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            FrameLayout emptyView = v.findViewById(R.id.fl_empty);
            View empty = inflater.inflate(R.layout.layout_err_nodata, emptyView, false);
            ((TextView) empty.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_songs_found));
            // The list is read once when the view is made, so a retry could not change it; the Try
            // again button is hidden.
            empty.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(empty);
            emptyView.setVisibility(View.VISIBLE);
        }
        return v;
    }
}
