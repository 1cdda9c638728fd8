/*
 * Checks when the automatic rate prompt appears, using Robolectric's record of shown dialogs. The
 * first test marks songs as favorites from the chart list and checks that no prompt appears after
 * two, that one appears after the third, and that Later pushes the stored earliest show time about
 * three days ahead. The second test adds three songs to one local playlist and expects the prompt
 * once, with the stored add counter at 3. Each test starts the stub backend, launches the app, and
 * opens the chart from the dashboard before using the song options sheet.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import static com.zendafen.saphira.musicplayer.MusicUi.positionOf;
import static com.zendafen.saphira.musicplayer.MusicUi.tap;
import static com.zendafen.saphira.musicplayer.MusicUi.tapRow;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForDialog;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForRows;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.chart.ChartFragment;
import com.zendafen.saphira.musicplayer.ui.dashboard.DashboardFragment;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** M13 the automatic rate prompt: from the third favorite, and Later puts it off for three days. */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
    /**
     * One day in milliseconds, used to bound the wait that the prompt stores.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void thirdFavoritePromptsAndLaterPutsItOffThreeDays() {
        TestBackend.start();
        MainActivity main = AppLauncher.launch().get();
        tap(waitForScreen(main, DashboardFragment.class).getView().findViewById(R.id.go_to_chart));
        ChartFragment chart = waitForScreen(main, ChartFragment.class);
        RecyclerView list = waitForRows(chart.getView(), R.id.playlist, 12);
        FragmentManager fm = chart.getChildFragmentManager();
        String[] songs = {"Slow Rain", "Night Drive", "Neon Hearts", "Morning Light"};

        // The first two favorites, each through the song's options sheet, must not bring up the
        // prompt.
        for (int i = 0; i < 2; i++) {
            tapRow(list, positionOf(list, songs[i]), R.id.options);
            tap(waitForDialog(fm, SongOptionsDialog.class).getView().findViewById(R.id.favorite));
        }
        // Counts RateDialog instances among all dialogs Robolectric has recorded in this test, so
        // a prompt shown and already closed would still count.
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RateDialog).count());

        tapRow(list, positionOf(list, songs[2]), R.id.options);
        tap(waitForDialog(fm, SongOptionsDialog.class).getView().findViewById(R.id.favorite));
        // The third favorite has to leave the rate prompt as the most recent dialog, and it must
        // still be showing.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog && rate.isShowing());
        tap(rate.findViewById(R.id.btn_later));
        assertFalse(rate.isShowing());
        // The stored earliest show time minus now. Later sets that time from a clock reading taken
        // slightly before this line, so the result is just under three days. For example, if the
        // time is set at T+3·DAY and read 5 ms after T, the wait is 3·DAY−5 ms, which lies inside
        // the range (2·DAY, 3·DAY].
        long wait = SharedPrefHelper.getInstance(main).getAppStats().getRateDialogMinDateToShow() - System.currentTimeMillis();
        assertTrue(wait > 2 * DAY && wait <= 3 * DAY);

        tapRow(list, positionOf(list, songs[3]), R.id.options);
        tap(waitForDialog(fm, SongOptionsDialog.class).getView().findViewById(R.id.favorite));
        // The total stays at one, the dialog already dismissed by Later, so the fourth favorite
        // shows no new prompt.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RateDialog).count());
    }

    @Test
    public void thirdAddToALocalPlaylistPrompts() {
        TestBackend.start();
        MainActivity main = AppLauncher.launch().get();
        tap(waitForScreen(main, DashboardFragment.class).getView().findViewById(R.id.go_to_chart));
        ChartFragment chart = waitForScreen(main, ChartFragment.class);
        RecyclerView list = waitForRows(chart.getView(), R.id.playlist, 12);
        FragmentManager fm = chart.getChildFragmentManager();
        // A unique name, so the row tapped below cannot be a playlist with the same name from
        // another test.
        String name = "Picks " + System.nanoTime();
        String[] songs = {"Slow Rain", "Night Drive", "Neon Hearts"};

        for (int i = 0; i < songs.length; i++) {
            // This check runs before each add, so it proves that neither the first nor the second
            // add showed the prompt.
            assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RateDialog).count());
            tapRow(list, positionOf(list, songs[i]), R.id.options);
            tap(waitForDialog(fm, SongOptionsDialog.class).getView().findViewById(R.id.add_to_playlist));
            PlaylistListDialog pick = waitForDialog(fm, PlaylistListDialog.class);
            // Only the first round creates the playlist through the name dialog. The later rounds
            // pick the same playlist from the list.
            if (i == 0) {
                tap(pick.getView().findViewById(R.id.new_playlist));
                SaveMyPlaylistDialog save = waitForDialog(fm, SaveMyPlaylistDialog.class);
                ((android.widget.EditText) save.getView().findViewById(R.id.name)).setText(name);
                tap(save.getView().findViewById(R.id.ok));
            }
            RecyclerView mine = pick.getView().findViewById(R.id.playlist_list_rv);
            // Polls until the picker's list, laid out again on each poll, shows the playlist by
            // name, because a newly created playlist can arrive after the dialog opens.
            com.zendafen.saphira.musicplayer.TestBackend.waitUntil(() -> {
                com.zendafen.saphira.musicplayer.MusicUi.layOut(mine);
                return com.zendafen.saphira.musicplayer.MusicUi.texts(mine).contains(name);
            });
            tapRow(mine, positionOf(mine, name), R.id.container);
        }
        // Three adds produce exactly one prompt, and the stored counter records all three adds.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RateDialog).count());
        assertEquals(3, SharedPrefHelper.getInstance(main).getAppStats().getNumberOfAddSongToLocal());
    }
}
