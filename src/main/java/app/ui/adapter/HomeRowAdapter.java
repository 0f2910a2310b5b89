/*
 * Binds a list of named items to rows whose layout and view ids each subclass supplies, so one
 * class serves several home rows. onCreateViewHolder inflates the given layout and looks up the
 * two ids once per holder; onBindViewHolder then sets the name and loads the image with Picasso.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lanvolia.romantic.R;
import com.squareup.picasso.Picasso;

import app.ui.model.NamedItem;

import java.util.ArrayList;

/**
 * The part Home's rows share: picture and name of each entry; taps are caught by the list's touch listener.
 */
abstract class HomeRowAdapter<T extends NamedItem> extends RecyclerView.Adapter<HomeRowAdapter.ItemHolder> {

    /**
     * The caller's list is held by reference, so changes to it show only after the caller notifies
     * the adapter.
     */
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
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
        return new ItemHolder(itemView, artId, nameId);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {

        RoundedImageView artView;
        TextView nameView;

        ItemHolder(View view, int artId, int nameId) {
            super(view);
            this.artView = view.findViewById(artId);
            // artId must name a RoundedImageView and nameId a TextView in the layout; a missing id
            // leaves the field null, and binding then fails.
            this.nameView = view.findViewById(nameId);
        }
    }
}
