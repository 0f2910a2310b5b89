package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lanvolia.romantic.R;
import com.squareup.picasso.Picasso;

import app.ui.model.Artist;

import java.util.ArrayList;

/**
 * Home's artist row: picture and name of each artist; taps are caught by the list's touch listener.
 */
public class ArtistHomeAdapter extends RecyclerView.Adapter<ArtistHomeAdapter.ItemHolder> {

    private ArrayList<Artist> items;

    public ArtistHomeAdapter(ArrayList<Artist> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.nameView.setText(items.get(position).getName());
        Picasso.get().load(items.get(position).getImage()).placeholder(R.drawable.placeholder_song).into(holder.artView);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_artist_home, viewGroup, false);
        return new ItemHolder(itemView);
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        RoundedImageView artView;
        TextView nameView;

        ItemHolder(View view) {
            super(view);
            this.artView = (RoundedImageView) view.findViewById(R.id.iv_artist);
            this.nameView = (TextView) view.findViewById(R.id.tv_artist_name);
        }
    }
}
