/*
 * Each screen makes its own instance around its Context, while one static OkHttpClient serves
 * every instance for downloads. Server requests are described by buildRequest, which maps
 * seventeen positional arguments onto form keys through KEYS, and are sent by the task classes
 * that take the body. Login state lives in AppConfig and is mirrored to PreferenceStore, so
 * logging in and out update both. The theme is read from preferences on every call, never cached,
 * so a change on the settings screen reaches the next setupWindow.
 */
package com.lanvolia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvolia.romantic.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.ui.adapter.PlaylistDialogAdapter;
import app.ui.listener.ItemClickListener;
import app.ui.listener.ItemClickListener2;
import app.ui.model.Playlist;
import app.ui.model.Song;
import core.common.interfaces.LoginCallback;
import core.common.items.UserSession;
import core.common.tasks.LoginTask;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

// Helper each screen holds: network check, server requests, click dispatch, dialogs and song actions.
public class ApiClient {

    // Theme setting, changed on the settings screen.
    public static final String THEME_KEY = "dark_theme";

    // Request keys by argument position of buildRequest (1 = action, 2 = page, ...). Every caller
    // passes the positions without a key (10, 11, 14, 15 and 17) empty, and they are not sent.
    private static final String[] KEYS = {"action", "page", "auth_id", "id", "search", "type", "name", "mobile",
            "message", null, null, "email", "password", null, null, "user_id", null};

    /**
     * Shared by all instances so connections and threads are reused between downloads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Dialogs built on it need an Activity context; finishActivity acts only when it is one.
     */
    private final Context context;
    /**
     * Null with the one-argument constructor; openItem then does nothing.
     */
    private ItemClickListener2 listener;

    public ApiClient(Context context) {
        this.context = context;
    }

    public ApiClient(Context context, ItemClickListener2 listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // Builds the form the server reads. Every caller passes a null file.
    public RequestBody buildRequest(String action, int page, String authId, String id, String search, String type,
                                    String name, String mobile, String message, String p10, String p11, String email,
                                    String password, String p14, String p15, String userId, String p17, File file) {
        // Same order as KEYS, so values[i] pairs with KEYS[i]: for a login, email at index 11 and
        // password at 12 are sent, while p10 at index 9 is dropped because KEYS[9] is null.
        String[] values = {action, String.valueOf(page), authId, id, search, type, name, mobile, message, p10, p11, email,
                password, p14, p15, userId, p17};
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i] != null) {
                // A null value goes out as an empty string, so each keyed field is present in the
                // form; page is sent as text, e.g. "0" for actions without paging.
                form.add(KEYS[i], values[i] == null ? "" : values[i]);
            }
        }
        return form.build();
    }

    // Hands a tap to the listener given to the constructor. An interstitial ad would be shown first,
    // but the ad network never delivers one in this build.
    public void openItem(int position, String type) {
        // Without a listener the tap is dropped.
        if (listener != null) {
            listener.onClick(position, type);
        }
    }

    public void showErrorDialog(String title, String message) {
        // The OK button only dismisses the dialog.
        new AlertDialog.Builder(context, R.style.ThemeDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public void showMessageDialog(String message) {
        new AlertDialog.Builder(context, R.style.ThemeDialog)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    // The app needs updating: "update" opens AppConfig.updateUrl, "exit" closes the screen.
    public void showUpdateAlert(String message) {
        // Not cancelable, so Back or a tap outside cannot skip the choice; both buttons finish the
        // screen.
        new AlertDialog.Builder(context, R.style.ThemeDialog)
                .setTitle(R.string.update_available)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The link is opened before the screen finishes, while the context can
                        // still start activities.
                        openUrl(AppConfig.updateUrl);
                        finishActivity();
                    }
                })
                .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishActivity();
                    }
                })
                .show();
    }

    // The app's day or night theme follows the theme setting. A change recreates the screens already made.
    public void applyNightMode() {
        AppCompatDelegate.setDefaultNightMode(isDarkTheme() ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    // The night mode and the status bar colour follow the theme setting.
    public void setupWindow(Window window) {
        // Night mode is applied here as well, so screens that call setupWindow need no separate
        // applyNightMode call.
        applyNightMode();
        // setStatusBarColor takes effect only while the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(isDarkTheme() ? Color.BLACK : ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    public boolean isDarkTheme() {
        // Defaults to the light theme when the setting was never saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(THEME_KEY, false);
    }

    // Logged in: logs out. Logged out: asks for email and password and logs in.
    public void clickLogin() {
        // Memory and the saved login are both emptied, so neither still holds the old user.
        if (AppConfig.isLogged) {
            AppConfig.isLogged = false;
            AppConfig.user = new UserSession("", "", "", "", "", "");
            PreferenceStore prefs = new PreferenceStore(context);
            prefs.saveLogin("", "", "", "");
            prefs.setLoginSaved(false);
            Toast.makeText(context, R.string.logged_out, Toast.LENGTH_SHORT).show();
            return;
        }
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: a density of 2.0 gives 32 px; the cast drops any fraction.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, 0);
        final EditText emailView = new EditText(context);
        emailView.setHint(R.string.email);
        emailView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final EditText passwordView = new EditText(context);
        passwordView.setHint(R.string.password);
        passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(emailView);
        form.addView(passwordView);
        new AlertDialog.Builder(context, R.style.ThemeDialog)
                .setTitle(R.string.login)
                .setView(form)
                .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The email is trimmed but the password is sent as typed, so spaces in it
                        // count.
                        login(emailView.getText().toString().trim(), passwordView.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void login(final String email, final String password) {
        // Without a network no request is made and the typed details are dropped.
        if (!isNetworkAvailable()) {
            Toast.makeText(context, R.string.err_internet_not_conn, Toast.LENGTH_SHORT).show();
            return;
        }
        new LoginTask(new LoginCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String result, String code, String message, String userId, String userName) {
                // Only result "1" with code "1" logs in; any other code shows the server's own
                // message.
                if (!result.equals("1")) {
                    Toast.makeText(context, R.string.err_server, Toast.LENGTH_SHORT).show();
                } else if (!code.equals("1")) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } else {
                    // The login kind "normal" matches the type sent in the request and the one
                    // saved below.
                    AppConfig.user = new UserSession(userId, userName, email, "", "", "normal");
                    AppConfig.isLogged = true;
                    PreferenceStore prefs = new PreferenceStore(context);
                    prefs.saveLogin(email, password, "normal", "");
                    // saveLogin with setLoginSaved(true) marks the login as kept; logging out
                    // reverses both.
                    prefs.setLoginSaved(true);
                    Toast.makeText(context, R.string.login_done, Toast.LENGTH_SHORT).show();
                }
            }
        }, buildRequest("user_login", 0, "", "", "", "normal", "", "", "", "", "", email, password, "", "", "", "", null)).execute();
    }

    // The ad space of the main screen shows only when the server turned ads on.
    public void handleStartupData(View adView) {
        // A null view is allowed and skipped.
        if (adView != null) {
            adView.setVisibility(AppConfig.nativeAdsEnabled ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isInQueue(String songId) {
        // Matches by id only, so the same song reached from another list counts as queued.
        for (Song song : AppConfig.playQueue) {
            if (song.getId().equals(songId)) {
                return true;
            }
        }
        return false;
    }

    // Lists the user's playlists of that kind; a tap adds the song, or a new playlist is made for it.
    public void openPlaylistDialog(final Song song, final boolean online) {
        final DownloadStore store = new DownloadStore(context);
        // Loaded once when the dialog opens; the adapter and the tap handler share this list, so a
        // tapped position picks the right playlist.
        final ArrayList<Playlist> playlists = store.loadPlaylists(online);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent because it is added to the layout built below.
        View addView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_add_playlist, null);
        RecyclerView listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(new PlaylistDialogAdapter(playlists, new ItemClickListener() {
            @Override
            public void onClick(int position) {
                store.addToPlaylist(playlists.get(position).getId(), song);
                Toast.makeText(context, R.string.added_to_playlist, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onUpdate() {
            }
        }));
        final EditText nameView = addView.findViewById(R.id.et_dialog_addplay);
        addView.findViewById(R.id.button_addplay_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameView.getText().toString().trim();
                // An empty or all-space name does nothing and the dialog stays open.
                if (!name.isEmpty()) {
                    ArrayList<Playlist> all = store.addPlaylist(name, online);
                    // Takes the new playlist as the last entry of the list addPlaylist returns, to
                    // get its id.
                    store.addToPlaylist(all.get(all.size() - 1).getId(), song);
                    Toast.makeText(context, R.string.added_to_playlist, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });
        addView.findViewById(R.id.iv_addplay_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The playlist list sits above the add form in one vertical layout.
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(listView);
        content.addView(addView);
        dialog.setContentView(content);
        dialog.show();
    }

    // Saves the song's audio as <id>.mp3 in the downloads folder and records it in DownloadStore.
    public void downloadSong(final Song song) {
        if (!isNetworkAvailable()) {
            Toast.makeText(context, R.string.err_internet_not_conn, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(context, R.string.download_started, Toast.LENGTH_SHORT).show();
        // The application context keeps the thread from holding the screen and still shows toasts
        // after the screen closes.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                // The folder is made on first use; if mkdirs fails, the download is reported as
                // failed.
                File folder = new File(appContext.getExternalFilesDir("").getAbsolutePath() + File.separator + "temp");
                File file = new File(folder, song.getId() + ".mp3");
                // try-with-resources closes the response, and the streams below, even when copying
                // throws.
                try (Response response = client.newCall(new Request.Builder().url(song.getUrl()).build()).execute()) {
                    // A non-2xx answer skips the copy and is reported as failed, with no file
                    // written.
                    if (response.isSuccessful() && (folder.isDirectory() || folder.mkdirs())) {
                        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                            // Copies in 8 KiB chunks until read returns -1 at the end of the body.
                            byte[] buffer = new byte[8192];
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                            }
                        }
                        // Recorded only after the whole body is written; on any exception the
                        // partial file is deleted and nothing is recorded.
                        new DownloadStore(appContext).addDownload(song);
                        done = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                }
                final int text = done ? R.string.download_done : R.string.download_failed;
                // Toasts are shown on the main thread, so the result is posted to its Looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    // An online song is shared as its title and link, a song on the device as its audio file. The
    // song list of the user's playlists asks as for the device, but their songs are the server's.
    public void shareSong(Song song, boolean online) {
        Intent share = new Intent(Intent.ACTION_SEND);
        // Checking the URL as well sends any http link as text, whatever online says.
        if (online || song.getUrl().startsWith("http")) {
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, song.getTitle() + "\n" + song.getUrl());
        } else {
            Uri uri = song.getUrl().startsWith("content://") ? Uri.parse(song.getUrl())
                    : FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(song.getUrl()));
            share.setType("audio/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the receiving app read the uri without holding a permission of its own.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        context.startActivity(Intent.createChooser(share, context.getString(R.string.share_via)));
    }

    public boolean isYoutubeAvailable() {
        // True only when the YouTube app is installed and handles a search intent.
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.setPackage("com.google.android.youtube");
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    private void openUrl(String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void finishActivity() {
        // With a context that is not an Activity, nothing is finished.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
