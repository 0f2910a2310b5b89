/*
 * Shows server playlists in a two-column grid that loads page by page, with null entries in the
 * list marking native ad slots. onCreateView sets up the ApiClient, the lists and the grid, then
 * calls loadPage. loadPage runs a PlaylistFetchTask whose callback appends results through
 * appendPlaylists, advances page and calls showPlaylists, which builds the adapter on the first
 * load and only refreshes it on later pages. When the list is empty, updateEmptyView picks an
 * error layout by comparing errorMessage with string resources. The search box filters the current
 * adapter.
 */
package app.ui.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.PlaylistAdapter;
import app.ui.listener.ItemClickListener2;
import app.ui.listener.PlaylistCallback;
import app.ui.model.Playlist2;
import app.ui.task.PlaylistFetchTask;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lanvolia.romantic.R;
import com.lanvolia.romantic.SongByServerPlaylistActivity;
import com.lanvolia.utils.ApiClient;
import com.lanvolia.utils.AppConfig;
import com.lanvolia.utils.EndlessScrollListener;
import com.lanvolia.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ServerPlaylistFragment extends Fragment {

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private PlaylistAdapter adapter;
    private ApiClient playlistHelper;
    /**
     * Next page number to request; it starts at 1 and rises only after a page returns playlists.
     */
    private int page = 1;
    private FrameLayout emptyContainer;
    /**
     * Must hold one of the three error strings that updateEmptyView matches whenever it runs with
     * an empty list, or no empty layout is chosen.
     */
    private String errorMessage;
    /**
     * playlists is the list shown, with null ad slots mixed in; allPlaylists holds only fetched
     * playlists, so its size can be compared with the server's total count.
     */
    private ArrayList<Playlist2> playlists, allPlaylists;
    /**
     * isLoadingMore is set by the scroll listener and never cleared, so after the first scroll
     * load every later page only refreshes the existing adapter.
     */
    private Boolean endReached = false, isLoadingMore = false;
    private SearchView searchView;
    private CircularProgressBar progressBar;

    /**
     * noOfPlaylist is the total count the server reports, not the size of this batch.
     */
    private void appendPlaylists(ArrayList<Playlist2> playlistList, int noOfPlaylist) {

        allPlaylists.addAll(playlistList);
        //a null ad slot after every nativeAdInterval items, but not after the very last item
        for (int i = 0; i < playlistList.size(); i++) {
            playlists.add(playlistList.get(i));

            if (AppConfig.nativeAdsEnabled) {
                // Counting items since the last null restarts the interval after each ad slot;
                // with no null yet, lastIndexOf gives -1 and the count is the whole size. If
                // nativeAdInterval were 4, nulls would follow the 4th and 8th playlists.
                int lastNullIndex = playlists.lastIndexOf(null);
                int noOfContentItems = playlists.size() - (lastNullIndex + 1);
                if (noOfContentItems % AppConfig.nativeAdInterval == 0) {
                    // The slot is skipped only for the last item of a batch once allPlaylists has
                    // reached the reported total, meaning nothing else will follow it.
                    if (!(playlistList.size() - 1 == i && allPlaylists.size() == noOfPlaylist)) {
                        playlists.add(null);
                    }
                }
            }
        }
    }

    private void loadNativeAd() {

        if (AppConfig.nativeAdsEnabled) {
            AdLoader.Builder builder = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId);
            // The listener reads the adapter field when each ad arrives, so it uses whatever
            // adapter is current at that moment.
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                    adapter.addNativeAd(ad);
                }
            });
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {

                }
            });
            AdLoader adLoader = builder.build();
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            // Requests up to five native ads with one request.
            adLoader.loadAds(adBuilder.build(), 5);
        }
    }

    private void loadPage() {

        if (playlistHelper.isNetworkAvailable()) {
            PlaylistCallback playlistCallback = new PlaylistCallback() {
                @Override
                public void onEnd(String res, String resCode, String resMsg, ArrayList<Playlist2> playlist, int noOfPlaylist) {

                    // A result can arrive after the fragment is detached, and getString and the
                    // views would then be unusable.
                    if (getActivity() != null) {
                        if (res.equals("1")) {
                            // A resCode of "-1" shows a dialog and leaves the list and the page
                            // number unchanged.
                            if (resCode.equals("-1"))
                                playlistHelper.showErrorDialog(getString(R.string.error_unauth_access), resMsg);
                            else {
                                if (playlist.size() != 0) {
                                    //playlists fetched successfully
                                    appendPlaylists(playlist, noOfPlaylist);
                                    // Advancing only after a non-empty page means a retry after an
                                    // error asks for the same page again.
                                    page = page + 1;
                                    showPlaylists();
                                } else {
                                    //no playlist found
                                    endReached = true;
                                    errorMessage = getString(R.string.err_no_playlist_found);

                                    try {
                                        adapter.hideProgress();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    updateEmptyView();
                                }
                            }
                        } else {
                            //server error
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                        // The full-screen spinner from onStart is hidden for each result while the
                        // fragment is attached.
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {
                    //if no data present (i.e first run)
                    if (playlists.size() == 0) {
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            };

            // The current page goes both into the request and into the task's execute argument.
            PlaylistFetchTask playlistFetchTask = new PlaylistFetchTask(playlistCallback, playlistHelper.buildRequest("playlist", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            playlistFetchTask.execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            // With playlists already shown, updateEmptyView keeps the list visible, so this
            // message appears only when nothing has loaded yet.
            updateEmptyView();
        }
    }

    private void showPlaylists() {

        // The first load builds the adapter over the playlists list and starts ad loading; later
        // pages mutate that same list and only need notifyDataSetChanged.
        if (!isLoadingMore) {
            loadNativeAd();
            adapter = new PlaylistAdapter(getActivity(), playlists);
            recyclerView.setAdapter(adapter);
            updateEmptyView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void updateEmptyView() {

        if (playlists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View emptyView = null;

            // The layout is chosen by comparing message text with the error strings, so
            // errorMessage must be set from exactly these resources.
            if (errorMessage.equals(getString(R.string.err_no_playlist_found))) {
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView tvMsg = emptyView.findViewById(R.id.tv_empty_msg);
            tvMsg.setText(errorMessage);

            View btnTry = emptyView.findViewById(R.id.btn_empty_try);
            // The retry button calls loadPage with the current page, so it repeats whichever
            // request last failed.
            btnTry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //load playlists again
                    loadPage();
                }
            });
            emptyContainer.addView(emptyView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first keeps the search item from being added twice when the menu is built
        // again.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the SearchView; filtering already happens
            // as the text changes.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {

            if (adapter != null) {
                // Filtering runs only while the search view is expanded and an adapter exists,
                // which there is only after the first page has loaded.
                if (!searchView.isIconified()) {
                    adapter.getFilter().filter(s);
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        // The click handler opens SongByServerPlaylistActivity for the adapter item at the given
        // position, tagged with the playlist type string.
        playlistHelper = new ApiClient(getActivity(), new ItemClickListener2() {
            @Override
            public void onClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByServerPlaylistActivity.class);
                intent.putExtra("type", getString(R.string.playlist));
                intent.putExtra("item", adapter.getItem(position));
                startActivity(intent);
            }
        });
        playlists = new ArrayList<>();
        allPlaylists = new ArrayList<>();

        //views
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_albums);

        //init recycler view
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_albums);
        // With a span count of 2, a playlist cell fills one column while an ad slot or progress
        // row fills both.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int index) {
                //view types from 1000 up and progress rows take the whole row
                if (adapter.getItemViewType(index) < 1000 && !adapter.isProgressPos(index)) {
                    return 1;
                } else {
                    return layoutManager.getSpanCount();
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // Ad slots and progress rows hold no playlist.
                if (adapter.getItemViewType(position) >= 1000 || adapter.isProgressPos(position)) {
                    return;
                }
                playlistHelper.openItem(position, "");
            }
        }));

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if (!endReached) {
                    // Posting with zero delay runs loadPage in a later main-thread message rather
                    // than inside the scroll callback.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isLoadingMore = true;
                            loadPage();
                        }
                    }, 0);
                } else {
                    adapter.hideProgress();
                }
            }
        });
        // The first fetch starts before the menu is enabled; its callback sets up the adapter that
        // search and clicks rely on.
        loadPage();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onDestroy() {

        // The adapter exists only if a page has loaded, hence the null check before releasing its
        // native ads.
        if (adapter != null)
            adapter.destroyNativeAds();
        super.onDestroy();
    }
}
