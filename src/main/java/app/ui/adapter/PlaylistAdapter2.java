package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lanvolia.romantic.R;
import com.lanvolia.utils.DownloadStore;

import app.ui.listener.ItemClickListener;
import app.ui.model.Playlist;

import java.util.ArrayList;

/**
 * The user's own playlists (DownloadStore) in the "My playlists" grid. A null entry is a native-ad
 * slot (view type 1000), an empty space while no ad has arrived. A tap on a playlist goes to the
 * listener; its delete button removes it from the store and the grid and then tells the listener.
 */
public class PlaylistAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_AD = 1000;

    private ArrayList<Playlist> allPlaylists;
    // The playlists on screen: allPlaylists itself, or the ones matching the search.
    private ArrayList<Playlist> playlists;
    private ItemClickListener listener;
    private DownloadStore store;
    private ArrayList<UnifiedNativeAd> admobAds = new ArrayList<>();
    private NativeAdsManager adsManager;

    // online is the kind of the playlists listed (DownloadStore); deleting goes by id alone.
    public PlaylistAdapter2(Context context, ArrayList<Playlist> playlists, ItemClickListener listener, boolean online) {
        this.allPlaylists = playlists;
        this.playlists = playlists;
        this.listener = listener;
        this.store = new DownloadStore(context);
    }

    public void addAdmobAd(UnifiedNativeAd ad) {
        admobAds.add(ad);
    }

    public void setAdsManager(NativeAdsManager adsManager) {
        this.adsManager = adsManager;
    }

    public void destroyAdmobAds() {
        admobAds.clear();
    }

    public Playlist getItem(int position) {
        return playlists.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return playlists.get(position) == null ? TYPE_AD : 0;
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_AD) {
            return new RecyclerView.ViewHolder(new FrameLayout(viewGroup.getContext())) {
            };
        }
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_my_playlist, viewGroup, false);
        return new PlaylistHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof PlaylistHolder)) {
            return;
        }
        final PlaylistHolder holder = (PlaylistHolder) viewHolder;
        holder.nameView.setText(playlists.get(position).getName());
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(holder.getAdapterPosition());
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Playlist playlist = playlists.get(holder.getAdapterPosition());
                store.removePlaylist(playlist.getId());
                allPlaylists.remove(playlist);
                playlists.remove(playlist);
                notifyDataSetChanged();
                listener.onUpdate();
            }
        });
    }

    // Matches the query in the playlist names, case-insensitive; an empty query shows them all.
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String query = constraint.toString().toLowerCase();
                ArrayList<Playlist> matches = new ArrayList<>();
                for (Playlist playlist : allPlaylists) {
                    if (playlist != null && playlist.getName().toLowerCase().contains(query)) {
                        matches.add(playlist);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = query.isEmpty() ? allPlaylists : matches;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                playlists = (ArrayList<Playlist>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    class PlaylistHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView deleteView;

        PlaylistHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_myplaylist_name);
            deleteView = view.findViewById(R.id.tv_myplaylist_delete);
        }
    }
}
