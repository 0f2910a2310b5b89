package app.ui.adapter;

import com.lanvolia.romantic.R;

import app.ui.model.App;

import java.util.ArrayList;

/**
 * Home's app row: icon and name of each app.
 */
public class AppHomeAdapter extends HomeRowAdapter<App> {

    public AppHomeAdapter(ArrayList<App> items) {
        super(items, R.layout.layout_albums_home, R.id.iv_albums, R.id.tv_album_name);
    }
}
