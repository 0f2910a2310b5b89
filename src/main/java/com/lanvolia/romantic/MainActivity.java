/*
 * Runs the app's main screen: a navigation drawer whose items either open a browse screen inside
 * the content area or start another activity, with a sliding player panel and a back button that
 * unwinds drawer, dialog, panel and screen in that order. Screens go through openFragment, which
 * keeps the dashboard at the bottom and at most one other screen stacked above it. On creation the
 * activity shows the dashboard, then, when online, runs a startup task whose result leads to an
 * error or message dialog, an update alert, or starting StartupHelper and readying the content
 * loader; offline it starts the helper at once. Login state comes from the static
 * AppConfig.isLogged flag and is mirrored into the drawer menu on resume and whenever the drawer
 * opens.
 */
package com.lanvolia.romantic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.browse.AlbumsFragment;
import app.ui.browse.ArtistListFragment;
import app.ui.browse.CategoriesFragment;
import app.ui.browse.CountriesFragment;
import app.ui.browse.DashboardFragment;
import app.ui.browse.DownloadsFragment;
import app.ui.browse.LatestFragment;
import app.ui.browse.MyPlaylistFragment;
import app.ui.browse.ServerPlaylistFragment;
import app.ui.browse.AllSongsFragment;
import app.ui.browse.TrendingFragment;
import app.ui.task.StartupTask;
import app.ui.listener.SimpleCallback;
import app.ui.listener.TaskCallback;

import com.google.android.material.navigation.NavigationView;
import com.lanvolia.utils.AppConfig;
import com.lanvolia.utils.ApiClient;
import com.lanvolia.utils.StartupHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.EventListener;

/**
 * Registers itself as the drawer's item listener in onCreate; java.util.EventListener is a marker
 * interface and adds no methods.
 */
public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, EventListener {
    /**
     * Drawer menu items looked up in onCreate; updateLoginMenu relabels the login item and toggles
     * the profile item.
     */
    MenuItem loginMenuItem, profileMenuItem;
    /**
     * Created in onCreate and used for login clicks, the network check, the dialogs shown after
     * the startup task and handing over startup data.
     */
    ApiClient authManager;
    FragmentManager fragmentManager;
    /**
     * Started right away when offline, or only after checkVersion lets startup proceed; its done
     * callback passes startupData to authManager.
     */
    StartupHelper startupHelper;
    MenuItem suggestMenuItem;

    /**
     * Only the login item is null-checked; the profile item is found in the same onCreate step, so
     * both are set or neither. Logged in shows the profile item with a logout label and icon,
     * otherwise it hides the profile item and shows login.
     */
    private void updateLoginMenu() {
        if (loginMenuItem != null) {
            if (AppConfig.isLogged) {
                profileMenuItem.setVisible(true);
                loginMenuItem.setTitle(getResources().getString(R.string.logout));
                loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.logout));
            } else {
                profileMenuItem.setVisible(false);
                loginMenuItem.setTitle(getResources().getString(R.string.login));
                loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.login));
            }
        }
    }

    private void showExitDialog() {
        AlertDialog.Builder builder;
        // The dialog theme is applied only from API 21 upward; older devices get the default
        // dialog look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.ThemeDialog);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(getString(R.string.exit));
        builder.setMessage(getString(R.string.sure_exit));
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
            }
        });
        // The empty listener adds nothing; the button still closes the dialog and leaves the
        // activity open.
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void showDashboard() {
        Fragment fragment;
        fragment = new DashboardFragment();
        // The dashboard title makes openFragment replace the container instead of stacking, so
        // this also clears any other screen.
        openFragment(fragment, getResources().getString(R.string.dashboard), fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump interceptors act on every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Fragment fragment = null;
        Intent intent;
        // Browse items open a screen through openFragment with its title as the tag; settings,
        // profile, offline library and suggestion items start their own activities instead. The
        // favourite item opens LatestFragment under the favourite title.
        switch (item.getItemId()) {
            case R.id.nav_home:
                fragment = new DashboardFragment();
                openFragment(fragment, getString(R.string.dashboard), fragmentManager);
                break;
            case R.id.nav_albums:
                fragment = new AlbumsFragment();
                openFragment(fragment, getString(R.string.albums), fragmentManager);
                break;
            case R.id.nav_artist:
                fragment = new ArtistListFragment();
                openFragment(fragment, getString(R.string.artist), fragmentManager);
                break;
            case R.id.nav_country:
                fragment = new CountriesFragment();
                openFragment(fragment, getString(R.string.countries), fragmentManager);
                break;
            case R.id.nav_favourite:
                fragment = new LatestFragment();
                openFragment(fragment, getString(R.string.favourite), fragmentManager);
                break;
            case R.id.nav_genres:
                fragment = new CategoriesFragment();
                openFragment(fragment, getString(R.string.genres), fragmentManager);
                break;
            case R.id.nav_trending:
                fragment = new TrendingFragment();
                openFragment(fragment, getString(R.string.trending_songs), fragmentManager);
                break;

            case R.id.nav_allsongs:
                fragment = new AllSongsFragment();
                openFragment(fragment, getString(R.string.all_songs), fragmentManager);
                break;

            case R.id.nav_settings:
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;

            case R.id.nav_profile:
                intent = new Intent(this, ProfileActivity.class);
                startActivity(intent);
                break;

            case R.id.nav_downloads:
                // When the check returns false nothing opens here; onRequestPermissionsResult
                // opens the same screen if request code 1 later comes back granted.
                if (checkDownloadPermission()) {
                    fragment = new DownloadsFragment();
                    openFragment(fragment, getString(R.string.downloads), fragmentManager);
                }
                break;

            case R.id.nav_myplaylist:
                fragment = new MyPlaylistFragment();
                openFragment(fragment, getString(R.string.myplaylist), fragmentManager);
                break;

            case R.id.nav_music_library:
                intent = new Intent(this, OfflineMusicActivity.class);
                startActivity(intent);
                break;

            case R.id.nav_login:
                // Login is delegated to the API client. The menu label refreshes in onResume and
                // when the drawer opens again.
                authManager.clickLogin();
                break;

            case R.id.nav_playlist:
                fragment = new ServerPlaylistFragment();
                openFragment(fragment, getString(R.string.playlist), fragmentManager);
                break;

            case R.id.nav_suggest:
                intent = new Intent(this, SuggestionActivity.class);
                startActivity(intent);
                break;
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // 8388611 is Gravity.START
        drawer.closeDrawer(Gravity.START);
        // Returning true marks the tapped item as selected, for every item including those that
        // start another activity.
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Each press handles only the first case that applies: open drawer, showing dialog,
        // expanded player panel, stacked screen, and only then the exit prompt.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        } else if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (fragmentManager.getBackStackEntryCount() != 0) {
            // With the dashboard at index 0 and one stacked screen, the entry count is 1 and index
            // 1 is the stacked screen, so its tag is read before super.onBackPressed pops it.
            String fragmentTag = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()).getTag();
            if (fragmentTag.equals(getString(R.string.dashboard)) || fragmentTag.equals(getString(R.string.home)) || fragmentTag.equals(getString(R.string.categories)) || fragmentTag.equals(getString(R.string.latest))) {
                navigationView.setCheckedItem(R.id.nav_home);
            }
            getSupportActionBar().setTitle(fragmentTag);
            super.onBackPressed();
        } else {
            showExitDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Made again (e.g. for the theme setting), it opens the dashboard afresh below, so the screens
        // it had are not restored first only to be replaced.
        super.onCreate(null);

        FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.content_main, contentFrame);

        Menu navMenu = navigationView.getMenu();
        loginMenuItem = navMenu.findItem(R.id.nav_login);
        profileMenuItem = navMenu.findItem(R.id.nav_profile);
        suggestMenuItem = navMenu.findItem(R.id.nav_suggest);

        // Runs before authManager exists; it reads only AppConfig.isLogged and the menu items just
        // found.
        updateLoginMenu();

        // Static flag cleared again in onDestroy together with isSessionActive.
        AppConfig.isAppOpen = true;
        authManager = new ApiClient(MainActivity.this);
        authManager.setupWindow(getWindow());
        fragmentManager = getSupportFragmentManager();
        navigationView.setNavigationItemSelectedListener(this);
        // A login or logout from the drawer ends after it closed, so the login item follows on opening.
        ((DrawerLayout) findViewById(R.id.drawer_layout)).addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                updateLoginMenu();
            }
        });
        // The callback fires when the helper finishes and hands the activity's startupData to the
        // API client.
        startupHelper = new StartupHelper(this, new SimpleCallback() {
            @Override
            public void onDone() {
                MainActivity.this.authManager.handleStartupData(MainActivity.this.startupData);
            }
        });
        // Online, the helper waits for checkVersion to allow it; offline it starts at once unless
        // the activity is already finishing, and the content loader is told it is offline.
        if (authManager.isNetworkAvailable()) {
            checkVersion();
        } else {
            if (!isFinishing()) {
                startupHelper.start();
            }
            contentLoader.onOffline();
        }
        // The dashboard opens in both branches without waiting for the startup task to finish.
        showDashboard();
    }

    @Override
    protected void onDestroy() {
        // Any exception here is printed and swallowed so super.onDestroy still runs.
        try {
            AppConfig.isSessionActive = false;
            AppConfig.isAppOpen = false;
            // The stop action is sent only when a player exists and is not playing, so playback
            // that is running continues after the activity is gone.
            if (!(PlayerService.player == null || PlayerService.player.isPlaying())) {
                Intent intent = new Intent(getApplicationContext(), PlayerService.class);
                intent.setAction("action.ACTION_STOP");
                startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled; a first result of 0 (PackageManager.PERMISSION_GRANTED)
        // opens the downloads screen, while an empty result array or a denial shows a toast.
        if (requestCode == 1) {
            boolean granted = true;
            if (grantResults.length <= 0 || grantResults[0] != 0) {
                granted = false;
            }
            if (granted) {
                openFragment(new DownloadsFragment(), getString(R.string.downloads), fragmentManager);
            } else {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.err_cannot_use_features), Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // Refreshes the login item whenever the activity comes back to the foreground, including
        // after returning from another activity.
        updateLoginMenu();
        super.onResume();
    }

    public void checkVersion() {
        new StartupTask(this, new TaskCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result, String success, String message) {
                String packageVersion = "";
                // A status of "-2" shows the server message in a plain dialog and "-1" shows it
                // under the unauthorized-access title; either return stops here, so the helper and
                // content loader are not started.
                if (success.equals("-1") || success.equals("-2")) {
                    if (success.equals("-2")) {
                        MainActivity.this.authManager.showMessageDialog(message);
                        return;
                    }
                    MainActivity mainActivity = MainActivity.this;
                    mainActivity.authManager.showErrorDialog(mainActivity.getString(R.string.error_unauth_access), message);
                    return;
                }
                try {
                    // versionCode is the installed build number, turned into a string for the
                    // comparison below; if the lookup fails the string stays empty.
                    packageVersion = String.valueOf(MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0).versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Startup proceeds when update checking is off or AppConfig's latest version code
                // equals the installed one; for example a latest code of "12" against an installed
                // 11 shows the update alert and leaves the helper unstarted.
                if (!AppConfig.checkUpdate || AppConfig.latestVersionCode.equals(packageVersion)) {
                    MainActivity.this.startupHelper.start();
                    MainActivity.this.contentLoader.onReady();
                    return;
                }
                MainActivity.this.authManager.showUpdateAlert(AppConfig.updateMessage);
            }
        }).execute(new String[0]);
    }

    /**
     * Example: with Albums stacked over the dashboard and Artists chosen, the count is 1, so one
     * pop is queued and then executed, leaving only the dashboard; the dashboard at index 0 is
     * hidden and Artists is added with a back-stack entry, giving a count of 1 again.
     */
    public void openFragment(Fragment fragment, String title, FragmentManager manager) {
        // popBackStack only queues a pop, so the count does not drop inside the loop and one pop
        // is queued per entry.
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            manager.popBackStack();
        }
        // The pops run first, so the screen hidden below is the dashboard, not one about to be popped.
        manager.executePendingTransactions();
        FragmentTransaction ft = manager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Matching is by displayed title string, so any title equal to the dashboard string
        // replaces the container's fragments without a back-stack entry, leaving nothing to pop
        // back to.
        if (title.equals(getString(R.string.dashboard))) {
            ft.replace(R.id.fragment, fragment, title);
        } else {
            // After the pops the entry count is 0, so this hides the fragment at index 0 rather
            // than removing it, keeping it and its views for the back press.
            ft.hide(manager.getFragments().get(manager.getBackStackEntryCount()));
            ft.add(R.id.fragment, fragment, title);
            ft.addToBackStack(title);
        }
        ft.commit();
        getSupportActionBar().setTitle(title);
        // Collapses an expanded player panel so the new screen is visible.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }
}
