/*
 * Builds the home screen of a music app: onCreateView sets up one list per section and calls
 * loadHomeData, which checks the network and runs a HomeLoader whose callback fills the fragment's
 * lists, shows or hides each section and attaches fresh adapters. Taps on items go through
 * musicController.openItem with an action string, and the ItemClickListener2 given to ApiClient
 * maps that string to starting PlayerService, opening another fragment on the back stack, or
 * launching an activity with the tapped item's data. Song taps also rewrite the shared play state
 * in AppConfig (playQueue, queueSource, queueActive, playPosition) before playback is started. The
 * fragment gets event bus events only between onStart and onStop, and submitting a search hides it
 * behind a SearchFragment.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvolia.romantic.ArtistByGenreActivity;
import com.lanvolia.romantic.BaseActivity;
import com.lanvolia.romantic.MainActivity;
import com.lanvolia.romantic.PlayerService;
import com.lanvolia.romantic.R;
import com.lanvolia.romantic.SongByCatActivity;
import com.lanvolia.utils.AppConfig;
import com.lanvolia.utils.ApiClient;
import com.lanvolia.utils.BusManager;
import com.lanvolia.utils.DownloadStore;
import com.lanvolia.utils.RecyclerItemClickListener;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.ui.data.HomeLoader;
import app.ui.listener.HomeDataListener;
import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemClickListener2;
import app.ui.model.Album;
import app.ui.model.App;
import app.ui.model.Artist;
import app.ui.model.Banner;
import app.ui.model.Category2;
import app.ui.model.Country;
import app.ui.model.Playlist2;
import app.ui.model.Song;
import app.ui.adapter.AlbumAdapter2;
import app.ui.adapter.AlbumsAdapter;
import app.ui.adapter.AppHomeAdapter;
import app.ui.adapter.CountryHomeAdapter;
import app.ui.adapter.GenreHomeAdapter;
import app.ui.adapter.ArtistHomeAdapter;
import app.ui.adapter.BannerAdapter;
import app.ui.adapter.RecentSongsAdapter;
import app.ui.adapter.TrendingAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each list field starts empty in onCreateView and is filled only by the loader callback, so a
 * position handed to openItem indexes the list that matches its action string.
 */
public class HomeFragment extends Fragment {

    /**
     * Used for network checks, for building the home request, and for routing every tap through
     * openItem to the listener created in onCreateView.
     */
    private ApiClient musicController;
    /**
     * Local source of the recent songs section; read once per successful load, unlike the other
     * sections, which come from the server response.
     */
    private DownloadStore songStore;

    /**
     * Besides backing their adapters, these two lists are copied into AppConfig.playQueue when a
     * song in that section is tapped and the queue source changes.
     */
    private ArrayList<Song> recentSongs, trendingSongs;
    private ArrayList<Artist> artists;
    private ArrayList<Banner> banners;
    private ArrayList<Album> albums;
    private ArrayList<Playlist2> playlists;
    private ArrayList<Country> countries;
    private ArrayList<Category2> genres;
    private ArrayList<App> apps;

    /**
     * Section containers that updateSectionVisibility hides when their list is too short;
     * homeLayout wraps them all and is hidden while a load is running.
     */
    private LinearLayout countryLayout, genresLayout, trendingLayout, recentLayout, artistLayout, albumsLayout, homeLayout;
    private android.widget.LinearLayout appsLayout;

    /**
     * Set by the loader callback: a server error text when the load fails, a no-artist text when
     * it succeeds.
     */
    private String errorMessage;
    /**
     * The "see all" labels: each one opens a full-list fragment, except recentAllText, which
     * switches the bottom navigation tab instead.
     */
    private TextView countryAllText, genresAllText, artistAllText, songsAllText, albumsAllText, recentAllText, playlistAllText, appsAllText;

    /**
     * Set to "trend" or "recent" by a song tap and compared with AppConfig.queueSource to decide
     * whether the shared queue must be rebuilt.
     */
    private String currentSection = "";

    private EnchantedViewPager bannerPager;
    /**
     * Holds the inflated no-internet view with its retry button; shown only when loadHomeData
     * finds no network.
     */
    private android.widget.FrameLayout emptyLayout;
    private CircularProgressBar progressBar;

    /**
     * All these lists scroll horizontally except songsList, which holds the trending songs
     * vertically.
     */
    private RecyclerView songsList, recentList, albumsList, artistList, playlistList, countryList, genresList, appsList;

    /**
     * Every adapter is created anew on each successful load, wrapping the fragment's own lists,
     * not copies of them.
     */
    private BannerAdapter bannerAdapter;
    private TrendingAdapter trendingAdapter;
    private RecentSongsAdapter recentAdapter;
    private AppHomeAdapter appsAdapter;
    private ArtistHomeAdapter artistAdapter2;
    private CountryHomeAdapter countryAdapter;
    private GenreHomeAdapter genreAdapter;
    private AlbumAdapter2 albumAdapter;
    private AlbumsAdapter playlistAdapter;

    public HomeFragment() {
        // Required empty public constructor
    }

    // Register Eventbus----------------
    @Override
    public void onStart() {
        super.onStart();
        // Because onEquilizerChange is sticky, an event posted while this fragment was stopped is
        // delivered as soon as it registers here.
        BusManager.getBus().register(this);
    }

    // Unregister Eventbus----------------
    @Override
    public void onStop() {
        // Unregistering before super.onStop means no event reaches the fragment once it is no
        // longer visible.
        BusManager.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Runs on the main thread. The Album payload is not read; its arrival only redraws the
     * trending rows, and the adapter may still be null if no load has finished yet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album albums) {
        if (trendingAdapter != null) {
            trendingAdapter.notifyDataSetChanged();
        }
        // Removing the sticky event stops the same event from being delivered again at the next
        // onStart.
        BusManager.getBus().removeStickyEvent(albums);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items other fragments added, so only the search menu is shown
        // while home builds the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The search field collapses back to an icon when not in use and shows in the bar only if
        // there is room.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only a submitted query does anything; typing alone triggers no search.
     */
    androidx.appcompat.widget.SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Only spaces are encoded before the query is stored in the shared AppConfig field,
            // e.g. "love songs" becomes "love%20songs"; other characters stay as typed.
            AppConfig.searchQuery = query.replace(" ", "%20");
            Fragment fragment = new SearchFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Home is hidden, not removed, so its loaded sections and scroll state stay intact and
            // reappear when the search is popped.
            fragmentTransaction.hide(fragmentManager.findFragmentByTag(getString(R.string.home)));
            fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.search));
            // Pressing back pops this transaction, removing the search fragment and showing home
            // again.
            fragmentTransaction.addToBackStack(getString(R.string.search));
            fragmentTransaction.commit();

            // Returning true marks the submission as handled, so SearchView does not run its
            // default action as well.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves text changes to SearchView's default handling.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Without this call the fragment's onCreateOptionsMenu would never be invoked and the
        // search item would not appear.
        setHasOptionsMenu(true);

        // Every tap on this screen ends here via openItem(position, action); action is compared
        // with string resources, and position must be valid for the list that belongs to that
        // action or get() throws.
        musicController = new ApiClient(getActivity(), new ItemClickListener2() {
            @Override
            public void onClick(int position, String action) {
                Intent intent;
                // Songs and recent taps start the same PlayerService action; the song is not in
                // the intent, because the tap handlers set AppConfig.playQueue and playPosition
                // before calling openItem.
                if (action.equals(getString(R.string.songs))) {
                    intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent);
                } else if (action.equals(getString(R.string.recent))) {
                    intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent);
                } else if (action.equals(getString(R.string.artist))) {
                    // The tapped Artist is passed whole as a Serializable argument under "item".
                    Fragment fragment = new ArtistAlbumsFragment();
                    Bundle arguments = new Bundle();
                    arguments.putSerializable("item", artists.get(position));
                    fragment.setArguments(arguments);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Hides the fragment whose index in the manager's list equals the back stack
                    // count; with no entries on the back stack that is the first fragment added.
                    fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                    fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.albums));
                    fragmentTransaction.addToBackStack(getString(R.string.albums));
                    fragmentTransaction.commit();
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
                } else if (action.equals(getString(R.string.playlist))) {
                    // Playlist, album and country taps all open SongByCatActivity with the same
                    // three extras; only the type string and the list read from differ.
                    intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.playlist));
                    intent.putExtra("id", playlists.get(position).getId());
                    intent.putExtra("name", playlists.get(position).getName());
                    startActivity(intent);
                } else if (action.equals(getString(R.string.albums))) {
                    intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.albums));
                    intent.putExtra("id", albums.get(position).getId());
                    intent.putExtra("name", albums.get(position).getName());
                    startActivity(intent);
                } else if (action.equals(getString(R.string.countries))) {
                    intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.countries));
                    intent.putExtra("id", countries.get(position).getId());
                    intent.putExtra("name", countries.get(position).getName());
                    startActivity(intent);
                } else if (action.equals(getString(R.string.genres))) {
                    // Genres go to a different activity and pass the whole Category2 rather than
                    // an id and name.
                    intent = new Intent(getActivity(), ArtistByGenreActivity.class);
                    intent.putExtra("item", genres.get(position));
                    startActivity(intent);
                } else if (action.equals(getString(R.string.banner))) {
                    // Banners add a fourth extra, the banner's songs, on top of the type, id and
                    // name the other category taps send.
                    intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.banner));
                    intent.putExtra("id", banners.get(position).getId());
                    intent.putExtra("name", banners.get(position).getName());
                    intent.putExtra("songs", banners.get(position).getSongs());
                    startActivity(intent);
                } else if (action.equals(getString(R.string.moreapp))) {
                    // The app entry's URL is opened with ACTION_VIEW, letting the system pick a
                    // handler.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apps.get(position).getUrl())));
                }
            }
        });

        songStore = new DownloadStore(getActivity());

        // Lists are created empty here because the loader callback appends with addAll rather than
        // replacing them.
        recentSongs = new ArrayList<>();
        artists = new ArrayList<>();
        banners = new ArrayList<>();
        albums = new ArrayList<>();
        playlists = new ArrayList<>();
        countries = new ArrayList<>();
        genres = new ArrayList<>();
        trendingSongs = new ArrayList<>();

        apps = new ArrayList<>();

        progressBar = view.findViewById(R.id.pb_home);
        emptyLayout = view.findViewById(R.id.fl_empty);
        // The no-internet view is inflated once into emptyLayout; later code only toggles
        // emptyLayout's visibility.
        LayoutInflater localView = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View internetView = localView.inflate(R.layout.layout_err_internet, null);
        emptyLayout.addView(internetView);
        // Retry is reachable only while emptyLayout is visible, which happens only after an
        // offline check, so the lists are still empty when a second load starts.
        internetView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHomeData();
            }
        });

        bannerPager = view.findViewById(R.id.viewPager_home);
        // Pages are scaled by the pager instead of faded with alpha.
        bannerPager.useScale();
        bannerPager.removeAlpha();

        artistList = view.findViewById(R.id.rv_home_artist);
        // Each RecyclerView gets its own LinearLayoutManager, because one layout manager cannot be
        // attached to two lists.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        artistList.setLayoutManager(layoutManager);
        artistList.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that adapter changes do not alter the list's own size, so it can skip
        // relayout of its parent.
        artistList.setHasFixedSize(true);

        countryList = view.findViewById(R.id.rv_home_country);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        countryList.setLayoutManager(layoutManager3);
        countryList.setItemAnimator(new DefaultItemAnimator());
        countryList.setHasFixedSize(true);

        genresList = view.findViewById(R.id.rv_home_genres);
        LinearLayoutManager layoutManager4 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        genresList.setLayoutManager(layoutManager4);
        genresList.setItemAnimator(new DefaultItemAnimator());
        genresList.setHasFixedSize(true);

        albumsList = view.findViewById(R.id.rv_home_albums);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        albumsList.setLayoutManager(layoutManager2);
        albumsList.setItemAnimator(new DefaultItemAnimator());
        albumsList.setHasFixedSize(true);

        playlistList = view.findViewById(R.id.rv_home_playlist);
        LinearLayoutManager layoutManager5 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        playlistList.setLayoutManager(layoutManager5);
        playlistList.setItemAnimator(new DefaultItemAnimator());
        playlistList.setHasFixedSize(true);

        songsList = view.findViewById(R.id.rv_home_songs);
        // The only vertical list; trending songs stack downward instead of scrolling sideways.
        LinearLayoutManager layoutManager7 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        songsList.setLayoutManager(layoutManager7);
        songsList.setItemAnimator(new DefaultItemAnimator());
        songsList.setHasFixedSize(true);

        recentList = view.findViewById(R.id.rv_home_recent);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recentList.setLayoutManager(layoutManager1);
        recentList.setItemAnimator(new DefaultItemAnimator());
        recentList.setHasFixedSize(true);

        appsList = view.findViewById(R.id.rv_home_apps);
        LinearLayoutManager layoutManagerE = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        appsList.setLayoutManager(layoutManagerE);
        appsList.setItemAnimator(new DefaultItemAnimator());
        appsList.setHasFixedSize(true);

        homeLayout = view.findViewById(R.id.ll_home);
        trendingLayout = view.findViewById(R.id.ll_trending);
        artistLayout = view.findViewById(R.id.ll_artist);
        albumsLayout = view.findViewById(R.id.ll_albums);
        recentLayout = view.findViewById(R.id.ll_recent);

        // Kept as a local and not given to updateSectionVisibility, so the playlist section keeps
        // the visibility set in the layout even when no playlists arrive.
        LinearLayout playlistLayout = view.findViewById(R.id.ll_playlist);

        countryLayout = view.findViewById(R.id.ll_country);
        genresLayout = view.findViewById(R.id.ll_genres);
        appsLayout = view.findViewById(R.id.ll_apps);

        countryAllText = view.findViewById(R.id.tv_home_country_all);
        genresAllText = view.findViewById(R.id.tv_home_genres_all);
        artistAllText = view.findViewById(R.id.tv_home_artist_all);
        songsAllText = view.findViewById(R.id.tv_home_songs_all);
        albumsAllText = view.findViewById(R.id.tv_home_albums_all);
        recentAllText = view.findViewById(R.id.tv_home_recent_all);
        playlistAllText = view.findViewById(R.id.tv_home_plalist_all);
        appsAllText = view.findViewById(R.id.tv_home_apps_all);

        // The load is started before the tap listeners below are attached; those listeners only
        // act on taps, which read the lists at that moment.
        loadHomeData();

        // The position comes from the touched row and indexes artists inside the
        // ItemClickListener2 above.
        artistList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                musicController.openItem(position, getString(R.string.artist));
            }
        }));

        countryList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                musicController.openItem(position, getString(R.string.countries));
            }
        }));

        genresList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                musicController.openItem(position, getString(R.string.genres));
            }
        }));

        albumsList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                musicController.openItem(position, getString(R.string.albums));
            }
        }));

        playlistList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                musicController.openItem(position, getString(R.string.playlist));
            }
        }));

        // App rows use the moreapp action, which opens the entry's URL outside the app.
        appsList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                musicController.openItem(position, getString(R.string.moreapp));
            }
        }));

        // Every "see all" handler follows the same steps: create the full-list fragment, hide the
        // current one, add the new one under a tag that equals the action bar title, push it on
        // the back stack and set the title; the cast needs the host to be MainActivity.
        artistAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = new ArtistListFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.artist));
                fragmentTransaction.addToBackStack(getString(R.string.artist));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.artist));
            }
        });

        // Same pattern as the artist label, with CountriesFragment and the countries title.
        countryAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = new CountriesFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.countries));
                fragmentTransaction.addToBackStack(getString(R.string.countries));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.countries));
            }
        });

        // Same pattern, opening CategoriesFragment under the genres tag and title.
        genresAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = new CategoriesFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.genres));
                fragmentTransaction.addToBackStack(getString(R.string.genres));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.genres));
            }
        });

        // Same pattern, opening AlbumsFragment under the albums tag and title.
        albumsAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = new AlbumsFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.albums));
                fragmentTransaction.addToBackStack(getString(R.string.albums));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        // Same pattern, opening ServerPlaylistFragment under the playlist tag and title.
        playlistAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = new ServerPlaylistFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.playlist));
                fragmentTransaction.addToBackStack(getString(R.string.playlist));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.playlist));
            }
        });

        // Same pattern, opening TrendingFragment under the trending_songs tag and title.
        songsAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = new TrendingFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.trending_songs));
                fragmentTransaction.addToBackStack(getString(R.string.trending_songs));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.trending_songs));
            }
        });

        // Same pattern, opening MoreAppsFragment under the apps tag and title.
        appsAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = new MoreAppsFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.apps));
                fragmentTransaction.addToBackStack(getString(R.string.apps));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.apps));
            }
        });

        // Recent songs have no full-list fragment here; the label switches DashboardFragment's
        // static bottom navigation to tab index 1.
        recentAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception, such as bottomNav not being set yet, is printed and otherwise
                    // ignored, so the tap just does nothing.
                    DashboardFragment.bottomNav.selectTab(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    /**
     * Either shows the offline view at once or starts a HomeLoader; all view changes for the
     * online path happen in the listener callbacks.
     */
    private void loadHomeData() {

        // Offline: the retry view is shown and the spinner hidden, and no request is made.
        if (!musicController.isNetworkAvailable()) {
            getString(R.string.err_internet_not_conn);
            emptyLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

        } else {

            // The request is a "home" request carrying only the current user's id; every other
            // text argument is empty and the number argument is 0.
            HomeLoader homeLoader = new HomeLoader(new HomeDataListener() {
                @Override
                public void onStart() {
                    // Before loading, the offline view and all sections are hidden so only the
                    // spinner shows.
                    emptyLayout.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onHomeLoaded(String success, ArrayList<Banner> banners, ArrayList<Album> albumArray, ArrayList<Artist> artistArray, ArrayList<Playlist2> playListArray, ArrayList<Song> songsArray, ArrayList<Country> countryArray, ArrayList<Category2> categoryArray, ArrayList<App> appsArray) {
                    // The callback can arrive after the fragment has left its activity; returning
                    // here avoids getString and casts on getActivity, which need an attached
                    // fragment.
                    if (getActivity() == null) {
                        return;
                    }
                    // Only the string "1" counts as success; any other value falls to the
                    // server-error branch.
                    if (success.equals("1")) {
                        apps.addAll(appsArray);
                        HomeFragment.this.banners.addAll(banners);
                        HomeFragment.this.albums.addAll(albumArray);
                        HomeFragment.this.artists.addAll(artistArray);
                        HomeFragment.this.countries.addAll(countryArray);
                        HomeFragment.this.genres.addAll(categoryArray);
                        HomeFragment.this.playlists.addAll(playListArray);
                        HomeFragment.this.trendingSongs.addAll(songsArray);
                        // Recent songs come from the local DownloadStore, not from the server
                        // response.
                        HomeFragment.this.recentSongs.addAll(songStore.loadRecent(true, "15"));
                        // A queue made from an earlier load of the recent songs no longer matches
                        // their order, so the next tap on one makes it again.
                        if (AppConfig.queueSource.equals("recent")) {
                            AppConfig.queueSource = "";
                        }
                        // Autoplay runs only when nothing is queued: the queue gets all trending
                        // songs and the first one starts with source "home"; e.g. 10 trending
                        // songs queue all 10 and play index 0. queueSource is left as it was.
                        if (AppConfig.playQueue.size() == 0) {
                            if (songsArray.size() > 0) {
                                AppConfig.playQueue.addAll(songsArray);
                                ((BaseActivity) getActivity()).startPlayback(AppConfig.playQueue.get(0), "home");
                            }
                        }
                        // Visibility is set before the adapters exist because it depends only on
                        // list sizes.
                        updateSectionVisibility();
                        bannerAdapter = new BannerAdapter(
                                getActivity(),
                                HomeFragment.this.banners, musicController);
                        bannerPager.setAdapter(bannerAdapter);

                        // With more than two banners the pager opens on index 1, so there is a
                        // page before and after it; e.g. with 3 banners it starts on the middle
                        // one.
                        if (bannerAdapter.getCount() > 2) {
                            bannerPager.setCurrentItem(1);
                        }

                        artistAdapter2 = new ArtistHomeAdapter(HomeFragment.this.artists);
                        artistList.setAdapter(artistAdapter2);

                        countryAdapter = new CountryHomeAdapter(HomeFragment.this.countries);
                        countryList.setAdapter(countryAdapter);

                        // Passes the field genres directly, the same list the other lines reach
                        // through HomeFragment.this.
                        genreAdapter = new GenreHomeAdapter(genres);
                        genresList.setAdapter(genreAdapter);

                        // The last argument "online" is passed to the adapter as given; a tap's
                        // position indexes trendingSongs.
                        trendingAdapter = new TrendingAdapter(getActivity(), trendingSongs, new ItemClickListener() {
                            @Override
                            public void onClick(int position) {
                                if (musicController.isNetworkAvailable()) {
                                    // Sets AppConfig.queueEnabled to true and keeps that value,
                                    // which is copied into AppConfig.queueActive only when the
                                    // queue is rebuilt.
                                    Boolean queueActive = AppConfig.queueEnabled = true;
                                    currentSection = "trend";
                                    // The queue is rebuilt only when the user switches sections.
                                    // Tapping trending item 3 and then item 5 keeps the same queue
                                    // and only moves playPosition from 3 to 5. Tapping a recent
                                    // song afterwards replaces the queue with recentSongs.
                                    if (!AppConfig.queueSource.equals(currentSection)) {
                                        AppConfig.playQueue.clear();
                                        AppConfig.playQueue.addAll(trendingSongs);
                                        AppConfig.queueSource = currentSection;
                                        AppConfig.queueActive = queueActive;
                                    }
                                    AppConfig.playPosition = position;
                                    musicController.openItem(position, getString(R.string.songs));
                                } else {
                                    // Offline: a toast is shown and the queue, position and
                                    // section stay unchanged.
                                    Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                }
                            }

                            // Required by ItemClickListener; the trending list does nothing on
                            // update.
                            @Override
                            public void onUpdate() {

                            }
                        }, "online");
                        songsList.setAdapter(trendingAdapter);

                        // Recent rows use their own adapter; a tap's position indexes recentSongs.
                        recentAdapter = new RecentSongsAdapter(getActivity(), recentSongs, new ItemClickListener() {
                            @Override
                            public void onClick(int position) {
                                if (musicController.isNetworkAvailable()) {
                                    currentSection = "recent";
                                    Boolean queueActive = AppConfig.queueEnabled = true;
                                    // This follows the same rule as the trending list: the queue
                                    // is replaced only when queueSource differs from "recent", and
                                    // the position is always updated.
                                    if (!AppConfig.queueSource.equals(currentSection)) {
                                        AppConfig.playQueue.clear();
                                        AppConfig.playQueue.addAll(recentSongs);
                                        AppConfig.queueSource = currentSection;
                                        AppConfig.queueActive = queueActive;
                                    }
                                    AppConfig.playPosition = position;
                                    // The recent action starts the same PlayerService play action
                                    // as the trending one.
                                    musicController.openItem(position, getString(R.string.recent));
                                } else {
                                    // Offline: same toast as the trending list, and the play state
                                    // is untouched.
                                    Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onUpdate() {

                            }
                        });
                        recentList.setAdapter(recentAdapter);

                        albumAdapter = new AlbumAdapter2(HomeFragment.this.albums);
                        albumsList.setAdapter(albumAdapter);

                        playlistAdapter = new AlbumsAdapter(HomeFragment.this.playlists);
                        playlistList.setAdapter(playlistAdapter);

                        appsAdapter = new AppHomeAdapter(apps);
                        appsList.setAdapter(appsAdapter);

                        // Sections become visible only after every adapter has been attached.
                        homeLayout.setVisibility(View.VISIBLE);
                        errorMessage = getString(R.string.err_no_artist_found);

                    } else {
                        // On failure homeLayout stays hidden and emptyLayout stays gone, so only
                        // the error text field changes.
                        errorMessage = getString(R.string.err_server);
                    }
                    // The spinner is hidden for both success and failure.
                    progressBar.setVisibility(View.GONE);
                }
            }, musicController.buildRequest("home", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", AppConfig.user.getId(), "", null));
            // Starts the request; the listener above does the rest when results arrive.
            homeLoader.execute();
        }
    }

    /**
     * Hides a section when its list is too small: recent needs at least 3 songs, every other
     * section only needs one item; e.g. 2 recent songs hide the recent row while 1 artist keeps
     * the artist row.
     */
    private void updateSectionVisibility() {
        recentLayout.setVisibility(recentSongs.size() < 3 ? View.GONE : View.VISIBLE);
        trendingLayout.setVisibility(trendingSongs.size() == 0 ? View.GONE : View.VISIBLE);
        artistLayout.setVisibility(artists.size() == 0 ? View.GONE : View.VISIBLE);
        countryLayout.setVisibility(countries.size() == 0 ? View.GONE : View.VISIBLE);
        genresLayout.setVisibility(genres.size() == 0 ? View.GONE : View.VISIBLE);
        albumsLayout.setVisibility(albums.size() == 0 ? View.GONE : View.VISIBLE);
        appsLayout.setVisibility(apps.size() == 0 ? View.GONE : View.VISIBLE);
        try {
            // The refresh runs 2 seconds later, after the callback has assigned trendingAdapter
            // further down, so it reaches the adapter created in the same load. Handler() binds to
            // the calling thread's Looper and throws if there is none.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    trendingAdapter.notifyDataSetChanged();
                }
            }, 2000);
        } catch (Exception e) {
            // A failure to schedule the refresh is printed and skipped; the sections' visibility
            // is already set.
            e.printStackTrace();
        }
    }
}
