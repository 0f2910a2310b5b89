/*
 * Hosts the app's main screens behind a bottom navigation bar with four items and a centre button.
 * onCreateView builds the bar, shows the home screen at once and maps item indexes 0 to 3 to the
 * home, recently played, categories and latest screens, each shown through switchFragment. The
 * centre button opens the offline music activity instead. The bar is kept in a static field, which
 * onDestroyView clears.
 */
package app.ui.browse;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.irfaan008.irbottomnavigation.SpaceItem;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.SpaceOnClickListener;
import com.lanvolia.romantic.MainActivity;
import com.lanvolia.romantic.OfflineMusicActivity;
import com.lanvolia.romantic.R;
import com.lanvolia.utils.ApiClient;

public class DashboardFragment extends Fragment {
    private FragmentManager fragmentManager;
    ApiClient prefs;
    /**
     * Static, so it outlives this fragment; onDestroyView clears it only while it still holds this
     * view's bar.
     */
    static SpaceNavigationView bottomNav;

    /**
     * The search screen is added on top of the current one and pushed on the back stack, so back
     * returns to it; every other screen replaces the container's content with no back-stack entry.
     * For example, with no back-stack entries, the fragment at index 0 of the manager's list is
     * hidden. The title goes on the action bar, so the host must be MainActivity.
     */
    public void switchFragment(Fragment fragment, String title) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // fragment open transition
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (title.equals(getString(R.string.search))) {
            transaction.hide(
                    fragmentManager.getFragments().
                            get(fragmentManager.getBackStackEntryCount()));
            transaction.add(
                    R.id.fragment_dash, fragment, title);
            transaction.addToBackStack(title);
        } else {
            transaction.replace(R.id.fragment_dash, fragment, title);
        }
        transaction.commit();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setHasOptionsMenu(true);
        prefs = new ApiClient(getActivity());
        // The manager that added this dashboard; every screen switch is committed through it.
        fragmentManager = getFragmentManager();
        bottomNav = (SpaceNavigationView)view.findViewById(R.id.space);
        bottomNav.initWithSaveInstanceState(savedInstanceState);
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.home), R.mipmap.ic_home_bottom));
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.recent), R.mipmap.ic_recent));
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.categories), R.mipmap.ic_categories));
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.latest), R.mipmap.ic_latest));
        if (prefs.isDarkTheme()) {
            view.findViewById(R.id.view1).setVisibility(View.GONE);
        }
        // Each creation of the view starts on the home screen.
        switchFragment(new HomeFragment(), getString(R.string.home));
        bottomNav.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onItemClick(int itemIndex, String itemName) {
                Fragment newFragment = null;
                String tag = "";
                switch (itemIndex) {
                    case 0:
                        newFragment = new HomeFragment();
                        tag = getString(R.string.home);
                        break;
                    case 1:
                        newFragment = new RecentlyPlayedFragment();
                        // The title comes from the recently_played string, not from the recent
                        // label shown on the bar.
                        tag = getString(R.string.recently_played);
                        break;
                    case 2:
                        newFragment = new CategoryListFragment();
                        tag = getString(R.string.categories);
                        break;
                    case 3:
                        newFragment = new LatestFragment2();
                        tag = getString(R.string.latest);
                        break;
                }
                // Indexes other than 0 to 3 leave newFragment null and change nothing.
                if (newFragment!=null) {
                    switchFragment(newFragment, tag);
                }
            }

            @Override
            public void onCentreButtonClick() {
                Intent playIntent = new Intent(getActivity(), OfflineMusicActivity.class);
                startActivity(playIntent);
            }

            // Tapping the current item again does nothing.
            @Override
            public void onItemReselected(int itemIndex, String itemName) {
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // The static bar goes with this view, unless a newer dashboard has already put its own there.
        if (bottomNav == getView().findViewById(R.id.space)) {
            bottomNav = null;
        }
        super.onDestroyView();
    }
}
