/*
 * Lists the playlists kept in local storage in a two-column grid, with null entries marking
 * full-width native ad slots. onCreateView reads the stored playlists once, builds the adapter and
 * starts ad loading. The add dialog saves a new name and replaces the shown list with the list the
 * store returns. playlists is the list the adapter shows, while newPlaylists collects the loaded
 * playlists without slots and is used only by appendPlaylists.
 */
package app.ui.browse;

import android.app.Dialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.lanvolia.romantic.SongByMyPlaylistActivity;
import com.lanvolia.utils.ApiClient;
import com.lanvolia.utils.AppConfig;
import com.lanvolia.utils.DownloadStore;

import app.ui.model.Playlist;
import app.ui.adapter.PlaylistAdapter2;
import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemClickListener2;

import java.util.ArrayList;

public class MyPlaylistFragment extends Fragment{

    private RecyclerView playlistView;
    private FrameLayout emptyView;
    private PlaylistAdapter2 playlistAdapter;
    private ApiClient songController;

    private ArrayList<Playlist> playlists;
    private ArrayList<Playlist> newPlaylists;

    private Button addButton;

    private DownloadStore playlistManager;
    private SearchView searchView;

    private NativeAdsManager adsManager;

    // a null entry in the list marks a native ad slot
    private void appendPlaylists(ArrayList<Playlist> arrayList) {
        // Added before the loop, so the last-item test below already sees the whole batch.
        newPlaylists.addAll(arrayList);

        for(int i=0; i<arrayList.size(); i++){
            playlists.add(arrayList.get(i));

            if(AppConfig.nativeAdsEnabled) {
                // n is the index of the last slot, or -1 before any. With nativeAdInterval 4 and
                // eight playlists, the 4th brings the count to 4 and a slot goes in at index 4;
                // after the 8th the count is 4 again, but it is the last item, so the list ends as
                // p1 to p4, slot, p5 to p8, nine entries in all.
                int n = playlists.lastIndexOf(null);
                // The modulo throws if nativeAdInterval is 0.
                // All stored playlists come in one list, so no slot follows its last one.
                if((playlists.size()-(n+1))%(AppConfig.nativeAdInterval)==0 && ((arrayList.size()-1)!=i || newPlaylists.size()!=arrayList.size()))
                    playlists.add(null);
            }
        }
    }

    /**
     * Requests five native ads when ads are enabled. On the "admob" network each loaded ad goes to
     * the adapter as it arrives; otherwise a NativeAdsManager is handed over once its batch loads.
     * Failures are ignored.
     */
    private void loadAds(){
        if(AppConfig.nativeAdsEnabled) {
            if(AppConfig.adNetwork.equals("admob")) {
                AdLoader.Builder builder = new AdLoader.Builder(getActivity(),AppConfig.nativeAdId);

                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ads) {
                        playlistAdapter.addAdmobAd(ads);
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
                        playlistAdapter.setAdsManager(adsManager);
                    }
                    public void onAdError(AdError error) {

                    }
                });

                adsManager.loadAds();
            }
        }
    }

    /**
     * Shows an untitled dialog that asks for a playlist name; a blank or whitespace-only name
     * leaves the dialog open and saves nothing.
     */
    private void showAddPlaylistDialog(){
        final InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.layout_dialog_add_playlist);

        final EditText nameEditText = (EditText)dialog.findViewById(R.id.et_dialog_addplay);
        ImageView close = (ImageView) dialog.findViewById(R.id.iv_addplay_close);

        Button addButton = (Button)dialog.findViewById(R.id.button_addplay_add);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!nameEditText.getText().toString().trim().isEmpty()) {
                    // The shown list is replaced with the store's returned list as it is;
                    // appendPlaylists is not used here, so no ad slots are inserted after an add.
                    playlists.clear();
                    // The untrimmed text is what gets saved; trimming only serves the emptiness
                    // test above.
                    playlists.addAll(playlistManager.addPlaylist(nameEditText.getText().toString(),true));
                    Toast.makeText(getActivity(),getString(R.string.playlist_added),Toast.LENGTH_SHORT).show();
                    playlistAdapter.notifyDataSetChanged();
                    showEmptyState();
                    dialog.dismiss();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.windowAnimations = R.style.DialogAnimation;

		dialog.show();
        // The width is set after show so that the dialog spans the full width of the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Posted so that the keyboard is requested after the dialog has been shown.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(nameEditText, 0);
                nameEditText.requestFocus();
            }
        });
    }

    private void showEmptyState(){
        if(playlists.size()>0){
            emptyView.setVisibility(View.GONE);
            playlistView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            playlistView.setVisibility(View.GONE);
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View emptyStateView = inflater.inflate(R.layout.layout_err_nodata, null);

            ((TextView)emptyStateView.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_playlist_found));
            // There is nothing to retry in local storage, so the try button is hidden.
            emptyStateView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);

            emptyView.addView(emptyStateView);
        }
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Filters only while the search view is expanded; returning true marks the change as
            // handled.
            if(playlistAdapter!=null && !searchView.isIconified()){
                playlistAdapter.getFilter().filter(query);
                playlistAdapter.notifyDataSetChanged();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_my_playlist,container,false);

        playlistManager = new DownloadStore(getActivity());
        // This client's listener opens SongByMyPlaylistActivity, passing the adapter item at the
        // given position as the "item" extra.
        songController = new ApiClient(getActivity(), new ItemClickListener2() {
            @Override
            public void onClick(int position,String attr) {
                Intent i = new Intent(getActivity(), SongByMyPlaylistActivity.class);
                i.putExtra("item",playlistAdapter.getItem(position));
                startActivity(i);
            }
        });

        playlists = new ArrayList<>();
        newPlaylists = new ArrayList<>();

        // Stored playlists are read only here; after this, the shown list changes only through the
        // add dialog.
        appendPlaylists(playlistManager.loadPlaylists(true));

        addButton = (Button)v.findViewById(R.id.button_add_myplaylist);
        emptyView = (FrameLayout) v.findViewById(R.id.fl_empty); 
        playlistView = (RecyclerView)v.findViewById(R.id.rv_myplaylist);


        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
       
        // ad rows (view type 1000 and above) span the full width
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Rows with a view type of 1000 or above take both columns, and every other row
                // takes one. The lookup reads playlistAdapter, which is assigned further down,
                // before the grid's first layout.
                return (playlistAdapter.getItemViewType(i) >= 1000 ? layoutManager.getSpanCount() : 1);
            }
        });
        
        playlistView.setLayoutManager(layoutManager);


        playlistView.setItemAnimator(new DefaultItemAnimator());

        playlistView.setHasFixedSize(true);
        playlistView.setNestedScrollingEnabled(false);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPlaylistDialog();
            }
        });
        
        playlistAdapter = new PlaylistAdapter2(getActivity(),playlists,new ItemClickListener(){
            @Override
            public void onClick(int position){
                songController.openItem(position,"");
            }

            @Override
            public void onUpdate(){
                // Called back by the adapter to recheck whether the empty message should show.
                showEmptyState();
            }
        },true);
        loadAds();

        playlistView.setAdapter(playlistAdapter);
        showEmptyState();
        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onDestroy(){
        // Releases the AdMob ads that the adapter holds.
        if(playlistAdapter!=null)
            playlistAdapter.destroyAdmobAds();
        super.onDestroy();
    }
}
