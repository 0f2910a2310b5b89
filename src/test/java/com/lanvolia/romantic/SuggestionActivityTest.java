/*
 * Opens the suggestion screen from main's drawer and sends a suggestion twice. The empty send must
 * only show a toast and no dialog. The written one must bring up the server's thank-you dialog and
 * clear the field. The server is stopped in finally so that a failed assertion does not leave it
 * running.
 */
package com.lanvolia.romantic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.MusicServer;

/** The drawer opens the suggestion screen; an empty one is refused, a written one is answered by the server. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionActivityTest {

    @Test
    public void suggestionIsSentAndAnswered() throws Exception {
        MusicServer server = AppRun.startServer(0);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_suggest));
            Intent started = AppRun.nextActivity(main);
            assertEquals(SuggestionActivity.class.getName(), started.getComponent().getClassName());
            SuggestionActivity activity = Robolectric.buildActivity(SuggestionActivity.class, started).setup().get();
            // This forgets dialogs shown by earlier screens and tests, so the null check below
            // sees only what the empty send shows.
            ShadowDialog.reset();

            activity.findViewById(R.id.button_suggestion_send).performClick();
            assertEquals("Please write your suggestion", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());

            EditText messageView = activity.findViewById(R.id.et_suggestion);
            messageView.setText("More love songs, please");
            activity.findViewById(R.id.button_suggestion_send).performClick();
            assertEquals("Thank you for your suggestion.", AppRun.text(AppRun.dialog(), android.R.id.message));
            // An empty field after the answer shows that the sent text was cleared.
            assertEquals("", messageView.getText().toString());
        } finally {
            server.stop();
        }
    }
}
