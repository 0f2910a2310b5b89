package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lanvolia.romantic.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The part Home's rows share: picture and name of each entry; taps are caught by the list's touch listener.
 */
abstract class HomeRowAdapter<T> extends RecyclerView.Adapter<HomeRowAdapter.ItemHolder> {

    private final ArrayList<T> items;
    private final int layout;
    private final int artId;
    private final int nameId;

    HomeRowAdapter(ArrayList<T> items, int layout, int artId, int nameId) {
        this.items = items;
        this.layout = layout;
        this.artId = artId;
        this.nameId = nameId;
    }

    abstract String nameOf(T item);

    abstract String imageOf(T item);

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.nameView.setText(nameOf(items.get(position)));
        Picasso.get().load(imageOf(items.get(position))).placeholder(R.drawable.placeholder_song).into(holder.artView);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
        return new ItemHolder(itemView, artId, nameId);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {

        RoundedImageView artView;
        TextView nameView;

        ItemHolder(View view, int artId, int nameId) {
            super(view);
            this.artView = (RoundedImageView) view.findViewById(artId);
            this.nameView = (TextView) view.findViewById(nameId);
        }
    }
}
