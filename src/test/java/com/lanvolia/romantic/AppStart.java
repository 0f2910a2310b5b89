package com.lanvolia.romantic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvolia.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.MusicServer;

/**
 * The start command (README, "Start"): the server stand-in on this machine, then the launcher
 * activity under Robolectric until the main screen shows. Prints the activity, the screen's title
 * and the texts it shows, and saves a picture of it. Not one of the tests: it runs only when named,
 * `mvn -B -q test -Dtest=AppStart [-Dport=8080] [-Dpicture=target/app-start.png]`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // -Dport picks the port, with 0 meaning a free one. The finally block stops the server
        // whatever fails.
        MusicServer server = AppRun.startServer(Integer.getInteger("port", 0));
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Null when the splash starts nothing within 10 s. The splash itself is then the
            // screen reported.
            Intent next = AppRun.nextActivity(splash);
            // Robolectric only records a started activity, so the intent is replayed into a new
            // one here.
            Activity screen = next == null ? splash : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // The main screen shows once the home tab has loaded.
            AppRun.waitFor(() -> screen.findViewById(R.id.ll_home) != null && screen.findViewById(R.id.ll_home).isShown());
            System.out.println("Server: " + AppConfig.serverUrl);
            System.out.println("Activity: " + screen.getClass().getSimpleName());
            List<String> shown = new ArrayList<>();
            if (screen instanceof MainActivity) {
                for (Fragment fragment : ((MainActivity) screen).getSupportFragmentManager().getFragments()) {
                    if (fragment.isVisible()) {
                        shown.add(fragment.getClass().getSimpleName());
                    }
                }
            }
            System.out.println("Screen: " + (screen instanceof MainActivity
                    ? ((MainActivity) screen).getSupportActionBar().getTitle() : screen.getTitle()) + " " + shown);
            System.out.println("Texts: " + String.join(" | ", texts(screen.getWindow().getDecorView())));
            // A dialog still open over the screen is printed too.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog: " + String.join(" | ", texts(dialog.getWindow().getDecorView())));
            }
            View decor = screen.getWindow().getDecorView();
            // The picture is sized from the laid-out decor view under the configured screen. For
            // example, 400 dp wide at xhdpi (2 px per dp) gives 800 px.
            Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(picture));
            // -Dpicture picks the file. Its folder must exist, or the FileOutputStream throws.
            File file = new File(System.getProperty("picture", "target/app-start.png"));
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality of 100 has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    // The texts of the views shown on the screen.
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : AppRun.findViews(root, TextView.class, new ArrayList<>())) {
            // A text counts only when shown, at least partly inside the window, and not empty.
            if (view.isShown() && view.getGlobalVisibleRect(new Rect()) && view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }
}
