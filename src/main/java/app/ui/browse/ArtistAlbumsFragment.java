/*
 * Shows one artist's albums in a two-column grid that loads page by page from the server and mixes
 * in native ads. onCreateView wires up the views, the click handlers and an endless-scroll
 * listener, then calls loadAlbums. Each task result goes through appendAlbums, which interleaves
 * null ad placeholders into albums, and then showAlbums, which builds the adapter on the first
 * page and only refreshes it after that. The page counter and the noMoreAlbums, loadingMore and
 * adapterCreated flags are shared between the scroll listener and the task callbacks, so one
 * request runs at a time and paging stops after an empty page. When nothing can be shown,
 * showEmptyState picks an error layout from errorMessage and offers a retry, and a search box in
 * the options menu opens a search screen on top of this one.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lanvolia.romantic.R;
import com.lanvolia.romantic.SongByCatActivity;
import com.lanvolia.utils.ApiClient;
import com.lanvolia.utils.AppConfig;
import com.lanvolia.utils.EndlessScrollListener;
import com.lanvolia.utils.RecyclerItemClickListener;

import app.ui.listener.AlbumsListener;
import app.ui.listener.ItemClickListener2;
import app.ui.model.Album;
import app.ui.model.Artist;
import app.ui.task.AlbumsLoadTask;
import app.ui.adapter.AlbumAdapter;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ArtistAlbumsFragment extends Fragment {
    private RecyclerView albumsView;
    private FrameLayout emptyView;
    /**
     * Set before every call to showEmptyState that can reach its empty branch, because its exact
     * text decides which error layout is inflated.
     */
    private String errorMessage;
    private TextView artistNameView;

    private ApiClient helper;
    /**
     * Read from the "item" argument in onCreateView; its id keys both the album request and the
     * all-songs screen.
     */
    private Artist artist;
    private LinearLayout allSongsLayout;

    /**
     * The list handed to the adapter: the received albums plus null entries marking ad slots, so
     * its indices run ahead of allAlbums once ads are enabled.
     */
    private ArrayList<Album> albums;
    /**
     * Only the real albums received so far, with no placeholders; its size is compared with the
     * server total to recognise the final page.
     */
    private ArrayList<Album> allAlbums;
    /**
     * The next page to request; it advances only after a non-empty page, so a failed or empty
     * request retries the same page number.
     */
    private int page = 1;
    /**
     * noMoreAlbums stops paging after an empty page, adapterCreated tells showAlbums whether to
     * build or just refresh the adapter, and loadingMore blocks a second scroll-triggered request
     * while one is pending.
     */
    private Boolean noMoreAlbums = false, adapterCreated = false, loadingMore = false;
    private AlbumAdapter adapter;
    private CircularProgressBar progressBar;
    private GridLayoutManager gridLayoutManager;
    private NativeAdsManager nativeAdsManager;

    public ArtistAlbumsFragment() {
        // Required empty public constructor
    }

    /**
     * Only a submitted query does anything; onQueryTextChange returns false, so typing alone
     * leaves this screen as it is.
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Spaces are encoded as %20, and the query is kept in the shared static
            // AppConfig.searchQuery rather than passed to the new fragment as an argument.
            AppConfig.searchQuery = query.replace(" ", "%20");
            Fragment fragment = new SearchFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // This fragment is hidden rather than replaced, and the transaction joins the back
            // stack, so Back removes the search screen and shows this grid again with its loaded
            // state intact.
            transaction.hide(ArtistAlbumsFragment.this);
            transaction.add(R.id.fragment, fragment, getString(R.string.search_albums));
            transaction.addToBackStack(getString(R.string.search_albums));
            transaction.commit();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        try {
            // Clearing first removes items that other screens put in the menu before the search
            // item is inflated.
            menu.clear();
            menuInflater.inflate(R.menu.menu_search, menu);
            MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
            searchView.setOnQueryTextListener(queryListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums_by_art, container, false);

        // Taps on the grid and on the all-songs row both reach this callback through
        // helper.openItem; the id string picks which extras are sent to SongByCatActivity.
        helper = new ApiClient(getActivity(), new ItemClickListener2() {
            @Override
            public void onClick(int position, String id) {
                String name;
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                switch (id) {

                    // An empty id comes from a tap on a grid cell; position is an adapter
                    // position, which counts the ad slots before the album.
                    case "":
                        intent.putExtra("type", getString(R.string.albums));
                        intent.putExtra("id", adapter.getAlbum(position).getId());
                        name = adapter.getAlbum(position).getName();
                        intent.putExtra("name", name);
                        break;

                    // The all-songs row sends "all" with position 0, which opens the artist's
                    // whole catalogue instead of a single album.
                    case "all":
                        intent.putExtra("type", getString(R.string.artist));
                        intent.putExtra("id", artist.getId());
                        name = artist.getName();
                        intent.putExtra("name", name);
                        break;
                }
                // An id that matches neither case still starts SongByCatActivity, but with no
                // extras.
                startActivity(intent);
            }
        });

        albums = new ArrayList<>();
        allAlbums = new ArrayList<>();

        // The fragment must be created with a Serializable Artist stored under the "item" key.
        artist = (Artist) getArguments().getSerializable("item");

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_albums);
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);
        artistNameView = (TextView) view.findViewById(R.id.tv_artist);
        allSongsLayout = (LinearLayout) view.findViewById(R.id.ll_artist_all_songs);
        albumsView = (RecyclerView) view.findViewById(R.id.rv_albums);

        gridLayoutManager = new GridLayoutManager(getActivity(), 2); // 2 spans
        // Example: view types below 1000 are album cells and take one of the two spans, so two
        // albums share a row; an ad type of 1000 or more, or the loading footer, returns
        // getSpanCount(), which is 2, and fills the row alone.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // ads and the loading footer take the whole row
                return (adapter.getItemViewType(position) < 1000
                        && !adapter.isLoadingPosition(position)) ? 1 : gridLayoutManager.getSpanCount();
            }
        });

        albumsView.setNestedScrollingEnabled(false);
        albumsView.setLayoutManager(gridLayoutManager);
        albumsView.setItemAnimator(new DefaultItemAnimator());
        albumsView.setHasFixedSize(true);

        artistNameView.setText(artist.getName());

        allSongsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.openItem(0, "all");
            }
        });

        albumsView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // Ad slots and the loading footer hold no album.
                if (adapter.getItemViewType(position) >= 1000 || adapter.isLoadingPosition(position)) {
                    return;
                }
                helper.openItem(position, "");
            }
        }));

        albumsView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMoreAlbums) {
                    // A request is already pending, so this scroll event is dropped.
                    if (loadingMore) {
                        return;
                    } else {
                        loadingMore = true;
                        // Posted with zero delay, so loading starts on a later main-thread message
                        // instead of inside the scroll callback. adapterCreated is set first, so
                        // showAlbums then refreshes the existing adapter instead of building a new
                        // one.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapterCreated = true;
                                loadAlbums();
                            }
                        }, 0);
                    }
                } else {
                    // After the last page, the loading footer is hidden one second later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                adapter.hideLoading();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 1000);
                }
            }
        });

        loadAlbums();
        setHasOptionsMenu(true);

        return view;
    }

    private void loadAlbums() {
        // Without a network no task is started; the no-internet layout is shown and loadingMore is
        // cleared, so a later scroll can try again.
        if (helper.isNetworkAvailable()) {
            AlbumsLoadTask albumsLoadTask = new AlbumsLoadTask(new AlbumsListener() {
                @Override
                public void onStart() {
                    // The full-screen progress bar appears only while albums is still empty; later
                    // pages rely on the adapter's loading footer instead.
                    if (albums.size() == 0) {
                        emptyView.setVisibility(View.GONE);
                        albumsView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String success, String event_id, String message, ArrayList<Album> albumArrayList, int total) {
                    // Results that arrive after the fragment is detached are dropped, since getActivity() is
                    // then null and resources cannot be read.
                    if (getActivity() != null) {
                        if (success.equals("1")) {
                            // An event_id of "-1" inside a success reply shows the
                            // unauthorised-access dialog with the server's message and leaves the
                            // list unchanged.
                            if (event_id.equals("-1")) {
                                helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                if (albumArrayList.size() != 0) {
                                    appendAlbums(albumArrayList, total);
                                    page = page + 1;
                                    showAlbums();
                                } else {
                                    // An empty page marks the end of the list. On the first page
                                    // albums is still empty, so showEmptyState shows the no-data
                                    // layout; on later pages the grid stays visible.
                                    noMoreAlbums = true;
                                    errorMessage = getString(R.string.err_no_albums_found);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                adapter.hideLoading();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }, 1000);
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }

                        // This clean-up runs for every result that reaches an attached fragment,
                        // errors included, so the next scroll can issue a new request.
                        progressBar.setVisibility(View.GONE);
                        loadingMore = false;
                    }
                }
            }, helper.buildRequest("artist_album_list", page, "", artist.getId(), "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            // The task takes the page number as its parameter and reports back through the onStart
            // and onResult callbacks above.
            albumsLoadTask.execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            loadingMore = false;
        }
    }

    private void showAlbums() {
        if (!adapterCreated) {
            // Ads are requested before the adapter is built; their listeners call adapter, which
            // is assigned on the next line, once ads arrive.
            loadAds();
            adapter = new AlbumAdapter(getActivity(), albums, true);
            albumsView.setAdapter(adapter);
            // albums is non-empty at this point, so this call makes the grid visible and hides the
            // empty view.
            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadAds() {
        // With native ads off nothing is requested, and appendAlbums adds no placeholders either,
        // so the grid holds albums only.
        if (AppConfig.nativeAdsEnabled) {
            // The value "admob" selects the AdLoader path and any other value uses
            // NativeAdsManager; both request up to 5 ads.
            if (AppConfig.adNetwork.equals("admob")) {
                AdLoader adLoader = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId)
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                // Each ad is handed to the adapter as it arrives; a failed load is
                                // ignored.
                                adapter.addAd(unifiedNativeAd);
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                            }
                        })
                        .build();

                adLoader.loadAds(new AdRequest.Builder().build(), 5);
            } else {
                // The manager is kept in a field so the listener can pass the same instance to the
                // adapter once its ads have loaded.
                nativeAdsManager = new NativeAdsManager(getActivity(), AppConfig.nativeAdId, 5);
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        adapter.setAdsManager(nativeAdsManager);
                    }

                    @Override
                    public void onAdError(AdError adError) {
                    }
                });
                nativeAdsManager.loadAds();
            }
        }
    }

    private void appendAlbums(ArrayList<Album> albumArrayList, int total) {
        allAlbums.addAll(albumArrayList);

        for (int i = 0; i < albumArrayList.size(); i++) {
            albums.add(albumArrayList.get(i));
            if (AppConfig.nativeAdsEnabled) {
                // lastIndexOf(null) returns -1 before the first placeholder, so lastAdCount is
                // then the whole size; after that it counts the albums since the last null.
                int lastAdPosition = albums.lastIndexOf(null);
                int lastAdCount = albums.size() - (lastAdPosition + 1);
                // A null is inserted after every nativeAdInterval albums since the last placeholder.
                // With nativeAdInterval 4: albums 1–4, null, albums 5–8, null.
                if (lastAdCount % AppConfig.nativeAdInterval == 0) {
                    // The empty branch skips a placeholder after the very last album overall. With
                    // an interval of 4 and a total of 8 arriving in one page, a null follows album
                    // 4 but not album 8, so the grid never ends on an ad slot.
                    if (albumArrayList.size() - 1 == i && allAlbums.size() == total) {
                    } else {
                        albums.add(null);
                    }
                }
            }
        }
    }

    public void showEmptyState() {
        // Any entry in albums shows the grid; otherwise the error view is rebuilt from
        // errorMessage.
        if (albums.size() > 0) {
            albumsView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            albumsView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // The previous error layout is removed so that repeated failures do not stack layouts
            // inside the frame.
            emptyView.removeAllViews();
            View emptyLayout = null;

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The layout is chosen by comparing errorMessage with the three known message strings.
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                emptyLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyLayout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyLayout = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView emptyMessage = (TextView) emptyLayout.findViewById(R.id.tv_empty_msg);
            emptyMessage.setText(errorMessage);
            emptyLayout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry requests the same page again, because page only advances after a
                    // non-empty result.
                    loadAlbums();
                }
            });
            emptyView.addView(emptyLayout);
        }
    }

    @Override
    public void onDestroy() {
        // The adapter exists only after a first non-empty page, so screens that never showed
        // albums skip releasing ads.
        if (adapter != null) {
            adapter.releaseAds();
        }
        super.onDestroy();
    }
}
