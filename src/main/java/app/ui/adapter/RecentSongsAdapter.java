/*
 * Shows songs as tiles with art, title and category, plus a menu button on each tile. Tapping the
 * art reports the tile's current position to the ItemClickListener. The menu button opens
 * showMoreMenu, which hides items according to AppConfig flags and hands the chosen action to
 * ApiClient or to the shared play queue. The list given to the constructor is read but not changed
 * here.
 */
package app.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lanvolia.romantic.R;
import com.lanvolia.utils.ApiClient;
import com.lanvolia.utils.AppConfig;
import com.lanvolia.utils.BusManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.ui.listener.ItemClickListener;
import app.ui.model.Playlist;
import app.ui.model.Song;

import java.util.ArrayList;

public class RecentSongsAdapter extends RecyclerView.Adapter<RecentSongsAdapter.RecentHolder> {

    private Context context;
    private ArrayList<Song> songs;
    private ItemClickListener listener;
    private ApiClient musicActions;

    public RecentSongsAdapter(Context context, ArrayList<Song> songs, ItemClickListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
        this.musicActions = new ApiClient(context);
    }

    /**
     * Builds the menu for the song at position; that position is fixed when the menu opens, not
     * when an item is chosen.
     */
    private void showMoreMenu(ImageView songMenu, final int position){
        PopupMenu popupMenu = new PopupMenu(context, songMenu);
        popupMenu.getMenuInflater().inflate(R.menu.popup_song, popupMenu.getMenu());

        // The queue item is shown only while online playback is active.
        if(!AppConfig.isOnlinePlay){
            popupMenu.getMenu().findItem(R.id.popup_add_queue).setVisible(false);
        }

        // Download is offered only when AppConfig allows downloads.
        if(!AppConfig.isDownloadEnabled){
            popupMenu.getMenu().findItem(R.id.popup_download).setVisible(false);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.popup_add_queue:
                        // Appends the song to the shared queue, posts a Playlist made from two
                        // empty strings and null on the bus, and confirms with a toast.
                        AppConfig.playQueue.add(songs.get(position));
                        BusManager.getBus().post(new Playlist("","",null));
                        Toast.makeText(context, context.getString(R.string.add_to_queue), Toast.LENGTH_SHORT).show();
                        return true;
                    case R.id.popup_add_song:
                        musicActions.openPlaylistDialog(songs.get(position), true);
                        return true;
                    case R.id.popup_download:
                        musicActions.downloadSong(songs.get(position));
                        return true;
                    case R.id.popup_share:
                        musicActions.shareSong(songs.get(position), true);
                        return true;
                    case R.id.popup_youtube:
                        // If no app can handle the search intent, startActivity throws
                        // ActivityNotFoundException and a toast is shown instead.
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEARCH);
                            intent.setPackage("com.google.android.youtube");
                            intent.putExtra("query", songs.get(position).getTitle());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            Toast.makeText(context, context.getString(R.string.youtube_not_installed), Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    // Ids not listed above are still reported as handled.
                    default:
                        return true;
                }
            }
        });
        popupMenu.show();

    }

    @Override
    public void onBindViewHolder(final RecentHolder holder, final int position) {
        holder.titleView.setText(songs.get(position).getTitle());
        holder.categoryView.setText(songs.get(position).getCategory());

        // Picasso loads the image asynchronously and shows the placeholder until it arrives.
        RequestCreator req = Picasso.get().load(songs.get(position).getImage());
        req.placeholder(R.drawable.placeholder_song);
        req.into(holder.artView);

        // Both click handlers read getAdapterPosition at tap time, so they act on the tile's
        // current position even if tiles moved after binding.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreMenu(holder.moreButton, holder.getAdapterPosition());
            }
        });

        holder.artView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public RecentHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_recent, viewGroup, false);
        return new RecentHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the four tile views, found once when the tile is inflated.
     */
    class RecentHolder extends RecyclerView.ViewHolder {

        RoundedImageView artView;
        ImageView moreButton;
        TextView titleView, categoryView;

        RecentHolder(View view) {
            super(view);
            this.artView = (RoundedImageView) view.findViewById(R.id.iv_recent);
            this.moreButton = (ImageView) view.findViewById(R.id.iv_recent_more);
            this.titleView = (TextView) view.findViewById(R.id.tv_recent_song);
            this.categoryView = (TextView) view.findViewById(R.id.tv_recent_cat);

        }
    }
}
