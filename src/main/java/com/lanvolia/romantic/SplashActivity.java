/*
 * Shows a splash screen, then decides whether to run a server startup check or to restore a saved
 * login before moving on to the next screen. On first launch, checkStatus runs a StartupTask. Its
 * result either shows an error, message or update dialog, or clears the first-launch flag, creates
 * local tables and continues. On later launches, onCreate copies push flags from the launching
 * intent into AppConfig and, when a login was saved, re-authenticates through login.
 * openNextScreen uses the push ids in AppConfig to pick a song list or the main screen. The helper
 * fields set in onCreate must exist before checkStatus or login run.
 */
package com.lanvolia.romantic;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;

import core.common.tasks.LoginTask;
import app.ui.task.StartupTask;
import core.common.interfaces.LoginCallback;
import app.ui.listener.TaskCallback;
import core.common.items.UserSession;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.lanvolia.utils.AppConfig;
import com.lanvolia.utils.ApiClient;
import com.lanvolia.utils.DownloadStore;
import com.lanvolia.utils.PreferenceStore;

public class SplashActivity extends AppCompatActivity {
    DownloadStore session;
    ApiClient api;
    PreferenceStore prefs;

    /**
     * Builds a dialog that cannot be cancelled, where Exit finishes the activity. The retry button
     * is added only when the title equals one of the two resource strings, so callers must pass
     * exactly those strings. Retry runs checkStatus again.
     */
    private void showError(String err_title, String err_message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this, R.style.ThemeDialog);
        builder.setTitle(err_title);
        builder.setMessage(err_message);
        builder.setCancelable(false);

        // Only connection and server errors offer a retry
        if (err_title.equals(getString(R.string.err_internet_not_conn)) || err_title.equals(getString(R.string.server_error))) {
            builder.setNegativeButton(this.getString(R.string.try_again), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    checkStatus();
                }
            });
        }

        builder.setPositiveButton(this.getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Sends a "user_login" request carrying the provider, the social id and the stored email and
     * password. Whatever the outcome, including having no network, the flow ends in
     * openNextScreen. A failed login only leaves AppConfig.user unset.
     */
    private void login(final String provider, final String socialId) {
        if (api.isNetworkAvailable()) {
            final LoginTask task = new LoginTask(new LoginCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String result, String errCode, String message, String userId, String userName) {
                    // A session is stored only when both codes are "1". For example, result "1"
                    // with errCode "0" still opens the next screen, but as a guest.
                    if (result.equals("1")) {
                        if (errCode.equals("1")) {
                            AppConfig.user = new UserSession(userId, userName, prefs.getEmail(), "", socialId, provider);
                            AppConfig.isLogged = true;
                        }
                    }
                    openNextScreen();
                }
            }, api.buildRequest("user_login", 0, socialId, "", "", provider, "", "", "", "", "", prefs.getEmail(), prefs.getPassword(), "", "", "", "", null));
            task.execute();
        } else {
            Toast.makeText(SplashActivity.this, this.getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            openNextScreen();
        }
    }

    /**
     * Checks run in the order category, artist, album, and the first id that is not "0" wins. A
     * push carrying both a category id and an artist id therefore opens the category list. Without
     * a push, or when all ids are "0", MainActivity opens.
     */
    private void openNextScreen() {
        Intent intent;
        if (AppConfig.fromPush && !AppConfig.categoryId.equals("0")) {
            intent = new Intent(SplashActivity.this, SongByCatActivity.class);
            intent.putExtra("isPush", true);
            intent.putExtra("type", getString(R.string.categories));
            intent.putExtra("id", AppConfig.categoryId);
            intent.putExtra("name", AppConfig.categoryName);
        } else if (AppConfig.fromPush && !AppConfig.artistId.equals("0")) {
            intent = new Intent(SplashActivity.this, SongByCatActivity.class);
            intent.putExtra("isPush", true);
            intent.putExtra("type",  getString(R.string.artist));
            intent.putExtra("id", AppConfig.artistId);
            intent.putExtra("name", AppConfig.artistName);
        } else if (AppConfig.fromPush && !AppConfig.albumId.equals("0")) {
            intent = new Intent(SplashActivity.this, SongByCatActivity.class);
            intent.putExtra("isPush", true);
            intent.putExtra("type",  getString(R.string.albums));
            intent.putExtra("id", AppConfig.albumId);
            intent.putExtra("name", AppConfig.albumName);
        } else {
            intent = new Intent(SplashActivity.this, MainActivity.class);
        }
        // The splash finishes right after starting the target, so Back does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Only a result of "1" counts as a reply. Status "-2" shows the server message, "-1" shows an
     * unauthorized-access error, and any other status goes on to the version check. A failed
     * result shows a server error with retry.
     */
    public void checkStatus() {
        if (api.isNetworkAvailable()) {
            StartupTask task = new StartupTask(this, new TaskCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd(String result, String status, String message) {
                    if (result.equals("1")) {
                        if (!status.equals("-1") && !status.equals("-2")) {
                            String versionCode = "";
                            try {
                                // If the package lookup fails, versionCode stays "". A non-empty
                                // latestVersionCode then never matches, so a forced update is
                                // requested.
                                versionCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            // With checkUpdate on, an installed code of 12 and a latest code of
                            // "13" show the update alert and stop here. In that case the
                            // first-launch flag stays set, so the check runs again on the next
                            // start.
                            if (AppConfig.checkUpdate && !AppConfig.latestVersionCode.equals(versionCode)) {
                                api.showUpdateAlert(AppConfig.updateMessage);
                            } else {
                                prefs.setFirstLaunch(false);
                                session.createTables();
                                openNextScreen();
                            }
                        } else {
                            if (status.equals("-2")) {
                                api.showMessageDialog(message);
                            } else {
                                showError(getString(R.string.error_unauth_access), message);
                            }
                        }
                    } else {
                        showError(getString(R.string.server_error), getString(R.string.err_server));
                    }
                }
            });
            task.execute();
        } else {
            showError(this.getString(R.string.err_internet_not_conn), this.getString(R.string.error_connect_net_tryagain));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the first screen is made, so that no screen is made again for it.
        new ApiClient(this).applyNightMode();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        hideSystemUi();

        // These fields are assigned only here. checkStatus, login and showError's retry all read
        // them.
        api = new ApiClient(this);
        prefs = new PreferenceStore(this);
        session = new DownloadStore(this);

        // The first-launch path skips reading push extras and restoring a login.
        if (prefs.isFirstLaunch()) {
            checkStatus();
        } else {
            // getExtras() returns null when the intent has no extras. The catch turns the
            // resulting exception into false.
            try {
                AppConfig.fromPush = this.getIntent().getExtras().getBoolean("ispushnoti", false);
            } catch (Exception e) {
                AppConfig.fromPush = false;
            }

            try {
                AppConfig.fromNotification = this.getIntent().getExtras().getBoolean("isnoti", false);
            } catch (Exception e) {
                AppConfig.fromNotification = false;
            }

            // Without a saved login, the splash stays for 2000 ms and then moves on.
            if (!prefs.isLoginSaved()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openNextScreen();
                    }
                }, 2000);
            } else {
                // A saved Facebook or Google login is retried only while that SDK still holds a
                // current token or user. Otherwise the saved flag is cleared, so later starts take
                // the delayed guest path. Any other auth type logs in as "normal" with an empty
                // social id, relying on the stored email and password.
                if (prefs.getAuthType().equals("facebook")) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        login("facebook", prefs.getAuthId());
                    } else {
                        prefs.setLoginSaved(false);
                        openNextScreen();
                    }
                } else if (prefs.getAuthType().equals("google")) {
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        login("google", prefs.getAuthId());
                    } else {
                        prefs.setLoginSaved(false);
                        openNextScreen();
                    }
                } else {
                    login("normal", "");
                }
            }
        }
    }
}
