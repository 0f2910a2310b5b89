/*
 * Loads albums page by page with AlbumsLoadTask and appends them to one list shared with
 * AlbumAdapter. Scrolling to the end of the grid asks for the next page unless a load is running
 * or an empty page has already come back; an empty page also hides the loading row. showEmptyState
 * then chooses between the grid and an error view whose Try again button calls loadAlbums again.
 * Taps go through ApiClient, whose callback opens SongByCatActivity with the album's id and name.
 */
package app.ui.browse;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvolia.romantic.R;
import com.lanvolia.romantic.SongByCatActivity;
import com.lanvolia.utils.ApiClient;
import com.lanvolia.utils.EndlessScrollListener;
import com.lanvolia.utils.RecyclerItemClickListener;

import app.ui.adapter.AlbumAdapter;
import app.ui.listener.AlbumsListener;
import app.ui.listener.ItemClickListener2;
import app.ui.model.Album;
import app.ui.task.AlbumsLoadTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * All albums of the server in a grid, a page more each time the grid is scrolled to its end. A tap
 * opens the album's songs.
 */
public class AlbumsFragment extends Fragment {

    private RecyclerView albumsView;
    private CircularProgressBar progressBar;
    private FrameLayout emptyView;
    private AlbumAdapter adapter;
    private ApiClient helper;
    private ArrayList<Album> albums;
    private String errorMessage;
    /**
     * The next page to ask for; it starts at 1 and grows only after a page that held albums.
     */
    private int page = 1;
    /**
     * Set while a request is out, so scrolling does not start a second load of the same page.
     */
    private boolean loading = false;
    /**
     * Set by the first empty page; after that, scrolling asks for nothing more.
     */
    private boolean noMoreAlbums = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        // The callback reads albums through adapter, which is assigned further down; the callback
        // runs only on a tap, by which time adapter is set.
        helper = new ApiClient(getActivity(), new ItemClickListener2() {
            @Override
            public void onClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type", getString(R.string.albums));
                intent.putExtra("id", adapter.getAlbum(position).getId());
                intent.putExtra("name", adapter.getAlbum(position).getName());
                startActivity(intent);
            }
        });

        albums = new ArrayList<>();
        progressBar = view.findViewById(R.id.pb_albums);
        emptyView = view.findViewById(R.id.fl_empty);
        albumsView = view.findViewById(R.id.rv_albums);
        // Two columns; the span lookup gives the loading row both, so with 5 albums, position 5
        // spans 2.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the loading row takes the whole row
                return adapter.isLoadingPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        albumsView.setLayoutManager(layoutManager);
        adapter = new AlbumAdapter(getActivity(), albums, true);
        albumsView.setAdapter(adapter);
        albumsView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // The loading row holds no album, so a tap on it is ignored.
                if (!adapter.isLoadingPosition(position)) {
                    helper.openItem(position, "");
                }
            }
        }));
        albumsView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                // EndlessScrollListener's own page count is ignored; this fragment tracks page
                // itself.
                if (!noMoreAlbums && !loading) {
                    loadAlbums();
                }
            }
        });

        loadAlbums();
        return view;
    }

    // Asks for the page in `page`; it moves on only after a page with albums.
    private void loadAlbums() {
        // With no network the error view shows at once and loading stays false, so a later scroll
        // may try again.
        if (!helper.isNetworkAvailable()) {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            return;
        }
        loading = true;
        new AlbumsLoadTask(new AlbumsListener() {
            @Override
            public void onStart() {
                // The full-screen spinner shows only while no albums are loaded; later pages rely
                // on the loading row.
                if (albums.size() == 0) {
                    emptyView.setVisibility(View.GONE);
                    albumsView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResult(String success, String code, String message, ArrayList<Album> list, int total) {
                // The fragment may be detached by the time the result arrives, and getString needs
                // it attached, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                loading = false;
                progressBar.setVisibility(View.GONE);
                // success "1" with code "-1" is handled as unauthorized access: a dialog shows and
                // the views are left as they are.
                if (success.equals("1") && code.equals("-1")) {
                    helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                    return;
                }
                if (!success.equals("1")) {
                    errorMessage = getString(R.string.err_server);
                } else if (list.size() == 0) {
                    noMoreAlbums = true;
                    errorMessage = getString(R.string.err_no_albums_found);
                    adapter.hideLoading();
                } else {
                    // albums is the very list the adapter holds, so appending here and notifying
                    // is what shows the new albums.
                    albums.addAll(list);
                    page++;
                    adapter.notifyDataSetChanged();
                }
                // Runs for every outcome except refusal; if albums are already loaded it keeps the
                // grid, so a failed later page leaves them on screen.
                showEmptyState();
            }
        }, helper.buildRequest("albums", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
    }

    // The grid when it has albums, else the view for errorMessage with a Try again button.
    private void showEmptyState() {
        if (albums.size() > 0) {
            albumsView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            return;
        }
        albumsView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // Cleared first so each call shows a single error view instead of a stack of them.
        emptyView.removeAllViews();
        int layout = R.layout.layout_err_nodata;
        // The message picks the layout: internet and server errors each get their own, and any
        // other message gets the no-data layout.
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
                // Retries the same page, since page moves on only after a non-empty result.
                loadAlbums();
            }
        });
        emptyView.addView(v);
    }
}
