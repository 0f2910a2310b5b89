/*
 * Shows the latest songs as an endlessly scrolling list, loading one page at a time through
 * LatestSongsTask and putting null entries where native ads go. Each answer reaches the listener
 * built in loadSongs, which appends to two lists: songs, the rows with ad slots, and newSongs, the
 * songs alone. When AppConfig's shared play queue was built from this list (queueSource equals
 * "lat"), new pages are also merged into that queue and a Playlist event is posted on the bus. The
 * loading and forceRefresh flags let only one request run at a time, and make later pages refresh
 * the existing adapter instead of building a new one.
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

import app.ui.model.Album;
import app.ui.model.Playlist;
import app.ui.model.Song;
import app.ui.adapter.TrendingAdapter;
import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemClickListener2;
import app.ui.listener.SongsListener;
import app.ui.task.LatestSongsTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LatestFragment2 extends Fragment{
    
    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private FrameLayout emptyView;
    private TrendingAdapter songAdapter;
    private NativeAdsManager adsManager;

    private ApiClient songController;

    /**
     * Rows handed to the adapter, including null ad slots; newSongs holds the same songs without
     * slots and is what queue offsets and queue copies are taken from.
     */
    private ArrayList<Song> songs;
    private ArrayList<Song> newSongs;

    /**
     * True until an answer contains a song already in the play queue, or arrives while the queue
     * belongs to another source; only while it is true are new songs inserted near the top of the
     * queue.
     */
    private Boolean firstPage;
    private String errorMessage;
    /**
     * Set when a page comes back empty; from then on the scroll listener requests nothing more.
     */
    private Boolean noSongsFound=false;
    /**
     * False until the first scroll-triggered load; while false, setupAdapter builds a new adapter,
     * and afterwards it only notifies the existing one.
     */
    private Boolean forceRefresh=false;

    /**
     * Compared with AppConfig.queueSource to tell whether the play queue was filled from this
     * list.
     */
    private String sortKey="lat";
    /**
     * Next page to request; it only advances after a successful non-empty answer, so errors and
     * retries ask for the same page again.
     */
    private int page = 1;
    private Boolean loading=false;

    private SearchView searchView;
    /**
     * Set once a later page has added at least one song that was not yet queued; after that, later
     * pages are appended to the queue whole, without the isInQueue check.
     */
    private Boolean playlistFilled = false;

    public LatestFragment2(){
        firstPage=true;
    }
    /**
     * Requests the current page, or shows the no-connection state when the network is down. The
     * listener's onEnd does nothing once the fragment is detached; otherwise it shows an
     * unauthorized-access dialog (status "1" with error code "-1"), an empty or server-error
     * state, or new rows.
     */
    private void loadSongs(){
        if(songController.isNetworkAvailable()){
            SongsListener listener = new SongsListener(){
                @Override
                public void onEnd(String status, String error_code,String message,ArrayList<Song> arrayList,int total){
                    if(getActivity()!=null){
                        if(status.equals("1")){
                            if(error_code.equals("-1")) {
                                songController.showErrorDialog(getString(R.string.error_unauth_access),message);
                            } else {
                                if(arrayList.size()!=0){
                                    // The queue came from this list, so the page is also merged
                                    // into AppConfig.playQueue.
                                    if(AppConfig.queueSource.equals(sortKey)){
                                        if(firstPage){
                                            // insert the new songs into the play queue until one is already there
                                            for(int i=0; i<arrayList.size(); i++){
                                                if(songController.isInQueue(arrayList.get(i).getId())){
                                                    firstPage=false;
                                                    break;
                                                } else {
                                                    // Songs go in just after the ones already listed
                                                    // here. playPosition moves up by one each time, so it
                                                    // keeps pointing at the same queued song.
                                                    AppConfig.playQueue.add(newSongs.size()+i,arrayList.get(i));
                                                    AppConfig.playPosition++;
                                                }
                                            }
                                            // Called only after the insert loop, because the
                                            // insert offset uses newSongs.size() from before this
                                            // page is added.
                                            appendSongs(arrayList,total);
                                            try {
                                                // Posted after the queue has changed so bus
                                                // subscribers can react; any exception from posting
                                                // is printed and ignored.
                                                BusManager.getBus().post(new Playlist("","",null));
                                            } catch(Exception e){e.printStackTrace();}
                                        } else {
                                            appendSongs(arrayList,total);
                                            // songs also counts ad slots, so with ads enabled this
                                            // test compares the queue with more than the number of
                                            // songs listed.
                                            if(AppConfig.playQueue.size()<=songs.size()){
                                                if(!playlistFilled){
                                                    for(int i=0; i<arrayList.size(); i++){
                                                        if(!songController.isInQueue(arrayList.get(i).getId())){
                                                            AppConfig.playQueue.add(arrayList.get(i));
                                                            playlistFilled = true;
                                                        }
                                                    }
                                                } else {
                                                    AppConfig.playQueue.addAll(arrayList);
                                                }

                                                try {
                                                    BusManager.getBus().post(new Playlist("","",null));
                                                } catch(Exception e){e.printStackTrace();}                                            }
                                        }

                                    } else {
                                        // The queue belongs to another list, so firstPage is
                                        // cleared and later pages never take the insert path, even
                                        // if the queue is switched to this list later.
                                        firstPage=false;
                                        appendSongs(arrayList,total);
                                    }

                                    page++;
                                    // Once scrolling has started, forceRefresh is true and this
                                    // only notifies the adapter of the appended rows.
                                    setupAdapter();
                                } else {
                                    // An empty page ends paging, because noSongsFound blocks
                                    // further scroll loads; showEmptyState shows the message only
                                    // when no rows exist yet.
                                    noSongsFound=true;
                                    errorMessage = getString(R.string.err_no_songs_found);
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }

                        // Reset on every finished answer so the scroll listener can ask for the
                        // next page. The no-network path resets it too.
                        progressBar.setVisibility(View.GONE);
                        loading=false;
                    }
                }

                @Override
                public void onStart(){
                    if(songs.size()==0){
                        songs.clear();
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            };
            new LatestSongsTask(listener,songController.buildRequest("latest",page,"","","","","","","","","","","","",
            "",AppConfig.user.getId(),"",null)).execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            // Reset here as well, since no answer will arrive to reset it.
            loading=false;
        }

    }

    // a null entry in the list marks a native ad slot
    private void appendSongs(ArrayList<Song> arrayList, int total) {
        // newSongs grows first, so it already includes this whole page when the test below
        // compares it with total.
        newSongs.addAll(arrayList);

        for(int i=0; i<arrayList.size(); i++){
            songs.add(arrayList.get(i));

            if(AppConfig.nativeAdsEnabled) {
                // n is the index of the last ad slot, or -1 before any, so songs.size()-(n+1)
                // counts the songs added since that slot. With nativeAdInterval 3 and an empty
                // list, songs 1 and 2 leave remainders 1 and 2, song 3 leaves 0 and a slot goes in
                // at index 3; songs 4 to 6 then count 1 to 3 and a slot follows song 6.
                int n = songs.lastIndexOf(null);
                // The second test skips a slot only after the very last song: when i is the page's
                // final item and newSongs, which already holds this page, has reached total.
                if((songs.size()-(n+1))%(AppConfig.nativeAdInterval)==0 && ((arrayList.size()-1)!=i || newSongs.size()!=total))
                    songs.add(null);
            }
        }
    }

    /**
     * Requests five native ads for the adapter's null slots when ads are enabled. On the "admob"
     * network each loaded ad is handed to the adapter as it arrives; otherwise a NativeAdsManager
     * is handed over once its batch loads. Load failures are ignored.
     */
    private void loadAds(){
        if(AppConfig.nativeAdsEnabled) {
            if(AppConfig.adNetwork.equals("admob")) {
                AdLoader.Builder builder = new AdLoader.Builder(getActivity(),AppConfig.nativeAdId);
                
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ads) {
                        songAdapter.addAdmobAd(ads);
                    }
                });

                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int err) {

                    }
                });

                AdLoader adLoader = builder.build();
                adLoader.loadAds(new AdRequest.Builder().build(), 5);
            } else {
                adsManager = new NativeAdsManager(getActivity(), AppConfig.nativeAdId, 5);
                adsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        songAdapter.setAdsManager(adsManager);
                    }
                    public void onAdError(AdError error) {

                    }
                });

                adsManager.loadAds();
            }
        }
    }

    /**
     * On the first load, builds the adapter, starts ad loading for it and attaches it; after
     * forceRefresh it only redraws the shared songs list.
     */
    private void setupAdapter(){
        if(!forceRefresh){
            songAdapter = new TrendingAdapter(getActivity(), songs, new ItemClickListener() {
                @Override
                public void onClick(int position) {
                    // The adapter converts the tapped row, which may come after ad slots, into a
                    // position using newSongs; the local variable named page holds that position.
                    int page = songAdapter.getRealPosition(position,newSongs);
                    AppConfig.queueEnabled = true;
                    // The queue came from elsewhere, so it is replaced with this list's songs,
                    // without ad slots, and this list is marked as its source.
                    if(!AppConfig.queueSource.equals(sortKey)){
                        AppConfig.playQueue.clear();
                        AppConfig.playQueue.addAll(newSongs);
                        AppConfig.queueSource = sortKey;
                        AppConfig.queueActive = true;
                    } 

                    // Set in both branches, so tapping a song in a queue already taken from this
                    // list only moves the play position.
                    AppConfig.playPosition = page;
                    songController.openItem(page,"");
                }
                
                @Override
                public void onUpdate(){}
            },"online");
            loadAds();
            recyclerView.setAdapter(songAdapter);
            showEmptyState();
        } else {
            songAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // Registered only while started, paired with the unregister in onStop.
        BusManager.getBus().register(this);
    }

    @Override
    public void onStop(){
        BusManager.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Sticky Album events arrive on the main thread and serve only as a signal to redraw the rows.
     * Removing the event stops it from being delivered again at the next register. If no adapter
     * exists yet, the resulting exception is printed and ignored.
     */
    @Subscribe(sticky=true,threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album create){

        try {
            songAdapter.notifyDataSetChanged();
        } catch(Exception e){e.printStackTrace();}

        
        BusManager.getBus().removeStickyEvent(create);
    }

    /**
     * With rows present, shows the list. Otherwise picks an error layout by comparing errorMessage
     * with the three error strings, and wires its retry button to loadSongs, which asks for the
     * same page again.
     */
    public void showEmptyState(){
        if(songs.size()>0){
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();

            View v = null;

            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if(errorMessage.equals(getString(R.string.err_no_songs_found))){
                v = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if(errorMessage.equals(getString(R.string.err_internet_not_conn))){
               v = inflater.inflate(R.layout.layout_err_internet, null);
            } else if(errorMessage.equals(getString(R.string.err_server))){
                v = inflater.inflate(R.layout.layout_err_server, null);
            }

            ((TextView)v.findViewById(R.id.tv_empty_msg)).setText(errorMessage);

            View btnTry = v.findViewById(R.id.btn_empty_try);

            btnTry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSongs();
                }
            });

            emptyView.addView(v);
        }
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Filters only while the search view is expanded; returning true marks the change as
            // handled, while submit returns false and leaves it to the default handling.
            if(songAdapter!=null && !searchView.isIconified()){
                songAdapter.getFilter().filter(query);
                songAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so that items already in the menu do not remain beside the search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_latest, container, false);
        setHasOptionsMenu(true);

        
        // Its listener starts PlayerService with the play action whenever the client reports a
        // click.
        songController = new ApiClient(getActivity(),new ItemClickListener2() {
            @Override
            public void onClick(int position, String attr) {
                Intent myService = new Intent(getActivity(), PlayerService.class);
                myService.setAction("action.ACTION_PLAY");
                getActivity().startService(myService);
            }
        });

        songs = new ArrayList<>();
        newSongs = new ArrayList<>();

        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_latest);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_latest);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);


        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        emptyView = (FrameLayout) v.findViewById(R.id.fl_empty);

        // Setup endless scroll

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The listener's own page argument is ignored; the page field decides what is
                // fetched. loading is set here, before the deferred call, so further scroll events
                // do nothing until the answer arrives.
                if(!noSongsFound && !loading) {
                    loading = true;
                    // The zero-delay post makes loadSongs run after the current scroll callback
                    // returns; forceRefresh makes setupAdapter reuse the existing adapter.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            forceRefresh=true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });

        // First page: forceRefresh is still false, so its answer creates the adapter.
        loadSongs();

        return v;
    }

    @Override
    public void onDestroy(){
        // The adapter exists only after a first non-empty page, hence the null check.
        if(songAdapter!=null)
            songAdapter.destroyAdmobAds();
        super.onDestroy();
    }
}
