package com.lanvolia.romantic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvolia.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import app.ui.model.Category2;
import app.ui.model.Playlist2;
import app.ui.model.Song;
import server.MusicServer;

/** The song-list screens against the music server stand-in, started on a free port. */
@RunWith(RobolectricTestRunner.class)
public class SongListActivitiesTest {
    private MusicServer server;

    @Before
    public void startServer() throws Exception {
        server = MusicServer.start(0);
        AppConfig.serverUrl = "http://localhost:" + server.getPort() + "/api";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Intent songsOf(String type, String id) {
        return new Intent(RuntimeEnvironment.getApplication(), SongByCatActivity.class)
                .putExtra("type", type).putExtra("id", id).putExtra("name", "Songs");
    }

    // Runs the main looper until the list has rows (or 5 s passed) and lays it out.
    private RecyclerView awaitRows(Activity activity, int listId) throws InterruptedException {
        RecyclerView list = activity.findViewById(listId);
        long end = System.currentTimeMillis() + 5000;
        while ((list.getAdapter() == null || list.getAdapter().getItemCount() == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    private String title(RecyclerView list, int position, int textId) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(textId)).getText().toString();
    }

    @Test
    public void listsTheSongsOfACategory() throws Exception {
        Activity activity = Robolectric.buildActivity(SongByCatActivity.class, songsOf("Categories", "1")).setup().get();
        RecyclerView list = awaitRows(activity, R.id.rv_song_by_cat);
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("Only You Tonight", title(list, 0, R.id.tv_songlist_name));
        assertEquals("Songs", ((SongByCatActivity) activity).getSupportActionBar().getTitle());
    }
}
