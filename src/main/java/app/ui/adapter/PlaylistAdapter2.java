package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lanvolia.romantic.R;
import com.lanvolia.utils.DownloadStore;

import app.ui.listener.ItemClickListener;
import app.ui.model.Playlist;

import java.util.ArrayList;

/**
 * The grid of the user's own playlists (DownloadStore), with ad slots and a name search. A tap on a
 * playlist goes to the listener; its delete button removes the playlist from the store and the grid
 * and then tells the listener, so the screen can show its empty state.
 */
public class PlaylistAdapter2 extends GridAdapter<Playlist> {

    private final ArrayList<Playlist> allPlaylists;
    private final ItemClickListener listener;
    private final DownloadStore store;

    // online is the kind of the playlists listed (DownloadStore); deleting goes by id alone.
    public PlaylistAdapter2(Context context, ArrayList<Playlist> playlists, ItemClickListener listener, boolean online) {
        // Not paged, so this grid never has a loading row.
        super(context, playlists, false);
        this.allPlaylists = playlists;
        this.listener = listener;
        this.store = new DownloadStore(context);
    }

    public Playlist getItem(int position) {
        return itemAt(position);
    }

    public Filter getFilter() {
        return nameFilter();
    }

    public void addAdmobAd(UnifiedNativeAd ad) {
        keepAdmobAd(ad);
    }

    public void setAdsManager(NativeAdsManager adsManager) {
        keepAdsManager(adsManager);
    }

    public void destroyAdmobAds() {
        dropAds();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != VIEW_ITEM) {
            return super.onCreateViewHolder(parent, viewType);
        }
        // layout_my_playlist must carry iv_grid and tv_grid_name, which the shared bind fills,
        // plus the delete button.
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_my_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The shared bind sets the name and picture first; ad rows stop right after it.
        super.onBindViewHolder(holder, position);
        if (!(holder instanceof ItemHolder)) {
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, because deletes shift the rows after they were
                // bound.
                listener.onClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.findViewById(R.id.tv_myplaylist_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Playlist playlist = itemAt(holder.getAdapterPosition());
                // Removed from the store first, then from both the full list and the shown list,
                // so an active search stays in step.
                store.removePlaylist(playlist.getId());
                allPlaylists.remove(playlist);
                items.remove(playlist);
                notifyDataSetChanged();
                // The listener is told after the grid is redrawn, so the screen sees the new
                // count.
                listener.onUpdate();
            }
        });
    }
}
