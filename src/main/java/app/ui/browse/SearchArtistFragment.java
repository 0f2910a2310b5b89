/*
 * Searches artists by the text in AppConfig.searchQuery and shows them in a three-column grid,
 * loading page after page as the user scrolls. loadArtists sends one FetchArtistsTask at a time,
 * guarded by loading. onEnd appends the page or records why it failed, then showEmptyState shows
 * either the grid or an error view whose button calls loadArtists again. A tap goes through
 * ApiClient.openItem to a callback that opens ArtistAlbumsFragment for that artist.
 */
package app.ui.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvolia.romantic.MainActivity;
import com.lanvolia.romantic.R;
import com.lanvolia.utils.ApiClient;
import com.lanvolia.utils.AppConfig;
import com.lanvolia.utils.EndlessScrollListener;
import com.lanvolia.utils.RecyclerItemClickListener;

import app.ui.adapter.ArtistAdapter;
import app.ui.listener.ArtistsCallback;
import app.ui.listener.ItemClickListener2;
import app.ui.model.Artist;
import app.ui.task.FetchArtistsTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * The artists whose name holds the search text (AppConfig.searchQuery, set before this screen
 * opens), a page more each time the grid is scrolled to its end. A tap opens the artist's albums.
 */
public class SearchArtistFragment extends Fragment {

    /**
     * The search text is read when the fragment object is made, so a later change to
     * AppConfig.searchQuery does not affect this screen.
     */
    private final String search = AppConfig.searchQuery;
    private RecyclerView artistsView;
    private CircularProgressBar progressBar;
    private FrameLayout emptyView;
    private ArtistAdapter adapter;
    private ApiClient helper;
    private ArrayList<Artist> artists;
    private String errorMessage;
    /**
     * This is the next page to request, starting at 1. It grows only when a page brings artists,
     * so a failed or offline request is retried at the same page.
     */
    private int page = 1;
    /**
     * This flag is set while a request is out, so the scroll listener does not send a second
     * request for the same page.
     */
    private boolean loading = false;
    /**
     * This flag is set after the server returns an empty page; from then on scrolling loads
     * nothing, but Try again still calls loadArtists.
     */
    private boolean noMoreArtists = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        helper = new ApiClient(getActivity(), new ItemClickListener2() {
            @Override
            public void onClick(int position, String type) {
                Fragment fragment = new ArtistAlbumsFragment();
                Bundle args = new Bundle();
                // The artist goes in as a Serializable (through NamedItem) under the key "item".
                // The grid position matches the artists list because taps on the footer are
                // filtered out before openItem.
                args.putSerializable("item", artists.get(position));
                fragment.setArguments(args);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hiding instead of replacing keeps this fragment and its loaded pages, so Back
                // through the back-stack entry shows the grid as it was.
                ft.hide(SearchArtistFragment.this);
                ft.add(R.id.fragment, fragment, getString(R.string.albums));
                ft.addToBackStack(getString(R.string.albums));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        artists = new ArrayList<>();
        progressBar = view.findViewById(R.id.pb_cat);
        emptyView = view.findViewById(R.id.fl_empty);
        artistsView = view.findViewById(R.id.rv_cat);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the loading row takes the whole row
                return adapter.isFooter(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        artistsView.setLayoutManager(layoutManager);
        adapter = new ArtistAdapter(getActivity(), artists);
        artistsView.setAdapter(adapter);
        artistsView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // The footer row has no artist behind it, so a tap on it is ignored instead of
                // being passed to openItem.
                if (!adapter.isFooter(position)) {
                    helper.openItem(position, "");
                }
            }
        }));
        artistsView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                // Both guards are needed: loading stops a double request while one is out, and
                // noMoreArtists stops requests after the last page.
                if (!noMoreArtists && !loading) {
                    loadArtists();
                }
            }
        });

        loadArtists();
        return view;
    }

    // Asks for the page in `page`; it moves on only after a page with artists.
    private void loadArtists() {
        // When offline, nothing is sent and loading stays false, so the next scroll or Try again
        // retries. Artists already loaded stay visible.
        if (!helper.isNetworkAvailable()) {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            return;
        }
        loading = true;
        new FetchArtistsTask(new ArtistsCallback() {
            @Override
            public void onStart() {
                // Only the first load hides the grid behind the spinner; later pages load while
                // the grid stays up.
                if (artists.size() == 0) {
                    emptyView.setVisibility(View.GONE);
                    artistsView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onEnd(String success, String code, String message, ArrayList<Artist> list, int total) {
                // The answer can arrive after the fragment has left its activity, where getString
                // would throw, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                loading = false;
                progressBar.setVisibility(View.GONE);
                // Success "1" with code "-1" is handled as unauthorized access. A dialog shows the
                // server's message, and the grid and empty view are left as they are.
                if (success.equals("1") && code.equals("-1")) {
                    helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                    return;
                }
                if (!success.equals("1")) {
                    errorMessage = getString(R.string.err_server);
                } else if (list.size() == 0) {
                    noMoreArtists = true;
                    errorMessage = getString(R.string.err_no_artist_found);
                    adapter.hideLoadingFooter();
                } else {
                    artists.addAll(list);
                    // For example, if page 1 brings artists, page becomes 2 and the next scroll to
                    // the end asks for page 2.
                    page++;
                    adapter.notifyDataSetChanged();
                }
                showEmptyState();
            }
        }, helper.buildRequest("search_artist", page, "", "", search, "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
    }

    // The grid when it has artists, else the view for errorMessage with a Try again button.
    private void showEmptyState() {
        if (artists.size() > 0) {
            artistsView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            return;
        }
        artistsView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.removeAllViews();
        int layout = R.layout.layout_err_nodata;
        // The layout is chosen by comparing the message text with the string resources, so any
        // other message falls back to the no-data layout.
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
                loadArtists();
            }
        });
        emptyView.addView(v);
    }
}
