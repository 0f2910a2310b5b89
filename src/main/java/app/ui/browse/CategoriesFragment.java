/*
 * Shows a paged three-column grid of genres fetched through ApiClient and LoadCategoryTask, with
 * endless scrolling, search filtering and native ad slots between the genres. onCreateView resets
 * the lists and paging state, wires the RecyclerView and calls loadGenres for page 1. A
 * successful, non-empty result goes through appendItems, advances pageNumber and reaches
 * setupAdapter, which builds the adapter on the first load and only notifies it on
 * scroll-triggered loads. The flags loadingFlag, noMoreGenres and refreshing are shared between
 * the scroll listener and the task callback. A failed or empty result sets errorMessage and lets
 * showEmptyState pick the matching error layout.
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

import app.ui.adapter.CategoryAdsAdapter;
import app.ui.model.Category2;
import app.ui.listener.CategoryListener;
import app.ui.listener.ItemClickListener2;
import app.ui.task.LoadCategoryTask;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lanvolia.romantic.ArtistByGenreActivity;
import com.lanvolia.romantic.R;
import com.lanvolia.utils.ApiClient;
import com.lanvolia.utils.AppConfig;
import com.lanvolia.utils.EndlessScrollListener;
import com.lanvolia.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoriesFragment extends Fragment {
    private CategoryAdsAdapter adapter;
    private NativeAdsManager adsManager;
    /**
     * Set to true by onLoadMore before a page is requested, and back to false when the task
     * reports or the network check fails, so at most one scroll-driven request runs at a time.
     */
    private Boolean loadingFlag;
    /**
     * The list the adapter is built over: genres plus null entries that mark where ad rows go.
     */
    private ArrayList<Category2> items;
    /**
     * Genres only, with no ad slots; its size is compared with the server's total count to detect
     * the final page.
     */
    private ArrayList<Category2> loadedItems;
    private FrameLayout emptyContainer;
    /**
     * Matched by string equality in showEmptyState, so it must hold one of the three error strings
     * set in this class.
     */
    private String errorMessage;
    private GridLayoutManager gridLayoutManager;
    private ApiClient musicApi;
    /**
     * Page requested next; it starts at 1 and advances only after a non-empty page.
     */
    private int pageNumber;
    private CircularProgressBar progressBar;
    SearchView.OnQueryTextListener queryListener;
    private RecyclerView recyclerView;
    /**
     * Becomes true once a page comes back empty; from then on scrolling hides the loading row
     * instead of requesting.
     */
    private Boolean noMoreGenres;
    private SearchView searchView;
    /**
     * False for the first load, so setupAdapter builds the adapter; each scroll load sets it to
     * true so later pages only notify the existing adapter.
     */
    private Boolean refreshing;

    // Load genres (categories) from API and populate list
    private void loadGenres() {
        // Without a network the task is never started and loadingFlag is cleared, or one set by a
        // scroll would stay true until a later load completes.
        if (this.musicApi.isNetworkAvailable()) {
            // The request is built from pageNumber as it is now, so a retry after an error or an
            // empty page asks for the same page again.
            new LoadCategoryTask(new CategoryListener() {
                @Override
                public void onEnd(String status, String playlistName, String message, ArrayList<Category2> categories, int totalCount) {
                    // A null getActivity() means the fragment is detached; the result is dropped along with
                    // the spinner and flag reset.
                    if (CategoriesFragment.this.getActivity() != null) {
                        // Only status "1" is handled as a reply with data; any other status shows
                        // the server error state.
                        if (status.equals("1")) {
                            if (playlistName.equals("-1")) {
                                CategoriesFragment.this.musicApi.showErrorDialog(CategoriesFragment.this.getString(R.string.error_unauth_access), message);
                            } else if (categories.size() != 0) {
                                CategoriesFragment.this.appendItems(categories, totalCount);
                                // Incremented after appending, so a failed or empty response
                                // leaves the next request on the same page.
                                CategoriesFragment.this.pageNumber++;

                                CategoriesFragment.this.setupAdapter();
                            } else {
                                // The adapter exists only after setupAdapter has run once, so an
                                // empty first page reaches here with no adapter; the try keeps
                                // that from ending the callback before the flags are reset.
                                try {
                                    CategoriesFragment.this.adapter.hideProgressBar();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                CategoriesFragment.this.noMoreGenres = true;
                                CategoriesFragment.this.errorMessage = CategoriesFragment.this.getString(R.string.err_no_genres_found);
                                CategoriesFragment.this.showEmptyState();
                            }
                        } else {
                            CategoriesFragment.this.errorMessage = CategoriesFragment.this.getString(R.string.err_server);
                            CategoriesFragment.this.showEmptyState();
                        }

                        // 8 is View.GONE; the full-screen spinner is hidden whatever the outcome.
                        CategoriesFragment.this.progressBar.setVisibility(8);
                        CategoriesFragment.this.loadingFlag = Boolean.FALSE;
                    }
                }

                // The full-screen spinner replaces the list only while nothing is listed yet;
                // later pages show only the adapter's own loading row.
                public void onStart() {
                    if (CategoriesFragment.this.items.size() == 0) {
                        CategoriesFragment.this.emptyContainer.setVisibility(8);
                        CategoriesFragment.this.recyclerView.setVisibility(8);
                        CategoriesFragment.this.progressBar.setVisibility(0);
                    }
                }
            }, this.musicApi.buildRequest("genres_list", this.pageNumber, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute(new String[]{
                    String.valueOf(this.pageNumber)
            });
        } else {
            // No task is started here, so pageNumber is unchanged and the retry button asks for
            // the same page.
            this.errorMessage = this.getString(R.string.err_internet_not_conn);
            this.showEmptyState();
            this.loadingFlag = Boolean.FALSE;
        }
    }

    /**
     * Builds the adapter on the first successful load and requests ads for it; on later loads
     * items already holds the new page, so a notify is enough.
     */
    private void setupAdapter() {
        if (!this.refreshing.booleanValue()) {
            // Ads are requested before the adapter field is assigned; the ad callbacks read that
            // field only when they fire, after the asynchronous load.
            this.loadAds();

            this.adapter = new CategoryAdsAdapter(this.getActivity(), this.items);

            this.recyclerView.setAdapter(this.adapter);
            // items is non-empty at this point, so this shows the grid and hides any earlier error
            // view.
            this.showEmptyState();
        } else {
            this.adapter.notifyDataSetChanged();
        }
    }

    // Append a page, inserting a null ad slot every nativeAdInterval items
    private void appendItems(ArrayList<Category2> newItems, int totalCount) {
        this.loadedItems.addAll(newItems);
        for (int i = 0; i < newItems.size(); i++) {
            this.items.add(newItems.get(i));

            if (AppConfig.nativeAdsEnabled) {
                // Counts genres added since the last ad slot. Example with nativeAdInterval 3, a
                // page of 4 and totalCount 10: after the third genre, size 3 and lastNull -1 give
                // distance 3, so a null is added at index 3; after the fourth genre, size 5 and
                // lastNull 3 give distance 1, so nothing is added.
                int lastNull = this.items.lastIndexOf(null);
                int distance = this.items.size() - (lastNull + 1);
                if (distance % AppConfig.nativeAdInterval == 0) {
                    // loadedItems already holds the whole page, so its size equals totalCount only
                    // on the final page; there, no ad slot is added after the last genre and the
                    // list never ends with one.
                    if (newItems.size() - 1 != i || this.loadedItems.size() != totalCount) {
                        this.items.add(null);
                    }
                }
            }
        }
    }

    // Show empty/error state view depending on content
    public void showEmptyState() {
        if (this.items.size() > 0) {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.emptyContainer.setVisibility(View.GONE);
        } else {
            this.recyclerView.setVisibility(View.GONE);
            this.emptyContainer.setVisibility(View.VISIBLE);
            // Cleared first so that repeated calls show only one error view.
            this.emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = null;

            // Each of the three error strings set in this class selects its own layout; all three
            // layouts provide the message text and retry button looked up below.
            if (this.errorMessage.equals(this.getString(R.string.err_no_genres_found))) {
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (this.errorMessage.equals(this.getString(R.string.err_internet_not_conn))) {
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (this.errorMessage.equals(this.getString(R.string.err_server))) {
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView msgTextView = emptyView.findViewById(R.id.tv_empty_msg);
            msgTextView.setText(this.errorMessage);
            
            View retryButton = emptyView.findViewById(R.id.btn_empty_try);
            retryButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Retries with the current pageNumber and flags, so a later page that failed
                    // is requested again.
                    CategoriesFragment.this.loadGenres();
                }
            });
            this.emptyContainer.addView(emptyView);
        }
    }

    // Inflate options menu with search view
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu, so only the search item from menu_search remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The search field collapses into the action bar icon and is shown only when there is
        // room.
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        MenuItem miSearch = menu.findItem(R.id.menu_search);
        this.searchView = (SearchView) miSearch.getActionView();
        // queryListener is created in the constructor, so it exists before the menu is built.
        this.searchView.setOnQueryTextListener(this.queryListener);
    }

    /**
     * The flags are Boolean objects read through booleanValue(), so each must be set here or the
     * first read would throw.
     */
    public CategoriesFragment() {
        this.loadingFlag = Boolean.FALSE;
        this.pageNumber = 1;
        this.noMoreGenres = Boolean.FALSE;
        this.refreshing = Boolean.valueOf(false);
        this.queryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String str) {
                // Filtering waits for the adapter to exist and is skipped while searchView.isIconified() is
                // true.
                if (!(CategoriesFragment.this.adapter == null || CategoriesFragment.this.searchView.isIconified())) {
                    // Filtering goes through the adapter's Filter, then the grid is redrawn.
                    CategoriesFragment.this.adapter.getFilter().filter(str);
                    CategoriesFragment.this.adapter.notifyDataSetChanged();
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_categories, container, false);

        // Clicks routed through ApiClient open ArtistByGenreActivity with the adapter's item at
        // that position as the "item" extra; any exception is printed and no screen opens.
        this.musicApi = new ApiClient(this.getActivity(), new ItemClickListener2() {
            @Override
            public void onClick(int position, String str) {
                try {
                    Intent intent = new Intent(CategoriesFragment.this.getActivity(), ArtistByGenreActivity.class);
                    intent.putExtra("item", CategoriesFragment.this.adapter.getItem(position));
                    CategoriesFragment.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // A view made again lists from the first page again, into a new adapter.
        this.items = new ArrayList<Category2>();
        this.loadedItems = new ArrayList<Category2>();
        this.pageNumber = 1;
        this.noMoreGenres = Boolean.FALSE;
        this.refreshing = Boolean.FALSE;

        this.progressBar = root.findViewById(R.id.pb_cat);

        this.emptyContainer = root.findViewById(R.id.fl_empty);

        this.recyclerView = root.findViewById(R.id.rv_cat);
        // Three columns; full-width rows are set by the span lookup below.
        this.gridLayoutManager = new GridLayoutManager(this.getActivity(), 3);
        this.gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A genre cell takes one of the three columns; view types of 1000 and above and
                // the loading row take getSpanCount(), the whole width.
                return (CategoriesFragment.this.adapter.getItemViewType(position) < 1000 && !CategoriesFragment.this.adapter.isLoadingPosition(position)) ? 1 : CategoriesFragment.this.gridLayoutManager.getSpanCount();
            }
        });
        this.recyclerView.setLayoutManager(this.gridLayoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setHasFixedSize(true);

        this.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this.getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // The click is routed through ApiClient, which calls the ClickListener above with
                // the position. Ad slots and the loading row hold no genre.
                if (CategoriesFragment.this.adapter.getItemViewType(position) >= 1000 || CategoriesFragment.this.adapter.isLoadingPosition(position)) {
                    return;
                }
                CategoriesFragment.this.musicApi.openItem(position, "");
            }
        }));

        this.recyclerView.addOnScrollListener(new EndlessScrollListener(this.gridLayoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                // Once a page has come back empty, the adapter's loading row is hidden instead of
                // asking for more.
                if (!CategoriesFragment.this.noMoreGenres.booleanValue()) {
                    if (!CategoriesFragment.this.loadingFlag.booleanValue()) {
                        CategoriesFragment.this.loadingFlag = Boolean.TRUE;
                        // Posting with no delay runs the load on a later pass of the main message
                        // loop, outside the scroll callback.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // Marks this as a follow-up page, so setupAdapter only notifies
                                // the adapter.
                                CategoriesFragment.this.refreshing = Boolean.TRUE;
                                CategoriesFragment.this.loadGenres();
                            }
                        }, 0);
                    }
                } else {
                    CategoriesFragment.this.adapter.hideProgressBar();
                }
            }
        });

        // First load, with refreshing false, so its result builds the adapter.
        this.loadGenres();

        // Needed for onCreateOptionsMenu to be called for this fragment.
        this.setHasOptionsMenu(true);

        return root;
    }

    // Release the adapter's ads when the view is destroyed
    @Override
    public void onDestroy() {
        // The adapter is still null if no page ever loaded.
        if (this.adapter != null) {
            this.adapter.destroyAdmobAds();
        }
        super.onDestroy();
    }

    // Load ads to the adapter
    private void loadAds() {

        if (AppConfig.nativeAdsEnabled) {
            // "admob" uses an AdLoader; any other value uses a NativeAdsManager; both request five
            // ads with the same nativeAdId.
            if (AppConfig.adNetwork.equals("admob")) {
                AdLoader.Builder builder = new AdLoader.Builder(this.getActivity(), AppConfig.nativeAdId);
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeContentAd) {
                        // Each ad is handed to the adapter as it arrives.
                        CategoriesFragment.this.adapter.addAdmobAd(nativeContentAd);
                    }
                });

                builder.withAdListener(new AdListener() {
                    public void onAdFailedToLoad(int errorCode) {
                    }
                });

                // Requests up to five ads in one call.
                builder.build().loadAds(new AdRequest.Builder().build(), 5);
            } else {
                this.adsManager = new NativeAdsManager(this.getActivity(), AppConfig.nativeAdId, 5);

                this.adsManager.setListener(new NativeAdsManager.Listener() {
                    public void onAdsLoaded() {
                        // The manager reaches the adapter only after its ads have loaded; load
                        // errors are ignored.
                        CategoriesFragment.this.adapter.setAdsManager(CategoriesFragment.this.adsManager);
                    }

                    public void onAdError(AdError adError) {
                    }
                });

                this.adsManager.loadAds();
            }
        }
    }
}
