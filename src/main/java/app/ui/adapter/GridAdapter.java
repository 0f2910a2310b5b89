/*
 * Serves RecyclerView grids of named items from two lists: allItems, the caller's list that
 * searches scan, and items, the list on screen, which starts as the same object and is replaced by
 * filter results. Positions in items map straight to rows, with one extra row at the end while
 * footerShown is set. hideFooterRow, both ad keepers and the filter's publish step call
 * notifyDataSetChanged so the grid redraws.
 */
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
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.ui.model.NamedItem;
import java.util.Locale;

/**
 * The part the browse grids share. A null entry of the list is a native-ad slot: a full-width row of
 * view type VIEW_AD; the ad networks deliver no ad in this build, so a slot stays an empty row. A
 * paged grid ends with a loading row until its screen hides it at the end of the list. A name
 * search shows a copy of the matching entries; with no search text the screen's own list is shown.
 */
abstract class GridAdapter<T extends NamedItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final int VIEW_ITEM = 0;
    static final int VIEW_FOOTER = 1;
    static final int VIEW_AD = 1000;

    private final Context context;
    private final ArrayList<T> allItems;
    /**
     * Package-visible; it is the same object as allItems until a non-empty search publishes its
     * matches, after which changes to one list no longer show in the other.
     */
    ArrayList<T> items;
    private boolean footerShown;
    private final ArrayList<UnifiedNativeAd> admobAds = new ArrayList<>();
    private NativeAdsManager adsManager;

    GridAdapter(Context context, ArrayList<T> items, boolean paged) {
        this.context = context;
        this.allItems = items;
        this.items = items;
        // A paged grid starts with its loading row shown; nothing turns it back on once it is
        // hidden.
        this.footerShown = paged;
    }

    T itemAt(int position) {
        return items.get(position);
    }

    boolean isFooterRow(int position) {
        // The footer sits one past the last entry: with 6 entries and the flag set, position 6 is
        // the footer and getItemCount returns 7.
        return footerShown && position == items.size();
    }

    void hideFooterRow() {
        footerShown = false;
        notifyDataSetChanged();
    }

    void keepAdmobAd(UnifiedNativeAd ad) {
        admobAds.add(ad);
        notifyDataSetChanged();
    }

    void keepAdsManager(NativeAdsManager adsManager) {
        this.adsManager = adsManager;
        notifyDataSetChanged();
    }

    void dropAds() {
        admobAds.clear();
        adsManager = null;
    }

    Filter nameFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both the query and the names are lowered with Locale.ROOT, so matching ignores
                // case independently of the device's language.
                String query = constraint.toString().toLowerCase(Locale.ROOT);
                ArrayList<T> matches = new ArrayList<>();
                // Iterates over a copy of allItems, because performFiltering runs on a worker
                // thread and the loop must not walk the live list.
                for (T item : new ArrayList<>(allItems)) {
                    // Null entries are ad slots, so search results never contain ad rows.
                    if (item != null && item.getName().toLowerCase(Locale.ROOT).contains(query)) {
                        matches.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                // An empty query returns allItems itself rather than the matches, which would be
                // the same entries minus the ad slots.
                results.values = query.length() == 0 ? allItems : matches;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread and swaps the shown list; positions taken before the
                // search no longer line up.
                items = (ArrayList<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return items.size() + (footerShown ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterRow(position)) {
            return VIEW_FOOTER;
        }
        // The footer check comes first because position items.size() has no entry to read.
        return items.get(position) == null ? VIEW_AD : VIEW_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == VIEW_ITEM) {
            return new ItemHolder(inflater.inflate(R.layout.layout_grid_item, parent, false));
        }
        View row = viewType == VIEW_FOOTER ? inflater.inflate(R.layout.layout_loading_footer, parent, false)
                : new FrameLayout(context);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only item rows are bound; footer and ad rows keep the views they were created with.
        if (holder instanceof ItemHolder) {
            T item = items.get(position);
            ((ItemHolder) holder).nameView.setText(item.getName());
            Picasso.get().load(item.getImage()).placeholder(R.drawable.placeholder_song).into(((ItemHolder) holder).artView);
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {

        RoundedImageView artView;
        TextView nameView;

        ItemHolder(View view) {
            super(view);
            artView = view.findViewById(R.id.iv_grid);
            nameView = view.findViewById(R.id.tv_grid_name);
        }
    }
}
