/*
 * Drives the song options sheet from the chart list: favorite, add to a new playlist and then to
 * that playlist, share, refusing a blank playlist name, and closing sheets when the screen is
 * recreated. Results are checked in three places: the local database, through the two scanning
 * helpers wrapped in db(); the stub server's request log; and the toasts and intents seen by
 * Robolectric. Every step waits for the dialog it needs before tapping inside it, because each
 * dialog opens from the previous tap.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import static com.zendafen.saphira.musicplayer.MusicUi.current;
import static com.zendafen.saphira.musicplayer.MusicUi.db;
import static com.zendafen.saphira.musicplayer.MusicUi.lastToast;
import static com.zendafen.saphira.musicplayer.MusicUi.positionOf;
import static com.zendafen.saphira.musicplayer.MusicUi.tap;
import static com.zendafen.saphira.musicplayer.MusicUi.tapRow;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForDialog;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForRows;
import static com.zendafen.saphira.musicplayer.MusicUi.waitForScreen;
import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.repositories.AppDatabase;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.chart.ChartFragment;
import com.zendafen.saphira.musicplayer.ui.dashboard.DashboardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.server.StubServer;

/** M9 song options from a list: favorite, new playlist, add to a local playlist, share. */
@RunWith(RobolectricTestRunner.class)
public class SongOptionsDialogTest {

    /**
     * Scans every playlist-song row for a link between this song id and playlist id. It returns
     * false when there is none, which makes it usable as a waitUntil condition.
     */
    private static boolean has(AppDatabase database, String songId, int playlistId) {
        return db(() -> {
            for (PlaylistSong ps : database.playlistSongDao().getAll()) {
                if (ps.getSongId().equals(songId) && ps.getPlaylistId() == playlistId) return true;
            }
            return false;
        });
    }

    /**
     * Returns the id of the first playlist whose name matches exactly, or -1 when none does. For
     * that reason callers test for an id greater than zero.
     */
    private static int playlistId(AppDatabase database, String name) {
        return db(() -> {
            for (Playlist p : database.playlistDao().getAll()) {
                if (p.getName().equals(name)) return p.getId();
            }
            return -1;
        });
    }

    @Test
    public void favoriteNewPlaylistAddToItAndShare() {
        // The name is made unique with nanoTime, so it cannot match a playlist stored by another
        // run.
        String gym = "Gym Songs " + System.nanoTime();
        StubServer server = TestBackend.start();
        MainActivity main = AppLauncher.launch().get();
        AppDatabase database = AppDatabase.getInstance(main);
        tap(waitForScreen(main, DashboardFragment.class).getView().findViewById(R.id.go_to_chart));
        ChartFragment chart = waitForScreen(main, ChartFragment.class);
        RecyclerView list = waitForRows(chart.getView(), R.id.playlist, 12);
        FragmentManager fm = chart.getChildFragmentManager();

        // Favorite: the local favorites playlist (id 1) and the server's counter.
        tapRow(list, positionOf(list, "Neon Hearts"), R.id.options);
        tap(waitForDialog(fm, SongOptionsDialog.class).getView().findViewById(R.id.favorite));
        assertEquals(main.getString(R.string.added_to_favorite), lastToast());
        // The favorite is checked twice: as a local link row from song 1008 to playlist 1, and as
        // the PUT request recorded by the stub server.
        waitUntil(() -> has(database, "1008", 1));
        waitUntil(() -> server.requests().contains("PUT /api/v2/songs/1008/favorites"));

        // Add to: a new playlist, then that playlist from the list.
        tapRow(list, positionOf(list, "Morning Light"), R.id.options);
        tap(waitForDialog(fm, SongOptionsDialog.class).getView().findViewById(R.id.add_to_playlist));
        PlaylistListDialog pick = waitForDialog(fm, PlaylistListDialog.class);
        tap(pick.getView().findViewById(R.id.new_playlist));
        SaveMyPlaylistDialog save = waitForDialog(fm, SaveMyPlaylistDialog.class);
        ((EditText) save.getView().findViewById(R.id.name)).setText(gym);
        tap(save.getView().findViewById(R.id.ok));
        RecyclerView mine = pick.getView().findViewById(R.id.playlist_list_rv);
        // Waits both for the new playlist's row in the database and for the picker's list to have
        // items, so the row tapped next exists.
        waitUntil(() -> playlistId(database, gym) > 0 && mine.getAdapter().getItemCount() > 0);
        TestBackend.waitUntil(() -> true);
        // Tapping the new playlist in the picker adds the song that opened the sheet.
        tapRow(mine, positionOf(mine, gym), R.id.container);
        assertEquals(main.getString(R.string.added_to_my_playlist), lastToast());
        // The id is read only after the add succeeded, because the link check below needs it.
        int gymId = playlistId(database, gym);
        waitUntil(() -> has(database, "1001", gymId));

        // Share: the system share sheet with the song's title.
        tapRow(list, positionOf(list, "Slow Rain"), R.id.options);
        tap(waitForDialog(fm, SongOptionsDialog.class).getView().findViewById(R.id.share));
        // Sharing opens the system chooser. The actual share intent is nested in the chooser's
        // EXTRA_INTENT, and its text contains the song title.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Slow Rain"));
    }

    @Test
    public void blankPlaylistNameIsRefused() {
        TestBackend.start();
        MainActivity main = AppLauncher.launch().get();
        tap(waitForScreen(main, DashboardFragment.class).getView().findViewById(R.id.go_to_chart));
        ChartFragment chart = waitForScreen(main, ChartFragment.class);
        RecyclerView list = waitForRows(chart.getView(), R.id.playlist, 12);
        FragmentManager fm = chart.getChildFragmentManager();
        tapRow(list, positionOf(list, "Slow Rain"), R.id.options);
        tap(waitForDialog(fm, SongOptionsDialog.class).getView().findViewById(R.id.add_to_playlist));
        tap(waitForDialog(fm, PlaylistListDialog.class).getView().findViewById(R.id.new_playlist));
        SaveMyPlaylistDialog save = waitForDialog(fm, SaveMyPlaylistDialog.class);
        ((EditText) save.getView().findViewById(R.id.name)).setText("   ");
        tap(save.getView().findViewById(R.id.ok));

        // The field shows the empty-name error and the dialog stays added, so the OK tap did not
        // close it.
        assertEquals(main.getString(R.string.playlist_name_empty),
                ((EditText) save.getView().findViewById(R.id.name)).getError().toString());
        assertTrue(save.isAdded());
    }

    /** The screen recreated, e.g. on rotation: a song's sheet, which lost its screen's listener, is closed. */
    private static ChartFragment recreateAndCheckClosed(ActivityController<MainActivity> controller, Class<?> sheet) {
        controller.recreate();
        ChartFragment chart = waitForScreen(controller.get(), ChartFragment.class);
        TestBackend.waitUntil(() -> true);
        assertTrue(chart.getChildFragmentManager().getFragments().stream().noneMatch(sheet::isInstance));
        return chart;
    }

    @Test
    public void sheetsShownWhenTheScreenIsRecreatedClose() {
        TestBackend.start();
        ActivityController<MainActivity> controller = AppLauncher.launch();
        tap(waitForScreen(controller.get(), DashboardFragment.class).getView().findViewById(R.id.go_to_chart));
        ChartFragment chart = waitForScreen(controller.get(), ChartFragment.class);
        RecyclerView list = waitForRows(chart.getView(), R.id.playlist, 12);
        tapRow(list, positionOf(list, "Slow Rain"), R.id.options);
        waitForDialog(chart.getChildFragmentManager(), SongOptionsDialog.class);
        // The chart is replaced by the recreated one before the list is read again, since the old
        // list belongs to the old view.
        chart = recreateAndCheckClosed(controller, SongOptionsDialog.class);

        list = waitForRows(chart.getView(), R.id.playlist, 12);
        tapRow(list, positionOf(list, "Slow Rain"), R.id.options);
        tap(waitForDialog(chart.getChildFragmentManager(), SongOptionsDialog.class).getView().findViewById(R.id.add_to_playlist));
        waitForDialog(chart.getChildFragmentManager(), PlaylistListDialog.class);
        // The same check repeated for the playlist picker, which is opened one level deeper from
        // the options sheet.
        recreateAndCheckClosed(controller, PlaylistListDialog.class);
    }
}
