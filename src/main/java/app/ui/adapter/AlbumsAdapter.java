/*
 * Shows a list of Playlist2 items as album tiles, each with a bold name and a cover image.
 * RecyclerView calls onCreateViewHolder to inflate a tile, and AlbumHolder finds its two views
 * once. onBindViewHolder then fills the tile for a row. The adapter reads the list it was given
 * and never changes it.
 */
package app.ui.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lanvolia.romantic.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.ui.model.Playlist2;

import java.util.ArrayList;

public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.AlbumHolder> {

    private ArrayList<Playlist2> albums;

    public AlbumsAdapter(ArrayList<Playlist2> albums) {
        this.albums = albums;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final AlbumHolder holder, final int position) {
        // The bold style is set again on every bind and keeps the view's current typeface family.
        holder.titleView.setTypeface(holder.titleView.getTypeface(), Typeface.BOLD);
        holder.titleView.setText(albums.get(position).getName());

        // Picasso loads the image address asynchronously into the tile and shows the placeholder
        // until it arrives.
        RequestCreator req = Picasso.get().load(albums.get(position).getImage());
        req.placeholder(R.drawable.placeholder_song);
        req.into(holder.artView);
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_albums_home, viewGroup, false);
        return new AlbumHolder(itemView);
    }

    class AlbumHolder extends RecyclerView.ViewHolder {

        RoundedImageView artView;
        TextView titleView;

        AlbumHolder(View view) {
            super(view);
            this.artView = (RoundedImageView) view.findViewById(R.id.iv_albums);
            this.titleView = (TextView) view.findViewById(R.id.tv_album_name);

        }
    }
}
