/*
 * Checks that songs saved in the recently played history show on the full recent screen, reached
 * by tapping the dashboard's see-all control. The history is written to shared preferences before
 * the app launches. The test then moves from the dashboard to the recent screen and waits for the
 * list to lay out its rows.
 */
package com.zendafen.saphira.musicplayer.ui.recent;

import static com.zendafen.saphira.musicplayer.MusicUi.tap;
import static com.zendafen.saphira.musicplayer.MusicUi.texts;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForRows;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForScreen;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.dashboard.DashboardFragment;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** M7: the full recently played screen, opened from the dashboard strip's "see all". */
@RunWith(RobolectricTestRunner.class)
public class RecentFragmentTest {

    @Test
    public void seeAllShowsEveryRecentSong() {
        TestBackend.start();
        SharedPrefHelper prefs = SharedPrefHelper.getInstance(RuntimeEnvironment.getApplication());
        for (String title : new String[]{"Old Tune", "New Tune"}) {
            // Each song is parsed by Gson from JSON holding only an id and a title; the id is "r-"
            // plus the title (for example "r-Old Tune"), so the two songs never share an id.
            prefs.addRecentSong(new Gson().fromJson("{\"id\":\"r-" + title + "\",\"title\":\"" + title + "\"}", Song.class));
        }
        // The launch comes after the history is saved, so the app already has both songs when it
        // starts.
        MainActivity main = AppLauncher.launch().get();
        View dashboard = waitForScreen(main, DashboardFragment.class).getView();
        tap(dashboard.findViewById(R.id.see_all_recent));

        View recent = waitForScreen(main, RecentFragment.class).getView();
        // Waits until the recent screen's list, whose id is playlist, holds the two seeded rows.
        RecyclerView list = waitForRows(recent, R.id.playlist, 2);
        // Both titles are checked only by containment, so this test does not fix the order the
        // screen shows them in.
        assertTrue(texts(list).contains("New Tune"));
        assertTrue(texts(list).contains("Old Tune"));
    }
}
