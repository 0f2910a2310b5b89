/*
 * Shows a paged, searchable three-column grid of countries, fetched from the API one page at a
 * time and optionally interleaved with native ad slots. onCreateView wires up the grid and starts
 * the first loadCountries. Each non-empty page goes through appendCountries into the shared
 * countries list, advances page and calls setupAdapter, which builds the adapter once and
 * afterwards only refreshes it. Scrolling near the end asks for further pages, gated by the
 * loading, exhausted and reloading flags. An empty list is replaced by an error view chosen from
 * errorMessage, whose retry button starts the load again.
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

import app.ui.adapter.AlternateCategoryAdapter;
import app.ui.listener.CountryLoadListener;
import app.ui.listener.ItemClickListener2;
import app.ui.model.Country;
import app.ui.task.CountryLoadTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CountriesFragment extends Fragment {
    /**
     * Set only on the non-AdMob path in loadAds, so its listener can hand this same manager to the
     * adapter.
     */
    private NativeAdsManager adsManager;
    private RecyclerView countryList;
    private GridLayoutManager gridManager;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private AlternateCategoryAdapter countryAdapter;
    /**
     * countries is what the adapter shows and holds null entries as ad slots; allCountries gets
     * only real countries, and its size is compared with the server total in appendCountries.
     */
    private ArrayList<Country> countries, allCountries;
    private String errorMessage;
    private ApiClient musicApi;
    /**
     * loading stops overlapping page requests from scrolling; exhausted is set once a page comes
     * back empty and stops further requests.
     */
    private Boolean loading = false, exhausted = false;
    /**
     * Next page to request; it starts at 1 and rises only after a non-empty page has been
     * appended.
     */
    private int page = 1;
    /**
     * Stays false until the first scroll-triggered load; while it is false setupAdapter builds a
     * new adapter, and after that it only refreshes the existing one.
     */
    private Boolean reloading = false;
    private SearchView searchView;
    /**
     * Filters the adapter as the user types, but only while the search field is expanded; the
     * change is reported as handled, while submit returns false and is left to the default
     * handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            if (countryAdapter!=null) {
                if (!searchView.isIconified()) {
                    countryAdapter.getSearchFilter().filter(query);
                    countryAdapter.notifyDataSetChanged();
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
     * With native ads on, adds a null after every nativeAdInterval countries, counting from the
     * last null. With an interval of 3 and no null yet, lastIndexOf gives -1, so after the third
     * country lastPortion is 3 and a null follows; after the sixth, the last null is at index 3
     * and the size is 7, so lastPortion is again 3 and another null follows. No slot follows the
     * very last country, which is detected when this is the batch's last item and allCountries has
     * reached totalCountries.
     */
    private void appendCountries(ArrayList<Country> countriesList, int totalCountries) {
        allCountries.addAll(countriesList);
        int listSize = countriesList.size();
        for (int i=0; i < listSize; i++) {
            countries.add(countriesList.get(i));
            if (AppConfig.nativeAdsEnabled) {
                int startPosition = countries.lastIndexOf(null);
                int lastPortion = countries.size() - (startPosition + 1);
                if (lastPortion % AppConfig.nativeAdInterval == 0) {
                    if (countriesList.size() - 1 == i && allCountries.size() == totalCountries) {
                        // skip
                    } else {
                        countries.add(null);
                    }
                }
            }
        }
    }

    /**
     * Requests the current page. When the device is offline it shows the no-connection view
     * instead and clears loading at once.
     */
    private void loadCountries() {
        if (musicApi.isNetworkAvailable()) {
            CountryLoadTask loadTask = new CountryLoadTask(new CountryLoadListener() {
                @Override
                public void onEnd(String success, String errorCode, String errorMsg, ArrayList<Country> menuList, int total) {
                    // The result can arrive after the fragment has left its activity, and
                    // getString and the views below need it attached.
                    if (getActivity()!=null) {
                        if (success.equals("1")) {
                            // A success flag paired with error code -1 means an unauthorised
                            // request: a dialog is shown and the list is left as it was.
                            if (errorCode.equals("-1")) {
                                musicApi.showErrorDialog(
                                        getString(R.string.error_unauth_access), errorMsg);
                            } else {
                                if (menuList.size() != 0) {
                                    appendCountries(menuList, total);
                                    // The page advances only after a successful append, so
                                    // retrying after a server error asks for the same page again.
                                    page++;
                                    setupAdapter();
                                } else {
                                    //country not found
                                    try {
                                        // If the first page comes back empty, no adapter exists
                                        // yet; the catch absorbs that case so exhausted and the
                                        // empty view are still set.
                                        countryAdapter.hideFooter();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    exhausted = true;
                                    errorMessage = getString(R.string.err_no_country_found);
                                    updateEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        // Runs for every outcome inside this branch, the unauthorised one
                        // included, so scrolling can request again.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onStart() {
                    // Only the first load hides the grid behind the spinner; later pages leave the
                    // grid visible.
                    if (countries.size()==0) {
                        emptyContainer.setVisibility(View.GONE);
                        countryList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, musicApi.buildRequest(
                    "country_list",
                    page,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    null
            ));
            // The page number goes with the request built above, and the task reports back through
            // onStart and onEnd.
            loadTask.execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            loading = false;
        }
    }

    /**
     * Requests five native ads from the configured network and hands them to the adapter as they
     * load; load failures are ignored.
     */
    private void loadAds() {
        if (AppConfig.nativeAdsEnabled) {
            if (AppConfig.adNetwork.equals("admob")) {
                //admob
                AdLoader.Builder builder = new AdLoader.Builder(
                        getActivity(), AppConfig.nativeAdId);
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        // Called once for each AdMob ad that loads, so the adapter receives the
                        // ads one by one.
                        countryAdapter.addAdmobAd(ad);
                    }
                });
                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                });
                builder.build().loadAds(new AdRequest.Builder().build(),
                        5);
            } else {
                //FAN
                adsManager = new NativeAdsManager(getActivity(),
                        AppConfig.nativeAdId, 5);
                adsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        // The whole manager is handed over once its batch has loaded.
                        countryAdapter.setAdsManager(adsManager);
                    }

                    @Override
                    public void onAdError(AdError adError) {
                    }
                });
                adsManager.loadAds();
            }
        }
    }

    /**
     * The adapter wraps the countries list itself, so later pages need only notifyDataSetChanged;
     * ads are requested only when a new adapter is built.
     */
    private void setupAdapter() {
        if (!reloading) {
            loadAds();
            countryAdapter = new AlternateCategoryAdapter(getActivity(), countries);
            countryList.setAdapter(countryAdapter);
            updateEmptyState();
        } else {
            countryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the grid when it has entries and otherwise rebuilds the empty view. In that case
     * errorMessage must hold one of the three known messages, because the layout is picked by
     * comparing it with them and the chosen view is used without a null check.
     */
    public void updateEmptyState() {
        if (countries.size() > 0) {
            countryList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            countryList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = null;
            if (errorMessage.equals(getString(R.string.err_no_country_found))) {
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }
            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry reuses the current page number and the current reloading flag.
                    loadCountries();
                }
            });
            emptyContainer.addView(emptyView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the existing items so that only this fragment's search item is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(
                menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Kept so that queryListener can check whether the field is expanded.
        searchView = (SearchView)menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        // The callback opens the songs of the tapped country, reading its id and name from the
        // adapter at that position.
        musicApi = new ApiClient(getActivity(), new ItemClickListener2() {
            @Override
            public void onClick(int position, String type) {
                Intent playIntent = new Intent(getActivity(), SongByCatActivity.class);
                playIntent.putExtra("type", getString(R.string.countries));
                playIntent.putExtra("id", countryAdapter.getItem(position).getId());
                playIntent.putExtra("name",countryAdapter.getItem(position).getName());
                startActivity(playIntent);
            }
        });
        countries = new ArrayList<>();
        allCountries = new ArrayList<>();
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_cat);
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        countryList = (RecyclerView)view.findViewById(R.id.rv_cat);
        // Three columns. The lookup below gives ad rows (view type 1000 and above) and the loading
        // footer the full width, so no row mixes them with countries.
        gridManager = new GridLayoutManager(getActivity(), 3);
        gridManager.setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (countryAdapter.getItemViewType(position) < 1000) {
                            if (countryAdapter.isFooterPosition(position)) {
                                //footer loading
                                return gridManager.getSpanCount();
                            }
                            //Not an ad
                            return 1;
                        } else {
                            //Ad
                            return gridManager.getSpanCount();
                        }
                    }
                }
        );
        countryList.setLayoutManager(gridManager);
        countryList.setItemAnimator(new DefaultItemAnimator());
        countryList.setHasFixedSize(true);
        countryList.addOnItemTouchListener(
            new RecyclerItemClickListener(getActivity(),
                    new RecyclerItemClickListener.ItemClickCallback() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Ad slots and the loading footer hold no country.
                            if (countryAdapter.getItemViewType(position) >= 1000 || countryAdapter.isFooterPosition(position)) {
                                return;
                            }
                            // Hands the position to musicApi, the client built above with the
                            // country-opening callback.
                            musicApi.openItem(position, "");
                        }
                    }
            )
        );
        countryList.addOnScrollListener(new EndlessScrollListener(gridManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!exhausted) {
                    if (!loading) {
                        // Set before posting, so further scroll callbacks in the meantime do
                        // nothing.
                        loading = true;
                        Handler h = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {
                                reloading = true;
                                loadCountries();
                            }
                        };
                        // A zero delay still defers the load to a later turn of the main looper,
                        // outside the scroll callback.
                        h.postDelayed(r, 0);
                    }
                } else {
                    // Once the list is exhausted, each later scroll to the end keeps the footer
                    // hidden.
                    countryAdapter.hideFooter();
                }
            }
        });
        // The first load runs with reloading false, so its result builds the adapter.
        loadCountries();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onDestroy() {
        if (countryAdapter!=null) {
            // Lets the adapter release what it holds before the fragment is destroyed.
            countryAdapter.release();
        }
        super.onDestroy();
    }
}
