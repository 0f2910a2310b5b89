package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lanvolia.romantic.R;
import com.squareup.picasso.Picasso;

import app.ui.model.App;

import java.util.ArrayList;

/**
 * Home's app row: icon and name of each app; taps are caught by the list's touch listener.
 */
public class AlbumsHomeAdapter extends RecyclerView.Adapter<AlbumsHomeAdapter.ItemHolder> {

    private ArrayList<App> items;

    public AlbumsHomeAdapter(ArrayList<App> items) {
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
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_albums_home, viewGroup, false);
        return new ItemHolder(itemView);
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        RoundedImageView artView;
        TextView nameView;

        ItemHolder(View view) {
            super(view);
            this.artView = (RoundedImageView) view.findViewById(R.id.iv_albums);
            this.nameView = (TextView) view.findViewById(R.id.tv_album_name);
        }
    }
}
