/*
 * Shows songs in a RecyclerView, each row with title, artist, duration and image, and searches
 * titles through a cached Filter. songs is what is shown and allSongs is what the search scans;
 * both start as the caller's list. A tap sets the app's online-play flag from type before handing
 * the adapter position to the listener, and getRealPosition turns that position into an index in
 * another song list by matching ids. The ad list and the manager are only stored; no row reads
 * them.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lanvolia.romantic.PlayerService;
import com.lanvolia.romantic.R;
import com.lanvolia.utils.AppConfig;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import app.ui.listener.ItemClickListener;
import app.ui.model.Song;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;

/**
 * A list of server songs that a title search can narrow. A null entry is a native-ad slot; the ad
 * networks deliver no ad in this build, so a slot stays an empty row. The playing song shows the
 * equalizer in place of its art.
 */
public class TrendingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_SONG = 0;
    private static final int VIEW_AD = 1;

    /**
     * Replaced wholesale by each published search; it is allSongs itself whenever the query is
     * empty.
     */
    private ArrayList<Song> songs;
    private ArrayList<Song> allSongs;
    private ItemClickListener listener;
    // "online" when the songs stream from the server.
    private String type;
    private Filter filter;
    private ArrayList<UnifiedNativeAd> admobAds = new ArrayList<>();
    private NativeAdsManager adsManager;

    public TrendingAdapter(Context context, ArrayList<Song> songs, ItemClickListener listener, String type) {
        this.songs = songs;
        this.allSongs = songs;
        this.listener = listener;
        this.type = type;
    }

    // Index in songList of the song shown at this adapter position (which counts ad slots).
    public int getRealPosition(int position, ArrayList<Song> songList) {
        // Reads the shown list, so position must be a song row; an ad slot's null entry has no id.
        String id = songs.get(position).getId();
        for (int i = 0; i < songList.size(); i++) {
            // Matching is by id, so duplicates in songList resolve to the first: a shown song with
            // id "x" that sits at index 1 of songList gives 1.
            if (songList.get(i).getId().equals(id)) {
                return i;
            }
        }
        // A song that is not in songList gives index 0, the first song.
        return 0;
    }

    public void addAdmobAd(UnifiedNativeAd ad) {
        // The ad is stored without redrawing the list.
        admobAds.add(ad);
    }

    public void setAdsManager(NativeAdsManager adsManager) {
        this.adsManager = adsManager;
    }

    public void destroyAdmobAds() {
        admobAds.clear();
    }

    public Filter getFilter() {
        // Built once and reused, so every call returns the same Filter.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Both the query and the titles are lowered with the default locale.
                    String query = constraint.toString().toLowerCase();
                    FilterResults results = new FilterResults();
                    if (query.length() > 0) {
                        ArrayList<Song> matches = new ArrayList<>();
                        for (Song song : allSongs) {
                            // Null ad slots are skipped, so search results hold songs only.
                            if (song != null && song.getTitle().toLowerCase().contains(query)) {
                                matches.add(song);
                            }
                        }
                        results.values = matches;
                        results.count = matches.size();
                    } else {
                        // An empty query restores the full list, ad slots included.
                        results.values = allSongs;
                        results.count = allSongs.size();
                    }
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the main thread; positions then refer to the filtered list, which
                    // getRealPosition maps back by id.
                    songs = (ArrayList<Song>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    @Override
    public int getItemViewType(int position) {
        return songs.get(position) == null ? VIEW_AD : VIEW_SONG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == VIEW_AD) {
            return new RecyclerView.ViewHolder(new FrameLayout(viewGroup.getContext())) {
            };
        }
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_songs, viewGroup, false);
        return new SongHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Ad rows have nothing to bind.
        if (!(viewHolder instanceof SongHolder)) {
            return;
        }
        final SongHolder holder = (SongHolder) viewHolder;
        Song song = songs.get(position);
        holder.titleView.setText(song.getTitle());
        holder.artistView.setText(song.getArtist());
        holder.durationView.setText(song.getDuration());
        Picasso.get().load(song.getImage()).placeholder(R.drawable.placeholder_song).into(holder.artView);

        // The equalizer replaces the art only on the row whose id matches the service's current
        // song, and only while it plays; the else branch resets recycled rows that showed it
        // before.
        if (PlayerService.isPlaying() && PlayerService.currentSong() != null
                && PlayerService.currentSong().getId().equals(song.getId())) {
            holder.artView.setVisibility(View.GONE);
            holder.equalizerView.setVisibility(View.VISIBLE);
            holder.equalizerView.animateBars();
        } else {
            holder.artView.setVisibility(View.VISIBLE);
            holder.equalizerView.setVisibility(View.GONE);
            holder.equalizerView.stopBars();
        }

        // The listener is rebuilt on every bind and reads the holder's adapter position at tap
        // time, not the position it was bound at.
        holder.songLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the listener is told, since playback reads it.
                AppConfig.isOnlinePlay = type.equals("online");
                listener.onClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Looks up the song row's views once per holder.
     */
    class SongHolder extends RecyclerView.ViewHolder {

        RelativeLayout songLayout;
        RoundedImageView artView;
        EqualizerView equalizerView;
        TextView titleView, artistView, durationView;

        SongHolder(View view) {
            super(view);
            this.songLayout = view.findViewById(R.id.ll_songlist);
            this.artView = view.findViewById(R.id.iv_songlist);
            this.equalizerView = view.findViewById(R.id.equalizer_view);
            this.titleView = view.findViewById(R.id.tv_songlist_name);
            this.artistView = view.findViewById(R.id.tv_songlist_art);
            this.durationView = view.findViewById(R.id.tv_songlist_duration);
        }
    }
}
