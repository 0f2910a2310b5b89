/*
 * Lists other apps in a two-column grid that pages in from the server's "more_app_list" action and
 * mixes in native ads, opening an app's URL when its cell is tapped. onCreateView builds the views
 * and listeners, then calls loadApps. Each result goes through appendApps, which adds null ad
 * placeholders to apps, and then showApps, which creates the adapter on the first page and
 * refreshes it after that. The page counter and the noMoreApps, loadingMore and adapterCreated
 * flags are shared by the scroll listener and the task callback, so one request runs at a time and
 * paging stops after an empty page. With no apps to show, showEmptyState inflates an error layout
 * chosen by errorMessage, with a retry button.
 */
package app.ui.browse;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import com.lanvolia.utils.ApiClient;
import com.lanvolia.utils.AppConfig;
import com.lanvolia.utils.EndlessScrollListener;
import com.lanvolia.utils.RecyclerItemClickListener;

import app.ui.listener.AppsListener;
import app.ui.listener.ItemClickListener2;
import app.ui.model.App;
import app.ui.task.AppsLoadTask;
import app.ui.adapter.AppAdapter;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class MoreAppsFragment extends Fragment {
    private RecyclerView appsView;
    private FrameLayout emptyView;
    /**
     * Set before every showEmptyState call that can reach its empty branch, because its exact text
     * selects the error layout.
     */
    private String errorMessage;

    private ApiClient helper;

    /**
     * The list handed to the adapter, with null entries marking ad slots; tap positions index it
     * directly.
     */
    private ArrayList<App> apps;
    /**
     * Only the real apps received so far; its size is compared with the server total to detect the
     * final page.
     */
    private ArrayList<App> allApps;
    /**
     * The next page to request; it advances only after a non-empty page, so failures retry the
     * same page.
     */
    private int page = 1;
    /**
     * noMoreApps ends paging, adapterCreated switches showApps from building the adapter to
     * refreshing it, and loadingMore keeps a second scroll request from starting while one is
     * pending.
     */
    private Boolean noMoreApps = false, adapterCreated = false, loadingMore = false;
    private AppAdapter adapter;
    private CircularProgressBar progressBar;
    private GridLayoutManager gridLayoutManager;
    private NativeAdsManager nativeAdsManager;

    public MoreAppsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The menu is cleared and nothing is inflated, so this screen shows no menu actions, even
        // with setHasOptionsMenu(true).
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container, Bundle savedInstanceState) {
        // Reuses the album-grid layout and its view ids for the app grid.
        View view = inflater.inflate(R.layout.fragment_albums, container, false);

        helper = new ApiClient(getActivity(), new ItemClickListener2() {
            @Override
            public void onClick(int position, String id) {
                // position indexes apps directly, so it counts null ad placeholders.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apps.get(position).getUrl()));
                startActivity(intent);
            }
        });

        apps = new ArrayList<>();
        allApps = new ArrayList<>();

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_albums);
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);
        appsView = (RecyclerView) view.findViewById(R.id.rv_albums);

        gridLayoutManager = new GridLayoutManager(getActivity(), 2); // 2 spans
        // Example: an app cell with a view type below 1000 takes one of the two spans, while an ad
        // or the loading footer gets getSpanCount(), which is 2, and fills a row alone.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // ads and the loading footer take the whole row
                return (adapter.getItemViewType(position) < 1000
                        && !adapter.isLoadingPosition(position)) ? 1 : gridLayoutManager.getSpanCount();
            }
        });

        appsView.setLayoutManager(gridLayoutManager);
        appsView.setItemAnimator(new DefaultItemAnimator());
        appsView.setHasFixedSize(true);

        appsView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // Ad placeholders and the loading footer hold no app.
                if (adapter.getItemViewType(position) >= 1000 || adapter.isLoadingPosition(position)) {
                    return;
                }
                // Routed through helper to the ItemClickListener2 above, which opens the URL of
                // the entry at this position.
                helper.openItem(position, "");
            }
        }));

        appsView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Once noMoreApps is set, scroll events do nothing more; the footer is hidden by
                // the empty-page branch of loadApps.
                if (!noMoreApps) {
                    if (loadingMore) {
                        return;
                    } else {
                        loadingMore = true;
                        // Posted with zero delay so loading runs outside the scroll callback;
                        // adapterCreated is set first so showApps only refreshes the existing
                        // adapter.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapterCreated = true;
                                loadApps();
                            }
                        }, 0);
                    }
                }
            }
        });

        loadApps();
        setHasOptionsMenu(true);

        return view;
    }

    private void loadApps() {
        // Without a network no task runs; the no-internet layout is shown and loadingMore is
        // cleared so a later scroll can retry.
        if (helper.isNetworkAvailable()) {
            AppsLoadTask appsLoadTask = new AppsLoadTask(new AppsListener() {
                @Override
                public void onStart() {
                    // The full-screen progress bar appears only while apps is empty; later pages
                    // use the adapter's footer.
                    if (apps.size() == 0) {
                        emptyView.setVisibility(View.GONE);
                        appsView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String success, String event_id, String message, ArrayList<App> appArrayList, int total) {
                    // Results arriving after detach are ignored, since getActivity() is null and strings
                    // cannot be resolved.
                    if (getActivity() != null) {
                        if (success.equals("1")) {
                            // An event_id of "-1" in a success reply shows the unauthorised-access
                            // dialog and leaves the list unchanged.
                            if (event_id.equals("-1")) {
                                helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                if (appArrayList.size() != 0) {
                                    appendApps(appArrayList, total);
                                    page = page + 1;
                                    showApps();
                                } else {
                                    // An empty page ends paging; on the first page apps is still
                                    // empty, so showEmptyState shows the no-data layout.
                                    noMoreApps = true;
                                    errorMessage = getString(R.string.err_no_apps_found);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                adapter.hideProgress();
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

                        // Runs for every result that reaches an attached fragment, errors
                        // included, so paging can resume.
                        progressBar.setVisibility(View.GONE);
                        loadingMore = false;
                    }
                }
            }, helper.buildRequest("more_app_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            appsLoadTask.execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            loadingMore = false;
        }
    }

    private void showApps() {
        if (!adapterCreated) {
            // Ads are requested before the adapter exists; their listeners use adapter, which is
            // assigned on the next line.
            loadAds();
            adapter = new AppAdapter(getActivity(), apps);
            appsView.setAdapter(adapter);
            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadAds() {
        if (AppConfig.nativeAdsEnabled) {
            // "admob" selects AdLoader and any other value uses NativeAdsManager; each asks for up
            // to 5 ads, and failures are ignored.
            if (AppConfig.adNetwork.equals("admob")) {
                AdLoader adLoader = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId)
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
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
                // Kept in a field so the loaded listener can hand this same manager to the
                // adapter.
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

    private void appendApps(ArrayList<App> appArrayList, int total) {
        allApps.addAll(appArrayList);

        // Example with an interval of 3 and 5 apps received: app 1, app 2, app 3, null, app 4, app
        // 5.
        for (int i = 0; i < appArrayList.size(); i++) {
            apps.add(appArrayList.get(i));
            if (AppConfig.nativeAdsEnabled) {
                int lastAdPosition = apps.lastIndexOf(null);
                int lastAdCount = apps.size() - (lastAdPosition + 1);
                // A placeholder is inserted after every nativeAdInterval apps since the last one.
                // lastIndexOf returns -1 before the first, so counting starts at index 0.
                if (lastAdCount % AppConfig.nativeAdInterval == 0) {
                    // The empty branch skips a placeholder after the last app overall. With an
                    // interval of 3 and a total of 6, a null follows app 3 but not app 6.
                    if (appArrayList.size() - 1 == i && allApps.size() == total) {
                    } else {
                        apps.add(null);
                    }
                }
            }
        }
    }

    public void showEmptyState() {
        // Any entry in apps shows the grid; otherwise the error view is rebuilt from errorMessage.
        if (apps.size() > 0) {
            appsView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            appsView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // The old error layout is removed so that repeated failures do not stack layouts.
            emptyView.removeAllViews();
            View emptyLayout = null;

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (errorMessage.equals(getString(R.string.err_no_apps_found))) {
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
                    // Retry requests the same page again, since page has not advanced.
                    loadApps();
                }
            });
            emptyView.addView(emptyLayout);
        }
    }

    @Override
    public void onDestroy() {
        // The adapter exists only after a first non-empty page, so screens without apps skip
        // releasing ads.
        if (adapter != null) {
            adapter.releaseAds();
        }
        super.onDestroy();
    }
}
