/*
 * Shows the artists of one genre in a three-column grid, one page at a time. loadArtists posts
 * artist_by_genre with the current page, onEnd appends the answer and advances page, and the
 * endless scroll listener calls loadArtists again until the total is reached or an empty page
 * arrives. The loading and endReached flags gate new requests, and updateEmptyState swaps the grid
 * for an error panel whose Try again button reloads. A tapped artist's albums are added over the
 * hidden grid, and onBackPressed removes them and restores the genre title.
 */
package com.lanvolia.romantic;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvolia.utils.ApiClient;
import com.lanvolia.utils.AppConfig;
import com.lanvolia.utils.EndlessScrollListener;
import com.lanvolia.utils.RecyclerItemClickListener;

import app.ui.adapter.ArtistAdapter;
import app.ui.browse.ArtistAlbumsFragment;
import app.ui.listener.ArtistsCallback;
import app.ui.listener.ItemClickListener2;
import app.ui.model.Artist;
import app.ui.model.Category2;
import app.ui.task.FetchArtistsTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * The artists of the genre in the "item" extra, page by page. A tapped artist's albums
 * (ArtistAlbumsFragment) open over the list in this activity's container R.id.fragment; Back
 * closes them again.
 */
public class ArtistByGenreActivity extends AppCompatActivity {

    /**
     * Read from the intent in onCreate; its name is the title and its id goes into every request.
     */
    private Category2 genre;
    /**
     * The grid's layout, added to R.id.fragment by hand; it is hidden while an album fragment sits
     * over it.
     */
    private View listView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    /**
     * Stays null until the first non-empty page arrives; later pages only notify it.
     */
    private ArtistAdapter adapter;
    private ApiClient musicApiHelper;

    /**
     * Every page received, in order; tap positions are used as indexes into this list.
     */
    private ArrayList<Artist> artists = new ArrayList<>();
    /**
     * Picks the panel updateEmptyState shows by comparing it with the string resources, so it must
     * be set before that method runs with an empty list.
     */
    private String errorMessage;
    /**
     * The next page to ask for, starting at 1; a failed or refused request leaves it as it is, so
     * Try again asks for the same page.
     */
    private int page = 1;
    /**
     * loading blocks a second request from scrolling while one is pending; endReached stops scroll
     * loading for good once all artists are in or an empty page came back.
     */
    private boolean loading = false, endReached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);
        genre = (Category2) getIntent().getSerializableExtra("item");
        getSupportActionBar().setTitle(genre.getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewGroup container = findViewById(R.id.fragment);
        listView = getLayoutInflater().inflate(R.layout.fragment_categories, container, false);
        container.addView(listView);

        musicApiHelper = new ApiClient(this, new ItemClickListener2() {
            @Override
            public void onClick(int position, String type) {
                Fragment fragment = new ArtistAlbumsFragment();
                Bundle args = new Bundle();
                args.putSerializable("item", artists.get(position));
                fragment.setArguments(args);
                // Not on the back stack: the albums' own search hides the fragment at the index
                // of the back stack count, which is this one then.
                listView.setVisibility(View.GONE);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.add(R.id.fragment, fragment, getString(R.string.albums));
                ft.commit();
                // The title stays on Albums until Back restores the genre name.
                getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        progressBar = listView.findViewById(R.id.pb_cat);
        emptyContainer = listView.findViewById(R.id.fl_empty);
        recyclerView = listView.findViewById(R.id.rv_cat);
        // Three columns; the lookup below widens some rows to all three.
        layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // ad slots and the loading row take the whole row
                if (adapter.getItemViewType(position) < 1000 && !adapter.isFooter(position)) {
                    return 1;
                }
                // A view type of 1000 or more, or the footer, takes all 3 spans; any other type
                // below 1000 takes 1.
                return layoutManager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions past the artists, such as the loading footer row, are ignored.
                if (position < artists.size()) {
                    musicApiHelper.openItem(position, "");
                }
            }
        }));
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached && !loading) {
                    // Set before the post, so further scroll events do nothing until onEnd or the
                    // offline branch clears it.
                    loading = true;
                    // Posted, so the list is not changed while the scroll is dispatched.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            loadArtists();
                        }
                    });
                }
            }
        });
        // The first page is asked for at once; later ones come from scrolling.
        loadArtists();
    }

    // Asks for the page in `page`; it moves on only after a non-empty answer.
    private void loadArtists() {
        if (musicApiHelper.isNetworkAvailable()) {
            new FetchArtistsTask(new ArtistsCallback() {
                @Override
                public void onStart() {
                    // Only the first load hides the grid behind the progress bar; later pages keep
                    // the loaded artists in view.
                    if (artists.size() == 0) {
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String success, String code, String message, ArrayList<Artist> list, int total) {
                    // The answer can arrive after the activity was closed; its views are then left
                    // alone and loading stays set.
                    if (isFinishing()) {
                        return;
                    }
                    if (success.equals("1")) {
                        // Refused access shows a dialog and changes neither the list nor page.
                        if (code.equals("-1")) {
                            musicApiHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                        } else if (list.size() != 0) {
                            artists.addAll(list);
                            page++;
                            if (adapter == null) {
                                adapter = new ArtistAdapter(ArtistByGenreActivity.this, artists);
                                recyclerView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // With total 25 and pages of 12, the third answer brings 25 of 25 and
                            // ends loading; a missing total reads as 0, which ends it after the
                            // first page.
                            endReached = artists.size() >= total;
                            if (endReached) {
                                adapter.hideLoadingFooter();
                            }
                            updateEmptyState();
                        } else {
                            // An empty page also ends the list, even when fewer than total artists
                            // have arrived.
                            endReached = true;
                            errorMessage = getString(R.string.err_no_artist_found);
                            if (adapter != null) {
                                adapter.hideLoadingFooter();
                            }
                            updateEmptyState();
                        }
                    } else {
                        // Any success other than "1", including the "0" of a failed request, asks
                        // for the server panel; with artists already loaded the grid simply stays.
                        errorMessage = getString(R.string.err_server);
                        updateEmptyState();
                    }
                    progressBar.setVisibility(View.GONE);
                    // Cleared after every answer, so scrolling can ask again.
                    loading = false;
                }
            }, musicApiHelper.buildRequest("artist_by_genre", page, "", genre.getId(), "", "", "", "", "", "", "", "", "",
                    "", "", AppConfig.user.getId(), "", null)).execute();
        } else {
            // Offline, no request is made; loading is cleared so a later scroll or Try again
            // retries.
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            loading = false;
        }
    }

    // The list, or the panel for errorMessage with Try again when the list is empty.
    private void updateEmptyState() {
        // With any artists loaded, errors leave the grid in place and show no panel.
        if (artists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // The old panel is removed so repeated failures do not stack panels.
            emptyContainer.removeAllViews();

            View panel;
            LayoutInflater inflater = getLayoutInflater();
            // Internet and server errors have their own layouts; any other message, such as no
            // artists found, gets the no-data layout.
            if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                panel = inflater.inflate(R.layout.layout_err_internet, emptyContainer, false);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                panel = inflater.inflate(R.layout.layout_err_server, emptyContainer, false);
            } else {
                panel = inflater.inflate(R.layout.layout_err_nodata, emptyContainer, false);
            }
            ((TextView) panel.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            panel.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for the current page again without checking loading, unlike the scroll
                    // path.
                    loadArtists();
                }
            });
            emptyContainer.addView(panel);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back, so it first closes an open album list.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment albums = getSupportFragmentManager().findFragmentByTag(getString(R.string.albums));
        // The albums close here once nothing opened from them (a search) is left to go back from.
        if (albums != null && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getSupportFragmentManager().beginTransaction().remove(albums).commit();
            // Removing the fragment and showing the grid again goes with restoring the genre
            // title.
            listView.setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle(genre.getName());
        } else {
            // Otherwise the default Back handling runs, which pops a fragment back stack entry or
            // closes the activity.
            super.onBackPressed();
        }
    }
}
