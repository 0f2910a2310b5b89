/*
 * Lists the signed-in user's favourite songs page by page, fetched with "get_favourite_post" and
 * the user id, in a vertical list with null ad slots, search filtering and endless scrolling. When
 * the global play queue (AppConfig.playQueue) was built from this list, each fetched page is also
 * merged into that queue and a Playlist event is posted on the bus. Tapping a song rebuilds the
 * queue from loadedItems if it came from elsewhere, sets playPosition and opens the song through
 * ApiClient, whose listener starts PlayerService with the play action. The fragment is registered
 * on the bus between onStart and onStop and redraws its list on sticky Album events.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.TrendingAdapter;
import app.ui.model.Album;
import app.ui.model.Playlist;
import app.ui.model.Song;
import app.ui.listener.ItemClickListener2;
import app.ui.listener.ItemClickListener;
import app.ui.listener.SongsListener;
import app.ui.task.LatestSongsTask;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lanvolia.romantic.PlayerService;
import com.lanvolia.romantic.R;
import com.lanvolia.utils.ApiClient;
import com.lanvolia.utils.AppConfig;
import com.lanvolia.utils.BusManager;
import com.lanvolia.utils.EndlessScrollListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LatestFragment extends Fragment {
    private TrendingAdapter adapter;
    private NativeAdsManager adsManager;
    /**
     * Set the first time a later page adds a song to the queue; after that, whole pages are added
     * to the queue without the isInQueue check.
     */
    private Boolean extraLoaded;
    /**
     * True until the mirroring loop reaches a song already in the queue, or a page arrives while
     * the queue belongs to another source; firstPage and extraLoaded are set only in the
     * constructor.
     */
    private Boolean firstPage;
    private FrameLayout emptyContainer;
    private String errorMessage;
    /**
     * Set by onLoadMore before a page is requested and cleared when the task reports or the
     * network check fails, which stops overlapping page requests.
     */
    private Boolean loading;
    /**
     * Songs plus null ad slots, in the order the adapter shows them.
     */
    private ArrayList<Song> items;
    /**
     * Songs only; it is copied into the play queue and used to turn adapter positions into queue
     * indexes.
     */
    private ArrayList<Song> loadedItems;
    private ApiClient musicApi;
    private int pageNumber;
    private CircularProgressBar progressBar;
    SearchView.OnQueryTextListener queryListener;
    private Boolean refreshing;
    private RecyclerView recyclerView;
    private Boolean noSongsFound;
    private SearchView searchView;
    /**
     * Compared with AppConfig.queueSource to tell whether the play queue was built from this list.
     */
    private String sortType;

    // Load favourites from API and populate list
    private void loadFavourites() {
        // Without a network the task is never started, so loading is set back to false here; else
        // a scroll that set it stays set until a later load completes.
        if(this.musicApi.isNetworkAvailable()) {
            // The request carries pageNumber as it is now and the signed-in user's id; execute()
            // passes no extra arguments.
            new LatestSongsTask(new SongsListener() {
                @Override
                public void onEnd(String status, String errMsg, String response, ArrayList<Song> itemList, int count) {
                    // A null getActivity() means the fragment is no longer attached, so the whole result is
                    // dropped, including the progress bar and loading reset.
                    if(LatestFragment.this.getActivity() != null) {
                        // Only status "1" is handled as a reply with data; any other status shows
                        // the server error state.
                        if(status.equals("1")) {
                            if(errMsg.equals("-1")) {
                                LatestFragment.this.musicApi.showErrorDialog(LatestFragment.this.getString(R.string.error_unauth_access), response);
                            } else if(itemList.size() != 0) {
                                // The play queue is only touched while it was built from this
                                // list's sortType ("fav"); otherwise the page is just appended.
                                if(AppConfig.queueSource.equals(LatestFragment.this.sortType)) {
                                    if(LatestFragment.this.firstPage.booleanValue()) {
                                        // Mirror this page into the play queue until isInQueue matches
                                        int offset = 0;
                                        while(true) {
                                            if(offset >= itemList.size()) {
                                                break;
                                            }
                                            // The first song for which isInQueue is true ends
                                            // the mirroring and clears firstPage, so later pages
                                            // take the append path below.
                                            if(LatestFragment.this.musicApi.isInQueue((itemList.get(offset)).getId())) {
                                                LatestFragment.this.firstPage = Boolean.valueOf(false);
                                                break;
                                            } else {
                                                // loadedItems.size() (no ad slots) is read before appendItems runs, so
                                                // it is the list length before this page was added.
                                                AppConfig.playQueue.add(offset + LatestFragment.this.loadedItems.size(), itemList.get(offset));
                                                // playPosition is advanced by one for each song
                                                // inserted into the queue.
                                                AppConfig.playPosition = AppConfig.playPosition + 1;
                                                offset++;
                                            }
                                        }
                                        // appendItems runs after the loop, so the queue indexes
                                        // above were computed from the list length before this
                                        // page.
                                        LatestFragment.this.appendItems(itemList, count);
                                        try {
                                            // Posts a Playlist event so bus subscribers see the
                                            // changed queue; a failure to post is only printed.
                                            BusManager.getBus().post(new Playlist("", "", null));
                                        } catch(Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        LatestFragment.this.appendItems(itemList, count);
                                        // items counts ad slots as well, so the queue is extended
                                        // only while it holds no more entries than the displayed
                                        // list.
                                        if(AppConfig.playQueue.size() <= LatestFragment.this.items.size()) {
                                            // Until extraLoaded is set, only songs failing
                                            // isInQueue are added to the queue; once one is
                                            // added, later pages are added whole.
                                            if(!LatestFragment.this.extraLoaded.booleanValue()) {
                                                for(int idx = 0; idx < itemList.size(); idx++) {
                                                    if(!LatestFragment.this.musicApi.isInQueue((itemList.get(idx)).getId())) {
                                                        AppConfig.playQueue.add(itemList.get(idx));
                                                        LatestFragment.this.extraLoaded = Boolean.valueOf(true);
                                                    }
                                                }
                                            } else {
                                                AppConfig.playQueue.addAll(itemList);
                                            }

                                            try {
                                                BusManager.getBus().post(new Playlist("", "", null));
                                            } catch(Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    // The queue came from another source, so it is left alone and
                                    // only the list grows.
                                    LatestFragment.this.firstPage = Boolean.valueOf(false);
                                    LatestFragment.this.appendItems(itemList, count);
                                }

                                // pageNumber advances only after a non-empty page, so errors and
                                // retries ask for the same page.
                                LatestFragment.this.pageNumber++;
                                LatestFragment.this.setupAdapter();
                            } else {
                                // noSongsFound stops onLoadMore from requesting more pages; it is
                                // reset only when the view is made again.
                                LatestFragment.this.noSongsFound = Boolean.valueOf(true);
                                LatestFragment.this.errorMessage = LatestFragment.this.getString(R.string.err_no_songs_found);
                                LatestFragment.this.showEmptyState();
                            }
                        } else {
                            LatestFragment.this.errorMessage = LatestFragment.this.getString(R.string.err_server);
                            LatestFragment.this.showEmptyState();
                        }

                        // 8 is View.GONE; the spinner is hidden and the loading flag cleared for
                        // every handled result.
                        LatestFragment.this.progressBar.setVisibility(8);
                        LatestFragment.this.loading = Boolean.valueOf(false);
                    }
                }

                // The full-screen spinner is shown only while nothing is listed; the clear on an
                // empty list changes nothing.
                public void onStart() {
                    if(LatestFragment.this.items.size() == 0) {
                        LatestFragment.this.items.clear();
                        LatestFragment.this.emptyContainer.setVisibility(8);
                        LatestFragment.this.recyclerView.setVisibility(8);
                        LatestFragment.this.progressBar.setVisibility(0);
                    }
                }
            },
                this.musicApi.buildRequest("get_favourite_post", this.pageNumber, "", "", "", "song   ", "", "", "", "", "", "", "", "", "", AppConfig.user.getId(), "", null)).execute();
        } else {
            // No task starts, so pageNumber is unchanged and the retry button repeats the same
            // page.
            this.errorMessage = this.getString(R.string.err_internet_not_conn);
            this.showEmptyState();
            this.loading = Boolean.valueOf(false);
        }
    }

    // Append a page, inserting a null ad slot every nativeAdInterval items
    private void appendItems(ArrayList<Song> newItems, int totalCount) {
        this.loadedItems.addAll(newItems);
        for(int i = 0; i < newItems.size(); i++) {
            this.items.add(newItems.get(i));

            if(AppConfig.nativeAdsEnabled) {
                // Counts songs since the last ad slot. Example with nativeAdInterval 5: after five
                // songs the distance is 5, so a null follows them; after the sixth, lastNull is 5
                // and the distance is 1.
                int lastNull = this.items.lastIndexOf(null);
                int distance = this.items.size() - (lastNull + 1);
                if(distance % AppConfig.nativeAdInterval == 0) {
                    // loadedItems already includes this page, so on the final page, when its size
                    // equals totalCount, no ad slot is added after the last song.
                    if(newItems.size() - 1 != i || this.loadedItems.size() != totalCount) {
                        this.items.add(null);
                    }
                }
            }
        }
    }

    /**
     * Every flag is a Boolean object read through booleanValue(), so each is given a value here
     * before any callback can read it.
     */
    public LatestFragment() {
        this.sortType = "fav";
        this.pageNumber = 1;
        this.noSongsFound = Boolean.valueOf(false);
        this.refreshing = Boolean.valueOf(false);
        this.loading = Boolean.valueOf(false);
        this.firstPage = Boolean.valueOf(true);
        this.extraLoaded = Boolean.valueOf(false);
        this.queryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String str) {
                // Filtering is skipped before the adapter exists and when searchView.isIconified() is true.
                if(!(LatestFragment.this.adapter == null || LatestFragment.this.searchView.isIconified())) {
                    LatestFragment.this.adapter.getFilter().filter(str);
                    LatestFragment.this.adapter.notifyDataSetChanged();
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String str) {
                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false;
            }
        };
    }

    // Register with the event bus
    @Override
    public void onStart() {
        super.onStart();
        // Registering also delivers any sticky Album event already posted, through
        // onEquilizerChange.
        BusManager.getBus().register(this);
    }

    // Unregister from the event bus
    @Override
    public void onStop() {
        // Unregistered on stop, so bus events are handled only while the fragment is started.
        BusManager.getBus().unregister(this);
        super.onStop();
    }

    // Refresh the list on a sticky bus event, then remove the event
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album album) {
        try {
            // The adapter is null before the first page loads; the try keeps that case from ending
            // the handler before the event is removed.
            this.adapter.notifyDataSetChanged();
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Removing the sticky event stops it from being delivered again at the next registration.
        BusManager.getBus().removeStickyEvent(album);
    }

    // Show empty/error state view depending on content
    public void showEmptyState() {
        if(this.items.size() > 0) {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.emptyContainer.setVisibility(View.GONE);
        } else {
            this.recyclerView.setVisibility(View.GONE);
            this.emptyContainer.setVisibility(View.VISIBLE);
            // Cleared first so that repeated calls show only one error view.
            this.emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = null;

            // Each of the three error strings set in this class selects its own layout; all three
            // provide the message text and retry button looked up below.
            if(this.errorMessage.equals(this.getString(R.string.err_no_songs_found))) {
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if(this.errorMessage.equals(this.getString(R.string.err_internet_not_conn))) {
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if(this.errorMessage.equals(this.getString(R.string.err_server))) {
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView msgTextView = emptyView.findViewById(R.id.tv_empty_msg);
            msgTextView.setText(this.errorMessage);

            View retryButton = emptyView.findViewById(R.id.btn_empty_try);
            retryButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Retries with the current pageNumber and flags.
                    LatestFragment.this.loadFavourites();
                }
            });

            this.emptyContainer.addView(emptyView);
        }
    }

    // Inflate options menu with search view
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu before adding the search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        MenuItem miSearch = menu.findItem(R.id.menu_search);
        this.searchView = (SearchView)miSearch.getActionView();
        this.searchView.setOnQueryTextListener(this.queryListener);

        // The superclass call comes after the search view is wired.
        super.onCreateOptionsMenu(menu, inflater);
    }

    // Inflate and initialize UI, RecyclerView, and fetch data
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_latest, container, false);
        // setHasOptionsMenu(true) is needed for onCreateOptionsMenu to be called for this fragment.
        this.setHasOptionsMenu(true);

        // Every open through ApiClient starts PlayerService with "action.ACTION_PLAY"; position
        // and str are not read here, because the adapter's click has already set the queue and
        // playPosition.
        this.musicApi = new ApiClient(this.getActivity(), new ItemClickListener2() {
            @Override
            public void onClick(int position, String str) {
                Intent intent = new Intent(LatestFragment.this.getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                LatestFragment.this.getActivity().startService(intent);
            }
        });

        // The lists and the paging state are rebuilt on every view creation, the state to its
        // values from the constructor.
        this.items = new ArrayList<Song>();
        this.loadedItems = new ArrayList<Song>();
        this.pageNumber = 1;
        this.noSongsFound = Boolean.valueOf(false);
        this.refreshing = Boolean.valueOf(false);

        this.progressBar = root.findViewById(R.id.pb_latest);

        this.recyclerView = root.findViewById(R.id.rv_latest);
        // A single-column list; unlike the genre grid, no span lookup is needed for ad rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off for this list.
        this.recyclerView.setNestedScrollingEnabled(false);

        this.emptyContainer = root.findViewById(R.id.fl_empty);

        this.recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                if(!LatestFragment.this.noSongsFound.booleanValue()) {
                    if(!LatestFragment.this.loading.booleanValue()) {
                        LatestFragment.this.loading = Boolean.valueOf(true);
                        // Posting with no delay moves the load to a later pass of the main message
                        // loop, outside the scroll callback.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // Marks this as a follow-up page, so setupAdapter only notifies
                                // the adapter.
                                LatestFragment.this.refreshing = Boolean.valueOf(true);
                                LatestFragment.this.loadFavourites();
                            }
                        }, 0);
                    }
                }
            }
        });

        // First load, with refreshing false, so its result builds the adapter.
        this.loadFavourites();

        return root;
    }

    // Release the adapter's ads when the view is destroyed
    @Override
    public void onDestroy() {
        // The adapter is still null if no page ever loaded.
        if(this.adapter != null) {
            this.adapter.destroyAdmobAds();
        }
        super.onDestroy();
    }

    // Setup or populate adapter with data and ads
    private void setupAdapter() {

        // Builds the adapter only on the first successful load; later pages are already in items
        // and need only a notify.
        if(!this.refreshing.booleanValue()) {
            this.adapter = new TrendingAdapter(this.getActivity(), this.items, new ItemClickListener() {
                @Override
                public void onUpdate() {
                }

                @Override
                public void onClick(int position) {
                    // Turns the tapped adapter position, which counts ad slots, into curIndex, the
                    // index used for the queue built from loadedItems.
                    int curIndex = LatestFragment.this.adapter.getRealPosition(position, LatestFragment.this.loadedItems);

                    // Playing from a list turns queue mode on before the song is opened.
                    AppConfig.queueEnabled = true;

                    // The queue is rebuilt from this list only when it came from elsewhere; if it
                    // already came from here, it is kept as it is.
                    if(!AppConfig.queueSource.equals(LatestFragment.this.sortType)) {
                        AppConfig.playQueue.clear();
                        AppConfig.playQueue.addAll(LatestFragment.this.loadedItems);
                        AppConfig.queueSource = LatestFragment.this.sortType;
                        AppConfig.queueActive = true;
                    }

                    // playPosition is set before openItem, whose listener starts the player
                    // service.
                    AppConfig.playPosition = curIndex;
                    LatestFragment.this.musicApi.openItem(curIndex, "");
                }
            }, "online");

            // Ads are requested before the adapter is attached; their callbacks read the adapter
            // field only when they fire.
            this.loadAds();
            this.recyclerView.setAdapter(this.adapter);
            this.showEmptyState();
        } else {
            this.adapter.notifyDataSetChanged();
        }
    }

    // Load ads into the adapter
    private void loadAds() {
        if(AppConfig.nativeAdsEnabled) {
            // "admob" uses an AdLoader; any other value uses a NativeAdsManager; both request five
            // ads with the same nativeAdId.
            if(AppConfig.adNetwork.equals("admob")) {
                AdLoader.Builder builder = new AdLoader.Builder(this.getActivity(), AppConfig.nativeAdId);

                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeContentAd) {
                        // Each ad is handed to the adapter as it arrives; load failures are
                        // ignored.
                        LatestFragment.this.adapter.addAdmobAd(nativeContentAd);
                    }
                });

                builder.withAdListener(new AdListener() {
                    public void onAdFailedToLoad(int errorCode) {
                    }
                });

                builder.build().loadAds(new AdRequest.Builder().build(), 5);
            } else {
                this.adsManager = new NativeAdsManager(this.getActivity(), AppConfig.nativeAdId, 5);

                this.adsManager.setListener(new NativeAdsManager.Listener() {
                    public void onAdsLoaded() {
                        // The manager reaches the adapter only after its ads have loaded.
                        LatestFragment.this.adapter.setAdsManager(LatestFragment.this.adsManager);
                    }

                    public void onAdError(AdError adError) {
                    }
                });

                this.adsManager.loadAds();
            }
        }
    }
}
