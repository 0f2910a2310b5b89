/*
 * Builds one page view per banner for a ViewPager, filling in its name and image and wiring a tap
 * to the ApiClient passed in. Each page is added to the container as it is made and removed when
 * the pager destroys it, so the pager's key objects are the page views themselves.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.lanvolia.romantic.R;
import com.lanvolia.utils.ApiClient;
import com.squareup.picasso.Picasso;

import app.ui.model.Banner;

import java.util.ArrayList;

/**
 * The home banner pages: picture and name of each banner. A tap hands the page to the screen's
 * ApiClient as a banner item, so the screen opens the banner's songs.
 */
public class BannerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<Banner> banners;
    private ApiClient itemOpener;

    public BannerAdapter(Context context, ArrayList<Banner> banners, ApiClient itemOpener) {
        this.context = context;
        this.banners = banners;
        this.itemOpener = itemOpener;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the inflated page view as its key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.layout_banner, container, false);
        ((TextView) page.findViewById(R.id.tv_banner_name)).setText(banners.get(position).getName());
        // The placeholder shows until Picasso has the banner image.
        Picasso.get().load(banners.get(position).getImage()).placeholder(R.drawable.placeholder_song)
                .into((ImageView) page.findViewById(R.id.iv_banner));
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured per page, so the tap reports this banner's index in the
                // list; the type string is the app's banner label.
                itemOpener.openItem(position, context.getString(R.string.banner));
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
