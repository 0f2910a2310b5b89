package com.lanvolia.romantic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.lanvolia.utils.AppConfig;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.MusicServer;

/** Shared by the start command and the tests: the server stand-in, and running the app while waiting. */
final class AppRun {
    private AppRun() {
    }

    /**
     * Starts the server stand-in on the port (0 = a free one) and points the app at it. Pairs of
     * ("key", value) change its app details, e.g. ("blocked", true). Also makes the image loader's
     * provider, which Android makes from the libraries' manifests at the app's start and Robolectric doesn't.
     */
    static MusicServer startServer(int port, Object... appDetails) throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        if (appDetails.length > 0) {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/data.json")),
                    StandardCharsets.UTF_8));
            // Keys and values alternate, so appDetails needs an even length. An odd length throws
            // on the last index.
            for (int i = 0; i < appDetails.length; i += 2) {
                data.getJSONObject("app").put((String) appDetails[i], appDetails[i + 1]);
            }
            // A fresh folder on each call, so the shared data.json is never written.
            File folder = Files.createTempDirectory("music-data").toFile();
            Files.write(new File(folder, "data.json").toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
            // Set only around start() and cleared right after, so servers started later don't pick
            // up this folder.
            System.setProperty("music.data", folder.getPath());
        }
        MusicServer server = MusicServer.start(port);
        System.clearProperty("music.data");
        AppConfig.serverUrl = "http://localhost:" + server.getPort() + "/api";
        return server;
    }

    /** Runs the main thread (its clock keeping pace) and lets background tasks work until the check holds, 10 s at most. */
    static void waitFor(BooleanSupplier check) throws InterruptedException {
        // Sleeping lets background threads work. idleFor moves the paused main clock on 10 ms each
        // round, so delayed posts come due.
        long end = System.currentTimeMillis() + 10000;
        // The loop runs the main thread at least once, even when the check already holds.
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        } while (!check.getAsBoolean() && System.currentTimeMillis() < end);
    }

    /** Runs what the main thread has to do now (e.g. a dialog button's action). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the given one starts, once it does. */
    static Intent nextActivity(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The array keeps the intent the check found, since each call takes the next started
        // activity off the list.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Null when nothing was started within 10 s.
        return next[0];
    }

    /** The dialog shown last, once one shows. */
    static AlertDialog dialog() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Returned even when waiting timed out, in which case it may be null or not showing.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The views of that type under root, in layout order. */
    static <T extends View> List<T> findViews(View root, Class<T> type, List<T> found) {
        // A matching view is not searched further, so views nested inside it are left out.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                findViews(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    static String text(Dialog dialog, int id) {
        // An id missing from the dialog ends in a NullPointerException.
        return String.valueOf(((android.widget.TextView) dialog.findViewById(id)).getText());
    }
}
