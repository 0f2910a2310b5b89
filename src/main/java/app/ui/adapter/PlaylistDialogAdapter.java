/*
 * Lists playlist names in a chooser and reports which one the user taps. Each row is a single text
 * view. Its click handler passes the holder's current adapter position to the ItemClickListener,
 * which is an index into the same list the adapter was given.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvolia.romantic.R;

import app.ui.listener.ItemClickListener;
import app.ui.model.Playlist;

import java.util.ArrayList;

public class PlaylistDialogAdapter extends RecyclerView.Adapter<PlaylistDialogAdapter.PlaylistHolder> {

    private ArrayList<Playlist> playlists;
    private ItemClickListener listener;

    public PlaylistDialogAdapter(ArrayList<Playlist> playlists, ItemClickListener listener){
        this.playlists = playlists;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final PlaylistHolder holder, final int position) {
        holder.titleView.setText(playlists.get(position).getName());
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the row is tapped rather than when it was bound, so it
                // stays correct if rows moved after binding.
                listener.onClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public PlaylistHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_playlist_dialog, viewGroup, false);
        return new PlaylistHolder(itemView);
    }

    class PlaylistHolder extends RecyclerView.ViewHolder{

        TextView titleView;

        PlaylistHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.textView_playlist_dialog);

        }
    }
}
