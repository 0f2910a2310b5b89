package com.lanvolia.romantic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvolia.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.MusicServer;

/** An empty suggestion is refused; a written one goes to the server and its answer is shown. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionActivityTest {

    @Test
    public void suggestionIsSentAndAnswered() throws Exception {
        MusicServer server = MusicServer.start(0);
        try {
            AppConfig.serverUrl = "http://localhost:" + server.getPort() + "/api";
            SuggestionActivity activity = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
            EditText messageView = activity.findViewById(R.id.et_suggestion);

            activity.findViewById(R.id.button_suggestion_send).performClick();
            assertEquals("Please write your suggestion", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());

            messageView.setText("More love songs, please");
            activity.findViewById(R.id.button_suggestion_send).performClick();
            long deadline = System.currentTimeMillis() + 10000;
            while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Dialog answer = ShadowDialog.getLatestDialog();
            assertEquals("Thank you for your suggestion.",
                    ((TextView) answer.findViewById(android.R.id.message)).getText().toString());
            assertEquals("", messageView.getText().toString());
        } finally {
            server.stop();
        }
    }
}
